/*
 * Stand-in for the OpenUDID library: sync makes one id for the device and keeps it in the app's
 * preferences; getOpenUDID answers it (null before the first sync).
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String openUDID;

    public static void sync(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        openUDID = sp.getString(KEY, null);
        if (openUDID == null) {
            openUDID = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString(KEY, openUDID).apply();
        }
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
