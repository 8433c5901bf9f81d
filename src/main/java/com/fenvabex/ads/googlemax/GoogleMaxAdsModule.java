/*
 * Connects native C++ game code to the AppLovin MAX ad SDK for one activity. onActivityCreate
 * captures the activity, starts the rating helper and initializes the SDK. The SDK's completion
 * callback records the consent geography and creates the interstitial and rewarded wrappers. After
 * that, C++ drives everything through integer codes: onReceiveCppMessage handles commands and
 * onReceiveCppMessageAndReturn answers string queries. Banner and MREC wrappers exist only after
 * C++ sends their start codes, and every show, hide or status call does nothing or returns a
 * default while its wrapper is null.
 */
package com.fenvabex.ads.googlemax;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.appsflyer.AppsFlyerLib;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModulePriority;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.rate.AppRate;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.SPUtils;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.WJUtils;

@ModulePriority(1001)
public class GoogleMaxAdsModule implements IModule {
    public final static int _ACTION_RETSTR_GDPR_CONSENT = 138;
    /**
     * Returned to C++ for code 138. It stays "00" until the SDK init callback sets "10" for a
     * GDPR-geography user or "11" for anyone else. Because it is static, the value is shared by
     * every instance in the process.
     */
    private static String GDPRConsentStatus = "00";
    public final static int _ACTION_VOID_CALLBACK_SHOW_GDPR_DIALOG = 131;
    public final static int _ACTION_VOID_SET_GDPR_CONSENT = 132;

    public final static int _ACTION_VOID_SET_MAX_USERID = 7031;
    public final static int _ACTION_RETSTR_MAX_SDK_INITED = 7050;
    public final static int _ACTION_VOID_START_FEEDLIST = 7004;
    public final static int _ACTION_VOID_START_BANNER = 7010;

    public final static int _ACTION_VOID_CALLBACK_AD_REVENUE = 188;

    public final static int _ACTION_OLD_DEVICE_ID = 7610;

    private final static int _ACTION_FIREBASE_ANALYTIC = 7110;

    public final static int _ACTION_VOID_UI_IMPACT_FEEDBACK = 133;

    public final static int _ACTION_VOID__SHOW_GDPR_DIALOG = 1310;

    /**
     * Time in milliseconds of the last rate dialog shown for code 124, used to drop repeat
     * requests that arrive within 2000 ms.
     */
    private long rateExceptionActionTime = 0;

    private Activity mActivity;
    private Application application;
    /**
     * Set true only inside the SDK init callback, so code 7050 answers "0" until initialization
     * has finished.
     */
    private boolean maxSdkInitialized = false;

    /**
     * The banner and MREC wrappers stay null until C++ sends 7010 or 7004. The interstitial and
     * rewarded wrappers are created by startCachingAds.
     */
    private LBMaxBanner lbMaxBanner;
    private LBMaxMREC lbMaxMREC;
    private LBMaxInterstitial lbMaxInterstitial;
    private LBMaxRewardedVideo lbMaxRewardedVideo;

    public GoogleMaxAdsModule() {
        // Only the application is available here. The activity is fetched in onActivityCreate, so
        // nothing that uses mActivity may run before that.
        application = ModuleProvider.get().getApplication();
    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void onActivityCreate() {
        mActivity = ModuleProvider.get().getActivity();

        // In debug builds, opens the MAX mediation debugger 5000 ms after creation. The
        // no-argument Handler posts to the looper of the thread running onActivityCreate.
        if (LBMaxUtil.isApkInDebug(application.getApplicationContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLovinSdk.getInstance(mActivity).showMediationDebugger();
                }
            }, 5 * 1000);
        }

