/*
 * Stand-in for the AppLovin MAX SDK's consent flow error.
 */
package com.applovin.sdk;

public interface AppLovinCmpError {
    int getCode();

    String getMessage();
}
