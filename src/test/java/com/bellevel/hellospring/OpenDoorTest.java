/*
 * Runs the whole app under Robolectric: setup enables Bluetooth, grants the scan permissions,
 * creates a lock holding KEY on that adapter and starts MainActivity. Each test then calls the
 * plugin's openDoor action with a Base64 key and checks the captured PluginResult and how long the
 * phone vibrated.
 */
package com.bellevel.hellospring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Base64;

import standin.StandInLock;

/**
 * Starts the app, takes SelvoTra from its Cordova host and opens the stand-in lock as JavaScript
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorTest
{
    /**
     * The key the lock holds; a test sends it or a shorter prefix.
     */
    private static final byte[] KEY = { 7, 1, 9, 4, 2 };
    private StandInLock lock;
    private CordovaWebView webView;
    /**
     * The last result the plugin sent, set by the callback context in openDoor.
     */
    private PluginResult result;

    @Before
    public void startApp()
    {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        lock = new StandInLock(adapter, "00:11:22:33:44:55", KEY);
        // setup() runs the activity through create, start and resume, so Cordova has loaded its
        // plugins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The web view is the content view's first child; the CordovaWebView behind it gives
        // access to the plugin manager.
        webView = ((SystemWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getCordovaWebView();
    }

    private void openDoor(String key, boolean lockInRange) throws Exception
    {
        // The overridden sendPluginResult keeps the plugin's answer instead of passing it to a
        // page.
        webView.getPluginManager().getPlugin("SelvoTra").execute("openDoor", new JSONArray().put(key), new CallbackContext("SelvoTra1", webView)
        {
            @Override
            public void sendPluginResult(PluginResult pluginResult)
            {
                result = pluginResult;
            }
        });
        if (lockInRange)
        {
            // The lock advertises only after the call, so the scan is already running when it is
            // heard.
            lock.advertise();
        }
        // Advances the main looper six virtual seconds so the posted scan, connection and reply
        // work all runs before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private long vibration()
    {
        // Duration of the last vibration the shadow recorded; the asserts expect 0 when none ran.
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void aKeyTheLockHoldsOpensIt() throws Exception
    {
        openDoor(Base64.getEncoder().encodeToString(KEY), true);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals(250, vibration());
    }

    @Test
    public void aKeyTheLockDoesNotHoldIsRejected() throws Exception
    {
        // The first four bytes of KEY, which the lock doesn't hold.
        openDoor(Base64.getEncoder().encodeToString(new byte[] { 7, 1, 9, 4 }), true);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("Access rejected", result.getStrMessage());
    }

    @Test
    public void aKeyThatIsNotBase64IsAnError() throws Exception
    {
        openDoor("not a key!", true);
        assertEquals("Error", result.getStrMessage());
        // No vibration here, unlike a missing lock, which vibrates 1000 ms.
        assertEquals(0, vibration());
    }

    @Test
    public void noLockInRangeIsAnError() throws Exception
    {
        openDoor(Base64.getEncoder().encodeToString(KEY), false);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("Error", result.getStrMessage());
        assertEquals(1000, vibration());
    }
}
