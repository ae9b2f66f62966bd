package fr.synonia.nrj.utils;

import android.util.Log;

/**
 * The app's log: debug, info and error lines under a tag.
 */
public class RSLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
