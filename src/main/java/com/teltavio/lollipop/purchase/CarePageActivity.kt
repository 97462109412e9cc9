/*
 * Runs the in-app purchase care plan screen for one camera, opened through Launcher.createIntent
 * with a camera id, an origin page and an optional plan number. onCreate first sends the user to
 * LollipopCareActivity when the "is_iap_release" config flag is off. Otherwise it wires seven
 * view-model and billing LiveData streams to handler objects through FlowObserver, shows the
 * progress dialog and requests the camera's current subscription. The dialog helpers log each
 * message against cameraId and source, so they rely on onCreate having set cameraId. viewCount is
 * shared by all instances and is sent with the scroll analytics event.
 */
package com.teltavio.lollipop.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.melvavex.CloseDialogClickListener
import app.camera.dialog.AccountVerifyManager
import app.camerasettings.plans.CarePageSetupHandler
import app.camerasettings.plans.CarePageSubscriptionSelector
import app.camerasettings.plans.CarePageViewModel
import app.camerasettings.plans.CameraMessageLogger
import app.camerasettings.plans.ErrorReporter
import app.camerasettings.plans.LoadingStateHandler
import app.camerasettings.plans.PurchaseCountUpdater
import app.camerasettings.plans.PurchaseRegistrationHandler
import app.camerasettings.plans.PurchaseResultHandler
import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import camerasettings.DismissClickListener
import com.teltavio.lollipop.R
import com.teltavio.lollipop.usersettings.LollipopCareActivity
import com.google.firebase.analytics.FirebaseAnalytics
import dialog.LoadingDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.teltavio.lollipop.config.AppConfig

class CarePageActivity : AppCompatActivity(R.layout.activity_in_app_purchase) {
    companion object {
        /**
         * Counts onCreate runs that got past the config and camera id checks, across all instances
         * in the process; only this class can change it.
         */
        var viewCount = 0
            private set

        @JvmField
        val launcher = Launcher()
        /**
         * A second name for the same Launcher object, so both fields always refer to one instance.
         */
        @JvmField
        val LAUNCHER = launcher

        private const val ARG_CAMERA_ID = "CAMERA_ID"
        const val ARG_FROM = "from"
        private const val ARG_PLAN_NO = "plan_no"
    }

