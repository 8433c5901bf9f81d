/*
 * Picks one device identifier for the app by trying a fixed series of providers until one returns
 * a value, then stores it and notifies the registered callbacks. Setup uses chained calls.
 * setContext and setOptions must both run before initUniqueId or getIdProvider, because they fill
 * lateinit fields. initUniqueId only posts the first message. The main-looper handler runs each
 * step, and each failure posts the next message code. The result is kept in auidInfo and read
 * synchronously through getUniqueIdInfo.
 */
package com.fenvabex.auid

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.fenvabex.auid.bean.AuidInfo
import com.fenvabex.auid.bean.AuidType
import com.fenvabex.auid.idprovider.AndroidIdProvider
import com.fenvabex.auid.idprovider.GoogleAdIdProvider
import com.fenvabex.auid.idprovider.GoogleAppSetIdProvider
import com.fenvabex.auid.idprovider.ImeiIdProvider
import com.fenvabex.auid.idprovider.OaidProvider
import com.fenvabex.auid.idprovider.PseudoIdProvider
import com.fenvabex.auid.idprovider.ThirdPlatformIdProvider
import com.fenvabex.auid.idprovider.UniqueIdProvider
import com.fenvabex.auid.utils.AuidLog

object AuidManager {

    /**
     * Receives the chosen id once a step succeeds; nothing is called when every step fails.
     */
    interface Callback {
        fun onIdFinish(idInfo: AuidInfo)
    }

    private lateinit var context: Context
    /**
     * These are filled by setOptions; reading any provider before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var oaidProvider: OaidProvider
    private lateinit var googleIdProvider: GoogleAdIdProvider
    private lateinit var googleAppSetIdProvider: GoogleAppSetIdProvider
    private lateinit var androidIdProvider: AndroidIdProvider
    private lateinit var imeiIdProvider: ImeiIdProvider
    private lateinit var pseudoIdProvider: PseudoIdProvider

    /**
     * Starts as an empty id with type UNKNOWN, and isUniqueIdInitialized uses this type to tell
     * whether a step has succeeded yet.
     */
    private var auidInfo: AuidInfo = AuidInfo("", AuidType.UNKNOWN)
    /**
     * A set, so registering the same callback object twice still gives one notification per
     * result.
     */
    private val callbackSet = mutableSetOf<Callback>()

    /**
     * Assigned in init on the main looper, so every chain step, and every synchronous provider
     * call inside it, runs on the main thread.
     */
    private lateinit var idHandler: Handler

    /**
     * Message codes read by handleMessage. Each code starts one provider step, and WHAT_ID_FAILED
     * only logs.
     */
    private const val WHAT_ID_FAILED = 1000
    private const val WHAT_OAID = 1001
    private const val WHAT_GOOGLE_AD_ID = 1002
    private const val WHAT_GOOGLE_APP_SET_ID = 1003
    private const val WHAT_IMEI = 1004
    private const val WHAT_ANDROID_ID = 1005
    @Deprecated("Open Id 被弃用")
    private const val WHAT_OPEN_ID = 1006
    private const val WHAT_PSEUDO_ID = 1007

    /**
     * The code a third-party provider reports when it got an id; any other code moves the chain on
     * to the next step.
     */
    private const val CODE_SUCCESS = 200

    /**
     * Stores the result before notifying, so a callback that calls getUniqueIdInfo already sees
     * the new value.
     */
    private fun auidInitFinish(info: AuidInfo) {
        this.auidInfo = info
        for (callback in callbackSet) {
            callback.onIdFinish(info)
        }
    }

    /**
     * 弃用
     */
    @Deprecated("弃用")
    fun addIdInitFinishCallback(callback: Callback) {
        // Same registration as setCallback, but it does not return the manager for chaining.
        if (!callbackSet.contains(callback)) {
            callbackSet.add(callback)
        }
    }

    /**
     * 获取相应的idProvider
     *
     * @param type AuidType
     * @return 如果是非法类型，抛出 IllegalArgumentException
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : UniqueIdProvider> getIdProvider(type: AuidType): T {
        // The cast to T is unchecked, so the caller must pick a T that matches the type, for
        // example OaidProvider for AuidType.OAID. A mismatch fails with ClassCastException where
        // the result is used.
        val idProvider: UniqueIdProvider = when (type) {
            AuidType.IMEI -> imeiIdProvider
            AuidType.ANDROID_ID -> androidIdProvider
            AuidType.OAID -> oaidProvider
            AuidType.GOOGLE_AD_ID -> googleIdProvider
            AuidType.GOOGLE_APP_SET_ID -> googleAppSetIdProvider
            AuidType.PSEUDO_ID -> pseudoIdProvider
            AuidType.UNKNOWN -> throw IllegalArgumentException("非法参数类型 ${type.name}")
        }
        return idProvider as T
    }

    /**
     * 获取uniqueId 信息，同步获取
     *
     * @return 如果是未初始化，type 会返回 AuidType.UNKNOWN
     */
    fun getUniqueIdInfo(): AuidInfo {
        // Returns the stored value as it is. Before any success, or after every step has failed,
        // this is the empty UNKNOWN info.
        return auidInfo
    }

