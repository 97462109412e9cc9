/*
 * Runs one deferred action chosen by an integer kind, with up to three untyped captured arguments
 * cast per branch. Kind 1 refreshes a music browser dialog from a new player state: it rebuilds
 * the song and sound item list, marks the item being played, and updates the play icon, progress
 * and volume. It also restarts a one-second countdown ticker while playing. Kind 2 forwards media
 * info to a source event listener, kind 4 submits a wrapped task to an executor, and any other
 * kind wraps a network request metric in a performance metric and queues it for transport.
 */
package app.dispatch;

import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cameraview.volume.MusicBrowserDialogFragment;

import async.ExecutorWrapper;
import async.TaskQueue;

import kotlin.collections.CollectionsKt;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.widget.LollipopRefreshView;

import kotlin.Pair;
import kotlin.Unit;
import com.google.firebase.perf.logging.AndroidLogger;
import messaging.PlayerState;
import com.google.firebase.perf.v1.NetworkRequestMetric;
import com.google.firebase.perf.v1.PerfMetric;
import com.google.firebase.perf.v1.ApplicationProcessState;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import app.runnables.TaskRunnable;
import com.google.firebase.perf.transport.TransportManager;

import java.util.ArrayList;
import java.util.Objects;

public final class MusicPanelRunnable implements Runnable {

    public final Object target;
    public final Object payload;
    public final Object extra;
    public final int kind;

