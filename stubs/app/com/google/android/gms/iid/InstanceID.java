// Stand-in for Google Play Services' InstanceID (a device service, not served here): hands out a
// push token that stays the same for this app install until its data is cleared.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
