/*
 * Wraps an AppLovin MAX adaptive banner in a RelativeLayout container that sits in the shared SDK
 * view frame, and forwards load, click and revenue events to native code through
 * WJUtils.sendMessageToCpp. The constructor builds the MaxAdView and starts loading at once.
 * showBanner creates and attaches the container on its first call and positions it at the top, the
 * bottom, or by a raw layout rule. The bannerVisible, bannerLoaded and bannerDisplayed flags are
 * shared between show/hide and the load callbacks. If showBanner runs before a load finishes, the
 * container stays invisible until onAdLoaded sees the pending request and reveals it.
 */
package com.fenvabex.ads.googlemax;

import static com.fenvabex.LBMaxUtil.maxLogDebug;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.CDCalculator;
import com.fenvabex.ads.IGameBanner;
import com.fenvabex.utils.AdsUtils;
import com.fenvabex.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

public class LBMaxBanner extends AbstractRetryableAd implements MaxAdViewAdListener, MaxAdRevenueListener, IGameBanner {

    /**
     * Set to white once and applied to both the ad view and its container, so any space the
     * creative leaves uncovered shows the same color.
     */
    private final int bannerBgColor;

    private Activity mActivity;

    private MaxAdView bannerView;
    // 控制占位 View
    private RelativeLayout bannerViewContainer;
    /**
     * True from onAdLoaded until the next onAdLoadFailed; isBannerReady returns it unchanged.
     */
    private boolean bannerLoaded;
    /**
     * Set only in onAdLoaded when a show request was pending; isBannerDisPlayed also requires the
     * container to be VISIBLE.
     */
    private boolean bannerDisplayed;
    /**
     * Records a show request: showBanner sets it and hideBanner clears it; the load callbacks read
     * it to decide visibility, and onAdRevenuePaid drops reports while it is false.
     */
    private boolean bannerVisible;
    /**
     * Pixel height of the adaptive banner, computed once here and reused for the container's
     * layout params in every showBanner call.
     */
    int bannerHeight;
    /**
     * Negative sentinels from the showBanner param, so they cannot be mistaken for the
     * RelativeLayout rule verbs that are passed through unchanged.
     */
    private static final int AD_POS_Y_TOP = -1;
    private static final int AD_POS_Y_BOTTOM = -2;

    public LBMaxBanner(Activity context, String bannerId) {
        this.bannerLoaded = false;
        this.bannerDisplayed = false;
        this.bannerViewContainer = null;
        this.bannerVisible = false;
        // Set background or background color for banners to be fully functional.
        this.bannerBgColor = Color.WHITE;

        mActivity = context;

        // With an invalid id bannerView stays null, and showBanner and hideBanner then return
        // early, so this instance never shows anything.
        if (!Validator.idIsValid(bannerId)){
            maxLogDebug("Check MAX_Banner ID");
            return;
        } else {
            maxLogDebug("Start Caching Banner. Banner ID :" + bannerId);
        }

        bannerView = new MaxAdView( bannerId, mActivity.getApplicationContext() );
        bannerView.setListener( this );
        bannerView.setRevenueListener(this);

        // getAdaptiveSize gives a height in dp for the activity's width, and dpToPx scales it; for
        // example, 50 dp at density 2.0 becomes 100 px.
        bannerHeight = AppLovinSdkUtils.dpToPx(mActivity, MaxAdFormat.BANNER.getAdaptiveSize(mActivity).getHeight());
        LogUtils.D("banner height is : " + bannerHeight);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;//比满宽

        // When showBanner adds the view to the container, the params passed to addView replace
        // these.
        bannerView.setLayoutParams( new FrameLayout.LayoutParams( width, bannerHeight ) );
        // Asks MAX for an adaptive creative, which matches the adaptive height computed above.
        bannerView.setExtraParameter("adaptive_banner", "true");

        // Set background or background color for banners to be fully functional.
        bannerView.setBackgroundColor( bannerBgColor );

        // The result arrives in onAdLoaded or onAdLoadFailed, which may run before any showBanner
        // call.
        bannerView.loadAd();
    }


