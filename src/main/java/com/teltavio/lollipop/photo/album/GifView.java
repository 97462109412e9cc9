/*
 * Draws an animated GIF Movie scaled to fit inside the view and centred. onMeasure derives the
 * scale and centring offsets from the measure specs and the movie size. onDraw picks the current
 * frame from elapsed uptime modulo the movie's duration, then invalidates itself, which keeps the
 * animation going.
 */
package com.teltavio.lollipop.photo.album;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.teltavio.lollipop.utils.AsyncTaskBase;

/**
 * View that plays a GIF movie.
 */
public class GifView extends View {

    private Movie movie;

    /**
     * 0 means playback has not started yet, and the first onDraw sets it.
     */
    private long startTime; // It is necessary to record start time point of playing GIF here.

    private float scale = 1f;           //Scale of GIF to fit the view
    private float offsetX, offsetY;     //Position offset, used to maintain GIF at center

    private AsyncTaskBase.TaskLock taskHandler = new AsyncTaskBase.TaskLock();

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is still the one super sets. This method only computes scale and
        // offsets for drawing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (movie != null) {
            int widthSpecSize, heightSpecSize;
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            float scaleH, scaleV;
            // With an UNSPECIFIED mode the movie's own size is used and that axis is not scaled.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                scaleH = (float) widthSpecSize / (float) movieWidth;
            } else {
                widthSpecSize = movieWidth;
                scaleH = 1.0f;
            }
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
                scaleV = (float) heightSpecSize / (float) movieHeight;
            } else {
                heightSpecSize = movieHeight;
                scaleV = 1.0f;
            }

            // Calculate basic scale
            scale = Math.min(scaleH, scaleV);

            int scaledWidth = (int) (movieWidth * scale);
            int scaledHeight = (int) (movieHeight * scale);
            this.offsetX = (widthSpecSize - scaledWidth) / 2.0f;
            this.offsetY = (heightSpecSize - scaledHeight) / 2.0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie != null) {
            // A movie with zero duration draws nothing, and no further redraws are requested.
            if (movie.duration() == 0) {
                // Not a gif
                return;
            }

            long nowTime = SystemClock.uptimeMillis();
            if (startTime == 0) { //First time frame
                startTime = nowTime;
            }

            int duration = movie.duration();
            if (duration != 0) {
                // Wraps elapsed time into one loop, so a 1000 ms movie that has been playing for
                // 2350 ms shows the frame at 350.
                int relTime = (int) ((nowTime - startTime) % duration);
                movie.setTime(relTime);
                // Scale first
                canvas.scale(scale, scale);
                // Draw second
                movie.draw(canvas, offsetX / scale, offsetY / scale);
                // Requests the next frame at once, so the view keeps redrawing as long as it has a
                // movie.
                invalidate();
            }
        }
    }
}
