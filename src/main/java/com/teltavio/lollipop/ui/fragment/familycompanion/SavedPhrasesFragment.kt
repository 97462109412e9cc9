/*
 * Lists the user's saved phrases from the shared view model, or moves to the empty journal screen
 * when there are none. The phrases are fetched in a coroutine tied to the view, and the list is
 * set up only when some exist. The fragment is also the adapter's listener: it gives the adapter
 * day counts, shares a phrase as plain text, and opens the detail screen for a clicked phrase.
 * Back presses go to SavedPhrasesBackCallback, registered for as long as the view lives.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import app.family.adapters.PhraseListAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.UserPhrase
import com.teltavio.lollipop.databinding.SavedPhrasesBinding
import app.decoration2.LineItemDecoration
import app.diary.SavedPhrasesBackCallback
import java.util.Date
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.util.MiscUtils
import app.diary.subscription.FamilyCompanionViewModel

class SavedPhrasesFragment : Fragment(), PhraseListAdapter.PhraseListListener {
    private val viewModel: FamilyCompanionViewModel by activityViewModel()
    private var binding: SavedPhrasesBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val itemBinding = SavedPhrasesBinding.inflate(inflater, container, false)
        binding = itemBinding
        return itemBinding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Created once with the fragment and attached again to each new list view.
     */
    private val adapter = PhraseListAdapter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If findDispatcher returns null, no back callback is added; otherwise it is removed when
        // the view is destroyed.
        MiscUtils.findDispatcher(this)?.addCallback(viewLifecycleOwner, onBackPressed = SavedPhrasesBackCallback(this))

        binding?.run {

            viewLifecycleOwner.lifecycleScope.launch {
                // Passes the non-null binding so initView does not depend on the nullable field
                // while suspended.
                initView(this@run)
            }
        }
    }

    // Leaves the screen when there are no saved phrases, otherwise fills the list
    private suspend fun initView(binding: SavedPhrasesBinding) {
        // Suspends; leaving the view cancels this call and skips the steps below.
        val phrases = viewModel.getSavedPhrases()
        if (phrases.isEmpty()) {
            findNavController().navigate(R.id.action_savedPhrasesFragment_to_emptyJournalFragment)
        } else {
            adapter.submitList(phrases)
            val phraseList = binding.phraseList
            // Each new view gets one divider, because the decoration is added to a fresh
            // RecyclerView.
            phraseList.addItemDecoration(LineItemDecoration(requireContext().getColor(R.color.phrase_divider)))
            phraseList.layoutManager = LinearLayoutManager(requireContext())
            phraseList.adapter = adapter
        }
    }

    /**
     * Gives the adapter the number of days from daysSinceBirth as an Int, not formatted text.
     */
    override fun formatDate(date: Date): Int = viewModel.daysSinceBirth(date)

    /** Shares the phrase as text, with the member's name and the emoji the list shows. */
    override fun onShareText(phrase: String, role: String, emoji: String) {
        // The shared text is the phrase, a newline, then the role and emoji separated by a space;
        // the chooser has no title.
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "$phrase\n$role $emoji"), null))
    }

    override fun onPhraseClicked(phrase: UserPhrase) {
        // Clicks that arrive after the fragment is detached are ignored, since findNavController
        // needs an attached fragment.
        if (isAdded) {
            phrase.toString()
            findNavController().navigate(
                R.id.action_savedPhrasesFragment_to_phraseDetailFragment,
                PhraseDetailFragment.buildArguments(phrase.savedPhrase.dbRowId)
            )
        }
    }
}
