/*
 * Shows the signed-in account's settings as a list built from a resource array, and routes taps to
 * account screens, a password reset, logout or account deletion. The email is read from the
 * current Parse user when the items load, and the reset, status and delete flows reuse it.
 * Password reset uses its own inline callback. Account deletion passes the activity itself as the
 * ParseResultCallback, so its onSuccess and onFailure act only on the removeUser result and do
 * nothing for other API types. Logout and deletion both clear the stored login info and restart at
 * the start page in a fresh task.
 */
package com.teltavio.lollipop.settings

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.teltavio.lollipop.ActionBarHelper
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.SettingAdapter
import com.teltavio.lollipop.adapter.item.NormalItem
import com.teltavio.lollipop.adapter.item.SettingItem
import com.teltavio.lollipop.analytics.Analytics
import app.api.ParseResultCallback
import app.network.ApiException
import com.teltavio.lollipop.api.ApiClient
import com.teltavio.lollipop.dialog.LoadingDialog
import com.teltavio.lollipop.camerasetup.CameraSetupActivity
import com.teltavio.lollipop.ui.activity.StartPageActivity
import com.teltavio.lollipop.settings.SettingConfig.SettingItemType
import com.teltavio.lollipop.utils.DeviceHelper
import com.teltavio.lollipop.utils.DialogUtils
import com.teltavio.lollipop.utils.PreferenceUtils
import toast.ToastHolder
import com.parse.ParseUser

class AccountSettingActivity : AppCompatActivity(), View.OnClickListener, SettingAdapter.OnItemClickListener, ParseResultCallback {
    private lateinit var actionBarHelper: ActionBarHelper
    private lateinit var adapter: SettingAdapter

    /**
     * Backing list for the adapter. loadAccountItems clears and refills it, so a second load
     * rebuilds the rows rather than appending to them.
     */
    private val items: ArrayList<SettingItem> = ArrayList()
    /**
     * Null when the Parse user exists but has no email, and empty when no user is signed in. The
     * delete link treats both cases as empty.
     */
    private var email: String? = null

    companion object {
        private val logTag = "AccountSettingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setting)

        setupActionBar()

        val recyclerView = findViewById<RecyclerView>(R.id.settings_account_listview)

        adapter = SettingAdapter(items).apply {
            setItemOnClickListener(this@AccountSettingActivity)
        }

        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@AccountSettingActivity)
            adapter = this@AccountSettingActivity.adapter
            // Runs on every layout pass. A fresh footer holding the delete-account link is
            // inflated, and the adapter is given the list's current height before being refreshed,
            // so the adapter always has the height from the latest layout.
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    val view = LayoutInflater.from(this@AccountSettingActivity).inflate(R.layout.list_footer_account, recyclerView, false).apply {
                        val textView = findViewById<TextView>(R.id.settings_account_delete_account)
                        textView.paintFlags = textView.paintFlags or 8
                        textView.setOnClickListener(this@AccountSettingActivity)
                    }

