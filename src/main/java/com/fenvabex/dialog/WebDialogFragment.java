/*
 * Shows a URL in a WebView inside an AlertDialog with a title and an OK button that closes it. The
 * title and URL travel in the fragment's arguments, and onCreateDialog builds the view from them.
 * The close callback is a plain field that onDismiss runs at most once.
 */
package com.fenvabex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvabex.R;

/**
 * A page shown inside the game, in a dialog with a title and a close button.
 */
public class WebDialogFragment extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    private Runnable onClosed;

    public static void show(FragmentManager fm, String title, String url) {
        show(fm, title, url, null);
    }

    /**
     * @param onClosed run once the dialog is closed; may be null
     */
    public static void show(FragmentManager fm, String title, String url, Runnable onClosed) {
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        // Title and URL go through the arguments that onCreateDialog reads; onClosed is kept only
        // in the field set on the next line.
        fragment.setArguments(args);
        fragment.onClosed = onClosed;
        fragment.show(fm, "web_dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // With a plain WebViewClient set, link taps load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString(KEY_URL));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(KEY_TITLE))
                .setView(webView)
                .setPositiveButton(R.string.game_api_ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onClosed != null) {
            onClosed.run();
            // Cleared after running, so a second dismiss does not run the callback again.
            onClosed = null;
        }
    }
}
