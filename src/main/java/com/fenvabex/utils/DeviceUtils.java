package com.fenvabex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.fenvabex.MyApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.OpenUDID.OpenUDID_manager;

public final class DeviceUtils {

    public interface Callback {
        void onSuccess(String deviceId);

        void onFailed(String error);
    }

    /**
     * True for screens longer than 1.97:1 (full-screen devices with a notch or punch hole).
     */
    public static boolean isAllScreenDevice() {
        DisplayMetrics metrics = ActivityUtils.getScreenMetrics();
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && longSide / shortSide >= 1.97f;
    }

    /**
     * Reads the Google advertising id on a thread of its own and answers on the main thread.
     */
    public static void getDeviceIdByGooglePlay(Context context, Callback callback) {
        Context appContext = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                main.post(() -> callback.onSuccess(id));
            } catch (Exception e) {
                main.post(() -> callback.onFailed("advertising id failed: " + e));
            }
        }, "advertising-id").start();
    }

    /**
     * The device's id outside Google Play: the Android ID, or the OpenUDID where there is none.
     */
    public static String getDeviceIdentifiers() {
        String androidId = getAndroidID(MyApplication.getInstance());
        return androidId == null || androidId.isEmpty() ? OpenUDID_manager.getOpenUDID() : androidId;
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
