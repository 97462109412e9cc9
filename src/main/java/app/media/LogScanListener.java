/*
 * Provides one shared media-scan completion listener, reached through instance, which takes no
 * action on the scanned path or Uri.
 */
package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.Objects;

public final class LogScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final LogScanListener instance = new LogScanListener();

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        Objects.toString(uri);
    }
}
