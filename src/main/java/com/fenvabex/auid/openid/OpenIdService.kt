/*
 * Exposes the stored open id to bound clients through a Binder and holds the SharedPreferences
 * read and write helpers that OpenIdManager relies on.
 */
package com.fenvabex.auid.openid

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.fenvabex.auid.utils.AuidLog
import java.util.UUID

class OpenIdService : Service() {

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    private val binder = object : Binder() {

        // Answers every transaction code with the stored id, which may be null, and reports the
        // call as handled.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            reply?.writeString(getOpenId(applicationContext))
            return true
        }
    }

    companion object {

        private const val SP_OPEN_ID = "lb_open_id"

        private const val KEY_OPEN_ID = "open_id"

        internal fun getOpenId(context: Context): String? {
            val openId = context.getSharedPreferences(SP_OPEN_ID, MODE_PRIVATE).getString(KEY_OPEN_ID, null)
            return openId
        }

        /**
         * Write-once: returns the stored id when one exists and ignores openId. Otherwise it
         * stores openId, a fresh random UUID by default, and returns it.
         */
        internal fun storeId(
            context: Context,
            openId: String = UUID.randomUUID().toString()
        ): String {
            val storeId = context.getSharedPreferences(SP_OPEN_ID, MODE_PRIVATE).getString(KEY_OPEN_ID, null)
            if (storeId == null) {
                AuidLog.d("Generate open id $openId.")
                context.getSharedPreferences(SP_OPEN_ID, MODE_PRIVATE).edit().putString(KEY_OPEN_ID, openId).apply()
            }
            return storeId ?: openId
        }
    }
}
