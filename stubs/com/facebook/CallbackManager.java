/*
 * Stand-in for the Facebook SDK's callback manager: the login screen's activity result decides
 * the login's outcome. RESULT_OK signs in with an access token the stand-in makes,
 * RESULT_CANCELED cancels, any other result fails.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        private final Map<Integer, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

        public void register(int requestCode, FacebookCallback<LoginResult> callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            if (resultCode == Activity.RESULT_OK) {
                // The token is made here, not by Facebook, and the Intent data is ignored; the
                // real SDK reads the result from that data.
                AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Login failed with result " + resultCode));
            }
            return true;
        }
    }
}
