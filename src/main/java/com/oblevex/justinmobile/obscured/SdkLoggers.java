/*
 * Makes a new logger per call, tagged with the class's simple name, e.g. LeScanner.
 */
package com.oblevex.justinmobile.obscured;

final class SdkLoggers
{
	private SdkLoggers() {}

	static SdkLogger forClass(Class<?> type)
	{
		return new SdkLogger(type.getSimpleName());
	}
}
