/*
 * Stand-in for the AppLovin MAX SDK's load and display error.
 */
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
