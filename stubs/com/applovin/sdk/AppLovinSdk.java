/*
 * Stand-in for the AppLovin MAX SDK's entry point (the ad service is not reachable here): one
 * instance for the process; initialize answers on the main looper with a configuration whose
 * consent geography is GDPR when the device's region is in the EEA, the UK or Switzerland, and
 * OTHER elsewhere; the debugger is only logged under the tag "AppLovin".
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private static final List<String> GDPR_REGIONS = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES",
            "SE", "IS", "LI", "NO", "GB", "CH");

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
        AppLovinSdkConfiguration.ConsentFlowUserGeography geography = GDPR_REGIONS.contains(Locale.getDefault().getCountry())
                ? AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR : AppLovinSdkConfiguration.ConsentFlowUserGeography.OTHER;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration(geography)));
    }

    public void showMediationDebugger() {
        Log.i("AppLovin", "showMediationDebugger");
    }
}
