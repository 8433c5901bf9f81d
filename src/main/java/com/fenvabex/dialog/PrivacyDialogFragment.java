package com.fenvabex.dialog;

/**
 * The privacy agreement's answer reaches its host through this callback.
 */
public class PrivacyDialogFragment {

    public interface IPrivacyAgreementCallback {
        /**
         * @param action 1 when the user agreed
         */
        void onAction(int action);
    }
}