    private String getDeviceModel()
    {
        return Build.MODEL;
    }

    /**
     * Uses the display's pixel size; the height is adjusted only when the model string is exactly
     * "Kindle Fire" and the height is 600 or 1024, and any other value passes through.
     */
    private Point getScreenSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point point = new Point(display.getWidth(), display.getHeight());
        if( "Kindle Fire".equals(getDeviceModel()) ) {
        	// kindle fire is 600x1024, remove Status bar and bottom bar pixels
            if( point.y == 600 ) {
                point.y = 580;
            } else if( point.y == 1024 ) {
                point.y = 1004;
            }
        }
        return point;
    }

    private boolean isTabletDevice() {
        // The masked size class is compared with >=, so both LARGE and XLARGE screens count as
        // tablets.
        return ( mActivity.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void destroyBanner() {
        // Releases only the ad view; the container stays attached and both fields keep their
        // references, unlike removeBanner.
        if( null != bannerView ) {
            bannerView.destroy();
        }
    }


    @Override
    public String getBannerSize() {
        // Returns "{width,height}", for example "{1080,150}". It needs showBanner to have created
        // the container, and the height reads 0 until the container has been laid out.
        Point screen = getScreenSize();
        int width = screen.x;

        int containerHeight = bannerViewContainer.getHeight();
        maxLogDebug("getBannerSize Height is :" + containerHeight);
        return "{" + width + "," + containerHeight + "}";
    }


    @Override
    public void hideBanner() {


        // Before the first showBanner there is no container, so hiding is a no-op.
        if( null == bannerView || null == bannerViewContainer ) return;
        
        maxLogDebug( "Hide Banner" );
        bannerVisible = false;
        // INVISIBLE keeps the container's layout space, and stopping auto refresh keeps the hidden
        // view from fetching new creatives.
        bannerViewContainer.setVisibility( View.INVISIBLE );
        bannerView.stopAutoRefresh();

    }

    public  boolean isBannerDisPlayed() {
        // Needs the container to exist, so this must not run before showBanner.
        if ((!bannerDisplayed) || (bannerViewContainer.getVisibility() != View.VISIBLE)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isBannerReady() {
        return bannerLoaded;
    }

    @Override
    public boolean isBannerShown() {
        // Reflects the show request, not whether an ad has loaded; use isBannerReady for that.
        return bannerViewContainer != null && bannerVisible;
    }


    @Override
    public void onAdClicked(MaxAd ad)
    {
        maxLogDebug("Banner Clicked.");
        // 1|aaabbb ，1表示点击banner，aaabbb表示广告麻了的平台，如 facebook / admob等
        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADS_CLICK, 0, "1|" + ad.getNetworkName());
    }

    @Override
    public void onAdCollapsed(MaxAd ad)
    {
        maxLogDebug( "Banner Collapsed." );
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error)
    {
        maxLogDebug( "Banner Display Failed. Error Code - " + error.getCode() );
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        maxLogDebug( "Banner Displayed." );
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        maxLogDebug( "Banner Expanded." );
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        maxLogDebug( "Banner Hidden." );
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        maxLogDebug( "Banner Load Failed. Error Code - " + error.getCode() + ", Msg -" + error.getMessage());
        // Native code gets message id 181 with the error code here, and id 180 with the network
        // name in onAdLoaded.
        WJUtils.sendMessageToCpp( 181, 0, String.valueOf(error.getCode()));
        bannerLoaded = false;
        bannerDisplayed = false;

        // bannerVisible is left set, so the show request stays pending and the next successful
        // load reveals the container again.
        if( bannerVisible ) {
            bannerViewContainer.setVisibility( View.INVISIBLE );
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        maxLogDebug( "Banner Loaded." );
        WJUtils.sendMessageToCpp( 180, 0, ad.getNetworkName());
        bannerLoaded = true;
        // If we were waiting for a banner load to show the banner, display it
        if (bannerVisible) {
            bannerViewContainer.setVisibility( View.VISIBLE );
            bannerView.startAutoRefresh();
            bannerDisplayed = true;
            bannerViewContainer.requestLayout();
        }
    }


    @Override
    public void onAdRevenuePaid(MaxAd ad) // 广告收益回调。
    {
        // Revenue is reported only while a container exists and a show is requested; events that
        // arrive after hideBanner are dropped.
        if (null == bannerViewContainer || !bannerVisible) {
            return;
        }


        JSONObject parms = new JSONObject();

        double adRevenue = ad.getRevenue();
        LogUtils.D("adRevenue is: " + adRevenue);

        try {
            // The value 1 matches the "1|" prefix used for banner clicks; the interstitial reports
            // 2.
            parms.put("adFormat",  1);
            parms.put("adRevenue",  LBMaxUtil.getRevenueString(adRevenue));
            parms.put("adCurrency", "USD");
            parms.put("adNetwork", ad.getNetworkName());
            maxLogDebug( "Banner Revenue:" + parms);
            WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_AD_REVENUE, 0, parms.toString() );
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }


    /**
     * hideBanner stops refresh before the views are detached and destroyed. Because bannerView is
     * then null, any later showBanner on this instance returns early.
     */
    public void removeBanner() {
        maxLogDebug( "Remove Banner" );
        if( bannerViewContainer != null ) {
            hideBanner();
            RelativeLayout rootLay = AdsUtils.getSDKViewFrame();
            rootLay.removeView( bannerViewContainer );
            if( null != bannerView ) {
                bannerView.destroy();
            }
            bannerView = null;
            bannerViewContainer = null;
        }
    }
    
    /**
     * Empty, so no cooldown is applied to banners.
     */
    @Override
    public void setCDCalculator( CDCalculator cdCalculator ) {
    }
    
    /**
     * param must hold at least three comma-separated fields, and the third must be an integer or
     * parseInt throws. For example, "0,0,-2" maps to ALIGN_PARENT_BOTTOM; any value other than -1
     * or -2 is used directly as a layout rule.
     */
    @Override
    public void showBanner(String param) {
        if( null == bannerView ) return;
        
        maxLogDebug( "Show Banner." );
        String[] parts = param.split(",");
        int bannerPos = Integer.parseInt(parts[2]);
        // 其他取值直接作为布局规则使用
        int rulePos = bannerPos;
        if( bannerPos == AD_POS_Y_TOP ) {
            rulePos = RelativeLayout.ALIGN_PARENT_TOP;
        } else if( bannerPos == AD_POS_Y_BOTTOM ){
            rulePos = RelativeLayout.ALIGN_PARENT_BOTTOM;
        }
        // Set before the loaded check, so an ad that arrives later is still revealed by
        // onAdLoaded.
        bannerVisible = true;
        // The container is created once and reused across later show and hide calls.
        if(bannerViewContainer == null){
            maxLogDebug( "Create Banner View Container" );
            bannerViewContainer = new RelativeLayout( mActivity );
            bannerViewContainer.setBackgroundColor( bannerBgColor );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerViewContainer.addView(bannerView, params);
        }
        // Re-attaches only when the container has no parent, because adding a view that already
        // has a parent throws IllegalStateException.
        if(bannerViewContainer.getParent() == null){
            RelativeLayout rootLay = AdsUtils.getSDKViewFrame();
            rootLay.addView( bannerViewContainer );
        }

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Fresh params on each call drop the previous position rule, so calling showBanner again
        // can move the banner between top and bottom.
        RelativeLayout.LayoutParams adViewLayout = new RelativeLayout.LayoutParams( width, bannerHeight );

        adViewLayout.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
        adViewLayout.addRule( rulePos );
        
        bannerViewContainer.setLayoutParams( adViewLayout );

        // If no ad has loaded yet, the container stays invisible with refresh stopped until
        // onAdLoaded reveals it.
        if( bannerLoaded ) {
            bannerViewContainer.setVisibility( View.VISIBLE );
            bannerView.startAutoRefresh();
        } else {
            bannerViewContainer.setVisibility( View.INVISIBLE );
            bannerView.stopAutoRefresh();
        }
        
    }

}
