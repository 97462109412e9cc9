/*
 * Shows care subscription details for one camera, keyed by the CAMERA_ID extra that createIntent
 * sets. onCreate shows a progress dialog under a fixed tag and subscribes PlanCardUpdater and
 * SubscriptionErrorHandler to the view model's LiveData. Each onResume asks the view model to load
 * the subscription info again, so the data refreshes whenever the screen returns to the
 * foreground. dismissProgressDialog looks the dialog up by that same tag.
 */
package com.teltavio.lollipop.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.R
import app.camerasettings.plans.CareSubscriptionViewModel
import app.camerasettings.plans.PlanCardUpdater
import app.camerasettings.plans.SubscriptionErrorHandler
import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import dialog.ProgressDialogFragment
import kotlinx.coroutines.launch

class SubscriptionInfoActivity : AppCompatActivity(R.layout.activity_purchase_subscription_info) {
    private val viewModel: CareSubscriptionViewModel by viewModels()
    private lateinit var cameraId: String

    /**
     * Koin resolves the user manager lazily, on first access in onCreate.
     */
    private val primaryUserLazy by KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)

    companion object {
        fun createIntent(context: Context?, cameraId: String): Intent {
            val intent = Intent(context, SubscriptionInfoActivity::class.java)
            intent.putExtra("CAMERA_ID", cameraId)
            return intent
        }
    }

    /**
     * The activity finishes first and the progress dialog is dismissed afterwards.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        dismissProgressDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        cameraId = intent.getStringExtra("CAMERA_ID") ?: return

        // This tag must match the one dismissProgressDialog searches for.
        ProgressDialogFragment.newInstance().show(supportFragmentManager, "tag_progress_dialog")

        // Both observers are bound to this activity's lifecycle, so they stop receiving updates
        // once it is destroyed.
        viewModel.let { viewModel ->
            viewModel.subscriptionInfoLiveData.observe(
                this,
                PlanCardUpdater(this, cameraId)
            )
            viewModel.errorMessageLiveData.observe(this, SubscriptionErrorHandler(this))
        }
        val parseCurrentUser = primaryUserLazy.currentUser

        // With no current user, the greeting falls back to "Hi," without a name.
        if (parseCurrentUser != null) {
            val welcomeMsg = findViewById<TextView>(R.id.text_welcome_msg)
            welcomeMsg.text = "Hi, ${parseCurrentUser.name}"
        } else {
            val welcomeMsg = findViewById<TextView>(R.id.text_welcome_msg)
            welcomeMsg.text = "Hi,"
        }
    }

    override fun onResume() {
        super.onResume()
        val subscriptionViewModel = viewModel
        val id = cameraId
        // Because the load runs in viewModelScope, it survives activity recreation and is
        // cancelled only when the view model is cleared.
        subscriptionViewModel.viewModelScope.launch {
            subscriptionViewModel.loadSubscriptionInfo(id)
        }
    }

    fun dismissProgressDialog() {
        val frm = supportFragmentManager.findFragmentByTag("tag_progress_dialog")
        (frm as? ProgressDialogFragment)?.dismiss()
    }
}
