package com.fenvabex.ads;

/**
 * An interstitial the game shows and asks about.
 */
public interface IGameInterstitial {
    void destroyInterstitial();

    void doCacheCheck();

    boolean isInterstitialReady();

    void setCDCalculator(CDCalculator cdCalculator);

    void showInterstitial();
}
