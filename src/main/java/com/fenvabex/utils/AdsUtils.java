package com.fenvabex.utils;

import android.widget.RelativeLayout;

import com.fenvabex.R;
import com.fenvabex.modules.ModuleProvider;

/**
 * Where the ads sit on the game's screen.
 */
public final class AdsUtils {

    /**
     * The SDK frame that MainModule adds over the game's view; null before MainModule's
     * onActivityCreate has run.
     */
    public static RelativeLayout getSDKViewFrame() {
        return ModuleProvider.get().getActivity().findViewById(R.id.sdk_frame);
    }
}