                    this@AccountSettingActivity.adapter.apply {
                        setRecyclerHeight(recyclerView.height)
                        setFooterView(view)
                        setHeightAdjustEnabled(true)
                        notifyDataSetChanged()
                    }
                }
            })
        }

        // Items are filled after the adapter is created around the same list, and are then handed
        // to setItems.
        loadAccountItems()

        adapter.setItems(items)

        Analytics.getInstance().trackScreen("account_setting")
    }

    private fun loadAccountItems() {
        items.clear()
        // The elvis branch runs only when there is no current user. A user with a null email
        // leaves email null.
        ParseUser.getCurrentUser()?.apply {
            this@AccountSettingActivity.email = this.email
        } ?: kotlin.run {
            email = ""
        }

        // Each array entry is read as a resource id and passed to NormalItem, and onClick later
        // matches item ids against these same string ids. Only the email row gets a value and a
        // text colour. The typed array is recycled once all rows are built.
        with(this.resources.obtainTypedArray(R.array.setting_account_item)) {
            (0 until this.length()).map {
                this.getResourceId(it, 0)
            }.forEach {
                val item = when (it) {
                    R.string.settings_account_email -> {
                        NormalItem(this@AccountSettingActivity, it, SettingItemType.NORMAL).apply {
                            this.value = email
                            setTextColor(R.color.black_text_normal_color)
                        }
                    }
                    else ->  {
                        NormalItem(this@AccountSettingActivity, it, SettingItemType.NORMAL)
                    }
                }

                items.add(item)
            }
            this.recycle()
        }
    }

    private fun setupActionBar() {
        actionBarHelper = ActionBarHelper(this, findViewById(R.id.action_bar_layout)).apply {
            this.title = resources.getString(R.string.settings_account)
            setLeftIcon(R.drawable.btn_back02_bg)
            setLeftActionClickListener(View.OnClickListener { _ ->
                onBackPressed()
            })
            setRightActionClickListener(null)
        }
    }

    /**
     * Cancels any visible toast and dismisses the loading dialog whenever the screen leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        ToastHolder.cancel()
        LoadingDialog.dismiss()
    }

    private fun trackEvent(label: String) {
        Analytics.AnalyticsBuilder()
                .setCategory("account_setting_function")
                .setAction("function")
                .setLabel(label)
                .build()
                .send()
    }

    private fun openAccountStatus() {
        Intent(this, AccountStatusActivity::class.java).apply {
            putExtra(AccountStatusActivity.getEmailExtraKey(), email)
        }.also {
            startActivity(it)
        }
    }

    /**
     * The OK button lower-cases the address and strips leading and trailing characters up to and
     * including space before requesting the reset. It then closes the dialog and logs the event.
     */
    private fun showResetPasswordDialog(email: String?) {
        val bodyText = resources.getString(R.string.settings_account_reset_password_dialog, email)

        val builder = DialogUtils.createConfirmDialog(this, bodyText)
        builder.setPositiveButton(R.string.dialog_ok, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                requestPasswordReset(email!!.lowercase().trim { it <= ' ' })

                di.dismiss()
                trackEvent("reset_pass")
            }
        })
        builder.setNegativeButton(R.string.dialog_cancel, ResetPasswordCancelListener)

        val dialog = builder.build()
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Checks connectivity first and shows a message instead of calling the API when offline. On
     * success a confirmation message is shown; on failure, a toast.
     */
    private fun requestPasswordReset(email: String) {
        if (!DeviceHelper.isNetworkAvailable(this)) {
            showNetworkUnavailableDialog()
            return
        }

        ApiClient.getInstance(this).resetPassword(email, object :ParseResultCallback {
            override fun onSuccess(apiType: String, result: Any) {
                Log.d(logTag, "apiType:" + apiType + ", result: " + result.toString())

                showResetPasswordSentDialog()
            }

            override fun onFailure(apiType: String, error: ApiException) {
                Log.d(logTag, "apiType:" + apiType + ", error: " + error)

                ToastHolder.show(this@AccountSettingActivity, R.string.edit_info_reset_password_fail)
            }
        })
    }

    private fun showResetPasswordSentDialog() {
        val bodyText = resources.getString(R.string.sign_notify_reset_password_dialog_body)
        DialogUtils.showMessage(this, bodyText)
    }

    private fun showNetworkUnavailableDialog() {
        val dialogText = resources.getString(R.string.common_network_not_available)
        DialogUtils.showMessage(this, dialogText)
    }

    /**
     * Skips the dialog once the activity is finishing. Confirming clears the saved login info
     * before showing the completion dialog. This dialog ignores outside taps, and its window
     * background is made transparent.
     */
    private fun showLogoutDialog() {
        if (isFinishing) {
            return
        }

        val bodyText = resources.getString(R.string.settings_account_logout_dialog_text)
        val builder = DialogUtils.createConfirmDialog(this, bodyText)

        builder.setPositiveButton(R.string.dialog_ok, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                PreferenceUtils.clearLoginInfo(this@AccountSettingActivity)

                showLogoutCompletedDialog2()
                trackEvent("log_out")
            }
        })
        builder.setNegativeButton(R.string.dialog_cancel, LogoutCancelListener)

        val dialog = builder.build()
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * This second dialog can be neither cancelled nor closed by an outside tap, so OK is the only
     * way out. OK opens the start page and finishes this screen.
     */
    private fun showLogoutCompletedDialog2() {
        if (isFinishing) {
            return
        }

        val bodyText = resources.getString(R.string.settings_account_logout_dialog_text2)
        val builder = DialogUtils.createConfirmDialog(this, bodyText)

        builder.setPositiveButton(R.string.dialog_ok, object : DialogInterface.OnClickListener {

            override fun onClick(di: DialogInterface, i: Int) {
                Log.d(logTag, "showLogoutCompletedDialog() onClick")
                openStartPage()
                finish()
            }
        })

        val dialog = builder.build()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.show()
        Log.d(logTag, "showLogoutCompletedDialog() ")
    }

    private fun openSessionManager() {
        val intent = Intent(this, SessionManagerActivity::class.java)
        startActivity(intent)
    }

    private fun openStartPage() {
        val intent = Intent(this, StartPageActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes the existing activities in the task, so Back
        // cannot return to the signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun openCameraSetup() {
        val intent = Intent(this, CameraSetupActivity::class.java)
        intent.putExtra("CameraSetupActivity.setup_type", 3)
        intent.putExtra("CameraSetupActivity.close_btn", true)
        startActivity(intent)
    }

    /**
     * OK in this dialog starts the deletion and closes the dialog. The email and the email hint
     * string are also passed to LoadingDialog.show.
     */
    private fun showDeleteAccountDialog() {
        LoadingDialog.show(this, getString(R.string.settings_account_delete_account_msg), getString(R.string.dialog_ok), DialogInterface.OnClickListener { di, _ ->
            deleteAccount()
            di?.dismiss()
        }, email, getString(R.string.sign_hint_email))
    }

    /**
     * Dispatches by comparing the item id with the string ids from the setting array. Ids not
     * listed here do nothing.
     */
    override fun onClick(item: SettingItem) {
        item.apply clickItem@ {
            when (this.id) {
                R.string.settings_account_user_info -> {
                    openCameraSetup()
                    return@clickItem
                }

                R.string.settings_account_session_manager -> {
                    openSessionManager()
                    trackEvent("session_manager")
                    return@clickItem
                }

                R.string.settings_account_status -> {
                    openAccountStatus()
                    return@clickItem
                }

                R.string.settings_account_reset_password -> {
                    showResetPasswordDialog(email)
                    return@clickItem
                }

                R.string.settings_account_logout -> {
                    showLogoutDialog()
                    return@clickItem
                }

                else -> {
                    return@clickItem
                }
            }
        }
    }

    /**
     * Handles only the footer's delete link and ignores it while email is empty or null, so the
     * delete dialog never opens without an address.
     */
    override fun onClick(v: View?) {
        v?.apply clickView@ {
            when (this.id) {
                R.id.settings_account_delete_account -> {
                    if (TextUtils.isEmpty(email)) {
                        return@clickView
                    }

                    showDeleteAccountDialog()
                }
            }
        }
    }

    /**
     * Does nothing without a current Parse user. Otherwise it shows a loading dialog and asks the
     * API to remove the user by object id, and this activity receives the result.
     */
    private fun deleteAccount() {
        ParseUser.getCurrentUser()?.apply {
            LoadingDialog.show(this@AccountSettingActivity, "")
            ApiClient.getInstance(this@AccountSettingActivity).removeUser(this.objectId, this@AccountSettingActivity)
        }
    }

    /**
     * Always dismisses the loading dialog first. A removeUser success clears the login info and
     * restarts at the start page in a new task, as logout does.
     */
    override fun onSuccess(apiType: String, result: Any) {
        LoadingDialog.dismiss()

        when(apiType) {
            "removeUser" -> {
                PreferenceUtils.clearLoginInfo(this)
                openStartPage()
                finish()
            }
        }
    }

    /**
     * A removeUser failure leaves the user on this screen with a toast.
     */
    override fun onFailure(apiType: String, error: ApiException) {
        LoadingDialog.dismiss()

        when(apiType) {
            "removeUser" -> {
                ToastHolder.show(this@AccountSettingActivity, R.string.gif_video_download_error)
            }
        }
    }
}
