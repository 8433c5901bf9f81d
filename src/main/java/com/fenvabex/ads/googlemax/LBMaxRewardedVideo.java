package com.fenvabex.ads.googlemax;

import static com.fenvabex.LBMaxUtil.maxLogDebug;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

/**
 * Reloads directly after a hide or a display failure. Load failures go through the inherited
 * retry: startRetry schedules onExecute, and a successful load cancels it.
 */
public class LBMaxRewardedVideo extends AbstractRetryableAd implements MaxRewardedAdListener, MaxAdRevenueListener {

    private Activity mActivity;

    private MaxRewardedAd rewardedAd;

    private String placementId;

    public LBMaxRewardedVideo(Activity context, String videoId) {

        mActivity = context;

        // With an invalid id, rewardedAd stays null. The show, ready and destroy methods then do
        // nothing.
        if (!Validator.idIsValid(videoId)){
            LBMaxUtil.maxLogDebug("Check Max_video ID");
            return;
        } else {
            LBMaxUtil.maxLogDebug("Start Caching Video. Video ID :" + videoId);
        }
        rewardedAd = MaxRewardedAd.getInstance(videoId, mActivity);
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);

        // Load the first rewarded ad.
        rewardedAd.loadAd();
    }

    public void destroyRewardedAd() {
        if( null != rewardedAd ) {
            rewardedAd.destroy();
        }
    }

    public boolean isRewardedAdReady() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        LBMaxUtil.maxLogDebug( "Rewarded Ad Clicked." );
    }

    /**
     * Reloads immediately, without a retry delay.
     */
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        rewardedAd.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        LBMaxUtil.maxLogDebug( "Rewarded Ad Displayed." );
        // Message 54: the video started.
        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START, 0, ad.getNetworkName());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        LBMaxUtil.maxLogDebug( "Rewarded Ad Hidden." );
        // Message 55: the video stopped.
        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP, 0, ad.getNetworkName());
        // Preloads the next ad so it is ready for the following show.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        LBMaxUtil.maxLogDebug( "Rewarded Ad Load Failed. Error Code : " + error.getCode() + ", Msg - " + error.getMessage());
        // onExecute performs the retried load.
        startRetry();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        LBMaxUtil.maxLogDebug( "Rewarded Ad Loaded." );
        // Any pending retry is cancelled.
        cancelRetry();
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        LBMaxUtil.maxLogDebug( "Rewarded User." );
        // Message 53 hands back the placement the game asked to show, so it knows what to grant.
        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_REWARD, 0, placementId);
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) // 广告收益回调。
    {
        JSONObject parms = new JSONObject();
        double adRevenue = ad.getRevenue();
        LogUtils.D("adRevenue is: " + adRevenue);
        try {
            // 3 marks rewarded revenue; the banner sends 1 and the interstitial 2.
            parms.put("adFormat",  3);
            parms.put("adRevenue",  LBMaxUtil.getRevenueString(adRevenue));
            parms.put("adCurrency", "USD");
            parms.put("adNetwork", ad.getNetworkName());
            maxLogDebug( "Video Revenue:" + parms);
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_AD_REVENUE, 0, parms.toString());
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onExecute() {
        super.onExecute();
        maxLogDebug("Max_video Ads reload..");
        rewardedAd.loadAd();
    }

    /**
     * No show is queued when the ad is not ready. A load is started, and the caller must check
     * readiness and call again.
     */
    public void showRewardedAd() {
        if( null == rewardedAd ) return;

        if( rewardedAd.isReady() ) {
            maxLogDebug( "Show Rewarded Ad." );
            rewardedAd.showAd(placementId);
        } else {
            maxLogDebug( "Rewarded Ad Not Ready." );
            rewardedAd.loadAd();
        }
    }

}
