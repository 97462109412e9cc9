package app.family.adapters

import com.teltavio.lollipop.data.UserPhrase

/** The phrase list whose rows are LocaleAwareItemViewHolder; a tap on a row reports its phrase. */
class LocaleItemAdapter {
    interface LocaleItemListener {
        fun onPhraseClick(userPhrase: UserPhrase)
    }
}
