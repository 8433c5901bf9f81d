package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvabex.activity.PrivacyPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import wj.utils.WJUtils;

/**
 * The example start: the game's part, played under Robolectric. It launches the launcher activity,
 * follows it to AppActivity, then reads the game's messages from the file named by -Dgame.input,
 * one a line:
 * <pre>
 * void ID TEXT     WJUtils.cpp_actionvoid(ID, TEXT)
 * query ID TEXT    WJUtils.cpp_action_retstring(ID, TEXT), and its answer
 * wait MS          lets MS milliseconds pass
 * type TEXT        types TEXT into the text field of the dialog on screen
 * press TEXT       taps the button labelled TEXT in the dialog on screen
 * result CODE      answers the last activity started for a result with CODE (-1 OK, 0 cancelled);
 *                  -1 to a permission request grants the permissions
 * </pre>
 * It prints each answer, each message the game receives, each dialog and toast shown and each
 * activity started. Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private int unityMessages;
    private int toasts;
    private int dialogs;
    private Activity game;

    @Test
    public void play() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("game.input", "example/messages.txt")));
        // the device has one Google account, as a player's phone would
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
        // and an Android id, which a device also answers through Settings.System
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c1d7e3a4b60");
        Activity launcher = Robolectric.buildActivity(PrivacyPageActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("launched " + launcher.getClass().getSimpleName());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("started " + next);
        game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        System.out.println("AppActivity created with modules " + names());
        report();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split(" ", 3);
            String text = parts.length > 2 ? parts[2] : "";
            switch (parts[0]) {
                case "void":
                    WJUtils.cpp_actionvoid(Integer.parseInt(parts[1]), text);
                    break;
                case "query":
                    System.out.println("answer: " + WJUtils.cpp_action_retstring(Integer.parseInt(parts[1]), text));
                    break;
                case "wait":
                    for (long left = Long.parseLong(parts[1]); left > 0; left -= 50) {
                        Thread.sleep(50);
                        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                    }
                    break;
                case "type":
                    find(EditText.class, null).setText(line.substring(5));
                    break;
                case "press":
                    find(TextView.class, line.substring(6)).performClick();
                    break;
                case "result":
                    Intent asked = shadowOf(game).getNextStartedActivityForResult().intent;
                    String[] permissions = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    if (permissions != null && parts[1].equals("-1")) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
                    }
                    shadowOf(game).receiveResult(asked, Integer.parseInt(parts[1]), null);
                    break;
                default:
                    System.out.println("unknown line");
            }
            report();
        }
    }

    private static String names() {
        List<String> names = new ArrayList<>();
        for (Object module : com.fenvabex.modules.ModuleProvider.get().getGameModules()) {
            names.add(module.getClass().getSimpleName());
        }
        return names.toString();
    }

    /**
     * A view of the topmost dialog on screen: the first of the type, or the one with the text.
     */
    private static <T extends View> T find(Class<T> type, String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                List<View> views = new ArrayList<>();
                collect(shown.get(i).getWindow().getDecorView(), views);
                for (View view : views) {
                    if (type.isInstance(view) && view.isShown()
                            && (text == null || text.equalsIgnoreCase(((TextView) view).getText().toString()))) {
                        return type.cast(view);
                    }
                }
                throw new IllegalStateException("no " + type.getSimpleName() + " " + text + " in the dialog on screen");
            }
        }
        throw new IllegalStateException("no dialog on screen");
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        for (; unityMessages < logs.size(); unityMessages++) {
            System.out.println("game receives: " + logs.get(unityMessages).msg);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            List<View> views = new ArrayList<>();
            collect(shown.get(dialogs).getWindow().getDecorView(), views);
            List<String> texts = new ArrayList<>();
            for (View view : views) {
                if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                    texts.add(((TextView) view).getText().toString());
                } else if (view instanceof WebView) {
                    texts.add("page " + shadowOf((WebView) view).getLastLoadedUrl());
                }
            }
            System.out.println("dialog: " + texts);
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started + " " + started.getExtras());
        }
    }
}
