/*
 * Part of the AppLovin MAX stand-in: the plain ad that every load brings (network "stand-in", a
 * small revenue).
 */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

class PlainAd implements MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;
    private final String placement;

    PlainAd(MaxAdFormat format, String adUnitId, String placement) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.placement = placement;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Fixed values, unlike a real MAX ad, whose network and revenue come from the ad served.
     */
    @Override
    public String getNetworkName() {
        return "stand-in";
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    @Override
    public double getRevenue() {
        return 0.002;
    }

    @Override
    public String getRevenuePrecision() {
        return "exact";
    }
}
