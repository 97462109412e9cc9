package app.diary;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import app.util.MiscUtils;

import com.teltavio.lollipop.data.FamilyRole;
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment;

import databinding.InspiringPhraseBinding;

import runtime.Intrinsics;

/**
 * actionId 0 starts the phrase-button coroutine. Any other value switches the phrases to the
 * GRANDPA role.
 */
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
                int defaultValue = InspiringPhraseFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // getViewLifecycleOwner throws if the fragment has no view. The coroutine is
                // scoped to the view's lifecycle rather than the fragment's.
                LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                MiscUtils.startCoroutineWithDefaults(MiscUtils.getLifecycleScope(viewLifecycleOwner), null, null, new InspiringPhraseButtonCoroutine(fragment, null), 3);
                return;
            default:
                InspiringPhraseFragment fragment2 = this.fragment;
                int roleDefault = InspiringPhraseFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                InspiringPhraseBinding binding = fragment2.binding;
                // When binding is null the click is ignored.
                if (binding != null) {
                    fragment2.refreshFamilyRoleAndPhrases(binding, FamilyRole.GRANDPA);
                    return;
                }
                return;
        }
    }
}
