/*
 * Dialog button handler that opens the app's store page, built from the running package name, with
 * an ACTION_VIEW intent started from the activity; the dialog and the button index are ignored.
 */
package app.wallpaper.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.Landscape.qualitywallpaper.activity.MainActivity;

public class RateAppListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RateAppListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }

}
