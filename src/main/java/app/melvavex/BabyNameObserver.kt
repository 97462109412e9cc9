/*
 * Shows the selected baby's name and redraws the header adapter's first item; a null baby changes
 * nothing.
 */
package app.melvavex

import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.FragmentMelvaVexBinding

class BabyNameObserver(
    private val binding: FragmentMelvaVexBinding,
    private val fragment: MelvaVexFragment
) : (Baby?) -> Unit {

    override fun invoke(baby: Baby?) {
        baby?.let {
            binding.babyName.text = it.babyName
            fragment.headerAdapter.notifyItemChanged(0)
        }
    }
}
