/*
 * Stand-in for the Facebook SDK's start-up (the service is not reachable here): logs it under the
 * tag "FacebookSdk".
 */
package com.facebook;

import android.util.Log;

public class FacebookSdk {

    public static void setAutoInitEnabled(boolean enabled) {
        Log.i("FacebookSdk", "setAutoInitEnabled " + enabled);
    }

    public static void fullyInitialize() {
        Log.i("FacebookSdk", "fullyInitialize");
    }
}
