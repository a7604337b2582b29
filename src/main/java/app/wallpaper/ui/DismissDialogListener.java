/*
 * Dialog button handler that only dismisses the dialog it belongs to; onClick never reads the
 * stored activity.
 */
package app.wallpaper.ui;

import android.content.DialogInterface;

import com.Landscape.qualitywallpaper.activity.MainActivity;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public DismissDialogListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

}
