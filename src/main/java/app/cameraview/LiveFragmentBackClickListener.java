/*
 * Click handler for two buttons of the live view fragment: $r8$classId 0 passes a back press to
 * the fragment's settings listener, and any other value launches CaptureButtonCoroutine for the
 * clicked view.
 */
package app.cameraview;

import android.view.View;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;

public final class LiveFragmentBackClickListener implements View.OnClickListener {
    /**
     * Branch selector fixed at construction.
     */
    public final int $r8$classId;
    public final LiveViewFragment f$0;

    public LiveFragmentBackClickListener(LiveViewFragment liveViewFragment, int i) {
        this.$r8$classId = i;
        this.f$0 = liveViewFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                LiveViewFragment liveViewFragment = this.f$0;
                LiveViewFragment.Companion companion = LiveViewFragment.Companion;
                Intrinsics.checkNotNullParameter(liveViewFragment, "this$0");
                LiveViewFragment.SettingsListener settingsListener = liveViewFragment.listener;
                // listener is a late-initialised property: a click before it is assigned throws
                // UninitializedPropertyAccessException instead of doing nothing.
                if (settingsListener != null) {
                    settingsListener.onBackPressed();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
            default:
                LiveViewFragment liveViewFragment2 = this.f$0;
                LiveViewFragment.Companion companion2 = LiveViewFragment.Companion;
                Intrinsics.checkNotNullParameter(liveViewFragment2, "this$0");
                // The clicked view is passed into the coroutine together with the fragment.
                Intrinsics.checkNotNullExpressionValue(view, "it");
                CoroutineDispatcher schedulerDispatcher = Dispatchers.getDefault();
                // A new scope on the main dispatcher is built for every click, so the coroutine
                // starts on the main thread and two quick clicks start two separate coroutines.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CaptureButtonCoroutine(view, liveViewFragment2, null));
                return;
        }
    }
}
