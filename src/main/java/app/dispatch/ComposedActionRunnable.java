/*
 * Defers one of several actions behind a single Runnable: the constructor stores up to three
 * untyped arguments and an integer kind, and run() switches on kind and casts the arguments to the
 * types that branch needs. Kind 1 rebuilds an analytics queue tracker from a list builder, kind 2
 * hands a byte array to a callback's write, and every other kind passes a string and a config
 * resolver to a BiConsumer. Because the fields are final, an instance runs the same branch each
 * time it is run. Arguments that do not match the kind fail with ClassCastException only when
 * run() is called.
 */
package app.dispatch;

import com.google.firebase.perf.session.SessionManager;

import com.google.android.exoplayer2.source.rtsp.g_2;
import com.google.android.gms.common.util.BiConsumer;
import com.google.common.collect.ImmutableList;

import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import com.google.android.exoplayer2.drm.MediaDrmCallback;
import player.PlayerHost;

import com.google.android.exoplayer2.source.MediaSource;

public final class ComposedActionRunnable implements Runnable {

    public final Object target;
    public final Object payload;
    public final Object extra;
    public final int kind;

    public ComposedActionRunnable(Object target, Object payload, Object extra, int kind) {
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                PlayerHost binder = (PlayerHost) target;
                ImmutableList.Builder eligible = (ImmutableList.Builder) payload;
                MediaSource.PeriodId initial = (MediaSource.PeriodId) extra;
                SessionManager session = binder.analytics;
                // The queue is replaced wholesale. With an empty list the playing and reading
                // periods keep their old values, while a list [A, B] with initial C sets playing
                // to A and reading to C; a null initial with a non-empty list throws
                // NullPointerException.
                List candidates = eligible.build();
                SessionManager.QueueTracker editor = session.queueTracker;
                MediaDrmCallback application = session.player;
                Objects.requireNonNull(application);
                Objects.requireNonNull(editor);
                editor.queue = ImmutableList.copyOf(candidates);
                if (!candidates.isEmpty()) {
                    editor.playingPeriod = (MediaSource.PeriodId) candidates.get(0);
                    Objects.requireNonNull(initial);
                    editor.readingPeriod = initial;
                }
                // The current period is only filled in when absent, and only after the queue and
                // playing period are updated, so the search sees the new queue.
                if (editor.currentPeriod == null) {
                    editor.currentPeriod = SessionManager.QueueTracker.findCurrentPeriod(application, editor.queue, editor.playingPeriod, editor.period);
                }
                // The timelines are refreshed last, from the player's current timeline, after
                // every queue field has been set.
                editor.updateTimelines(application.getCurrentTimeline());
                return;
            }
            case 2: {
                g_2.f_2 callback = (g_2.f_2) target;
                byte[] packet = (byte[]) payload;
                Objects.requireNonNull(callback);
                // Any Exception from the write is caught, so run() returns normally even when
                // writing fails.
                try {
                    callback.n.write(packet);
                } catch (Exception ex) {
                    if (!callback.this$0.s) {
                        Objects.requireNonNull(callback.this$0.n);
                    }
                }
                return;
            }
            default: {
                BiConsumer<String, ConfigResolver> sink = (BiConsumer<String, ConfigResolver>) target;
                String token = (String) payload;
                ConfigResolver context = (ConfigResolver) extra;
                Pattern parser = RemoteConfigManager.VALUE_PATTERN;
                sink.accept(token, context);
                return;
            }
        }
    }
}
