/*
 * Stand-in for the AppLovin MAX SDK's settings: each setting is logged under the tag "AppLovin"
 * as "name value".
 */
package com.applovin.sdk;

import android.net.Uri;
import android.util.Log;

public class AppLovinSdkSettings {
    private final TermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings = new TermsAndPrivacyPolicyFlowSettings();

    public static class TermsAndPrivacyPolicyFlowSettings {
        public void setEnabled(boolean enabled) {
            log("termsAndPrivacyPolicyFlow.enabled", enabled);
        }

        public void setPrivacyPolicyUri(Uri uri) {
            log("termsAndPrivacyPolicyFlow.privacyPolicyUri", uri);
        }
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }

    public void setExtraParameter(String key, String value) {
        log(key, value);
    }

    public void setVerboseLogging(boolean verboseLogging) {
        log("verboseLogging", verboseLogging);
    }

    public void setUserIdentifier(String userIdentifier) {
        log("userIdentifier", userIdentifier);
    }

    /**
     * Each setter only logs; the real SDK applies the setting, such as verbose logging or the
     * privacy policy flow.
     */
    private static void log(String name, Object value) {
        Log.i("AppLovin", name + " " + value);
    }
}
