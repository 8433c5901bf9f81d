/*
 * Resolves an open id shared between installed apps. A locally stored id is returned at once.
 * Otherwise the code binds, one at a time, to services matching the OPEN_ID action and asks each
 * for its id, falling back to a locally generated one. All state lives in this singleton and is
 * set by init before any binding.
 */
package com.fenvabex.auid.openid

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ResolveInfo
import android.os.IBinder
import android.os.Parcel
import com.fenvabex.auid.utils.AuidLog

object OpenIdManager {
    private lateinit var context: Context
    private lateinit var callback: OpenIdCallback

    /**
     * Queue of candidate services; each bind attempt removes its head, so an empty list means no
     * candidate is left.
     */
    private lateinit var matchIntents: MutableList<ResolveInfo>

    private val conn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            AuidLog.d("Component $name connected.")
            val parcel = Parcel.obtain()
            // Sends code 100 with an empty request and reads the reply as a string; a null service
            // leaves the reply empty, which counts as failure.
            service?.transact(100, Parcel.obtain(), parcel, 0)
            val id = parcel.readString()
            if (id.isNullOrEmpty()) {
                if (matchIntents.isEmpty()) {
                    AuidLog.d("Get open id from service failed, no next component, generate open id by self.")
                    val storeId = OpenIdService.storeId(context)
                    // Unbinds before reporting or moving on, so each connection is released once
                    // its answer is read.
                    context.unbindService(this)
                    callback.onInitFinish(storeId)
                } else {
                    AuidLog.d("Get open id from service failed, continue.")
                    context.unbindService(this)
                    bindService()
                }
            } else {
                AuidLog.d("Get open id from service success." + name.toString() + " --> $id")
                // Persists the received id so later init calls return it at once; storeId keeps
                // any value already stored.
                OpenIdService.storeId(context, id)
                context.unbindService(this)
                callback.onInitFinish(id)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            AuidLog.d("Component $name disconnected.")
        }
    }

    private fun bindService() {
        val info = matchIntents.removeAt(0)
        AuidLog.d("---->" + info.serviceInfo.packageName)
        val intent = Intent()
        intent.component = ComponentName(info.serviceInfo.packageName, info.serviceInfo.name)
        // A false return means no connection will arrive, so the next candidate is tried at once,
        // or a local id is stored when the queue is empty.
        if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            if (matchIntents.isEmpty()) callback.onInitFinish(OpenIdService.storeId(context)) else bindService()
        }
    }

    fun init(context: Context, callback: OpenIdCallback) {
        this.callback = callback
        this.context = context.applicationContext
        // A stored id ends the search; an empty stored string is treated as missing.
        OpenIdService.getOpenId(context)?.let {
            if (it.isNotEmpty()) {
                AuidLog.d("Current component stored id is $it")
                callback.onInitFinish(it)
                return
            }
        }
        AuidLog.d("Current component stored id is null, start get id from other service.")
        matchIntents = context.packageManager.queryIntentServices(Intent("fenvabex.android.OPEN_ID"), 0)
        if (matchIntents.isNotEmpty()) {
            bindService()
        } else {
            AuidLog.d("No match open id component, generate open id by self.")
            val storeId = OpenIdService.storeId(context)
            callback.onInitFinish(storeId)
        }
    }

    interface OpenIdCallback {
        fun onInitFinish(openId: String)
    }
}
