/*
 * Relays the Unity player activity's lifecycle and result callbacks to each module from
 * ModuleProvider.getGameModules, in that list's order, which is highest priority first. On the way
 * in (create, resume, restart, results, intents, configuration changes) the player's own handling
 * runs first and the modules follow. On the way out (pause, destroy) the modules run first and
 * super is called last.
 */
package com.fenvabex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game activity: the Unity player's activity, with every lifecycle call handed to the
 * modules.
 */
public class AppActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the loop so any onActivityCreate implementation can already reach the
        // activity through ModuleProvider.getActivity.
        ModuleProvider.get().activity = this;
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        // Modules pause before the player's own onPause runs.
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Same order as onPause: the modules tear down first, then the activity itself is
        // destroyed.
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onRestart();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every module receives every result, so each must check requestCode itself and ignore
        // codes that are not its own.
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IModule module : ModuleProvider.get().getGameModules()) {
            module.onConfigurationChanged(newConfig);
        }
    }
}
