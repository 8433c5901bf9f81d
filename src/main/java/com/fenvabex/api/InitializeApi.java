package com.fenvabex.api;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenvabex.MyApplication;
import com.fenvabex.R;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The requests the game makes to its server at start: product info, review status (message 151),
 * praise reward parameters (message 148) and the newest version. Each posts
 * {"packageName":..,"version":..} and reads a plain JSON object back.
 */
public class InitializeApi {
    private static final String HOST = "https://api.studio.example";

    /**
     * The answer to message 151; "" until the server answers.
     */
    public String reviewStatus = "";
    /**
     * The answer to message 148; "" until the server answers.
     */
    public String praiseRewardedParam = "";
    /**
     * The server's product info answer as received; "" until it arrives.
     */
    private String productInfo = "";

    public void requestProductInfo() {
        post("/app/product/info", json -> productInfo = json.toString());
    }

    public void requestReviewStatus() {
        post("/app/review/status", json -> reviewStatus = json.optString("reviewStatus"));
    }

    public void requestPraiseRewardedParam() {
        post("/app/praise/param", json -> praiseRewardedParam = json.optString("praiseRewardedParam"));
    }

    /**
     * Asks for the newest version ({"version":"1.2.0","url":"market://..."}) and, when it is newer
     * than the app's, offers the store link in a dialog.
     */
    public void checkUpdate() {
        post("/app/version/latest", json -> {
            String version = json.optString("version");
            String url = json.optString("url");
            if (!isNewer(version, MyApplication.getInstance().versionName)) {
                return;
            }
            Activity activity = ModuleProvider.get().getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.game_api_update_message, version))
                    .setPositiveButton(R.string.game_api_ok, (dialog, which) -> GameUtils.openUrl(activity, url))
                    .setNegativeButton(R.string.game_api_cancel, null)
                    .show();
        });
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a missing part
     * counts as 0 and a part that is not a number as 0.
     */
    static boolean isNewer(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private interface Answer {
        void onAnswer(JSONObject json);
    }

    /**
     * Posts the package name and version to the path; failures and answers that are not JSON are
     * only logged.
     */
    private static void post(String path, Answer answer) {
        HttpRequest request = new HttpRequest.ClientBuilder().addBodyParams(body().toString()).build();
        HttpUtils.getInstance().post(path, HOST + path, request, new StringCallback() {
            @Override
            public void onFailure(Throwable t) {
                LogUtils.W("InitializeApi " + path + " failure:" + t.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                try {
                    answer.onAnswer(new JSONObject(response));
                } catch (JSONException e) {
                    LogUtils.W("InitializeApi " + path + " bad answer:" + response);
                }
            }
        });
    }

    private static JSONObject body() {
        MyApplication application = MyApplication.getInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("packageName", application.getPackageName());
            body.put("version", application.versionName);
        } catch (JSONException e) {
            // not reached: the keys are plain strings
        }
        return body;
    }
}