    /**
     * 初始化获取 uniqueId，依次尝试 OAID、Google 广告 ID、App Set ID、IMEI、Android ID、Pseudo ID
     */
    fun initUniqueId() {
        // Only queues the OAID step; the result arrives later through the callbacks. Each call
        // starts its own chain, so calling it twice can notify twice.
        val message = Message()
        message.what = WHAT_OAID
        idHandler.sendMessage(message)
    }

    /**
     * 是否已经获取过 uniqueId
     */
    fun isUniqueIdInitialized(): Boolean {
        // True once any step has succeeded, since every success stores a known type.
        return auidInfo.type != AuidType.UNKNOWN
    }

    /**
     * 释放资源
     */
    fun release() {
        // Removing all queued handler messages stops a chain that is waiting between steps.
        callbackSet.clear()
        idHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 设置uniqueId 初始化完成回调，多次调用，会记录多个回调
     *
     * @param callback Callback
     */
    fun setCallback(callback: Callback): AuidManager {
        if (!callbackSet.contains(callback)) {
            callbackSet.add(callback)
        }
        return this
    }

    init {
        idHandler = @SuppressLint("HandlerLeak")
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Each failed step posts the next one: OAID, Google ad id, App Set id, IMEI, Android
                // ID, then the pseudo id. The first success ends the chain through auidInitFinish.
                when (msg.what) {
                    WHAT_ID_FAILED -> {
                        AuidLog.e("Init unique id failed.")
                    }
                    WHAT_OAID -> {
                        this@AuidManager.oaidProvider
                            .getUniqueId(context,
                                object : ThirdPlatformIdProvider.Callback {
                                    override fun onIdFinish(code: Int, param: String?) {
                                        // On success param is forced non-null with !!. On any
                                        // other code the Google ad id step is posted to this same
                                        // handler.
                                        if (code == CODE_SUCCESS) {
                                            auidInitFinish(AuidInfo(param!!, AuidType.OAID))
                                        } else {
                                            val message = Message()
                                            message.what = WHAT_GOOGLE_AD_ID
                                            sendMessage(message)
                                        }
                                    }
                                })
                    }
                    WHAT_GOOGLE_AD_ID -> {
                        this@AuidManager.googleIdProvider
                            .getUniqueId(context,
                                object : ThirdPlatformIdProvider.Callback {
                                    override fun onIdFinish(code: Int, param: String?) {
                                        if (code == CODE_SUCCESS) {
                                            auidInitFinish(AuidInfo(param!!, AuidType.GOOGLE_AD_ID))
                                        } else {
                                            val message = Message()
                                            message.what = WHAT_GOOGLE_APP_SET_ID
                                            sendMessage(message)
                                        }
                                    }
                                })
                    }
                    WHAT_GOOGLE_APP_SET_ID -> {
                        this@AuidManager.googleAppSetIdProvider
                            .getUniqueId(context,
                                object : ThirdPlatformIdProvider.Callback {
                                    override fun onIdFinish(code: Int, param: String?) {
                                        if (code == CODE_SUCCESS) {
                                            auidInitFinish(
                                                AuidInfo(param!!, AuidType.GOOGLE_APP_SET_ID))
                                        } else {
                                            val message = Message()
                                            message.what = WHAT_IMEI
                                            sendMessage(message)
                                        }
                                    }
                                })
                    }
                    WHAT_IMEI -> {
                        // IMEI and the two steps after it answer synchronously, and a null return
                        // means no id, so the next code is posted.
                        val id: String? = this@AuidManager.imeiIdProvider
                            .getUniqueId(context)
                        if (id == null) {
                            val message = Message()
                            message.what = WHAT_ANDROID_ID
                            sendMessage(message)
                        } else {
                            auidInitFinish(AuidInfo(id, AuidType.IMEI))
                        }
                    }
                    WHAT_ANDROID_ID -> {
                        val id: String? = this@AuidManager.androidIdProvider
                            .getUniqueId(context)
                        if (id == null) {
                            val message = Message()
                            message.what = WHAT_PSEUDO_ID
                            sendMessage(message)
                        } else {
                            auidInitFinish(AuidInfo(id, AuidType.ANDROID_ID))
                        }
                    }
                    WHAT_PSEUDO_ID -> {
                        val id: String? = this@AuidManager.pseudoIdProvider
                            .getUniqueId(context)
                        if (id == null) {
                            // Last step: with no pseudo id the chain ends in WHAT_ID_FAILED, which
                            // logs and notifies no callback.
                            sendEmptyMessage(WHAT_ID_FAILED)
                        } else {
                            auidInitFinish(AuidInfo(id, AuidType.PSEUDO_ID))
                        }
                    }
                }
            }
        }
    }

    fun setContext(context: Context): AuidManager {
        // Keeps the application context rather than the given one, so this singleton does not hold
        // on to an Activity.
        this.context = context.applicationContext
        return this
    }

    fun setOptions(opt: Options): AuidManager {
        // Every provider except the pseudo one gets the same Options. Calling setOptions again
        // replaces all of the providers.
        oaidProvider = OaidProvider(opt)
        googleIdProvider = GoogleAdIdProvider(opt)
        googleAppSetIdProvider = GoogleAppSetIdProvider(opt)
        imeiIdProvider = ImeiIdProvider(opt)
        androidIdProvider = AndroidIdProvider(opt)
        // PseudoIdProvider takes no options, so it is built the same way whatever the flags are.
        pseudoIdProvider = PseudoIdProvider()
        return this
    }
}
