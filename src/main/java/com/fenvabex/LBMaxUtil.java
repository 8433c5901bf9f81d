/*
 * Static helpers around AppLovin MAX ad impressions. afLogAdRevenue forwards a paid impression to
 * AppsFlyer. firebaseLogEvent logs it to Firebase Analytics and adds its revenue to a running
 * total until the total reaches one cent. The rest format revenue, gate debug logging on the
 * debuggable flag, wrap string preferences, and show an OK dialog. The only state shared between
 * calls is the TaichiTroasCache preference.
 */
package com.fenvabex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerAdNetworkEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.SPUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class LBMaxUtil {

    /**
     * Reports one paid impression to AppsFlyer. Impressions with zero or negative revenue are
     * dropped here, unlike firebaseLogEvent. Banner and MREC impressions are tagged as the banner
     * ad type.
     */
    public static void afLogAdRevenue(MaxAd ad){
        double revenue = ad.getRevenue();
        if(revenue <= 0) {
            LogUtils.D("MaxAd getRevenue <= 0..");
            return;
        }
        AFAdRevenueData data = new AFAdRevenueData(
                ad.getNetworkName(),
                MediationNetwork.APPLOVIN_MAX,// Mediation network name
                "USD", // Currency code
                ad.getRevenue());
        Map<String, Object> params = new HashMap<>();
        params.put("ad_unit", ad.getAdUnitId());
        // Any format other than interstitial or rewarded falls through to BANNER.
        params.put("ad_type", (ad.getFormat() == MaxAdFormat.INTERSTITIAL ? AppsFlyerAdNetworkEventType.INTERSTITIAL
                : ad.getFormat() == MaxAdFormat.REWARDED ? AppsFlyerAdNetworkEventType.REWARDED
                : AppsFlyerAdNetworkEventType.BANNER).toString());
        params.put("placement", ad.getPlacement());
        AppsFlyerLib.getInstance().logAdRevenue(data, params);
        LogUtils.D("MaxAd Ad Revenue Send AF..");
    }

    /**
     * Every impression is logged twice under two event names with the same parameters, including
     * zero or negative revenue, before the running total is updated.
     */
    public static void firebaseLogEvent(MaxAd ad, Context context){
        double revenue = ad.getRevenue();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_format", ad.getFormat().getDisplayName());
        params.putString("ad_unit_name", ad.getAdUnitId());
        params.putDouble("value",revenue);
        params.putString("currency", "USD");
        firebaseAnalytics.logEvent("ad_impression", params);
        firebaseAnalytics.logEvent("Ad_Impression_Revenue",params);

        // The stored sum is narrowed to float before it is compared and saved. For example, a
        // stored 0.004 plus revenue 0.007 gives about 0.011, which passes the threshold.
        float currentTaichiTroasCache = (float) (SPUtils.getInstance().getFloat("TaichiTroasCache",0) + revenue);
        LogUtils.D("currentTaichiTroasCache:"+currentTaichiTroasCache);
        // At 0.01 USD or more, the whole accumulated amount is sent as Total_Ads_Revenue_001 and
        // the total resets to zero. Below that, the sum is kept for the next impression. A
        // negative revenue lowers the stored total.
        if(currentTaichiTroasCache >= 0.01){
            Bundle totalRevenueParams = new Bundle();
            totalRevenueParams.putDouble("value",currentTaichiTroasCache);
            totalRevenueParams.putString("currency", "USD");
            firebaseAnalytics.logEvent("Total_Ads_Revenue_001",totalRevenueParams);
            SPUtils.getInstance().put("TaichiTroasCache", 0.0F);
        }else {
            SPUtils.getInstance().put("TaichiTroasCache", currentTaichiTroasCache);
        }
    }

    /**
     * Formats the revenue with at most six decimals and no trailing zeros.
     */
    public static String getRevenueString(double value) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');

        // The pattern always gives six decimals with a leading zero. The separator is forced to
        // '.' so that BigDecimal can parse the text in any device locale. For example, 1.5 formats
        // as 1.500000 and comes back as 1.5.
        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        String saleStr = decimalFormat.format(value);
        BigDecimal bigDecimal = new BigDecimal(saleStr);
        bigDecimal = bigDecimal.stripTrailingZeros();
        // toPlainString avoids exponent form, which stripTrailingZeros can produce. For example,
        // 100.000000 strips to 1E+2 but prints as 100.
        return bigDecimal.toPlainString();
    }

    /**
     * The flag is read from the installed package's info, not from a compile-time constant. Any
     * exception counts as not debuggable.
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
    public static void maxLogDebug(String value){
        if(isApkInDebug(ModuleProvider.get().getApplication())) {
            LogUtils.D("AppLovin Max Mediation - "+value);
        }
    }

    /**
     * Plain string values in the application's shared preferences, used by the billing code.
     */
    public static String readSharedPreferences(Context context, String key, String defValue) {
        // This uses the SPUtils store named after the package. firebaseLogEvent instead uses
        // SPUtils.getInstance() with no name.
        return SPUtils.getInstance(context.getPackageName()).getString(key, defValue);
    }

    public static void writeSharedPreferences(Context context, String key, String value) {
        SPUtils.getInstance(context.getPackageName()).put(key, value);
    }

    /**
     * The single OK button only dismisses the dialog. The activity must still be able to show
     * windows when this is called.
     */
    public static void alert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
