/*
 * Sends debug, error and warning messages to Android's Log, all under one shared tag.
 */
package com.fenvabex.auid.utils

import android.util.Log

/**
 * @Description 日志
 */
object AuidLog {
    private const val TAG = "WJUtils#Auid"

    /**
     * Each method returns what Log reports, which is the number of bytes written.
     */
    fun d(msg: String): Int {
        return Log.d(TAG, msg)
    }

    fun e(msg: String): Int {
        return Log.e(TAG, msg)
    }

    fun w(msg: String): Int {
        return Log.w(TAG, msg)
    }

}
