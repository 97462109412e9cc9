/*
 * Entry screen for signed-out users. When a Parse user is already cached, it jumps to MainActivity
 * and finishes. Otherwise it plays a looping background video behind the login, sign-up and
 * confirm fragments. A splash view covers the video until the first frame renders, and onPause and
 * onResume save and restore the playback position. Fragments use LoginCallback to switch steps,
 * show or hide the single dialog held in progressDialog, and report login results.
 */
package com.teltavio.lollipop.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.utils.AnimationHelper
import com.teltavio.lollipop.utils.DialogUtils
import com.parse.ParseException
import com.parse.ParseUser

class StartPageActivity : AppCompatActivity(), LoginCallback {

    /**
     * Set by every replaceFragment; navigateBackFragment compares it with the login tag.
     */
    lateinit private var mCurrentFragmentTAG: String

    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    private var videoPosition: Int = 0
    private var videoView: VideoView? = null

    private var splashView: View? = null

    /**
     * Only one dialog is kept; each show path calls dismissDialog first so the earlier one is
     * closed.
     */
    private var progressDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_start_page)

        hideSystemUi()

        // The early return skips video setup and showStep, so none of the login UI is built.
        if (ParseUser.getCurrentUser() != null) {
            Log.d(TAG, "ParseUser.getCurrentUser() is not null. Go to MainActivity")
            startActivity(MainActivity.createIntent(this))
            finish()
            return
        }

        splashView = findViewById(R.id.splashView)

        videoView = findViewById(R.id.videoView)
        if (videoView != null) {
            // The android.resource scheme addresses the raw video packaged in this app.
            val path = "android.resource://" + packageName + "/" + R.raw.bg_video
            val uri = Uri.parse(path)
            videoView!!.setVideoURI(uri)
            videoView!!.setOnErrorListener(WelcomeVideoErrorListener)
            videoView!!.setOnCompletionListener(WelcomeVideoCompletionListener)
            // The splash fades out over 100 ms when the first video frame renders; the info event
            // counts as handled only if a splash view existed.
            videoView!!.setOnPreparedListener { player ->
                player.setOnInfoListener { _, what, _ ->
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        val view = splashView
                        if (view != null) {
                            AnimationHelper.fadeOut(view, 100L)
                            return@setOnInfoListener true
                        }
                    }
                    false
                }
            }
            videoView!!.start()
        }

        showStep(Step.STEP_1000_LOGIN)
    }

    override fun onStop() {
        super.onStop()

        if (videoView != null) {
            videoView!!.stopPlayback()
        }
        if (splashView != null) {
            // The splash is shown again on stop, so it covers the video until rendering restarts.
            splashView!!.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        dismissDialog()
    }

    override fun onPause() {
        super.onPause()

        // Falls back to 0, restarting from the beginning, when there is no video view.
        videoPosition = if (videoView != null) videoView!!.currentPosition else 0
    }

    override fun onResume() {
        super.onResume()

        hideSystemUi()

        if (videoView != null && !videoView!!.isPlaying) {
            videoView!!.seekTo(videoPosition)
            videoView!!.start()
        }
    }

    private fun hideSystemUi() {
        val decorView = window.decorView
        // Assignment replaces all system UI flags with FULLSCREEN alone; it is reapplied in
        // onResume.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    override fun onBackPressed() {
        if (!navigateBackFragment()) {
            super.onBackPressed()
        }
    }

    /**
     * Returns true after switching to login when any other fragment is showing, so onBackPressed
     * stops there. On the login fragment it returns false and the activity handles back. Example:
     * sign-up, back, login; back again leaves the activity.
     */
    override fun navigateBackFragment(): Boolean {
        var ret = false

        val tag = LoginFragment.getFragmentTag()
        if (tag != mCurrentFragmentTAG) {
            ret = true
            showStep(Step.STEP_1000_LOGIN)
        }
        return ret
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        // Playback stops whenever another activity is started for a result.
        if (videoView != null) {
            videoView!!.stopPlayback()
        }
    }

    override fun showStep(step: Int) {
        // Unknown step values are ignored and leave the current fragment in place.
        when (step) {
            Step.STEP_1000_LOGIN -> {
                val fragmentClass = LoginFragment.newInstance()
                val tag = LoginFragment.getFragmentTag()
                replaceFragment(fragmentClass, tag)
            }
            Step.STEP_1001_SIGN_UP -> {
                val fragmentClass = SignUpFragment.newInstance()
                val tag = SignUpFragment.getFragmentTag()
                replaceFragment(fragmentClass, tag)
            }
            Step.STEP_1002_CONFIRM_SIGN_UP -> {
                val fragmentClass = ConfirmSignUpFragment.newInstance()
                val tag = ConfirmSignUpFragment.getFragmentTag()
                replaceFragment(fragmentClass, tag)
            }
            else -> {}
        }
    }

    override fun showLoading() {
        dismissDialog()

        // The login loading dialog replaces whatever dialog was showing.
        progressDialog = DialogUtils.showDialog(this, R.string.dlg_message_login)
    }

    override fun hideLoading() {
        dismissDialog()
    }

    override fun showMessage(resId: Int) {
        dismissDialog()

        progressDialog = DialogUtils.createDialog(this, getString(resId))
        // This message cannot be closed by back or an outside touch; it stays until the next
        // dismissDialog.
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.show()
    }

    override fun onLoginError(error: ParseException) {
        dismissDialog()

        // A connection failure shows the loading dialog again instead of an error. USERNAME_TAKEN
        // shows a technical issue message. Any other code shows the raw code and message.
        when (error.code) {
            ParseException.CONNECTION_FAILED -> {
                showLoading()
            }
            ParseException.USERNAME_TAKEN -> progressDialog = DialogUtils.showDialog(this, R.string.dlg_message_we_experience_technical_issue_for_login)
            else -> {
                progressDialog = DialogUtils.showTextDialog(this, "login error: " + error.code + ": " + error.message)
            }
        }
    }

    override fun onLoginSuccess(user: ParseUser) {
        // Stores the account with its display name equal to the username; no navigation happens
        // here.
        val account = LollipopContent.Account()
        account.objectId = user.objectId
        account.username = user.username
        account.displayName = account.username
        account.save(this)
    }

    // ---------------
    // private methods
    // ---------------

    private fun replaceFragment(fragment: Fragment, tag: String) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // commit() runs asynchronously, but the tag is recorded at once so back handling sees the
        // new step.
        transaction.replace(R.id.mainBgLayout, fragment, tag)
        transaction.commit()
        mCurrentFragmentTAG = tag
    }

    private fun dismissDialog() {
        // Dismisses only a dialog that is showing; the reference is kept afterwards.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    companion object {

        private val TAG = StartPageActivity::class.java.simpleName

        fun getLogTag(): String {
            return TAG
        }

        fun createIntent(context: Context): Intent {
            val intent = Intent(context, StartPageActivity::class.java)
            // NEW_TASK with CLEAR_TASK clears the existing task, so this screen becomes its only
            // activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }
    }
}
