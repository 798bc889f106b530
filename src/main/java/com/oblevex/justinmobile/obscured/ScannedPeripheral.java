/*
 * Keeps the scanned device so a caller can connect to it, with the path loss held as the ScanEntry
 * level.
 */
package com.oblevex.justinmobile.obscured;

import android.bluetooth.BluetoothDevice;

/**
 * A lock heard in a scan: its address, and its path loss as the entry's level.
 */
public class ScannedPeripheral
  extends ScanEntry
{
	private final BluetoothDevice device;

	ScannedPeripheral(BluetoothDevice device, int pathLoss, ManufacturerData manufacturerData)
	{
		super(device.getAddress());
		this.device = device;
		setLevel(pathLoss);
	}

	public BluetoothDevice getDevice()
	{
		return this.device;
	}

	Integer getPathLoss()
	{
		// Boxes the stored level, so the result is never null.
		return Integer.valueOf(getLevel());
	}

	boolean isValid()
	{
		return isEnabled() && (getAddress() != null);
	}
}
