/*
 * Starts OneSignal push messaging when the application is created, using the app id read through
 * MetaDataUtils under the key ONESIGNAL_APP_ID. All the activity and native-message hooks do
 * nothing, and the value-returning hook gives back null.
 */
package com.fenvabex.libraryonesignal;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

public class OneSignalModule implements IModule {
    private final Application application;

    /**
     * Takes the Application from ModuleProvider once, so the provider must already hold it when
     * this module is constructed.
     */
    public OneSignalModule() {
        this.application = ModuleProvider.get().getApplication();
    }

    @Override
    public void onApplicationCreate() {
        String value = MetaDataUtils.getValueCaseToString("ONESIGNAL_APP_ID");
        // TextUtils.isEmpty is true for both null and "", so a missing id and a blank id both log
        // an error and leave OneSignal uninitialised.
        if (TextUtils.isEmpty(value)) {
            LogUtils.E("Please check ONESIGNAL ID..");
            return;
        }
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
        OneSignal.initWithContext(application, value);

    }

    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onReceiveCppMessage(int typeId, String param) {

    }

    @Override
    public String onReceiveCppMessageAndReturn(int typeId, String param) {
        return null;
    }
}
