/*
 * Loads a baby on the IO dispatcher and, if one is found, sets the remove screen's title from a
 * formatted string. The literal text "REMOVE DATA" in that string is shown in color. The lookup
 * runs off the main thread, and the view is updated after withContext returns, in the caller's
 * context. A null result leaves the title unchanged.
 */
package app.melvavex

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.teltavio.lollipop.melvavex.BabyRemoveFragment
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.BabyRemoveBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.teltavio.lollipop.R

suspend fun BabyRemoveTitleCoroutine(
    fragment: BabyRemoveFragment,
    binding: BabyRemoveBinding,
) {
    val viewModel = fragment.viewModel
    val babyId = fragment.babyId

    val baby = withContext(Dispatchers.IO) {
        viewModel.getBabyCoroutine(babyId)
    } as Baby?

    if (baby != null) {
        val titleView = binding.titleView
        val babyName = baby.babyName
        val original = fragment.getString(R.string.baby_remove_title_coroutine_text, babyName, fragment.getString(R.string.baby_remove_title_coroutine_text_2))
        // For example, "Remove Ann's data? REMOVE DATA below" splits into "Remove Ann's data? "
        // and " below". If the marker is absent, there is a single part and the plain string is
        // shown.
        val parts = original.split("REMOVE DATA")
        // Highlights the "REMOVE DATA" part of the title in color.
        val rendered = if (parts.size < 2) {
            original
        } else {
            val builder = SpannableStringBuilder().append(parts[0])
            val resources = fragment.resources
            val context = fragment.context
            val color = resources.getColor(R.color.baby_remove_title_coroutine, context?.theme)
            val span = ForegroundColorSpan(color)
            // The length before appending marks where the span starts, so only the appended marker
            // text is colored and not the text around it.
            val length = builder.length
            builder.append("REMOVE DATA")
            builder.setSpan(span, length, builder.length, 17)
            builder.append(parts[1])
        }
        titleView.text = rendered
    }
}
