/*
 * Sets up process-wide state when the application starts, then hands itself to ModuleProvider and
 * calls onApplicationCreate on each module. The state is a static instance, a main-thread Handler,
 * the channel from manifest meta-data and the package's versionName. These fields are filled
 * before the modules start, so modules may read them from onApplicationCreate on.
 */
package com.fenvabex;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.MetaDataUtils;

/**
 * The game's application: hands itself to ModuleProvider, reads the channel and the version, and
 * starts the modules.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate; null until the application has been created.
     */
    private static MyApplication instance;

    /**
     * From the FENVABEX_CHANNEL meta-data; never null.
     */
    public String currentChannel = "";
    public String versionName = "";
    private Handler mainHandler;

    public static MyApplication getInstance() {
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public String getCurrentUmengChannel() {
        return currentChannel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        currentChannel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves versionName as "", the same as its initial value.
            versionName = "";
        }
        // Set before getGameModules runs, so the module list is built for this application;
        // ModuleProvider rebuilds the list whenever the application it was built for changes.
        ModuleProvider.get().application = this;
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onApplicationCreate();
        }
    }

    @Override
    public void onTerminate() {
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onTerminate();
        }
        super.onTerminate();
    }
}
