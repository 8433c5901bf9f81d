/*
 * Checks that application start-up initializes OneSignal and Adjust, reading each library's first
 * log line. It also checks that an empty ONESIGNAL_APP_ID in the manifest meta-data makes
 * onApplicationCreate skip OneSignal and log a warning under WJUtils.
 */
package com.fenvabex.libraryonesignal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.fenvabex.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneSignalModuleTest {

    @Test
    public void startsOneSignalAndAdjustAtApplicationStart() {
        // The application has already been created by the runner, so these are the first lines
        // logged under each tag at start-up.
        assertEquals("initWithContext appId=onesignal-app-id-placeholder logLevel=VERBOSE",
                ShadowLog.getLogsForTag("OneSignal").get(0).msg);
        assertEquals("onCreate token=adjusttoken0 environment=production", ShadowLog.getLogsForTag("Adjust").get(0).msg);
    }

    @Test
    public void anEmptyAppIdSkipsOneSignal() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Changes the meta-data in the package manager's mutable package info, which is where
        // onApplicationCreate reads the app id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ONESIGNAL_APP_ID", "");
        // Clearing the log makes the empty-list check see only what the second start-up writes.
        ShadowLog.clear();
        new OneSignalModule().onApplicationCreate();
        assertEquals(List.of(), ShadowLog.getLogsForTag("OneSignal"));
        assertEquals("Please check ONESIGNAL ID..", ShadowLog.getLogsForTag("WJUtils").get(0).msg);
    }
}
