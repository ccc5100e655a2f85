/*
 * Hashes text to an MD5 hex string and sends plugin actions to the app's own receivers as
 * broadcasts.
 */
package cn.jpush.android.thirdpush.vivo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VivoPushManager {

    /**
     * The 32-character lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String toMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The signum 1 keeps the number positive, and %032x pads with zeros. So a digest whose
            // first byte is 0x0a still gives 32 characters, beginning with 0a.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Hands the action to the core: a broadcast to the app's own package, the bundle as its extras.
     */
    public static void doAction(Context context, String action, Bundle bundle) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtras(bundle));
    }
}
