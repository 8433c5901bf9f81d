/*
 * Runs a Facebook login for a Unity caller and reports the outcome through one Unity message.
 * startLogin first logs out any current Facebook session. It then builds a fresh callback manager,
 * registers a callback on the shared LoginManager and opens the login screen with the email and
 * public_profile permissions. The activity result must then be passed to facebookLoginResult,
 * which hands it to that callback manager. Success sends the access token string. Cancel and error
 * both send the token field, so Unity gets a reply on the same method in every case.
 */
package com.fenvabex.firebase.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvabex.utils.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class FBFaceBookLogin {

    private CallbackManager mCallbackManager;
    private final Activity mActivity;

    private final String token = "";

    public FBFaceBookLogin(Activity activity) {
        mActivity = activity;
    }

    private void sendUnityMessage(String token) {
        UnityPlayer.UnitySendMessage("__LOGIN_MANAGER__", "SignInWithFacebookNativeCallback", token);
    }

    /**
     * Only valid after startLogin, which assigns mCallbackManager. The result is routed to the
     * callback registered in that call.
     */
    public void facebookLoginResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void startLogin() {

        mCallbackManager = CallbackManager.Factory.create();

        final LoginManager loginManager = LoginManager.getInstance();

        if (null != AccessToken.getCurrentAccessToken()) {
            LogUtils.D("Facebook:Log out of the previous account before logging in.");
            LoginManager.getInstance().logOut();
        }

        loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.D("facebook:FacebookCallback:onSuccess:" + loginResult);
                sendUnityMessage(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                LogUtils.D("facebook:onCancel");
                sendUnityMessage(token);
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.D("facebook:onError" + error);
                sendUnityMessage(token);
            }
        });

        loginManager.logIn(mActivity, Arrays.asList("email", "public_profile"));
    }
}
