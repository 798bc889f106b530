/*
 * Cordova plugin that starts a JustinBle lock opening for JavaScript. For the openDoor action it
 * builds a MobileKey from the first argument and starts opening with that key and opening mode 0.
 * It vibrates briefly when a peripheral is found and longer on failure, and answers the JavaScript
 * callback from the opening result. Any other action returns false, so Cordova treats it as
 * unhandled.
 */
package selvoTra;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.oblevex.justinmobile.sdk.ble.IJustinBleMobileKeyRetriever;
import com.oblevex.justinmobile.sdk.ble.IJustinBleResultAndDiscoverCallbacks;
import com.oblevex.justinmobile.sdk.ble.JustinBle;
import com.oblevex.justinmobile.sdk.common.LockOpeningParams;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;
import com.oblevex.justinmobile.sdk.model.Result;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class SelvoTra extends CordovaPlugin
{
    private static final String TAG = "SelvoTra";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView)
    {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        if (action.equals("openDoor"))
        {
            // The application context is handed to the JustinBle singleton, and the activity is
            // only used to reach the vibrator service.
            final Context context = this.cordova.getActivity().getApplicationContext();
            final Vibrator vibrator = (Vibrator) this.cordova.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // A missing first argument throws JSONException out of execute before any opening
            // starts.
            final String mobileKeyEncoded = args.getString(0);


            try {
                final MobileKey mobileKey = new MobileKey(mobileKeyEncoded);

                JustinBle.getInstance(context).startOpening(new IJustinBleMobileKeyRetriever() {
                    // The retriever returns the key decoded before the opening started.
                    @Override
                    public MobileKey retrieve() {

                        return mobileKey;
                    }
                }, new IJustinBleResultAndDiscoverCallbacks() {

                    @Override
                    public void onPeripheralFound() {
                        Log.d(TAG, "onPeripheralFound");
                        vibrator.vibrate(250);
                    }

                    @Override
                    public void onSuccess(Result result) {

                        Log.d(TAG, "Resultado: " + result.getOpResult());
                        Log.d(TAG, "onSuccess");

                        // Only opResult 3 and 2 complete the callback, as an error and a success;
                        // any other value leaves it unanswered.
                        if(result.getOpResult() == 3){

                            callbackContext.error("Access rejected");
                        }

                        else if(result.getOpResult() == 2){
                            callbackContext.success();
                        }

                    }

                    @Override
                    public void onFailure(JustinException exception) {
                        Log.w(TAG, exception);
                        Log.d(TAG, "onFailure");
                        vibrator.vibrate(1000);

                        callbackContext.error("Error");
                    }
                }, new LockOpeningParams.Builder()
                        .setOpeningMode(0)
                        .build());
            } catch (JustinException exception) {
                // A JustinException from decoding the key or starting the opening is reported as a
                // plain error.
                Log.w(TAG, exception);
                callbackContext.error("Error");
            }
            // true is returned as soon as opening starts, and the result reaches JavaScript later
            // through callbackContext.
            return true;
        }
        return false;
    }
}
