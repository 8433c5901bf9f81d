/*
 * Bridges MdidAdapter results to a ThirdPlatformIdProvider callback, with the shared invoked flag
 * ensuring at most one result reaches the caller.
 */
package com.fenvabex.auid.idprovider

import com.fenvabex.auid.utils.AuidLog
import com.fenvabex.mdid.MdidAdapter
import kotlin.jvm.internal.Ref

class OaidCallback(
    private val invoked: Ref.BooleanRef,
    private val provider: OaidProvider,
    private val callback: ThirdPlatformIdProvider.Callback,
) : MdidAdapter.Callback {
    override fun onError(errorCode: Int) {
        AuidLog.w("Oaid get failed. $errorCode")
        // The flag is shared by reference, so once any holder sets it, later results are dropped.
        if (invoked.element) {
            AuidLog.d("Oaid skip invoked.")
            return
        }
        invoked.element = true
        callback.onIdFinish(errorCode, null)
    }

    override fun onSupport(oaid: String) {
        AuidLog.d("Oaid get success.")
        if (invoked.element) {
            AuidLog.d("Oaid skip invoked.")
            return
        }
        invoked.element = true
        // The id is kept on the provider, then reported with code 200.
        provider.oaidCode = oaid
        callback.onIdFinish(200, provider.oaidCode)
    }
}
