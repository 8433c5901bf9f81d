package com.fenvabex.utils;

import android.app.Activity;

import com.fenvabex.modules.ModuleProvider;

public final class AppHelper {

    /**
     * Closes the game's activities and ends the process.
     */
    public static void exitApp() {
        Activity activity = ModuleProvider.get().getActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
