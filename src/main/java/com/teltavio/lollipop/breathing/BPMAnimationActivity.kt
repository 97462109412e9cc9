/*
 * Shows a heart-rate value taken from the launching intent as text, or only a progress bar when no
 * value was passed. onCreate first checks that the animation, text and progress bar views exist in
 * the inflated layout, and only then binds and shows it. If any of them is missing, it throws an
 * exception naming the first one not found.
 */
package com.teltavio.lollipop.breathing

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.databinding.BpmAnimationActivityBinding
import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R

class BPMAnimationActivity : AppCompatActivity() {

    /**
     * Assigned only after all three child views are confirmed present; reading it before onCreate
     * reaches that point throws UninitializedPropertyAccessException.
     */
    lateinit var binding: BpmAnimationActivityBinding
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.bpm_animation_activity, null, false)
        // Id of the child view currently looked up, reported if it is missing
        var missingId = R.id.bpm_animation
        val animationView = view.findViewById<LottieAnimationView>(R.id.bpm_animation)
        if (animationView != null) {
            missingId = R.id.bpm_value_tv
            val bpmText = view.findViewById<TextView>(R.id.bpm_value_tv)
            if (bpmText != null) {
                missingId = R.id.progressBar
                val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
                if (progressBar != null) {
                    binding = BpmAnimationActivityBinding.bind(view)
                    setContentView(binding.root)
                    // -1 marks an absent "bpm_value" extra, so a real reading of -1 cannot be told
                    // apart from no reading.
                    var bpmValue = intent.getIntExtra("bpm_value", -1)
                    // With no value, the animation and text are hidden and only the progress bar
                    // is shown.
                    if (bpmValue == -1){
                        (binding.bpmAnimation as LottieAnimationView).visibility = View.INVISIBLE
                        (binding.bpmValueTv as TextView).visibility = View.INVISIBLE
                        (binding.progressBar as ProgressBar).visibility = View.VISIBLE
                        return
                    }
                    // Masking uiMode keeps only the night bits, so any other configuration flags
                    // do not affect the check.
                    val isDarkMode =
                        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
                    // The text is turned white only in light mode; in dark mode the layout's own
                    // colour stays.
                    if (!isDarkMode) {
                        (binding.bpmValueTv as TextView).setTextColor(Color.parseColor("#FFFFFF"))
                    }
                    (binding.bpmValueTv as TextView).text = bpmValue.toString() + " BPM"
                    return
                }
            }
        }
        // Reached only when a lookup returned null; missingId then holds the id of that view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }


}
