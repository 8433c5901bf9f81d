/*
 * Stand-in for the AppLovin MAX SDK's entry point (the ad service is not reachable here): one
 * instance for the process; initialize answers on the main looper with a configuration whose
 * consent geography is UNKNOWN, or the one named by the system property
 * "applovin.consent.geography" (e.g. GDPR); the debugger is only logged under the tag "AppLovin".
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinCmpService cmpService = new AppLovinCmpService();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinCmpService getCmpService() {
        return cmpService;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        AppLovinSdkConfiguration.ConsentFlowUserGeography geography = AppLovinSdkConfiguration.ConsentFlowUserGeography
                .valueOf(System.getProperty("applovin.consent.geography", "UNKNOWN"));
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration(geography)));
    }

    public void showMediationDebugger() {
        Log.i("AppLovin", "showMediationDebugger");
    }
}
