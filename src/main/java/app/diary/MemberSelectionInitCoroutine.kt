/*
 * Sets up the member selection screen from its binding. On the first open, the day counter
 * animates from 0 up to the days-since-birth value over one second, and the hand animation view is
 * shown. On later opens the number is set directly and that view is hidden. Finally the fragment's
 * adapter receives four fixed family roles and is attached to a horizontal list with a
 * MemberItemDecoration.
 */
package app.diary

import android.animation.ValueAnimator
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.MemberSelectionBinding
import app.recycler.MemberItemDecoration
import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.ui.fragment.familycompanion.MemberSelectionFragment

fun memberSelectionInitCoroutine(fragment: MemberSelectionFragment, binding: MemberSelectionBinding) {
    if (fragment.viewModel.isFirstOpen()) {
        ValueAnimator.ofInt(0, fragment.viewModel.daysSinceBirthToday()).apply {
            duration = 1000
            addUpdateListener(ValueAnimator.AnimatorUpdateListener {
                // animatedValue is an Int because the animator was built with ofInt. For example,
                // with 120 days the text steps through intermediate values and ends at 120.
                binding.tvDays.text = (it.animatedValue as Int).toString()
            })
            start()
        }
        binding.lavClickByHand.visibility = View.VISIBLE
    } else {
        binding.tvDays.text = fragment.viewModel.daysSinceBirthToday().toString()
        binding.lavClickByHand.visibility = View.GONE
    }
    fragment.adapter.let set@{ ma ->
        ma.submitList(listOf(FamilyRole.MOM, FamilyRole.DAD, FamilyRole.GRANDPA, FamilyRole.GRANDMA))
        binding.rvMembers.let { rv ->
            rv.addItemDecoration(MemberItemDecoration())
            rv.layoutManager = LinearLayoutManager(fragment.requireContext(), RecyclerView.HORIZONTAL, false)
            rv.adapter = ma
            return@set
        }
    }
}
