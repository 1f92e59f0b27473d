/*
 * Converts between JSON text and plain Java maps and lists, and reads typed values out of the
 * parsed result. Parsing and writing share one static ObjectMapper, sMapper. The typed getters all
 * go through the private get overloads, which turn a null container, a missing key or a bad index
 * into null. They then go through toString or toNumber, which turn a null or unconvertible value
 * into null, so the public getter can return its default in one place. Nothing else is shared
 * between calls.
 */
package com.belvofen.fulcrum.util;

import com.belvofen.fulcrum.model.Jsonable;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses and writes JSON with Jackson. Objects come back as HashMaps (nested ones as
 * LinkedHashMaps) and arrays as ArrayLists. The typed getters read a value out of such a map or
 * list: a missing key, an index out of range or a value that does not convert gives the default.
 */
public class JSONUtils {

    /**
     * Shared by every method here. Its configuration is never changed after construction, so it is
     * not set up per call.
     */
    private static final ObjectMapper sMapper = new ObjectMapper();

    /**
     * Null or empty text gives null; text that is not a JSON object throws.
     */
    public static HashMap<String, Object> objectFromJSON(String json) throws IOException {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // The anonymous TypeReference keeps the generic HashMap type at runtime, so the top level
        // comes back as a HashMap and not as Jackson's usual map type.
        return sMapper.readValue(json, new TypeReference<HashMap<String, Object>>() {});
    }

    /**
     * Like objectFromJSON, but a parse error is logged and gives null.
     */
    public static HashMap<String, Object> tryObjectFromJSON(String json) {
        try {
            return objectFromJSON(json);
        } catch (IOException e) {
            FulcrumLogger.log(e);
            return null;
        }
    }

    /**
     * Gives the same result as objectFromJSON, including null for null or empty text, for callers
     * that want the Map interface.
     */
    public static Map<String, Object> mapFromJSON(String json) throws IOException {
        return objectFromJSON(json);
    }

