/*
 * Link routing helpers with the same flow as GameUtils' link methods. openUrl shows a '|||' URL in
 * an in-app web dialog whose title comes from a string resource. It sends a market URL to a
 * channel-specific store app through openAppMarket, and any other URL to openWebUrl. No state is
 * kept between calls.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvabex.R;
import com.fenvabex.dialog.WebDialogFragment;

public final class LinkHelper{

    public static void sendMessageToThirdApp() {
    }

    /**
     * The intent carries no package, so any installed handler of the market URI may take it. This
     * method and the store methods below throw ActivityNotFoundException when nothing can.
     */
    private static void toDefaultAppStore(Context context, String marketUrl) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void toHuaweiAppStore(Context context, String marketUrl) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Pinning the intent to one package means only that store app can resolve it.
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
        try {
            // NameNotFoundException here means the first store package is absent, and the second
            // name is used.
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

    private static void openInInnerWindow(Activity activity, String title, String url) {
        final FragmentManager fm = activity.getFragmentManager();
        WebDialogFragment.show(fm, title, url);
    }

    public static void openUrl(Activity activity, String url) {
        String[] params = url.split("\\|\\|\\|");
        if (params.length > 1) {
            String title = activity.getString(R.string.privacy_detail_text_title);
            openInInnerWindow(activity, title, params[0]);
            return;
        }

        try {
            if (url.startsWith("appmarket")) {
                url = url.replace("appmarket", "market");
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
            // FLAG_ACTIVITY_NEW_TASK allows a non-activity Context to start the viewer.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // do nothing
        }
    }

    /**
     * 适配应用市场
     */
    public static void openAppMarket(Context context, String marketUrl) throws ActivityNotFoundException {
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");

        // A null channel throws NullPointerException in this switch; unlisted channels take the
        // default branch.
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
}
