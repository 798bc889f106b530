/*
 * Public front for the scan: the constructor builds an LeScanner on the system BluetoothManager,
 * and find hands the scan length and callback to it.
 */
package com.oblevex.justinmobile.obscured;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

/**
 * Finds the nearest lock with an LE scan of the given length.
 */
public class PeripheralFinder
{
	public interface Callback
	{
		/**
		 * Gets the chosen peripheral, or null when none was found in time.
		 */
		void onScanResult(ScannedPeripheral peripheral);

		void onScanError(JustinException exception);
	}

	/**
	 * Built once in the constructor, so a failing precondition surfaces before find can run.
	 */
	private final BleScanner scanner;

	/**
	 * Fails as the scanner does: no adapter, Bluetooth off, a missing permission or location off.
	 */
	public PeripheralFinder(Context context) throws JustinException
	{
		this.scanner = new LeScanner(context, (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE));
	}

	public void find(int millisecondsToScan, Callback callback)
	{
		scanner.startScan(millisecondsToScan, callback);
	}
}
