/*
 * Stand-in for Google Play Billing's client (Google Play is not reachable here). It answers on
 * the main looper, as the real client does. It connects, supports product details and
 * subscriptions, and answers product details for the ids asked: each with a plain price (0.99
 * USD), a subscription also with one offer of one monthly (P1M) pricing phase. It answers
 * unpaid: a purchase flow ends without a purchase (USER_CANCELED to the purchase listener) and a
 * purchase query finds none.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final long PRICE_MICROS = 990000;
    private static final String CURRENCY = "USD";
    private static final String FORMATTED_PRICE = "$0.99";
    private static final String PERIOD = "P1M";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored and build checks nothing, while the library's builder needs a context
     * and a purchases listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "fff";
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers without checking the connection and knows only these two features, while the library
     * returns SERVICE_DISCONNECTED when not ready and supports more features.
     */
    public BillingResult isFeatureSupported(String feature) {
        boolean supported = FeatureType.PRODUCT_DETAILS.equals(feature) || FeatureType.SUBSCRIPTIONS.equals(feature);
        return result(supported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * The connection state is not checked here, while the library answers SERVICE_DISCONNECTED
     * before setup finishes.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            List<ProductDetails.SubscriptionOfferDetails> offers = null;
            if (ProductType.SUBS.equals(product.productType)) {
                offers = Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(new ProductDetails.PricingPhases(
                        Collections.singletonList(new ProductDetails.PricingPhase(PERIOD, 1)))));
            }
            // Any id gets details, even one no store lists, and a subscription also gets one-time
            // offer details here, while the library returns nothing for unknown ids and null
            // one-time offer details for subscriptions.
            details.add(new ProductDetails(product.productId, product.productType,
                    new ProductDetails.OneTimePurchaseOfferDetails(PRICE_MICROS, CURRENCY, FORMATTED_PRICE), offers));
        }
        main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skusList) {
                JSONObject json = new JSONObject().put("productId", sku).put("type", params.type)
                        .put("price", FORMATTED_PRICE).put("price_amount_micros", PRICE_MICROS)
                        .put("price_currency_code", CURRENCY);
                if (ProductType.SUBS.equals(params.type)) {
                    json.put("subscriptionPeriod", PERIOD);
                }
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /**
     * Opens no payment: the purchase listener hears that the user cancelled.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow: no payment here, the flow ends cancelled");
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    /**
     * Finds no purchase.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        main.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Any token is reported as consumed, with no check that a purchase holds it.
        main.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }
}
