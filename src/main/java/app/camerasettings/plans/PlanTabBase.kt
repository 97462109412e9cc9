package app.camerasettings.plans

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

abstract class PlanTabBase(val fragment: CarePageFragment) {
    abstract fun hideLoading()
    abstract fun bindState(state: CarePageSubscription)
    abstract fun refreshContent()
    abstract fun clearContent()
    abstract fun bindFeatures()
    /**
     * Builds a SpannableStringBuilder with the main text in a specific color,
     * followed by optional appended text with default styling.
     *
     * @param s The main text to highlight.
     * @param appendedText Optional additional text appended after the main text. Default is empty.
     */
    fun buildHighlightedText(
        s: String?, appendedText: String = ""
    ): CharSequence {
        val startIndex = 0
        // Create a SpannableStringBuilder for colored text
        val coloredText = SpannableStringBuilder()

        // Define the color for the main text (hex color)
        val color = Color.parseColor("#7ED4E6")
        val textSpan = ForegroundColorSpan(color)

        // Append the main text with the specified color
        coloredText.append(s)
        // Only the main text is coloured. With INCLUSIVE_EXCLUSIVE, text added after its end stays
        // uncoloured, so the space and appendedText keep default styling.
        coloredText.setSpan(
            textSpan, startIndex, coloredText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The space is added even when appendedText is empty. For example, "Basic" and "plan" give
        // "Basic plan", with only indices 0 to 5 coloured.
        coloredText.append(" ")

        // Append the additional text (default styling)
        if (appendedText.isNotEmpty()) {
            coloredText.append(appendedText)
        }

        return coloredText
    }

}
