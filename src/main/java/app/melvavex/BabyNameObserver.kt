package app.melvavex

import com.teltavio.lollipop.data.Baby
import databinding.FragmentBabyGalleryBinding

class BabyNameObserver(
    private val binding: FragmentBabyGalleryBinding,
    private val fragment: MelvaVexFragment
) : (Baby?) -> Unit {

    /**
     * A null baby leaves the shown name as it was.
     */
    override fun invoke(baby: Baby?) {
        baby?.let {
            binding.tvBabyName.text = it.babyName
            // Every delivered baby resets the header selection to the first entry.
            fragment.headerAdapter.setSelectedIndex(0)
        }
    }
}
