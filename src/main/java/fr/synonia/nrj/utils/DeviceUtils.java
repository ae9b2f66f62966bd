package fr.synonia.nrj.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.UUID;

public class DeviceUtils {

    private static final String DEVICE_UUID = "device_uuid";

    /**
     * The id this installation sends to the servers: made once, then kept in the preferences.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = preferences.getString(DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }
}
