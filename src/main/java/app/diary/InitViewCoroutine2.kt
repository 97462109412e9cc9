package app.diary

import android.animation.ValueAnimator
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.ui.fragment.familycompanion.SavedPhrasesFragment
import com.teltavio.lollipop.databinding.SavedPhrasesBinding
import viewmodel.RemoveBabyInfoViewModel

/**
 * A suspend function to initialize the saved phrases view.
 */
internal suspend fun SavedPhrasesFragment.initViewCoroutine2(binding: SavedPhrasesBinding) {
    /** Animate from 0 to the target value over one second. */
    val duration = 1000L
    // The count passes through toAnimationValue first, and each animation frame sets the progress
    // bar.
    ValueAnimator.ofInt(0, RemoveBabyInfoViewModel.toAnimationValue(getCount())).apply {
        this.duration = duration
        addUpdateListener { animation ->
            binding.progressBar.progress = animation.animatedValue as Int
        }
    }.start()

    /** Tapping the root view leaves the page. */
    binding.root.setOnClickListener { findNavController().navigateUp() }

    // The list is set up after the animation starts and does not wait for it to finish.
    initRecycleView(binding)
}
