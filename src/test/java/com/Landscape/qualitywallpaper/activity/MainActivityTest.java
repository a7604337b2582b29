/*
 * Robolectric checks of MainActivity: the wallpaper grid and the hand-off to the slider, and which
 * interstitial request and listener each consent status and location produce. They also cover the
 * consent dialog's stored answer, reloading after a close or a failed load, and the rate dialog.
 * Each test builds activities through start, which first sets the status on the shared
 * ConsentInformation. npa reads a request's non-personalized flag and is also used by
 * ImageSliderFragmentTest.
 */
package com.Landscape.qualitywallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import com.Landscape.qualitywallpaper.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.wallpaper.ui.ConsentListener;
import app.wallpaper.ui.ImageSliderFragment;
import app.wallpaper.ui.InterstitialAdListener;
import app.wallpaper.ui.PersonalizedInterstitialAdListener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same single instance MainActivity consults; resetConsent returns it to personalized
     * inside the EEA before every test.
     */
    private final ConsentInformation consent = ConsentInformation.getInstance(null);

    @Before
    public void resetConsent() {
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        consent.locationInEeaOrUnknown = true;
    }

    /**
     * The status must be set before building, because onCreate asks for it; setup() then runs the
     * activity up to resumed.
     */
    private MainActivity start(final ConsentStatus status) {
        consent.setConsentStatus(status);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The npa extra of the interstitial's last request, or null for a plain request. */
    public static String npa(final AdRequest request) {
        // Personalized requests carry no AdMobAdapter extras, so null means a plain request and
        // "1" a non-personalized one.
        final Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    /** Presses a button of the newest dialog and lets its handler run. */
    static AlertDialog press(final int button) {
        // Only the newest dialog is pressed, so press right after the dialog you mean appears;
        // idling runs anything the click posted.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void gridShowsEveryWallpaperAndTapOpensTheSliderAfterTheInterstitial() {
        final MainActivity activity = start(ConsentStatus.PERSONALIZED);
        final GridView grid = activity.findViewById(R.id.grid);
        // The three drawables b1 to b3, in order, so item 1 is b2.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(R.drawable.b2, grid.getAdapter().getItem(1));
        // Taken before the tap: a new request afterwards means the interstitial was shown, closed
        // and loaded again.
        final AdRequest before = activity.interstitialAd.adRequest;

        grid.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(before, activity.interstitialAd.adRequest);
        final ImageSliderFragment slider = (ImageSliderFragment) activity.getSupportFragmentManager().findFragmentByTag("slider");
        // The slider receives the whole list and the tapped position, and its pager starts at that
        // position.
        assertEquals(new ArrayList<>(Arrays.asList(R.drawable.b1, R.drawable.b2, R.drawable.b3)),
                slider.getArguments().getSerializable("images"));
        assertEquals(1, slider.getArguments().getInt("position"));
        assertEquals(1, slider.viewPager.getCurrentItem());
    }

    @Test
    public void consentStatusAndLocationPickTheInterstitialRequest() {
        MainActivity activity = start(ConsentStatus.PERSONALIZED);
        // Personalized gives a plain request with InterstitialAdListener; non-personalized gives
        // npa "1" with PersonalizedInterstitialAdListener.
        assertNull(npa(activity.interstitialAd.adRequest));
        assertTrue(activity.interstitialAd.adListener instanceof InterstitialAdListener);

        activity = start(ConsentStatus.NON_PERSONALIZED);
        assertEquals("1", npa(activity.interstitialAd.adRequest));
        assertTrue(activity.interstitialAd.adListener instanceof PersonalizedInterstitialAdListener);

        // Outside the EEA an unknown status loads a plain request without asking, so no dialog
        // exists.
        consent.locationInEeaOrUnknown = false;
        activity = start(ConsentStatus.UNKNOWN);
        assertNull(npa(activity.interstitialAd.adRequest));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // When the consent lookup fails, location alone decides: a plain request outside the EEA,
        // a non-personalized one inside.
        new ConsentListener(activity).onFailedToUpdateConsentInfo("offline");
        assertNull(npa(activity.interstitialAd.adRequest));
        consent.locationInEeaOrUnknown = true;
        new ConsentListener(activity).onFailedToUpdateConsentInfo("offline");
        assertEquals("1", npa(activity.interstitialAd.adRequest));
    }

    @Test
    public void unknownConsentInTheEeaAsksAndStoresTheAnswer() {
        MainActivity activity = start(ConsentStatus.UNKNOWN);
        // While the dialog is still open, the interstitial has already been loaded
        // non-personalized.
        assertEquals("1", npa(activity.interstitialAd.adRequest));
        // The positive button stores PERSONALIZED and reloads a plain request; the negative one,
        // on a fresh activity, stores NON_PERSONALIZED and keeps npa.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConsentStatus.PERSONALIZED, consent.getConsentStatus());
        assertNull(npa(activity.interstitialAd.adRequest));

        activity = start(ConsentStatus.UNKNOWN);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        assertEquals("1", npa(activity.interstitialAd.adRequest));
    }

    @Test
    public void interstitialReloadsTheSameKindAfterCloseAndFailedLoad() {
        // Both kinds are checked: the reload after a close and the reload after a failed load must
        // keep the npa value of the first request.
        for (final ConsentStatus status : new ConsentStatus[]{ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED}) {
            final InterstitialAd ad = start(status).interstitialAd;
            final AdRequest first = ad.adRequest;
            // show() un-loads the ad and reports it closed, and the listener's reload leaves a new
            // request that is loaded again.
            ad.show();
            assertNotSame(first, ad.adRequest);
            assertTrue(ad.isLoaded());
            assertEquals(npa(first), npa(ad.adRequest));

            final AdRequest second = ad.adRequest;
            // Calls the failure callback directly with an error code.
            ad.adListener.onAdFailedToLoad(3);
            assertNotSame(second, ad.adRequest);
            assertEquals(npa(first), npa(ad.adRequest));
        }
    }

    @Test
    public void rateDialogOpensTheStorePageOrCloses() {
        final MainActivity activity = start(ConsentStatus.PERSONALIZED);
        // clickMenuItem returns the handler's result, which is true for the rate item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.rate));
        press(DialogInterface.BUTTON_POSITIVE);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.Landscape.qualitywallpaper", intent.getDataString());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.rate));
        // Later only dismisses: the dialog closes and no activity is started.
        final AlertDialog dialog = press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
