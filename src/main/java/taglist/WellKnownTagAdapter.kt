/*
 * Shows well-known tags in a RecyclerView through ListAdapter, matching rows by dbRowId and
 * comparing content by equality. addAt inserts into a private list and submits a copy, so each
 * diff compares separate list objects. Each row shows the Traditional Chinese name when the device
 * language starts with zh, otherwise the English one. It also shows a count whose colour and text
 * depend on tagCount.
 */
package taglist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ui.WellKnownTagData
import app.ui2.ItemViewHolder
import com.teltavio.lollipop.databinding.FragmentCarePlanBinding
import androidx.core.content.ContextCompat
import java.util.Locale

class WellKnownTagAdapter : ListAdapter<WellKnownTagData, RecyclerView.ViewHolder>(diffCallback) {
    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<WellKnownTagData>() {
            override fun areItemsTheSame(oldItem: WellKnownTagData, newItem: WellKnownTagData): Boolean {
                // The same row id counts as the same item, so an edited tag is diffed as a change
                // rather than a removal plus an insertion.
                return oldItem.dbRowId == newItem.dbRowId
            }

            override fun areContentsTheSame(oldItem: WellKnownTagData, newItem: WellKnownTagData): Boolean {
                // Uses WellKnownTagData.equals to decide whether the row must be rebound.
                return oldItem == newItem
            }
        }
    }

    // The list as added so far; submitList gets a copy, since currentList lags behind until its diff ends.
    private val items = mutableListOf<WellKnownTagData>()

    /**
     * index must lie in 0..items.size or add throws IndexOutOfBoundsException; e.g. addAt(tag, 0)
     * on two items puts tag first.
     */
    fun addAt(item: WellKnownTagData, index: Int) {
        items.add(index, item)
        submitList(items.toList())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding =
            FragmentCarePlanBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        // Every row uses the same layout, so viewType is ignored.
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val binding = (holder as ItemViewHolder).binding
        val item = getItem(position)
        val locale = Locale.getDefault().language
        // Matches every Chinese language code, so zh locales of any script get the Traditional
        // Chinese text.
        val chineseLocale = locale.startsWith("zh", false)
        binding.nameText.text = if (chineseLocale) {
            item.languageTraditionalChinese
        } else {
            item.languageEnglish
        }
        val tagCount = item.tagCount
        // Above 500 shows (500+) in dusk blue; 20 to 500 inclusive shows the exact count in dusk
        // blue; anything lower, zero and negatives included, shows it in greyish brown. E.g. 734
        // gives (500+), 20 gives (20) in blue, and 19 gives (19) in brown.
        when {
            tagCount > 500 -> {
                // Every branch sets both the tint and the text colour, because a recycled holder
                // keeps the colours of the row it showed before.
                binding.tagImage.backgroundTintList = ContextCompat.getColorStateList(
                    binding.root.context, R.color.dusk_blue
                )
                binding.countText.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context, R.color.dusk_blue
                    )
                )
                binding.countText.text = "(500+)"
            }
            tagCount in 20..500 -> {
                binding.tagImage.backgroundTintList = ContextCompat.getColorStateList(
                    binding.root.context, R.color.dusk_blue
                )
                binding.countText.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context, R.color.dusk_blue
                    )
                )
                binding.countText.text = "(${item.tagCount})"
            }
            else -> {
                binding.tagImage.backgroundTintList =
                    ContextCompat.getColorStateList(binding.root.context, R.color.greyish_brown)
                binding.countText.setTextColor(
                    ContextCompat.getColor(
                        binding.root.context, R.color.greyish_brown
                    )
                )
                binding.countText.text = "(${item.tagCount})"
            }
        }
    }

}
