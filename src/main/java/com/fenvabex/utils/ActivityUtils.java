package com.fenvabex.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fenvabex.MyApplication;

public final class ActivityUtils {

    /**
     * The full size of the screen in pixels, system bars included.
     */
    public static DisplayMetrics getScreenMetrics() {
        WindowManager windowManager = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
