/*
 * Reads and writes string preferences by Key name in one private preferences file.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, all in one SharedPreferences file of the app.
 */
public class Sp {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn.jpush.android.cache", Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or null when none is stored.
     */
    public static Object get(Context context, Key key) {
        // getString throws ClassCastException if a value that is not a string sits under the name.
        return prefs(context).getString(key.name, null);
    }

    public static void set(Context context, Key[] keys) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Key key : keys) {
            editor.putString(key.name, key.value);
        }
        // apply writes to disk in the background but updates memory at once, so a following get
        // already sees the new values.
        editor.apply();
    }
}
