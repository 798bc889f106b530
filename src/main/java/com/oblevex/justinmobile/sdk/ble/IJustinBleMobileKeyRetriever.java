/*
 * Supplies the key only once a lock was found, since JustinBle calls it after the scan.
 */
package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.model.MobileKey;

public interface IJustinBleMobileKeyRetriever
{
    MobileKey retrieve();
}
