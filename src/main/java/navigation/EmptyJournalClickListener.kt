package navigation

import android.view.View
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.EmptyJournalFragment

/**
 * The empty journal's camera button: back to the inspiring phrases, where phrases are liked and
 * saved. clickId is the caller's listener id and picks nothing here.
 */
class EmptyJournalClickListener(private val fragment: EmptyJournalFragment, private val clickId: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.findNavController().navigate(R.id.action_emptyJournalFragment_to_inspiringPhraseFragment)
    }
}
