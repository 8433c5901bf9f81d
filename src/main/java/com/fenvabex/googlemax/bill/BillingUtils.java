package com.fenvabex.googlemax.bill;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.common.collect.ImmutableList;
import com.fenvabex.googlemax.BillingManager;
import com.fenvabex.ads.googlemax.LBMaxAdsId;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.iap.billing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

/***
 * 支付校验类,用于Google支付 服务端校验,以及内购回调
 *
 */
public class BillingUtils implements ProductDetailsResponseListener, SkuDetailsResponseListener {
    private static final String LOG_TAG = "WJUtils##" + "FENVABEX_GP_IAB";
    /**
     * Set by the constructor from LBMaxAdsId and shared by every instance because it is static; it
     * is appended to each success callback and passed to sendAfAction.
     */
    private static String BASE_64_ENCODED_PUBLIC_KEY = "";

    //订阅信息及兑现类商品的本地存储键
    private static final String SUBS_PURCHASE_TIME_KEY = "SubscriptionPurchaseTime";
    /**
     * Shared preference keys: onQueryPurchasesFinished writes purchase time "0" and expiry "-1"
     * when no validated subscription is found, checkSubscriptionStatus reads the expiry, and
     * syncIabInfo writes the owned entitlement list.
     */
    private static final String SUBS_EXPIRY_TIME_KEY = "SubscriptionExpiryTime";
    private static final String OWNED_ENTITILEMENT_KEY = "OwnedEntitlement";

    /** 发送给C++的购买校验成功消息id **/
    private static final int _ACTION_APPSFLYER_PURCHASE_VALIDATOR = 7115;
    /**
     * Static, so one callback set through setIabJniCallback serves all instances; several methods
     * check it for null and return quietly when it is unset.
     */
    private static BillingManager.IabJniCallbackInterface mIabJniCallback;

    /**
     * Phase of detail loading; getProductDetails and getSkuDetails return null until it reaches
     * SKU_SYNC_SUBS_FINISHED, and startQuery reloads details only while it is
     * SKU_SYNC_NOT_STARTED.
     */
    private SkuSyncStatus mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_NOT_STARTED;

    /** 产品列表 **/
    private ArrayList<String> mOriginalConsumableSkuList = new ArrayList<String>();
    /**
     * Product id lists filled by LocalIabInfoUtils.readLocalIabInfo in querySkuDetailsOnStart;
     * membership in them decides how a purchase is handled, and handlePurchaseLocal treats an id
     * found in neither the consumable nor the entitlement list as a subscription.
     */
    private ArrayList<String> mOriginalEntitlementSkuList = new ArrayList<String>();
    private ArrayList<String> mOriginalSubsSkuList = new ArrayList<String>();

    /** 产品详情表 **/
    private HashMap<String, ProductDetails> mInAppProductDetailsMap = new HashMap<String, ProductDetails>();
    /**
     * Detail maps keyed by product id, filled by onProductDetailsResponse when ProductDetails is
     * supported; price lookups for validation read only the in-app map.
     */
    private HashMap<String, ProductDetails> mSubsProductDetailsMap = new HashMap<String, ProductDetails>();

    /** sku_detail表 **/
    private HashMap<String, SkuDetails> mInAppSkuDetailsMap = new HashMap<String, SkuDetails>();
    /**
     * Same role as the ProductDetails maps, filled by onSkuDetailsResponse on clients without
     * ProductDetails support.
     */
    private HashMap<String, SkuDetails> mSubsSkuDetailsMap = new HashMap<String, SkuDetails>();

    /**
     * 已拥有的兑现类商品列表
     */
    private HashSet<String> mOwnedEntitlements = new HashSet<String>();

    /** Google Play 结算客户端 **/
    private BillingClient mBillingClient;
    /**
     * 服务器校验用
     **/
    private ArrayList<Purchase> mValidatorPurchase = new ArrayList<>();
    /**
     * mValidatorPurchase holds purchases awaiting a validation result and is read from its end;
     * this list holds entitlement purchases found by onQueryPurchasesFinished that still need
     * validation and is read from its start.
     */
    private ArrayList<Purchase> mValidatorOnOriginal = new ArrayList<>();
    /**
     * Routes the next validation result in handlePurchaseLocal: true sends it to the head of
     * mValidatorOnOriginal, false to the end of mValidatorPurchase. handlePurchase and
     * validateUnfinishedTransaction clear it, and onQueryPurchasesFinished sets it.
     */
    boolean isOriginalEntitlement = false;

    /**
     * Id of the product last passed to initiatePurchaseFlow or picked by
     * validateUnfinishedTransaction; non-success callbacks report this id, and a later
     * queryPurchases(true) consumes a consumable that matches it.
     */
    private String mCurrentPurchaseSkuId = null;
    /**
     * 记录待消耗的商品token
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Activity used for launching the billing flow, reading strings, showing alerts and accessing
     * shared preferences.
     */
    private Activity mActivity;
    // 最近一次校验成功的商品id
    private String mCurrentValidationPurchaseSkuId = null;
    /**
     * 记录美元价格
     **/
    private String usdAmount = "";
    /**
     * 记录购买时间戳
     **/
    private String purchaseUnix = "";

    /**
     * Set by each queryPurchases call; it is true only through finishTransaction and the
     * already-owned consumable path, and it lets onQueryPurchasesFinished consume matching
     * consumables.
     */
    private boolean mConsumeWhenQueryFinished = false;
    /**
     * Set once, after the first startup purchase query; syncIabInfo does nothing until then.
     */
    private boolean mQueryOnStartUpFinished = false;
    /**
     * Set by enableConsumeEntitlementInTesting; it makes onQueryPurchasesFinished consume
     * validated entitlements instead of acknowledging them and adding them to mOwnedEntitlements.
     */
    private boolean mConsumeEntitlementInTesting = false;


    /**
     * Outcome codes; the integer value, not the name, goes into callback strings, so UserCancelled
     * is sent as 100.
     */
    public enum IabResult {
        Success(0),
        RepeatedPurchase(1),
        UserCancelled(100),
        InvalidReceipt(200),//服务器校验已退款
        ValidationFailed(210),//服务端校验失败
        NoUnfinishedTransaction(220),
        InvalidSku(300),
        Other(400);

        private int value;

        IabResult(int value) {
            this.value = value;
        }
    }

    //google库存同步阶段
    public enum SkuSyncStatus {
        /**
         * Detail loading moves from NOT_STARTED to INAPP_FINISHED after the in-app reply, then to
         * SUBS_FINISHED after the subscription reply; a failed reply sets it back to NOT_STARTED.
         */
        SKU_SYNC_NOT_STARTED(0),
        SKU_SYNC_INAPP_FINISHED(1),
        SKU_SYNC_SUBS_FINISHED(2);

        private int value;

        SkuSyncStatus(int value) {
            this.value = value;
        }
    }

    //回调代码
    public enum IabCallbackAction {
        /**
         * The integer value starts every callback string: 12100 for entitlement sync, 12110 for
         * purchase results and 12200 for subscription status.
         */
        SyncFinished(12100),
        PurchaseFinished(12110),
        SubscriptionStatusChecked(12200);

        private int value;

