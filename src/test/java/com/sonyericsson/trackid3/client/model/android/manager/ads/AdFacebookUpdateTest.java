/*
 * Exercises three services the screens use: ads for each page location, the Facebook like
 * permission, and the self-update check. Each test passes a callback object whose methods write a
 * text into the shared outcome field, then waits until that field is set and compares it. Because
 * every callback and the ad helper share outcome, it has to be set back to null before each new
 * request, or the wait would end at once on the previous result.
 */
package com.sonyericsson.trackid3.client.model.android.manager.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.facebook.AndroidSdkFacebookManager;
import com.sonyericsson.trackid3.client.model.android.manager.facebook.FacebookUI;
import com.sonyericsson.trackid3.client.model.android.selfupdate.SelfUpdateStatus;
import com.sonyericsson.trackid3.client.model.domain.ads.Ad;
import com.sonyericsson.trackid3.client.model.domain.ads.AdLocation;

import device.Backend;
import device.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ads, the Facebook like status and the self-update check, as the screens ask for them. */
@RunWith(RobolectricTestRunner.class)
public class AdFacebookUpdateTest {

    @Rule
    public final Backend server = new Backend(true);

    /**
     * Volatile, so a value written by a callback on another thread is seen by the lambda that
     * checks it.
     */
    private volatile String outcome;

    @Test
    public void aPageGetsItsAdsInTurnAndAPageWithoutAdsNone() {
        AdManager ads = ApplicationManager.getInstance().getAdsManager(new AdUI() {
            public void adLoaded(Ad ad) {
                outcome = ad.getImageURL() + " " + ad.getClickURL();
            }

            public void error(String errorCode, String errorMessage) {
                outcome = errorCode;
            }

            public void noAdLoaded() {
                outcome = "none";
            }
        });
        assertEquals("http://127.0.0.1:18089/images/ad/ad1.png http://127.0.0.1:18089/shop/music",
                ad(ads, AdLocation.CHART_LOC));
        // A second request for the same chart location returns a different ad, so the location's
        // ads come in turn: first ad1 with the shop link, then ad2 with the tickets link.
        assertEquals("http://127.0.0.1:18089/images/ad/ad2.png http://127.0.0.1:18089/tickets/ev1",
                ad(ads, AdLocation.CHART_LOC));
        // A location with no ads is answered through noAdLoaded, not through error.
        assertEquals("none", ad(ads, AdLocation.TOURINFO_LOC));
    }

    @Test
    public void likesAreAllowedInTheSimsCountryWithTheServersLikeUrl() {
        // The Facebook manager takes an Activity, so a plain one is built and taken through its
        // lifecycle setup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationManager.getInstance().getFacebookManager(new FacebookUI() {
            public void loggedIn() {
            }

            public void loggedOut() {
            }

            public void trackLiked() {
            }

            public void trackUnliked() {
            }

            public void facebookError(int errorCode, String errorMessage) {
                outcome = "error " + errorCode;
            }

            public void trackIsLiked(boolean result) {
            }

            public void likeAllowed(boolean result) {
                outcome = "allowed " + result;
            }
        }, activity).isLikeAllowed();
        Device.idleUntil(() -> outcome != null);
        assertEquals("allowed true", outcome);
        // The like URL is the server base followed by the track id, here tr1.
        assertEquals("http://127.0.0.1:18089/like/track/tr1", AndroidSdkFacebookManager.getFacebookLikeUrl("tr1"));
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdateAndOneBelowTheOldestSupportedACriticalOneOnEachStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager manager = ApplicationManager.getInstance();
        SelfUpdateStatus status = new SelfUpdateStatus() {
            public void showCriticalUpdateDialog() {
                outcome = "dialog";
            }

            public void updateNotAvailable() {
                outcome = "none";
            }

            public void updateError(String error) {
                outcome = error;
            }

            public void updateAvailable(boolean critical) {
                outcome = critical ? "critical" : "update";
            }

            public void downloadProgress(int progress) {
            }
        };
        manager.setSelfUpdateStatusHandler(status);
        manager.getSelfUpdateManager().checkForUpdate();
        Device.idleUntil(() -> outcome != null);
        // The first check must end in updateAvailable(false), which the callback records as
        // "update".
        assertEquals("update", outcome);

        outcome = null;
        // Setting the installed version name to 1.9 through the package manager shadow makes the
        // next check report the update as critical.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        manager.getSelfUpdateManager().checkForUpdate();
        Device.idleUntil(() -> outcome != null);
        assertEquals("critical", outcome);
        // The next start finds the critical update stored and shows its dialog.
        manager.setSelfUpdateStatusHandler(status);
        // No wait comes before this assert, so the dialog callback must run inside
        // setSelfUpdateStatusHandler itself.
        assertEquals("dialog", outcome);
    }

    /**
     * Clears outcome, asks for the location's ad, and returns the text written by whichever
     * callback answered.
     */
    private String ad(AdManager ads, AdLocation location) {
        outcome = null;
        ads.getAd(location);
        Device.idleUntil(() -> outcome != null);
        return outcome;
    }
}