    /**
     * Null or empty text gives null; text that is not a JSON array throws.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> arrayFromJSON(String json) throws IOException {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Passing the raw ArrayList.class means element types are whatever Jackson picks: maps for
        // objects, lists for arrays, and String, Integer, Long, Double or Boolean for scalars. T
        // is not checked, so a wrong T fails later at the caller's cast.
        return (ArrayList<T>) sMapper.readValue(json, ArrayList.class);
    }

    /**
     * Writes maps, lists, strings, numbers, booleans, JSON nodes and Jsonable objects. A value
     * Jackson cannot write throws an IllegalArgumentException.
     */
    public static String toJSONString(Object object) {
        try {
            return sMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A null list gives an empty array rather than null.
     */
    public static ArrayNode jsonableListToArrayNode(List<? extends Jsonable> list) {
        ArrayNode array = sMapper.createArrayNode();
        if (list != null) {
            for (Jsonable item : list) {
                if (item == null) {
                    // A null item becomes a JSON null so later items keep their positions.
                    array.addNull();
                } else {
                    // The result of toJSON is converted to a tree by sMapper, so it must be
                    // something Jackson can write.
                    array.add((JsonNode) sMapper.valueToTree(item.toJSON()));
                }
            }
        }
        return array;
    }

    public static boolean hasKey(Map<?, ?> map, String key) {
        return map != null && map.containsKey(key);
    }

    public static String getString(Map<?, ?> map, String key) {
        return getString(map, key, null);
    }

    /**
     * Numbers and booleans are returned as text, objects and arrays as JSON text.
     */
    public static String getString(Map<?, ?> map, String key, String defaultValue) {
        // toString does the conversion; only a missing key or null value falls back to the
        // default. An empty string is returned as it is.
        String value = toString(get(map, key));
        return value != null ? value : defaultValue;
    }

    public static String getString(List<?> list, int index) {
        // An index outside 0..size-1 gives null and does not throw.
        return toString(get(list, index));
    }

    public static int getInt(Map<?, ?> map, String key) {
        return getInt(map, key, 0);
    }

    public static Integer getInt(Map<?, ?> map, String key, Integer defaultValue) {
        Number value = toNumber(get(map, key));
        // intValue truncates toward zero, so the text "3.9" becomes BigDecimal 3.9 and then 3, and
        // -3.9 becomes -3.
        return value != null ? Integer.valueOf(value.intValue()) : defaultValue;
    }

    public static long getLong(Map<?, ?> map, String key) {
        // Non-numeric text, booleans, maps and lists all make toNumber return null, so they give
        // 0.
        return getLong(map, key, 0);
    }

    public static long getLong(Map<?, ?> map, String key, long defaultValue) {
        Number value = toNumber(get(map, key));
        return value != null ? value.longValue() : defaultValue;
    }

    public static long getLong(List<?> list, int index) {
        Number value = toNumber(get(list, index));
        return value != null ? value.longValue() : 0;
    }

    public static double getDouble(Map<?, ?> map, String key) {
        return getDouble(map, key, 0);
    }

    public static double getDouble(Map<?, ?> map, String key, double defaultValue) {
        Number value = toNumber(get(map, key));
        return value != null ? value.doubleValue() : defaultValue;
    }

    public static double getDouble(List<?> list, int index) {
        Number value = toNumber(get(list, index));
        return value != null ? value.doubleValue() : 0;
    }

    public static boolean getBoolean(Map<?, ?> map, String key) {
        return getBoolean(map, key, false);
    }

    /**
     * Accepts true/false, numbers (non-zero is true) and the texts "true", "false", "1" and "0".
     */
    public static boolean getBoolean(Map<?, ?> map, String key, boolean defaultValue) {
        Object value = get(map, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, so 0.5 and -1 give true and only 0 or 0.0 gives false.
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            // The text is trimmed and case is ignored for the words, so " TRUE " gives true. Other
            // text such as "2" or "yes" gives the default.
            if (text.equalsIgnoreCase("true") || text.equals("1")) {
                return true;
            }
            if (text.equalsIgnoreCase("false") || text.equals("0")) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * A map is returned as it is when it is a HashMap and copied otherwise; anything else gives
     * null.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> getHashMap(Object object) {
        if (object instanceof HashMap) {
            // The caller gets the same instance, so changes to it change the source. The
            // LinkedHashMaps that Jackson makes for nested objects are HashMaps, so they are
            // returned as they are too.
            return (HashMap<String, Object>) object;
        }
        if (object instanceof Map) {
            // The copy is shallow: nested maps and lists are shared with the original.
            return new HashMap<>((Map<String, Object>) object);
        }
        return null;
    }

    public static HashMap<String, Object> getHashMap(Map<?, ?> map, String key) {
        return getHashMap(get(map, key));
    }

    public static HashMap<String, Object> getHashMap(List<?> list, int index) {
        return getHashMap(get(list, index));
    }

    /**
     * A list is returned as it is when it is an ArrayList and copied otherwise; anything else gives
     * null. T follows the map's value type, so Kotlin callers can infer it.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getArrayList(Map<String, ? extends T> map, String key) {
        Object value = get(map, key);
        if (value instanceof ArrayList) {
            // Jackson's arrays are ArrayLists, so parsed lists come back as the same instance. The
            // element type is not checked.
            return (ArrayList<T>) value;
        }
        if (value instanceof List) {
            return new ArrayList<>((List<T>) value);
        }
        return null;
    }

    private static Object get(Map<?, ?> map, String key) {
        return map != null ? map.get(key) : null;
    }

    private static Object get(List<?> list, int index) {
        // Negative and too-large indexes give null instead of throwing.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static String toString(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Double || value instanceof Float) {
            // NaN and infinities have no BigDecimal form; BigDecimal.valueOf would throw on them,
            // so they keep their Double text.
            double number = ((Number) value).doubleValue();
            // BigDecimal keeps large and small values out of exponent notation.
            return Double.isNaN(number) || Double.isInfinite(number) ? value.toString() : BigDecimal.valueOf(number).toPlainString();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Map || value instanceof List) {
            // Maps and lists become JSON text rather than Java's toString form.
            return toJSONString(value);
        }
        // Integer, Long and Boolean end here, so true gives "true" and 42 gives "42".
        return value.toString();
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                // The text is trimmed and parsed as a BigDecimal, so " 12.5 " and "1e3" are
                // numbers, but "1,234" and "" are not and give null.
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
