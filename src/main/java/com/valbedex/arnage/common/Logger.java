/*
 * Forwards a message at each of five Android log levels to android.util.Log under one shared tag,
 * so callers pass only the text.
 */
package com.valbedex.arnage.common;

public class Logger
{
	private static final String TAG = "Arnage";

	public static void d(String msg)
	{
		android.util.Log.d(TAG, msg);
	}

	public static void e(String msg)
	{
		android.util.Log.e(TAG, msg);
	}

	public static void i(String msg)
	{
		android.util.Log.i(TAG, msg);
	}

	public static void v(String msg)
	{
		android.util.Log.v(TAG, msg);
	}

	public static void w(String msg)
	{
		android.util.Log.w(TAG, msg);
	}
}
