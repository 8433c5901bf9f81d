/*
 * Exercises the AppLovin MAX ad module through the game bridge. Tests send numbered actions with
 * cpp_actionvoid and query with cpp_action_retstring. They read what the module sent to the game
 * back out of the UnityPlayer log. Before each test a fresh AppActivity is built and the main
 * looper idled, so the module's start-up work has run. Banner and MREC tests inspect the views the
 * module adds to the sdk_frame layout, while the revenue and device-id tests also call LBMaxUtil,
 * shared preferences and system settings directly.
 */
package com.fenvabex.ads.googlemax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class GoogleMaxAdsModuleTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the work posted during setup, so each test starts after the module's start-up.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(int action, String text) {
        // Actions may post work to the main thread; idling afterwards makes their effects visible
        // to the next assertion.
        WJUtils.cpp_actionvoid(action, text);
        idle();
    }

    private static String query(int action) {
        // Queries answer synchronously, so no idling follows them.
        return WJUtils.cpp_action_retstring(action, "");
    }

    /** The texts the game received with this action, in order. */
    private static List<String> received(int action) throws Exception {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Only lines in the game-callback form are parsed; any other UnityPlayer output is
            // skipped.
            if (!item.msg.startsWith("__WJUTILS__.")) {
                continue;
            }
            // The payload is the text between the first '(' and the final character. For
            // __WJUTILS__.Android_Callback({...}) this yields {...}, whose action field selects
            // the message and whose json field is the returned text.
            JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1));
            if (message.getInt("action") == action) {
                texts.add(message.getString("json"));
            }
        }
        return texts;
    }

    private static boolean logged(String text) {
        // Compares whole messages under the AppLovin tag, so callers must pass the exact text.
        return ShadowLog.getLogsForTag("AppLovin").stream().anyMatch(l -> l.msg.equals(text));
    }

    private RelativeLayout frame() {
        return activity.findViewById(R.id.sdk_frame);
    }

    @Test
    public void sdkInitializesAndTakesConsentAndUserId() {
        assertEquals("1", query(7050));
        assertEquals("11", query(138));
        // Each send is checked against the AppLovin log below. 7031 passes the user identifier,
        // 132 with "1" sets consent to true, and 1310 reaches showCmpForExistingUser.
        send(7031, "player-42");
        send(132, "1");
        send(1310, "");
        assertTrue(logged("userIdentifier player-42"));
        assertTrue(logged("hasUserConsent true"));
        assertTrue(logged("showCmpForExistingUser"));
    }

    @Test
    public void gdprUserIsAskedForConsentTenSecondsAfterInit() throws Exception {
        Locale region = Locale.getDefault();
        // The default locale is changed only around the activity build, so the module sees a
        // German region during start-up and later tests keep the original locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Robolectric.buildActivity(AppActivity.class).setup();
            idle();
        } finally {
            Locale.setDefault(region);
        }
        // With the German locale, query 138 answers 10 instead of the 11 seen with the default
        // locale.
        assertEquals("10", query(138));
        // Ten seconds of virtual time after start-up, exactly one 131 message has reached the
        // game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, received(131).size());
    }

    @Test
    public void interstitialShowsAndReportsRevenueThenReloads() throws Exception {
        assertEquals("1", query(118));
        // Showing the interstitial sends 119 with the network name, a 188 revenue report with
        // adFormat 2, and then 120. 182 appears twice because the ad loads once at start and again
        // after it is shown.
        send(31, "1");
        assertEquals("stand-in", received(119).get(0));
        // The comparison is on toString output, so it depends on the module adding the keys in
        // this same order.
        assertEquals(new JSONObject().put("adFormat", 2).put("adRevenue", "0.002").put("adCurrency", "USD")
                .put("adNetwork", "stand-in").toString(), received(188).get(0));
        assertEquals(1, received(120).size());
        assertEquals(2, received(182).size());
    }

    @Test
    public void interstitialLoadFailureRetriesAfterFiveSeconds() throws Exception {
        LBMaxInterstitial interstitial = new LBMaxInterstitial(activity, "inter-id");
        idle();
        // Counting 182 messages after construction means the later checks measure only the reload
        // caused by the failure.
        int loads = received(182).size();
        // The load failure reports the error code to the game as message 183.
        interstitial.onAdLoadFailed("inter-id", new MaxError() {
            public int getCode() { return 204; }
            public String getMessage() { return "no fill"; }
        });
        assertEquals("204", received(183).get(0));
        // There is still no new load at 4.9 s and exactly one after 0.1 s more, so the retry fires
        // at 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(loads, received(182).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(loads + 1, received(182).size());
    }

    @Test
    public void rewardedVideoStartsRewardsAndStops() throws Exception {
        assertEquals("1", query(52));
        // 51 with a reward name produces 54 and 55 carrying the network name, and 53 echoes the
        // reward name. Its revenue report carries adFormat 3, against 2 for the interstitial.
        send(51, "coins");
        assertEquals("stand-in", received(54).get(0));
        assertEquals("coins", received(53).get(0));
        assertEquals("stand-in", received(55).get(0));
        assertEquals(3, new JSONObject(received(188).get(0)).getInt("adFormat"));
    }

    @Test
    public void bannerShownBeforeLoadAppearsOnLoadAtBottom() throws Exception {
        // 7010 and 12 are sent without idling in between, so the show request arrives before the
        // banner has loaded; the container must still appear once the load completes.
        WJUtils.cpp_actionvoid(7010, "");
        // The third field -2 aligns the banner to the bottom, and -1 in the next test aligns it to
        // the top.
        WJUtils.cpp_actionvoid(12, "0,0,-2");
        idle();
        // The banner container is the last child added to sdk_frame.
        View container = frame().getChildAt(frame().getChildCount() - 1);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) container.getLayoutParams())
                .getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals("Y", query(57));
        // One revenue report arrives because the banner had already been asked for when it paid.
        assertEquals(1, received(188).size());
        send(13, "");
        // 13 hides the banner as INVISIBLE rather than GONE, query 36 then reads N, and 35
        // detaches the container from its parent.
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals("N", query(36));
        send(35, "");
        assertNull(container.getParent());
    }

    @Test
    public void bannerLoadedBeforeShowAppearsAtOnceAtTop() throws Exception {
        send(7010, "");
        // Loading alone sends 180 once and leaves query 36 at N until 12 shows the banner.
        assertEquals(1, received(180).size());
        assertEquals("N", query(36));
        send(12, "0,0,-1");
        View container = frame().getChildAt(frame().getChildCount() - 1);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) container.getLayoutParams())
                .getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals("Y", query(36));
        // revenue paid while the banner was not asked for is not reported
        assertEquals(0, received(188).size());
        // The size comes back as {width,height}. On the default Robolectric screen the width 320
        // equals the screen width and the height is 50.
        assertEquals("{320,50}", query(102));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public void bannerSizeIsInPixels() {
        send(7010, "");
        send(12, "0,0,-1");
        // At 3x density the height is 50 dp times 3, giving 150 px. The width 1080 is the full 360
        // dp screen width in pixels.
        assertEquals("{1080,150}", query(102));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public void mrecIsCentredAtTheGivenHeight() {
        // 7004 adds the MREC as the last child of sdk_frame, hidden as GONE.
        send(7004, "");
        View mrec = frame().getChildAt(frame().getChildCount() - 1);
        assertEquals(View.GONE, mrec.getVisibility());
        // The values are split on "|||" and give the MREC's centre as fractions of the screen.
        // With the 300x250 dp MREC at 900x750 px, left is 0.5*1080 - 450 = 90 and top is 0.3*2400
        // - 375 = 345.
        send(139, "0.5|||0.3");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mrec.getLayoutParams();
        assertEquals(90, lp.leftMargin);
        assertEquals(345, lp.topMargin);
        assertEquals(View.VISIBLE, mrec.getVisibility());
        send(140, "");
        assertEquals(View.GONE, mrec.getVisibility());
    }

    private static MaxAd ad(double revenue) {
        // A minimal MaxAd with banner format, network "net" and the given revenue, enough for the
        // revenue utilities.
        return new MaxAd() {
            public MaxAdFormat getFormat() { return MaxAdFormat.BANNER; }
            public String getAdUnitId() { return "unit"; }
            public String getNetworkName() { return "net"; }
            public String getPlacement() { return null; }
            public double getRevenue() { return revenue; }
            public String getRevenuePrecision() { return "exact"; }
        };
    }

    private static long logs(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
    }

    @Test
    public void revenueIsSentOnceItAddsUpToOneCent() {
        // Revenue accumulates across calls. 0.004 stays below one cent, so no
        // Total_Ads_Revenue_001 event is sent. Adding 0.007 reaches 0.011 and sends one event with
        // a value starting 0.01. The next 0.004 sends no second event, while ad_impression is
        // logged on every call.
        LBMaxUtil.firebaseLogEvent(ad(0.004), activity);
        assertEquals(0, logs("FirebaseAnalytics", "Total_Ads_Revenue_001"));
        LBMaxUtil.firebaseLogEvent(ad(0.007), activity);
        assertEquals(1, logs("FirebaseAnalytics", "Total_Ads_Revenue_001 {value=0.01"));
        LBMaxUtil.firebaseLogEvent(ad(0.004), activity);
        assertEquals(1, logs("FirebaseAnalytics", "Total_Ads_Revenue_001"));
        assertEquals(3, logs("FirebaseAnalytics", "ad_impression"));
        // AppsFlyer gets nothing for zero revenue and one logAdRevenue line, starting with the
        // network name, for 0.004.
        LBMaxUtil.afLogAdRevenue(ad(0));
        assertEquals(0, logs("AppsFlyer", "logAdRevenue"));
        LBMaxUtil.afLogAdRevenue(ad(0.004));
        assertEquals(1, logs("AppsFlyer", "logAdRevenue net/"));
        // Six decimals with rounding: 0.0012345678 becomes 0.001235.
        assertEquals("0.001235", LBMaxUtil.getRevenueString(0.0012345678));
    }

    @Test
    public void deviceIds() {
        SPUtils.getInstance().put("device_id_check", "");
        String openUdid = query(67);
        // Queries 67, 112 and 7610 return one and the same 16-character id.
        assertEquals(16, openUdid.length());
        assertEquals(openUdid, query(112));
        assertEquals(openUdid, query(7610));
        // the platform hands the secure ANDROID_ID to Settings.System; Robolectric does not
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // 65 returns ANDROID_ID as stored. With the second value written, query 105 returns an
        // empty string.
        assertEquals("a1b2c3", query(65));
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("", query(105));
        // Query 60001 is never empty here and query 79 answers 0.
        assertNotEquals("", query(60001));
        assertEquals("0", query(79));
    }

    @Test
    public void rateDialogAtMostOnceInTwoSecondsAndRateNowOpensTheStore() throws Exception {
        // A second 124 right after the first shows no new dialog; only one has been shown.
        send(124, "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        send(124, "");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The positive button starts an activity whose data is the store page for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // the module reads the wall clock
        Thread.sleep(2001);
        send(124, "");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
