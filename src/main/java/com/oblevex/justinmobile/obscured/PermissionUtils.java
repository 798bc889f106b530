/*
 * Picks the location permission the scan needs on this API level and asks the context whether it
 * was granted.
 */
package com.oblevex.justinmobile.obscured;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

final class PermissionUtils
{
	private PermissionUtils() {}

	/**
	 * LE scans need fine location from API 29, coarse below.
	 */
	static boolean hasPermission(Context context)
	{
		String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
		// checkSelfPermission is a Context method from API 23 on.
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
