/*
 * Handles two clicks on the inspiring-phrase screen, chosen by the action number. Action 0 hands
 * the fragment to launchInspiringPhraseButton to start its coroutine work; any other number sets
 * the family role to GRANDPA and reloads the phrases through the fragment's binding.
 */
package app.diary;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import app.util.MiscUtils;

import com.teltavio.lollipop.data.FamilyRole;
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment;

import com.teltavio.lollipop.databinding.FragmentInspiringPhraseBinding;

import kotlin.jvm.internal.Intrinsics;

public final class FamilyRoleGrandpaListener implements View.OnClickListener {
    public final int actionId;
    public final InspiringPhraseFragment fragment;

    public FamilyRoleGrandpaListener(InspiringPhraseFragment inspiringPhraseFragment, int i) {
        this.actionId = i;
        this.fragment = inspiringPhraseFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (this.actionId) {
            case 0:
                InspiringPhraseFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
                // getViewLifecycleOwner throws IllegalStateException when the fragment has no
                // view, so a click arriving after the view is destroyed fails here before any
                // coroutine starts.
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                InspiringPhraseButtonCoroutineKt.launchInspiringPhraseButton(fragment);
                return;
            default:
                InspiringPhraseFragment fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                FragmentInspiringPhraseBinding binding = fragment2.getBinding();
                // Without a binding the role change is skipped entirely.
                if (binding != null) {
                    fragment2.refreshFamilyRoleAndPhrases(binding, FamilyRole.GRANDPA);
                    return;
                }
                return;
        }
    }
}
