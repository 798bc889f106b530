/*
 * Registering as the device's GATT connection interceptor routes each connectGatt on this address
 * into onNewGattConnection. That method adds the lock's service and characteristic, then wraps the
 * app's callback so each write's reply byte is set before the app's onCharacteristicWrite runs.
 * The connection notice is posted to the main looper, so the app only hears of it once that looper
 * runs the task. advertise reaches only scans already registered, and the scan record's content
 * follows the public fields read at call time.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.oblevex.justinmobile.sdk.SdkConstants;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for a door lock, a device that can't run here. It advertises a scan record built from
 * its settings to the adapter's LE scan callbacks, accepts GATT connections through Robolectric's
 * Bluetooth shadows, and answers a write of [opening mode, key bytes...] with 2 when the key is
 * one it holds and 3 when not.
 */
public class StandInLock implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor
{
    public int rssi = -50;
    /** Advertised as AD type 10 unless null. */
    public Integer txPower = null;
    /** Advertises the legacy service UUID (AD type 7). */
    public boolean legacyUuid = false;
    /** Advertises manufacturer data (AD type 255) with this type byte, unless null. */
    public Integer manufacturerType = 1;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final List<byte[]> keys = new ArrayList<byte[]>();

    public StandInLock(BluetoothAdapter adapter, String address, byte[]... keys)
    {
        this.adapter = adapter;
        this.device = adapter.getRemoteDevice(address);
        this.keys.addAll(Arrays.asList(keys));
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(this);
    }

    /** Sends one advertisement to every LE scan running now. */
    public void advertise()
    {
        byte[] record = scanRecord();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks()))
        {
            callback.onLeScan(device, rssi, record);
        }
    }

    private byte[] scanRecord()
    {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        if (txPower != null)
        {
            record.write(2);
            record.write(10);
            record.write(txPower);
        }
        if (legacyUuid)
        {
            record.write(17);
            record.write(7);
            record.write(SdkConstants.LEGACY_SERVICE_UUID, 0, 16);
        }
        if (manufacturerType != null)
        {
            record.write(4);
            record.write(255);
            record.write(SdkConstants.MANUFACTURER_ID & 0xFF);
            record.write(SdkConstants.MANUFACTURER_ID >> 8);
            record.write(manufacturerType);
        }
        return record.toByteArray();
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt)
    {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SdkConstants.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(SdkConstants.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(service);
        // The lock sits between the radio and the app: it sets its answer before the app hears
        // that the write went through.
        final BluetoothGattCallback app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback()
        {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
            {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status)
            {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
            {
                characteristic.setValue(new byte[] { answer(shadowGatt.getLatestWrittenBytes()) });
                app.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status)
            {
                app.onCharacteristicRead(gatt, characteristic, value, status);
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                shadowGatt.notifyConnection(device.getAddress());
            }
        });
    }

    private byte answer(byte[] written)
    {
        byte[] key = Arrays.copyOfRange(written, 1, written.length);
        for (byte[] held : keys)
        {
            if (Arrays.equals(held, key))
            {
                return 2;
            }
        }
        return 3;
    }
}
