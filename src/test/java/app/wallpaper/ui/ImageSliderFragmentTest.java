/*
 * Drives the slider dialog the way a user reaches it, through MainActivity's grid. It checks
 * paging, the share, save and set-as buttons, the write-permission requests, and the ad requests
 * picked from consent. Every test begins with open, which builds a new activity, taps a grid item
 * and returns the fragment; the activity field then serves the other helpers. Written files are
 * read back from one folder under target that setUp empties, and setUp also resets the shared
 * ConsentInformation, because each activity reads it while starting.
 */
package app.wallpaper.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.Landscape.qualitywallpaper.activity.MainActivityTest.npa;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.Landscape.qualitywallpaper.R;
import com.Landscape.qualitywallpaper.activity.MainActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Native graphics so decoded bitmaps hold real pixels, which the size and colour checks below
 * compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSliderFragmentTest {

    /** One folder for every test: FileProvider keeps its roots for the whole run. */
    private static final Path STORAGE = Paths.get("target", "storage").toAbsolutePath();
    /**
     * The buttons write here, as the file assertions show: Newsharetemp.jpg, Newwalltemp.jpg and a
     * numbered aN.jpg.
     */
    private static final File FOLDER = new File(STORAGE.toFile(), "DCIM/NewFolder");

    /**
     * getInstance ignores its context and always returns the one instance, so this is the same
     * object MainActivity consults; setting it here steers every activity built afterwards.
     */
    private final ConsentInformation consent = ConsentInformation.getInstance(null);
    private MainActivity activity;

    @Before
    public void setUp() {
        // Both storage roots point at STORAGE so the fragment's files land under target, where the
        // assertions look.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        // Created if needed and emptied, so a test that expects no files sees only what it wrote
        // itself.
        FOLDER.mkdirs();
        for (final File file : FOLDER.listFiles()) {
            file.delete();
        }
        // Personalized inside the EEA is the starting case; tests that change status or location
        // rely on this reset before the next test.
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        consent.locationInEeaOrUnknown = true;
    }

    /** Starts the app and taps grid item position, as a user opens a wallpaper. */
    private ImageSliderFragment open(final int position, final boolean mayWrite) {
        // Without this grant the buttons only request the permission, as
        // withoutWriteAccessEachButtonOnlyAsksForIt shows.
        if (mayWrite) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // setup() runs onCreate through onResume, so the grid is filled and the consent update has
        // already loaded an interstitial before the tap.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) activity.findViewById(R.id.grid)).performItemClick(null, position, position);
        // DialogFragment.show commits asynchronously; idling the main looper runs that transaction
        // so the fragment and its views exist before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (ImageSliderFragment) activity.getSupportFragmentManager().findFragmentByTag("slider");
    }

    private Bitmap wallpaper(final int drawableId) {
        return BitmapFactory.decodeResource(activity.getResources(), drawableId);
    }

    /** Reads a written JPEG back and checks that it is the wallpaper, in size and colour. */
    private void assertWallpaper(final int drawableId, final File file) {
        final Bitmap wallpaper = wallpaper(drawableId);
        final Bitmap written = BitmapFactory.decodeFile(file.getPath());
        assertEquals(wallpaper.getWidth(), written.getWidth());
        assertEquals(wallpaper.getHeight(), written.getHeight());
        // A pixel just inside the edge is compared with a tolerance because JPEG is lossy. The
        // summed red, green and blue differences must stay under 24, so differences of 10, 6 and 5
        // (21) pass, while 10, 10 and 5 (25) fail.
        final int expected = wallpaper.getPixel(5, 5);
        final int actual = written.getPixel(5, 5);
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /** Answers the chooser the fragment started, checks that the interstitial was shown, returns its intent. */
    private Intent answerChooser(final ImageSliderFragment fragment) {
        // The fragment starts its chooser for a result through the activity, so the activity's
        // shadow records it.
        final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // Requests are compared by identity: a different request object after the result is how
        // these tests tell that the interstitial was shown and loaded again.
        final AdRequest before = fragment.interstitialAd.adRequest;
        // Delivering RESULT_OK and idling runs the fragment's result handling, where the
        // interstitial is expected to appear.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, fragment.interstitialAd.adRequest);
        // The chooser wraps the real intent in EXTRA_INTENT, and that inner intent is what the
        // callers check.
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void pagerOpensAtTheTappedWallpaperAndSwipes() {
        final ImageSliderFragment fragment = open(1, false);
        // Three wallpapers, b1 to b3, with the pager starting at the tapped position 1.
        assertEquals(3, fragment.viewPager.getAdapter().getCount());
        assertEquals(1, fragment.viewPager.getCurrentItem());
        // Pages stand a width apart, the current one at offset 0: each shows its own wallpaper.
        assertEquals(3, fragment.viewPager.getChildCount());
        final int[] wallpapers = {R.drawable.b1, R.drawable.b2, R.drawable.b3};
        for (int i = 0; i < 3; i++) {
            final ImageView page = (ImageView) fragment.viewPager.getChildAt(i);
            // Maps a child back to its position. A page one width to the left gives -1 + 1 = 0, so
            // it must show b1, and the current page gives 0 + 1 = 1, so it must show b2.
            final int position = page.getLeft() / page.getWidth() + fragment.viewPager.getCurrentItem();
            assertEquals(wallpaper(wallpapers[position]).getPixel(0, 0), ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0));
        }
        // Stands in for a swipe; 2 is the last valid position.
        fragment.viewPager.setCurrentItem(2);
        assertEquals(2, fragment.viewPager.getCurrentItem());
    }

    @Test
    public void shareWritesTheWallpaperAndSendsItWithTheStoreLink() {
        // Position 1 is drawable b2, so the share temp file must hold b2.
        final ImageSliderFragment fragment = open(1, true);
        fragment.shareButton.performClick();
        assertWallpaper(R.drawable.b2, new File(FOLDER, "Newsharetemp.jpg"));

        // The inner intent must be a SEND carrying a content URI from the app's FileProvider
        // authority, with the store link as its text.
        final Intent send = answerChooser(fragment);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.Landscape.qualitywallpaper.provider", stream.getAuthority());
        assertEquals("http://play.google.com/store/apps/details?id=com.Landscape.qualitywallpaper", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveWritesTheNumberedWallpaperAndShowsTheInterstitial() {
        // Position 2 saves as a3.jpg: the file number is the position plus one, matching drawable
        // b3.
        final ImageSliderFragment fragment = open(2, true);
        // Taken before the click so that a changed request proves the save also showed the
        // interstitial.
        final AdRequest before = fragment.interstitialAd.adRequest;
        fragment.saveButton.performClick();
        assertWallpaper(R.drawable.b3, new File(FOLDER, "a3.jpg"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertNotSame(before, fragment.interstitialAd.adRequest);
    }

    @Test
    public void setAsWritesTheWallpaperAndOffersItToAttach() {
        final ImageSliderFragment fragment = open(0, true);
        fragment.setAsButton.performClick();
        // Position 0 is b1, written to the set-as temp file.
        assertWallpaper(R.drawable.b1, new File(FOLDER, "Newwalltemp.jpg"));

        final Intent attach = answerChooser(fragment);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpg", attach.getType());
        assertEquals("com.Landscape.qualitywallpaper.provider", attach.getData().getAuthority());
        // The read grant lets the app picked in the chooser open the content URI.
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void withoutWriteAccessEachButtonOnlyAsksForIt() {
        // No write grant, so every button must ask instead of writing.
        final ImageSliderFragment fragment = open(0, false);
        ShadowActivity.PermissionsRequest last = null;
        for (final View button : new View[]{fragment.shareButton, fragment.saveButton, fragment.setAsButton}) {
            button.performClick();
            // Each click must make a new request rather than leave the previous one as the last;
            // last starts as null so the first click is checked the same way.
            final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertNotSame(last, request);
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            last = request;
        }
        // Nothing was written and no toast appeared: each button stopped at the request.
        assertEquals(0, FOLDER.list().length);
        assertEquals(0, ShadowToast.shownToastCount());

        // A denied write result, delivered directly with request code 0, makes the fragment go on
        // to ask for read access.
        fragment.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void consentStatusAndLocationPickTheSliderAdRequests() {
        // With personalized consent, neither the banner nor the interstitial request carries an
        // npa extra.
        ImageSliderFragment fragment = open(0, false);
        assertNull(npa(fragment.adView.adRequest));
        assertNull(npa(fragment.interstitialAd.adRequest));

        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        // Each open builds a new activity and fragment, which read the status that was set just
        // before.
        fragment = open(0, false);
        assertEquals("1", npa(fragment.adView.adRequest));
        assertEquals("1", npa(fragment.interstitialAd.adRequest));
        // After a show and the reload that follows, the interstitial keeps the non-personalized
        // extra.
        fragment.interstitialAd.show();
        assertEquals("1", npa(fragment.interstitialAd.adRequest));

        // An unknown status inside the EEA, the setUp default, gives a non-personalized banner;
        // outside the EEA it gives a plain one.
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        fragment = open(0, false);
        assertEquals("1", npa(fragment.adView.adRequest));
        consent.locationInEeaOrUnknown = false;
        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        fragment = open(0, false);
        assertNull(npa(fragment.adView.adRequest));
    }

    @Test
    public void everyTwentiethPageSelectionShowsTheInterstitial() {
        final ImageSliderFragment fragment = open(0, false);
        // The identity of the first request shows whether the interstitial was shown in between.
        final AdRequest first = fragment.interstitialAd.adRequest;
        // The items alternate 1, 0, 1 and so on, so every call is a real page change; setting the
        // current item again would not select a page. i from 1 to 19 gives 19 selections.
        for (int i = 1; i < 20; i++) {
            fragment.viewPager.setCurrentItem(i % 2);
        }
        assertSame(first, fragment.interstitialAd.adRequest);
        // This is the twentieth selection: adCounter reaches 20, the interstitial is shown, and so
        // its request changes.
        fragment.viewPager.setCurrentItem(0);
        assertNotSame(first, fragment.interstitialAd.adRequest);
        assertEquals(20, fragment.adCounter);
    }

    @Test
    public void adsOffHideTheBannerAndMakeNoInterstitial() {
        final ImageSliderFragment fragment = open(0, true);
        // Simulates ads turned off after the fragment has started: the flag is cleared, the
        // interstitial dropped, and both setup paths run again.
        fragment.adsEnabled = false;
        fragment.interstitialAd = null;
        fragment.setupAdsWithExtras();
        fragment.setupAdsWithoutExtras();
        // With ads off, both the banner and its container are hidden, and neither setup path
        // creates an interstitial.
        assertEquals(View.GONE, fragment.adView.getVisibility());
        assertEquals(View.GONE, fragment.adContainer.getVisibility());
        assertNull(fragment.interstitialAd);

        // A save plus twenty alternating page changes pass the every-twentieth trigger, and the
        // interstitial must still be null afterwards.
        fragment.saveButton.performClick();
        for (int i = 1; i <= 20; i++) {
            fragment.viewPager.setCurrentItem(i % 2);
        }
        assertNull(fragment.interstitialAd);
    }
}
