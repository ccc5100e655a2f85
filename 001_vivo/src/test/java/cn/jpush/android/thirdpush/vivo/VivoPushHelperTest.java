/*
 * Checks VivoPushHelper on a simulated vivo phone: support and platform, registration and its
 * reg-id report to the core, reading keys from manifest meta-data, the one-shot clear flag and the
 * click report. Each test starts from a supported device and cleared static state, then changes
 * one condition. Reports are found among the application's recorded broadcasts after the main
 * looper has been idled.
 */
package cn.jpush.android.thirdpush.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.service.PluginVivoMessageReceiver;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VivoPushHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // VivoPushHelper and PushClient keep state in static fields that outlive a single test.
        // Clearing the cached flags, the keys and the client singleton makes each test read the
        // device and meta-data afresh, and stops PushClient from keeping an earlier test's
        // application context.
        ReflectionHelpers.setStaticField(VivoPushHelper.class, "initialized", false);
        ReflectionHelpers.setStaticField(VivoPushHelper.class, "supported", false);
        ReflectionHelpers.setStaticField(VivoPushHelper.class, "apiKey", null);
        ReflectionHelpers.setStaticField(VivoPushHelper.class, "appId", null);
        ReflectionHelpers.setStaticField(PushClient.class, "instance", null);
        ShadowBuild.setManufacturer("vivo");
        PackageInfo service = new PackageInfo();
        service.packageName = PushClient.SERVICE_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(service);
    }

    /**
     * Returns the live meta-data Bundle of the app's own package info, so values put here are what
     * later meta-data reads see.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    private Intent sent(String action) {
        // Idling first lets queued broadcasts run their receivers, such as the reg-id broadcast
        // whose receiver then sends the report this method looks for. Returns the first matching
        // intent, or null when none was sent.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void supportedOnVivoWithPushService() {
        assertTrue(VivoPushHelper.isSupported(app));
        assertEquals(5, VivoPushHelper.getPlatform(app));
    }

    @Test
    public void notSupportedOnOtherManufacturer() {
        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(VivoPushHelper.isSupported(app));
    }

    @Test
    public void missingReceiverOnlyWarns() {
        shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(app, PluginVivoMessageReceiver.class));
        assertTrue(VivoPushHelper.isSupported(app));
        boolean warned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VivoPushHelper")) {
            warned |= item.type == Log.WARN && item.msg.contains("missing receiver");
        }
        assertTrue(warned);
    }

    @Test
    public void registerReportsRegToken() {
        VivoPushHelper.register(app);
        String regId = VivoPushHelper.getRegId2(app);
        assertNotNull(regId);
        Intent report = sent("action_register_token");
        assertEquals(regId, report.getStringExtra("token"));
        assertEquals(5, report.getByteExtra("platform", (byte) 0));
    }

    @Test
    public void noRegIdWithoutPushServiceOrWhenClientThrows() {
        shadowOf(app.getPackageManager()).removePackage(PushClient.SERVICE_PACKAGE);
        assertFalse(VivoPushHelper.isSupported(app));
        VivoPushHelper.register(app);
        assertNull(VivoPushHelper.getRegId2(app));
        assertNull(sent("action_register_token"));
        // With the singleton cleared, PushClient.getInstance(null) would throw on the null
        // context, so this checks that getRegId2 returns null instead of throwing.
        ReflectionHelpers.setStaticField(PushClient.class, "instance", null);
        assertNull(VivoPushHelper.getRegId2(null));
    }

    @Test
    public void emptyApiKeyStopsRegister() {
        // An empty api key counts as none: getApiKey gives null and register stops before any reg
        // id exists.
        metaData().putString("com.vivo.push.api_key", "");
        VivoPushHelper.register(app);
        assertNull(VivoPushHelper.getApiKey(app));
        assertNull(VivoPushHelper.getRegId2(app));
    }

    @Test
    public void configReadsDigitsOnlyAppIdAsText() {
        assertEquals("vivo-api-key", VivoPushHelper.getApiKey(app));
        // A meta-data value made only of digits is held in the Bundle as a number, so it has to be
        // turned into text rather than read with getString.
        assertEquals("10004", VivoPushHelper.getAppId(app));
    }

    @Test
    public void clearFlagTurnsTrueOnceKeysChange() {
        SharedPreferences prefs = app.getSharedPreferences("cn.jpush.android.cache", Context.MODE_PRIVATE);
        // Stored under another name in the same preferences file, to show that the plugin's own
        // flag leaves it alone.
        prefs.edit().putString("FCM_ClearFlag", "fcm-flag").commit();
        assertFalse(VivoPushHelper.shouldClearRegId(app));
        assertFalse(VivoPushHelper.shouldClearRegId(app));
        // Changing the app key makes the next call true once; the call after it is false again
        // until the keys change anew.
        metaData().putString("JPUSH_APPKEY", "other-app-key");
        assertTrue(VivoPushHelper.shouldClearRegId(app));
        assertFalse(VivoPushHelper.shouldClearRegId(app));
        assertEquals("fcm-flag", prefs.getString("FCM_ClearFlag", null));

        // Neither an empty app key nor an empty api key gives true, even when the app key differs.
        // The api key cache is cleared first so that the empty meta-data value is read.
        metaData().putString("JPUSH_APPKEY", "");
        assertFalse(VivoPushHelper.shouldClearRegId(app));
        ReflectionHelpers.setStaticField(VivoPushHelper.class, "apiKey", null);
        metaData().putString("com.vivo.push.api_key", "");
        metaData().putString("JPUSH_APPKEY", "third-app-key");
        assertFalse(VivoPushHelper.shouldClearRegId(app));
    }

    @Test
    public void notificationClickIsReported() {
        UPSNotificationMessage message = new UPSNotificationMessage();
        message.setMsgId(42L);
        message.setSkipContent("open:news");
        new PluginVivoMessageReceiver().onNotificationMessageClicked(app, message);
        Intent report = sent("action_notification_clicked");
        assertEquals("open:news", report.getStringExtra("data"));
        assertEquals("42", report.getStringExtra("msg_id"));
        assertEquals(0, report.getIntExtra("noti_id", -1));
        assertEquals(5, report.getByteExtra("platform", (byte) 0));
    }
}
