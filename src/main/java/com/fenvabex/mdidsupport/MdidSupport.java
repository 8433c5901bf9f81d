/*
 * Fetches the device's OAID through MdidSdkHelper and keeps it in a static field for later reads.
 */
package com.fenvabex.mdidsupport;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MdidSupport {
    /**
     * Stays null until the listener reports a supported device, and also after init on a device
     * without support.
     */
    private static String oaid;
    
    public static String getOaid(){
        return oaid;
    }

    public static void init(Context context){
        // The returned code is only logged, while the OAID arrives through the listener.
        int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean support, IdSupplier idSupplier) {
                if (idSupplier.isSupported()) {
                    oaid = idSupplier.getOAID();
                    Log.d("WJUtilsAndroid","Get mtit oaid success.");
                } else {
                    Log.w("WJUtilsAndroid","This device is not support MiitId.");
                }

            }
        });
        Log.d("WJUtilsAndroid","Get mtit oaid callbck code = "+code);
    }
}
