package com.fenvabex.ads.googlemax;

import android.text.TextUtils;

/**
 * Checks the ad unit ids read from the manifest.
 */
public class Validator {

    /**
     * An id is usable when the manifest gave one.
     */
    public static boolean idIsValid(String id) {
        return !TextUtils.isEmpty(id);
    }
}
