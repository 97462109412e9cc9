/*
 * Ends the scroll step of the inspiring-phrase tutorial. The first touch on the phrase list while
 * the fragment is in SCROLL_CARD moves it to CLICK_LIKE_BUTTON, updates the video shown for that
 * state and detaches this listener from the list.
 */
package app.diary;

import android.view.MotionEvent;
import android.view.View;

import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment;
import com.teltavio.lollipop.databinding.FragmentInspiringPhraseBinding;
import kotlin.jvm.internal.Intrinsics;

public final class InspiringPhraseTouchListener implements View.OnTouchListener {
    public final InspiringPhraseFragment fragment;
    public final FragmentInspiringPhraseBinding holder;

    public InspiringPhraseTouchListener(InspiringPhraseFragment inspiringPhraseFragment, FragmentInspiringPhraseBinding inspiringPhraseBinding) {
        this.fragment = inspiringPhraseFragment;
        this.holder = inspiringPhraseBinding;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        InspiringPhraseFragment inspiringPhraseFragment = this.fragment;
        FragmentInspiringPhraseBinding inspiringPhraseBinding = this.holder;
        Intrinsics.checkNotNullParameter(inspiringPhraseFragment, "this$0");
        Intrinsics.checkNotNullParameter(inspiringPhraseBinding, "$this_initRecycleView");
        // A touch in any other state changes nothing and leaves the listener attached.
        if (inspiringPhraseFragment.getState() == InspiringPhraseFragment.PhraseAnimationState.SCROLL_CARD) {
            inspiringPhraseFragment.setState(InspiringPhraseFragment.PhraseAnimationState.CLICK_LIKE_BUTTON);
            inspiringPhraseFragment.updateVideoVisibility(inspiringPhraseBinding, inspiringPhraseFragment.getState());
            // Removing the listener makes the transition one-shot, so later touches cannot run it
            // again.
            inspiringPhraseBinding.rvInspiringPhrases.setOnTouchListener(null);
            // Both paths return false so the touch is not consumed, and the list still scrolls on
            // the same touch that advanced the state.
            return false;
        }
        return false;
    }
}
