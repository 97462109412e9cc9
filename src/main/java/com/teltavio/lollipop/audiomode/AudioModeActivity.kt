/*
 * Hosts the audio mode screen for one camera and swaps a full-screen container between a guide
 * fragment and the settings fragment. onCreate reads the camera uid from saved state or from the
 * launching intent, then builds a transparent action bar whose close icon finishes the activity.
 * It shows the guide only on the first launch, which a preference flag records, and the settings
 * on every other launch. The fragments report back through OnFragmentChangeListener: page 0 shows
 * the settings, page 1 shows the guide, and a close request finishes the activity. Once the
 * activity has been stopped, its next resume finishes it.
 */
package com.teltavio.lollipop.audiomode

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import com.teltavio.lollipop.ActionBarHelper
import com.teltavio.lollipop.R
import com.teltavio.lollipop.utils.PreferenceUtils

/**
 * Display Audio Mode settings
 */
class AudioModeActivity : AppCompatActivity(), AudioModeCallbacks.OnFragmentChangeListener {

    /**
     * Created in setupActionBar, and showGuide and showAudioMode toggle its right action view, so
     * setupActionBar must run before either of them.
     */
    private lateinit var actionBarController: ActionBarHelper

    /**
     * Set in onStop and never cleared, so any return to the foreground after a stop ends the
     * activity in onResume.
     */
    private var wasStopped = false
    private var cameraUid = ""

    /**
     * True while the guide fragment is shown, and onBackPressed ignores back presses in that
     * state.
     */
    private var guideShowing = false

    companion object {

        private val TAG = "AudioModeActivity"
        /**
         * The same key is used for the launching intent extra and for the saved instance state.
         */
        val CAMERA_UID_EXTRA = "$TAG.cameraUid"

        fun getCameraUidExtra() = CAMERA_UID_EXTRA
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(CAMERA_UID_EXTRA, cameraUid)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_audio_mode)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        // After recreation the saved state wins over the intent. A missing uid becomes "", which
        // AudioModeFragment.onStart sees as empty and then asks to close.
        cameraUid = if (savedInstanceState != null)
            savedInstanceState.getString(CAMERA_UID_EXTRA) ?: ""
        else
            intent.getStringExtra(CAMERA_UID_EXTRA) ?: ""

        setupActionBar()

        // The flag is false until the guide has been shown once, so the first launch shows the
        // guide and marks it as seen right away, before the user leaves it.
        guideShowing = !PreferenceUtils.getBoolean(this, "audio_mode_guide")

        if (guideShowing) {
            showGuide()
            PreferenceUtils.setBoolean(this, "audio_mode_guide", true)
        } else {
            showAudioMode()
        }
    }

    override fun onBackPressed() {
        if (!guideShowing)
            super.onBackPressed()
    }

    private fun setupActionBar() {
        with(findViewById<View>(R.id.action_bar)) {
            setBackgroundColor(resources.getColor(R.color.transparent))
            actionBarController = ActionBarHelper(this@AudioModeActivity, this).apply {
                leftActionView.visibility = View.INVISIBLE
                setRightActionIcon(R.drawable.icon_close)
                setRightActionClickListener {
                    finish()
                }
                setTitle(R.string.camera_setting_audio_mode)
                setTitleColor(this@AudioModeActivity.resources.getColor(R.color.audio_mode_page_text_color))
            }
        }
    }

    private fun showGuide() {
        guideShowing = true
        // The close icon is hidden during the guide, and onBackPressed also blocks back, so the
        // guide is left through the fragment callbacks.
        actionBarController.rightActionView.visibility = View.INVISIBLE
        val fragment = AudioModeGuideFragment.instance
        fragment.setOnChangeFragmentListener(this)

        supportFragmentManager.beginTransaction().let {
            it.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            it.replace(R.id.contain_layout, fragment, fragment.tag)
            it.commitAllowingStateLoss()
        }
    }

    private fun showAudioMode() {
        guideShowing = false
        actionBarController.rightActionView.visibility = View.VISIBLE
        // AudioModeFragment.instance is one lazily created object, so the listener and uid are set
        // again before each replace to match this activity.
        val fragment = AudioModeFragment.instance
        fragment.setOnChangeFragmentListener(this)
        fragment.setCameraUid(cameraUid)

        supportFragmentManager.beginTransaction().let {
            it.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            it.replace(R.id.contain_layout, fragment, fragment.tag)
            // commitAllowingStateLoss lets the swap go through even after the state has been
            // saved, but the transaction may then be lost when the activity is restored.
            it.commitAllowingStateLoss()
        }
    }

    /**
     * Page 0 shows the settings and page 1 shows the guide; any other value is ignored.
     */
    override fun onPageChanged(page: Int) {
        when (page) {
            0 -> showAudioMode()
            1 -> showGuide()
        }
    }

    override fun onRequestClose() {
        finish()
    }

    override fun onResume() {
        super.onResume()

        if (wasStopped) {
            finish()
        }
    }

    override fun onStop() {
        super.onStop()

        wasStopped = true
    }
}
