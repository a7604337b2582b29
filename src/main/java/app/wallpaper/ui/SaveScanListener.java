package app.wallpaper.ui;

/**
 * Logs the path and URI of a file the media scanner has registered, as ShareScanListener does.
 */
public class SaveScanListener extends ShareScanListener {

    /**
     * All behaviour is inherited; the fragment is only held by ShareScanListener.
     */
    public SaveScanListener(final ImageSliderFragment fragment) {
        super(fragment);
    }

}
