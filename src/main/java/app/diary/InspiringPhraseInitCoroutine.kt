/*
 * Sets up the inspiring phrase screen. The three family buttons switch the view model's tab, the
 * more button navigates away, and the phrase list starts empty with a vertical layout and the
 * fragment's adapter.
 */
package app.diary

import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment
import com.teltavio.lollipop.databinding.InspiringPhraseBinding
import androidx.navigation.fragment.NavHostFragment

fun InspiringPhraseFragment.initInspiringPhraseViews(binding: InspiringPhraseBinding) =
        binding.apply {

            // Dad, grandpa and grandma select tab indexes 1, 2 and 3.
            btnDad.setOnClickListener { viewModel.changeCurrentTabIndex(1) }
            btnGrandpa.setOnClickListener { viewModel.changeCurrentTabIndex(2) }
            btnGrandma.setOnClickListener { viewModel.changeCurrentTabIndex(3) }
            btnMore.setOnClickListener { NavHostFragment.findNavController(this@initInspiringPhraseViews).navigate(R.id.to_ph_more) }

            // phrase list
            adapter.setData(emptyList())
            androidx.recyclerview.widget.f0().a(rvPhraseList)
            // Orientation 1 is vertical, and the layout is not reversed.
            rvPhraseList.layoutManager = LinearLayoutManager(requireContext(), 1, false)
            rvPhraseList.adapter = adapter
            // The touch listener is attached only on the first open, so later opens leave the list
            // without one.
            if (viewModel.isFirstOpen()){
                rvPhraseList.setOnTouchListener(InspiringPhraseTouchListener(this@initInspiringPhraseViews, binding))
            }
        }
