package com.fenvabex.ads;

/**
 * A banner the game shows, hides and asks about.
 */
public interface IGameBanner {
    void destroyBanner();

    String getBannerSize();

    void hideBanner();

    boolean isBannerReady();

    boolean isBannerShown();

    void setCDCalculator(CDCalculator cdCalculator);

    void showBanner(String param);
}
