/*
 * Holds one phrase carousel card's binding and listener, a flag for a Chinese device language, and
 * a gesture detector built with the card's context.
 */
package app.ixvabex

import android.view.GestureDetector
import androidx.recyclerview.widget.RecyclerView
import app.family.adapters.PhraseCarouselAdapter
import com.teltavio.lollipop.databinding.PhraseCarouselAdapterBinding
import java.util.Locale

/**
 * ViewHolder for gesture card items
 */
class GestureCardViewHolder(
    val binding: PhraseCarouselAdapterBinding,
    val listener: PhraseCarouselAdapter.PhraseActionListener
) : RecyclerView.ViewHolder(binding.card) {

    companion object {
        const val VIEW_TYPE = 0
    }

    /**
     * This is read once when the holder is created, and any locale whose language is zh sets it.
     */
    val isChinese = Locale.getDefault().language.startsWith("zh")
    val gestureDetector = GestureDetector(
        binding.card.context,
        GestureDetector.SimpleOnGestureListener()
    )

}
