/*
 * Shows the account-status screen: a list with email-verification and data-access rows, plus an
 * underlined help link. On create it reads the email extra, asks the API for the user's settings
 * and builds the rows. The getSettings reply stores the settings object id and updates the
 * data-access row, the tip banner and the stored preference. Tapping the data-access row opens a
 * confirm dialog whose buttons send updateSettings with true or false, and onFailure inverts the
 * value that was sent. Open dialogs and the progress indicator are closed in onPause.
 */
package com.teltavio.lollipop.settings

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.teltavio.lollipop.ActionBarHelper
import com.teltavio.lollipop.Navigator
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.item.NormalItem
import com.teltavio.lollipop.adapter.item.SettingItem
import app.api.ParseResultCallback
import app.network.ApiException
import com.teltavio.lollipop.api.ApiClient
import com.teltavio.lollipop.apis.ApiConstants
import com.teltavio.lollipop.api.ApiResponseParser
import com.teltavio.lollipop.adapter.SettingAdapter
import com.teltavio.lollipop.progress.ProgressHelper
import com.teltavio.lollipop.settings.SettingConfig.SettingItemType
import com.teltavio.lollipop.utils.DialogUtils
import com.teltavio.lollipop.utils.IntentFactory
import com.teltavio.lollipop.utils.PreferenceUtils
import com.teltavio.lollipop.utils.UrlUtils
import com.teltavio.lollipop.widget.ConfirmDialog
import com.parse.ParseUser

import org.json.JSONObject

class AccountStatusActivity : AppCompatActivity(), SettingAdapter.OnItemClickListener, ParseResultCallback {

    companion object {
        private val TAG = AccountStatusActivity::class.java.simpleName
        /**
         * Built from the class's simple name, so the key is "AccountStatusActivity.params_email".
         * Callers must put the email under getEmailExtraKey.
         */
        private val EXTRA_EMAIL = TAG + ".params_email"

        fun getEmailExtraKey(): String = EXTRA_EMAIL
    }

    private lateinit var aboutTextView: TextView
    private lateinit var settingAdapter: SettingAdapter
    /**
     * Holds the last dialog shown, so that onPause and showEmailSentDialog can dismiss it.
     */
    private var currentDialog: ConfirmDialog? = null
    private val items = ArrayList<SettingItem>()
    private lateinit var email: String
    private lateinit var tipLayout: View
    private var emailVerified: Boolean = false
    private lateinit var dataAccessItem: NormalItem
    /**
     * Stays null until a getSettings reply has a result, and updateDataAccess does nothing while
     * it is null or empty.
     */
    private var settingsObjectId: String? = null
    /**
     * The value last sent with updateSettings. Success copies it into the UI, and failure inverts
     * it.
     */
    private var allowDataAccess: Boolean = true

    /**
     * Shared listener that only closes its dialog; it is used as the cancel button of the verify
     * dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account_status)

        setupToolbar(ActionBarHelper(this, findViewById(R.id.toolbar)))

        // Must run before the adapter is built, because it fills items and assigns dataAccessItem,
        // which updateDataAccessUi needs.
        initItems()

        settingAdapter = SettingAdapter(items)
        settingAdapter.setItemOnClickListener(this)

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = settingAdapter
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            layoutManager = LinearLayoutManager(this@AccountStatusActivity)
        }

        aboutTextView = findViewById(R.id.tv_about)
        aboutTextView.apply {
            paintFlags = paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener{
                openHelpPage(it)
            }
        }
        tipLayout = findViewById(R.id.tip_layout)
        // Shows the stored preference until the server replies. It must come after settingAdapter
        // and tipLayout are assigned, because updateDataAccessUi touches both.
        updateDataAccessUi(PreferenceUtils.getBoolean(this, "allow_data_access"))
    }

    override fun onPause() {
        super.onPause()
        // Closes any open dialog and the progress indicator when the screen leaves the foreground.
        if (currentDialog != null) {
            currentDialog!!.dismiss()
        }
        ProgressHelper.hide()
        ProgressHelper.dismiss()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun setupToolbar(helper: ActionBarHelper) {
        helper.apply {
            setTitle(resources.getString(R.string.account_status))
            setLeftIcon(R.drawable.ic_close)
            setLeftActionClickListener(View.OnClickListener {
                onBackPressed()
            })
            setRightActionClickListener(null)
        }
    }

    /**
     * Row ids are the string resource ids from item_account_status. The verify row does nothing
     * once the email is verified.
     */
    override fun onClick(item: SettingItem?) {
        when (item?.id) {
            R.string.verify_email -> {
                if (emailVerified) return
                showVerifyEmailDialog(email)
            }
            R.string.data_access -> showConfirmDialog()
        }
    }

    override fun onSuccess(apiType: String?, result: Any?) {
        // The cast also smart-casts result to JSONObject for the branches below, so every reply
        // must be a JSONObject.
        Log.d(TAG, "apiType $apiType ,result ${result as JSONObject}")
        when (apiType) {
            "getSettings" -> {
                val error = ApiResponseParser.parseError(result)
                if (error != null) {
                    Log.e(TAG, error.toString())
                    return
                }
                // Only the first settings object is used. Its objectId becomes the target of later
                // updates, a missing allow_data_access field counts as true, and an empty array
                // changes nothing.
                val list = result.optJSONArray(ApiConstants.RESULTS)
                if (list.length() > 0) {
                    val item = list.optJSONObject(0)
                    settingsObjectId = item.optString("objectId")
                    updateDataAccessUi(item.optBoolean("allow_data_access", true))
                }
            }
            "updateSettings" -> {
                // The update succeeded, so the UI shows the value that was sent.
                updateDataAccessUi(allowDataAccess)
            }
        }
        ProgressHelper.hide()
    }

