package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvabex.activity.PrivacyPageActivity;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModulePriority;
import com.fenvabex.modules.ModuleProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void localServer() {
        // the modules' start-up requests stay on this machine (nothing answers there)
        System.setProperty("fenvabex.server", "http://127.0.0.1:9");
    }

    @Test
    public void launcherLeadsToAppActivityWithModulesInPriorityOrder() {
        Activity launcher = Robolectric.buildActivity(PrivacyPageActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        assertSame(activity, ModuleProvider.get().getActivity());
        List<IModule> modules = ModuleProvider.get().getGameModules();
        for (int i = 1; i < modules.size(); i++) {
            assertEquals(true, priority(modules.get(i - 1)) >= priority(modules.get(i)));
        }
        assertEquals(1, ShadowLog.getLogsForTag("Adjust").stream().filter(l -> l.msg.equals("onResume")).count());
    }

    private static int priority(IModule module) {
        ModulePriority priority = module.getClass().getAnnotation(ModulePriority.class);
        return priority == null ? 0 : priority.value();
    }
}
