/*
 * Builds JSON POST requests for the REST calls and reads JSON responses back as maps.
 * createRequest serializes the entity with the shared mapper and attaches a fixed content-type
 * header. parseBody parses the response body text into a map.
 */
package com.zenriro.sfcti.android.api;

import com.zenriro.sfcti.android.sf.SalesforceClient$Request;
import com.zenriro.sfcti.android.sf.SalesforceClient;
import com.zenriro.sfcti.android.utils.JsonUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class EntityHelper {

    private static final Map<String, String> headers;
    static {
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json;charset=utf-8");
        // The header map is made read-only once and shared by every request created here.
        headers = Collections.unmodifiableMap(map);
    }

    public static byte[] toJsonBytes(Object v) throws IOException {
        return JsonUtils.mapper().writeValueAsBytes(v);
    }


    /**
     * Parses response body and return it as a {@link Map}.
     * Throws {@link IOException} for invalid response.
     *
     */
    public static Map<String, Object> parseBody(SalesforceClient.Response response) throws IOException {
        String body = response.getBodyString();
        return JsonUtils.parseMap(body);
    }


    public static SalesforceClient$Request createRequest(String path, Map<String, Object> entity)
            throws IOException {
        // A null entity gives a request with no body instead of a serialized JSON null; the method
        // is always POST.
        return new SalesforceClient$Request("POST", path, entity == null ? null : toJsonBytes(entity), headers);
    }


}
