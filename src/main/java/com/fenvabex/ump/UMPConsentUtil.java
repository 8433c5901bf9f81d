/*
 * Runs the Google User Messaging Platform consent flow and reports a single outcome through
 * Callback. getConsentInformation stores the activity and callback, requests a consent info
 * update, and if a form is available calls loadForm, which shows the form only when consent is
 * still required. onSuccess fires when consent is not required or has been obtained after the form
 * closes; onFailed fires for update or load errors, when no form is available, or when the form
 * closes without consent. Because loadForm reads the stored fields, it depends on
 * getConsentInformation having run first, and a second call replaces the callback that pending
 * results will use.
 */
package com.fenvabex.ump;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

public class UMPConsentUtil {
    private static final String TAG = "WJUtils#UMPConsentUtil";
    /**
     * Set by getConsentInformation and read later inside the asynchronous listeners.
     */
    private Activity mActivity;
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;

    private Callback mCallback;

    public interface Callback {
        void onSuccess();

        void onFailed();
    }

    public void getConsentInformation(Activity activity, Callback callback) {
        this.mActivity = activity;
        this.mCallback = callback;
        // Marks the request as not coming from a user under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> {
                    Log.d(TAG, "consentInformation.isConsentFormAvailable():" + consentInformation.isConsentFormAvailable());
                    // With no form available the flow ends in onFailed without checking the
                    // consent status.
                    if (consentInformation.isConsentFormAvailable()) {
                        loadForm();
                    } else {
                        mCallback.onFailed();
                    }
                },
                formError -> {
                    // Handle the error.
                    Log.d(TAG, "request Consent info update fail:" + formError.getMessage());
                    mCallback.onFailed();
                });
    }


    private void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                mActivity,
                consentForm -> {
                    this.consentForm = consentForm;
                    Log.d(TAG, "consentInformation.getConsentStatus():" + consentInformation.getConsentStatus());
                    // Only REQUIRED shows the form; any other status, such as NOT_REQUIRED or
                    // OBTAINED, goes straight to onSuccess.
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(
                                mActivity,
                                formError -> {
                                    Log.d(TAG, "consentInformation.getConsentStatus2():" + consentInformation.getConsentStatus());
                                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                        mCallback.onSuccess();
                                    } else {
                                        mCallback.onFailed();
                                    }
                                });
                    } else {
                        mCallback.onSuccess();
                    }
                },
                formError -> {
                    // Handle the error
                    Log.d(TAG, "load consent form fail:" + formError.getMessage());
                    mCallback.onFailed();
                }
        );
    }
}
