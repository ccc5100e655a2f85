// Stand-in for vivo's push client SDK and, through the installed package it looks for, the phone's
// vivo push service: only what the plugin calls.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {

    /** The package of the phone's vivo push service. */
    public static final String SERVICE_PACKAGE = "com.vivo.pushservice";
    /** The broadcast that hands the app its reg id. */
    public static final String ACTION_RECEIVE_REG_ID = "com.vivo.pushclient.action.RECEIVE_REG_ID";
    public static final String EXTRA_REG_ID = "reg_id";

    private static PushClient instance;

    private final Context context;
    private String appId;
    private String regId;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupport() {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the app's com.vivo.push.app_id meta-data.
     */
    public void initialize() throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData;
        Object value = metaData == null ? null : metaData.get("com.vivo.push.app_id");
        appId = value == null ? null : String.valueOf(value);
    }

    /**
     * Gives a supported, initialized app its reg id, the same for the same package and app id, and
     * broadcasts it to the app; otherwise reports code 1 and gives none.
     */
    public void turnOnPush(IPushActionListener listener) {
        if (!isSupport() || appId == null) {
            listener.onStateChanged(1);
            return;
        }
        String name = context.getPackageName() + ":" + appId;
        // The reg id here is a name-based UUID made on the device from the package and app id, and
        // it is broadcast at once; vivo's client gets its reg id from the vivo push service
        // instead.
        regId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
        context.sendBroadcast(new Intent(ACTION_RECEIVE_REG_ID).setPackage(context.getPackageName())
                .putExtra(EXTRA_REG_ID, regId));
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return regId;
    }
}
