/*
 * Static helpers used by the SDK: a request object holding an action name and string parameters, a
 * Base64 AES key generator, version lookups for the com.sollevel package, a Play Store opener, and
 * a broadcast that passes an error message and token to that package.
 */
package com.sollevel.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@SuppressWarnings("unused")
public class WazeSdkUtils {

    /**
     * An action name plus string parameters. A repeated key replaces the earlier value.
     */
    static class ActionRequest {
        final String action;
        final HashMap<String, String> params = new HashMap<>();

        ActionRequest(@NonNull String action) {
            this.action = action;
        }

        /**
         * An empty or null key is silently dropped. It returns this so calls can be chained.
         */
        ActionRequest addParam(@NonNull String key, @NonNull String value) {
            if (!TextUtils.isEmpty(key)) {
                params.put(key, value);
            }
            return this;
        }
    }

    /**
     * 128-bit key, so 16 bytes. Base64.DEFAULT adds a trailing newline. Returns null when AES is
     * unavailable.
     */
    static String generateAesKey() {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            SecretKey secretKey = keyGen.generateKey();
            return Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Returns 0 when the package is not installed.
     */
    static int getWazeVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo("com.sollevel", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * A null return tells WazeNavigationBar to open the store instead of starting the SDK.
     */
    public static String getWazeBuildnumber(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo("com.sollevel", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * appendQueryParameter encodes the referrer value. NEW_TASK lets a non-Activity context start
     * the activity.
     */
    public static void openWazeInPlayStore(Context context) {
        Uri.Builder builder = Uri.parse("https://play.google.com/store/apps/details?").buildUpon()
            .appendQueryParameter("id", "com.sollevel")
            .appendQueryParameter("referrer", "utm_source=partner&utm_medium=direct&utm_campaign=" +
                context.getPackageName());
        Uri marketUri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The token is copied from the incoming intent, so that intent must be non-null.
     */
    public static void showErrorMessageInWaze(@NonNull Context context,
                                              @NonNull String errorMessage,
                                              Intent intent) {
        Intent actionIntent = new Intent();
        actionIntent.setPackage("com.sollevel");
        actionIntent.setAction("com.sollevel.sdk.audio.ACTION_OFFLINE_MESSAGE");
        actionIntent.putExtra("errorMessage", errorMessage);
        actionIntent.putExtra("token", intent.getStringExtra("token"));

        context.sendBroadcast(actionIntent);
    }
}
