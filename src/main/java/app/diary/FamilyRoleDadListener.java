/*
 * Handles two clicks on the inspiring-phrase screen, chosen by the action number given at
 * construction. Action 0 navigates from the fragment to the coming-soon screen; any other number
 * sets the family role to DAD and reloads the phrases through the fragment's binding. The grandma
 * and grandpa listeners share this two-way shape.
 */
package app.diary;

import android.view.View;

import com.teltavio.lollipop.data.FamilyRole;
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment;

import com.teltavio.lollipop.databinding.FragmentInspiringPhraseBinding;

import kotlin.jvm.internal.Intrinsics;
import androidx.navigation.fragment.NavHostFragment;
import com.teltavio.lollipop.R;

public final class FamilyRoleDadListener implements View.OnClickListener {
    /**
     * 0 selects navigation; every other value, not just 1, selects the DAD refresh.
     */
    public final int actionId;
    public final InspiringPhraseFragment fragment;

    public FamilyRoleDadListener(InspiringPhraseFragment inspiringPhraseFragment, int i) {
        this.actionId = i;
        this.fragment = inspiringPhraseFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (this.actionId) {
            case 0:
                InspiringPhraseFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                NavHostFragment.findNavController(fragment).navigate(R.id.action_inspiringPhraseFragment_to_comingSoonFragment, null, null);
                return;
            default:
                InspiringPhraseFragment fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                FragmentInspiringPhraseBinding binding = fragment2.getBinding();
                // With no binding there is no view to update, so the tap is dropped.
                if (binding != null) {
                    fragment2.refreshFamilyRoleAndPhrases(binding, FamilyRole.DAD);
                    return;
                }
                return;
        }
    }
}
