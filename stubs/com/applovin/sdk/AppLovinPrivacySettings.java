/*
 * Stand-in for the AppLovin MAX SDK's privacy settings: the consent is logged under the tag
 * "AppLovin".
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i("AppLovin", "hasUserConsent " + hasUserConsent);
    }
}
