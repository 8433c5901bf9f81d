/*
 * Starts the Adjust attribution SDK when the application is created and keeps it informed of
 * activity resume and pause; the remaining module hooks do nothing. The app token is read through
 * MetaDataUtils under the key "adjustToken", and the environment is chosen from the app's
 * debuggable flag. Adjust.onCreate in onApplicationCreate configures the SDK that the later
 * onResume and onPause calls report to.
 */
package com.fenvabex.libraryadjustevent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.MetaDataUtils;

public class AdjustEventModel implements IModule {
    private static final String TAG = "WJUtils#AdjustEvent";

    @Override
    public void onApplicationCreate() {
        Application application = ModuleProvider.get().application;
        String adjustToken = MetaDataUtils.getValueCaseToString("adjustToken");
        // A debuggable build (FLAG_DEBUGGABLE set) reports to the sandbox environment; any other
        // build reports to production.
        String environment = isApkInDebug(application.getApplicationContext())? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        Log.d(TAG, "adjust token = " + adjustToken);
        AdjustConfig config = new AdjustConfig(application, adjustToken, environment);
        // The listener body is empty, so attribution changes are received but not acted on.
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {

            }
        });
        Adjust.onCreate(config);
    }

    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityResume() {
        // Adjust tracks sessions from resume and pause pairs, so both calls are needed for session
        // timing.
        Adjust.onResume();
    }

    @Override
    public void onActivityPause() {
        Adjust.onPause();
    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onReceiveCppMessage(int msgCode, String msg) {

    }

    @Override
    public String onReceiveCppMessageAndReturn(int msgCode, String msg) {
        // No message gets a reply; every code returns null.
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in the application flags and falls back to false if reading
     * them throws.
     */
    public boolean isApkInDebug(Context context) {
        boolean debuggable = false;

        try {
            debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }

        return debuggable;
    }


}
