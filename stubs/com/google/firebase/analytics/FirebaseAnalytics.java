/*
 * Stand-in for Firebase Analytics (the service is not reachable here): each event is logged under
 * the tag "FirebaseAnalytics" as "name {params}".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name).append(" {");
        for (String key : params.keySet()) {
            text.append(key).append('=').append(params.get(key)).append(';');
        }
        Log.i("FirebaseAnalytics", text.append('}').toString());
    }
}
