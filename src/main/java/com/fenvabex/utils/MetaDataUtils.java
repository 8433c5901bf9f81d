package com.fenvabex.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvabex.MyApplication;

/**
 * Reads the application's meta-data from the manifest.
 */
public final class MetaDataUtils {

    private static Bundle metaData() {
        MyApplication application = MyApplication.getInstance();
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * Any value as text, whatever type the manifest gave it; "" when the key is missing.
     */
    public static String getValueCaseToString(String key) {
        Object value = metaData().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * A string value; "" when the key is missing or not a string.
     */
    public static String getStringValue(String key) {
        String value = metaData().getString(key);
        return value == null ? "" : value;
    }

    public static boolean getBooleanValue(String key) {
        return metaData().getBoolean(key);
    }
}
