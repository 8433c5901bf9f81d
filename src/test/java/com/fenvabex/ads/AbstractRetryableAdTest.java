/*
 * Checks the retry timer of AbstractRetryableAd on the Robolectric main looper, using a subclass
 * whose every load fails and re-arms the retry. Time is advanced virtually with idleFor, so
 * nothing waits in real time.
 */
package com.fenvabex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AbstractRetryableAdTest {

    /** Fails every load, as an ad whose network never answers. */
    static class FailingAd extends AbstractRetryableAd {
        int loads;

        @Override
        protected void onExecute() {
            super.onExecute();
            loads++;
            // Re-arming from inside onExecute chains the attempts, which is how one startRetry in
            // a test produces a series of loads.
            startRetry();
        }
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void retriesElevenTimesFiveSecondsApartThenStops() {
        FailingAd ad = new FailingAd();
        ad.startRetry();
        // Nothing has run at 4 s and one load has run at 5 s, so each retry fires 5 s after it is
        // armed.
        wait(4);
        assertEquals(0, ad.loads);
        wait(1);
        assertEquals(1, ad.loads);
        // 120 s would allow 24 attempts at 5 s apart, yet only 11 happen: the retry budget stops
        // the chain and isReachMaxRetryTime turns true.
        wait(120);
        assertEquals(11, ad.loads);
        assertTrue(ad.isReachMaxRetryTime());
    }

    @Test
    public void cancelDropsThePendingRetryAndRestoresTheBudget() {
        FailingAd ad = new FailingAd();
        ad.startRetry();
        wait(120);
        // cancelRetry resets the budget, and a fresh startRetry leaves a pending task. Cancelling
        // that task keeps the count at 11 through 10 more seconds.
        ad.cancelRetry();
        assertFalse(ad.isReachMaxRetryTime());
        ad.startRetry();
        assertTrue(ad.isRetryTaskRunning());
        ad.cancelRetry();
        assertFalse(ad.isRetryTaskRunning());
        wait(10);
        assertEquals(11, ad.loads);
    }
}
