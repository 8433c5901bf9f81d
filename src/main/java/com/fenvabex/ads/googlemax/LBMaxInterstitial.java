/*
 * Wraps a MAX interstitial that the constructor creates and starts loading. A load failure calls
 * startRetry in AbstractRetryableAd, whose scheduler calls onExecute to reload, and a successful
 * load cancels that retry. After each close, and after a display failure, it loads again so
 * another ad can be ready. Display, hide, click, load and revenue events go to native code through
 * WJUtils, and display and click are also logged as AppsFlyer events with the network name and
 * eCPM.
 */
package com.fenvabex.ads.googlemax;

import static com.fenvabex.LBMaxUtil.maxLogDebug;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.appsflyer.AppsFlyerLib;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameInterstitial;
import com.fenvabex.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

public class LBMaxInterstitial extends AbstractRetryableAd implements IGameInterstitial, MaxAdRevenueListener, MaxAdListener {
    
    private Activity mActivity;

    private MaxInterstitialAd interstitial;

    public LBMaxInterstitial( Activity context,String interstitialId) {
        
        mActivity = context;

        // With an invalid id interstitial stays null; showInterstitial, isInterstitialReady,
        // destroyInterstitial and doCacheCheck then do nothing.
        if (!Validator.idIsValid(interstitialId)){
            LBMaxUtil.maxLogDebug("Check Max_inter ID");
            return;
        } else {
            LBMaxUtil.maxLogDebug("Start Caching Inter. Inter ID :" + interstitialId);
        }
        // Takes the activity itself, whereas the banner passes the application context.
        interstitial = new MaxInterstitialAd( interstitialId, mActivity);
        interstitial.setListener( this );
        interstitial.setRevenueListener(this);

        // Load the first interstitial.
        interstitial.loadAd();

    }

    @Override
    public void destroyInterstitial() {
        if( null != interstitial ) {
            interstitial.destroy();
        }
    }
    
    @Override
    public void doCacheCheck() {
        //正在按失败间隔重试时触发此方法，取消定时后立即加载，不再等待
        if(!isRetryTaskRunning() || isReachMaxRetryTime()) {
            if( interstitial != null && !interstitial.isReady() ) {
                cancelRetry();
                interstitial.loadAd();
            }
        }
    }

    @Override
    public boolean isInterstitialReady() {
        return interstitial != null && interstitial.isReady();
    }


    @Override
    public void onAdClicked(MaxAd ad) {
        LBMaxUtil.maxLogDebug( "Interstitial Clicked." );
        LBMaxUtil.maxLogDebug("IntersitialClick---AdNetwork:" + ad.getNetworkName());
        // Multiplying by 1000 turns per-impression revenue into an eCPM string; for example, 0.002
        // gives "2.0".
        String revenue = String.valueOf(ad.getRevenue() * 1000);
        String revenuePrecision =ad.getRevenuePrecision();
        LBMaxUtil.maxLogDebug("IntersitialClick---RevenuePrecision:" + revenuePrecision + "-----Ecpm:" + revenue);
        // 2|aaabbb ，2表示点击全屏，aaabbb表示广告麻了的平台，如 facebook / admob等
        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADS_CLICK, 0, "2|" + ad.getNetworkName());
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("AdNetwork",ad.getNetworkName());
        eventValue.put("Ecpm",revenue);
        // The event name is spelled "IntersitialClick" exactly; any reporting built on it must use
        // the same spelling.
        AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(),"IntersitialClick",eventValue);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A display failure goes straight to a new load, without scheduling a retry or messaging
        // native code.
        interstitial.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad)
    {
        LBMaxUtil.maxLogDebug( "Interstitial Displayed." );
        LBMaxUtil.maxLogDebug("InterstitialShow---AdNetwork:" + ad.getNetworkName());
        String revenue = String.valueOf(ad.getRevenue() * 1000);
        String revenuePrecision =ad.getRevenuePrecision();
        LBMaxUtil.maxLogDebug("InterstitialShow---RevenuePrecision:" + revenuePrecision + "-----Ecpm:" + revenue);
        // This START message on display pairs with the STOP message sent in onAdHidden.
        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_START, 0, ad.getNetworkName());
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("AdNetwork",ad.getNetworkName());
        eventValue.put("Ecpm",revenue);

        AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(),"InterstitialShow",eventValue);
    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
        LBMaxUtil.maxLogDebug( "Interstitial Hidden." );
        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_STOP, 0, ad.getNetworkName());
        // Reloads as soon as the ad closes, so the next showInterstitial can find an ad ready.
        interstitial.loadAd();
    }

    @Override
    public void onAdLoadFailed	(String adUnitId, MaxError error)
    {
        LBMaxUtil.maxLogDebug( "Interstitial Load Failed. Error Code : " + error.getCode() + ", Msg - " + error.getMessage());
        WJUtils.sendMessageToCpp( 183, 0, String.valueOf(error.getCode()));
        // The retry fires onExecute later; onAdLoaded cancels it.
        startRetry();
    }

    @Override
    public void onAdLoaded	(MaxAd ad)
    {
        LBMaxUtil.maxLogDebug( "Interstitial Loaded." );
        WJUtils.sendMessageToCpp( 182, 0, ad.getNetworkName());
        cancelRetry();
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) // 广告收益回调。
    {
        // Unlike the banner, every revenue event is reported, with adFormat 2.
        JSONObject parms = new JSONObject();
        double adRevenue = ad.getRevenue();
        LogUtils.D("adRevenue is: " + adRevenue);
        try {
            parms.put("adFormat",  2);
            parms.put("adRevenue",  LBMaxUtil.getRevenueString(adRevenue));
            parms.put("adCurrency", "USD");
            parms.put("adNetwork", ad.getNetworkName());
            maxLogDebug( "Inters Revenue:" + parms);
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_AD_REVENUE, 0, parms.toString());
        } catch (JSONException e) {
            
            e.printStackTrace();
        }
    }

    @Override
    protected void onExecute() {
        maxLogDebug("Max_inter Ads reload..");
        interstitial.loadAd();
    }

    @Override
    public void setCDCalculator( CDCalculator cdCalculator ) {
    }
    
    @Override
    public void showInterstitial() {
        if( null == interstitial ) return;
        
        // When no ad is ready, it starts a load and returns without showing, so the caller has to
        // call again later.
        if( interstitial.isReady() ) {
            maxLogDebug( "Show Interstitial." );
            interstitial.showAd();

        } else {
            maxLogDebug( "Interstitial Not Ready." );
            interstitial.loadAd();
        }
    }

}
