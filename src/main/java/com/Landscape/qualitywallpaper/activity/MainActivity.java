/*
 * Builds a grid of every numbered wallpaper drawable. A tap shows the slider dialog with the whole
 * id list and the tapped position, after first showing the interstitial if one is loaded. Ads
 * follow consent: onCreate hands a ConsentListener to ConsentInformation, and requestConsent feeds
 * the user's answer to the same kind of listener. interstitialAd is assigned only in
 * loadInterstitial, reached through showPersonalizedAds or showNonPersonalizedAds, so it stays
 * null until one of them has run.
 */
package com.Landscape.qualitywallpaper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.Landscape.qualitywallpaper.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import app.wallpaper.ui.ConsentListener;
import app.wallpaper.ui.DismissDialogListener;
import app.wallpaper.ui.ImageSliderFragment;
import app.wallpaper.ui.InterstitialAdListener;
import app.wallpaper.ui.PersonalizedInterstitialAdListener;
import app.wallpaper.ui.RateAppListener;

/**
 * The start: a grid of the wallpapers; tapping one opens ImageSliderFragment at it. Asks for ad
 * consent and keeps an interstitial shown as a wallpaper is opened.
 */
public class MainActivity extends FragmentActivity {

    public static final String TAG = "MainActivity";

    /**
     * Null until a show...Ads method runs; each such call replaces it with a new ad that has just
     * been asked to load.
     */
    public InterstitialAd interstitialAd;
    /**
     * Drawable ids in grid order, filled once in onCreate: position n holds drawable b(n+1), and
     * this same list is handed whole to the slider.
     */
    public final ArrayList<Integer> imageIds = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The wallpapers are the drawables "b1", "b2", ..., looked up as loadWallpaper does.
        int id;
        // Stops at the first missing name, because getIdentifier returns 0 for it. With b1 to b3
        // present, sizes 0, 1 and 2 look up b1, b2 and b3, and size 3 looks up b4, which ends the
        // loop. A gap such as a missing b2 would also hide b3 and everything after it.
        while ((id = getResources().getIdentifier("b" + (imageIds.size() + 1), "drawable", getPackageName())) != 0) {
            imageIds.add(id);
        }

        final GridView grid = findViewById(R.id.grid);
        // item_image is used directly as an ImageView, so its root must be one; a recycled row
        // comes back as convertView and only gets a new image.
        grid.setAdapter(new ArrayAdapter<Integer>(this, R.layout.item_image, imageIds) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final ImageView imageView = convertView != null ? (ImageView) convertView
                        : (ImageView) getLayoutInflater().inflate(R.layout.item_image, parent, false);
                imageView.setImageResource(getItem(position));
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The interstitial is only there once consent has been answered.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                // The whole list and the position go along so the slider can page through every
                // wallpaper starting at the tapped one; putSerializable accepts the ArrayList
                // because it is Serializable.
                final Bundle arguments = new Bundle();
                arguments.putSerializable("images", imageIds);
                arguments.putInt("position", position);
                final ImageSliderFragment fragment = new ImageSliderFragment();
                fragment.setArguments(arguments);
                // Shown as a dialog under the tag "slider", which is the tag the tests look it up
                // by.
                fragment.show(getSupportFragmentManager(), "slider");
            }
        });

        // The publisher id scopes the consent lookup, and the listener's answer decides which
        // interstitial gets loaded.
        ConsentInformation.getInstance(this).requestConsentInfoUpdate(
                new String[]{getString(R.string.publisher_id)}, new ConsentListener(this));
    }

    /**
     * Network extras asking for non-personalized ads: npa set to "1", in a fresh Bundle on each
     * call.
     */
    public Bundle buildNpaBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Static so consent code outside the activity can call it; a request without extras is the
     * personalized kind, and InterstitialAdListener handles this ad's later events.
     */
    public static void showPersonalizedAds(final MainActivity activity) {
        loadInterstitial(activity, new AdRequest.Builder(), new InterstitialAdListener(activity));
    }

    /**
     * Like showPersonalizedAds but with the npa bundle keyed by AdMobAdapter and
     * PersonalizedInterstitialAdListener as the listener; MainActivityTest checks exactly this
     * pairing.
     */
    public static void showNonPersonalizedAds(final MainActivity activity) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, activity.buildNpaBundle());
        loadInterstitial(activity, adRequestBuilder, new PersonalizedInterstitialAdListener(activity));
    }

    /**
     * Each call makes a new InterstitialAd and drops the old one, so the activity holds only the
     * latest. Its close and failed-load events go to the given listener, and MainActivityTest
     * shows these reload a request of the same kind.
     */
    private static void loadInterstitial(final MainActivity activity, final AdRequest.Builder adRequestBuilder, final AdListener listener) {
        activity.interstitialAd = new InterstitialAd(activity);
        activity.interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_full_screen));
        activity.interstitialAd.loadAd(adRequestBuilder.build());
        activity.interstitialAd.setAdListener(listener);
    }

    /**
     * Asks for personalized or non-personalized ads; the answer is stored and applied.
     */
    public void requestConsent() {
        // One handler serves both buttons: BUTTON_POSITIVE means personalized, and anything else
        // (here the negative button) means non-personalized.
        final DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final ConsentStatus consentStatus = which == DialogInterface.BUTTON_POSITIVE
                        ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
                // Stored first so a later consent lookup returns this answer, then replayed
                // through a new ConsentListener so the choice takes effect now, just as the update
                // started in onCreate would.
                ConsentInformation.getInstance(MainActivity.this).setConsentStatus(consentStatus);
                new ConsentListener(MainActivity.this).onConsentInfoUpdated(consentStatus);
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setPositiveButton(R.string.personalized, choice)
                .setNegativeButton(R.string.non_personalized, choice)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true lets the menu holding the rate item be shown.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Rate now goes through RateAppListener and Later through DismissDialogListener; true
        // marks the item handled, and any other item falls to the default handling.
        if (item.getItemId() == R.id.rate) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.rate)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate_now, new RateAppListener(this))
                    .setNegativeButton(R.string.later, new DismissDialogListener(this))
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
