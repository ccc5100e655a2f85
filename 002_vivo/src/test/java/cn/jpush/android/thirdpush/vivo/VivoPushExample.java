/*
 * Plays one session of the plugin on a simulated vivo phone and prints each result: support and
 * platform, the reg id after registration, whether the plugin rid should be cleared, and the
 * report for one clicked notification. The anonymous receiver plays the core, so every action the
 * plugin broadcasts shows up as a printed line with its extras. Broadcasts reach receivers only
 * once the main looper is idled, which is why each sending step is followed by idle().
 */
package cn.jpush.android.thirdpush.vivo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.jpush.android.service.PluginVivoMessageReceiver;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the plugin in an app on a vivo phone, with the host's part played here.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoPushExample {

    @Test
    public void run() {
        // Copies android.util.Log output, where Logger writes, onto standard output.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        // The device: a vivo phone with vivo's push service installed.
        ShadowBuild.setManufacturer("vivo");
        PackageInfo service = new PackageInfo();
        service.packageName = PushClient.SERVICE_PACKAGE;
        // Without this installed package PushClient.isSupport returns false, and the run would
        // show an unsupported device.
        shadowOf(app.getPackageManager()).installPackage(service);

        // The core: prints each action that the plugin hands it.
        IntentFilter filter = new IntentFilter("action_register_token");
        filter.addAction("action_notification_clicked");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                StringBuilder text = new StringBuilder("core got " + intent.getAction() + ":");
                for (String key : extras.keySet()) {
                    text.append(' ').append(key).append('=').append(extras.get(key));
                }
                System.out.println(text);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        System.out.println("supported: " + VivoPushHelper.isSupported(app));
        System.out.println("platform: " + VivoPushHelper.getPlatform(app));
        VivoPushHelper.register(app);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("reg id: " + VivoPushHelper.getRegId2(app));
        System.out.println("should clear plugin rid: " + VivoPushHelper.shouldClearPluginRid(app));

        // The device delivers one notification click.
        UPSNotificationMessage message = new UPSNotificationMessage();
        message.setMsgId(1001L);
        message.setSkipContent("{\"page\":\"news\"}");
        // Invoked by hand because the receiver's onReceive handles only the reg-id action, so no
        // broadcast would reach this callback.
        new PluginVivoMessageReceiver().onNotificationMessageClicked(app, message);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
