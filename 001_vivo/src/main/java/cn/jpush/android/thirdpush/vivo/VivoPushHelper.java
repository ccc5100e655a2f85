/*
 * Decides whether the vivo push channel can be used on this device, reads the vivo credentials
 * from the app's manifest meta-data, starts vivo push registration and builds the bundles that
 * report tokens and notification clicks. State is kept in static fields: init computes the
 * initialized and supported flags, and loadConfig fills apiKey and appId lazily. isSupported and
 * register both call init first. register goes on only when both credentials are non-empty.
 * shouldClearRegId compares a stored digest of the credentials with a freshly computed one to
 * detect a change.
 */
package cn.jpush.android.thirdpush.vivo;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

public class VivoPushHelper {

    /**
     * Set only after the context null check passes, so a call with a null context leaves it false
     * and a later call tries again.
     */
    private static boolean initialized;
    /**
     * True only when the manufacturer equals "VIVO" in any letter case and PushClient reports
     * support; otherwise stays false.
     */
    private static boolean supported;

    /**
     * Null when the meta-data entry is missing or empty, so getApiKey and getAppId rerun
     * loadConfig on every call until a value is found.
     */
    private static String apiKey;
    private static String appId;

    public static void init(final Context context) {
        if (initialized) {
            return;
        }

        if (context == null) {
            Logger.d("VivoPushHelper", "context is null");
            return;
        }

        // An empty default makes a failed Build read count as a non-vivo device.
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable e) {
            Logger.ww("VivoPushHelper", "get MANUFACTURER failed - error:" + e);
        }
        if ("VIVO".equalsIgnoreCase(manufacturer)) {
            // An exception thrown by checkSupport escapes here before initialized is set, so init
            // runs the check again on the next call.
            if (checkSupport(context)) {
                supported = true;
            }
        }

        Logger.d("VivoPushHelper", (supported ? "support " : "not support ") + "VIVO");

