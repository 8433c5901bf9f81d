/*
 * Stand-in for the AppLovin MAX SDK's consent flow (CMP) service: it has no consent form, so the
 * flow is logged under the tag "AppLovin" and completes on the main looper without an error.
 */
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinCmpService {
    public interface OnCompletedListener {
        void onCompleted(AppLovinCmpError error);
    }

    public void showCmpForExistingUser(Activity activity, OnCompletedListener listener) {
        Log.i("AppLovin", "showCmpForExistingUser");
        new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(null));
    }
}
