/*
 * Manages a 300x250 dp MAX MREC view that the constructor adds directly to the SDK view frame,
 * hidden and with auto refresh stopped while the first ad loads. showFeedListAd centers it
 * horizontally at a chosen fraction of the real screen height, then shows it and starts refresh.
 * hideFeedListAd sets it to GONE and stops refresh. Load and display failures call startRetry in
 * AbstractRetryableAd, which reloads through onExecute, and onAdLoaded cancels the retry. Of the
 * ad events, only clicks are sent to native code.
 */
package com.fenvabex.ads.googlemax;

import static com.fenvabex.LBMaxUtil.maxLogDebug;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.IGameFeedListAd;
import com.fenvabex.utils.AdsUtils;

import wj.utils.WJUtils;

public class LBMaxMREC extends AbstractRetryableAd implements MaxAdViewAdListener, IGameFeedListAd {

    private Activity mActivity;

    private MaxAdView mrecView;

    public LBMaxMREC(Activity context, String mrecId) {

        mActivity = context;
        // With an invalid id mrecView stays null, and showFeedListAd, hideFeedListAd and
        // destroyFeedListAd then do nothing.
        if (!Validator.idIsValid(mrecId)){
            maxLogDebug("Check Max_MREC ID");
            return;
        } else {
            maxLogDebug("Start Caching MREC. MREC ID :" + mrecId);
        }
        mrecView = new MaxAdView(mrecId, MaxAdFormat.MREC, mActivity);
        mrecView.setListener(this);

        // MREC width and height are 300 and 250 respectively, on tablet and phone
        int widthPx = dip2px(mActivity, 300);
        int heightPx = dip2px(mActivity, 250);
        // RelativeLayout params place the view at the frame's top-left, so the margins set in
        // showFeedListAd become absolute offsets.
        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams( widthPx, heightPx);
        RelativeLayout rootLay = AdsUtils.getSDKViewFrame();
        rootLay.addView(mrecView, adViewLayoutParams);
        // GONE takes no layout space and refresh is stopped, but loadAd below still fetches one ad
        // to have ready.
        mrecView.setVisibility(View.GONE);
        mrecView.stopAutoRefresh();
        // Load the first MREC
        mrecView.loadAd();

    }

    /**
     * Rounds to the nearest pixel; at density 2.75, 300 dp gives 825 px and 250 dp gives 688 px
     * (687.5 + 0.5).
     */
    private int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    @Override
    public void destroyFeedListAd() {
        // Destroys the ad but leaves the view in the frame.
        if( null != mrecView ) {
            mrecView.destroy();
        }
    }

    @Override
    public void hideFeedListAd() {
        if( mrecView != null ) {
            mrecView.setVisibility( View.GONE );
            mrecView.stopAutoRefresh();
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        maxLogDebug( "MREC Ad Clicked." );
        // 6|aaabbb ，6表示点击MREC，aaabbb表示广告麻了的平台，如 facebook / admob等
        WJUtils.sendMessageToCpp(WJUtils._ACTION_VOID_CALLBACK_ADS_CLICK, 0, "6|" + ad.getNetworkName());
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        maxLogDebug( "MREC Ad Collapsed." );
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        maxLogDebug( "MREC Ad Display Failed." );
        // A display failure also schedules a retry reload, just as a load failure does.
        startRetry();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        maxLogDebug( "MREC Ad Displayed." );
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        maxLogDebug( "MREC Ad Expaneded." );
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        maxLogDebug( "MREC  Ad Hidden." );
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        maxLogDebug( "MREC Ad Load Failed. Error Code : " + error.getCode() );
        startRetry();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        maxLogDebug( "MREC Ad Loaded." );
        cancelRetry();
    }

    @Override
    protected void onExecute() {
        maxLogDebug("Max_MREC Ads reload..");
        mrecView.loadAd();
    }

    @Override
    public void showFeedListAd( String param) {
        //param为屏幕宽度，和高度比例，用百分比
        if( null == mrecView ) return;

        maxLogDebug( "Show MREC Ad with Param : " + param );
        // The pipes are escaped because split takes a regex, in which "|" means alternation; the
        // first two parts must parse as floats or parseFloat throws.
        String[] parms = param.split("\\|\\|\\|");
        Float.parseFloat(parms[0]);
        Float parmHeight = Float.parseFloat(parms[1]);

        //获取宽和高的像素
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = mActivity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // getRealMetrics includes the system bars, so positions are measured against the full
        // physical screen.
        display.getRealMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;

        //计算出中心点的像素
        double pX = displayWidth * 0.5;
        float pY = displayHeight * parmHeight;

        //广告的宽和高像素
        int adWidth = dip2px(mActivity, 300);
        int adHeight = dip2px(mActivity, 250);

        // adWidth / 2 is integer division. For example, on a 1080x2400 screen at density 2.75 with
        // a height fraction of 0.5: pX = 540 and pY = 1200, so the left margin is 540 - 412 = 128
        // and the top margin is 1200 - 344 = 856.
        int leftMargin = (int)(pX - adWidth / 2);
        int topMargin = (int)(pY - adHeight / 2);
        //修改广告View的位置
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mrecView.getLayoutParams();
        layoutParams.setMargins(leftMargin, topMargin,0,0);
        layoutParams.width = adWidth;
        layoutParams.height = adHeight;
        mrecView.setLayoutParams(layoutParams);
        mrecView.setVisibility( View.VISIBLE );
        // Refresh runs only while the view is shown; hideFeedListAd stops it again.
        mrecView.startAutoRefresh();
        mrecView.requestLayout();



    }

}
