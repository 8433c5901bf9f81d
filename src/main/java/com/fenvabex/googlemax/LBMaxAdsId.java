/*
 * Holds the billing public key string, read from meta-data once when the class initializes.
 */
package com.fenvabex.googlemax;

import com.fenvabex.utils.MetaDataUtils;

public class LBMaxAdsId {
    /**
     * 谷歌内购公钥，从 meta-data 读取
     */
    public static String GOOGLE_IAB_SIGNATURE_BASE64 = MetaDataUtils.getValueCaseToString("GOOGLE_IAB_SIGNATURE_BASE64");

}