    override fun onFailure(apiType: String?, error: ApiException?) {
        when (apiType) {
            "updateSettings" -> {
                // Reverts the pending value without touching the UI. For example, if true was
                // sent, allowDataAccess becomes false.
                allowDataAccess = !allowDataAccess
            }
        }
        ProgressHelper.hide()
    }

    private fun initItems() {
        email = intent.getStringExtra(getEmailExtraKey())

        // The verification flag comes from the current Parse user object, while the settings
        // request goes to the API.
        val currentUser = ParseUser.getCurrentUser()
        val userId = currentUser.objectId
        fetchSettings(userId)
        emailVerified = currentUser.getBoolean("emailVerified")

        items.clear()
        // Rows follow the order of item_account_status, and each entry is a string resource id
        // that serves as both the label and the row id.
        resources.obtainTypedArray(R.array.item_account_status).also { typedArray ->
            val n = typedArray.length()
            for (i in 0 until n) {
                val id = typedArray.getResourceId(i, 0)
                val item = when (id) {
                    R.string.verify_email -> {
                        NormalItem(this@AccountStatusActivity, id, SettingItemType.NORMAL).apply {
                            setValue(getString(if (emailVerified) R.string.verified else R.string.not_verified))
                            setTextColor(if (emailVerified) R.color.verified else R.color.not_verified)
                        }
                    }
                    R.string.data_access -> {
                        NormalItem(this@AccountStatusActivity, id, SettingItemType.NORMAL).apply {
                            // Keeps a handle on the data-access row for updateDataAccessUi. If the
                            // array has no data_access entry, this lateinit stays unset.
                            dataAccessItem = this
                        }
                    }
                    else -> NormalItem(this@AccountStatusActivity, id, SettingItemType.NORMAL)
                }
                items.add(item)
            }
            // TypedArray must be recycled after reading.
            typedArray.recycle()
        }
    }

    private fun showConfirmDialog() {
        // OK sends true and cancel sends false. The spinner is shown only when an object id
        // exists, which matches the early return in updateDataAccess.
        ProgressHelper.showConfirm(this, R.string.confirm_data_access_title, R.string.confirm_data_access_message,
                3, getString(R.string.ok),
                DialogInterface.OnClickListener { p0, p1 ->
                    updateDataAccess(true)
                    if (!TextUtils.isEmpty(settingsObjectId)) showLoading()
                },
                getString(R.string.cancel),
                DialogInterface.OnClickListener { p0, p1 ->
                    updateDataAccess(false)
                    if (!TextUtils.isEmpty(settingsObjectId)) showLoading()
                }, null)
    }

    private fun showLoading() {
        ProgressHelper.show(this, null)
    }

    private fun showEmailSentDialog() {
        // Dismisses the previous dialog before the reference is replaced.
        if (currentDialog != null && currentDialog!!.isShowing) {
            currentDialog!!.dismiss()
        }
        val message = resources.getString(R.string.verification_email_sent)
        currentDialog = DialogUtils.createDialog(this, message).apply { show() }
    }

    private fun updateDataAccessUi(allow: Boolean) {
        // The row value, the banner (visible only when access is disallowed) and the preference
        // change together, and onCreate reads that preference next time.
        dataAccessItem.setValue(getString(if (allow) R.string.access_data_allow else R.string.access_data_not_allow))
        settingAdapter.refreshItem(dataAccessItem.id)
        tipLayout.visibility = if (allow) View.GONE else View.VISIBLE
        PreferenceUtils.putBoolean(this, "allow_data_access", allow)
    }

    private fun updateDataAccess(allow: Boolean) {
        // No request is sent until getSettings has supplied an object id.
        if (settingsObjectId == null || TextUtils.isEmpty(settingsObjectId)) return
        allowDataAccess = allow
        val params = HashMap<String, Any>()
        params.put("allow_data_access", allow)
        // The reply comes back to onSuccess or onFailure with apiType "updateSettings".
        ApiClient.getInstance(this).updateSettings(settingsObjectId!!, params, this)
    }

    private fun showVerifyEmailDialog(email: String) {
        val message = resources.getString(R.string.verify_email_dialog_message, email)
        val builder = DialogUtils.createDialogBuilder(this, message)
        // Opens the mail app, closes this dialog, then shows the email-sent dialog, which replaces
        // currentDialog.
        builder.setPositiveButton(R.string.go_to_mail, DialogInterface.OnClickListener { p0, _ ->
            Navigator.openMailApp(this)
            p0.dismiss()
            showEmailSentDialog()
        })
        builder.setNegativeButton(R.string.dialog_cancel_button, DismissListener)
        val dialog = builder.build()
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        currentDialog = dialog
    }

    private fun fetchSettings(userId: String) {
        // The reply comes back with apiType "getSettings".
        ApiClient.getInstance(this).getSettings(userId, this)
    }

    private fun openHelpPage(view: View) {
        val url = getString(R.string.about_page_url)
        // createIntent can return null, in which case nothing is started.
        val createIntent = IntentFactory.createIntent(this, view, UrlUtils.buildUrl(this, url))
        createIntent?.let { startActivity(it) }
    }
}
