/*
 * Wraps Google Play Billing for the game around a BillingUtils instance and the BillingClient held
 * by the InitBillingClient singleton. Construction creates BillingUtils and initializes the client
 * with its purchase listener. If the client is not ready, construction also connects and calls
 * startQuery once setup succeeds. Most public methods only forward to BillingUtils when it exists.
 * Results go back through the callback given to setIabJniCallback.
 */
package com.fenvabex.googlemax;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.googlemax.bill.BillingUtils;
import com.fenvabex.googlemax.bill.InitBillingClient;

/**
 * 内购管理器
 */

public class BillingManager {

    private static final String LOG_TAG = "WJUtils##FENVABEX_GP_IAB";

    private final Activity mActivity;
    private BillingUtils mBillingUtils;
    private InitBillingClient initClient;
    /**
     * Static, so the last callback set is shared by every instance. It is also passed on to
     * BillingUtils.
     */
    private static IabJniCallbackInterface mIabJniCallback = null;

    public interface IabJniCallbackInterface {
        void callIabCSharpFunc(String message);
    }

    public BillingManager(Activity activity) {
        mActivity = activity;
        //初始化内购工具类 billingUtil
        mBillingUtils = new BillingUtils(activity);

        initClient = InitBillingClient.getInstance();

        //准备链接服务
        initClient.initBilling(activity, mBillingUtils.mPurchasesUpdatedListener);

        // When the shared client is already connected, neither a connection nor startQuery is
        // started here.
        if (!initClient.mBillingClient.isReady()) {
            initClient.startServiceConnection(() -> {
                Log.d(LOG_TAG, "BillingService Setup successful. ");
                mBillingUtils.startQuery();
            });
        }
    }

    public void destroy() {
        Log.d(LOG_TAG, "Destroying the manager.");

        // Reads the client from the singleton rather than from initClient, and only ends a
        // connection that is ready.
        BillingClient billingClient = InitBillingClient.getInstance().mBillingClient;
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * 启动购买流程
     *
     * @param productId
     */
    public void initiatePurchaseFlow(String productId) {
        if (null != mBillingUtils) {
            mBillingUtils.initiatePurchaseFlow(productId);
        }
    }

    public void purchaseItem(String productId) {
        initiatePurchaseFlow(productId);
    }

    /**
     * 消费流程
     *
     * @param skusJsonString
     */
    public void finishTransaction(String skusJsonString) {
        if (null != mBillingUtils) {
            mBillingUtils.finishTransaction(skusJsonString);
        }
    }

    public void checkSubscriptionStatus() {
        if (null != mBillingUtils) {
            mBillingUtils.checkSubscriptionStatus();
        }
    }

    public void validateUnfinishedTransaction() {
        if (null != mBillingUtils) {
            mBillingUtils.validateUnfinishedTransaction();
        }
    }

    public void syncIabInfo() {
        if (null != mBillingUtils) {
            mBillingUtils.syncIabInfo();
        }
    }

    public void setIabJniCallback(IabJniCallbackInterface iabJniCallback) {
        mIabJniCallback = iabJniCallback;
        if (null != mBillingUtils) {
            mBillingUtils.setIabJniCallback(iabJniCallback);
        }
    }

    public int getBillingClientResponseCode() {
        return initClient.mBillingClientResponseCode;
    }

    public String getOwnedEntitlements() {
        // Returns the SharedPreferences value stored under OwnedEntitlement, or the default given
        // here when nothing is stored.
        return LBMaxUtil.readSharedPreferences(mActivity, "OwnedEntitlement", "");
    }

    /**
     * Not null-checked like the other methods; mBillingUtils is always set by the constructor.
     */
    public void enableConsumeEntitlementInTesting() {
        mBillingUtils.enableConsumeEntitlementInTesting();
    }

    public Context getContext() {
        return mActivity;
    }
}
