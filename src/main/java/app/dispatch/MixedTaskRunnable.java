package app.dispatch;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.ApiResponse;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.seltavio.SeltaVioActivity;
import com.airbnb.lottie.d_2;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.e_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.EnhancedIntentService;
import com.google.firebase.perf.session.gauges.GaugeManager;

import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import executors.ExecutorHolder;
import com.google.firebase.perf.logging.AndroidLogger;
import messaging.CameraStatus;
import com.google.firebase.perf.v1.PerfMetric;
import com.google.firebase.perf.v1.ApplicationProcessState;
import com.google.firebase.perf.v1.TraceMetric;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import kotlin.jvm.internal.Intrinsics;
import text.TextFormatter;
import com.google.firebase.perf.transport.TransportManager;
import util.Platform;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * One Runnable with three untyped slots and an int that picks the job run() performs. Each case
 * casts the slots to the types it expects, so a kind paired with the wrong arguments fails with
 * ClassCastException only when run, not when constructed.
 */
public final class MixedTaskRunnable implements Runnable {

    public final Object target;
    public final Object payload;
    public final Object extra;
    public final int kind;

    public MixedTaskRunnable(Object target, Object payload, Object extra, int kind) {
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Every kind other than 0 to 6, including negatives, falls to the default branch and must
        // carry a TransportManager and a TraceMetric.
        switch (kind) {
            case 0: {
                Objects.requireNonNull(target);
                Intrinsics.checkNotNullParameter(null, "this$0");
                throw null;
            }
            case 1: {
                SeltaVioActivity self = (SeltaVioActivity) target;
                String cameraId = (String) payload;
                ApiResponse resource = (ApiResponse) extra;
                SeltaVioActivity.IntentFactory factory = SeltaVioActivity.companion;
                Intrinsics.checkNotNullParameter(self, "this$0");
                Intrinsics.checkNotNullParameter(cameraId, "$cameraId");
                Intrinsics.checkNotNullParameter(resource, "$resource");
                String id = self.cameraId;
                if (id == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraId");
                    throw null;
                }
                // A response for a camera other than the one this screen holds is dropped, so a
                // late reply cannot overwrite the current view.
                if (Intrinsics.areEqual(id, cameraId)) {
                    CameraStatus status = (CameraStatus) resource.body;
                    if (status != null) {
                        // Standby takes precedence over privacy when both are set. With neither
                        // flag set, or a null body, the views are left unchanged.
                        if (status.standbyMode) {
                            ((FrameLayout) self.findViewCached(R.id.control_panel)).setVisibility(8);
                            ((ProgressBar) self.findViewCached(R.id.progress_bar)).setVisibility(8);
                            ((ConstraintLayout) self.findViewCached(R.id.layout_video_error_view)).setVisibility(0);
                            ((TextView) self.findViewCached(R.id.text_video_error_view)).setText(self.getString(2132018876));
                        } else if (status.privacyMode) {
                            ((FrameLayout) self.findViewCached(R.id.control_panel)).setVisibility(8);
                            ((ProgressBar) self.findViewCached(R.id.progress_bar)).setVisibility(8);
                            ((ConstraintLayout) self.findViewCached(R.id.layout_video_error_view)).setVisibility(0);
                            ((TextView) self.findViewCached(R.id.text_video_error_view)).setText(self.getString(2132018880));
                        }
                    }
                }
                return;
            }
            case 2: {
                e_2.a_2 observed = (e_2.a_2) target;
                e_2 manager = (e_2) payload;
                Exception error = (Exception) extra;
                manager.V(observed.a, observed.b, error);
                return;
            }
            case 3: {
                AudioRendererEventListener.Dispatcher rendererHost = (AudioRendererEventListener.Dispatcher) target;
                Format format = (Format) payload;
                DecoderReuseEvaluation reuseInfo = (DecoderReuseEvaluation) extra;
                AudioRendererEventListener exoHost = rendererHost.listener;
                int apiLevel = Platform.apiLevel;
                // beforeFormatChanged always precedes onFormatChanged on the same listener. The
                // format and reuse evaluation are passed on as received.
                exoHost.beforeFormatChanged();
                rendererHost.listener.onFormatChanged(format, reuseInfo);
                return;
            }
            case 4: {
                Callable<Task<Object>> callable = (Callable<Task<Object>>) target;
                Executor executor = (Executor) payload;
                TaskCompletionSource<Object> source = (TaskCompletionSource<Object>) extra;
                ExecutorService service = ExecutorHolder.executor;
                // Only exceptions thrown by the callable itself complete the source here. The task
                // it returns is chained on the given executor, so failures inside that task never
                // reach this catch.
                try {
                    Task<Object> value = callable.call();
                    value.continueWith(executor, new d_2(source, 17));
                } catch (Exception ex) {
                    source.setException(ex);
                }
                return;
            }
            case 5: {
                EnhancedIntentService service = (EnhancedIntentService) target;
                Intent intent = (Intent) payload;
                TaskCompletionSource<Void> source = (TaskCompletionSource<Void>) extra;
                int flag = EnhancedIntentService.s;
                Objects.requireNonNull(service);
                // The finally completes the source with null even when handling the intent throws,
                // so waiters are always released. That exception still propagates out of run().
                try {
                    service.c(intent);
                } finally {
                    source.setResult(null);
                }
                return;
            }
            case 6: {
                GaugeManager.d((GaugeManager) target, (String) payload, (ApplicationProcessState) extra);
                return;
            }
            default: {
                TransportManager collector = (TransportManager) target;
                TraceMetric request = (TraceMetric) payload;
                ApplicationProcessState callback = (ApplicationProcessState) extra;
                AndroidLogger logger = TransportManager.LOGGER;
                Objects.requireNonNull(collector);
                PerfMetric.Builder builder = PerfMetric.newBuilder();
                builder.copyOnWrite();
                PerfMetric.setTraceMetric(builder.instance, request);
                collector.enqueue(builder, callback);
                return;
            }
        }
    }
}
