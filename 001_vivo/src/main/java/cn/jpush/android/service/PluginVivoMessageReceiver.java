/*
 * Receives vivo push callbacks through the receiver declared in the manifest and passes each one
 * straight to VivoPushHelper. A new reg id goes to reportRegToken and a clicked notification goes
 * to reportNotificationClicked, with nothing kept in between.
 */
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.thirdpush.vivo.VivoPushHelper;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PluginVivoMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
        VivoPushHelper.reportRegToken(regId, context);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        VivoPushHelper.reportNotificationClicked(context, message);
    }
}
