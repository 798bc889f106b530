/*
 * Immutable opening options made through Builder; only the mode exists, and a mode never set stays
 * 0.
 */
package com.oblevex.justinmobile.sdk.common;

public class LockOpeningParams
{
    /**
     * Sent as the command's first byte by JustinBle.
     */
    private final int openingMode;

    private LockOpeningParams(int openingMode)
    {
        this.openingMode = openingMode;
    }

    public int getOpeningMode()
    {
        return openingMode;
    }

    public static class Builder
    {
        private int openingMode = 0;

        public Builder setOpeningMode(int openingMode)
        {
            this.openingMode = openingMode;
            return this;
        }

        public LockOpeningParams build()
        {
            return new LockOpeningParams(openingMode);
        }
    }
}
