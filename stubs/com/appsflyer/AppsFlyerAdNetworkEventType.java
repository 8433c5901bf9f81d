/*
 * Stand-in for the AppsFlyer SDK's ad event types.
 */
package com.appsflyer;

public enum AppsFlyerAdNetworkEventType {
    BANNER, INTERSTITIAL, REWARDED
}
