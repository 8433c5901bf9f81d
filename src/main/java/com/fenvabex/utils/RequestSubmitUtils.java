/*
 * Posts a purchase's package name, product id and token as a JSON body to a fixed reporting
 * endpoint, and only logs the outcome.
 */
package com.fenvabex.utils;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;

import org.json.JSONObject;

public class RequestSubmitUtils {
    /**
     * The outcome reaches only the log, through the callback. Any exception while building the
     * JSON or the request is caught and logged, so callers never see a failure.
     */
    public static void fenvabexGoogleServices(String packageName, String productId, String purchaseToken) {
        try {
            //提交订单验证
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName", packageName);
            jsonObject.put("productId", productId);
            jsonObject.put("purchaseToken", purchaseToken);
            // The JSON is serialized once and passed to the builder as the body string.
            HttpRequest request = new HttpRequest.ClientBuilder()
                    .addBodyParams(jsonObject.toString())
                    .build();
            String url="https://iapreport.vendor.example/google/submit";

            HttpUtils.getInstance().post("", url, request, new StringCallback() {
                @Override
                public void onFailure(Throwable t) {
                    LogUtils.D("Google pay submit failure:" + t.getMessage());
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.D("Google pay submit success:" + response);
                }
            });
        } catch (Exception e) {
            LogUtils.D("Google pay submit exception:" + e.getMessage());
        }
    }
}
