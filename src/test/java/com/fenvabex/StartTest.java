/*
 * Drives the app from its launcher activity into AppActivity and checks the bridge the game talks
 * through. The bridge checks are the modules registered with ModuleProvider, a version query and a
 * dialog callback. Robolectric builds both activities, and the intent the launcher fired is fed
 * into the second build so AppActivity starts as it would from the launcher.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fenvabex.activity.PrivacyPageActivity;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToAppActivityWhoseModulesAnswerTheGame() {
        Activity launcher = Robolectric.buildActivity(PrivacyPageActivity.class).setup().get();
        // The launcher must have started an activity during setup(); otherwise next is null and
        // the following line throws.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        assertSame(activity, ModuleProvider.get().getActivity());
        List<String> modules = new ArrayList<>();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            modules.add(module.getClass().getSimpleName());
        }
        // List equality compares element by element, so the modules must be registered in exactly
        // this order.
        assertEquals(List.of("GoogleMaxAdsModule", "MainModule", "GoogleMaxModule", "FirebaseLoginModule",
                "OneSignalModule", "AdjustEventModel"), modules);
        // A single onResume line under the Adjust tag shows the activity's resume reached that
        // module exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("Adjust").stream().filter(l -> l.msg.equals("onResume")).count());

        assertEquals("1.1.6", WJUtils.cpp_action_retstring(18, ""));
        // Action 7 with tag 5 opens a dialog through the main thread, so the looper is idled
        // before the latest alert dialog is looked up.
        WJUtils.cpp_actionvoid_callback(7, 5, "Welcome");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply is the last UnityPlayer line. Tag 5 echoes the callback's tag, and action -1
        // with json "O" is what pressing the positive button sends back.
        assertEquals("__WJUTILS__.Android_Callback({\"tag\":5,\"action\":-1,\"json\":\"O\"})",
                ShadowLog.getLogsForTag("UnityPlayer").stream().reduce((a, b) -> b).get().msg);
    }
}
