/*
 * onPeripheralFound fires before the key is fetched and the connection begins; failures carry
 * JustinException codes.
 */
package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.Result;

/**
 * Told once of a lock found, then once of the lock's answer or of the failure.
 */
public interface IJustinBleResultAndDiscoverCallbacks
{
    void onPeripheralFound();

    void onSuccess(Result result);

    void onFailure(JustinException exception);
}
