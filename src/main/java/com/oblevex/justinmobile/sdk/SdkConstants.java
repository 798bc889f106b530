/*
 * Fixed identifiers: ones read from advertisements, and the GATT service and characteristic that
 * JustinBle opens a lock through.
 */
package com.oblevex.justinmobile.sdk;

import java.util.UUID;

public final class SdkConstants
{
    private SdkConstants()
    {
    }

    /**
     * The legacy locks' 128-bit service UUID, least significant byte first, as the advertisement
     * (AD type 7) carries it.
     */
    public static final byte[] LEGACY_SERVICE_UUID = {
            0x11, 0x5c, 0x3a, (byte) 0x90, 0x47, 0x2d, (byte) 0xb6, (byte) 0x8e,
            0x2f, 0x41, 0x73, (byte) 0xd8, 0x01, 0x00, 0x6a, 0x4f };

    /** The company id that starts the locks' manufacturer data (AD type 255). */
    public static final int MANUFACTURER_ID = 0x0a17;

    /**
     * The service JustinBle looks up after discovery; without it the opening fails with
     * GATT_FAILED.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("4f6a0002-d873-412f-8eb6-2d47903a5c11");

    /** Written with the opening mode and the key; read back for the lock's answer. */
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("4f6a0003-d873-412f-8eb6-2d47903a5c11");
}
