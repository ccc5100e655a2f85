/*
 * Gives the core's app key from manifest meta-data, and a fixed core SDK version number.
 */
package cn.jpush.android.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class JCoreHelper {

    private static final int JCORE_SDK_VERSION = 100;

    /**
     * The core's app key, from the app's manifest meta-data JPUSH_APPKEY; null when it can't be read.
     */
    public static String getAppKey(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Null when the app has no meta-data at all or no string under JPUSH_APPKEY. An empty
            // value comes back as empty text, not null.
            return metaData == null ? null : metaData.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("JCoreHelper", "get appkey error:" + e);
            return null;
        }
    }

    public static int getJCoreSDKVersionInt() {
        return JCORE_SDK_VERSION;
    }
}
