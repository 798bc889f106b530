/*
 * Drives PeripheralFinder against locks advertising on the shadowed Bluetooth adapter and checks
 * which one the 5000 ms scan picks, when it reports, and which error code the constructor throws
 * for each missing precondition.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;

import standin.StandInLock;

@RunWith(RobolectricTestRunner.class)
public class PeripheralFinderTest
{
    private final Application context = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    /**
     * Set when onScanResult runs, so a null result can be told from no report yet.
     */
    private boolean reported;
    private ScannedPeripheral found;

    @Before
    public void bluetoothOn()
    {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private void find() throws JustinException
    {
        reported = false;
        new PeripheralFinder(context).find(5000, new PeripheralFinder.Callback()
        {
            @Override
            public void onScanResult(ScannedPeripheral peripheral)
            {
                reported = true;
                found = peripheral;
            }

            @Override
            public void onScanError(JustinException exception)
            {
                // Any scan error fails the test.
                throw new AssertionError(exception);
            }
        });
    }

    private StandInLock lock(String address, int rssi)
    {
        StandInLock lock = new StandInLock(adapter, address);
        lock.rssi = rssi;
        return lock;
    }

    private void waitMs(long milliseconds)
    {
        // Advances the main looper's virtual clock, running what the scan posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    @Test
    public void theLowestPathLossWinsAfterTenTicks() throws JustinException
    {
        find();
        // No TX power counts as -8: path loss 52, against 56 for the one that sends -4.
        lock("00:00:00:00:00:01", -60).advertise();
        StandInLock withTxPower = lock("00:00:00:00:00:02", -60);
        withTxPower.txPower = -4;
        withTxPower.advertise();
        // At 4500 ms the scan is still running; by 5000 ms it has reported the lower loss.
        waitMs(4500);
        assertFalse(reported);
        waitMs(500);
        assertEquals("00:00:00:00:00:01", found.getAddress());
        // 52 is -8 - (-60), the assumed TX power minus the RSSI.
        assertEquals(52, found.getLevel());
    }

    @Test
    public void aLockAtFiftyOrLessEndsTheScanAtOnce() throws JustinException
    {
        find();
        StandInLock legacy = lock("00:00:00:00:00:03", -58);
        // No manufacturer type, only the legacy UUID; at RSSI -58 the loss is -8 - (-58) = 50, and
        // the result arrives within 500 ms.
        legacy.manufacturerType = null;
        legacy.legacyUuid = true;
        legacy.advertise();
        waitMs(500);
        assertEquals("00:00:00:00:00:03", found.getAddress());
    }

    @Test
    public void aFarProximityReaderCountsOnlyWithTheLegacyUuid() throws JustinException
    {
        StandInLock reader = lock("00:00:00:00:00:04", -60);
        // Type 2 is the proximity reader type in ManufacturerData.
        reader.manufacturerType = 2;
        find();
        reader.advertise();
        // A second lock at RSSI 0 is heard too, yet this first round still reports no peripheral.
        lock("00:00:00:00:00:05", 0).advertise();
        waitMs(5000);
        assertTrue(reported);
        assertNull(found);

        find();
        // With the legacy UUID added, the same reader at RSSI -60 is chosen.
        reader.legacyUuid = true;
        reader.advertise();
        waitMs(5000);
        assertEquals("00:00:00:00:00:04", found.getAddress());
    }

    private int errorCode()
    {
        try
        {
            // 0 means the constructor did not throw.
            new PeripheralFinder(context);
            return 0;
        }
        catch (JustinException exception)
        {
            return exception.getCode();
        }
    }

    @Test
    public void aScanThatCannotRunFailsWithItsCode()
    {
        // Each step adds one more failure and the newest one's code comes out, so support is
        // checked before the enabled state, that before the permission, and that before location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        assertEquals(503, errorCode());
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(505, errorCode());
        shadowOf(adapter).setEnabled(false);
        assertEquals(405, errorCode());
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(403, errorCode());
    }
}
