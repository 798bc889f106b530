/*
 * Carries a numeric SDK error code, with a message built from it, e.g. "Justin error 404".
 */
package com.oblevex.justinmobile.sdk.exceptions;

/**
 * An SDK failure, known by its code: 4xx for the key, the radio, the scan and the lock's
 * connection, 5xx for permissions and location.
 */
public class JustinException extends Exception
{
    private final int code;

    public JustinException(int code)
    {
        super("Justin error " + code);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