        IabCallbackAction(int value) {
            this.value = value;
        }
    }

    /**
     * Receives the server validator's reply; onSuccess gets the raw response body, which
     * fenvabexGoogleServices parses as JSON with a nested "data" string.
     */
    public interface ValidatorCallback {
        void onSuccess(String response);

        void onFailure(Throwable throwable);
    }

    //回调参数分隔符
    private static final String IabJniParamSeparator = "##@##";

    /**
     * Needs an Activity for the billing flow and preferences; it does not touch the billing
     * client, so startQuery must run before any query or purchase.
     */
    public BillingUtils(Activity aContext) {
        mActivity = aContext;
        BASE_64_ENCODED_PUBLIC_KEY = LBMaxAdsId.GOOGLE_IAB_SIGNATURE_BASE64;
    }

    /**
     * Wraps one purchases query per product type; queryPurchases calls it twice, once for INAPP
     * and once for SUBS.
     */
    public class AsyncTaskExecutor {
        void executeAsyncTask(String aSkuType) {
            // The query is deferred in a Runnable so InitBillingClient.executeServiceRequest
            // decides when it runs against the client.
            Runnable lRunnable = () -> mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(aSkuType).build(),
                    (billingResult, purchases) -> {
                        Log.i(LOG_TAG, "Querying " + aSkuType + " result code: " + billingResult.getResponseCode());
                        // A bad response code is only logged; the result still goes to
                        // onAsyncTaskCompleted, so the latch in queryPurchases is counted down and
                        // the waiting thread is released.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.w(LOG_TAG, "Querying result code (" + billingResult.getResponseCode() + ") was bad - " + aSkuType);
                        }
                        onAsyncTaskCompleted(purchases);
                    });
            InitBillingClient.getInstance().executeServiceRequest(lRunnable);
        }
    }

    /**
     * A single executor reused for every queryPurchases call.
     */
    private final AsyncTaskExecutor taskExecutor = new AsyncTaskExecutor();
    /**
     * Replaced with a fresh count of two on each queryPurchases call; onAsyncTaskCompleted counts
     * it down once per product type.
     */
    private CountDownLatch countDownLatch;

    /**
     * Collects purchases from both product-type queries; it is a CopyOnWriteArrayList so the two
     * result callbacks can add to it while the waiting thread later iterates it.
     */
    private final List<Purchase> queryPurchasesList = new CopyOnWriteArrayList<>();

    /**
     * Called from each purchases query callback; each query must reach it once so the count of two
     * drops to zero.
     */
    public void onAsyncTaskCompleted(List<Purchase> purchases) {
        queryPurchasesList.addAll(purchases);
        countDownLatch.countDown();
    }


    /**
     * 启动BillingClient过程中的查询
     **/
    public void querySkuDetailsOnStart() {
        // Fills the three product id lists from local storage; these lists decide which detail
        // queries run next.
        LocalIabInfoUtils.readLocalIabInfo(mActivity, mOriginalConsumableSkuList, mOriginalEntitlementSkuList, mOriginalSubsSkuList);
        //查询一次性商品
        List<String> lOriginalInAppList = new ArrayList<String>();
        // Consumable and entitlement ids share one INAPP query; subscriptions are queried
        // afterwards from the detail response callback.
        lOriginalInAppList.addAll(mOriginalConsumableSkuList);
        lOriginalInAppList.addAll(mOriginalEntitlementSkuList);
        if (!lOriginalInAppList.isEmpty()) {
            Log.d(LOG_TAG, "Query InApp IAB Item. Count : " + lOriginalInAppList.size());
            // Passes this object as both listeners, so whichever API isProductDetailsSupported
            // picks calls back into onProductDetailsResponse or onSkuDetailsResponse.
            querySkuDetailsAsync(BillingClient.ProductType.INAPP, lOriginalInAppList, this, this);
        } else if (!mOriginalSubsSkuList.isEmpty()) {
            //只有订阅商品
            mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_INAPP_FINISHED;
            // With no in-app ids, the status was moved to SKU_SYNC_INAPP_FINISHED just before, so
            // the response callback treats this reply as the subscription phase.
            Log.d(LOG_TAG, "Query Subscription Item. Count : " + mOriginalSubsSkuList.size());
            querySkuDetailsAsync(BillingClient.ProductType.SUBS, mOriginalSubsSkuList, this, this);
        } else {
            Log.w(LOG_TAG, "No IAB Item in productInfo.plist. Please Check the File");
            // With no ids at all, loading finishes at once: the empty maps are written to the
            // cache file, and the purchase query still runs so ownership and subscription state
            // are refreshed.
            mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_SUBS_FINISHED;//该步骤结束
            //写缓存文件
            LocalIabInfoUtils.writeCacheIabFile(mActivity,
                    isProductDetailsSupported(), mInAppProductDetailsMap, mSubsProductDetailsMap, mInAppSkuDetailsMap, mSubsSkuDetailsMap);
            queryPurchases(false);
        }
    }

    /**
     * 查找商品详情
     *
     * @param aSkuId
     * @return 返回查询结果
     */
    public ProductDetails getProductDetails(String aSkuId, String productType) {
        // Returns null for any id until both phases have finished, so a purchase attempted during
        // loading is reported as Other by initiatePurchaseFlow.
        if (mSkuDetailsSyncStatus != SkuSyncStatus.SKU_SYNC_SUBS_FINISHED) {
            return null;
        }
        // 查找商品详情 需要有详情记录
        if (productType.equals(BillingClient.ProductType.INAPP) && mInAppProductDetailsMap.containsKey(aSkuId)) {
            return mInAppProductDetailsMap.get(aSkuId);
        }
        if (productType.equals(BillingClient.ProductType.SUBS) && mSubsProductDetailsMap.containsKey(aSkuId)) {
            return mSubsProductDetailsMap.get(aSkuId);
        }
        return null;
    }

    /**
     * Same lookup as getProductDetails but against the SkuDetails maps, with the same null result
     * before loading ends or for an unknown id or type.
     */
    public SkuDetails getSkuDetails(String aSkuId, String productType) {
        if (mSkuDetailsSyncStatus != SkuSyncStatus.SKU_SYNC_SUBS_FINISHED) {
            return null;
        }

        if (productType.equals(BillingClient.ProductType.INAPP) && mInAppSkuDetailsMap.containsKey(aSkuId)) {
            return mInAppSkuDetailsMap.get(aSkuId);
        }

        if (productType.equals(BillingClient.ProductType.SUBS) && mSubsSkuDetailsMap.containsKey(aSkuId)) {
            return mSubsSkuDetailsMap.get(aSkuId);
        }
        return null;
    }


    /**
     * Launch the Google billing purchase UI, guide user to pay
     *
     * @param aSkuId The SKU id for purchase
     */
    public void initiatePurchaseFlow(String aSkuId) {
        // The product type is inferred from the local subscription list; any id not listed there,
        // including an unknown id, is looked up as INAPP.
        String productType = mOriginalSubsSkuList.contains(aSkuId) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        initiatePurchaseFlow(aSkuId, productType);
    }

    /**
     * Delegates with no old product id.
     */
    public void initiatePurchaseFlow(String aSkuId, String productType) {
        initiatePurchaseFlow(aSkuId, null,productType);
    }
    /**
     * Launch the Google billing purchase UI, guide user to pay
     *
     * @param aSkuId The SKU id for purchase
     */
    public void initiatePurchaseFlow(final String aSkuId, final String aOldSkuId, final String productType) {
        // Recorded before any check, so the failure callbacks below report this id.
        mCurrentPurchaseSkuId = aSkuId;

        // A product still waiting for a validation result cannot be bought again: the caller gets
        // ValidationFailed (210) and no billing flow starts. Only the first product of each
        // pending purchase is compared.
        if (mValidatorPurchase != null && !mValidatorPurchase.isEmpty()) {
            for (Purchase lPurchase : mValidatorPurchase) {
                String skuId = lPurchase.getProducts().get(0);
                if (skuId.equals(aSkuId)) {
                    // 该商品仍在待校验列表中
                    sendPurchaseResultWithSDKValidation(null, IabResult.ValidationFailed);
                    return;
                }
            }
        }
        // Evaluated at call time; before startQuery mBillingClient is null, so this returns false
        // and the SkuDetails branch runs.
        if (isProductDetailsSupported()) {
            ProductDetails lProductDetails = getProductDetails(aSkuId,productType);
            // Null means loading has not finished or has failed, or the id or type is unknown.
            if (lProductDetails == null) {
                Log.e(LOG_TAG, "Unknown SKU " + aSkuId + " For Purchase.");
                sendPurchaseResultWithSDKValidation(null, IabResult.Other);
                return;
            }

            //发起内购
            ValidatorPurchase.cachePurchaseID(mCurrentPurchaseSkuId);//记录购买到缓存
            // The product id was cached just before this so onQueryPurchasesFinished can recover
            // the purchase if no purchase update arrives; the update listener clears the cache.
            // aOldSkuId is only logged, so no replacement parameters are set.
            Runnable lRunnable = () -> {
                Log.d(LOG_TAG, "Launching in-app purchase flow. Replace old SKU? " + (aOldSkuId != null));
                // One product per flow; the result comes back through mPurchasesUpdatedListener,
                // not from launchBillingFlow.
                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder()
                                .setIsOfferPersonalized(true)
                                .setProductDetailsParamsList(
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(lProductDetails)
                                                        .build()
                                        )
                                )
                                .build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            };
            InitBillingClient.getInstance().executeServiceRequest(lRunnable);
        } else {
            SkuDetails lSkuDetails = getSkuDetails(aSkuId,productType);
            if (lSkuDetails == null) {
                Log.e(LOG_TAG, "Unknown SKU " + aSkuId + " For Purchase.");
                sendPurchaseResultWithSDKValidation(null, IabResult.Other);
                return;
            }

            //发起内购
            ValidatorPurchase.cachePurchaseID(mCurrentPurchaseSkuId);//记录购买到缓存
            // Same launch as above, using the SkuDetails parameters instead.
            Runnable lRunnable = () -> {
                Log.d(LOG_TAG, "Launching in-app purchase flow. Replace old SKU? " + (aOldSkuId != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(lSkuDetails)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            };
            InitBillingClient.getInstance().executeServiceRequest(lRunnable);
        }
    }

    /**
     * 获取BillingClient后查询商品详情或已购商品
     **/
    public void startQuery() {
        // Takes the client owned by InitBillingClient; every later billing call in this class goes
        // through this field.
        mBillingClient = InitBillingClient.getInstance().mBillingClient;
        // A first call, or a call after loading failed, loads product details; later calls only
        // query purchases again.
        if (mSkuDetailsSyncStatus == SkuSyncStatus.SKU_SYNC_NOT_STARTED) {
            querySkuDetailsOnStart();
        } else {
            queryPurchases(false);
        }
    }

    /**
     * Builds the request for whichever API the client supports and queues it; the matching
     * listener receives the reply and advances mSkuDetailsSyncStatus.
     */
    public void querySkuDetailsAsync(String productType, List<String> aSkuList,
                                     ProductDetailsResponseListener aProductDetailsResponseListener,
                                     SkuDetailsResponseListener aSkuDetailsResponseListener) {
        if (isProductDetailsSupported()) {
            //使用ProductDetails查询
            Runnable lRunnable = () -> {
                // perform the querying of product details.
                QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();

                // 转换成系统的商品列表参数
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                // Every id gets the same product type, so in-app and subscription ids have to be
                // queried in separate calls.
                for (String skuId : aSkuList) {
                    products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuId)
                            .setProductType(productType).build());
                }

                builder.setProductList(products);
                QueryProductDetailsParams queryProductDetailsParams = builder.build();

                // 异步查询商品详细
                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams, aProductDetailsResponseListener);
            };
            InitBillingClient.getInstance().executeServiceRequest(lRunnable);
        } else {
            //使用旧版SkuDetails查询
            Runnable lRunnable = () -> {
                // The SkuDetails request takes the id list and the type directly.
                SkuDetailsParams.Builder lSkuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                lSkuDetailsParamsBuilder.setSkusList(aSkuList).setType(productType);
                mBillingClient.querySkuDetailsAsync(lSkuDetailsParamsBuilder.build(), aSkuDetailsResponseListener);
            };
            InitBillingClient.getInstance().executeServiceRequest(lRunnable);
        }

    }


    // 补单校验
    public void validateUnfinishedTransaction() {
        // Routes the coming validation result to mValidatorPurchase rather than to
        // mValidatorOnOriginal.
        isOriginalEntitlement = false;
        Log.d(LOG_TAG, "CheckUnfinishedConsumableTransaction() for unity");
        // With nothing pending, the callback carries action 12110 and result 220 followed by an
        // empty trailing field: "12110##@##220##@##".
        if (mValidatorPurchase == null || mValidatorPurchase.isEmpty()) {
            String lCallbackValue = IabCallbackAction.PurchaseFinished.value + IabJniParamSeparator + IabResult.NoUnfinishedTransaction.value + IabJniParamSeparator;
            mIabJniCallback.callIabCSharpFunc(lCallbackValue);
            Log.d(LOG_TAG, "send NoUnfinishedTransaction..");
        } else {
            //对最后一笔待校验订单发起校验
            Purchase purchase = mValidatorPurchase.get(mValidatorPurchase.size() - 1);
            // Only the last pending purchase is validated, and only its first product id;
            // handlePurchaseLocal later applies the result to this same last entry.
            String skuId = purchase.getProducts().get(0);
            Log.d(LOG_TAG, purchase.getPurchaseToken());
            // Set so that a failure callback and a later queryPurchases(true) both refer to this
            // product.
            mCurrentPurchaseSkuId = skuId;
            Log.d(LOG_TAG, "validateUnfinished orderId:" + purchase.getOrderId());
            fenvabexGoogleServices(purchase.getPackageName(), skuId, purchase.getPurchaseToken());
        }
    }

    /**
     * Query the products already purchased
     * Then consume or acknowledge them
     *
     * 查询已购产品同步补单信息
     */
    public void queryPurchases(boolean aConsumeAfterQueryFinished) {
        // Kept in a field because onQueryPurchasesFinished runs later, on another thread.
        mConsumeWhenQueryFinished = aConsumeAfterQueryFinished;
        // clear the list, set up the latchCount
        queryPurchasesList.clear();
        // Each call starts from an empty list and a full count of two, one count for each query
        // below.
        countDownLatch = new CountDownLatch(2);
        taskExecutor.executeAsyncTask(BillingClient.ProductType.INAPP);
        taskExecutor.executeAsyncTask(BillingClient.ProductType.SUBS);
        //等待两个异步查询完成后统一处理
        new Thread(() -> {
            // The wait runs on a new thread so the caller is not blocked; onQueryPurchasesFinished
            // therefore runs on this thread and not on the caller's.
            try {
                // wait for both async tasks to complete
                countDownLatch.await();
                // now we can add the collected history records to the response
                onQueryPurchasesFinished(queryPurchasesList);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; onQueryPurchasesFinished is skipped in this case.
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }).start();
    }


    /**
     * 通过服务器校验购买
     *
     * @param packageName 包名
     * @param id          商品id
     * @param token       商品token
     */
    private void fenvabexGoogleServices(String packageName, final String id, String token) {
        // Price and currency come only from the in-app detail maps; an id missing there returns at
        // once, so no result reaches handlePurchaseLocal and the purchase stays in its pending
        // list.
        String originalCurrency;
        long originalPriceAmount;
        if (isProductDetailsSupported()) {
            ProductDetails productDetails = mInAppProductDetailsMap.get(id);
            if (productDetails == null) {
                return;
            }
            originalCurrency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            originalPriceAmount = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        } else {
            SkuDetails skuDetails = mInAppSkuDetailsMap.get(id);
            if (skuDetails == null) {
                return;
            }
            originalCurrency = skuDetails.getPriceCurrencyCode();
            originalPriceAmount = skuDetails.getPriceAmountMicros();
        }
        // Converts micros to units: 1990000 micros gives 1990000 / 1000000 = 1.99.
        float originalAmount = (float) (originalPriceAmount / 1000000f);

        Log.d(LOG_TAG, "originalCurrency:" + originalCurrency + " ;originalAmount:" + originalAmount);
        // Both callback methods end in handlePurchaseLocal with a result chosen from the reply.
        ValidatorPurchase.fenvabexGoogleServices(packageName, id, token, originalCurrency, originalAmount, new ValidatorCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The "data" field is read as a string and parsed again; a missing field or a
                    // non-JSON body throws JSONException and is reported as ValidationFailed.
                    JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                    int purchaseStatus = dataJson.getInt("purchaseStatus");
                    // The presence test runs on the whole response text while the value is read
                    // from data, so a key found elsewhere but absent from data throws and ends in
                    // ValidationFailed. Both values stay in their fields for later callbacks until
                    // a newer reply replaces them.
                    if (response.contains("usdAmount")) {
                        usdAmount = dataJson.getString("usdAmount");
                        Log.d(LOG_TAG, "usdAmount:" + usdAmount);
                    }
                    if (response.contains("purchaseUnix")) {
                        purchaseUnix = dataJson.getString("purchaseUnix");
                        Log.d(LOG_TAG, "purchaseUnix:" + purchaseUnix);
                    }

                    // 0、10：校验成功 ; -1、1、11：已退款或已过期 ; 其余：校验失败
                    if ((purchaseStatus == 0) || (purchaseStatus == 10)) {
                        // handlePurchaseLocal uses purchaseStatus only to skip sendAfAction when
                        // the status is 10.
                        handlePurchaseLocal(IabResult.Success, purchaseStatus);
                    } else if ((purchaseStatus == -1) || (purchaseStatus == 1) || (purchaseStatus == 11)) {
                        handlePurchaseLocal(IabResult.InvalidReceipt, purchaseStatus);
                    } else {
                        handlePurchaseLocal(IabResult.ValidationFailed, purchaseStatus);
                    }
                } catch (JSONException e) {
                    Log.d(LOG_TAG, "Google Validate onSuccess JSON exception:" + e.getMessage());
                    // handlePurchaseLocal reads the status only on Success, so the -1 passed with
                    // ValidationFailed has no effect.
                    handlePurchaseLocal(IabResult.ValidationFailed, -1);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Validator errors count as ValidationFailed, which keeps consumable and
                // subscription purchases pending in mValidatorPurchase.
                handlePurchaseLocal(IabResult.ValidationFailed, -1);
            }
        });
    }

    //处理新购买,加入待校验列表并发起服务器校验
    private void handlePurchase(Purchase purchase) {
        // Called from the purchase update listener once for each purchase.
        Log.d(LOG_TAG, "Got a verified purchase: " + purchase);
        // 缓存待校验订单号
        if (!TextUtils.isEmpty(purchase.getOrderId())) {
            // The order id is cached as unvalidated so a Success or InvalidReceipt result can
            // remove it later; purchases without an order id are not cached.
            ValidatorPurchase.cacheUnValidatePurchaseID(purchase.getOrderId());
        }

        // A purchase listing several products is added and validated once per product, and each
        // result is applied to the last list entry.
        for (String skuId : purchase.getProducts()) {
            Log.d(LOG_TAG, "handlePurchase skuId is:" + skuId);
            // Purchases that are not PURCHASED are ignored here, so nothing is reported for them.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                mValidatorPurchase.add(purchase);
                isOriginalEntitlement = false;
                // The order matters: the purchase is added before validation because
                // handlePurchaseLocal reads the last entry of mValidatorPurchase as the purchase
                // the result belongs to.
                fenvabexGoogleServices(purchase.getPackageName(), skuId, purchase.getPurchaseToken());
            }
        }

    }

    //根据校验结果处理补单及回调
    private void handlePurchaseLocal(IabResult aVerifyResult, int purchaseStatus) {
        //启动查询时发现的兑现类商品
        if (isOriginalEntitlement) {
            // With no queued startup entitlement, the result is dropped.
            if (mValidatorOnOriginal.isEmpty()) return;
            Purchase lPurchase = mValidatorOnOriginal.get(0);
            String skuId = lPurchase.getProducts().get(0);
            // ValidationFailed keeps the order id in the unvalidated cache.
            if ((aVerifyResult == IabResult.Success || aVerifyResult == IabResult.InvalidReceipt)) {
                //校验结束,移除待校验订单
                ValidatorPurchase.removeUnValidatePurchaseID(lPurchase.getOrderId());
            }

            // For id "vip" with usdAmount "4.99" and no timestamp, the message is
            // "12100##@##vip##@##4.99"; an empty amount or timestamp is left out, not sent as an
            // empty field. mOwnedEntitlements is updated only when the callback is set.
            if (aVerifyResult == IabResult.Success && mIabJniCallback != null) {
                mOwnedEntitlements.add(skuId);
                StringBuilder lMsgBuilder = new StringBuilder();
                lMsgBuilder.append(IabCallbackAction.SyncFinished.value + IabJniParamSeparator).append(skuId);
                //附加美元金额和购买时间戳
                if (!TextUtils.isEmpty(usdAmount)) {
                    lMsgBuilder.append(IabJniParamSeparator).append(usdAmount);
                }
                if (!TextUtils.isEmpty(purchaseUnix)) {
                    lMsgBuilder.append(IabJniParamSeparator).append(purchaseUnix);
                }
                mIabJniCallback.callIabCSharpFunc(lMsgBuilder.toString());

                Log.d(LOG_TAG, "Owned Entitlements : " + lMsgBuilder.toString());


            }
            //已退款,消耗商品
            if (aVerifyResult == IabResult.InvalidReceipt) {
                // An entitlement with an InvalidReceipt result is consumed rather than kept.
                consumeAsync(lPurchase);
            }
            //处理完毕移除
            mValidatorOnOriginal.remove(0);
        } else {
            //发送购买回调与补单处理
            if (mValidatorPurchase == null || mValidatorPurchase.isEmpty()) {
                // Reached when a result arrives while no purchase is pending.
                Log.d(LOG_TAG, "Validator Purchase List is null..");
                return;
            }
            // The result belongs to the newest pending entry, matching the order used in
            // handlePurchase and validateUnfinishedTransaction.
            Purchase lPurchase = mValidatorPurchase.get(mValidatorPurchase.size() - 1);
            String skuId = lPurchase.getProducts().get(0);
            Log.d(LOG_TAG, "Validation Over Purchase Id is:" + lPurchase.getOrderId());
            if (aVerifyResult == IabResult.ValidationFailed) {
                //校验失败不消耗,兑现类商品从待校验列表移除
                if (mOriginalEntitlementSkuList.contains(lPurchase.getProducts().get(0))) {
                    Log.d(LOG_TAG, "del purchase in no ads..");
                    // On ValidationFailed only entitlement purchases leave the list; consumables
                    // and subscriptions stay, which blocks buying them again in
                    // initiatePurchaseFlow and lets validateUnfinishedTransaction send them again.
                    mValidatorPurchase.remove(mValidatorPurchase.size() - 1);
                }
            } else if (aVerifyResult == IabResult.Success) {
                // Status 10 still counts as Success but skips sendAfAction.
                if (purchaseStatus != 10) {
                    sendAfAction(skuId, lPurchase);
                }
                // The entry is removed before the callbacks below; the C++ side receives message
                // 7115 with the product id.
                mValidatorPurchase.remove(mValidatorPurchase.size() - 1);
                //通知C++校验成功
                WJUtils.sendMessageToCpp(_ACTION_APPSFLYER_PURCHASE_VALIDATOR,0,skuId);
                ValidatorPurchase.removeUnValidatePurchaseID(lPurchase.getOrderId());
                // Remembered so that a later queryPurchases(true) consumes this consumable even
                // after mCurrentPurchaseSkuId has moved to another product.
                mCurrentValidationPurchaseSkuId = skuId;
            } else {
                // On InvalidReceipt the purchase leaves the list and the unvalidated cache and is
                // consumed, whatever its type.
                mValidatorPurchase.remove(mValidatorPurchase.size() - 1);
                ValidatorPurchase.removeUnValidatePurchaseID(lPurchase.getOrderId());
                consumeAsync(lPurchase);
            }
            //按商品类型回调结果
            if (mOriginalConsumableSkuList.contains(skuId)) {
                // Dispatch uses the first product id; an id in neither the consumable list nor the
                // entitlement list is handled as a subscription.
                handleConsumablePurchase(lPurchase, skuId, aVerifyResult);
            } else if (mOriginalEntitlementSkuList.contains(skuId)) {
                handleEntitlementPurchase(lPurchase, skuId, aVerifyResult);
            } else {
                handleSubscriptionPurchase(lPurchase, skuId, aVerifyResult);
            }
        }


    }

    /**
     * Reports a purchase event through ValidatorPurchase, skipped when LBMaxUtil reports a debug
     * build; details come from the in-app maps only. Any exception is printed and swallowed, so
     * reporting cannot change the validation flow.
     */
    private void sendAfAction(String skuId, Purchase aPurchase) {
        try {
            if (!LBMaxUtil.isApkInDebug(mActivity.getApplicationContext())) {
                if(isProductDetailsSupported()){
                    ValidatorPurchase.afPurchaseEvent(mActivity, BASE_64_ENCODED_PUBLIC_KEY, mInAppProductDetailsMap.get(skuId), aPurchase);
                }else{
                    ValidatorPurchase.afPurchaseEvent(mActivity, BASE_64_ENCODED_PUBLIC_KEY, mInAppSkuDetailsMap.get(skuId), aPurchase);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //处理消耗类型购买
    private void handleConsumablePurchase(Purchase aPurchase, String aSkuId, IabResult aVerifyResult) {
        // Only PURCHASED purchases are reported; the result, including ValidationFailed or
        // InvalidReceipt, goes straight to the callback.
        if (aPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            sendPurchaseResultWithSDKValidation(aPurchase, aVerifyResult);
        }
    }

    //处理兑现类型购买
    private void handleEntitlementPurchase(Purchase aPurchase, String aSkuId, IabResult aVerifyResult) {
        // Same reporting rule as for consumables; consuming or acknowledging is left to other
        // paths.
        if (aPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            sendPurchaseResultWithSDKValidation(aPurchase, aVerifyResult);
        }
    }

    //处理订阅类型购买
    private void handleSubscriptionPurchase(Purchase aPurchase, String aSkuId, IabResult aVerifyResult) {
        if (aPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Expiry is recalculated from the subscription details whatever the validation result.
            calcSubscriptionExpiryTime(aPurchase, aSkuId);
            //订阅校验成功时以RepeatedPurchase回调
            IabResult lFinalResult = aVerifyResult;
            // A validated subscription is reported as RepeatedPurchase (value 1), so a
            // subscription callback never uses the Success layout with receipt data.
            if (aVerifyResult == IabResult.Success) {
                lFinalResult = IabResult.RepeatedPurchase;
            }
            sendPurchaseResultWithSDKValidation(aPurchase, lFinalResult);
            // Acknowledged after the callback, whatever the validation result, when the purchase
            // is not yet acknowledged.
            boolean isConfirmed = aPurchase.isAcknowledged();
            if (!isConfirmed) {
                //确认未确认的订阅
                acknowledgeAsync(aPurchase);
            }
        }
    }


    //------------------------------------------------------------------------------------------消耗相关处理-------------------------------------------------------------//
    //消耗回调,移除已处理的token
    private final ConsumeResponseListener mConsumeResponseListener =
            new ConsumeResponseListener() {
                // Receives consume results for tokens queued by consumeAsync.
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    Log.i(LOG_TAG, "Purchase Successfully Consumed : " + outToken);
                    // The token is removed whatever the response code, so a later consumeAsync
                    // call can schedule a failed consume again.
                    mTokensToBeConsumed.remove(outToken);
                }
            };

    //异步消耗商品,同一token只安排一次
    public void consumeAsync(Purchase aPurchase) {
        // Duplicates are detected by token; the set is created on first use.
        final String purchaseToken = aPurchase.getPurchaseToken();
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(LOG_TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        //记录待消耗的token
        mTokensToBeConsumed.add(purchaseToken);
        // The token is recorded before the request is queued, so a second call that arrives before
        // the response is skipped.
        Runnable lRunnable = () -> {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            mBillingClient.consumeAsync(consumeParams, mConsumeResponseListener);
        };
        InitBillingClient.getInstance().executeServiceRequest(lRunnable);
    }

    //------------------------------------------------------------------------------------------订阅处理代码段-------------------------------------------------------------//
    public void checkSubscriptionStatus() {
        // Sends "12200##@##" plus the stored expiry, for example "12200##@##-1" after a query
        // found no subscription; "0" is sent when nothing has been stored. With no callback set,
        // nothing is sent.
        if (mIabJniCallback != null) {
            String subscriptionExpiryTime = LBMaxUtil.readSharedPreferences(mActivity, SUBS_EXPIRY_TIME_KEY, "0");
            mIabJniCallback.callIabCSharpFunc(IabCallbackAction.SubscriptionStatusChecked.value + IabJniParamSeparator + subscriptionExpiryTime);
        }
    }

    /**
     * The payload is not used; purchases are queried again with consumption enabled, so
     * consumables that match the current or last validated product are consumed.
     */
    public void finishTransaction(String payload) {
        Log.d(LOG_TAG, "Finish Transaction Call From Unity.");
        queryPurchases(true);
    }

    /**
     * Rebuilds the pending-validation list from the purchases Play still reports, then
     * acknowledges, consumes or records each one; it runs on the latch thread started by
     * queryPurchases.
     */
    private void onQueryPurchasesFinished(List<Purchase> aCurrentPurchaseList) {
        Log.d(LOG_TAG, "Query inventory was successful.");
        // Becomes true only for a validated subscription; if it stays false, the stored
        // subscription time and expiry are reset.
        boolean lFindCurrentSubscription = false;
        if (aCurrentPurchaseList != null) {
            // The list is rebuilt from scratch on each query, so entries whose purchase is no
            // longer reported drop out.
            mValidatorPurchase.clear();
            Iterator<Purchase> lPurchasesIt = aCurrentPurchaseList.iterator();
            while (lPurchasesIt.hasNext()) {
                Purchase lPurchase = lPurchasesIt.next();

                // Purchases in any state other than PURCHASED are skipped entirely.
                if (lPurchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    Log.w(LOG_TAG, "Purchase with Unusual State : " + lPurchase.getPurchaseState());
                    continue;
                }
                //是否为尚未校验的购买
                boolean unValidatorPurchase = ValidatorPurchase.getUnValidatorPurchase(lPurchase, mOriginalSubsSkuList, mOriginalConsumableSkuList, mValidatorPurchase);

                for (String skuId : lPurchase.getProducts()) {
                    Log.d(LOG_TAG, "skuId is: " + skuId);
                    //未收到google购买回调的商品加入补单列表
                    if (!TextUtils.isEmpty(ValidatorPurchase.getPurchaseID())) {
                        // Matches the product cached by initiatePurchaseFlow, which is still set
                        // only if no purchase update arrived; the purchase is queued in
                        // mValidatorPurchase where validateUnfinishedTransaction can pick it up,
                        // and the cache is emptied so the purchase is queued only once.
                        if (ValidatorPurchase.getPurchaseID().equals(skuId)) {
                            Log.d(LOG_TAG, "将未收到google回调的商品加入补单列表中");
                            ValidatorPurchase.cachePurchaseID("");
                            ValidatorPurchase.cacheUnValidatePurchaseID(lPurchase.getOrderId());
                            mValidatorPurchase.add(lPurchase);
                        }
                    }

                    // Consumables are consumed only on queries started with consumption enabled,
                    // and only when they match the product being bought or the last one validated;
                    // all other consumables are left owned.
                    if (mOriginalConsumableSkuList.contains(skuId) && mConsumeWhenQueryFinished) {
                        if (mCurrentPurchaseSkuId != null && mCurrentPurchaseSkuId.equals(skuId)) {
                            Log.d(LOG_TAG, "mCurrentPurchase consumeAsync: " + skuId);
                            consumeAsync(lPurchase);
                        } else if (mCurrentValidationPurchaseSkuId != null && mCurrentValidationPurchaseSkuId.equals(skuId)) {
                            Log.d(LOG_TAG, "mCurrentValidationPurchaseSkuId consumeAsync: " + skuId);
                            consumeAsync(lPurchase);
                        }
                    } else if (mOriginalEntitlementSkuList.contains(skuId)) {
                        // Unvalidated entitlements go to mValidatorOnOriginal and are sent for
                        // validation; each result is applied to the head of that list, so results
                        // are expected in request order.
                        if (unValidatorPurchase) {
                            //未校验的兑现类商品发起服务器校验
                            isOriginalEntitlement = true;
                            mValidatorOnOriginal.add(lPurchase);
                            fenvabexGoogleServices(lPurchase.getPackageName(), skuId, lPurchase.getPurchaseToken());
                        } else {
                            // Validated entitlements are consumed in testing mode; otherwise they
                            // are acknowledged if needed and counted as owned, which syncIabInfo
                            // later reports.
                            if (mConsumeEntitlementInTesting) {
                                consumeAsync(lPurchase);
                            } else {
                                if (!lPurchase.isAcknowledged()) {
                                    acknowledgeAsync(lPurchase);
                                }
                                mOwnedEntitlements.add(skuId);
                            }
                        }
                    } else if (mOriginalSubsSkuList.contains(skuId) && !unValidatorPurchase) {
                        // Only validated subscriptions are acknowledged and counted; unvalidated
                        // ones are skipped here.
                        boolean isConfirmed = lPurchase.isAcknowledged();
                        if (!isConfirmed) {
                            acknowledgeAsync(lPurchase);
                        }

                        // 获取到过期时间并计算
                        calcSubscriptionExpiryTime(lPurchase, skuId);
                        lFindCurrentSubscription = true;
                    }
                }
            }
        }
        // With no validated subscription, the purchase time is stored as "0" and the expiry as
        // "-1".
        if (!lFindCurrentSubscription) {
            LBMaxUtil.writeSharedPreferences(mActivity, SUBS_PURCHASE_TIME_KEY, "0");
            LBMaxUtil.writeSharedPreferences(mActivity, SUBS_EXPIRY_TIME_KEY, "-1");
        }
        //启动时的首次查询完成后同步兑现类商品
        if (!mConsumeWhenQueryFinished && !mQueryOnStartUpFinished) {
            // Only the first query run with consumption disabled triggers the sync; later queries
            // do not, though handlePurchaseLocal still reports entitlements validated afterwards.
            mQueryOnStartUpFinished = true;
            syncIabInfo();
        }
    }

    /**
     * 计算订阅过期时间
     *
     * @param aPurchase
     */
    private void calcSubscriptionExpiryTime(Purchase aPurchase, String aSkuId) {
        // Chooses the ProductDetails or SkuDetails variant to match the maps that were filled.
        if (isProductDetailsSupported()) {
            LocalIabInfoUtils.calcSubscriptionExpiryTimeForProduct(mActivity, mSubsProductDetailsMap, aPurchase, aSkuId);
        } else {
            LocalIabInfoUtils.calcSubscriptionExpiryTime(mActivity, mSubsSkuDetailsMap, aPurchase, aSkuId);
        }
    }

    /**
     * Needs mBillingClient from startQuery; returns true only for an OK response code.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult lResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (lResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(LOG_TAG, "areSubscriptionsSupported() got an error response: " + lResult.getResponseCode());
        }
        return lResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    //-----------------------------------------------------------------------------------------------确认代码---------------------------------------------------------------//
    private final AcknowledgePurchaseResponseListener mAcknowledgePurchaseResponseListener =
            new AcknowledgePurchaseResponseListener() {
                // Only logs the result; this listener does not retry a failed acknowledgement.
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d(LOG_TAG, "Acknowledge Purchase Result : " + billingResult.getResponseCode());
                }
            };
    /**
     * Unlike consumeAsync there is no duplicate check, so each call queues a request for the
     * token.
     */
    public void acknowledgeAsync(Purchase aPurchase) {
        final String purchaseToken = aPurchase.getPurchaseToken();
        Runnable lRunnable = new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mAcknowledgePurchaseResponseListener);
            }
        };
        InitBillingClient.getInstance().executeServiceRequest(lRunnable);
    }

    //购买结束回调
    public void sendPurchaseResultWithSDKValidation(Purchase aPurchase, IabResult aIabResult) {
        // A Success without a purchase is dropped, because the message needs the purchase's JSON,
        // signature and token.
        if (aIabResult == IabResult.Success && aPurchase == null) {
            Log.w(LOG_TAG, "Iab Result is Successful but Purchase is null");
            return;
        }
        // With no callback set, the result is only logged and not kept.
        if (mIabJniCallback == null) {
            Log.w(LOG_TAG, "Unity Callback is not set.");
            return;
        }
        if (aIabResult == IabResult.Success) {
            // Sends one message per product in the purchase. Field order is action 12110, result
            // 0, product id, key, original JSON, signature, token, usdAmount, then purchaseUnix if
            // set; usdAmount is always present, though it may be empty.
            for (String skuId : aPurchase.getProducts()) {
                Log.d(LOG_TAG, "CallBack skuId is:" + skuId);
                StringBuilder lMsgBuilder = new StringBuilder();
                lMsgBuilder.append(IabCallbackAction.PurchaseFinished.value + IabJniParamSeparator)
                        // 回调成功
                        .append(IabResult.Success.value + IabJniParamSeparator)
                        // 商品id
                        .append(skuId + IabJniParamSeparator)
                        // 公钥
                        .append(BASE_64_ENCODED_PUBLIC_KEY + IabJniParamSeparator)
                        // 原始jsonString数据
                        .append(aPurchase.getOriginalJson() + IabJniParamSeparator)
                        // Signature
                        .append(aPurchase.getSignature() + IabJniParamSeparator)
                        // 发起订单的Token
                        .append(aPurchase.getPurchaseToken() + IabJniParamSeparator)
                        // 美元金额
                        .append(usdAmount);
                //增加回调时间戳
                if (!TextUtils.isEmpty(purchaseUnix)) {
                    lMsgBuilder.append(IabJniParamSeparator)
                            .append(purchaseUnix);
                }
                mIabJniCallback.callIabCSharpFunc(lMsgBuilder.toString());
            }
        } else {
            // The non-success layout is action, result value and product id, and it uses
            // mCurrentPurchaseSkuId instead of the purchase: a cancel of "coins" gives
            // "12110##@##100##@##coins", and the id is "null" when no purchase was started.
            mIabJniCallback.callIabCSharpFunc(IabCallbackAction.PurchaseFinished.value + IabJniParamSeparator + aIabResult.value + IabJniParamSeparator + mCurrentPurchaseSkuId);
        }
    }

    /**
     * 启动查询完成后,将已拥有的兑现类商品同步给Unity
     */
    public void syncIabInfo() {
        // Does nothing before the first startup purchase query has finished, because ownership is
        // not yet known.
        if (!mQueryOnStartUpFinished) {
            return;
        }
        String lEntitlements = "";
        // Owned ids are joined with "|||": {"a","b"} gives "a|||b|||", and dropping the last three
        // characters leaves "a|||b". The order follows HashSet iteration.
        if (!mOwnedEntitlements.isEmpty()) {
            StringBuffer lSb = new StringBuffer();
            Iterator entitlement = mOwnedEntitlements.iterator();
            while (entitlement.hasNext()) {
                lSb.append(entitlement.next()).append("|||");
            }
            lEntitlements = lSb.substring(0, lSb.length() - 3);
            // The joined list is stored only when it is not empty; with no entitlements the stored
            // value is left unchanged and the marker NoEntitlement is sent instead.
            LBMaxUtil.writeSharedPreferences(mActivity, OWNED_ENTITILEMENT_KEY, lEntitlements);
        } else {
            lEntitlements = "NoEntitlement";
        }
        // Sends "12100##@##" plus the list, for example "12100##@##a|||b".
        if (mIabJniCallback != null) {
            StringBuilder lMsgBuilder = new StringBuilder();
            lMsgBuilder.append(IabCallbackAction.SyncFinished.value + IabJniParamSeparator).append(lEntitlements);
            mIabJniCallback.callIabCSharpFunc(lMsgBuilder.toString());
            Log.d(LOG_TAG, "Owned Entitlements : " + lMsgBuilder.toString());
        }
    }

    /**
     * The field is static, so the callback set here is shared across instances.
     */
    public void setIabJniCallback(BillingManager.IabJniCallbackInterface aIabJniCallback) {
        mIabJniCallback = aIabJniCallback;
    }

    // Debug builds consume owned entitlements instead of keeping them, so they can be bought again.
    public void enableConsumeEntitlementInTesting() {
        // Takes effect on the next onQueryPurchasesFinished.
        mConsumeEntitlementInTesting = true;
    }

    //是否支持ProductDetails接口
    public boolean isProductDetailsSupported() {
        // Before startQuery sets the client, the SkuDetails path is chosen; the feature check runs
        // again on every call.
        if (mBillingClient == null) {
            return false;
        }
        return mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }


    /**
     * 旧版SkuDetails查询回调
     *
     * @param aResultInApp
     * @param aInAppInventory
     */
    @Override
    public void onSkuDetailsResponse(BillingResult aResultInApp, List<SkuDetails> aInAppInventory) {
        // Handles the SkuDetails reply for both phases; the current phase, not the reply, decides
        // whether the reply holds in-app or subscription details.
        Log.d(LOG_TAG, "onSkuDetailsResponse()-----SkuDetails");
        if (aResultInApp.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (mSkuDetailsSyncStatus == SkuSyncStatus.SKU_SYNC_NOT_STARTED) {
                // An empty or null in-app reply returns without changing the phase, so loading
                // stops here and getSkuDetails keeps returning null until a later startQuery.
                if (aInAppInventory != null && aInAppInventory.size() != 0) {
                    // 保存所有消耗性产品和兑现类产品
                    for (SkuDetails skuDetails : aInAppInventory) {
                        Log.d(LOG_TAG, "InApp Sku Detail : " + skuDetails);
                        mInAppSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                } else {
                    return;
                }
                // With subscriptions listed, the phase advances and the subscription query starts;
                // otherwise loading ends, the cache is written and purchases are queried.
                if (!mOriginalSubsSkuList.isEmpty()) {
                    mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_INAPP_FINISHED;
                    //查询订阅
                    querySkuDetailsAsync(BillingClient.ProductType.SUBS, mOriginalSubsSkuList, this, this);
                } else {
                    //没有订阅商品 则sku详情同步结束
                    mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_SUBS_FINISHED;//该步骤结束
                    LocalIabInfoUtils.writeCacheIabFile(mActivity,
                            isProductDetailsSupported(),mInAppProductDetailsMap, mSubsProductDetailsMap, mInAppSkuDetailsMap, mSubsSkuDetailsMap);
                    //  用于补单和恢复购买
                    queryPurchases(false);
                }
            } else if (mSkuDetailsSyncStatus == SkuSyncStatus.SKU_SYNC_INAPP_FINISHED) {
                //查询订阅返回值
                for (SkuDetails skuDetails : aInAppInventory) {
                    Log.d(LOG_TAG, "Subscription Sku Detail : " + skuDetails);
                    mSubsSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                // The phase reaches SUBS_FINISHED only after the subscription map is filled, so
                // the getters see complete data.
                mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_SUBS_FINISHED;
                //从google获取商品信息 成功写缓存文件
                LocalIabInfoUtils.writeCacheIabFile(mActivity,
                        isProductDetailsSupported(),mInAppProductDetailsMap,mSubsProductDetailsMap, mInAppSkuDetailsMap, mSubsSkuDetailsMap);
                // 用于补单和恢复购买
                queryPurchases(false);
            }
        } else {
            // Any failure clears both SkuDetails maps and resets the phase, so the next startQuery
            // reloads from the beginning.
            Log.d(LOG_TAG, "QUERY SKU Detail Failed. Status Code : " + aResultInApp.getResponseCode() + ". Message : " + aResultInApp.getDebugMessage() + ". Phase : " + mSkuDetailsSyncStatus);
            // 每次清空列表避免出现脏数据不同步
            mInAppSkuDetailsMap.clear();
            mSubsSkuDetailsMap.clear();
            // 全部重置
            mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_NOT_STARTED;
        }
    }



    /**
     * ProductDetails version of onSkuDetailsResponse with the same phase steps; unlike that
     * handler, an empty in-app reply still advances the phase.
     */
    @Override
    public void onProductDetailsResponse(BillingResult aResultInApp, List<ProductDetails> aInAppInventory) {
        Log.d(LOG_TAG, "onProductDetailsResponse()-----ProductDetails");
        if (aResultInApp.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (mSkuDetailsSyncStatus == SkuSyncStatus.SKU_SYNC_NOT_STARTED) {
                // 保存所有消耗性产品和兑现类产品
                for (ProductDetails productDetails : aInAppInventory) {
                    Log.d(LOG_TAG, "InApp Sku Detail : " + productDetails);
                    mInAppProductDetailsMap.put(productDetails.getProductId(), productDetails);
                }
                if (mOriginalSubsSkuList.size() > 0) {
                    mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_INAPP_FINISHED;
                    //查询订阅
                    querySkuDetailsAsync(BillingClient.ProductType.SUBS, mOriginalSubsSkuList, this, this);
                } else {
                    //没有订阅商品 则sku详情同步结束
                    mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_SUBS_FINISHED;//该步骤结束
                    LocalIabInfoUtils.writeCacheIabFile(mActivity,
                            isProductDetailsSupported(), mInAppProductDetailsMap, mSubsProductDetailsMap, mInAppSkuDetailsMap, mSubsSkuDetailsMap);
                    //  用于补单和恢复购买
                    queryPurchases(false);
                }
            } else if (mSkuDetailsSyncStatus == SkuSyncStatus.SKU_SYNC_INAPP_FINISHED) {
                //查询订阅返回值
                for (ProductDetails productDetails : aInAppInventory) {
                    Log.d(LOG_TAG, "Subscription Sku Detail : " + productDetails);
                    mSubsProductDetailsMap.put(productDetails.getProductId(), productDetails);
                }
                // Set after the subscription map is filled, then the cache is written and
                // purchases are queried once.
                mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_SUBS_FINISHED;
                //从google获取商品信息 成功写缓存文件
                LocalIabInfoUtils.writeCacheIabFile(mActivity,
                        isProductDetailsSupported(), mInAppProductDetailsMap, mSubsProductDetailsMap, mInAppSkuDetailsMap, mSubsSkuDetailsMap);
                // 用于补单和恢复购买
                queryPurchases(false);
            }
        } else {
            // Clears only the ProductDetails maps; the SkuDetails maps are left untouched.
            Log.d(LOG_TAG, "QUERY SKU Detail Failed. Status Code : " + aResultInApp.getResponseCode() + ". Message : " + aResultInApp.getDebugMessage() + ". Phase : " + mSkuDetailsSyncStatus);
            // 每次清空列表避免出现脏数据不同步
            mInAppProductDetailsMap.clear();
            mSubsProductDetailsMap.clear();
            // 全部重置
            mSkuDetailsSyncStatus = SkuSyncStatus.SKU_SYNC_NOT_STARTED;
        }
    }



    /**
     * 购买新商品回调,两种可能性
     * 1.手动购买
     * 2.补单
     */
    public PurchasesUpdatedListener mPurchasesUpdatedListener =
            (purchaseResult, purchase) -> {
                //清除购买中的商品缓存
                ValidatorPurchase.cachePurchaseID("");
                // The cached product id is cleared first so onQueryPurchasesFinished does not
                // treat a purchase that did report back as missed.
                Log.d(LOG_TAG, "Purchase Result - Code : " + purchaseResult.getResponseCode() + ", Message : " + purchaseResult.getDebugMessage());
                if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Each purchase in an OK update goes through handlePurchase and server
                    // validation before any callback is sent.
                    for (Purchase lPurchase : purchase) {
                        handlePurchase(lPurchase);
                    }
                } else if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // An already-owned consumable is reported as RepeatedPurchase and then
                    // consumed by queryPurchases(true), because mCurrentPurchaseSkuId matches it
                    // there.
                    if (mOriginalConsumableSkuList.contains(mCurrentPurchaseSkuId)) {
                        //消耗类商品重复购买:回调后重新查询库存并消耗
                        sendPurchaseResultWithSDKValidation(null, IabResult.RepeatedPurchase);
                        queryPurchases(true);
                    } else {
                        // For other products an alert is shown and RepeatedPurchase is reported,
                        // without a new query.
                        String lTitle = mActivity.getString(R.string.purchase_success_title);
                        String lMessage = mActivity.getString(R.string.purchase_owned_msg);
                        LBMaxUtil.alert(mActivity, lTitle, lMessage);
                        sendPurchaseResultWithSDKValidation(null, IabResult.RepeatedPurchase);
                    }
                } else {
                    // Every other code shows the failure alert, including user cancellation.
                    String lTitle = mActivity.getString(R.string.purchase_fail_title);
                    String lMessage = mActivity.getString(R.string.purchase_fail_msg);
                    LBMaxUtil.alert(mActivity, lTitle, lMessage);
                    // Cancellation maps to UserCancelled (100); every other code maps to Other
                    // (400).
                    if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        sendPurchaseResultWithSDKValidation(null, IabResult.UserCancelled);
                    } else {
                        sendPurchaseResultWithSDKValidation(null, IabResult.Other);
                    }
                }
            };
}
