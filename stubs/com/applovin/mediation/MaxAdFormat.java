/*
 * Stand-in for the AppLovin MAX SDK's ad formats.
 */
package com.applovin.mediation;

import android.app.Activity;
import android.util.Size;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);

    private final String displayName;
    final int width;
    final int height;

    private MaxAdFormat(String displayName, int width, int height) {
        this.displayName = displayName;
        this.width = width;
        this.height = height;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The size in dp; the stand-in's ads keep their format's size on every screen.
     */
    public Size getAdaptiveSize(Activity activity) {
        return new Size(width, height);
    }
}
