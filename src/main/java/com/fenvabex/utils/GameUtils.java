/*
 * Static helpers for the game's host activity: they hide the navigation bar, report whether a
 * named player class is on the classpath, route links, launch AppActivity and restart the app
 * through an alarm. openUrl is the entry point for links. It sends a '|||' URL to an in-app web
 * dialog, a market URL to openAppMarket and anything else to openWebUrl, and openAppMarket picks a
 * store-specific intent from the channel meta-data. The only shared state is the flag set once
 * when the class loads.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.fenvabex.AppActivity;
import com.fenvabex.MyApplication;
import com.fenvabex.activity.PrivacyPageActivity;
import com.fenvabex.dialog.WebDialogFragment;

public final class GameUtils {
    /**
     * Written only by the static initializer below; every later access just reads it.
     */
    private static boolean UNITY_GAME = false;


    static {
        // Class.forName throws ClassNotFoundException when the class is absent, so reaching the
        // next line is what marks the flag true; the probe runs once, on first use of GameUtils.
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            UNITY_GAME = true;
        } catch (ClassNotFoundException e) {
            UNITY_GAME = false;
        }
    }

    public static void hideWindowNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        // Sticky immersive mode keeps the navigation bar hidden, and a swipe shows it only
        // briefly. The layout flags let content sit under the bars with stable insets.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public static boolean isUnityGame() {
        return UNITY_GAME;
    }

    /**
     * 适配应用市场
     */
    public static void openAppMarket(Context context, String marketUrl) throws ActivityNotFoundException {
        // The channel comes from the FENVABEX_CHANNEL meta-data. Channels not listed get an intent
        // with no package set, so any installed handler of the scheme can take it. Each branch
        // throws ActivityNotFoundException when its store is not installed.
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");

        // A switch on a String throws NullPointerException when channel is null; paired labels
        // share one store method.
        switch (channel) {
            case "OPPO":
            case "OPPO_APP":
                toOppoAppStore(context, marketUrl);
                break;
            case "XIAOMI":
                toXiaomiAppStore(context, marketUrl);
                break;
            case "HUAWEI_GAME":
            case "HUAWEI":
                toHuaweiAppStore(context, marketUrl);
                break;
            case "VIVO":
                toVivoAppStore(context, marketUrl);
                break;
            default:
                toDefaultAppStore(context, marketUrl);
                break;
        }
    }


    /**
     * Shows url with the given title in WebDialogFragment, through the activity's framework
     * FragmentManager.
     */
    private static void openInInnerWindow(Activity activity, String title, String url) {
        final FragmentManager fm = activity.getFragmentManager();
        WebDialogFragment.show(fm, title, url);
    }

    public static void openUrl(Activity activity, String url) {
        String[] params = url.split("\\|\\|\\|");
        if (params.length > 1) {
            String title = "";
            openInInnerWindow(activity, title, params[0]);
            return;
        }

        try {
            if (url.startsWith("appmarket")) {
                url = url.replaceFirst("appmarket", "market");
            }
            if (url.startsWith("market")) {
                openAppMarket(activity, url);
            } else {
                openWebUrl(activity, url);
            }
        } catch (ActivityNotFoundException e) {
            // do nothing
        }
    }


    /**
     * 通过浏览器打开网址
     */
    public static void openWebUrl(Context context, String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the viewer; a URI with no
            // handler is dropped silently.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // do nothing
        }
    }


    public static void restartPackage(Context context) {
        int deleyTime = 100;

        Intent intent = new Intent(context, PrivacyPageActivity.class);
        PendingIntent restartIntent;
        // From API level S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_CANCEL_CURRENT drops any earlier intent with request code 123456 first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            restartIntent = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            restartIntent = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        AlarmManager mgr = (AlarmManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The alarm is set before the process dies, so the system delivers it 100 ms later and
        // launches PrivacyPageActivity in a new process. RTC does not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + deleyTime, restartIntent); // 重启应用

        android.os.Process.killProcess(android.os.Process.myPid());    //结束进程
        System.exit(0);
    }

    public static void sendMessageToThirdApp() {
    }

    //=========================================== Private methods ==================================

    private static void toDefaultAppStore(Context context, String marketUrl) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void toHuaweiAppStore(Context context, String marketUrl) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.huawei.appmarket");
        intent.setData(Uri.parse(marketUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void toXiaomiAppStore(Context context, String marketUrl) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.xiaomi.market");
        intent.setData(Uri.parse(marketUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void toOppoAppStore(Context context, String marketUrl) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String urlWithCaller = marketUrl + "&caller=" + context.getPackageName();
        String pkg = "com.heytap.market";
        // getApplicationInfo throws NameNotFoundException when the first store package is not
        // installed, which switches to the second name.
        try {
            context.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            pkg = "com.oppo.market";
        }
        intent.setPackage(pkg);
        intent.setData(Uri.parse(urlWithCaller));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void toVivoAppStore(Context context, String marketUrl) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.bbk.appstore");
        intent.setData(Uri.parse(marketUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startAppActivity(Activity activity) {
        // Started from the activity's own task, so no NEW_TASK flag is needed.
        Intent intent = new Intent(activity, AppActivity.class);
        activity.startActivity(intent);
    }
}
