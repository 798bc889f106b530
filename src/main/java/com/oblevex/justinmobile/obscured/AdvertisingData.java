/*
 * Splits a BLE scan record into AD structures keyed by type, then reads TX power, a service UUID
 * or manufacturer data from the structure a caller picks.
 */
package com.oblevex.justinmobile.obscured;

import android.util.SparseArray;

import java.util.Arrays;

/**
 * One AD structure of a scan record: its data, without the length and type bytes.
 */
class AdvertisingData
{
	private final byte[] data;

	private AdvertisingData(byte[] data)
	{
		this.data = data;
	}

	/**
	 * Each structure is [length][type][data], the length counting the type byte; a zero length or
	 * one past the record's end ends it.
	 */
	static SparseArray<AdvertisingData> parseScanRecord(byte[] scanRecord)
	{
		SparseArray<AdvertisingData> structures = new SparseArray<AdvertisingData>();
		int i = 0;
		while ((scanRecord != null) && (i < scanRecord.length))
		{
			int length = scanRecord[i] & 0xFF;
			if ((length == 0) || (i + length >= scanRecord.length))
			{
				break;
			}
			// Data runs from after the type byte to the structure's last byte; e.g. at i = 0 with
			// length 2 the copy is byte 2 alone, and the next structure starts at 3. A repeated
			// type replaces the earlier one in the SparseArray.
			structures.put(scanRecord[i + 1] & 0xFF, new AdvertisingData(Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length)));
			i += length + 1;
		}
		return structures;
	}

	static int getTxPowerLevel(AdvertisingData txPower)
	{
		// Reads a signed byte, so 0xF8 gives -8; at least one data byte must be present.
		return txPower.data[0];
	}

	/**
	 * The first 128-bit UUID of the list, least significant byte first.
	 */
	static byte[] getServiceUuid(AdvertisingData uuids)
	{
		// Arrays.copyOf pads with zeros when fewer than 16 bytes follow.
		return Arrays.copyOf(uuids.data, 16);
	}

	static ManufacturerData getManufacturerData(AdvertisingData manufacturer)
	{
		// ManufacturerData reads three bytes, so shorter data yields null.
		if (manufacturer.data.length < 3)
		{
			return null;
		}
		return new ManufacturerData(manufacturer.data);
	}
}
