/*
 * Builds and shows an AlertDialog with a message and one positive button, which the back key and
 * outside taps cannot close. After showing it, hides the navigation bar on the dialog's window
 * through GameUtils.
 */
package com.fenvabex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fenvabex.R;
import com.fenvabex.utils.GameUtils;

/**
 * A notice with one button; an empty button text gives an "OK" button.
 */
public class XDialog {

    public static class Builder {
        private final Activity activity;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialog show() {
            // A null or empty text falls back to the game_api_ok string, so setPositiveButton("",
            // listener) still gives a labelled button.
            String text = TextUtils.isEmpty(positiveText) ? activity.getString(R.string.game_api_ok) : positiveText;
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(text, positiveListener)
                    .setCancelable(false)
                    .show();
            // Uses the window of the dialog that show has just returned.
            GameUtils.hideWindowNavigationBar(dialog.getWindow());
            return dialog;
        }
    }
}
