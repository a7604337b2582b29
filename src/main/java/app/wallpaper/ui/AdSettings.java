package app.wallpaper.ui;

import android.content.Context;

import com.Landscape.qualitywallpaper.R;

/**
 * Tells whether ads are shown at all, from the ads_enabled bool resource.
 */
public class AdSettings {

    public final Context context;

    public AdSettings(final Context context) {
        this.context = context;
    }

    /**
     * Boxed, yet never null: getBoolean returns a primitive, or throws when the resource is
     * missing.
     */
    public Boolean areAdsEnabled() {
        return context.getResources().getBoolean(R.bool.ads_enabled);
    }

}
