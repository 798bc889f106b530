/*
 * Decodes the first three bytes of manufacturer data into a company id and a type; later bytes are
 * ignored.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.SdkConstants;

/**
 * Manufacturer data: the company id, least significant byte first, then a type byte.
 */
class ManufacturerData
{
	private static final int TYPE_PROXIMITY_READER = 2;
	private final int companyId;
	private final int type;

	ManufacturerData(byte[] data)
	{
		// e.g. bytes 0x34, 0x12 give 0x1234.
		this.companyId = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
		this.type = data[2] & 0xFF;
	}

	boolean isValid()
	{
		return companyId == SdkConstants.MANUFACTURER_ID;
	}

	boolean isProximityReader()
	{
		return type == TYPE_PROXIMITY_READER;
	}
}
