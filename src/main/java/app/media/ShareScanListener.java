/*
 * Once a media scan finishes, wraps the scanned file's Uri in an ACTION_SEND intent typed
 * video/mp4 with the share_record_message text. It builds a chooser from that intent and hands it
 * to the callback instead of starting it here.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.teltavio.lollipop.R;

import kotlin.jvm.functions.Function1;

public final class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final Function1 callback;
    public final Context context;

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        Function1 function1 = this.callback;
        Context context2 = this.context;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.setType("video/mp4");
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.putExtra("android.intent.extra.TEXT", context2.getString(R.string.share_record_message));
        // A null title lets the system show its default chooser title.
        Intent createChooser = Intent.createChooser(intent, null);
        function1.invoke(createChooser);
    }

    public ShareScanListener(Function1 function1, Context context2) {
        this.callback = function1;
        this.context = context2;
    }
}
