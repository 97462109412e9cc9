/*
 * Runs for the activity once a request has returned. It shows the captured request time and the
 * response body in two text views. Then, if the body is a non-null string, it points the
 * activity's player at the preview TextureView, sets that string as the stream URL and starts
 * preparing it.
 */
package app.seltavio.listeners;

import text.TextFormatter;

import android.view.TextureView;
import android.widget.TextView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.seltavio.SeltaVioActivity;

import app.api.ApiResponse;

import camera.session.IjkPlayer;

import kotlin.jvm.internal.Intrinsics;



public final class SeltaVioTaskRunnable implements Runnable {
    @Override
    public final void run() {
        // The constructor always sets mode to 0, so case 0 is the only path taken.
        switch (mode) {
            case 0: {
                SeltaVioActivity guestActivity = (SeltaVioActivity) target;
                long prepareTime = time;
                ApiResponse response = (ApiResponse) payload;
                Intrinsics.checkNotNullParameter(guestActivity, "this$0");
                Intrinsics.checkNotNullParameter(response, "$this_apply");

                TextView requestingTime = (TextView) guestActivity.findViewCached(R.id.dev_requesting_time);
                String text = TextFormatter.concat("Request time = ", prepareTime);
                TextFormatter.setFormattedText(new Object[0], 0, text, "format(format, *args)", requestingTime);

                ((TextView) guestActivity.findViewCached(R.id.dev_video_url)).setText(
                        (CharSequence) response.body
                );

                // The body is cast to String here, so a non-String body throws; a null body simply
                // skips the player setup.
                String url = (String) response.body;
                if (url != null) {
                    IjkPlayer ijkPlayer = guestActivity.getPlayer();
                    ijkPlayer.setTextureView((TextureView) guestActivity.findViewById(R.id.play_preview));
                    ijkPlayer.setStreamUrl(url);
                    ijkPlayer.startPreparing();
                }
                break;
            }
        }
    }

    public SeltaVioTaskRunnable(SeltaVioActivity target, long time, ApiResponse payload) {
        mode = 0;
        this.target = target;
        this.time = time;
        this.payload = payload;
    }


    public final int mode;
    public final Object target;
    public final long time;
    public final Object payload;
}
