/*
 * Base ads module that turns integer codes from the game into ad actions. Query codes arrive
 * through onReceiveCppMessageAndReturn and get string answers: 1/0, Y/N, a banner size, or null
 * for codes it does not know. Command codes arrive through onReceiveCppMessage and go to abstract
 * show and hide methods after PurchaseRule checks. Code 136 switches the module to the new ad API,
 * which changes how code 51 is handled. Interstitials must also clear a start-up window from the
 * AdManager interstitial rules before promotional ads are tried ahead of monetized ones.
 */
package com.fenvabex.ads;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.iap.PurchaseRule;
import com.fenvabex.modules.IModule;
import com.fenvabex.utils.LogUtils;

/**
 * 接收解析游戏发送的广告指令
 */
public abstract class AbstractGameAdsModule implements IModule {

    /**
     * This stays false until the game sends code 136, and nothing in this class clears it again.
     */
    private boolean isNewAdApi;
    /**
     * Captured when the module object is constructed; it is the start of the first-show window.
     */
    private final long launchTime = System.currentTimeMillis();

    /**
     * 返回插屏广告是否已经准备好
     */
    protected abstract boolean isInterstitialReady();
    /**
     * 返回 激励视频 广告是否已经准备好
     */
    protected abstract boolean isRewardedAdReady();

    protected abstract boolean bannerIsShown();

    /**
     * 获取banner的大小
     * @return a string containing width and height
     */
    protected abstract String getBannerSize();

    public boolean isNewAdApi() {
        return this.isNewAdApi;
    }

    @Override
    public void onApplicationCreate() {
    }

    @Override
    public String onReceiveCppMessageAndReturn(int what, String message) {
        switch (what) {
            case 52:
                return isRewardedAdReady() ? "1" : "0";
            case 118:
                return isInterstitialReady() ? "1" : "0";
            case 57:
            case 36:
                return bannerIsShown() ? "Y" : "N";
            case 136: // SDK interstitial ad API supported change to true
                isNewAdApi = true;
                return "Y";
            case 102: // get current banner size
                return getBannerSize();
            default:
                break;
        }
        return null;
    }

    @Override
    public void onReceiveCppMessage(int what, String message) {
        switch (what) {
            case 2000:
                // The message must be a decimal trigger id, or Integer.parseInt throws
                // NumberFormatException.
                showInterstitial(Integer.parseInt(message));
                break;
            case 139: // Game need to show feed list ad.
            case 7000:
                // Feed list and banner shows are dropped without notice when purchases disable
                // them. Hide commands always pass, so an ad already on screen can still be
                // removed.
                if(PurchaseRule.getInstance().isDisableFeedListAd()) {return;}
                showFeedListAd(message);
                break;
            case 140: // Game need to hide feed list ad
            case 7001:
                hideFeedListAd();
                break;
            case 12:
                if(PurchaseRule.getInstance().isDisableBanner()) {return;}
                showBanner(message);
                break;
            case 13:
                hideBanner();
                break;
            case 35:
                removeAllAds();
                break;
            case 51:
                // Under the old API a rewarded request is served as an interstitial with trigger
                // 5. That path is gated by the interstitial rules inside showInterstitial, not by
                // the rewarded-ad rule.
                if(this.isNewAdApi) {
                    if(PurchaseRule.getInstance().isDisableRewardedAd()){return;}
                    showRewardedAd();
                } else {
                    showInterstitial(5);
                }
                break;
            case 135:
            case 31:
                // Codes 135 and 31 carry a trigger in the old numbering, which
                // getTriggerCompatible translates.
                showInterstitial(getTriggerCompatible(message));
                break;
            default:
                break;
        }
    }

    /**
     * Maps a legacy trigger id sent by the game to an interstitial trigger.
     */
    private int getTriggerCompatible(String tid) {
        // Null, empty or unknown ids map to -1. For example, "3" becomes 5, the same trigger used
        // for old-API rewarded requests.
        if (TextUtils.isEmpty(tid)) {
            return -1;
        }
        switch (tid) {
            case "1":
                return 0;
            case "2":
                return 2;
            case "3":
                return 5;
            default:
                break;
        }
        return -1;
    }

    /**
     * Only the banner is hidden here; feed list ads stay unless this is overridden.
     */
    protected void removeAllAds() {
        hideBanner();
    }

    public void onActivityCreate() {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResume() {}

    public void onActivityPause() {}

    public void onActivityDestroy() {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void onRestart() {}

    public void onTerminate() {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    /**
     * 插屏广告在启动后的首次显示间隔内是否受限.
     */
    private boolean firstShowRestricted() {
        // The interval is compared with a millisecond difference. For example, with 30000, a
        // request 10 s after construction is dropped and one after 31 s passes.
        final int interval = AdManager.get().getInterstitialRules().getInterFirstShowInterval();
        return System.currentTimeMillis() - launchTime < interval;
    }

    /**
     * 显示 插屏广告
     * @param trigger Trigger ID
     */
    protected void showInterstitial(int trigger) {
        // The start-up window also blocks promotional interstitials. The purchase rule is checked
        // only after the promotional attempt, so it blocks monetized ones alone.
        if (firstShowRestricted()) {
            LogUtils.D("Interstitial show restricted. (first show restricted)");
            return;
        }
        // 优先显示推广广告
        if(showPromoteInterstitial(trigger)){
            return;
        }
        if(PurchaseRule.getInstance().isDisableInterstitial()) {return;}
        showMonetizeInterstitial(trigger);
    }

    /**
     * 显示 推广广告
     */
    protected abstract boolean showPromoteInterstitial(int trigger);

    /**
     * 显示 全屏广告
     */
    protected abstract void showMonetizeInterstitial(int trigger);

    /**
     * 显示 横幅广告
     */
    protected abstract void showBanner(String trigger);

    /**
     * 隐藏 横幅广告
     */
    protected abstract void hideBanner();

    protected void showFeedListAd(String tid) {

    }

    protected void hideFeedListAd() {

    }

    /**
     * 显示激励视频.
     */
    protected abstract void showRewardedAd();
}
