/*
 * Shows or hides an expandable section of the profile layout when its toggle is clicked, using the
 * clicked view's selected state to decide. Variant 0 drives the about container. Any other value
 * drives the help container and also toggles the expansion of tbSectionDelete.
 */
package app.homepage.actions;

import android.view.View;

import com.teltavio.lollipop.ui.fragment.homepage.ProfileFragment;

import com.teltavio.lollipop.databinding.ProfileFragmentBinding;

public final class SectionToggleClickListener implements android.view.View.OnClickListener {
    
    public final int variant;
    public final ProfileFragmentBinding item;
    
    @Override
    public final void onClick(android.view.View it){
        switch (variant) {
            case 0: 
                ProfileFragmentBinding i = item;
                int p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(i, "$this_initButton");
                View l = i.llAboutContainer;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(l, "llAboutContainer");
                // 8 is View.GONE and 0 is View.VISIBLE, so an unselected view hides the section
                // and a selected one shows it. The selected state is only read here, so it must
                // already hold the new state when this runs.
                byte b = !it.isSelected() ? (byte)8 : (byte)0;
                l.setVisibility(b);
                return;
            default: 
                i = item;
                p = ProfileFragment.NO_POSITION;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(i, "$this_initButton");
                l = i.llHelpContainer;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(l, "llHelpContainer");
                b = !it.isSelected() ? (byte)8 : (byte)0;
                l.setVisibility(b);
                // Only this branch calls toggleExpand, which keeps tbSectionDelete in step with
                // the help container.
                i.tbSectionDelete.toggleExpand();
        }
    }

    /**
     * The binding is held for the listener's lifetime, so it must outlive the views' clicks.
     */
    public SectionToggleClickListener(ProfileFragmentBinding item, int i){
        this.variant = i;
        this.item = item;
    }
}