    val viewModel: CarePageViewModel by viewModel()
    val userViewModel: ParsePrimaryUserManager by KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)

    /**
     * Lazy, so the view model is resolved on first use in onCreate rather than at construction.
     */
    private val billingLifecycle by lazy { viewModel.billingLifecycle }

    /**
     * Set in onCreate from the intent; reading it before then throws
     * UninitializedPropertyAccessException, which includes both dialog helpers.
     */
    lateinit var cameraId: String
    var retryCount = 0
    private var isInitialized = false
    private var isLoading = false
    var planNo: String = ""
    private var isFinished = false
    var source = ""
    var extra = ""

    var subscriptionSelector: CarePageSubscriptionSelector? = null

    /**
     * Sends the shared viewCount, so opening the page a second time in the same process reports
     * view_count 2.
     */
    fun logScrollPercentage(percentage: Int) = FirebaseAnalytics.getInstance(this).logEvent(
        "iap_streaming_scroll_percentage",
        Bundle().apply {
            putLong("scroll_percentage", percentage.toLong())
            putLong("view_count", viewCount.toLong())
            putString("source", "Android")
        }
    )

    // region Alert dialog

    fun showErrorDialog(messageRes: Int) {
        // Not cancelable, so back or an outside touch cannot close it; the only way out is the OK
        // button with the dismissCarePage listener.
        AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
            .setMessage(messageRes)
            .setPositiveButton(R.string.ok, CloseDialogClickListener.dismissCarePage)
            .setCancelable(false)
            .create()
            .show()
        // Resolves the resource to text so the log holds the same message the user saw.
        val s = getString(messageRes)
        viewModel.logPurchaseMessage(cameraId, s, source)
    }

    fun showMessageDialog(message: String, isLog: Boolean = true) {
        AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert).apply {
            setMessage(message)
            setPositiveButton(R.string.ok, DismissClickListener.INSTANCE_B)
            setCancelable(false)
        }.create().show()
        // Passing isLog false shows the message without recording it against the camera.
        if (isLog)
            viewModel.logPurchaseMessage(cameraId, message, source)
    }
    // endregion

    // region Progress dialog
    fun showProgressDialog() {
        // The tag check keeps repeated calls from stacking a second loading dialog.
        if (supportFragmentManager.findFragmentByTag("tag_progress_dialog") == null) {
            dialog.LoadingDialogFragment.newInstance().show(supportFragmentManager, "tag_progress_dialog")
        }
    }

    fun dismissProgressDialog() {
        // The as? cast makes this a no-op when no fragment has the tag or it has another type.
        supportFragmentManager.run {
            (findFragmentByTag("tag_progress_dialog") as? dialog.LoadingDialogFragment)?.dismiss()
        }
    }
    // endregion

    override fun onBackPressed() {
        super.onBackPressed()
        dismissProgressDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // ensure CarePageActivity is only opened in IAP release
        super.onCreate(savedInstanceState)
        // When the flag is false, onCreate redirects and returns before any observer, dialog or
        // analytics is set up.
        if (!AppConfig.getInstance().getBoolean("is_iap_release")) {
            startActivity(Intent(this, LollipopCareActivity::class.java))
            finish()
            return
        }

        // Without a camera id onCreate stops here: nothing is observed, no dialog is shown and
        // viewCount stays unchanged.
        cameraId = intent.getStringExtra(ARG_CAMERA_ID) ?: return
        source = intent.getStringExtra(ARG_FROM) ?: ""

        // Each stream uses this activity as lifecycle owner, so handlers run only while it is at
        // least started and are removed when it is destroyed.
        viewModel.purchaseResultLiveData.observe(this, FlowObserver(PurchaseRegistrationHandler(this)))
        viewModel.carePlanLiveData.observe(this, FlowObserver(CarePageSetupHandler(this)))

        billingLifecycle.purchaseResults.observe(this, FlowObserver(PurchaseResultHandler(this)))
        billingLifecycle.billingMessages.observe(this, FlowObserver(CameraMessageLogger(this)))
        viewModel.toastMessageLiveData.observe(this, FlowObserver(ErrorReporter(this)))
        viewModel.billingConnectedLiveData.observe(this, FlowObserver(LoadingStateHandler(this)))
        viewModel.billingResponseCodeLiveData.observe(this, FlowObserver(PurchaseCountUpdater(this)))

        showProgressDialog()
        this.viewModel.getCurrentSubscription(cameraId)
        viewCount += 1

        planNo = intent.getStringExtra(ARG_PLAN_NO) ?: ""
        // A non-empty plan number, as sent by CarePageAppLinkActivity, gives "edm"; the empty
        // fallback gives "app".
        val entrySource = if (planNo.isNotEmpty()) "edm" else "app"

        FirebaseAnalytics.getInstance(this).logEvent("iap_streaming_show_view",
            Bundle().apply {
                putString("entrySource", entrySource)
                putString("source", "Android")
                }
            )
    }

    override fun onStart() {
        super.onStart()
        val user = userViewModel.currentUser
        // A missing user or an unverified email schedules the ACL update on every start of the
        // activity, not just the first.
        if (user == null || !user.isEmailVerified) {
            AccountVerifyManager.scheduleAclUpdate(3, true)
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Looks a view up once and keeps it; ids that are not found are not cached, so they are
     * searched again on each call.
     */
    internal fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { view ->
            viewCache[id] = view
        }
    }

    /**
     * Adapts a plain function to LiveData's Observer so the handler objects can be passed
     * directly.
     */
    private class FlowObserver<T>(private val function: (T) -> Unit) : Observer<T> {
        override fun onChanged(value: T) {
            function(value)
        }
    }

    class Launcher {
        /**
         * fromPage may be null; the extra is then null and onCreate falls back to an empty source.
         */
        fun createIntent(context: Context, cameraId: String, fromPage: String?, planNo: String): Intent {
            return Intent(context, CarePageActivity::class.java).apply {
                putExtra(ARG_CAMERA_ID, cameraId)
                putExtra(ARG_FROM, fromPage)
                putExtra(ARG_PLAN_NO, planNo)
            }
        }
    }
}
