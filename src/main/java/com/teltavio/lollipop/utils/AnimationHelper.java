package com.teltavio.lollipop.utils;

import android.content.Context;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Short view animations of the older screens: fades, and an animated layout change of a container.
 */
public final class AnimationHelper {
    private static final long DURATION_MS = 300L;

    /** The animations that screens reach through AnimationHelper.transitions. */
    public static final Transitions transitions = new Transitions();

    private AnimationHelper() {
    }

    /** Makes the view visible and fades it in. */
    public static void animateIn(View view, Context context) {
        transitions.fadeIn(view);
    }

    /** Fades the view out over duration ms, then hides it. */
    public static void fadeOut(final View view, long duration) {
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        }).start();
    }

    public static final class Transitions {
        public void fadeIn(View view) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(DURATION_MS).start();
        }

        /** Animates the next layout change of the container's children. */
        public void apply(ViewGroup container, Context context) {
            TransitionManager.beginDelayedTransition(container, new AutoTransition().setDuration(DURATION_MS));
        }
    }
}
