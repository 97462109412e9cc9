/*
 * Shows the AI diary typing tutorial. The views are prepared once when the view is created, and
 * the typing animation is launched each time the fragment resumes. Both steps run as coroutines in
 * the view lifecycle scope, using the binding held between onCreateView and onDestroyView. A back
 * callback registered against the view lifecycle handles back presses while the view exists.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import android.icu.util.Calendar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.databinding.AiDiaryTypingTutorialBinding
import app.diary.TypingTutorialBackCallback
import app.diary.initTypingTutorialViews
import app.diary.startTypingAnimation
import kotlinx.coroutines.launch
import app.util.MiscUtils
import java.text.SimpleDateFormat
import java.util.Locale

class AiDiaryTypingTutorialFragment : Fragment() {

    private var binding: AiDiaryTypingTutorialBinding? = null
    val typingIntervalMs = 30L
    val pauseMs = 500L

    // Fixed sample date (June 1), formatted as "MMM dd" and upper-cased
    val dateLabel: String by lazy {
        val locale = Locale.getDefault()
        // Every "zh" language, Simplified included, is formatted with Traditional Chinese month
        // names.
        val isChinese = locale.language.startsWith("zh")
        val cal = Calendar.getInstance()
        // Only the month and day are printed, so the time-of-day fields left over from getInstance
        // do not matter.
        cal.set(2023, Calendar.JUNE, 1)
        val sdf = if (isChinese) {
            SimpleDateFormat("MMM dd", Locale.TRADITIONAL_CHINESE)
        } else {
            SimpleDateFormat("MMM dd", Locale.getDefault())
        }
        // For example, an English locale gives "JUN 01".
        sdf.format(cal.time).uppercase()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return AiDiaryTypingTutorialBinding.inflate(inflater, container, false).run {
            binding = this
            root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Implement backKeyEvent
        MiscUtils.findDispatcher(this)?.addCallback(
            viewLifecycleOwner,
            onBackPressed = TypingTutorialBackCallback(this)
        )

        binding?.let { binding ->
            viewLifecycleOwner.lifecycleScope.launch {
                // lifecycleScope dispatches on Main.immediate, so this call runs synchronously up
                // to its first suspension.
                initTypingTutorialViews(binding)
            }
        }
    }

    /**
     * onResume runs on every return to the foreground, so a new animation coroutine is launched
     * each time. Earlier animation coroutines are cancelled only when the view is destroyed.
     */
    override fun onResume() {
        super.onResume()
        // Start the typing animation
        binding?.let { binding ->
            viewLifecycleOwner.lifecycleScope.launch {
                startTypingAnimation(binding)
            }
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
