/*
 * Stand-in for the OneSignal push SDK (a service not reachable here): it logs its start under the
 * tag "OneSignal".
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

import com.onesignal.debug.LogLevel;

public class OneSignal {
    private static final Debug DEBUG = new Debug();

    public static Debug getDebug() {
        return DEBUG;
    }

    public static void initWithContext(Context context, String appId) {
        Log.i("OneSignal", "initWithContext appId=" + appId + " logLevel=" + DEBUG.logLevel);
    }

    public static class Debug {
        private LogLevel logLevel = LogLevel.NONE;

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }
    }
}
