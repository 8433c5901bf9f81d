/*
 * Stand-in for the Facebook SDK's access token: the current one is kept in memory.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