        // mActivity must already be assigned, because both this call and the SDK setup below pass
        // it on.
        AppRate.start(mActivity);
        initGoogleMaxSdk();
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityDestroy() {
        if (lbMaxBanner != null) {
            lbMaxBanner.destroyBanner();
        }
        if (lbMaxMREC != null) {
            lbMaxMREC.destroyFeedListAd();
        }
        if (lbMaxRewardedVideo != null) {
            lbMaxRewardedVideo.destroyRewardedAd();
        }
        if (lbMaxInterstitial != null) {
            lbMaxInterstitial.destroyInterstitial();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.D("onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    private void initFlyerLib() {
        AppsFlyerLib.getInstance().start(mActivity);
    }

    /**
     * Initialize the AppLovinSdk object by calling AppLovinSdk.getInstance(android.content.Context) and then set 'mediationProvider' to "max"
     *
     */
    private void initGoogleMaxSdk() {

        LBMaxUtil.maxLogDebug("AppLovin Max Utils Start.");

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(LBMaxAdsId.MAX_SDK_KEY, mActivity)
                .setMediationProvider("max")
                .build();

        // These settings come from the same SDK singleton before initialize is called, so the
        // extra parameter, the terms and privacy flow with its policy URI, and verbose logging all
        // apply to this initialization.
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(mActivity).getSettings();
        settings.setExtraParameter("enable_black_screen_fixes", "true");
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(LBMaxAdsId.MAX_PRIVACY_POLICY));

        // 扩展 AppLovinSDK 中的 出现异常时 的 日志属性 ；
        if (LBMaxUtil.isApkInDebug(application.getApplicationContext())) {
            settings.setVerboseLogging(true);
        }

        // Resets the "rmtcfg_inited" flag to 0 in the player prefs file before SDK initialization
        // starts.
        setRemoteConfigInt(RemoteConfigInitKey, 0);

        AppLovinSdk
                .getInstance(mActivity)
                .initialize(initConfig, sdkConfiguration -> {
                    // Start loading ads here...
                    maxSdkInitialized = true;
                    // The consent geography only chooses the status string and whether C++ is
                    // asked, 10000 ms later, to show its consent dialog. Ads start caching in both
                    // branches.
                    if (sdkConfiguration.getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
                        LogUtils.D("GDPR - Waiting for User Consent from EU User.");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                WJUtils.sendMessageToCpp(_ACTION_VOID_CALLBACK_SHOW_GDPR_DIALOG, 0, "");
                            }
                        }, 10000);
                        GDPRConsentStatus = "10";
                        startCachingAds();
                    } else {
                        LogUtils.D("GDPR - Non-EU User or Consent Already Set by EU User. Cache Ads On App Start.");
                        startCachingAds();
                        GDPRConsentStatus = "11";
                    }
                });

    }

    private void setRemoteConfigInt(String key, int value) {
        // Writes to the "<package name>.v2.playerprefs" file. commit() is synchronous, so the
        // value is stored before the caller continues.
        SharedPreferences mRemoteConfig = mActivity.getSharedPreferences(mActivity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mRemoteConfig.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void startCachingAds() {
        // This guard makes the method run once. Both the init callback and consent message 132 can
        // call it, and the later call returns without replacing the existing wrappers.
        if (adsStarted) return;
        adsStarted = true;
        lbMaxInterstitial = new LBMaxInterstitial(mActivity, LBMaxAdsId.MAX_INTERSTITIAL_ID);
        lbMaxRewardedVideo = new LBMaxRewardedVideo(mActivity, LBMaxAdsId.MAX_VIDEO_ID);
    }

    public void setMaxUserID(String appLovinUserID) {
        // A null or empty ID is ignored, so any identifier set earlier stays in place.
        if ((appLovinUserID != null) && (!appLovinUserID.isEmpty())) {
            AppLovinSdk.getInstance(mActivity).getSettings().setUserIdentifier(appLovinUserID);
        }
    }

    /**
     * Maps trigger strings to ints: "1" gives 0, "2" gives 2 and "3" gives 5. Null, empty or any
     * other text, for example "4", gives -1.
     */
    private int getTriggerCompatible(String triggerType) {
        if (!TextUtils.isEmpty(triggerType)) {
            switch (triggerType) {
                case "1":
                    return 0;
                case "2":
                    return 2;
                case "3":
                    return 5;
                default:
                    return -1;
            }
        }
        return -1;
    }

    @Override
    public String onReceiveCppMessageAndReturn(int type, String param) {
        boolean ret;
        // Codes with no case leave this null, so C++ receives null rather than an empty string.
        String retString = null;
        switch (type) {
            case _ACTION_RETSTR_GDPR_CONSENT:
                retString = GDPRConsentStatus;
                break;
            case _ACTION_RETSTR_MAX_SDK_INITED:
                ret = this.maxSdkInitialized;
                retString = ret ? "1" : "0";
                break;
            case _ACTION_OLD_DEVICE_ID:

                String old_id = "";

                // Prefers the ID saved under "device_id_check". Only if that is empty does it fall
                // back to the current OpenUDID, or to "" when there is none.
                old_id = getDeviceIdFormSP();

                if (TextUtils.isEmpty(old_id)) {
                    if (OpenUDID_manager.getOpenUDID() != null) {
                        old_id = OpenUDID_manager.getOpenUDID();
                    } else {
                        old_id = "";
                    }
                }

                LBMaxUtil.maxLogDebug("old device id is:" + old_id);

                retString = old_id;
                break;
            case ACTION_RETSTR_APPSFLYER_ID:
                retString = AppsFlyerLib.getInstance().getAppsFlyerUID(ModuleProvider.get().getApplication());
                break;
            // Returns the current OpenUDID, or "" when there is none. The value is stored under
            // "device_id_check" only if nothing is stored yet, so the first ID returned here is
            // what later 7610 queries keep reporting.
            case WJUtils.ACTION_RETSTR_GET_UDID:
            case WJUtils.ACTION_RETSTR_GET_IDFV_ORIGINAL:
                String result = "";
                if (OpenUDID_manager.getOpenUDID() != null) {
                    result = OpenUDID_manager.getOpenUDID();
                }

                if (TextUtils.isEmpty(getDeviceIdFormSP())) {
                    putDeviceIdToSP(result);
                }

                retString = result;
                break;
            case WJUtils.ACTION_RETSTR_GET_IFA:
            case WJUtils.ACTION_RETSTR_GET_IDFA_ORIGINAL:
                String android_id = Settings.System.getString(mActivity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // One fixed ANDROID_ID value is reported to C++ as an empty string instead.
                if (android_id.equals("9774d56d682e549c")) {
                    android_id = "";
                }
                retString = android_id;
                break;
            case WJUtils._ACTION_RETSTR_GET_ADS_REAL_SIZE:
                retString = getBannerSize();
                break;
            case WJUtils._ACTION_RETSTR_ADS_VISIBLE:
                // Banner-state codes answer "Y" or "N", while readiness codes answer "1" or "0".
                // Each returns its negative answer while the matching wrapper is null.
                ret = bannerIsShown();
                retString = ret ? "Y" : "N";
                break;
            case WJUtils._ACTION_RETSTR_INTERSTITIAL_READY:
                ret = isInterstitialReady();
                retString = ret ? "1" : "0";
                break;
            case WJUtils.ACTION_RETSTR_ADCOLONY_IS_READY:
                ret = isRewardedAdReady();
                retString = ret ? "1" : "0";
                break;
            case WJUtils._ACTION_RETSTR_ADS_REALLY_VISIBLE:
                ret = isBannerDisPlayed();
                retString = ret ? "Y" : "N";
                break;
            // Code 79 always answers "0", whatever the parameter.
            case WJUtils._ACTION_RETSTR_GET_MOREGAME_ENABLED: {
                retString = "0";
            }
            break;
            default:
                break;
        }
        return retString;
    }

    @Override
    public void onReceiveCppMessage(int type, String param) {
        switch (type) {
            case _ACTION_VOID_SET_MAX_USERID:
                setMaxUserID(param);
                break;
            case WJUtils._ACTION_VOID_REMOVE_ADS: {
                if (lbMaxBanner != null) {
                    lbMaxBanner.removeBanner();
                }
            }
            break;
            case _ACTION_FIREBASE_ANALYTIC: {
                LogUtils.D("analytic action params is ：" + param);
                sendAnalyticAction(param);
            }
            break;
            case 31:
                // Code 31 runs the parameter through getTriggerCompatible before asking for the
                // interstitial.
                showMonetizeInterstitial(getTriggerCompatible(param));
                break;
            case WJUtils.ACTION_VOID_ADCOLONY_PLAY_VIDEO:
                showRewardedAd(param);
                break;
            case WJUtils._ACTION_VOID_SHOW_ADS:
                showBanner(param);
                break;
            case WJUtils._ACTION_VOID_HIDE_ADS:
                hideBanner();
                break;
            case WJUtils._ACTION_VOID_SHOW_FEEDLIST:
                showFeedListAd(param);
                break;
            case WJUtils._ACTION_VOID_HIDE_FEEDLIST:
                hideFeedListAd();
                break;
            case _ACTION_VOID_START_FEEDLIST: {
                startMaxMREC();
            }
            break;
            case _ACTION_VOID_START_BANNER: {
                startMaxBanner();
            }
            break;
            case _ACTION_VOID__SHOW_GDPR_DIALOG:
                showGDPRDialog();
                break;
            case _ACTION_VOID_SET_GDPR_CONSENT:
                // Only the exact string "1" grants consent. Any other text counts as refusal.
                if (param.equals("1")) {
                    LogUtils.D("GDPR - User Grant Ads Consent : YES.");
                    AppLovinPrivacySettings.setHasUserConsent(true, mActivity);
                } else {
                    LogUtils.D("GDPR - User Grant Ads Consent : NO.");
                    AppLovinPrivacySettings.setHasUserConsent(false, mActivity);
                }
                // Caching is requested again after consent. startCachingAds returns at once if it
                // has already run from the init callback.
                if ((lbMaxBanner == null) || (lbMaxInterstitial == null)) {
                    LogUtils.D("GDPR - Start Caching Ads After User Consent Setting.");
                    startCachingAds();
                }
                break;
            case _ACTION_VOID_CALLBACK_AD_REVENUE:
                break;
            case 124: {
                // Throttles to one dialog per 2000 ms. Requests at 1000 ms and then 2500 ms differ
                // by 1500, so the second one is ignored.
                if (System.currentTimeMillis() - rateExceptionActionTime > 2000) {
                    rateExceptionActionTime = System.currentTimeMillis();
                    AppRate.showRateDialogImmediately(mActivity);
                }
            }
            default:
                break;
        }
    }

    /**
     * Guard for startCachingAds. It is never reset, so each module instance creates the
     * interstitial and rewarded wrappers at most once.
     */
    private boolean adsStarted = false;

    protected boolean isInterstitialReady() {
        boolean isReady = false;
        if (lbMaxInterstitial != null) {
            isReady = lbMaxInterstitial.isInterstitialReady();
        }
        return isReady;
    }

    protected boolean isRewardedAdReady() {

        boolean isReady = false;
        if (lbMaxRewardedVideo != null) {
            isReady = lbMaxRewardedVideo.isRewardedAdReady();
        }
        return isReady;
    }

    private boolean isBannerDisPlayed() {

        boolean displayed = false;
        if (lbMaxBanner != null) {
            displayed = lbMaxBanner.isBannerDisPlayed();
        }
        return displayed;
    }

    protected String getBannerSize() {
        // Default answer while no banner exists. If dip2px(50) returns 150 on a device, C++ gets
        // "{100,150}".
        String paramString = "{100," + ConvertUtils.dip2px(50) + "}";
        if (lbMaxBanner != null) {
            paramString = lbMaxBanner.getBannerSize();
        }
        return paramString;
    }

    protected boolean bannerIsShown() {
        boolean isShown = false;
        if (lbMaxBanner != null) {
            isShown = lbMaxBanner.isBannerShown();
        }
        return isShown;
    }

    //region Private Class Method

    private static final int ACTION_RETSTR_APPSFLYER_ID = 60001;
    /**
     * Preferences key reset to 0 just before SDK initialization.
     */
    private static final String RemoteConfigInitKey = "rmtcfg_inited";

    private void setRemoteConfig(String key, String value) {
        SharedPreferences mRemoteConfig = mActivity.getSharedPreferences(mActivity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mRemoteConfig.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private void startMaxBanner() {
        // Each 7010 message builds a new banner wrapper and replaces the field's reference to any
        // earlier one.
        lbMaxBanner = new LBMaxBanner(mActivity, LBMaxAdsId.MAX_BANNER_ID);
    }

    private void startMaxMREC() {
        lbMaxMREC = new LBMaxMREC(mActivity, LBMaxAdsId.MAX_MREC_ID);
    }

    protected void hideBanner() {
        if (lbMaxBanner != null) {
            lbMaxBanner.hideBanner();
        }
    }

    protected void showBanner(String param) {
        if (lbMaxBanner != null) {
            lbMaxBanner.showBanner(param);
        }
    }

    protected void showMonetizeInterstitial(int triggerType) {
        if (lbMaxInterstitial != null) {
            lbMaxInterstitial.showInterstitial();
        }
    }


    protected void showRewardedAd(String params) {
        if (lbMaxRewardedVideo != null) {
            // The C++ parameter is set as the placement id just before every show.
            lbMaxRewardedVideo.setPlacementId(params);
            lbMaxRewardedVideo.showRewardedAd();
        }
    }

    protected void showFeedListAd(String params) {
        if (lbMaxMREC != null) {
            lbMaxMREC.showFeedListAd(params);
        }
    }

    protected void hideFeedListAd() {
        if (lbMaxMREC != null) {
            lbMaxMREC.hideFeedListAd();
        }
    }

    //endregion

    //region Firebase Analytic
    private void sendAnalyticAction(String actionJsonData) {
        // Analytic events are not forwarded anywhere.
    }
    //endregion

    //region DeviceId

    private String getDeviceIdFormSP() {
        // Returns "" when no ID has been stored yet, which is how both device-ID paths detect the
        // first run.
        return SPUtils.getInstance().getString("device_id_check", "");
    }

    private void putDeviceIdToSP(String deviceId) {
        SPUtils.getInstance().put("device_id_check", deviceId);
    }
    //endregion

    private void showGDPRDialog() {
        // Shows the SDK's consent flow for an existing user through its CMP service. The callback
        // only logs success, or the error code and message.
        AppLovinSdk.getInstance(mActivity).getCmpService().showCmpForExistingUser(mActivity, error -> {
            if (error == null) {
                LogUtils.D("show Cmp for existing user successfully..");
            } else {
                LogUtils.E("show Cmp for existing user error; code:" + error.getCode() + ";message:" + error.getMessage());
            }
        });
    }

}
