/*
 * Feeds a looping phrase carousel. The phrase list is exposed REPEAT_COUNT times over, and each
 * position maps back to a real phrase by modulo. setPhrases replaces the whole list and redraws
 * everything. Each bind wires the gesture, like and share handlers on a GestureCardViewHolder,
 * picks the heart icon from the saved like flag, and shows the phrase in Traditional Chinese or
 * English depending on the holder's isChinese.
 */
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
import com.teltavio.lollipop.R

class PhraseCarouselAdapter(
    private val listener: PhraseActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val phrases = arrayListOf<UserPhrase>()
    /**
     * With 3 phrases, getItemCount reports 3 × 400 = 1200 positions.
     */
    val REPEAT_COUNT = 400

    fun setPhrases(dataList: List<UserPhrase>) {
        phrases.clear()
        phrases.addAll(dataList)
        // Notifies the whole list, so every visible card rebinds against the new phrases.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cardHolder = holder as GestureCardViewHolder
        // The list is repeated REPEAT_COUNT times, so map back to the real index
        val item = phrases[position % phrases.size]
        val binding = cardHolder.binding
        val doubleTapListener = PhraseDoubleTapListener(cardHolder, item)
        // The double-tap listener is replaced on every bind so that it refers to the item now
        // shown; the background's touch listener is built from the holder.
        cardHolder.gestureDetector.setOnDoubleTapListener(doubleTapListener)
        binding.ivPhraseBackground.setOnTouchListener(PhraseTouchListener(cardHolder))
        // The icon is set in both branches, so a recycled card never keeps the previous phrase's
        // heart.
        if (item.savedPhrase.isLike) {
            (binding.ibLike as ImageButton).setImageResource(R.drawable.ic_blue_heart_44dp)
        } else {
            (binding.ibLike as ImageButton).setImageResource(R.drawable.ic_blue_border_heart_44dp)
        }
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
        val view = LayoutInflater.from(parent.context).inflate(R.layout.phrase_carousel_adapter, parent, false)
        // Views are looked up one after another, and missingId is set before each lookup, so the
        // exception names the first absent view.
        var missingId = R.id.ib_like
        val button = view.findViewById<ImageButton>(R.id.ib_like)
        if (button != null) {
            missingId = R.id.ib_share
            val button1 =
                view.findViewById<ImageButton>(R.id.ib_share)
            if (button1 != null) {
                missingId = R.id.iv_footer_background
                val view1 = view.findViewById<View>(R.id.iv_footer_background)
                if (view1 != null) {
                    missingId = R.id.iv_phrase_background
                    val view2 =
                        view.findViewById<ImageView>(R.id.iv_phrase_background)
                    if (view2 != null) {
                        missingId = R.id.tv_phrase
                        val view3 =
                            view.findViewById<TextView>(R.id.tv_phrase)
                        if (view3 != null) {
                            // Reached only after all five lookups succeed; the root must be a
                            // CardView, or this cast throws.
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
     * This is zero when no phrases are set, which keeps onBindViewHolder from being called on an
     * empty list.
     */
    override fun getItemCount() = phrases.size * REPEAT_COUNT

    interface PhraseActionListener {
        fun onPhraseSaveRequested(phrase: UserPhrase)
        fun onPhraseShareRequested(phrase: UserPhrase)
    }
}
