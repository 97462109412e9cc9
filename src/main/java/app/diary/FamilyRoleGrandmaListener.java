/*
 * Handles two clicks on the inspiring-phrase screen, chosen by the action number. Action 0 opens
 * the AI diary, detouring through a typing tutorial while the is_first_open_ai_diary preference is
 * true; any other number sets the family role to GRANDMA and reloads the phrases through the
 * fragment's binding.
 */
package app.diary;

import android.view.View;

import com.teltavio.lollipop.data.FamilyRole;
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment;

import com.teltavio.lollipop.databinding.FragmentInspiringPhraseBinding;

import kotlin.jvm.internal.Intrinsics;
import androidx.navigation.fragment.NavHostFragment;
import com.teltavio.lollipop.R;

public final class FamilyRoleGrandmaListener implements View.OnClickListener {
    public final int actionId;
    public final InspiringPhraseFragment fragment;

    public FamilyRoleGrandmaListener(InspiringPhraseFragment inspiringPhraseFragment, int i) {
        this.actionId = i;
        this.fragment = inspiringPhraseFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (this.actionId) {
            case 0:
                InspiringPhraseFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The flag defaults to true when absent, so a first open goes to the tutorial;
                // this listener only reads it, so the tutorial route is taken on every tap until
                // the flag is stored as false.
                if (fragment.getViewModel().getPreferences().getPreferences().getBoolean("is_first_open_ai_diary", true)) {
                    NavHostFragment.findNavController(fragment).navigate(R.id.action_inspiringPhraseFragment_to_aiDiaryTypingTutorialFragment, null, null);
                    return;
                } else {
                    NavHostFragment.findNavController(fragment).navigate(R.id.action_inspiringPhraseFragment_to_diaryFragment, null, null);
                    return;
                }
            default:
                InspiringPhraseFragment fragment2 = this.fragment;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                FragmentInspiringPhraseBinding binding = fragment2.getBinding();
                // A null binding leaves nothing to refresh, so the tap is ignored.
                if (binding != null) {
                    fragment2.refreshFamilyRoleAndPhrases(binding, FamilyRole.GRANDMA);
                    return;
                }
                return;
        }
    }
}
