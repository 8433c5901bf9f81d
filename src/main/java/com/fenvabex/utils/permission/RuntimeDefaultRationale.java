/*
 * Shows a dialog that the player can only close with one of its two buttons. It lists the
 * requested permissions by readable name and passes the player's choice to the executor: OK calls
 * execute, and Cancel calls cancel.
 */
package com.fenvabex.utils.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.fenvabex.R;
import com.fenvabex.utils.GameUtils;

import java.util.List;

/**
 * Explains the permissions before they are asked for: OK asks, Cancel gives up.
 */
public class RuntimeDefaultRationale implements PermissionUtils.Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, PermissionUtils.RequestExecutor executor) {
        // The texts that Permission.transformText gives for the permissions are joined with a
        // separator from resources. For example, two names A and B become "A<sep>B" on the line
        // after the main message.
        String names = TextUtils.join(context.getString(R.string.dialog_rationale_msg2_sep),
                Permission.transformText(context, permissions));
        // The window is fetched after show(), so the navigation bar is hidden on the dialog that
        // is actually on screen.
        GameUtils.hideWindowNavigationBar(new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.dialog_rationale_title)
                .setMessage(context.getString(R.string.dialog_rationale_msg) + "\n" + names)
                .setPositiveButton(R.string.ok_button_text, (dialog, which) -> executor.execute())
                .setNegativeButton(R.string.cancel_button_text, (dialog, which) -> executor.cancel())
                .show().getWindow());
    }
}
