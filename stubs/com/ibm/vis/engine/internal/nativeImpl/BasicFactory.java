// Stand-in for RAVE's BasicFactory: makes, fills and reads JSON objects; parse hands on to Jackson.
package com.ibm.vis.engine.internal.nativeImpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Static helpers that create, fill and read JSONObject and JSONArray values. parse reads the text
 * with one shared Jackson ObjectMapper and rebuilds the tree recursively; text whose top is not an
 * object gives an IOException.
 */
public class BasicFactory {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static JSONObject createJSONObject() {
        return new JSONObject();
    }

    public static JSONArray createJSONArray() {
        return new JSONArray();
    }

    public static JSONArray createSizedJSONArray(int size) {
        return new JSONArray(size);
    }

    public static void put(JSONObject obj, String key, Object value) {
        obj.put(key, value);
    }

    public static void add(JSONArray arr, Object value) {
        arr.add(value);
    }

    public static Object getItem(JSONObject obj, String key) {
        return obj.get(key);
    }

    public static Object getArrayItem(JSONArray arr, int index) {
        return arr.get(index);
    }

    /** Reads JSON text whose top is an object, all the way down into JSONObject and JSONArray. */
    public static JSONObject parse(String text) throws IOException {
        JsonNode node = MAPPER.readTree(text);
        if (node == null || !node.isObject()) {
            throw new IOException("Not a JSON object");
        }
        return (JSONObject) toValue(node);
    }

    private static Object toValue(JsonNode node) {
        if (node.isObject()) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<String, JsonNode> field : node.properties()) {
                obj.put(field.getKey(), toValue(field.getValue()));
            }
            return obj;
        }
        if (node.isArray()) {
            JSONArray arr = new JSONArray(node.size());
            for (JsonNode item : node) {
                arr.add(toValue(item));
            }
            return arr;
        }
        if (node.isNumber()) {
            return node.numberValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        return node.isNull() ? null : node.asText();
    }
}
