/*
 * Decides whether vivo's push service can be used on this device, starts registration with it, and
 * passes its token and notification clicks to VivoPushManager as Bundles. All state is held in
 * static fields. init runs its manufacturer and manifest checks once and caches the outcome in
 * supported. The api key and app id are read from manifest meta-data when first needed and read
 * again while they are still empty. shouldClearPluginRid compares a stored MD5 fingerprint of the
 * configuration with a fresh one to detect a change.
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
     * Becomes true only when the manufacturer is vivo (in any letter case), the receiver is
     * declared, and PushClient reports support. Otherwise it stays false.
     */
    static private boolean supported = false;//是否支持第三方push
    /**
     * This is set even when support is absent, so later calls reuse the cached answer. It is not
     * set on a null context or on a rethrown SDK error, so a later call runs the checks again.
     */
    static private boolean initialized = false;
    private static String apiKey = null;
    private static String appId = null;

    /**
     * 初始化第三方push状态
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }
        if (context == null) {
            Logger.d("VivoPushHelper", "context is null");
            return;
        }
        String manufacturer = "";
        try {
            // If reading fails, manufacturer stays the empty string, which never equals "VIVO", so
            // the device is treated as unsupported.
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable throwable) {
            Logger.ww("VivoPushHelper", "get MANUFACTURER failed - error:" + throwable);
        }
        if ("VIVO".equalsIgnoreCase(manufacturer)) {
            if (checkPushSupport(context)) {
                supported = true;
            }
        }
        Logger.d("VivoPushHelper", (supported ? "support " : "not support ") + "VIVO");

        initialized = true;
    }

    /**
     * 检查VIVO push是否可用
     */
    private static boolean checkPushSupport(Context context) {
        boolean result = false;

        // The manifest receiver is checked first. When it is missing, the result is false and the
        // vivo SDK is never touched.
        if (hasReceiver(context, "cn.jpush.android.service.PluginVivoMessageReceiver")) {
            try {
                if (PushClient.getInstance(context).isSupport()) {
                    result = true;
                } else {
                    Logger.dd("VivoPushHelper", "should not Use Vivo Push");
                }
            } catch (Throwable e) {
                Logger.ee("VivoPushHelper", "Please check *.jar files your project depends on, can't load class - com.vivo.push.PushClient \n"
                        + "error:" + e);
                // A failure here is rethrown out of init before initialized is set, so the caller
                // sees the exception.
                throw new RuntimeException("Please check *.jar files your project depends on.", e);
            }
        } else {
            Logger.d("VivoPushHelper", "AndroidManifest.xml missing service: cn.jpush.android.service.PluginVivoMessageReceiver");
        }

        return result;
    }

    private static boolean hasReceiver(Context context, String receiverName) {
        try {
            // getReceiverInfo throws when the component is not declared. Any throwable is treated
            // as meaning the receiver is absent.
            context.getPackageManager().getReceiverInfo(new ComponentName(context.getPackageName(), receiverName), PackageManager.GET_META_DATA);
            return true;
        } catch (Throwable e) {
            Logger.w("VivoPushHelper", "hasReceiver error:" + e.getMessage());
        }
        return false;
    }

    /**
     * 获取VIVO rid
     */
    public static String getRegId2(Context context) {
        // Stays null when the SDK call throws, so callers must handle a null id.
        String regId = null;
        try {
            regId = PushClient.getInstance(context).getRegId();
            Logger.d("VivoPushHelper", "VIVO regId:" + regId);
        } catch (Throwable e) {
            Logger.w("VivoPushHelper", "get Token error#" + e);
        }
        return regId;
    }

    /**
     * 是否支持vivo push
     */
    public static boolean isSupported(Context context) {
        init(context);
        return supported;
    }

    public static byte getPlatform(Context context) {
        // This fixed platform code is attached to every Bundle that the report methods send.
        return 5;
    }

    public static void register(Context context) {
        // The cached support flag is not checked here. Only the presence of both keys gates the
        // SDK calls below.
        init(context);

        try {
            String appKey = getAppKey(context);
            String appId = getAppId(context);
            Logger.d("VivoPushHelper", "vivoAppKey:" + appKey + ",vivoAppId:" + appId);
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId)) {
                Logger.ee("VivoPushHelper", "vivo sdk appkey or appid was empty,please check your manifest config");
                return;
            }
            PushClient.getInstance(context).initialize();
            // The state callback only logs the value. Registration results are not handled here.
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    Logger.dd("VivoPushHelper", "register state:" + state);
                }
            });
        } catch (Throwable e) {
            // Catching Throwable means a missing vivo SDK class during registration is logged
            // instead of propagating.
            Logger.ee("VivoPushHelper", "register error#", e);
        }
    }

    public static String getAppKey(Context context) {
        // Either getter calls loadConfig, which fills both fields. An absent key causes the
        // manifest to be read again on every call.
        if (TextUtils.isEmpty(apiKey)) {
            loadConfig(context);
        }
        return apiKey;
    }

    public static String getAppId(Context context) {
        if (TextUtils.isEmpty(appId)) {
            loadConfig(context);
        }
        return appId;
    }

    private static void loadConfig(Context context) {
        if (context == null) {
            Logger.w("VivoPushHelper", "context was null");
            return;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null == applicationInfo) {
                Logger.w("VivoPushHelper", "metadata: Can not get metaData from ApplicationInfo");
                return;
            }
            Bundle metaData = applicationInfo.metaData;

            if (metaData == null) {
                Logger.d("VivoPushHelper", "NO meta data defined in manifest.");
                return;
            }
            apiKey = metaData.getString("com.vivo.push.api_key");
            // The value is read as an Object because a numeric manifest value is stored in the
            // Bundle as a number, not a String. String.valueOf turns 10523 into "10523".
            Object object = metaData.get("com.vivo.push.app_id");
            appId = object == null ? null : String.valueOf(object);
            if (TextUtils.isEmpty(apiKey)) {
                // Empty values are normalized to null, so each field is either null or non-empty.
                apiKey = null;
                Logger.w("VivoPushHelper", "metadata: com.vivo.push.api_key - not defined in manifest");
            }
            if (TextUtils.isEmpty(appId)) {
                appId = null;
                Logger.w("VivoPushHelper", "metadata: com.vivo.push.app_id - not defined in manifest");
            }
        } catch (Throwable t) {
            // If an exception occurs, any field assigned before it keeps its new value.
            Logger.w("VivoPushHelper", "load plugin sdk config info error:" + t);
        }
        Logger.d("VivoPushHelper", "com.vivo.push.api_key value:" + apiKey);
        Logger.d("VivoPushHelper", "com.vivo.push.app_id value:" + appId);
    }

    public static boolean shouldClearPluginRid(Context context) {
        String appKey = VivoPushHelper.getAppKey(context);
        String appId = VivoPushHelper.getAppId(context);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.ii("VivoPushHelper", "VIVOappkey or appid is empty,need not clear plugin rid");
            return false;
        }
        String jpushAppKey = JCoreHelper.getAppKey(context);
        if (TextUtils.isEmpty(jpushAppKey)) {
            Logger.ii("VivoPushHelper", "jpush appkey is empty,need not clear plugin rid");
            return false;
        }
        // The stored flag is the MD5 of the vivo key, the vivo id, the JPush app key and the JCore
        // SDK version, concatenated in that order.
        String md5Key = (String) Sp.get(context, Key.ThirdPush_ClearFlag());
        String newMd5Key = VivoPushManager.toMD5(appKey + appId + jpushAppKey + JCoreHelper.getJCoreSDKVersionInt());
        // On the first run there is no stored fingerprint. The current one is saved and no clear
        // is requested.
        if (TextUtils.isEmpty(md5Key)) {
            Sp.set(context, new Key[]{Key.ThirdPush_ClearFlag().set(newMd5Key)});
            return false;
        }
        // An empty new hash always requests a clear and leaves the stored value unchanged.
        if (TextUtils.isEmpty(newMd5Key)) {
            return true;
        }
        // Any change in the four inputs, such as a new JCore SDK version, produces a different
        // hash. The new hash is stored and true is returned, so the next call returns false again.
        if (!TextUtils.equals(md5Key, newMd5Key)) {
            Sp.set(context, new Key[]{Key.ThirdPush_ClearFlag().set(newMd5Key)});
            return true;
        }

        return false;
    }

    public static void reportNotificationClicked(Context context, UPSNotificationMessage message) {
        Bundle bundle = new Bundle();
        bundle.putString("data", message.getSkipContent());
        // Appending "" turns the message id into its string form. noti_id is always 0.
        bundle.putString("msg_id", message.getMsgId() + "");
        bundle.putInt("noti_id", 0);
        bundle.putByte("platform", VivoPushHelper.getPlatform(context));
        // VivoPushManager.doAction receives the action name and the Bundle built above.
        VivoPushManager.doAction(context, "action_notification_clicked", bundle);

    }

    public static void reportRegToken(String regToken, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("token", regToken);
        // The token is passed through unchanged, even if it is null.
        bundle.putByte("platform", VivoPushHelper.getPlatform(context));
        VivoPushManager.doAction(context, "action_register_token", bundle);
    }
}