        initialized = true;
    }

    private static boolean checkSupport(Context context) {
        boolean support = false;
        try {
            // A missing receiver only logs a warning; support still counts as true.
            if (PushClient.getInstance(context).isSupport()) {
                support = true;
                boolean hasReceiver = hasReceiver(context, "cn.jpush.android.service.PluginVivoMessageReceiver");
                if (!hasReceiver) {
                    Logger.w("VivoPushHelper", "AndroidManifest.xml missing receiver: "
                            + "cn.jpush.android.service.PluginVivoMessageReceiver"
                            + ", add it, or you should create you own receiver extends OpenClientPushMessageReceiver and "
                            + "callback PluginVivoMessageReceiver");
                }
            } else {
                Logger.dd("VivoPushHelper", "should not Use Vivo Push");
            }
        } catch (Throwable e) {
            // A failure to load PushClient is rethrown, not swallowed, so it reaches callers of
            // init, isSupported and register.
            Logger.ee("VivoPushHelper",
                    "Please check *.jar files your project depends on, can't load class - com.vivo.push.PushClient \n"
                            + "error:" + e);
            throw new RuntimeException("Please check *.jar files your project depends on.", e);
        }
        return support;
    }

    private static boolean hasReceiver(Context context, String name) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context.getPackageName(), name);
            // getReceiverInfo throws when no such receiver is declared for this package, and any
            // throwable yields false.
            packageManager.getReceiverInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (Throwable e) {
            Logger.w("VivoPushHelper", "hasReceiver error:" + e.getMessage());
        }
        return false;
    }

    public static String getRegId2(Context context) {
        String rId = null;
        try {
            // Returns null when PushClient throws; the caller must handle a null id.
            rId = PushClient.getInstance(context).getRegId();
            Logger.d("VivoPushHelper", "VIVO regId:" + rId);
        } catch (Throwable e) {
            Logger.w("VivoPushHelper", "get Token error#" + e);
        }
        return rId;
    }

    public static boolean isSupported(Context context) {
        init(context);
        return supported;
    }

    /**
     * The report bundles below carry this code too. The context is not used.
     */
    public static byte getPlatform(Context context) {
        return 5;
    }

    /**
     * plugin sdk register
     */
    public static void register(Context context) {
        // init runs outside the try, so its RuntimeException is not caught here. Registration does
        // not check the supported flag.
        init(context);
        try {
            final String vivoAppKey = getApiKey(context);
            final String vivoAppId = getAppId(context);
            Logger.d("VivoPushHelper", "vivoAppKey:" + vivoAppKey + ",vivoAppId:" + vivoAppId);

            // Both credentials are required; with either one empty, nothing is sent to PushClient.
            if (TextUtils.isEmpty(vivoAppKey) || TextUtils.isEmpty(vivoAppId)) {
                Logger.ee("VivoPushHelper", "vivo sdk appkey or appid was empty,please check your manifest config");
                return;
            }
            // initialize is called before turnOnPush on the same client; the listener only logs
            // the resulting state.
            PushClient.getInstance(context).initialize();
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    Logger.dd("VivoPushHelper", "register state:" + state);
                }
            });
        } catch (Throwable e) {
            Logger.ee("VivoPushHelper", "register error#", e);
        }
    }

    public static String getApiKey(Context context) {
        if (TextUtils.isEmpty(apiKey))
            loadConfig(context);
        return apiKey;
    }

    public static String getAppId(Context context) {
        if (TextUtils.isEmpty(appId))
            loadConfig(context);
        return appId;
    }

    private static void loadConfig(Context context) {
        if (null == context) {
            Logger.w("VivoPushHelper", "context was null");
            return;
        }

        try {
            // GET_META_DATA is needed, or appInfo.metaData is not filled in.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != appInfo) {
                Bundle metaData = appInfo.metaData;
                if (null != metaData) {
                    apiKey = metaData.getString("com.vivo.push.api_key");
                    // Read with get and String.valueOf because a numeric manifest value is stored
                    // as an Integer, which getString would not return; for example 12345 becomes
                    // "12345".
                    Object obj = metaData.get("com.vivo.push.app_id");
                    appId = obj == null ? null : String.valueOf(obj);
                    if (TextUtils.isEmpty(apiKey)) {
                        Logger.w("VivoPushHelper", "metadata: com.vivo.push.api_key - not defined in manifest");
                        // Empty values are stored as null so that both getters treat them as
                        // unset.
                        apiKey = null;
                    }
                    if (TextUtils.isEmpty(appId)) {
                        Logger.w("VivoPushHelper", "metadata: com.vivo.push.app_id"
                                + " - not defined in manifest");
                        appId = null;
                    }
                } else {
                    Logger.d("VivoPushHelper", "NO meta data defined in manifest.");
                }
            } else {
                Logger.w("VivoPushHelper", "metadata: Can not get metaData from ApplicationInfo");
            }
        } catch (Throwable e) {
            Logger.w("VivoPushHelper", "load plugin sdk config info error:" + e);
        }
        Logger.d("VivoPushHelper", "com.vivo.push.api_key value:" + apiKey);
        Logger.d("VivoPushHelper", "com.vivo.push.app_id value:" + appId);
    }

    /**
     * Returns true when the credentials, the JPush app key or the JCore SDK version have changed
     * since the flag was last stored. On the first call, with no stored flag, it stores the
     * current one and returns false. If the vivo app id changes later, the digest differs, so the
     * new flag is stored and true is returned.
     */
    public static boolean shouldClearRegId(Context context) {
        final String vivoAppKey = getApiKey(context);
        final String vivoAppId = getAppId(context);

        if (TextUtils.isEmpty(vivoAppId) || TextUtils.isEmpty(vivoAppKey)) {
            Logger.ii("VivoPushHelper", "VIVOappkey or appid is empty,need not clear plugin rid");
            return false;
        }

        String jAppKey = JCoreHelper.getAppKey(context);
        if (TextUtils.isEmpty(jAppKey)) {
            Logger.ii("VivoPushHelper", "jpush appkey is empty,need not clear plugin rid");
            return false;
        }

        // The flag is read from Sp under Key.ThirdPush_ClearFlag and cast to String.
        String lastFlag = (String) Sp.get(context,
                Key.ThirdPush_ClearFlag());
        // curFlag is whatever VivoPushManager.toMD5 returns for the concatenation of the vivo key,
        // the vivo app id, the JPush app key and the SDK version number.
        String curFlag = VivoPushManager.toMD5(vivoAppKey + vivoAppId + jAppKey
                + JCoreHelper.getJCoreSDKVersionInt());
        if (TextUtils.isEmpty(lastFlag)) {
            Sp.set(context, new Key[]{Key.ThirdPush_ClearFlag().set(curFlag)});
            return false;
        }
        if (TextUtils.isEmpty(curFlag)) {
            // An empty digest returns true without storing anything, so each such call returns
            // true again.
            return true;
        } else if (!TextUtils.equals(lastFlag, curFlag)) {
            Sp.set(context, new Key[]{Key.ThirdPush_ClearFlag().set(curFlag)});
            return true;
        }
        return false;
    }

    public static void reportNotificationClicked(Context context, UPSNotificationMessage message) {
        Bundle bundle = new Bundle();
        // message must be non-null. The msg id is turned into a string by concatenation, and
        // noti_id is always 0.
        bundle.putString("data", message.getSkipContent());
        bundle.putString("msg_id", message.getMsgId() + "");
        bundle.putInt("noti_id", 0);
        bundle.putByte("platform", getPlatform(context));
        VivoPushManager.doAction(context, "action_notification_clicked", bundle);
    }

    public static void reportRegToken(String rId, Context context) {
        Bundle bundle = new Bundle();
        // rId goes into the bundle as is, even when it is null.
        bundle.putString("token", rId);
        bundle.putByte("platform", getPlatform(context));
        VivoPushManager.doAction(context, "action_register_token", bundle);

    }
}
