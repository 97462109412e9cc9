/*
 * Holds an empty binding and a locale item listener for one generic row, along with a
 * Chinese-language flag.
 */
package app.ixvabex

import androidx.recyclerview.widget.RecyclerView
import app.family.adapters.LocaleItemAdapter
import com.teltavio.lollipop.databinding.EmptyBinding
import java.util.Locale

/**
 * ViewHolder for locale-aware generic items
 */
class LocaleAwareItemViewHolder(
    val binding: EmptyBinding,
    val listener: LocaleItemAdapter.LocaleItemListener
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        const val VIEW_TYPE = 0
    }

    /**
     * This is set when the holder is created, so later locale changes are not picked up.
     */
    val isChinese = Locale.getDefault().language.startsWith("zh")
}
