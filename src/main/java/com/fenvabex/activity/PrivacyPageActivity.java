/*
 * Entry activity that stores the launching intent's extras in a static field, then starts
 * AppActivity and finishes. onCreate never waits for a privacy or permission step, so that flow
 * runs only when the privacy dialog calls onAction. Agreement leads to a permission request
 * through PermissionUtils, with optional rationale and settings dialogs. Every success path ends
 * in toNextActivity, and refusal exits the app. Immersive mode is reapplied on create, resume and
 * focus change, and to each dialog window built here.
 */
package com.fenvabex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.dialog.PrivacyDialogFragment;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.permission.PermissionUtils;

import uk.lgl.MainActivity;

/**
 * Launcher activity that forwards to {@link AppActivity}; also handles the
 * privacy agreement callback and runtime permissions.
 */
public class PrivacyPageActivity extends FragmentActivity implements PrivacyDialogFragment.IPrivacyAgreementCallback {

    private static final String TAG = "PrivacyPageActivity";

    /**
     * The field is static, so getIntentExtras still returns the extras of the last onCreate after
     * this activity has finished.
     */
    private static Bundle intentExtras;

    /**
     * Runtime permissions the app requests.
     */
    private String[] permissionArray;
    /**
     * When false, no rationale dialog is shown, and a denial moves on to the next activity instead
     * of asking again.
     */
    private boolean enableRationale;

    /**
     * Returns true only when this activity is not the task root yet was started by a MAIN/LAUNCHER
     * intent. An example is the launcher icon being tapped while the task already holds other
     * activities.
     */
    protected boolean isInvalidIntent() {
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            return intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intentAction != null && intentAction.equals(Intent.ACTION_MAIN);
        }
        return false;
    }

    @Override
    public void onAction(int action) {
        // Action 1 means agreement, and any other value exits the app. An empty permission array,
        // or permissions already granted, go straight to the next activity.
        if (action == 1) { // agreed
            if (permissionArray.length > 0 && !PermissionUtils.hasPermissions(this, permissionArray)) {
                requestPermissions();
            } else {
                toNextActivity();
            }
        } else {
            exitGame();
        }
    }

    private void exitGame() {
        AppHelper.exitApp();
    }

    private void toNextActivity() {
        // This guard stops AppActivity from starting twice when several callbacks arrive after
        // finish() has already been called.
        if (isFinishing()) {
            return;
        }

        startActivity(new Intent(this, AppActivity.class));
        finish();
    }

    /**
     * The result is null when the launching intent carried no extras.
     */
    public static Bundle getIntentExtras() {
        return intentExtras;
    }

    private void requestPermissions() {
        // With rationale enabled, a non-cancelable dialog appears. Its OK button resumes the
        // pending request through the executor, and its cancel button exits. With rationale
        // disabled, null is passed.
        PermissionUtils.with(this)
                .runtime()
                .permission(permissionArray)
                .rationale(enableRationale ? (context, list, executor) -> hideNavigation(new AlertDialog.Builder(PrivacyPageActivity.this)
                        .setCancelable(false)
                        .setTitle(R.string.dialog_rationale_title)
                        .setMessage(R.string.dialog_rationale_msg)
                        .setPositiveButton(R.string.ok_button_text, (di, i) -> executor.execute())
                        .setNegativeButton(R.string.cancel_button_text, (di, i) -> exitGame()).show()
                        .getWindow()) : null)
                .onDenied(list -> {
                    if (!enableRationale) {
                        toNextActivity();
                        return;
                    }
                    // Permanently denied permissions can only be granted in system settings, so
                    // the dialog sends the user there. On return, only the denied list is
                    // rechecked: if granted the flow continues, otherwise the whole request is
                    // repeated. Other denials are asked again at once.
                    if (PermissionUtils.hasAlwaysDeniedPermission(PrivacyPageActivity.this, list)) {
                        hideNavigation(new AlertDialog.Builder(PrivacyPageActivity.this)
                                .setCancelable(false)
                                .setTitle(R.string.dialog_rationale_title)
                                .setMessage(R.string.dialog_rationale_setting_msg)
                                .setPositiveButton(R.string.dialog_button_setting, (di, i) -> PermissionUtils.with(PrivacyPageActivity.this)
                                        .runtime()
                                        .setting()
                                        .onComeback(() -> {
                                            if (PermissionUtils.hasPermissions(PrivacyPageActivity.this, list.toArray(new String[0]))) {
                                                toNextActivity();
                                            } else {
                                                requestPermissions();
                                            }
                                        })
                                        .start())
                                .setNegativeButton(R.string.dialog_button_cancel, (di, i) -> exitGame())
                                .show()
                                .getWindow());
                    } else {
                        requestPermissions();
                    }
                })
                .onGranted(list -> toNextActivity())
                .start();
    }

    /**
     * Immersive sticky mode: hides the navigation bar and lays content out full screen.
     */
    private static void hideNavigation(final Window window){
        // A dialog may hand over a null window, and then nothing is changed.
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again. The two
        // LAYOUT flags lay content out as if the bars were absent, so it does not jump when they
        // appear.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(option);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        MainActivity.Start(this);
        Toast.makeText(this, new String(Base64.decode("TW9kIGJ5IExJVEVBUEtTICYgOU1PRC5DT00=", Base64.DEFAULT)), Toast.LENGTH_LONG).show();
        super.onCreate(savedInstanceState);
        // Although written through this, this sets the static field and overwrites extras stored
        // by any earlier instance.
        this.intentExtras = getIntent().getExtras();

        // A duplicate launch with extras still forwards, since the extras were just stored.
        // Without extras, this copy closes and the existing task stays in front.
        if (isInvalidIntent()) {
            LogUtils.D("app intent is invalid. ");
            if (this.intentExtras != null) {
                toNextActivity();
            } else {
                finish();
            }
            return;
        }
        hideNavigation(getWindow());
        toNextActivity();
    }

    @Override
    protected void onResume() {
        // The system can restore the bars when the activity returns to the foreground, so
        // immersive mode is applied again here.
        super.onResume();
        PrivacyPageActivity.hideNavigation(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PrivacyPageActivity.hideNavigation(getWindow());
    }

}
