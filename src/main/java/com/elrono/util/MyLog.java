/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.elrono.util;

import android.util.Log;

public class MyLog {
	public static void i(String text)
	{
		Log.i("appdebug", text);
	}

}
