/*
 * One LiveData observer class serves four kinds, chosen by kind, with target cast to the owner
 * each kind needs. Kind 0 loads the preview image of one gallery item, and kind 1 turns an emitted
 * string resource id into a Snackbar. Kind 2 toggles a noise label and fades in the title layout.
 * Any other kind makes the camera view model rebuild its items.
 */
package app.melvavex;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.BaseBundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import app.camera.dialog.AppRequestManager;
import app.cameraview.CameraViewModel;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.cameraview.CameraActivity;
import com.teltavio.lollipop.cameraview.TimelineFragment;
import com.teltavio.lollipop.data.MelvaVex;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class LiveDataObserver implements Observer<Object> {
    public final int kind;
    public final Object target;

    public LiveDataObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object t) {
        switch (kind) {
            case 0: {
                final MelvaVexVideoFragment fragment = (MelvaVexVideoFragment) target;
                final List galleries = (List) t;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                galleries.size();
                if (galleries.isEmpty()) {
                    return;
                }

                BaseBundle arguments = fragment.getArguments();
                // The item position comes from the arg_baby_gallery_index argument, or 0 when
                // there are no arguments. getInt also yields 0 when the key is missing, and a
                // position past the end of the list throws.
                MelvaVex melvaVex = (MelvaVex) galleries.get(arguments != null ? arguments.getInt("arg_baby_gallery_index") : 0);

                // A clip's still is its preview file; a gif_video carries no photo.
                Glide.with(fragment).load(melvaVex.getPreview_url()).into((ImageView) fragment.findViewCached(R.id.imageview_baby_gallery_detail_video));
                return;
            }
            case 1: {
                final CameraActivity activity = (CameraActivity) target;
                final Integer msg = (Integer) t;

                Intrinsics.checkNotNullParameter(activity, "this$0");
                View view = activity.findViewById(R.id.sliding_up_panel);
                Intrinsics.checkNotNullExpressionValue(msg, "it");
                // The emitted value is a string resource id; a duration of 0 is
                // Snackbar.LENGTH_LONG.
                Snackbar snackbar = Snackbar.make(view, activity.getString(msg.intValue()), 0);
                snackbar.show();
                return;
            }
            case 2: {
                final TimelineFragment fragment = (TimelineFragment) target;
                final Integer visibilityValue = (Integer) t;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                TextView textView = (TextView) fragment.getCachedView(R.id.text_view_noise);
                // Nothing happens when the label view is not present.
                if (textView != null) {
                    int visibility = textView.getVisibility();
                    // Returns early when the label already has the emitted visibility, so repeated
                    // values start no new fade. A null value passes this check and then fails the
                    // not-null check that follows.
                    if (visibilityValue != null && visibility == visibilityValue.intValue()) {
                        return;
                    }
                    Intrinsics.checkNotNullExpressionValue(visibilityValue, "it");
                    textView.setVisibility(visibilityValue);
                    // The previous fade is cancelled before a new one starts. The new animator is
                    // stored so the next change can cancel it in turn, and the title layout fades
                    // from alpha 0 to 1 over 400 ms.
                    Animator animator = fragment.getAnimator();
                    if (animator != null) {
                        animator.cancel();
                    }

                    ObjectAnimator anim = ObjectAnimator.ofFloat((ConstraintLayout) fragment.getCachedView(R.id.layout_moment_title), "alpha", 0.0f, 1.0f);
                    anim.setDuration(400);
                    anim.start();
                    fragment.setAnimator(anim);
                }
                return;
            }
            default: {
                final CameraViewModel viewModel = (CameraViewModel) target;
                final List it = (List) t;

                Intrinsics.checkNotNullParameter(viewModel, "$this_apply");

                // The emitted list is not read; any change only makes the view model rebuild its
                // items.
                viewModel.composeItems();
                return;
            }
        }
    }
}
