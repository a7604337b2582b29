/*
 * Shows a full-screen pager of wallpaper images and lets the user share, save or set the current
 * one, with banner and interstitial ads. onCreateView reads the image ids and start position from
 * the arguments, wires the pager and the three buttons to one click listener, then picks the ad
 * setup from the consent status. Each button writes the current wallpaper as a JPEG into a folder
 * under the public DCIM directory, asking for storage permission first if it is missing.
 * Interstitials are tried every twentieth page change, after a save, and on return from the share
 * or set-as chooser.
 */
package app.wallpaper.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.Landscape.qualitywallpaper.R;
import com.github.clans.fab.FloatingActionButton;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * State is shared by the page listener, the click listener and the ad setup methods; the arguments
 * must hold "images", a serializable list of drawable ids, and "position", the start index.
 */
public class ImageSliderFragment extends DialogFragment {

    /**
     * Start page index from the arguments; the buttons read viewPager.getCurrentItem() instead.
     */
    public int position = 0;
    public ViewPager viewPager;
    public FloatingActionButton shareButton;
    public FloatingActionButton saveButton;
    public FloatingActionButton setAsButton;
    public ImagePagerAdapter pagerAdapter;
    public ArrayList<Integer> imageIds;

    /**
     * Set from AdSettings in onCreateView. Every interstitial show tests this first, and
     * interstitialAd is only created when it is true, so the short-circuit keeps the unset field
     * from being touched.
     */
    public Boolean adsEnabled = false;
    /**
     * Page changes left before the next interstitial attempt; counts down from 20 and is reset
     * after each attempt.
     */
    public int adCounter = 20;
    public AdSettings adChecker;
    /**
     * Consent status captured in onCreateView; its value chose which ad setup method ran.
     */
    public ConsentStatus consentStatus;
    public InterstitialAd interstitialAd;
    public LinearLayout adContainer;
    public AdView adView;

    /**
     * Counts page selections: starting at 20, the twentieth selection brings adCounter to 0, shows
     * the interstitial if ads are on and one is loaded, and resets the counter.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int currentPage) {
            adCounter = adCounter - 1;

            if (adCounter <= 0) {
                if (adsEnabled && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

                // The reset happens even when no ad was ready, so a missed chance waits another 20
                // pages rather than firing on the next swipe.
                adCounter = 20;
            }
        }

        @Override
        public void onPageScrollStateChanged(final int i) {
        }

        @Override
        public void onPageScrolled(final int i, final float v, final int i2) {
        }
    };

    /**
     * Builds the extras that mark an ad request as non-personalized, key "npa" set to "1"; each
     * request gets a new Bundle.
     */
    public Bundle buildNpaBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * getArguments() must be non-null and hold both keys, or the reads below fail.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_image_slider, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        shareButton = view.findViewById(R.id.share);
        saveButton = view.findViewById(R.id.save);
        setAsButton = view.findViewById(R.id.set_as);

        shareButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        setAsButton.setOnClickListener(clickListener);

        // Unchecked cast: the "images" entry must be an ArrayList of Integer drawable ids, which
        // the adapter passes to setImageResource.
        imageIds = (ArrayList<Integer>) getArguments().getSerializable("images");
        position = getArguments().getInt("position");

        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The listener is added before the jump to the start page, while adsEnabled is still
        // false, so that jump cannot show an interstitial.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // false turns off the scroll animation so the dialog opens directly on the tapped image.
        viewPager.setCurrentItem(position, false);

        adChecker = new AdSettings(getActivity());
        // Must be read before either setup method runs, since both branch on it.
        adsEnabled = adChecker.areAdsEnabled();
        adContainer = view.findViewById(R.id.adview_container);
        adView = view.findViewById(R.id.adView_smart);

        // Assigns and switches in one step. NON_PERSONALIZED always uses the npa extras; UNKNOWN
        // uses them only when the request location is in the EEA or unknown; PERSONALIZED and
        // anything else send plain requests.
        switch (consentStatus = ConsentInformation.getInstance(getActivity()).getConsentStatus()) {
            case NON_PERSONALIZED:
                setupAdsWithExtras();
                break;
            case UNKNOWN:
                if (ConsentInformation.getInstance(getActivity()).isRequestLocationInEeaOrUnknown()) {
                    setupAdsWithExtras();
                } else {
                    setupAdsWithoutExtras();
                }
                break;
            case PERSONALIZED:
            default:
                setupAdsWithoutExtras();
                break;
        }

