package app.family.adapters

import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.melvavex.ViewActionClickListener
import com.teltavio.lollipop.databinding.PhraseCarouselAdapterBinding
import app.listeners.EndTimeClickListener
import app.ixvabex.GestureCardViewHolder
import app.ixvabex.PhraseDoubleTapListener
import app.ixvabex.PhraseTouchListener
import com.teltavio.lollipop.data.UserPhrase
import android.view.LayoutInflater
import android.view.View

/**
 * Each phrase appears REPEAT_COUNT times in sequence, and positions wrap back onto the real list.
 */
class PhraseCarouselAdapter(
    private val listener: PhraseActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val phrases = arrayListOf<UserPhrase>()
    val REPEAT_COUNT = 400

    /**
     * Replaces the whole list and rebinds everything. Positions map by modulo, so a size change
     * moves an existing position onto another phrase. With 3 phrases position 5 shows index 2;
     * with 4 phrases it shows index 1.
     */
    fun setPhrases(dataList: List<UserPhrase>) {
        phrases.clear()
        phrases.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cardHolder = holder as GestureCardViewHolder
        // The list is repeated REPEAT_COUNT times, so map back to the real index
        val item = phrases[position % phrases.size]
        val binding = cardHolder.binding
        // A new double-tap listener on every bind ties gestures on a recycled card to the phrase
        // now shown.
        val doubleTapListener = PhraseDoubleTapListener(cardHolder, item)
        cardHolder.gestureDetector.setOnDoubleTapListener(doubleTapListener)
        binding.ivPhraseBackground.setOnTouchListener(PhraseTouchListener(cardHolder))
        // The icon follows the saved like flag on every bind, so a recycled card shows the current
        // state.
        if (item.savedPhrase.isLike) {
            (binding.ibLike as ImageButton).setImageResource(2131231191)
        } else {
            (binding.ibLike as ImageButton).setImageResource(2131231189)
        }
        // Only two languages: Traditional Chinese when the holder says so, English otherwise.
        binding.tvPhrase.text = if (cardHolder.isChinese)
            item.inspiringPhrase.phraseTraditionalChinese
        else
            item.inspiringPhrase.phraseEnglish
        (binding.ibLike as ImageButton).setOnClickListener(
            ViewActionClickListener(cardHolder, item, 13)
        )
        (binding.ibShare as ImageButton).setOnClickListener(
            EndTimeClickListener(cardHolder, item, 8)
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558725, parent, false)
        // missingId tracks the ID being looked up, so the exception names the first view that was
        // not found.
        var missingId = 2131362726
        val button = view.findViewById<ImageButton>(2131362726)
        if (button != null) {
            missingId = 2131362729
            val button1 =
                view.findViewById<ImageButton>(2131362729)
            if (button1 != null) {
                missingId = 2131362958
                val view1 = view.findViewById<View>(2131362958)
                if (view1 != null) {
                    missingId = 2131362984
                    val view2 =
                        view.findViewById<ImageView>(2131362984)
                    if (view2 != null) {
                        missingId = 2131364049
                        val view3 =
                            view.findViewById<TextView>(2131364049)
                        if (view3 != null) {
                            val cardView = view as CardView
                            val binding =
                                PhraseCarouselAdapterBinding.bind(cardView)
                            return GestureCardViewHolder(
                                binding, listener
                            )
                        }
                    }
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    /**
     * For example, 3 phrases give 1200 positions, and position 1199 maps to index 2. An empty list
     * gives 0 items, so the modulo in onBindViewHolder is never reached with a zero size.
     */
    override fun getItemCount() = phrases.size * REPEAT_COUNT

    interface PhraseActionListener {
        fun onPhraseSaveRequested(phrase: UserPhrase)
        fun onPhraseShareRequested(phrase: UserPhrase)
    }
}
