package com.fenvabex.ads;

/**
 * A feed-list (MREC) ad the game shows and hides.
 */
public interface IGameFeedListAd {
    void destroyFeedListAd();

    void hideFeedListAd();

    void showFeedListAd(String param);
}
