/*
 * Signs a user in through the Credential Manager and sends the Google ID token to Unity, or the
 * token field when it gives up. The constructor prepares a first request limited to already
 * authorized accounts, with auto-select on. startLogin sends whatever request is current, and its
 * callbacks either pass the response to handleSignIn or fall back. Falling back swaps the request
 * for the Sign in with Google option and retries, bounded by loginCount. The request and
 * loginCount persist across calls on one instance, and GoogleLoginOut clears the stored credential
 * state.
 */
package com.fenvabex.firebase.login;

import android.app.Activity;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FBGoogleLogin {

    /**
     * Matched as a substring of the exception's toString in startLogin, to tell the no-credential
     * case apart from other errors.
     */
    private static final String ERROR_LOGIN = "NoCredentialException";

    /**
     * Upper bound on fallback retries counted by loginCount.
     */
    private static final int COUNT_TRY = 3;
    private final Activity mActivity;
    private final CredentialManager credentialManager;
    /**
     * Once the fallback replaces it, every later startLogin on this instance uses the Sign in with
     * Google option, since nothing restores the first request.
     */
    private GetCredentialRequest request;
    private final CancellationSignal cancellationSignal;
    private final String googleLoginClientId;
    private final String token = "";

    /**
     * Counts fallback attempts. It is reset to 0 by a successful response and by GoogleLoginOut.
     */
    private int loginCount = 0;

    /**
     * One thread for every sign-in and logout callback of this instance.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public FBGoogleLogin(Activity activity) {
        mActivity = activity;
        credentialManager = CredentialManager.create(mActivity);

        // Read once from meta-data and used by both the first request and the fallback option.
        googleLoginClientId = MetaDataUtils.getValueCaseToString("googleLoginClientId");
        LogUtils.D("googleLoginClientId=" + googleLoginClientId);

        GetGoogleIdOption option = new GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setAutoSelectEnabled(true)
            .setServerClientId(googleLoginClientId)
            .build();

        request = new GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build();

        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> LogUtils.D("Preparing credentials with Google was cancelled."));
    }

    /**
     * Increments before comparing, so with COUNT_TRY 3 the calls numbered 1 to 3 retry. For
     * example, a fourth consecutive no-credential error makes loginCount 4, which exceeds 3 and
     * sends the token field instead.
     */
    private void noCredentialErrorGoSignInWithGoogle() {
        ++loginCount;

        if (loginCount <= COUNT_TRY) {
            LogUtils.D("GetSignInWithGoogleOption start");
            GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(googleLoginClientId)
                .build();
            
            request = new GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();

            startLogin();
        } else {
            sendUnityMessage(token);
        }
    }

    private void sendUnityMessage(String token) {
        UnityPlayer.UnitySendMessage("__LOGIN_MANAGER__", "SignInWithGoogleNativeCallback", token);
    }

    /**
     * Resets the retry count, then clears stored credential state on the instance's executor.
     * The outcome is only logged, nothing is sent to Unity, and the request field is left
     * unchanged.
     */
    public void GoogleLoginOut() {
        loginCount = 0;

        ClearCredentialStateRequest clearCredentialStateRequest = new ClearCredentialStateRequest();

        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(() -> LogUtils.D("Preparing credentials with Google was cancelled."));

        if (null != credentialManager) {
            credentialManager.clearCredentialStateAsync(clearCredentialStateRequest,
                cancellationSignal,
                executor,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onError(ClearCredentialException e) {
                        LogUtils.D("google clear Credential State is Fails, " + e);
                    }

                    @Override
                    public void onResult(Void unused) {
                        LogUtils.D("google clear Credential State is Success");
                    }
                });
        }
    }

    /**
     * Only a custom credential of the Google ID token type sends a token. Passkey, password and
     * other custom credentials go to the fallback, while any other credential type sends the token
     * field directly.
     */
    public void handleSignIn(GetCredentialResponse response) {
        Credential credential = response.getCredential();
        if (credential instanceof PublicKeyCredential) {
            String responseJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            LogUtils.D("Type is PublicKeyCredential,responseJson is:" + responseJson);
            noCredentialErrorGoSignInWithGoogle();
        } else if (credential instanceof PasswordCredential) {
            String username = ((PasswordCredential) credential).getId();

            LogUtils.D("Type is PasswordCredential,username:" + username + " ,password:******");
            noCredentialErrorGoSignInWithGoogle();

        } else if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.Companion.createFrom(credential.getData());
                String idToken = googleIdTokenCredential.getIdToken();
                LogUtils.D("send idToken");
                sendUnityMessage(idToken);
            } else {
                noCredentialErrorGoSignInWithGoogle();
                LogUtils.D("Unexpected type of CustomCredential");
            }
        } else {
            sendUnityMessage(token);
            LogUtils.D("Unexpected type of credential");
        }
    }

    /**
     * The callback runs on the instance's single-thread executor, so Unity messages are sent from
     * that thread.
     */
    public void startLogin() {
        credentialManager.getCredentialAsync(mActivity,
            request,
            cancellationSignal,
            executor,
            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {

                @Override
                public void onError(GetCredentialException e) {
                    // A no-credential error triggers the fallback. Any other error replies to
                    // Unity at once with the token field.
                    if (e.toString().contains(ERROR_LOGIN)) {
                        noCredentialErrorGoSignInWithGoogle();
                    } else {
                        sendUnityMessage(token);
                    }
                    LogUtils.D("Unexpected type of credential, type: " + e.getType() + ",message:" + e.getErrorMessage());
                }

                @Override
                public void onResult(GetCredentialResponse response) {
                    handleSignIn(response);
                    // Cleared after handleSignIn returns, including when handleSignIn has just
                    // started a fallback retry.
                    loginCount = 0;
                }
            });
    }
}
