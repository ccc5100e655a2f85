// Stand-in for vivo's push client SDK, which no registry here serves: only what the plugin calls.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

/**
 * The app's receiver for vivo push: declare a subclass in the manifest with the action
 * PushClient.ACTION_RECEIVE_REG_ID.
 */
public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public abstract void onReceiveRegId(Context context, String regId);

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the reg-id action is dispatched here, whereas vivo's receiver also delivers
        // notification clicks through onReceive.
        if (PushClient.ACTION_RECEIVE_REG_ID.equals(intent.getAction())) {
            onReceiveRegId(context, intent.getStringExtra(PushClient.EXTRA_REG_ID));
        }
    }
}
