/*
 * Shows a find-baby screen for one camera. It reads the camera id from the intent, builds a Koin
 * view model from that id, and binds the model's animation and progress LiveData to observers that
 * are given this activity. It then starts the model's timer through StartTimerContinuation.
 */
package com.teltavio.lollipop.breathing

import app.camera.dialog.ActionBarController
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.breathing.FindBabyAnimation
import app.breathing.FindBabyStateObserver
import app.breathing.FindBabyViewModel
import app.breathing.ProgressTextUpdater
import app.breathing.StartTimerContinuation
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.FindBabyBinding
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.parametersOf

class FindBabyActivity : AppCompatActivity() {

    lateinit var binding: FindBabyBinding
    lateinit var cameraId: String

    @OptIn(KoinInternalApi::class)
    val viewModel: FindBabyViewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            FindBabyViewModel::class,
            viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = this.getKoinScope(),
            parameters = { parametersOf(cameraId) }
        )
    }

    /**
     * The shown code never sets current, so it stays null unless code outside this file assigns
     * it.
     */
    val mediator = StateHolder()

    /** Holds the find-baby state now shown. */
    class StateHolder {
        var current: FindBabyAnimation? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup UI
        binding = FindBabyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Parameter
        cameraId = intent.getStringExtra("cameraId") ?: ""

        val actionBar = ActionBarController(this, findViewById<View>(R.id.action_bar_container))
        actionBar.showLeftIcon(R.drawable.ico_close)
        actionBar.setLeftActionClickListener { finish() }
        actionBar.setTitle("")

        binding.close.setOnClickListener { finish() }

        // Both observers are bound to this activity's lifecycle before the timer starts, so they
        // receive updates from the first tick on.
        viewModel.animationLiveData.observe(this, FindBabyStateObserver(this))
        viewModel.progressLiveData.observe(this, ProgressTextUpdater(this))

        StartTimerContinuation(viewModel).invoke()
    }

    /**
     * The system Back action does nothing here, so the screen closes only through the close button
     * or the action-bar close icon, and both call finish.
     */
    override fun onBackPressed() {
        // Do nothing
    }
}
