/*
 * Version gates for the scan's runtime checks, plus a location-services check that returns its
 * failure instead of throwing it.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

/**
 * From API 23 a scan needs a runtime location permission and, to hear anything, location services
 * on.
 */
final class ScanPermissions
{
	private ScanPermissions() {}

	static boolean isPermissionRequired(Context context)
	{
		// The context is not read; only the API level decides.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	static boolean isAdditionalCheckRequired(Context context)
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	static JustinException checkAdditionalRequirement(Context context)
	{
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// From API 28 one system switch decides; before that, either the GPS or the network
		// provider being on counts.
		boolean enabled = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? locationManager.isLocationEnabled()
				: (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
		if (!enabled)
		{
			return new JustinException(503);
		}
		// Null means location is on; the caller throws the returned exception if it wants to.
		return null;
	}
}
