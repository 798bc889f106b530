/*
 * Picks the BLE peripheral with the lowest path loss seen during a timed scan. Advertisements
 * passed to onDeviceScanned get a path loss from the advertised or default transmit power, and
 * only those with the legacy service UUID or valid manufacturer data are added to deviceList on
 * the main thread. startScan arms scanRunnable on the main looper to check the list every 500 ms.
 * The scan ends when an entry is at or below the threshold of 50, after the minimum ticks if
 * anything was found, or at the caller's limit, and reports the lowest-path-loss entry or null.
 * finishScan clears the flag, the list and pending polls.
 */
package com.oblevex.justinmobile.obscured;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class BleScanner
{
	private Handler handler;
	private final float scanTimeoutMs = 5000.0F;
	private final int defaultTxPower = -8;
	private final float pathLossThreshold = 50.0F;
	private final float scanIntervalMs = 500.0F;
	private final SdkLogger logger = SdkLoggers.forClass(BleScanner.class);
	private final AtomicBoolean scanning = new AtomicBoolean();
	private PeripheralFinder.Callback scanCallback = null;
	/**
	 * At 500 ms per tick, 10 ticks is 5000 ms, after which any found entry is reported even if all
	 * exceed the threshold.
	 */
	private float minScanTicks = 10.0F;
	/**
	 * Set to the caller's milliseconds divided by the tick interval, e.g. 8000 ms gives 16 ticks.
	 */
	private float maxScanTicks;
	private int scanTicks;
	private PeripheralListAdapter deviceList = null;
	protected BluetoothAdapter bluetoothAdapter = null;
	private final Context context;
	private final Runnable scanRunnable = new Runnable()
	{
		private void notifyResult()
		{
			BleScanner.this.logger.d("Finished Scanning and calling success");
			if (BleScanner.this.scanCallback == null)
			{
				BleScanner.this.finishScan();
				return;
			}
			// A missing or empty list, including one cleared at the tick limit, gives a null
			// result.
			if ((BleScanner.this.deviceList == null) || (BleScanner.this.deviceList.getCount() <= 0))
			{
				BleScanner.this.finishScan();
				BleScanner.this.scanCallback.onScanResult(null);
				return;
			}
			// Ascending path loss puts the entry with the least loss at index 0.
			BleScanner.this.deviceList.sortPeripherals(new Comparator<ScannedPeripheral>()
			{
				public int compare(ScannedPeripheral first, ScannedPeripheral second)
				{
					return first.getPathLoss().compareTo(second.getPathLoss());
				}
			});
			// Read before finishScan, which clears the list.
			final ScannedPeripheral device = BleScanner.this.deviceList.getPeripheral(0);
			BleScanner.this.finishScan();
			BleScanner.this.scanCallback.onScanResult(device);
		}

		public void run()
		{
			if (!BleScanner.this.scanning.get()) {
				return;
			}
			BleScanner.this.logger.d("CALLED RUNNABLE: " + BleScanner.this.scanTicks);
			boolean foundUnderThreshold = false;
			for (int i = 0; i < BleScanner.this.deviceList.getCount(); i++)
			{
				int pathLoss = BleScanner.this.deviceList.getPathLoss(i);
				if (pathLoss <= BleScanner.this.pathLossThreshold)
				{
					BleScanner.this.logger.d(String.format(Locale.US, "FOUND UNDER THRESHOLD: %d Address: %s", pathLoss, BleScanner.this.deviceList.getPeripheral(i).getAddress()));
					foundUnderThreshold = true;
				}
				else
				{
					BleScanner.this.logger.d(String.format(Locale.US, "FOUND OVER THRESHOLD: %d Address: %s", pathLoss, BleScanner.this.deviceList.getPeripheral(i).getAddress()));
				}
			}
			// One entry within the threshold ends the scan at once, and the sort still picks the
			// lowest path loss overall.
			if (foundUnderThreshold)
			{
				notifyResult();
				return;
			}
			BleScanner.this.scanTicks += 1;
			if ((BleScanner.this.scanTicks >= BleScanner.this.minScanTicks) && (BleScanner.this.deviceList.getCount() > 0))
			{
				BleScanner.this.logger.d(String.format(Locale.US, "FOUND peripherals OVER pathloss and connecting to the highest after %dms", (int) BleScanner.this.scanTimeoutMs));
				notifyResult();
				return;
			}
			// Clearing makes notifyResult report null; with a 3000 ms limit (6 ticks) this comes
			// before the 10-tick minimum, even if over-threshold entries exist.
			if (BleScanner.this.scanTicks >= BleScanner.this.maxScanTicks)
			{
				BleScanner.this.logger.d("NO peripherals FOUND BELOW pathloss");
				BleScanner.this.deviceList.clearPeripherals();
				notifyResult();
				return;
			}
			BleScanner.this.handler.postDelayed(BleScanner.this.scanRunnable, (long) BleScanner.this.scanIntervalMs);
		}
	};

	/**
	 * Throws a JustinException with a separate code for a missing adapter, a disabled adapter,
	 * missing permission (by API level) or a failed extra check.
	 */
	BleScanner(Context context, BluetoothManager bluetoothManager) throws JustinException
	{
		this.context = context;
		this.bluetoothAdapter = bluetoothManager.getAdapter();
		if (this.bluetoothAdapter == null)
		{
			throw new JustinException(403);
		}
		if (!this.bluetoothAdapter.isEnabled())
		{
			throw new JustinException(405);
		}
		if (ScanPermissions.isPermissionRequired(context) && !PermissionUtils.hasPermission(context))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				throw new JustinException(505);
			}
			throw new JustinException(502);
		}
		if (ScanPermissions.isAdditionalCheckRequired(context))
		{
			JustinException e = ScanPermissions.checkAdditionalRequirement(context);
			if (e != null) {
				throw e;
			}
		}
		// The field initializer left deviceList null, so a new list is created.
		if (deviceList == null)
		{
			deviceList = new PeripheralListAdapter();
			return;
		}
		deviceList.clearPeripherals();
	}

	/**
	 * The flag is cleared first so any poll or posted addition that still runs returns without
	 * effect.
	 */
	private void finishScan()
	{
		scanning.set(false);
		onScanStopped();
		deviceList.clearPeripherals();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	protected void notifyFailure()
	{
		finishScan();
		logger.d("Finished Scanning and calling failure");
		if (scanCallback != null)
		{
			scanCallback.onScanError(new JustinException(416));
			return;
		}
	}

	public void resetDeviceList()
	{
		deviceList = new PeripheralListAdapter();
	}

	/**
	 * The first poll runs one interval after the call.
	 */
	public void startScan(int millisecondsToScanUntilConnect, PeripheralFinder.Callback callback)
	{
		scanCallback = callback;
		if (deviceList != null) {
			deviceList.clearPeripherals();
		}

		scanTicks = 0;
		maxScanTicks = (millisecondsToScanUntilConnect / scanIntervalMs);
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(this.scanRunnable, (long)scanIntervalMs);
		scanning.set(true);
		onScanStarted();
	}

	public abstract void onScanStarted();

	public abstract void onScanStopped();

	public void stopScan()
	{
		finishScan();
	}

	void onDeviceScanned(final int rssi, final BluetoothDevice device, byte[] scanRecord)
	{
		// Non-negative rssi readings are discarded.
		if ((!scanning.get()) || (rssi >= 0)) {
			return;
		}
		logger.d(String.format(Locale.US, "New Device: %s @ %d %s", device.getName(), rssi, device.getAddress()));
		SparseArray<AdvertisingData> scan_record = AdvertisingData.parseScanRecord(scanRecord);
		// Path loss is transmit power minus rssi, with -8 when no transmit power is advertised;
		// e.g. -8 and -60 give 52, just over the threshold.
		int native_tx_power = defaultTxPower;
		if (scan_record.get(10) != null) {
			native_tx_power = AdvertisingData.getTxPowerLevel(scan_record.get(10));
		}
		final int path_loss = native_tx_power - rssi;
		if (scan_record.size() == 0)
		{
			logger.d("Scan Record Empty");
		}
		else
		{
			logger.d("Scan Record: MAC=" + device.getAddress() + " PathLoss=" + path_loss + "dBm TxPower=" + (scan_record.get(10) == null ? "null" : AdvertisingData.getTxPowerLevel(scan_record.get(10))) + "dBm Rssi=" + rssi + "dBm " + scan_record);
		}
		boolean justin_device_found = false;
		boolean legacy_device_found = false;
		// Legacy devices qualify on their service UUID alone and skip the proximity-reader
		// distance check below.
		if ((scan_record.get(7) != null) && (Arrays.equals(com.oblevex.justinmobile.sdk.SdkConstants.LEGACY_SERVICE_UUID, AdvertisingData.getServiceUuid(scan_record.get(7)))))
		{
			logger.d("Found legacy device");

			legacy_device_found = true;
			justin_device_found = true;
		}
		boolean wr_detected = false;
		ManufacturerData manufacturer_data = null;
		if (scan_record.get(255) != null)
		{
			manufacturer_data = AdvertisingData.getManufacturerData(scan_record.get(255));
			if ((manufacturer_data != null) && (manufacturer_data.isValid()))
			{
				logger.d("Found manufacturer data");

				justin_device_found = true;

				wr_detected = manufacturer_data.isProximityReader();
			}
		}
		// A proximity reader counts only within the threshold, so a path loss of 52 as above would
		// drop it.
		if ((!legacy_device_found) && (wr_detected) && (path_loss > pathLossThreshold))
		{
			logger.d("Proximity WR detected, ignoring peripheral");
			justin_device_found = false;
		}
		if ((!justin_device_found) || (!scanning.get()))
		{
			return;
		}
		final ManufacturerData data = manufacturer_data;
		// Additions run on the main thread, where the poll also runs; scanning is rechecked since
		// the scan may end before this runs.
		new Handler(context.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				ScannedPeripheral entry = new ScannedPeripheral(device, path_loss, data);
				if ((!scanning.get()) || (!entry.isValid())) {
					return;
				}

				deviceList.addPeripheral(entry);
				deviceList.notifyDataSetChanged();

				logger.d("Added device: " + device.getName());
			}
		});
	}
}
