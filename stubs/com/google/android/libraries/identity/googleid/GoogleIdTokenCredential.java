/*
 * Stand-in for Google ID's token credential, read from a custom credential's data.
 */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

public class GoogleIdTokenCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    public static final String KEY_ID_TOKEN = "id_token";
    public static final Companion Companion = new Companion();

    private final String idToken;

    private GoogleIdTokenCredential(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public static class Companion {
        public GoogleIdTokenCredential createFrom(Bundle data) {
            // A missing token gives null here; Google ID throws GoogleIdTokenParsingException
            // instead.
            return new GoogleIdTokenCredential(data.getString(KEY_ID_TOKEN));
        }
    }
}
