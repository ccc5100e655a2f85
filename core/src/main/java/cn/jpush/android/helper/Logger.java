/*
 * Forwards to android.util.Log with the tag and message unchanged. The doubled-letter names log at
 * the same level as the single ones, and nothing is filtered or formatted.
 */
package cn.jpush.android.helper;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void dd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void ii(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void ww(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void ee(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void ee(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
