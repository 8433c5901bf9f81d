package com.fenvabex.modules;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * One part of the game's Java layer: it follows the application and activity lifecycle and
 * answers the game's numbered messages.
 */
public interface IModule {
    void onApplicationCreate();

    void onActivityCreate();

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onReceiveCppMessage(int messageId, String value);

    /**
     * @return the answer, or null when this module does not answer the message
     */
    String onReceiveCppMessageAndReturn(int messageId, String value);

    default void onNewIntent(Intent intent) {
    }

    default void onRestart() {
    }

    default void onTerminate() {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }
}
