/*
 * Runs one deferred action chosen by an integer kind over two untyped captured arguments cast per
 * branch. The branches cover camera-list and sensor-setup screen updates and scrolling a story
 * list. Others forward video and audio decoder events to renderer listeners, count down a latch
 * that runs an action at zero, apply a seek map to a progressive media period, and start an HLS
 * playlist load. The rest run a callable into a result callback or, for unlisted kinds, add a
 * gauge reading. Nothing is shared between branches; each reads only its own two arguments and the
 * objects they reach.
 */
package app.dispatch;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.source.ads.AdsMediaSource;

import app.cameralist.CameraListAdapter;
import app.cameralist.CameraListFragment;
import app.sensor.ui.SensorSetupFragment;

import async.TaskQueue;

import binding.StoryBinding;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.ui.fragment.obvetia.ObveTiaFragment;
import com.google.firebase.perf.util.Timer;

import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.firebase.perf.session.gauges.GaugeManager;
import com.google.firebase.perf.logging.AndroidLogger;
import messaging.CameraStatus;
import com.google.firebase.perf.v1.GaugeMetric;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaPeriod;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.util.ConditionVariable;
import text.TextFormatter;
import util.Platform;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class SensorAndPlaybackRunnable implements Runnable {

    /**
     * Which argument plays which role depends on kind: in kind 2 target is the camera status and
     * payload the sensor setup fragment, while kind 1 has its fragment in target.
     */
    public final Object target;
    public final Object payload;
    public final int kind;

    public SensorAndPlaybackRunnable(Object subject, Object value, int kind) {
        this.target = subject;
        this.payload = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                CameraListFragment self = (CameraListFragment) target;
                String cameraId = (String) payload;
                int defaultFlag = CameraListFragment.defaultFlag;
                Intrinsics.checkNotNullParameter(self, "this$0");
                Intrinsics.checkNotNullParameter(cameraId, "$cameraId");
                // Nothing happens while the list is being dragged or before the adapter exists. An
                // IllegalArgumentException from looking up the camera's index or from the adapter
                // call is swallowed, leaving the list as it was.
                if (!self.isDragging) {
                    CameraListAdapter adapter = self.adapter;
                    if (adapter != null) {
                        try {
                            adapter.l(adapter.indexOfCamera(cameraId));
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
                return;
            }
            case 2: {
                CameraStatus status = (CameraStatus) target;
                SensorSetupFragment self = (SensorSetupFragment) payload;
                int sensorSetupCode = SensorSetupFragment.SENSOR_SETUP_CODE;
                Intrinsics.checkNotNullParameter(status, "$status");
                Intrinsics.checkNotNullParameter(self, "this$0");
                status.toString();
                // Each listed bindStatus sets every view the screen uses. Lateinit views throw if
                // read before assignment, while the two cached lookups may be null and are skipped
                // then.
                switch (status.bindStatus) {
                    // For -1, only the offline icon and the help layout are visible; the no-sensor
                    // layout, action button and error icon are GONE.
                    case -1: {
                        View view = self.noSensorLayout;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("noSensorLayout");
                            throw null;
                        }
                        view.setVisibility(8);
                        View btn = self.actionButton;
                        if (btn == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("actionButton");
                            throw null;
                        }
                        btn.setVisibility(8);
                        View img = self.cameraOfflineIcon;
                        if (img == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraOfflineIcon");
                            throw null;
                        }
                        img.setVisibility(0);
                        ImageView errorIcon = (ImageView) self.findCachedView(R.id.imageview_sensorsetup_state_error);
                        if (errorIcon != null) {
                            errorIcon.setVisibility(8);
                        }
                        View menu = self.findCachedView(R.id.layout_sensorsetup_help);
                        if (menu != null) {
                            menu.setVisibility(0);
                        }
                        break;
                    }
                    // 0 and any value not listed leave all views as they were.
                    case 0:
                    default:
                        break;
                    // For 1, the no-sensor layout is shown and the sensor name cleared. The action
                    // button is made INVISIBLE (4), so it keeps its space while hidden, and help
                    // and the error icon are GONE.
                    case 1: {
                        View view = self.noSensorLayout;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("noSensorLayout");
                            throw null;
                        }
                        view.setVisibility(0);
                        View btn = self.actionButton;
                        if (btn == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("actionButton");
                            throw null;
                        }
                        btn.setVisibility(4);
                        TextView nameLabel = self.sensorName;
                        if (nameLabel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sensorName");
                            throw null;
                        }
                        nameLabel.setText(null);
                        View img = self.cameraOfflineIcon;
                        if (img == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraOfflineIcon");
                            throw null;
                        }
                        img.setVisibility(8);
                        ImageView errorIcon = (ImageView) self.findCachedView(R.id.imageview_sensorsetup_state_error);
                        if (errorIcon != null) {
                            errorIcon.setVisibility(8);
                        }
                        View menu = self.findCachedView(R.id.layout_sensorsetup_help);
                        if (menu != null) {
                            menu.setVisibility(8);
                        }
                        break;
                    }
                    // For 2, the sensor's name is shown with the action button, and the offline
                    // icon, error icon and help are GONE.
                    case 2: {
                        View view = self.noSensorLayout;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("noSensorLayout");
                            throw null;
                        }
                        view.setVisibility(8);
                        TextView nameLabel = self.sensorName;
                        if (nameLabel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sensorName");
                            throw null;
                        }
                        nameLabel.setText(status.bindSensorName);
                        View btn = self.actionButton;
                        if (btn == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("actionButton");
                            throw null;
                        }
                        btn.setVisibility(0);
                        View img = self.cameraOfflineIcon;
                        if (img == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraOfflineIcon");
                            throw null;
                        }
                        img.setVisibility(8);
                        ImageView errorIcon = (ImageView) self.findCachedView(R.id.imageview_sensorsetup_state_error);
                        if (errorIcon != null) {
                            errorIcon.setVisibility(8);
                        }
                        View menu = self.findCachedView(R.id.layout_sensorsetup_help);
                        if (menu != null) {
                            menu.setVisibility(8);
                        }
                        break;
                    }
                    // 3 behaves as 2, but the error icon and help layout are also visible.
                    case 3: {
                        View view = self.noSensorLayout;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("noSensorLayout");
                            throw null;
                        }
                        view.setVisibility(8);
                        TextView nameLabel = self.sensorName;
                        if (nameLabel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("sensorName");
                            throw null;
                        }
                        nameLabel.setText(status.bindSensorName);
                        View btn = self.actionButton;
                        if (btn == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("actionButton");
                            throw null;
                        }
                        btn.setVisibility(0);
                        View img = self.cameraOfflineIcon;
                        if (img == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraOfflineIcon");
                            throw null;
                        }
                        img.setVisibility(8);
                        ImageView errorIcon = (ImageView) self.findCachedView(R.id.imageview_sensorsetup_state_error);
                        if (errorIcon != null) {
                            errorIcon.setVisibility(0);
                        }
                        View menu = self.findCachedView(R.id.layout_sensorsetup_help);
                        if (menu != null) {
                            menu.setVisibility(0);
                        }
                        break;
                    }
                }
                return;
            }
            case 3: {
                StoryBinding binding = (StoryBinding) target;
                ObveTiaFragment self = (ObveTiaFragment) payload;
                // selectedIndex is read when this runs, not when the runnable was built, so a
                // selection changed in between is the one used.
                binding.storyList.l0(self.selectedIndex);
                return;
            }
            case 4: {
                VideoRendererEventListener.Dispatcher publisher = (VideoRendererEventListener.Dispatcher) target;
                String line = (String) payload;
                VideoRendererEventListener player = publisher.listener;
                int apiLevel = Platform.apiLevel;
                // Forwards the released decoder's name to the dispatcher's video listener.
                player.onDecoderReleased(line);
                return;
            }
            case 5: {
                VideoRendererEventListener.Dispatcher publisher = (VideoRendererEventListener.Dispatcher) target;
                DecoderCounters reader = (DecoderCounters) payload;
                VideoRendererEventListener player = publisher.listener;
                int apiLevel = Platform.apiLevel;
                // Passes the decoder counters to the video listener's onDisabled.
                player.onDisabled(reader);
                return;
            }
            case 6: {
                ConditionVariable latch = (ConditionVariable) target;
                Runnable action = (Runnable) payload;
                // Everything happens under latch.lock, and a closed latch ignores the call. Each
                // run lowers remaining by one. From 2 it reaches 1 and nothing else happens; from
                // 1 it reaches 0, and the latch finishes and then runs the action. A further run
                // while still open drops below zero and fails the latch with an
                // IllegalStateException.
                synchronized (latch.lock) {
                    if (!latch.closed) {
                        long left = latch.remaining - 1L;
                        latch.remaining = left;
                        if (left <= 0L) {
                            if (left < 0L) {
                                latch.fail(new IllegalStateException());
                            } else {
                                latch.finish();
                                // The action runs while the lock is still held. An
                                // IllegalStateException it throws reaches fail as is, and any
                                // other Exception is wrapped in one.
                                try {
                                    action.run();
                                } catch (IllegalStateException state) {
                                    latch.fail(state);
                                } catch (Exception boom) {
                                    latch.fail(new IllegalStateException(boom));
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 7: {
                ProgressiveMediaPeriod player = (ProgressiveMediaPeriod) target;
                SeekMap snapshot = (SeekMap) payload;
                ProgressiveMediaPeriod.Listener admin = player.listener;
                // A non-null headers field replaces the given map with an unseekable one built on
                // the same sentinel value the live test below compares against. The duration is
                // still taken from the given snapshot.
                player.seekMap = player.headers == null ? snapshot : new SeekMap.Unseekable(-9223372036854775807L);
                player.durationUs = snapshot.getDurationUs();
                // Live means a length of -1 together with the sentinel duration. Length -1 with
                // that duration gives isLive true and dataType 7, and any other length gives false
                // and 1.
                boolean sentinel = (player.length == -1L) && (snapshot.getDurationUs() == -9223372036854775807L);
                player.isLive = sentinel;
                player.dataType = sentinel ? 7 : 1;
                ((ProgressiveMediaSource) admin).onSourceInfoRefreshed(player.durationUs, snapshot.isSeekable(), player.isLive);
                // finishPrepare is skipped once the period reports prepared, so later seek maps
                // only refresh the source info.
                if (!player.prepared) {
                    player.finishPrepare();
                }
                return;
            }
            case 8: {
                Objects.requireNonNull(target);
                MediaSource.PeriodId media = AdsMediaSource.DEFAULT_PERIOD_ID;
                throw null;
            }
            case 9: {
                HlsPlaylistTracker.Bundle publisher = (HlsPlaylistTracker.Bundle) target;
                Uri uri = (Uri) payload;
                // loadPending is cleared before load runs, so the bundle no longer reports a
                // pending request once this load has started.
                publisher.loadPending = false;
                publisher.load(uri);
                return;
            }
            case 10: {
                AudioRendererEventListener.Dispatcher publisher = (AudioRendererEventListener.Dispatcher) target;
                DecoderCounters reader = (DecoderCounters) payload;
                Objects.requireNonNull(publisher);
                synchronized (reader) {
                    // only takes the counters' lock so earlier updates are visible here
                }
                // Like kind 5, but the counters go to the audio renderer's listener.
                AudioRendererEventListener player = publisher.listener;
                int apiLevel = Platform.apiLevel;
                player.onDisabled(reader);
                return;
            }
            case 11: {
                Callable<?> task = (Callable<?>) target;
                TaskQueue.Callback result = (TaskQueue.Callback) payload;
                // The callable runs on the thread executing this runnable. Its value goes to
                // onResult, and any Exception goes to onError, including one thrown by onResult
                // itself. The callback must be a ResultCallback, or the cast throws
                // ClassCastException.
                try {
                    Object value = task.call();
                    ((TaskQueue.ResultCallback) result).onResult(value);
                } catch (Exception ex) {
                    ((TaskQueue.ResultCallback) result).onError(ex);
                }
                return;
            }
            // Any kind outside 1 to 11 lands here. collect may return null, and only a non-null
            // gauge metric is added to readings.
            default: {
                GaugeManager collector = (GaugeManager) target;
                Timer payloadTimer = (Timer) payload;
                AndroidLogger logger = GaugeManager.LOGGER;
                GaugeMetric built = collector.collect(payloadTimer);
                if (built != null) {
                    collector.readings.add(built);
                }
                return;
            }
        }
    }
}
