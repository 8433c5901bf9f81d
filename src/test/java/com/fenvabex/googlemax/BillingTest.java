/*
 * Tests the Google Play billing bridge in a simulated Android environment. Each test starts the
 * game activity and then drives the billing helper in one of two ways: through numbered game
 * messages sent with WJUtils.cpp_actionvoid, or by calling the billing listener directly. It then
 * checks the exact strings the game receives, which appear under the "UnityPlayer" log tag. The
 * await helpers idle the main looper and poll those logs, since some replies come from background
 * work. The verification test points the "fenvabex.server" property at a local HTTP server whose
 * canned answer decides the reported result, and restoreServer puts the property back after every
 * test.
 */
package com.fenvabex.googlemax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.fenvabex.AppActivity;
import com.fenvabex.googlemax.bill.BillingUtils;
import com.fenvabex.googlemax.bill.LocalIabInfoUtils;
import com.fenvabex.googlemax.bill.ValidatorPurchase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import wj.utils.WJUtils;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Each billing reply the game gets starts with this prefix, has its fields joined by "##@##"
     * and ends with ")"; the tests append the fields and the closing parenthesis so that await
     * matches a whole message exactly.
     */
    private static final String IAP = "__IAP_MANAGER__.Iap_Native_Callback(";
    private AppActivity activity;

    @Before
    public void start() {
        // Setting up the activity starts the app's modules, including billing start-up. Waiting
        // for that start-up reply here means later counts include it, such as the 2 in
        // gameCallsOnTheIabHelper.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        await(IAP + "12100##@##NoEntitlement)");
    }

    /** The build points the servers at a closed port of this machine; restored after each test. */
    private final String setting = System.getProperty("fenvabex.server");

    @After
    public void restoreServer() {
        // JUnit builds a new instance for each test, so the field holds the value from before this
        // test; verificationAnswerDecidesPaidResult redirects the property to its own server.
        System.setProperty("fenvabex.server", setting);
    }

    @Test
    public void startUpQueriesProductsWritesCacheAndSyncs() throws Exception {
        // The start-up product query has already written this plist under the external files
        // folder; each of the three ids must appear as a string entry, and the price 0.99 must
        // appear too.
        String cache = new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "store/productInfo.plist").toPath()));
        for (String id : new String[]{"coins_pack_1", "remove_ads", "vip_monthly"}) {
            assertTrue(cache, cache.contains("<string>" + id + "</string>"));
        }
        assertTrue(cache.contains("<string>0.99</string>"));
    }

    @Test
    public void purchaseEndsUnpaidOrUnknown() {
        // Message 11 with a product id starts a purchase; for coins_pack_1 the reply carries
        // status 100 and an alert titled "Purchase failed" is left showing.
        message(11, "coins_pack_1");
        await(IAP + "12110##@##100##@##coins_pack_1)");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Purchase failed", shadowOf(alert).getTitle().toString());

        // An id the store does not know gets status 400 instead.
        message(11, "no_such_item");
        await(IAP + "12110##@##400##@##no_such_item)");
    }

    @Test
    public void subscriptionStatusGivesStoredExpiry() throws Exception {
        // Message 128 asks for the stored subscription expiry, and with nothing stored the answer
        // is -1.
        message(128, "");
        await(IAP + "12200##@##-1)");

        // The expiry is the purchase time in seconds plus one period per billing cycle (P1M: 31 days).
        ProductDetails vip = billingUtils().getProductDetails("vip_monthly", BillingClient.ProductType.SUBS);
        HashMap<String, ProductDetails> subs = new HashMap<>();
        subs.put("vip_monthly", vip);
        // Storing the expiry while naming a different product ("other") leaves the answer at -1,
        // so the next await needs the same message twice.
        LocalIabInfoUtils.calcSubscriptionExpiryTimeForProduct(activity, subs, purchase("GPA.9", "vip_monthly"), "other");
        message(128, "");
        await(IAP + "12200##@##-1)", 2);
        // Worked example: purchaseTime 1700000000000 ms becomes 1700000000 s, and adding 2678400 s
        // gives 1702678400 as the reported expiry.
        LocalIabInfoUtils.calcSubscriptionExpiryTimeForProduct(activity, subs, purchase("GPA.9", "vip_monthly"), "vip_monthly");
        message(128, "");
        await(IAP + "12200##@##" + (1_700_000_000L + 31 * 24 * 3600) + ")");
    }

    @Test
    public void gameCallsOnTheIabHelper() {
        // The IAB helper is the BillingManager instance held by GoogleMaxModule.
        BillingManager helper = GoogleMaxModule.getIabHelper();
        assertEquals(BillingClient.BillingResponseCode.OK, helper.getBillingClientResponseCode());
        // With no purchase made in this test, validateUnfinishedTransaction answers status 220
        // with an empty product field.
        helper.finishTransaction("");
        helper.validateUnfinishedTransaction();
        await(IAP + "12110##@##220##@##)");
        helper.syncIabInfo();
        // syncIabInfo sends one more sync reply, which together with the start-up one makes two.
        assertEquals(2, unity().stream().filter(m -> m.startsWith(IAP + "12100")).count());
        assertEquals("", helper.getOwnedEntitlements());
    }

    @Test
    public void signatureVerifiesOnlyForTheSignedData() throws Exception {
        // A fresh 2048-bit RSA pair signs the exact UTF-8 bytes of the JSON with SHA1withRSA, and
        // the key is passed as the Base64 of the encoded public key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String data = "{\"orderId\":\"GPA.1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        // Only the untouched data passes; changed data, an empty signature and an unrelated key
        // string all fail.
        assertTrue(Security.verifyPurchase(key, data, signature));
        assertFalse(ValidatorPurchase.verifyValidSignature(key, "{\"orderId\":\"GPA.2\"}", signature));
        assertFalse(ValidatorPurchase.verifyValidSignature(key, data, ""));
        assertFalse(ValidatorPurchase.verifyValidSignature("bm90IGEga2V5", data, signature));
    }

    @Test
    public void verificationAnswerDecidesPaidResult() throws Exception {
        // A one-element array lets the server handler read the answer, which each later step
        // replaces.
        String[] answer = new String[1];
        // StringBuffer is synchronized, and the handler appends to it on the server's own thread.
        StringBuffer requests = new StringBuffer();
        // Port 0 lets the system pick a free port, which is read back on the next lines.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("fenvabex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Starts a purchase flow for coins_pack_1, which first ends with status 100 as in
        // purchaseEndsUnpaidOrUnknown; the paid results below are then fed straight to the
        // listener.
        message(11, "coins_pack_1");
        await(IAP + "12110##@##100##@##coins_pack_1)");

        // With purchaseStatus 0, the status-0 reply carries the product, key, original JSON,
        // signature, token, and the answer's amount and time.
        answer[0] = "{\"data\":{\"purchaseStatus\":0,\"usdAmount\":\"0.99\",\"purchaseUnix\":\"1700000000\"}}";
        Purchase paid = pay("GPA.1");
        await(IAP + "12110##@##0##@##coins_pack_1##@##iab-public-key-placeholder##@##" + paid.getOriginalJson()
                + "##@##sig##@##token-GPA.1##@##0.99##@##1700000000)");
        assertTrue(unity().stream().anyMatch(m -> m.contains("__WJUTILS__") && m.contains("7115")));
        // The request posted to the server must carry the purchase token.
        assertTrue(requests.toString(), requests.toString().contains("\"purchaseToken\":\"token-GPA.1\""));

        // purchaseStatus 1 gives status 200, and purchaseStatus 7 gives status 210.
        answer[0] = "{\"data\":{\"purchaseStatus\":1}}";
        pay("GPA.2");
        await(IAP + "12110##@##200##@##coins_pack_1)");

        answer[0] = "{\"data\":{\"purchaseStatus\":7}}";
        pay("GPA.3");
        await(IAP + "12110##@##210##@##coins_pack_1)");

        // With the server stopped, the result is also status 210; being its second occurrence, it
        // is awaited with a count of 2.
        server.stop(0);
        pay("GPA.4");
        await(IAP + "12110##@##210##@##coins_pack_1)", 2);
    }

    /**
     * Hands one purchase to the listener together with an OK result, and returns it so the caller
     * can compare its original JSON.
     */
    private Purchase pay(String orderId) throws Exception {
        Purchase paid = purchase(orderId, "coins_pack_1");
        billingUtils().mPurchasesUpdatedListener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(paid));
        return paid;
    }

    /**
     * purchaseTime is in milliseconds; the token is "token-" plus the order id, so the server
     * request and the reply can be matched to the order; the signature is always "sig".
     */
    private static Purchase purchase(String orderId, String productId) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.fendaria.spaceodyssey\",\"productId\":\""
                + productId + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-"
                + orderId + "\",\"acknowledged\":false}", "sig");
    }

    /**
     * Reads the helper's private mBillingUtils field by reflection to reach its listener and
     * product details.
     */
    private static BillingUtils billingUtils() throws Exception {
        Field field = BillingManager.class.getDeclaredField("mBillingUtils");
        field.setAccessible(true);
        return (BillingUtils) field.get(GoogleMaxModule.getIabHelper());
    }

    private static void message(int action, String text) {
        WJUtils.cpp_actionvoid(action, text);
        // Idling once runs the main-thread work that the message posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unity() {
        // Collects every message logged under the "UnityPlayer" tag, in the order written.
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static void await(String expected) {
        await(expected, 1);
    }

    /**
     * Runs the main looper until the game has received the message the given number of times.
     */
    private static void await(String expected, int times) {
        // Up to 500 rounds with 20 ms sleeps, roughly ten seconds, before failing with the message
        // list. Counting with ">= times" lets a repeated identical reply be told apart from its
        // earlier copy.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (unity().stream().filter(expected::equals).count() >= times) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("not received: " + expected + " in " + unity());
    }
}
