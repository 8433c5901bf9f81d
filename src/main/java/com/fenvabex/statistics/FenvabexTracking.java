package com.fenvabex.statistics;

import com.fenvabex.utils.LogUtils;

/**
 * The game's own event tracking. This build sends no events, so there is nothing to release.
 */
public final class FenvabexTracking {

    public static void destroy() {
        LogUtils.D("tracking destroyed");
    }
}
