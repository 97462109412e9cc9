/*
 * Listens for system UI visibility changes on the gallery detail screen; in landscape, it
 * schedules the fragment's hideSystemUi call 3000 ms after the system UI becomes visible.
 */
package app.melvavex;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltavio.lollipop.R;

import kotlin.jvm.internal.Intrinsics;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final MelvaVexDetailFragment fragment;

    public SystemUiVisibilityListener(MelvaVexDetailFragment melvaVexDetailFragment) {
        this.fragment = melvaVexDetailFragment;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int visibility) {
        MelvaVexDetailFragment detailFragment = this.fragment;
        Intrinsics.checkNotNullParameter(detailFragment, "this$0");
        // Only in landscape: when the system UI becomes visible, post a delayed task
        if (detailFragment.getResources().getConfiguration().orientation != 2) {
            return;
        }
        // A value of 0 means that no system UI visibility flags are set.
        if (visibility == 0) {
            ConstraintLayout constraintLayout = (ConstraintLayout) detailFragment.findCachedView(R.id.layout_baby_gallery_detail);
            // The layout lookup can return null, and then nothing is posted.
            if (constraintLayout != null) {
                // Each visible event posts a new callback; callbacks already pending are not
                // removed, so several can run.
                constraintLayout.postDelayed(detailFragment::hideSystemUi, 3000L);
            }
        }
    }
}
