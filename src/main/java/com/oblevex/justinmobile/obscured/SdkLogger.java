/*
 * Sends debug messages to Logcat under the tag fixed at construction.
 */
package com.oblevex.justinmobile.obscured;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
class SdkLogger
{
	private final String tag;

	SdkLogger(String tag)
	{
		this.tag = tag;
	}

	void d(String message)
	{
		Log.d(tag, message);
	}
}
