/*
 * Process-wide holder shared by MyApplication, AppActivity and the modules: both lifecycle classes
 * write themselves into the public fields. getGameModules creates the six modules on first use and
 * orders them by ModulePriority. The list is cached and reused for every lifecycle call until the
 * application field changes.
 */
package com.fenvabex.modules;

import android.app.Activity;

import com.fenvabex.MyApplication;
import com.fenvabex.ads.googlemax.GoogleMaxAdsModule;
import com.fenvabex.firebase.login.FirebaseLoginModule;
import com.fenvabex.googlemax.GoogleMaxModule;
import com.fenvabex.libraryadjustevent.AdjustEventModel;
import com.fenvabex.libraryonesignal.OneSignalModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the application, the game activity and the modules of this build.
 */
public class ModuleProvider {
    private static final ModuleProvider INSTANCE = new ModuleProvider();

    public MyApplication application;
    public Activity activity;

    private List<IModule> modules;
    private MyApplication modulesApplication;

    public static ModuleProvider get() {
        return INSTANCE;
    }

    public MyApplication getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Created once for the current application, highest {@link ModulePriority} first.
     */
    public List<IModule> getGameModules() {
        // Rebuilds when no list exists yet or when application now refers to a different object
        // (compared by reference), so a new application gets fresh module instances.
        if (modules == null || modulesApplication != application) {
            modulesApplication = application;
            List<IModule> list = new ArrayList<>(Arrays.asList(
                    new MainModule(),
                    new GoogleMaxAdsModule(),
                    new GoogleMaxModule(),
                    new FirebaseLoginModule(),
                    new OneSignalModule(),
                    new AdjustEventModel()));
            // Sorts in descending priority. List.sort is stable, so modules with equal priority,
            // including unannotated ones at 0, keep the order listed above. Example: priorities 0,
            // 5, 0 give the 5 first, then the two zeros in their listed order.
            list.sort(Comparator.comparingInt(ModuleProvider::priority).reversed());
            modules = list;
        }
        return modules;
    }

    private static int priority(IModule module) {
        ModulePriority priority = module.getClass().getAnnotation(ModulePriority.class);
        return priority == null ? 0 : priority.value();
    }
}
