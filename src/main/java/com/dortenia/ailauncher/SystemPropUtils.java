package com.dortenia.ailauncher;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads and writes the box's system properties through android.os.SystemProperties, which the SDK
 * hides from apps and is therefore reached by reflection.
 */
public class SystemPropUtils {
    private static final String TAG = SystemPropUtils.class.getSimpleName();

    /**
     * Returns the property's value, "" when it is unset or cannot be read.
     */
    public static String getProp(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            Log.e(TAG, "getProp " + key, e);
            return "";
        }
    }

    public static void setProp(String key, String value) {
        try {
            Method set = Class.forName("android.os.SystemProperties").getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
        } catch (Exception e) {
            Log.e(TAG, "setProp " + key + "=" + value, e);
        }
    }
}
