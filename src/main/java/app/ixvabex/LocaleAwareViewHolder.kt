/*
 * Holds one phrase list row's binding and listener, and records whether the device language is
 * Chinese.
 */
package app.ixvabex

import androidx.recyclerview.widget.RecyclerView
import app.family.adapters.PhraseListAdapter
import com.teltavio.lollipop.databinding.PhraseListAdapterBinding
import java.util.Locale

/**
 * ViewHolder for locale-aware items
 */
class LocaleAwareViewHolder(
    val binding: PhraseListAdapterBinding,
    val listener: PhraseListAdapter.PhraseListListener
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        const val VIEW_TYPE = 0
    }

    /**
     * This is checked once per holder, and any locale whose language is zh sets it.
     */
    val isChinese = Locale.getDefault().language.startsWith("zh")
}