        return view;
    }

    /**
     * When ads are enabled, loads the banner and an interstitial with the non-personalized extras
     * and registers a listener that requests a new interstitial, also with the extras, after each
     * close or failed load. When disabled it hides the banner and leaves interstitialAd null.
     */
    public final void setupAdsWithExtras() {
        // Disable Ads
        if (!adsEnabled) {
            // The container is hidden along with the banner so it leaves no blank space.
            adView.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        } else {
            // Request an ad
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, buildNpaBundle());
            AdRequest adRequest = adRequestBuilder.build();
            adView.loadAd(adRequest);

            // Interstitial ad
            interstitialAd = new InterstitialAd(getActivity());
            // The ad unit comes from a string resource and is set before loadAd is called.
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest.Builder interstitialRequestBuilder = new AdRequest.Builder();
            interstitialRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, buildNpaBundle());
            AdRequest interstitialRequest = interstitialRequestBuilder.build();
            interstitialAd.loadAd(interstitialRequest);

            // Registered after the first loadAd; onAdLoaded does nothing because showing is left
            // to the page counter, a save and the chooser return.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // A fresh request with new extras replaces the closed ad, so the next show has
                    // one ready.
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, buildNpaBundle());
                    AdRequest adRequest = adRequestBuilder.build();
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, buildNpaBundle());
                    AdRequest adRequest = adRequestBuilder.build();
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {
                }
            });
        }
    }

    /**
     * Same as setupAdsWithExtras, but every request, including the reloads in the listener, is
     * built without the npa extras.
     */
    public final void setupAdsWithoutExtras() {
        // Disable Ads
        if (!adsEnabled) {
            adView.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        } else {
            // Request an ad
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            adView.loadAd(adRequest);

            // Interstitial ad
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest.Builder interstitialRequestBuilder = new AdRequest.Builder();
            AdRequest interstitialRequest = interstitialRequestBuilder.build();
            interstitialAd.loadAd(interstitialRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    AdRequest adRequest = adRequestBuilder.build();
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    AdRequest adRequest = adRequestBuilder.build();
                    interstitialAd.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded() {
                }
            });
        }
    }

    /**
     * Handles request code 0, which all three buttons use: if write access is still not granted
     * after the user answers, it asks for read access under the same code. The button's action is
     * not repeated, so the user must tap again.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
                break;
        }
    }

    /**
     * One listener for the three buttons, dispatched by view id. Each branch checks write
     * permission first and, if it is missing, only requests it with code 0; otherwise it shows a
     * wait toast, loads the current page's bitmap and writes it out.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            switch (v.getId()) {
                case R.id.share:
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //ask for the permission
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {
                        Toast toast = Toast.makeText(ImageSliderFragment.this.getActivity(),
                                getResources().getString(R.string.wait_plz).toString(), Toast.LENGTH_SHORT);
                        toast.show();
                        // The bitmap is looked up by name from the page index plus one, not from
                        // imageIds; page 0 loads the drawable named "b1".
                        final Bitmap bitmap =
                                loadWallpaper(viewPager.getCurrentItem() + 1);
                        try {
                            // DCIM/NewFolder is created if missing; mkdirs returns false when it
                            // already exists and that result is ignored.
                            File f = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM + "/NewFolder/");
                            f.mkdirs();
                            File fileTemp = new File(f, "Newsharetemp.jpg");
                            // Deleting first and writing to a fixed name means each share
                            // overwrites the previous temporary copy.
                            if (fileTemp.exists()) {
                                fileTemp.delete();
                            }

                            fileTemp = new File(f, "Newsharetemp.jpg");
                            FileOutputStream fos =
                                    new FileOutputStream(fileTemp);
                            try {
                                // Quality 100 is the highest JPEG setting; the stream is closed in
                                // finally even if compress or flush throws.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }

                            // Media scanning runs in the background, and shareFile is called right
                            // after without waiting for it.
                            MediaScannerConnection.scanFile(getContext(),
                                    new String[]{fileTemp.toString()},
                                    null, new ShareScanListener(ImageSliderFragment.this));

                            //send the uri
                            shareFile(fileTemp);

                        } catch (final Throwable e) {
                            // Catches any failure in directory creation, writing or sharing and
                            // reports it with a short toast.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // Save names the file from the page number, so saving the same page again replaces
                // the earlier copy: page index 2 gives item 3 and the file "a3.jpg".
                case R.id.save:
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //ask for the permission
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }else{
                        Toast toast1 = Toast.makeText(getActivity(),
                                getResources().getString(R.string.wait_plz).toString(), Toast.LENGTH_SHORT);
                        toast1.show();
                        final Bitmap bitmap =
                                loadWallpaper(viewPager.getCurrentItem() + 1);
                        // Same value that was passed to loadWallpaper just above, kept for the
                        // file name.
                        final int item = viewPager.getCurrentItem() + 1;

                        try {
                            File f = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM + "/NewFolder/");
                            f.mkdirs();
                            File file = new File(f, "a" + item + ".jpg");
                            if (file.exists()) {
                                file.delete();
                            }

                            file = new File(f, "a" + item + ".jpg");
                            FileOutputStream fos =
                                    new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            MediaScannerConnection.scanFile(getActivity(),
                                    new String[]{file.toString()},
                                    null, new SaveScanListener(ImageSliderFragment.this));

                        } catch (final Throwable e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                            // Leaves the switch so the saved toast and the interstitial are
                            // skipped after a failure.
                            break;
                        }

                        // Shown once the write has finished and scanning has started, not when
                        // scanning completes.
                        Toast toast2 = Toast.makeText(getActivity(),
                                getResources().getString(R.string.saved), Toast.LENGTH_SHORT);
                        toast2.show();

                        // An interstitial may follow each successful save when ads are on and one
                        // is loaded.
                        if (adsEnabled && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }break;

                // Set-as writes a fixed temporary file, then offers it through an attach-data
                // chooser to apps that accept an attached image.
                case R.id.set_as:
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //ask for the permission
                        ActivityCompat.requestPermissions(getActivity(), new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }else {
                        Toast toast = Toast.makeText(ImageSliderFragment.this.getActivity(),
                                getResources().getString(R.string.wait_plz).toString(), Toast.LENGTH_SHORT);
                        toast.show();
                        final Bitmap bitmap =
                                loadWallpaper(viewPager.getCurrentItem() + 1);
                        // Assigned inside the try; on any failure the catch breaks out, so the
                        // code after it only runs with file set.
                        File file = null;

                        try {
                            File f = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DCIM + "/NewFolder/");
                            f.mkdirs();
                            File fileTemp = new File(f, "Newwalltemp.jpg");
                            if (fileTemp.exists()) {
                                fileTemp.delete();
                            }
                            fileTemp = new File(f, "Newwalltemp.jpg");
                            file = fileTemp;
                            FileOutputStream fos =
                                    new FileOutputStream(fileTemp);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            MediaScannerConnection.scanFile(getContext(),
                                    new String[]{fileTemp.toString()},
                                    null, new SetAsScanListener(ImageSliderFragment.this));

                        } catch (final Throwable e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        final Uri uri;
                        // Above M a content URI from the FileProvider is used, since plain file
                        // URIs cannot be handed to other apps there; on M and below a file URI
                        // works.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            uri = FileProvider.getUriForFile(getContext(),
                                    "com.Landscape.qualitywallpaper.provider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/jpg");
                        // Repeats the type under the "mimeType" extra key alongside the intent's
                        // own type.
                        intent.putExtra("mimeType", "image/jpg");
                        // Grants the receiving app read access to the URI for this intent only.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Request code 200 makes onActivityResult try the interstitial on return.
                        startActivityForResult(Intent.createChooser(intent, ""), 200);

                    }
                    break;

            }

        }
    };

    /**
     * Sends the image through an ACTION_SEND chooser with the app's store page link as text and
     * the URI as the stream; request code 300 leads to the interstitial check in onActivityResult.
     */
    public final void shareFile(final File file) {

        //check if version is Nougat or newer
        final Uri uri;
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(getContext(),
                    "com.Landscape.qualitywallpaper.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        //use uri, instead file.toUri(), to access the file
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        // The link is built from the running package name, so it follows the installed app id.
        intent.putExtra(Intent.EXTRA_TEXT,
                "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.share_image)), 300);
    }

    /**
     * Resolves the drawable named "b" plus item in this package and returns its bitmap, so item 5
     * looks up "b5"; the drawable must be a BitmapDrawable for the cast to succeed.
     */
    public Bitmap loadWallpaper(final int item) {
        final Bitmap bitmap;
        final String wallpaperName = "b" + item;
        // getIdentifier looks the name up at runtime, so these drawables are found by name rather
        // than through R constants.
        final int drawableId = getResources().getIdentifier(wallpaperName, "drawable", getActivity().getPackageName());
        bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getActivity(), drawableId)).getBitmap();
        return bitmap;
    }

    /**
     * Builds one ImageView per page from imageIds. The view itself is the page key, so the
     * identity check in isViewFromObject is enough.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;

        @Override
        public int getCount() {
            return imageIds.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The inflater is refreshed from the container on each call; the field only holds the
            // last one.
            inflater = LayoutInflater.from(container.getContext());
            final ImageView imageView = (ImageView) inflater.inflate(R.layout.item_image, container, false);
            imageView.setImageResource(imageIds.get(position));
            // The adapter must add the view to the container itself before returning it.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Removes exactly the view that instantiateItem returned for that position.
            container.removeView((View) object);
        }

    }

    /**
     * The request codes match those passed to startActivityForResult, 300 from shareFile and 200
     * from set-as. The result code and data are ignored, so the ad check runs even if the user
     * cancelled the chooser.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        switch (requestCode) {
            case 300:
            case 200:
                // show the interstitial after returning from the share or set-as chooser
                if (adsEnabled && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A full-screen black theme with no title bar makes the dialog cover the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
