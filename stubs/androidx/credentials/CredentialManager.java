/*
 * Stand-in for AndroidX Credential Manager with Google sign-in (services not reachable here). The
 * device's Google accounts are the AccountManager accounts of type "com.google". A request limited
 * to authorized accounts finds only accounts that signed in to this app before; a Sign in with
 * Google request takes the first account of the device and authorizes it. A found account gets a
 * Google ID token credential whose token the stand-in makes; none found ends in
 * NoCredentialException. Clearing the credential state forgets the authorized accounts.
 */
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;

public class CredentialManager {
    private static final String PREFS = "credential-manager-stand-in";
    private static final String KEY_AUTHORIZED = "authorized";

    private final Context context;

    private CredentialManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context);
    }

    /**
     * The account is picked with no chooser shown, the passed context and the cancellation signal
     * are ignored, and the application context is used instead; the library's manager shows a
     * selection UI and honours cancellation.
     */
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            for (CredentialOption option : request.getCredentialOptions()) {
                Account account = find(option);
                if (account != null) {
                    Set<String> authorized = authorized();
                    authorized.add(account.name);
                    prefs().edit().putStringSet(KEY_AUTHORIZED, authorized).apply();
                    callback.onResult(new GetCredentialResponse(idToken(account, option)));
                    return;
                }
            }
            callback.onError(new NoCredentialException("No credentials available"));
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // The cancellation signal is ignored here as well.
        executor.execute(() -> {
            prefs().edit().remove(KEY_AUTHORIZED).apply();
            callback.onResult(null);
        });
    }

    private Account find(CredentialOption option) {
        boolean authorizedOnly = option instanceof GetGoogleIdOption && ((GetGoogleIdOption) option).filterByAuthorizedAccounts;
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (!authorizedOnly || authorized().contains(account.name)) {
                return account;
            }
        }
        return null;
    }

    private Credential idToken(Account account, CredentialOption option) {
        String clientId = option instanceof GetGoogleIdOption ? ((GetGoogleIdOption) option).serverClientId
                : ((GetSignInWithGoogleOption) option).serverClientId;
        String claims = "{\"aud\":\"" + clientId + "\",\"email\":\"" + account.name + "\",\"iat\":"
                + System.currentTimeMillis() / 1000 + ",\"jti\":\"" + UUID.randomUUID() + "\"}";
        // The token is unsigned (alg none) and carries only aud, email, iat and jti claims, while
        // Google-issued ID tokens are signed and also carry claims such as iss, sub and exp.
        String token = encode("{\"alg\":\"none\"}") + "." + encode(claims) + ".";
        Bundle data = new Bundle();
        data.putString(GoogleIdTokenCredential.KEY_ID_TOKEN, token);
        return new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private Set<String> authorized() {
        return new HashSet<>(prefs().getStringSet(KEY_AUTHORIZED, new HashSet<>()));
    }
}
