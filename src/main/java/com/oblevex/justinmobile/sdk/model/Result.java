/*
 * Holds the lock's answer code as JustinBle reads it from the first answer byte.
 */
package com.oblevex.justinmobile.sdk.model;

/**
 * The lock's answer to an opening: 2 opened, 3 rejected.
 */
public class Result
{
    private final int opResult;

    public Result(int opResult)
    {
        this.opResult = opResult;
    }

    public int getOpResult()
    {
        return opResult;
    }
}
