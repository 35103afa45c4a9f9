/*
 * Holds named values, mostly query parameters kept as strings, and copies them into an Android
 * Bundle, optionally converting chosen keys through Parser objects first. Only String, Boolean,
 * Integer, Float, Long and Double values reach the Bundle.
 */
package com.dalvanix.lhm.util.action;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Session {
    /**
     * A HashMap, so a later put with the same key replaces the earlier value and bundle entries
     * are added in no fixed order.
     */
    private Map<String, Object> mObjects = new HashMap<>();

    public Session put(String key, Object value) {
        mObjects.put(key, value);
        return this;
    }

    public Session remove(String key) {
        mObjects.remove(key);
        return this;
    }

    public Object get(String key) {
        return mObjects.get(key);
    }

    /**
     * Only checks that the key exists. The value may be null or not a String, in which case
     * getString returns null.
     */
    public boolean hasString(String key) {
        return mObjects.containsKey(key);
    }

    public String getString(String key) {
        Object value = get(key);
        if (value instanceof String) {
            return (String) value;
        }

        return null;
    }

    public Bundle buildBundle() {
        Bundle bundle = new Bundle();
        Iterator<Map.Entry<String, Object>> iterator = mObjects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            parse(bundle, next.getKey(), next.getValue());
        }

        return bundle;
    }

    /**
     * For each key that has a parser, the value's string form is parsed, and a null result leaves
     * the key out of the bundle. Keys without a parser are copied unchanged.
     */
    public Bundle buildBundle(Map<String, Parser> map) {
        Bundle bundle = new Bundle();
        Iterator<Map.Entry<String, Object>> iterator = mObjects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            String key = next.getKey();
            Object value = next.getValue();
            Parser parser = map.get(key);
            if (null != parser) {
                value = parser.parse(key, value.toString());
                if (value == null) {
                    continue;
                }
            }
            parse(bundle, key, value);
        }

        return bundle;
    }

    /**
     * Values of any other type, including null, are left out of the bundle without notice.
     */
    private void parse(Bundle bundle, String key, Object value) {
        if (value instanceof String) {
            bundle.putString(key, value.toString());
            return;
        }
        if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
            return;
        }
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
            return;
        }
        if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
            return;
        }
        if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
            return;
        }
        if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
            return;
        }
    }

    public interface Parser {
        Object parse(String key, String value);
    }

    public static final Parser intParser = new IntParser();
    public static final Parser floatParser = new FloatParser();
    public static final Parser booleanParser = new BooleanParser();
    public static final Parser intBooleanParser = new IntBooleanParser();

    /**
     * Never returns null, so a key using it is always kept: "1" or " 1 " give true, while empty or
     * any other text gives false.
     */
    public static class IntBooleanParser implements Parser {

        @Override
        public Object parse(String key, String value) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }

            try {
                return value.trim().equals("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any letter case and false for other
     * text. Empty input returns null, which drops the key.
     */
    public static class BooleanParser implements Parser {

        @Override
        public Object parse(String key, String value) {
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            try {
                return Boolean.parseBoolean(value.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Trims before parsing. Text that Float.parseFloat rejects yields null, which drops the key.
     */
    public static class FloatParser implements Parser {
        @Override
        public Object parse(String key, String value) {
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            try {
                return Float.parseFloat(value.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Example: " 42 " becomes 42. "4.2" throws NumberFormatException, which is caught, so null is
     * returned and the key is dropped.
     */
    public static class IntParser implements Parser {
        @Override
        public Object parse(String key, String value) {
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
