package com.teltavio.lollipop.breathing

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.TrackerFactory
import com.airbnb.lottie.LottieAnimationView
import com.google.android.play.core.appupdate.d_2

class BPMAnimationActivity : AppCompatActivity() {

    lateinit var binding: TrackerFactory
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558437, null, false)
        // Id of the child view currently looked up, reported if it is missing
        var missingId = 2131362032
        val animationView = d_2.B(view, 2131362032) as LottieAnimationView?
        if (animationView != null) {
            missingId = 2131362037
            val bpmText = d_2.B(view, 2131362037) as TextView?
            if (bpmText != null) {
                missingId = 2131363364
                val progressBar = d_2.B(view, 2131363364) as ProgressBar?
                if (progressBar != null) {
                    // Reached only when all three lookups above returned non-null; the first null
                    // one leaves its id in missingId.
                    binding = TrackerFactory(view as ConstraintLayout, animationView, bpmText, progressBar, 2)
                    setContentView(binding.root)
                    // -1 stands for a missing extra: only the progress bar is shown and the text
                    // is never set.
                    var bpmValue = intent.getIntExtra("bpm_value", -1)
                    if (bpmValue == -1){
                        (binding.animationView as LottieAnimationView).visibility = View.INVISIBLE
                        (binding.valueText as TextView).visibility = View.INVISIBLE
                        (binding.progressView as ProgressBar).visibility = View.VISIBLE
                        return
                    }
                    val isDarkMode =
                        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
                    // Outside night mode the text is forced to white; in night mode the color from
                    // the layout stays.
                    if (!isDarkMode) {
                        (binding.valueText as TextView).setTextColor(Color.parseColor("#FFFFFF"))
                    }
                    (binding.valueText as TextView).text = bpmValue.toString() + " BPM"
                    return
                }
            }
        }
        // missingId names the first lookup that returned null, so the message points at that view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }


}
