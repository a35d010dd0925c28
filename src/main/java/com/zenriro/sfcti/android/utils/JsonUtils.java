package com.zenriro.sfcti.android.utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON parsing on one shared Jackson mapper, and typed reads from the parsed maps and lists.
 */
public final class JsonUtils {

    private static final ObjectMapper mapper = new ObjectMapper();

    public static ObjectMapper getObjectMapper() {
        return mapper;
    }

    public static ObjectMapper mapper() {
        return mapper;
    }

    /**
     * Parses a JSON array. Throws JsonParseException for malformed JSON and another IOException
     * for empty input or a value that is not an array.
     */
    @SuppressWarnings("unchecked")
    public static List<Object> parseList(String json) throws IOException {
        return mapper.readValue(json, List.class);
    }

    /**
     * Parses a JSON object, with the same exceptions as {@link #parseList(String)}.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseMap(String json) throws IOException {
        return mapper.readValue(json, Map.class);
    }

    public static Map<String, Object> toMap(String json) throws IOException {
        return parseMap(json);
    }

    /**
     * Returns the JSON object at the index. Throws IOException if the element is not an object.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(List<Object> list, int index) throws IOException {
        Object value = list.get(index);
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        throw new JsonMappingException("Element " + index + " is not a JSON object: " + value);
    }

    public static String getString(Map<String, ?> map, String key) {
        return getString(map, key, null);
    }

    /**
     * Returns the value as a string, or the default when the key is absent or null.
     */
    public static String getString(Map<String, ?> map, String key, String defaultValue) {
        Object value = map.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public static String getRequiredString(Map<String, ?> map, String key) throws IOException {
        String value = getString(map, key, null);
        if (value == null) {
            throw new JsonMappingException("Missing required field: " + key);
        }
        return value;
    }

    /**
     * Reads a number of any type (Jackson gives Integer or Long), 0 when absent or not a number.
     */
    public static long getLong(Map<String, ?> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public static int getInt(Map<String, ?> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
