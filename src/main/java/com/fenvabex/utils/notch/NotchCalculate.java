/*
 * Estimates where a display cutout of w by h pixels sits, using the full physical screen size. In
 * portrait it is centred on the top edge, and in landscape it is centred on the left edge.
 */
package com.fenvabex.utils.notch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

class NotchCalculate {

    static Rect calculateNotchRect(Context context, int w, int h) {
        int left, top, right, bottom;

        // Portrait example: a 1080 px wide screen with w=300, h=80 gives Rect(390, 0, 690, 80). In
        // landscape w runs along the screen height and h along the width.
        int[] screenSize = getScreenSize(context);

        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        if (isPortrait(context)) {  // 竖屏，上方居中
            left = (screenWidth - w) / 2;
            top = 0;
            right = left + w;
            bottom = top + h;
        } else { // 横屏，左侧居中
            left = 0;
            right = h;
            top = (screenHeight - w) / 2;
            bottom = top + w;
        }

        return new Rect(left, top, right, bottom);
    }

    private static int[] getScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // getRealSize is looked up by reflection and counts the system bar areas. If the lookup or
        // call fails, the window metrics read above are kept.
        try {
            Point point = new Point();
            Method method = Display.class.getMethod("getRealSize", Point.class);
            method.invoke(display, point);
            w = point.x;
            h = point.y;
        } catch (Throwable ignore) {
        }
        return new int[]{w, h};
    }

    static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

}
