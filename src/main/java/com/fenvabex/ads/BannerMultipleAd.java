/*
 * Composite that holds one banner per source key and acts as a single IGameBanner. All elements
 * share one CDCalculator built from the banner show interval in the AdManager banner rules.
 * Showing picks the first ready banner in the '|'-separated priority list, unless the cooldown
 * blocks it. The other methods reach every element, or answer from the first one found shown or
 * ready.
 */
package com.fenvabex.ads;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.BannerRulesBean;

public class BannerMultipleAd extends BaseMultipleAd<IGameBanner> implements IGameBanner {

    private CDCalculator cdCalculator;
    private BannerRulesBean mBannerRules;

    public BannerMultipleAd() {
        mBannerRules = AdManager.get().getBannerRules();
        // This goes through setCDCalculator so the field is set before any element is added.
        setCDCalculator(new CDCalculator(mBannerRules.getBannerShowInterval()));
    }

    @Override
    public void addAdElement(String key, IGameBanner adElement) {
        // Each added element gets the same shared calculator, so one cooldown limits every source.
        adElement.setCDCalculator(cdCalculator);
        super.addAdElement(key, adElement);
    }

    @Override
    public void showBanner(String size) {
        if (cdCalculator.isCDLimited()) {
            return;
        }
        final String priority = mBannerRules.getBannerPriority();
        // For example, priority "a|b" tries key a, then b. Keys with no element and elements that
        // are not ready are skipped, and if none is ready nothing is shown.
        final String[] priorityArray = priority.split("\\|");
        IGameBanner element;
        for (String p : priorityArray) {
            element = mMultipleAdContainer.get(p);
            if (element != null && element.isBannerReady()) {
                element.showBanner(size);
                return;
            }
        }
    }

    @Override
    public boolean isBannerShown() {
        // The search follows the container's key order, not the priority string.
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner bannerAd = mMultipleAdContainer.get(key);
            if (bannerAd != null && bannerAd.isBannerShown()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void hideBanner() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner bannerAd = mMultipleAdContainer.get(key);
            if (bannerAd != null) {
                bannerAd.hideBanner();
            }
        }
    }

    @Override
    public void destroyBanner() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner bannerAd = mMultipleAdContainer.get(key);
            if (bannerAd != null) {
                bannerAd.destroyBanner();
            }
        }
    }

    @Override
    public boolean isBannerReady() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner bannerAd = mMultipleAdContainer.get(key);
            if (bannerAd != null && bannerAd.isBannerReady()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCDCalculator(CDCalculator calculator) {
        // Elements already in the container are switched to the new instance, so all of them stay
        // on one shared calculator.
        cdCalculator = calculator;
        if (mMultipleAdContainer.isEmpty()) {
            return;
        }
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner bannerAd = mMultipleAdContainer.get(key);
            if (bannerAd != null) {
                bannerAd.setCDCalculator(cdCalculator);
            }
        }
    }

    @Override
    public String getBannerSize() {
        for (String key : mMultipleAdContainer.keySet()) {
            IGameBanner bannerAd = mMultipleAdContainer.get(key);
            if (bannerAd != null && bannerAd.isBannerShown()) {
                return bannerAd.getBannerSize();
            }
        }
        // When no banner is shown, a zero size is returned in the same braced width,height format.
        return "{0,0}";
    }

}
