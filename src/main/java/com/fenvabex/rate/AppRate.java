package com.fenvabex.rate;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenvabex.R;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.SPUtils;

/**
 * Asks the player to rate the game in the store.
 */
public class AppRate {
    private static final String KEY_LAUNCH_TIMES = "app_rate_launch_times";

    /**
     * Counts this launch of the game activity.
     */
    public static void start(Activity activity) {
        SPUtils sp = SPUtils.getInstance();
        sp.put(KEY_LAUNCH_TIMES, sp.getInt(KEY_LAUNCH_TIMES, 0) + 1);
    }

    /**
     * Rate now opens the game's store page; later and no thanks close the dialog.
     */
    public static void showRateDialogImmediately(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.game_api_rate_message)
                .setPositiveButton(R.string.game_api_rate_now, (dialog, which) ->
                        GameUtils.openUrl(activity, "market://details?id=" + activity.getPackageName()))
                .setNeutralButton(R.string.game_api_rate_later, null)
                .setNegativeButton(R.string.game_api_rate_no_thanks, null)
                .show();
    }
}
