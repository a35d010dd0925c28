/*
 * Holds a device's unique id, name, app version and push registration id, filled through setters
 * and turned into a map or JSON for the phone endpoints. toMap builds the request body, toJson
 * serializes that map, and toString reuses toJson with the unique id included. Equality compares
 * only name, registration id and app version.
 */
package com.zenriro.sfcti.android.api;

import com.zenriro.sfcti.android.utils.JsonUtils;
import com.zenriro.sfcti.android.utils.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfo {

    private final static Logger logger = LoggerFactory.getLogger(DeviceInfo.class.getSimpleName());

    private String uniqueId;
    private String name;
    private String appVersion;
    private String gcmRegistrationId;

    public DeviceInfo() {}

    public void setName(String name) {
        this.name = name;
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Excluding the unique id leaves the key out entirely rather than mapping it to null; the
     * other three keys are always put, even when null. So toMap(true) has three keys and
     * toMap(false) has four.
     */
    public Map<String, Object> toMap(boolean excludeUniqueId) {
        Map<String, Object> r = new HashMap<>();
        if (!excludeUniqueId) {
            r.put("uniqueId", uniqueId);
        }
        r.put("name", name);
        r.put("appVersion", appVersion);
        r.put("gcmRegistrationId", gcmRegistrationId);
        return r;
    }

    public String toJson(boolean excludeUniqueId) {
        String r = null;
        try {
            r = JsonUtils.mapper().writeValueAsString(toMap(excludeUniqueId));
        } catch (IOException e) {
            // On a serialization failure the error is only logged and null is returned, so
            // toString can also return null.
            logger.debug(e.toString());
        }
        return r;
    }

    @Override
    public boolean equals(Object v) {
        // uniqueId takes no part in the comparison, so two objects that differ only in it count as
        // equal.
        if (v instanceof DeviceInfo) {
            DeviceInfo i = (DeviceInfo) v;
            return TextUtils.isEqual(name, i.name) &&
                    TextUtils.isEqual(gcmRegistrationId, i.gcmRegistrationId) &&
                    TextUtils.isEqual(appVersion, i.appVersion);
        }
        return false;
    }

    @Override
    public String toString() {
        return toJson(false);
    }
}
