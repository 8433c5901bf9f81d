/*
 * Reports the Google App Set ID through a result callback: code 200 with the id on success, -1
 * otherwise. The options switch is checked first, then any held value, and only then the Play
 * services App Set client is queried, whose task completes asynchronously.
 */
package com.fenvabex.auid.idprovider

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.fenvabex.auid.Options
import com.fenvabex.auid.utils.AuidLog

class GoogleAppSetIdProvider(private val options: Options) : ThirdPlatformIdProvider() {

    private var googleAppSetId: String? = null

    @Deprecated("已弃用", replaceWith = ReplaceWith("getUniqueId(context: Context, callback: Callback)"))
    override fun getUniqueId(context: Context): String? {
        return null
    }

    override fun getUniqueId(context: Context, callback: Callback) {
        if (!options.enableGoogleSetID) {
            AuidLog.w("Google app set id is disabled.")
            // Here -1 comes with a message string in place of an id.
            callback.onIdFinish(-1, "Google app set id is disabled.")
            return
        }
        googleAppSetId?.let {
            callback.onIdFinish(200, googleAppSetId)
            return
        }
        val client = AppSet.getClient(context.applicationContext)
        val task = client.appSetIdInfo
        task.addOnCompleteListener {
            AuidLog.d("Google app set id task complete.")
            if (task.isSuccessful) {
                AuidLog.d("Google app set id get success. scope = ${task.result.scope}")
                callback.onIdFinish(200, task.result.id)
            } else {
                AuidLog.d("Google app set id get failed. ${task.exception}")
                callback.onIdFinish(-1, null)
            }
        }
    }
}
