package com.teltavio.lollipop.breathing

import app.camera.dialog.ActionBarController
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.f0
import app.breathing.FindBabyStateObserver
import app.breathing.FindBabyViewModel
import app.breathing.ProgressTextUpdater
import com.teltavio.lollipop.R
import com.bumptech.glide.e_2
import databinding.FindBabyBinding

class FindBabyActivity : AppCompatActivity() {

    lateinit var binding: FindBabyBinding
    lateinit var cameraId: String

    /**
     * NONE is used because the lazy is only read on the main thread. The factory reads cameraId,
     * so the first access must come after onCreate assigns it, or the lateinit read throws.
     */
    val viewModel: FindBabyViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ik.a_2.a(
            FindBabyViewModel::class,
            viewModelStore,
            defaultViewModelCreationExtras,
            null,
            e_2.B(this),
            { e_2.O(cameraId) }
        )
    }

    private val mediator = f0(4)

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

        viewModel.animationLiveData.observe(this, FindBabyStateObserver(this))
        viewModel.progressLiveData.observe(this, ProgressTextUpdater(this))

        // The timer starts only after both observers are attached.
        viewModel.startTimer()
    }

    /**
     * Back is swallowed, so only the close button or the action-bar icon ends this screen.
     */
    override fun onBackPressed() {
        // Do nothing
    }
}
