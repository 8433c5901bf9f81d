/*
 * Calls three library entry points directly. LinkHelper.openUrl turns an appmarket link into a
 * store view intent and shows a dialog for a link containing "|||".
 * RequestSubmitUtils.fenvabexGoogleServices posts a purchase to a local HTTP server reached
 * through HttpUtils.SERVER_SETTING. OpenIdManager returns the same id across two init calls.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvabex.AppActivity;
import com.fenvabex.auid.openid.OpenIdManager;
import com.fenvabex.network.http.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Library calls that nothing in this build calls: each works when called.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    @Test
    public void linkHelperOpensMarketLinksInTheStoreAndSplitLinksInTheWebDialog() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        LinkHelper.openUrl(activity, "appmarket://details?id=com.fendaria.spaceodyssey");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fendaria.spaceodyssey", store.getDataString());

        // A link containing "|||" is shown in a dialog once the looper idles, and no activity is
        // started for it.
        LinkHelper.openUrl(activity, "https://privacy.example/policy|||ignored");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void requestSubmitPostsThePurchaseToTheServer() throws Exception {
        // A queue of capacity one passes the request body from the server thread to the test; poll
        // waits up to five seconds for it.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/google/submit", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The reply is "{}", whose length of 2 bytes is declared up front.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        // The previous setting is restored in the finally block, together with stopping the
        // server, so a failing assertion does not leave the property redirected.
        String setting = System.getProperty(HttpUtils.SERVER_SETTING);
        System.setProperty(HttpUtils.SERVER_SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            RequestSubmitUtils.fenvabexGoogleServices("com.fendaria.spaceodyssey", "coins_pack_1", "token-1");
            // The body must be JSON holding the product id and the purchase token that were passed
            // in.
            JSONObject body = new JSONObject(received.poll(5, TimeUnit.SECONDS));
            assertEquals("coins_pack_1", body.getString("productId"));
            assertEquals("token-1", body.getString("purchaseToken"));
        } finally {
            System.setProperty(HttpUtils.SERVER_SETTING, setting);
            server.stop(0);
        }
    }

    @Test
    public void openIdIsMadeOnceAndKept() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        List<String> ids = new ArrayList<>();
        // The first init reports its id after the looper idles, and the second init reports the
        // same 36-character id, so two entries arrive.
        OpenIdManager.INSTANCE.init(activity, ids::add);
        shadowOf(Looper.getMainLooper()).idle();
        OpenIdManager.INSTANCE.init(activity, ids::add);
        assertEquals(2, ids.size());
        assertEquals(36, ids.get(0).length());
        assertEquals(ids.get(0), ids.get(1));
    }
}
