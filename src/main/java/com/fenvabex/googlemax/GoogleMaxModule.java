/*
 * Sets up in-app billing when the activity is created and relays native requests to it.
 * initGoogleMaxIab builds the shared BillingManager and turns on consume-in-testing for debug
 * builds. It then registers this module as the callback that forwards billing messages to Unity,
 * and adds an AppsFlyer purchase-validation listener that only logs. onReceiveCppMessage maps code
 * 11 to a purchase of the product id in the message, and code 128 to a subscription check.
 * Destroying the activity ends the billing connection.
 */
package com.fenvabex.googlemax;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.unity3d.player.UnityPlayer;

import wj.utils.WJUtils;

public class GoogleMaxModule implements IModule, BillingManager.IabJniCallbackInterface {

    private Activity mActivity;
    private Application application;
    /**
     * Static and exposed through getIabHelper, so it is null until onActivityCreate runs and is
     * replaced if the activity is created again.
     */
    private static BillingManager billingManager;

    public GoogleMaxModule() {
        application = ModuleProvider.get().getApplication();
    }

    public static BillingManager getIabHelper() {
        return billingManager;
    }

    private void initGoogleMaxIab() {
        billingManager = new BillingManager(mActivity);

        if (LBMaxUtil.isApkInDebug(mActivity.getApplicationContext())) {
            enableConsumeEntitlementInTesting();
        }

        // BillingManager keeps this callback statically and passes it to its BillingUtils, so
        // billing results reach Unity through callIabCSharpFunc.
        billingManager.setIabJniCallback(this);

        AppsFlyerLib.getInstance().registerValidatorListener(mActivity.getApplicationContext(), new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                Log.d("FENVABEX_GP_IAB", "Purchase validated successfully");
            }

            @Override
            public void onValidateInAppFailure(String error) {
                Log.d("FENVABEX_GP_IAB", "onValidateInAppFailure called: " + error);
            }
        });

    }

    @Override
    public void callIabCSharpFunc(String message) {
        // Delivers each billing message string unchanged to the Unity object __IAP_MANAGER__.
        UnityPlayer.UnitySendMessage("__IAP_MANAGER__", "Iap_Native_Callback", message);
    }

    @Override
    public void onReceiveCppMessage(int what, String message) {
        switch (what) {
            case WJUtils._ACTION_VOID_CALLBACK_INAPP_PURCHASE:
                requestIap(message);
                break;

            //检查订阅状态
            case WJUtils._ACTION_VOID_CHECK_SUBSRIPTION:
                if (null != billingManager) {
                    billingManager.checkSubscriptionStatus();
                }
                break;
        }

    }

    @Override
    public String onReceiveCppMessageAndReturn(int messageId, String value) {
        return null;
    }

    @Override
    public void onActivityCreate() {
        mActivity = ModuleProvider.get().getActivity();
        initGoogleMaxIab();
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityDestroy() {
        // 断开内购服务连接
        if (null != billingManager) {
            billingManager.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onApplicationCreate() {


    }

    public void enableConsumeEntitlementInTesting() {
        if (null != billingManager) {
            billingManager.enableConsumeEntitlementInTesting();
        }
    }

    /**
     * Ignores requests that arrive before onActivityCreate, when no BillingManager exists yet.
     */
    public void requestIap(final String productId) {
        if (null == billingManager) {
            return;
        }
        billingManager.initiatePurchaseFlow(productId);
    }

}
