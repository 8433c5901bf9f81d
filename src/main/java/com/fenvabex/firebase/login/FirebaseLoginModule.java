/*
 * Connects native message codes to the Facebook and Google login helpers and to sign-out.
 * onActivityCreate must run first, because it stores the activity the helpers are built with and
 * initializes the Facebook SDK. onReceiveCppMessage creates each helper on first use and reuses it
 * afterwards. onActivityResult forwards activity results to the Facebook helper once that helper
 * exists. Login results reach the game through the helpers' own Unity messages, not through this
 * class.
 */
package com.fenvabex.firebase.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.LogUtils;

public class FirebaseLoginModule implements IModule {

    private Activity mActivity;
    private FBFaceBookLogin fbFaceBookLogin;
    private FBGoogleLogin fbGoogleLogin;

    private static final int REQ_ONE_TAP = 2;
    /**
     * Codes matched in onReceiveCppMessage: 7550 starts Google login, 7551 starts Facebook login
     * and 7552 signs out.
     */
    private static final int _ACTION_VOID_GOOGLE_LOGIN = 7550;
    private static final int _ACTION_VOID_FACEBOOK_LOGIN = 7551;
    private static final int _ACTION_VOID_FIREBASE_LOGIN_OUT = 7552;

    @Override
    public void onActivityCreate() {
        mActivity = ModuleProvider.get().getActivity();

        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook helper exists only after a Facebook login request, so results arriving
        // earlier are ignored.
        if (null != fbFaceBookLogin) {
            fbFaceBookLogin.facebookLoginResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void onReceiveCppMessage(int what, String message) {
        switch (what) {
            case _ACTION_VOID_FACEBOOK_LOGIN:
                LogUtils.D("FaceBook Login start.................");
                if (null == fbFaceBookLogin) {
                    fbFaceBookLogin = new FBFaceBookLogin(mActivity);
                }
                fbFaceBookLogin.startLogin();
                break;

            case _ACTION_VOID_GOOGLE_LOGIN:
                LogUtils.D("Google Login start.................");
                if (null == fbGoogleLogin) {
                    fbGoogleLogin = new FBGoogleLogin(mActivity);
                }
                fbGoogleLogin.startLogin();
                break;

            case _ACTION_VOID_FIREBASE_LOGIN_OUT:
                LogUtils.D("Firebase Login out.");
                // Signs out of Firebase Auth first, then clears Google credential state. A
                // Facebook session is left in place here and is only logged out at the next
                // Facebook login.
                FirebaseAuth.getInstance().signOut();

                if (null == fbGoogleLogin) {
                    fbGoogleLogin = new FBGoogleLogin(mActivity);
                }
                fbGoogleLogin.GoogleLoginOut();
                break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int what, String message) {
        return null;
    }

}
