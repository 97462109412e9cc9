/*
 * Runs the main screen after sign-in: bottom navigation, a camera button and a coroutine that sets
 * up the user session. That setup either sends the user to the start page when no user exists, or
 * marks the settings tab with a badge while the email is unverified. In both cases it then binds
 * the shared AccountVerifyManager to this activity and enqueues the story upload worker. onDestroy
 * undoes the manager binding, and onStart refreshes the badge and hides the progress overlay.
 */
package com.teltavio.lollipop.ui.activity

import app.camera.dialog.AccountVerifyManager
import app.listeners.ClickDispatcher2
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.teltavio.lollipop.R
import com.teltavio.lollipop.worker.StoryUploadTaskWorker
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.teltavio.lollipop.databinding.HomePageBinding
import app.homepage.HomePageViewModel
import kotlinx.coroutines.launch
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.lang.ref.WeakReference

class HomePageActivity : AppCompatActivity() {

    companion object {
        @JvmField
        val launcher = HomePageLauncher()

        /**
         * Reads the lateinit binding, so this must only run after onCreate has assigned it.
         */
        private fun hideProgress(activity: HomePageActivity) {
            val inflated = activity.binding
            inflated.flProgressing.visibility = View.GONE
        }

        /**
         * The steps after the user check run whether or not a user exists.
         */
        private suspend fun setupUserSession(activity: HomePageActivity) {
            val user = activity.userViewModel.homeRepository.currentUser
            if (user == null) {
                AppLogger.log("[HomePageActivity] ParsePrimaryUserManager CurrentUser is null")
                // The start page intent clears the task, so this activity is removed from the back
                // stack.
                activity.startActivity(StartPageActivity.launcher.createIntent(activity))
            } else {
                activity.userViewModel.homeRepository.getCurrentUserFromDB()

                // The badge shows exactly when the email is not verified, for example
                // isEmailVerified false gives a visible badge.
                activity.binding.bottomNav.getOrCreateBadge(R.id.vgSettingPage).isVisible = !user.isEmailVerified

                FirebaseCrashlytics.getInstance().setUserId(user.objectId)
            }

            // One manager instance is shared, and onDestroy resets it; a surviving instance only
            // gets its context swapped for a weak reference to this activity.
            if (AccountVerifyManager.instance == null) {
                AccountVerifyManager.instance = AccountVerifyManager(activity)
            } else {
                AccountVerifyManager.instance!!.contextRef = WeakReference(activity)
            }

            AccountVerifyManager.scheduleAclUpdate(1, true)

            val request = OneTimeWorkRequestBuilder<StoryUploadTaskWorker>()
                .addTag("StoryUploadTaskWorker")
                .build()

            // KEEP means that if unique work with this name is still pending or running, this new
            // request is dropped rather than queued twice.
            WorkManager
                .getInstance(activity.applicationContext)
                .enqueueUniqueWork(
                    "StoryUploadTaskWorker",
                    ExistingWorkPolicy.KEEP,
                    request
                )
        }
    }

    /**
     * Assigned in onCreate; read by hideProgress and onStart.
     */
    lateinit var binding: HomePageBinding

    val userViewModel by viewModel<HomePageViewModel>()

    fun hideProgress() = hideProgress(this)

    class HomePageLauncher {
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, HomePageActivity::class.java)
            // NEW_TASK with CLEAR_TASK makes the home page the only activity in its task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflated = HomePageBinding.inflate(layoutInflater)
        setContentView(inflated.root)
        binding = inflated

        // for navigation bottom menu
        val navHostFragment = supportFragmentManager.findFragmentById(inflated.navHostFragment.id) as NavHostFragment
        inflated.bottomNav.setupWithNavController(navHostFragment.navController)

        inflated.btnCamera.setOnClickListener(ClickDispatcher2(this, 25))

        // lifecycleScope cancels this setup if the activity is destroyed before it finishes.
        lifecycleScope.launch {
            setupUserSession(this@HomePageActivity)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared flag and instance on destroy lets the next home page start fresh
        // instead of reusing a manager tied to this activity.
        AccountVerifyManager.aclChecked = false
        if (AccountVerifyManager.instance != null) {
            AccountVerifyManager.instance!!.destroyed = true
            AccountVerifyManager.instance = null
        }
    }

    override fun onStart() {
        super.onStart()

        // update icon display
        val parseUser = userViewModel.homeRepository.currentUser
        // The badge is refreshed on every return to the screen, so a verification completed
        // elsewhere hides it; with no user the badge is left unchanged.
        if (parseUser != null) {
            binding.bottomNav.getOrCreateBadge(R.id.vgSettingPage).isVisible =
                !parseUser.isEmailVerified
        }

        lifecycleScope.launch {
            hideProgress(this@HomePageActivity)
        }
    }
}
