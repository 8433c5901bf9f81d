/*
 * Shows a one-line text field and, on OK, posts {"packageName":..,"code":..} to the gift-code URL
 * through HttpUtils. Progress goes to the Callback passed to show: 1 at once, then 2 or 3 when
 * HttpUtils answers on the main thread. The callback is kept only in a field set by show, not in
 * the fragment's arguments.
 */
package com.fenvabex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.EditText;

import com.fenvabex.R;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a gift code and has the game's server check it. OK reports 1 (verifying), then 2 when
 * the server accepts the code ({"accepted":true}) or 3 when it does not or cannot be reached.
 * Cancel only closes the dialog.
 */
public class GiftCodeDialogFragment extends DialogFragment {
    private static final String URL = "https://api.studio.example/app/giftcode/verify";

    public interface Callback {
        void onStatus(int status);
    }

    private Callback callback;

    public static void show(FragmentManager fm, Callback callback) {
        GiftCodeDialogFragment fragment = new GiftCodeDialogFragment();
        fragment.callback = callback;
        fragment.show(fm, "gift_code_dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is created for each dialog, and its text is read and trimmed only when OK is
        // pressed, so "  abc " is sent as "abc".
        EditText input = new EditText(getActivity());
        input.setSingleLine();
        return new AlertDialog.Builder(getActivity())
                .setView(input)
                .setPositiveButton(R.string.game_api_ok, (dialog, which) -> verify(input.getText().toString().trim()))
                .setNegativeButton(R.string.game_api_cancel, null)
                .create();
    }

    private void verify(String code) {
        // Copied into a local so the network callback keeps the listener that was set when the
        // request started.
        Callback callback = this.callback;
        String packageName = getActivity().getPackageName();
        // Status 1 goes out before the request starts, so the game can show a waiting state.
        callback.onStatus(1);
        JSONObject body = new JSONObject();
        try {
            body.put("packageName", packageName);
            body.put("code", code);
        } catch (JSONException e) {
            // not reached: the keys are plain strings
        }
        HttpRequest request = new HttpRequest.ClientBuilder().addBodyParams(body.toString()).build();
        HttpUtils.getInstance().post("gift_code", URL, request, new StringCallback() {
            @Override
            public void onFailure(Throwable t) {
                // Network errors, timeouts and non-2xx statuses all arrive here and report 3, the
                // same as a rejected code.
                callback.onStatus(3);
            }

            @Override
            public void onSuccess(String response) {
                boolean accepted;
                try {
                    // optBoolean yields false when "accepted" is missing, so {"ok":true} reports 3
                    // just like {"accepted":false}. A body that is not JSON lands in the catch and
                    // also reports 3.
                    accepted = new JSONObject(response).optBoolean("accepted");
                } catch (JSONException e) {
                    accepted = false;
                }
                callback.onStatus(accepted ? 2 : 3);
            }
        });
    }
}
