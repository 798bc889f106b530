/*
 * Binds BleScanner to the adapter's LE scan: start and stop use this same callback object, and
 * each result goes back to the base class.
 */
package com.oblevex.justinmobile.obscured;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

/**
 * Runs the adapter's LE scan for BleScanner and hands each advertisement on to it.
 */
class LeScanner
  extends BleScanner
  implements BluetoothAdapter.LeScanCallback
{
	LeScanner(Context context, BluetoothManager bluetoothManager) throws JustinException
	{
		super(context, bluetoothManager);
	}

	public void onScanStarted()
	{
		// An adapter that refuses to start is reported through notifyFailure rather than thrown.
		if (!bluetoothAdapter.startLeScan(this))
		{
			notifyFailure();
		}
	}

	public void onScanStopped()
	{
		// stopLeScan must get the callback that started the scan.
		bluetoothAdapter.stopLeScan(this);
	}

	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		onDeviceScanned(rssi, device, scanRecord);
	}
}