    public MusicPanelRunnable(Object target, Object payload, Object extra, int kind) {
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                MusicBrowserDialogFragment self = (MusicBrowserDialogFragment) target;
                String cameraId = (String) payload;
                PlayerState state = (PlayerState) extra;
                MusicBrowserDialogFragment.Companion companion = MusicBrowserDialogFragment.Companion;
                Intrinsics.checkNotNullParameter(self, "this$0");
                Intrinsics.checkNotNullParameter(cameraId, "$cameraId");
                // The update is skipped when the fragment is not attached, since
                // getChildFragmentManager throws IllegalStateException on a fragment that is not
                // attached.
                if (self.isAdded()) {
                    String id = self.cameraId;
                    if (id == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                        throw null;
                    }
                    // A state for a camera other than the one the dialog now shows is ignored
                    // entirely. A lateinit cameraId that was never set throws instead.
                    if (Intrinsics.areEqual(id, cameraId)) {
                        // The state is stored before any view is touched, and the later steps read
                        // it back from the field.
                        self.playbackState = state;
                        self.dismissProgressDialog();
                        ((LollipopRefreshView) self.findCachedView(R.id.progress_bar)).setVisibility(8);
                        PlayerState updated = self.playbackState;
                        // A null state, or a state without a song list, counts as empty. The empty
                        // group is then shown and any open volume, repeat mode or timer dialog is
                        // dismissed. The instanceof checks make a missing or non-dialog fragment a
                        // no-op.
                        if ((updated != null ? updated.songList : null) == null) {
                            ((Group) self.findCachedView(R.id.group_music_empty)).setVisibility(0);
                            Fragment volume = self.getChildFragmentManager().findFragmentByTag("tag_dialog_volume");
                            DialogFragment volumeDialog = volume instanceof DialogFragment ? (DialogFragment) volume : null;
                            if (volumeDialog != null) {
                                volumeDialog.dismiss();
                            }
                            Fragment repeat = self.getChildFragmentManager().findFragmentByTag("tag_dialog_repeat_mode");
                            DialogFragment repeatDialog = repeat instanceof DialogFragment ? (DialogFragment) repeat : null;
                            if (repeatDialog != null) {
                                repeatDialog.dismiss();
                            }
                            Fragment timer = self.getChildFragmentManager().findFragmentByTag("tag_dialog_timer");
                            DialogFragment timerDialog = timer instanceof DialogFragment ? (DialogFragment) timer : null;
                            if (timerDialog != null) {
                                timerDialog.dismiss();
                            }
                        } else {
                            ((Group) self.findCachedView(R.id.group_music_empty)).setVisibility(8);
                        }
                        PlayerState active = self.playbackState;
                        if (active != null) {
                            ((ProgressBar) self.findCachedView(R.id.progress_bar_music_panel)).setMax(active.countdownTimer);
                            // Items are rebuilt from scratch, songs first with type 1 and then
                            // sounds with type 2, each under its localized section title.
                            self.items.clear();
                            ArrayList<Object> list2 = self.items;
                            SparseArray<Pair<Integer, Integer>> icons = self.songLabels;
                            String songName = self.getString(R.string.live_view_music_song_title);
                            Intrinsics.checkNotNullExpressionValue(songName, "getString(R.string.live_view_music_song_title)");
                            list2.addAll(self.buildItems(icons, songName, active.songList, 1));
                            ArrayList<Object> arrayList = self.items;
                            SparseArray<Pair<Integer, Integer>> icons2 = self.soundLabels;
                            String soundName = self.getString(R.string.live_view_music_sound_title);
                            Intrinsics.checkNotNullExpressionValue(soundName, "getString(R.string.live_view_music_sound_title)");
                            arrayList.addAll(self.buildItems(icons2, soundName, active.soundList, 2));
                            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                            // An item is marked selected when its type equals the state's mode and
                            // its number equals targetSongIdx. For mode 2 and index 3, that is the
                            // sound numbered 3. If several items match, the song name text ends
                            // with the last one's title.
                            for (Object item : arrayList) {
                                if (item instanceof MusicBrowserDialogFragment.MusicItem) {
                                    MusicBrowserDialogFragment.MusicItem mi = (MusicBrowserDialogFragment.MusicItem) item;
                                    if (mi.type == active.mode && active.targetSongIdx == mi.number) {
                                        mi.selected = true;
                                        ((TextView) self.findCachedView(R.id.textview_music_panel_song_name)).setText(mi.title);
                                    }
                                }
                                arrayList2.add(Unit.INSTANCE);
                            }
                            RecyclerView.Adapter adapter = self.adapter;
                            if (adapter == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                throw null;
                            }
                            adapter.k();
                            // Play states 0 and 2 set the same icon and 1 sets the other, while
                            // any other value leaves the current icon.
                            int status = active.playState;
                            if (status != 0) {
                                if (status == 1) {
                                    ((ImageView) self.findCachedView(R.id.imageview_music_panel_play_btn)).setImageResource(2131231503);
                                } else if (status == 2) {
                                    ((ImageView) self.findCachedView(R.id.imageview_music_panel_play_btn)).setImageResource(2131231504);
                                }
                            } else {
                                ((ImageView) self.findCachedView(R.id.imageview_music_panel_play_btn)).setImageResource(2131231504);
                            }
                            self.updateProgress(active.remainder);
                            self.updateVolumeIcon(active.volume);
                        }
                        // Pending ticks are removed first so repeated updates do not stack extra
                        // ticks, and a new tick is posted one second out only while playing. The
                        // panel is then shown only when a state exists and at least one item was
                        // built.
                        self.handler.removeCallbacks(self.countdownTicker);
                        PlayerState latest = self.playbackState;
                        boolean playing = false;
                        if (latest != null && latest.isPlaying()) {
                            playing = true;
                        }
                        if (playing) {
                            self.handler.postDelayed(self.countdownTicker, 1000L);
                        }
                        ((ConstraintLayout) self.findCachedView(R.id.layout_music_panel)).setVisibility((((Object) self.playbackState) == null || self.items.size() <= 0) ? 8 : 0);
                    }
                }
                return;
            }
            case 2: {
                MediaSourceEventListener.Dispatcher observed = (MediaSourceEventListener.Dispatcher) target;
                MediaSourceEventListener manager = (MediaSourceEventListener) payload;
                MediaLoadData updated = (MediaLoadData) extra;
                // The window index and period id come from the dispatcher, and the load data from
                // the capture.
                manager.onMediaInfo(observed.windowIndex, observed.periodId, updated);
                return;
            }
            case 4: {
                ExecutorWrapper supplier = (ExecutorWrapper) target;
                Runnable runnable = (Runnable) payload;
                TaskQueue.Callback callback = (TaskQueue.Callback) extra;
                // The runnable and callback are packed into a TaskRunnable of kind 11 and handed
                // to the wrapper's executor, which decides the thread it runs on.
                supplier.executor.execute(new TaskRunnable(runnable, callback, 11));
                return;
            }
            // Every kind other than 1, 2 and 4, including 0 and 3, lands here.
            default: {
                TransportManager collector = (TransportManager) target;
                NetworkRequestMetric request = (NetworkRequestMetric) payload;
                ApplicationProcessState callback = (ApplicationProcessState) extra;
                AndroidLogger logger = TransportManager.LOGGER;
                Objects.requireNonNull(collector);
                PerfMetric.Builder builder = PerfMetric.newBuilder();
                // copyOnWrite comes before writing builder.instance, as generated protobuf-lite
                // builders need, so the network metric goes into the builder's own message.
                builder.copyOnWrite();
                PerfMetric.setNetworkMetric(builder.instance, request);
                // The built metric is queued together with the captured application process state.
                collector.enqueue(builder, callback);
                return;
            }
        }
    }
}
