package app.wallpaper.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Logs the path and URI of a file the media scanner has registered for the fragment.
 */
public class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener {

    public final ImageSliderFragment fragment;

    public ShareScanListener(final ImageSliderFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The uri is null when the scan failed; the log line then reads uri=null.
     */
    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        Log.i("ExternalStorage", "Scanned " + path + " -> uri=" + uri);
    }

}
