/*
 * Gathers purchase helpers: local bookkeeping of purchases awaiting server validation, signature
 * checks, attribution events and a call to a validation endpoint. Pending order IDs are kept as
 * JSON strings in a string set in the validate preference store. cacheUnValidatePurchaseID adds
 * one, removeUnValidatePurchaseID drops matches, and getUnValidatorPurchase checks a purchase
 * against the set. The afPurchaseEvent overloads report a purchase to AppsFlyer, as a plain event
 * or through its receipt validation when a key is given. fenvabexGoogleServices posts the purchase
 * token and price to a server and passes the reply or failure to the caller's callback.
 */
package com.fenvabex.googlemax.bill;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.fenvabex.googlemax.Security;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidatorPurchase {

    private static final String LOG_TAG = "WJUtils##FENVABEX_GP_IAB";

    /**
     * Stores one product ID under skuId in the purchaseFlow store, replacing any earlier value;
     * getPurchaseID reads it back.
     */
    public static void cachePurchaseID(String ID){
        SPUtils.getInstance("purchaseFlow").put("skuId",ID);
    }

    public static String getPurchaseID(){
        return SPUtils.getInstance("purchaseFlow").getString("skuId");
    }

    /**
     * Wraps the ID as a JSON object with one id field. Copies the stored set into a new set before
     * saving, rather than changing the set the store returned. Entries are whole JSON strings in a
     * set, so caching the same ID twice keeps one entry.
     */
    public static void cacheUnValidatePurchaseID(String ID){

        try {
            JSONObject cacheInfo = new JSONObject();
            cacheInfo.put("id",ID);
            Set<String> set = SPUtils.getInstance("validate").getStringSet("pay_validate_un_finish",new HashSet<String>());
            Set<String> newSet = new HashSet<>();
            newSet.add(cacheInfo.toString());
            newSet.addAll(set);

            SPUtils.getInstance("validate").put("pay_validate_un_finish",newSet);
            Log.d(LOG_TAG,"cache Un Validate ID success.("+cacheInfo.toString()+")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the set without entries whose id equals ID, and an empty or null ID removes
     * nothing. A stored string that is not valid JSON or lacks id stops the whole removal, so the
     * stored set is left as it was.
     */
    public static void removeUnValidatePurchaseID(String ID){
        try {
            Set<String> set = SPUtils.getInstance("validate").getStringSet("pay_validate_un_finish",new HashSet<String>());
            Set<String> newSet = new HashSet<>();

            for (String s : set) {
                JSONObject cacheInfo = new JSONObject(s);
                String purchaseID = cacheInfo.getString("id");

                if (!TextUtils.isEmpty(ID)){
                    if (ID.equals(purchaseID)){
                        Log.d(LOG_TAG,"remove un Validate ID success. ("+purchaseID+")");
                        continue;
                    }
                }
                newSet.add(s);
            }

            SPUtils.getInstance("validate").put("pay_validate_un_finish",newSet);
            Log.d(LOG_TAG,"current un Validate size is (" + newSet.size()+")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the purchase's order ID is in the pending set. In that case the purchase
     * is added to needValidatePuarchase only if its first product is a listed subscription or
     * consumable. Returns false when the ID is absent or a stored entry fails to parse. Only the
     * first product of the purchase is checked.
     */
    public static boolean getUnValidatorPurchase(Purchase purchase, ArrayList<String> consumeIds, ArrayList<String> subsIds , ArrayList<Purchase> needValidatePuarchase){

        try {
            Set<String> set = SPUtils.getInstance("validate").getStringSet("pay_validate_un_finish",new HashSet<String>());

            for (String s : set) {
                Log.d(LOG_TAG,"will be check validate info ("+s+")");
                JSONObject cacheInfo = new JSONObject(s);
                String id = cacheInfo.getString("id");

                if (purchase.getOrderId().equals(id)){
                    if (subsIds.contains(purchase.getProducts().get(0))  ||  consumeIds.contains(purchase.getProducts().get(0))){
                        needValidatePuarchase.add(purchase);
                    }
                    return true;
                }
            }

            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Throws at once when the key still contains the CONSTRUCT_YOUR placeholder text, so an unset
     * key fails loudly instead of quietly returning false. Otherwise it delegates to
     * Security.verifyPurchase and turns its IOException into false.
     */
    public static boolean verifyValidSignature(String base64PublicKey, String signedData, String signature) {
        // Reject the placeholder key that was never replaced with the real one
        if (base64PublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: " + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        try {
            return Security.verifyPurchase(base64PublicKey, signedData, signature);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Price is sent as float units from micros, so 990000 micros gives 0.99. With no key,
     * sendAfEvent logs a plain event. With a key, the purchase signature and original JSON go to
     * AppsFlyer for validation, with the same price fields plus af_validated. A null SkuDetails
     * sends nothing.
     */
    public static void afPurchaseEvent(Activity activity, String afPublicKey, SkuDetails skuDetails, Purchase purchase){

        if (skuDetails == null){
            return;
        }
        if (TextUtils.isEmpty(afPublicKey)){
            // No AppsFlyer key: log a plain purchase event
            sendAfEvent(activity,skuDetails.getSku(),skuDetails.getPriceCurrencyCode(),String.valueOf((float)skuDetails.getPriceAmountMicros()/1000000),skuDetails.getType());
        }else {
            Log.d(LOG_TAG,"sku Details---sku:"+skuDetails.getSku()+";type:"+skuDetails.getType()+";price:"+(float)skuDetails.getPriceAmountMicros()/1000000+";priceCode:"+skuDetails.getPriceCurrencyCode());
            // Let AppsFlyer validate the purchase and log the revenue
            Map<String, String> additionalParameters = new HashMap<>();
            additionalParameters.put("af_content_id", skuDetails.getSku());
            additionalParameters.put("af_currency", skuDetails.getPriceCurrencyCode());
            additionalParameters.put("af_content_type",skuDetails.getType());
            additionalParameters.put("af_revenue",
                    String.valueOf((float) skuDetails.getPriceAmountMicros() / 1000000));

            additionalParameters.put("af_validated", "true");

            AppsFlyerLib.getInstance().validateAndLogInAppPurchase(activity.getApplicationContext(),afPublicKey,purchase.getSignature(),purchase.getOriginalJson(),String.valueOf((float)skuDetails.getPriceAmountMicros()/1000000), skuDetails.getPriceCurrencyCode(), additionalParameters);
        }

    }

    /**
     * Same flow for ProductDetails, taking currency and price from the one-time purchase offer, so
     * the product must have that offer or these calls throw NullPointerException.
     */
    public static void afPurchaseEvent(Activity activity, String afPublicKey, ProductDetails productDetails, Purchase purchase){

        if (productDetails == null){
            return;
        }
        if (TextUtils.isEmpty(afPublicKey)){
            // No AppsFlyer key: log a plain purchase event
            sendAfEvent(activity,productDetails.getProductId(),productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(),String.valueOf((float)productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000),productDetails.getProductType());
        }else {
            Log.d(LOG_TAG,"sku Details---sku:"+productDetails.getProductId()+";type:"+productDetails.getProductType()+";price:"+(float)productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000+";priceCode:"+productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            // Let AppsFlyer validate the purchase and log the revenue
            Map<String, String> additionalParameters = new HashMap<>();
            additionalParameters.put("af_content_id", productDetails.getProductId());
            additionalParameters.put("af_currency", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            additionalParameters.put("af_content_type",productDetails.getProductType());
            additionalParameters.put("af_revenue",
                    String.valueOf((float) productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000));

            additionalParameters.put("af_validated", "true");

            AppsFlyerLib.getInstance().validateAndLogInAppPurchase(activity.getApplicationContext(),afPublicKey,purchase.getSignature(),purchase.getOriginalJson(),String.valueOf((float)productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000), productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(), additionalParameters);
        }

    }



    /**
     * Logs the custom af_pay_purchase event with revenue, currency, content ID and type, and
     * revenue keeps the string form built by the caller.
     */
    private static void sendAfEvent(Activity activity, String productId, String currencyCode, String price, String productType){

        Map<String, Object> para = new HashMap<>();
        para.put("af_currency", currencyCode);
        para.put("af_revenue", price);
        para.put("af_content_id", productId);
        para.put("af_content_type", productType);

        AppsFlyerLib.getInstance().logEvent(activity,"af_pay_purchase",para);
    }


    /**
     * Posts the package name, product ID, purchase token, storageFlag 1 and the original price and
     * currency as a JSON body. The result arrives later through the HTTP callback. It is handed to
     * validatorCallback unparsed, so reading the response string is left to the caller.
     */
    public static void fenvabexGoogleServices(String packageName,
                                           String purchaseItemId,
                                           String purchaseToken,
                                           String originalCurrency,
                                           float originalAmount,
                                           BillingUtils.ValidatorCallback validatorCallback) {
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("packageName", packageName);
            body.put("productId", purchaseItemId);
            body.put("purchaseToken", purchaseToken);
            body.put("storageFlag", 1);
            body.put("originalCurrency", originalCurrency);
            body.put("originalAmount", originalAmount);
        } catch (JSONException e) {
            Log.d(LOG_TAG, "Google Validate exception:" + e.getMessage());
        }
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addBodyParams(body.toString())
                .build();
        // Failure and success are each logged and then forwarded unchanged, so the caller sees
        // exactly what the HTTP layer reported.
        HttpUtils.getInstance().post("", "https://iapreport.studio.example/google/purchases/verify", request,
                new StringCallback() {

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.d(LOG_TAG, "Google Validate failure:" + throwable.getMessage());
                        validatorCallback.onFailure(throwable);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.d(LOG_TAG, "Google Validate success:" + s);
                        validatorCallback.onSuccess(s);
                    }
                });
    }

}
