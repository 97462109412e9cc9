/*
 * Lists a user's saved phrases with delete and share buttons. ListAdapter diffs lists by the pair
 * of inspiring and saved phrase IDs, then by full equality. onCreateViewHolder checks that every
 * required view exists before binding the layout. onBindViewHolder fills a LocaleAwareViewHolder
 * with a number from the listener's formatDate, the role that saved the phrase, and the phrase
 * text in the holder's language.
 */
package app.family.adapters

import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.melvavex.ActionClickListener
import com.teltavio.lollipop.databinding.PhraseListAdapterBinding
import app.listeners.MultiClickListener
import app.ixvabex.LocaleAwareViewHolder
import com.teltavio.lollipop.data.UserPhrase
import java.util.Date
import android.view.LayoutInflater
import com.teltavio.lollipop.R

class PhraseListAdapter(
    private val listener: PhraseListListener
) : ListAdapter<UserPhrase, RecyclerView.ViewHolder>(
    DIFF_CALLBACK
) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<UserPhrase>() {
            override fun areItemsTheSame(
                oldItem: UserPhrase,
                newItem: UserPhrase
            ): Boolean {
                // Both IDs must match. The same inspiring phrase under a different saved record
                // counts as a different item, so it is removed and inserted rather than updated in
                // place.
                return oldItem.inspiringPhrase.phraseId == newItem.inspiringPhrase.phraseId &&
                        oldItem.savedPhrase.phraseId == newItem.savedPhrase.phraseId
            }

            override fun areContentsTheSame(
                oldItem: UserPhrase,
                newItem: UserPhrase
            ): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.phrase_list_adapter, parent, false)
        // missingId is set before each lookup, so the thrown message names the first view in this
        // chain that is absent.
        var missingId = R.id.button_delete
        val button = view.findViewById<Button>(R.id.button_delete)
        if (button != null) {
            missingId = R.id.button_share
            val button1 = view.findViewById<Button>(R.id.button_share)
            if (button1 != null) {
                missingId = R.id.gl_left
                // The two Guidelines, the ImageView and the first TextView are required here.
                // Without them this throws, yet they are not passed to PhraseListAdapterBinding.
                if ((view.findViewById<Guideline>(R.id.gl_left)) != null) {
                    missingId = R.id.gl_right
                    if ((view.findViewById<Guideline>(R.id.gl_right)) != null) {
                        missingId = R.id.iv_heart
                        if ((view.findViewById<ImageView>(R.id.iv_heart)) != null) {
                            missingId = R.id.tv_days
                            if ((view.findViewById<TextView>(R.id.tv_days)) != null) {
                                missingId = R.id.tv_days_counter
                                val view1 = view.findViewById<TextView>(R.id.tv_days_counter)
                                if (view1 != null) {
                                    missingId = R.id.tv_phrase
                                    val view2 = view.findViewById<TextView>(R.id.tv_phrase)
                                    if (view2 != null) {
                                        missingId = R.id.tv_saved_role
                                        val view3 = view.findViewById<TextView>(R.id.tv_saved_role)
                                        if (view3 != null) {
                                            // Reached only after all nine lookups succeed; the
                                            // root must be a ConstraintLayout, or this cast
                                            // throws.
                                            val layout = view as ConstraintLayout
                                            val binding = PhraseListAdapterBinding.bind(layout)
                                            return LocaleAwareViewHolder(
                                                binding,
                                                listener
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val phraseHolder = holder as LocaleAwareViewHolder
        val phrase = getItem(position)
        val binding = phraseHolder.binding
        // Seconds are scaled to the milliseconds that Date expects; for example, 1,000 s becomes
        // 1,000,000 ms after the epoch.
        val date = Date(phrase.savedPhrase.latestSavedAtInSeconds * 1000)
        // formatDate returns an Int, and that number is displayed as its decimal string.
        binding.tvDaysCounter.text = phraseHolder.listener.formatDate(date).toString()
        val roleName = phraseHolder.binding.root.context
            .getString(phrase.savedPhrase.familyRole.stringResId)
        // The role's localized name is inserted into the phrase_list_adapter_text format string.
        binding.tvSavedRole.text = phraseHolder.binding.root.context.getString(R.string.phrase_list_adapter_text, roleName)
        // When the holder's isChinese is true, the Traditional Chinese text is shown; otherwise
        // the English text is shown.
        binding.tvPhrase.text = if (phraseHolder.isChinese)
            phrase.inspiringPhrase.phraseTraditionalChinese
        else
            phrase.inspiringPhrase.phraseEnglish
        // Listeners are recreated on each bind so they carry this position's data. Delete gets the
        // phrase and 9, and share gets the binding and 9.
        binding.buttonDelete.setOnClickListener(MultiClickListener(phraseHolder, phrase, 9))
        binding.buttonShare.setOnClickListener(ActionClickListener(9, phraseHolder, binding))
    }

    interface PhraseListListener {
        fun onPhraseClicked(userPhrase: UserPhrase)
        fun onShareText(phrase: String, role: String, emoji: String)
        /**
         * Its Int result is the value that tvDaysCounter shows for each row.
         */
        fun formatDate(date: Date): Int

    }
}
