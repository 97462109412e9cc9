/*
 * Sets the typing tutorial's starting state. Tapping the overlay navigates up, and the continue
 * button starts hidden and unclickable until startTypingAnimation reveals it.
 */
package app.diary

import android.view.View
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryTypingTutorialFragment
import com.teltavio.lollipop.databinding.AiDiaryTypingTutorialBinding
import androidx.navigation.fragment.NavHostFragment

fun AiDiaryTypingTutorialFragment.initTypingTutorialViews(binding: AiDiaryTypingTutorialBinding) =
        binding.apply{
            overlay.setOnClickListener { NavHostFragment.findNavController(this@initTypingTutorialViews).navigateUp() }

            lavContinueButton.visibility = View.INVISIBLE
            lavContinueButton.setOnClickListener(app.veltenia.ClickDispatcher(this@initTypingTutorialViews, 7)) // on to the earn-point tutorial
            // setOnClickListener makes a view clickable, so the button has to be made unclickable
            // after the listener is set.
            lavContinueButton.isClickable = false
        }
