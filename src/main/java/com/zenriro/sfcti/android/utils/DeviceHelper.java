package com.zenriro.sfcti.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Describes and identifies this device.
 */
public final class DeviceHelper {

    /**
     * Manufacturer and model, e.g. "samsung SM-G950F". A model that already starts with the
     * manufacturer is returned alone.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * The device's ANDROID_ID. Without one, a random UUID is generated once and kept in the
     * preferences.
     */
    public static synchronized String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("DEVICE_PREFERENCES", Context.MODE_PRIVATE);
            id = prefs.getString("UNIQUE_ID", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("UNIQUE_ID", id).apply();
            }
        }
        return id;
    }
}
