/*
 * Shows an empty-journal screen whose camera button and system back press are both handled by
 * separate listener classes given this fragment. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.databinding.EmptyJournalBinding
import app.diary.EmptyJournalBackHandler
import navigation.EmptyJournalClickListener
import app.util.MiscUtils

class EmptyJournalFragment : Fragment() {

    /**
     * Cleared in onDestroyView; uses go through safe calls.
     */
    var binding: EmptyJournalBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return EmptyJournalBinding.inflate(inflater, container, false).run {
            binding = this
            root
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner so the back callback is removed with the view; no callback is
        // added when findDispatcher returns null.
        MiscUtils.findDispatcher(this)?.addCallback(viewLifecycleOwner, onBackPressed = EmptyJournalBackHandler(this))

        binding?.camera?.setOnClickListener(EmptyJournalClickListener(this, 29))
    }
}
