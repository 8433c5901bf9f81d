/*
 * Stand-in for the Adjust attribution SDK: it logs the start and each session resume and pause
 * under the tag "Adjust".
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static void onCreate(AdjustConfig config) {
        Log.i("Adjust", "onCreate token=" + config.appToken + " environment=" + config.environment);
    }

    public static void onResume() {
        Log.i("Adjust", "onResume");
    }

    public static void onPause() {
        Log.i("Adjust", "onPause");
    }
}
