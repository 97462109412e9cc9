/*
 * LiveData observers for three kinds of screen state, chosen by kind, with target and extra cast
 * to the owners each kind needs. Kind 0 fills the baby gallery detail header, or closes the screen
 * when no baby is emitted. Kind 1 switches the live view between Live, Event, CVR and Preview: it
 * first resets indicators, panels, the camera session, the timer and the player, then starts the
 * source for the new mode. Any other kind updates the timeline for a new record list. Each branch
 * reads views through the fragment's binding or view cache, so the fragment's view must exist when
 * it runs.
 */
package app.melvavex;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.cameraview.CameraViewModel;
import app.cameraview.LiveViewFragment;
import app.media.AppUtils;
import camera.session.CameraSession;
import camera.session.PlaylistPlayer;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.cameraview.timeline.TimelineRecyclerView;
import com.teltavio.lollipop.data.Baby;
import com.teltavio.lollipop.data.Event;
import com.teltavio.lollipop.media.StreamingService;
import androidx.core.content.ContextCompat;
import com.teltavio.lollipop.databinding.LiveViewBinding;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

public final class ViewStateObserver2 implements Observer<Object> {
    public final int kind;
    public final Object target;
    public final Object extra;

    public ViewStateObserver2(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onChanged(Object t) {
        switch (kind) {
            case 0: {
                final MelvaVexDetailFragment fragment = (MelvaVexDetailFragment) target;
                final MelvaVexViewModel viewModel = (MelvaVexViewModel) extra;
                final Baby baby = (Baby) t;

                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(viewModel, "$this_apply");

                Objects.toString(baby);

                // A null baby closes the detail screen; otherwise the title shows the baby's name
                // and the age label is cleared.
                if (baby == null) {
                    fragment.dismiss();
                } else {
                    ((TextView) fragment.findCachedView(R.id.textview_baby_gallery_detail_action_bar_title)).setText(baby.getBabyName());
                    ((TextView) fragment.findCachedView(R.id.textview_baby_gallery_baby_age)).setText(null);
                }
                return;
            }
            case 1: {
                final LiveViewFragment fragment = (LiveViewFragment) target;
                final CameraViewModel viewModel = (CameraViewModel) extra;
                final String mode = (String) t;

                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(viewModel, "$this_apply");

                // Each binding read here fetches fragment.binding again and fails with a
                // NullPointerException if the view binding has been released.
                LiveViewBinding binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                // Visibility 0 is VISIBLE and 8 is GONE. The live badge shows only in Live mode,
                // while the mode label below shows the mode name in every other mode.
                binding.liveBadge.setVisibility(Intrinsics.areEqual(mode, "Live") ? 0 : 8);

                LiveViewBinding labelBinding = fragment.binding;
                Intrinsics.checkNotNull(labelBinding);
                TextView textView = labelBinding.modeLabel;
                textView.setText(mode);
                Drawable background = null;
                if (mode != null) {
                    // Each hash is the String.hashCode of the literal in its paired equals call,
                    // so the hash only narrows the choice and equals confirms it. Preview, Event
                    // and CVR each get their own indicator background, while Live, null or any
                    // other mode gets none.
                    int hashCode = mode.hashCode();
                    if (hashCode != 67135) {
                        if (hashCode != 67338874) {
                            if (hashCode == 1346468776 && mode.equals("Preview")) {
                                background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.shape_video_indicator_snapshot);
                            }
                        } else if (mode.equals("Event")) {
                            background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.shape_video_indicator_event);
                        }
                    } else if (mode.equals("CVR")) {
                        background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.shape_video_indicator_record);
                    }
                }
                textView.setBackground(background);
                textView.setVisibility(Intrinsics.areEqual(mode, "Live") ? 8 : 0);

                LiveViewBinding infoBinding = fragment.binding;
                Intrinsics.checkNotNull(infoBinding);
                // Every mode change hides the info panel and resets the selected tab to 0.
                infoBinding.infoPanel.setVisibility(8);

                viewModel.selectedTab.setValue(0);

                LiveViewBinding eventBinding = fragment.binding;
                Intrinsics.checkNotNull(eventBinding);
                eventBinding.eventPanel.setVisibility(Intrinsics.areEqual(mode, "Event") ? 0 : 8);

                LiveViewBinding controlsBinding = fragment.binding;
                Intrinsics.checkNotNull(controlsBinding);
                // Playback controls show only for the two recorded modes, Event and CVR. The
                // picture-in-picture button below shows only in Live mode, and only when the
                // device supports it.
                controlsBinding.playbackControls.setVisibility(Intrinsics.areEqual(mode, "Event") || Intrinsics.areEqual(mode, "CVR") ? 0 : 8);

                LiveViewBinding pipBinding = fragment.binding;
                Intrinsics.checkNotNull(pipBinding);
                pipBinding.pipButton.setVisibility(Intrinsics.areEqual(mode, "Live") && AppUtils.hasPictureInPicture(fragment.requireContext()) ? 0 : 8);

                if (!Intrinsics.areEqual(mode, "Live")) {
                    /*
                     * Outside live mode the camera session is stopped unless
                     * it plays in the background.
                     */
                    StreamingService streamingService = fragment.streamingService;
                    // The background-play set is keyed by camera id. A camera listed there keeps
                    // its session running, and a camera with no session is skipped.
                    if (streamingService != null && !streamingService.getBackgroundPlaySet().contains(fragment.getViewModel().cameraId)) {
                        String cameraId = fragment.getViewModel().cameraId;
                        final CameraSession session;
                        Intrinsics.checkNotNullParameter(cameraId, "cameraId");
                        // getOrDefault with null makes an unknown camera id yield no session
                        // instead of failing.
                        session = streamingService.getSessions().getOrDefault(cameraId, null);
                        if (session != null) {
                            session.stopSession();
                        }
                    }
                }

                /*
                 * We always want to stop the timer and clean up
                 * the playback session whenever we switch mode.
                 */
                Timer timer = fragment.timer;
                if (timer != null) {
                    timer.cancel();
                }
                // The playback player is stopped on every mode change, before the new mode's
                // source is set up below.
                fragment.getExoSession().getPlayer().stop();

                LiveViewBinding loadingBinding = fragment.binding;
                Intrinsics.checkNotNull(loadingBinding);
                // The loading and message overlays are hidden so that the previous mode's state
                // does not carry over.
                loadingBinding.loadingView.setVisibility(8);

                LiveViewBinding messageBinding = fragment.binding;
                Intrinsics.checkNotNull(messageBinding);
                messageBinding.messageView.setVisibility(8);

                if (mode != null) {
                    // The same hash-then-equals dispatch as above. Event, Live and CVR start their
                    // own playback, while Preview or any other value starts nothing here.
                    int hashCode = mode.hashCode();
                    if (hashCode != 67135) {
                        if (hashCode != 2368780) {
                            if (hashCode == 67338874 && mode.equals("Event")) {
                                StreamingService streamingService = fragment.streamingService;
                                if (streamingService != null) {
                                    // Event mode detaches the live preview from any view before
                                    // the recorded clip takes over the texture view.
                                    streamingService.attachPreview(fragment.getViewModel().cameraId, null);
                                }

                                Event e = fragment.getViewModel().currentEvent.getValue();
                                // Only an event with a non-empty video URL is played. The playlist
                                // gets one source for that URL, starts at the event time, renders
                                // into the active texture view and is prepared.
                                if (e != null && !TextUtils.isEmpty(e.getVideoUrl())) {
                                    PlaylistPlayer playlist = fragment.getExoSession();
                                    playlist.setStartPosition(e.getEventTime());
                                    ArrayList<PlaylistPlayer.Source> sources = new ArrayList<>();
                                    sources.add(new PlaylistPlayer.Source(e.getVideoUrl(), e.getEventTime(), 0L));
                                    playlist.sources = sources;
                                    View view = fragment.getView();
                                    playlist.setTextureView(view != null ? (TextureView) view.findViewById(R.id.textureview_camera_active) : null);
                                    playlist.prepareSources();
                                }
                            }
                        } else if (mode.equals("Live")) {
                            // Live mode first takes the texture view away from the playback
                            // player, then hands it to the streaming preview and restarts the
                            // camera session. The position timer starts only if the camera then
                            // reports that it is streaming.
                            fragment.getExoSession().setTextureView(null);
                            StreamingService streamingService = fragment.streamingService;
                            if (streamingService != null) {
                                String cameraId = fragment.getViewModel().cameraId;
                                View view = fragment.getView();
                                streamingService.attachPreview(cameraId, view != null ? (TextureView) view.findViewById(R.id.textureview_camera_active) : null);
                                streamingService.restartSession(fragment.getViewModel().cameraId);
                                if (streamingService.isCameraStreaming(fragment.getViewModel().cameraId)) {
                                    fragment.startPositionTimer();
                                }
                            }
                        }
                    } else if (mode.equals("CVR")) {
                        // Setting up CVR playback is left to the fragment.
                        fragment.startRecordingPlayback();
                    }
                }

                View view = fragment.getView();
                View findViewById = view != null ? view.findViewById(R.id.textureview_camera_active) : null;
                if (findViewById != null) {
                    // The active texture view stays visible in every mode except Preview,
                    // including a null mode.
                    findViewById.setVisibility(!Intrinsics.areEqual(mode, "Preview") ? 0 : 8);
                }
                return;
            }
            default: {
                final CameraViewModel viewModel = (CameraViewModel) target;
                final TimelineFragment fragment = (TimelineFragment) extra;
                final List list = (List) t;

                Intrinsics.checkNotNullParameter(viewModel, "$this_apply");
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                // The list is not passed on; the view model rebuilds its items from its own state.
                viewModel.composeItems();

                TimelineRecyclerView recyclerView = (TimelineRecyclerView) fragment.getCachedView(R.id.recycler_view_timeline);
                Intrinsics.checkNotNullExpressionValue(list, "it");
                // hasRecord is true for any non-empty list. A non-empty list also hides the
                // ad_moment view when it is present, while an empty list leaves that view as it
                // was.
                recyclerView.setHasRecord(!list.isEmpty());

                if (!list.isEmpty()) {
                    View _$_findCachedViewById = fragment.getCachedView(R.id.ad_moment);
                    if (_$_findCachedViewById != null) {
                        _$_findCachedViewById.setVisibility(8);
                    }
                }
            }
        }

    }
}
