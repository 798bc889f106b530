/*
 * Drives one opening per startOpening call: a new PeripheralFinder scans for SCAN_TIMEOUT_MS, its
 * result triggers the key lookup and command build, and open then walks the GATT steps. Each step
 * starts only in the previous step's callback, so connect, discover, write and read never overlap,
 * as Android's GATT client runs one operation at a time. A shared flag in open lets only the first
 * outcome reach the caller.
 */
package com.oblevex.justinmobile.sdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.oblevex.justinmobile.obscured.PeripheralFinder;
import com.oblevex.justinmobile.obscured.ScannedPeripheral;
import com.oblevex.justinmobile.sdk.SdkConstants;
import com.oblevex.justinmobile.sdk.common.LockOpeningParams;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.Result;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Opens the nearest lock: scans for it, connects, writes the opening mode and the key to the
 * lock's characteristic and reads the lock's answer back.
 */
public class JustinBle
{
    private static final int SCAN_TIMEOUT_MS = 5000;
    private static final int NO_LOCK_FOUND = 404;
    private static final int GATT_FAILED = 417;
    private static final int DISCONNECTED = 418;
    /**
     * Replaced when getInstance sees a different application context.
     */
    private static JustinBle instance;
    /**
     * Always the application context, so the instance never holds an activity.
     */
    private final Context context;

    private JustinBle(Context context)
    {
        this.context = context;
    }

    public static synchronized JustinBle getInstance(Context context)
    {
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new JustinBle(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Throws before any scan when the scanner can't start; every later outcome reaches the
     * callbacks.
     */
    public void startOpening(final IJustinBleMobileKeyRetriever retriever, final IJustinBleResultAndDiscoverCallbacks callbacks,
            final LockOpeningParams params) throws JustinException
    {
        new PeripheralFinder(context).find(SCAN_TIMEOUT_MS, new PeripheralFinder.Callback()
        {
            @Override
            public void onScanResult(ScannedPeripheral peripheral)
            {
                // A null peripheral means the scan ran out with no lock chosen.
                if (peripheral == null)
                {
                    callbacks.onFailure(new JustinException(NO_LOCK_FOUND));
                    return;
                }
                callbacks.onPeripheralFound();
                // The key is fetched only now, after the lock was found.
                byte[] key = retriever.retrieve().getData();
                byte[] command = new byte[key.length + 1];
                // e.g. mode 1 and key {7, 1, 9, 4, 2} give {1, 7, 1, 9, 4, 2}; the cast keeps the
                // mode's low eight bits, so 257 also sends 1.
                command[0] = (byte) params.getOpeningMode();
                System.arraycopy(key, 0, command, 1, key.length);
                open(peripheral.getDevice(), command, callbacks);
            }

            @Override
            public void onScanError(JustinException exception)
            {
                callbacks.onFailure(exception);
            }
        });
    }

    private void open(BluetoothDevice device, final byte[] command, final IJustinBleResultAndDiscoverCallbacks callbacks)
    {
        // Set by whichever outcome reports first; later failures or a late success are dropped, so
        // the callbacks hear one result per connection.
        final AtomicBoolean settled = new AtomicBoolean();
        // autoConnect false asks for a direct connection now instead of waiting for the device to
        // appear.
        device.connectGatt(context, false, new BluetoothGattCallback()
        {
            private void fail(BluetoothGatt gatt, int code)
            {
                // Closes on every failure, even after another outcome already reported.
                gatt.close();
                if (!settled.getAndSet(true))
                {
                    callbacks.onFailure(new JustinException(code));
                }
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
            {
                // A failed status wins over the state; a successful status with any state other
                // than connected maps to DISCONNECTED.
                if (status != BluetoothGatt.GATT_SUCCESS)
                {
                    fail(gatt, GATT_FAILED);
                }
                else if (newState != BluetoothProfile.STATE_CONNECTED)
                {
                    fail(gatt, DISCONNECTED);
                }
                else if (!gatt.discoverServices())
                {
                    // discoverServices returned false, so no discovery callback will follow.
                    fail(gatt, GATT_FAILED);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status)
            {
                BluetoothGattService service = gatt.getService(SdkConstants.SERVICE_UUID);
                // A missing service leaves the characteristic null, so both cases fail the same
                // way.
                BluetoothGattCharacteristic characteristic = (service == null) ? null : service.getCharacteristic(SdkConstants.CHARACTERISTIC_UUID);
                if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null)
                {
                    fail(gatt, GATT_FAILED);
                    return;
                }
                characteristic.setValue(command);
                if (!gatt.writeCharacteristic(characteristic))
                {
                    fail(gatt, GATT_FAILED);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                // After the write is acknowledged, the same characteristic is read for the lock's
                // answer; a refused read fails like a failed write.
                if (status != BluetoothGatt.GATT_SUCCESS || !gatt.readCharacteristic(characteristic))
                {
                    fail(gatt, GATT_FAILED);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                // Only the first answer byte is used, and as a signed byte, so values from 0x80 up
                // become negative.
                byte[] answer = characteristic.getValue();
                if (status != BluetoothGatt.GATT_SUCCESS || answer == null || answer.length == 0)
                {
                    fail(gatt, GATT_FAILED);
                    return;
                }
                // Closes before reporting, so the connection is released whether or not the flag
                // lets the success through.
                gatt.close();
                if (!settled.getAndSet(true))
                {
                    callbacks.onSuccess(new Result(answer[0]));
                }
            }
        });
    }
}
