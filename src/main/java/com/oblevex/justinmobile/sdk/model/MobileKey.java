/*
 * Decodes the key once at construction and fails with code 400 on bad input.
 */
package com.oblevex.justinmobile.sdk.model;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

import java.util.Base64;

/**
 * A mobile key as the lock reads it, decoded from its Base64 form.
 */
public class MobileKey
{
    private final byte[] data;

    public MobileKey(String encoded) throws JustinException
    {
        try
        {
            // The basic decoder rejects characters outside the Base64 alphabet, such as spaces or
            // '!'.
            data = Base64.getDecoder().decode(encoded);
        }
        catch (IllegalArgumentException e)
        {
            throw new JustinException(400);
        }
        // An empty string decodes to no bytes.
        if (data.length == 0)
        {
            throw new JustinException(400);
        }
    }

    public byte[] getData()
    {
        return data;
    }
}
