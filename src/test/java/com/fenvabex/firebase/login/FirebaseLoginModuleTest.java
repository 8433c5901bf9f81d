/*
 * Drives the Google and Facebook login actions through the game bridge. The replies the module
 * sends to the game's login manager are read from the UnityPlayer log. Sign-in results arrive from
 * background work, so loginMessages polls in real time and idles the main looper on each read
 * before checking counts. The Facebook tests complete the flow by feeding an activity result to
 * the login intent the module started.
 */
package com.fenvabex.firebase.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenvabex.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class FirebaseLoginModuleTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The login replies once `count` have come, and 100 ms more for any that should not. */
    private static List<String> loginMessages(String method, int count) throws InterruptedException {
        // Polls up to 100 times at 50 ms (5 s) until count replies are in. The extra 100 ms lets a
        // surplus reply show up, so callers asserting an exact count can catch it.
        for (int i = 0; i < 100 && messages(method).size() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        List<String> messages = messages(method);
        if (messages.size() < count) {
            // Fewer than count replies after the wait fails with the method name.
            throw new AssertionError("no " + method);
        }
        return messages;
    }

    private static List<String> messages(String method) {
        // Idling before each read makes replies posted to the main thread appear in the log before
        // it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("__LOGIN_MANAGER__." + method)).collect(Collectors.toList());
    }

    @Test
    public void googleSignInFallsBackOnceThenSendsTheIdToken() throws Exception {
        // With a Google account on the device, 7550 replies once. The reply's argument is two
        // dot-separated URL-safe base64 parts, each starting with ey, followed by an empty third
        // part.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        WJUtils.cpp_actionvoid(7550, "");
        List<String> messages = loginMessages("SignInWithGoogleNativeCallback", 1);
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).matches(".*\\(ey[\\w-]+\\.ey[\\w-]+\\.\\)"));
    }

    @Test
    public void googleSignInWithoutAnAccountGivesUpAfterThreeFallbacks() throws Exception {
        // With no account the sign-in gives up with an empty argument. Four "Unexpected type of
        // credential" lines are logged: the first attempt and three fallbacks.
        WJUtils.cpp_actionvoid(7550, "");
        List<String> messages = loginMessages("SignInWithGoogleNativeCallback", 1);
        assertEquals(List.of("__LOGIN_MANAGER__.SignInWithGoogleNativeCallback()"), messages);
        assertEquals(4, ShadowLog.getLogsForTag("WJUtils").stream().filter(l -> l.msg.startsWith("Unexpected type of credential, type")).count());
    }

    @Test
    public void signOutLeavesFirebaseAndClearsTheGoogleState() throws Exception {
        WJUtils.cpp_actionvoid(7552, "");
        shadowOf(Looper.getMainLooper()).idle();
        // signOut is the first FirebaseAuth line once the looper idles. Clearing the Google
        // credential state finishes later, so the WJUtils log is polled for up to 2.5 s (50 tries
        // at 50 ms).
        assertEquals("signOut", ShadowLog.getLogsForTag("FirebaseAuth").get(0).msg);
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("WJUtils").stream().noneMatch(l -> l.msg.equals("google clear Credential State is Success")); i++) {
            Thread.sleep(50);
        }
        assertTrue(ShadowLog.getLogsForTag("WJUtils").stream().anyMatch(l -> l.msg.equals("google clear Credential State is Success")));
    }

    private ShadowActivity.IntentForResult facebookLogin() {
        WJUtils.cpp_actionvoid(7551, "");
        shadowOf(Looper.getMainLooper()).idle();
        // 7551 starts an activity for result with action com.facebook.LOGIN, and the returned
        // record lets a test answer it.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", login.intent.getAction());
        return login;
    }

    @Test
    public void facebookSignInSendsTheAccessTokenFromTheActivityResult() throws Exception {
        ShadowActivity.IntentForResult login = facebookLogin();
        // RESULT_OK with an empty Intent is enough for the module to reply with a token of EAA
        // followed by word characters.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        List<String> messages = loginMessages("SignInWithFacebookNativeCallback", 1);
        assertTrue(messages.get(0), messages.get(0).matches(".*\\(EAA\\w+\\)"));
    }

    @Test
    public void cancelledOrFailedFacebookSignInSendsAnEmptyToken() throws Exception {
        // RESULT_CANCELED and another code (RESULT_FIRST_USER here) each give one reply with an
        // empty argument. Two logins are run, so both replies appear in order.
        shadowOf(activity).receiveResult(facebookLogin().intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(facebookLogin().intent, Activity.RESULT_FIRST_USER, null);
        assertEquals(List.of("__LOGIN_MANAGER__.SignInWithFacebookNativeCallback()", "__LOGIN_MANAGER__.SignInWithFacebookNativeCallback()"),
                loginMessages("SignInWithFacebookNativeCallback", 2));
    }
}
