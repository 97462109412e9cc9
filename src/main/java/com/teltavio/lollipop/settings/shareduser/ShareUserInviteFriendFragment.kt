/*
 * Builds an invite form from a resource-defined row list (an email field, a full-feature switch
 * and a relationship picker) and collects the user's input into one ShareUserItem. The email
 * listener validates each edit and enables the send button only while the text is a valid address.
 * Sending posts the camera id, email, relationship and a one-element permission array through
 * ApiClient with this fragment as the ParseResultCallback, and shows a loading dialog that the
 * callbacks dismiss. Success finishes the activity; an error shows a toast and keeps the form
 * open. onCreateView must run first, because it sets up the lateinit arrays, adapter, footer and
 * button that every other method reads.
 */
package com.teltavio.lollipop.settings.shareduser

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import app.network.ApiException
import com.teltavio.lollipop.R
import com.teltavio.lollipop.analytics.Analytics
import com.teltavio.lollipop.adapter.SettingAdapter
import com.teltavio.lollipop.adapter.item.EditItem
import com.teltavio.lollipop.adapter.item.NormalItem
import com.teltavio.lollipop.adapter.item.SettingItem
import com.teltavio.lollipop.adapter.item.SettingSwitchItem
import com.teltavio.lollipop.adapter.item.ShareUserItem
import app.api.ParseResultCallback
import com.teltavio.lollipop.api.ApiClient
import com.teltavio.lollipop.api.ApiResponseParser
import com.teltavio.lollipop.dialog.LoadingDialog
import com.teltavio.lollipop.settings.SettingConfig.SettingItemType
import com.teltavio.lollipop.utils.PreferenceUtils
import toast.ToastHolder
import org.json.JSONArray
import org.json.JSONObject

class ShareUserInviteFriendFragment : Fragment(),
    SettingAdapter.OnItemClickListener,
    SettingAdapter.OnItemFocusChangeListener,
    SettingAdapter.OnSwitchCheckedListener,
    ParseResultCallback {

    /**
     * Backing list shared with the adapter; initItems clears and refills it, so calling it twice
     * does not duplicate rows.
     */
    private val settingItems = ArrayList<SettingItem>()
    /**
     * Accumulates the request fields (mail, relationship, permissions) that sendInvite reads.
     */
    private val shareUserItem = ShareUserItem()
    /**
     * Values sent in the request; relationArray holds the labels shown on screen, and both are
     * read at the same relationIndex.
     */
    private lateinit var relationParseArray: Array<String>
    private lateinit var relationArray: Array<String>
    /**
     * Starts at 0, so the first relationship is preselected in both the row and the dialog.
     */
    private var relationIndex = 0
    private lateinit var settingsAdapter: SettingAdapter
    private var settingDialog: Dialog? = null
    private lateinit var footerTextView: TextView
    /**
     * Seeds the switch's initial state and the footer text when the view is built.
     */
    private var fullFeatureEnabled = false
    private lateinit var sendButton: Button

    private var cameraId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_share_user_invite, container, false)

        // Loaded before initItems, which reads relationArray[relationIndex] for the relationship
        // row.
        relationParseArray =
                resources.getStringArray(R.array.parse_live_view_manager_invite_relation_array)
        relationArray =
                resources.getStringArray(R.array.live_view_manager_invite_relation_array)

        initItems()
        val adapter = SettingAdapter(settingItems)
        adapter.setItemOnClickListener(this)
        adapter.setItemOnCheckedListener(this)
        // An invalid address resets mail to an empty string, so an earlier valid address is not
        // sent. The button state always follows the latest text.
        adapter.setEditListener { holder, s, _, _, _ ->
            holder?.let {
                val isValid = PreferenceUtils.isValidEmail(s)

                if (isValid) {
                    holder.setError("")
                    shareUserItem.mail = s.toString()
                } else {
                    holder.setError(getString(R.string.live_view_manager_invalid_email_notify))
                    shareUserItem.mail = ""
                }

                sendButton.isEnabled = isValid
            }
        }
        adapter.setItemOnFocusChangeListener(this)

        val footerView =
            inflater.inflate(R.layout.list_footer_share_user_invite, container, false)
        footerTextView = footerView.findViewById(R.id.list_footer_text)
        updateFooterText(fullFeatureEnabled) //default false
        adapter.setFooterView(footerView)

        settingsAdapter = adapter

        val rcv = view.findViewById<RecyclerView>(R.id.fragment_recycler_view)
        rcv.layoutManager = LinearLayoutManager(activity)
        rcv.itemAnimator = DefaultItemAnimator()
        rcv.setHasFixedSize(true)
        rcv.adapter = settingsAdapter

        // The view with id close_btn serves as the send button.
        sendButton = view.findViewById(R.id.close_btn)
        // Stays disabled until the email listener reports a valid address.
        sendButton.isEnabled = false
        sendButton.setOnClickListener {
            sendInvite()
        }

        // Null when the argument is absent; sendInvite then returns without posting.
        cameraId = arguments?.get(EXTRA_CAMERA_UID)?.toString()
        // Defaults match the initial UI: the first relationship and "watchLive", which corresponds
        // to the switch being off.
        shareUserItem.relationship = relationParseArray[relationIndex]

        shareUserItem.permissions = "watchLive"

        return view
    }

    private fun initItems() {
        settingItems.clear()
        // The typed array sets the row order. Resource ids that match no branch below are skipped,
        // and the array is recycled after the loop.
        val ta = resources.obtainTypedArray(R.array.share_user_invite_item_array)
        for (i in 0 until ta.length()) {
            when (ta.getResourceId(i, 0)) {
                R.string.live_view_manager_invite_full_feature -> settingItems.add(
                    SettingSwitchItem(
                        activity,
                        R.string.live_view_manager_invite_full_feature,
                        SettingItemType.SWITCH
                    ).apply {
                        // The switch row is created disabled.
                        setEnabled(false)
                        isChecked = fullFeatureEnabled
                    }
                )

                R.string.settings_account_email -> settingItems.add(
                    EditItem(
                        activity!!,
                        R.string.settings_account_email,
                        SettingItemType.EDIT
                    ).apply {
                        hint = getString(R.string.live_view_manager_invalid_email_notify)
                    }
                )

                R.string.live_view_manager_invite_relation -> settingItems.add(
                    NormalItem(
                        activity,
                        R.string.live_view_manager_invite_relation,
                        SettingItemType.NORMAL
                    ).apply {
                        value = relationArray[relationIndex]
                    }
                )
            }
        }
        ta.recycle()
    }

    private fun showRelationDialog() {

        // Dismisses any earlier dialog first, so settingDialog only ever refers to the one
        // currently shown.
        settingDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

        val builder = AlertDialog.Builder(activity!!)
        // The chosen index updates both sides. For example, which = 2 stores relationParseArray[2]
        // for the request and shows relationArray[2] on the row.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            Log.d(ShareUserSettingFragment.getTag(), "which: $which")
            relationIndex = which
            shareUserItem.relationship = relationParseArray[relationIndex]
            settingsAdapter.setItemValue(R.string.live_view_manager_invite_relation, relationArray[relationIndex])
            dialog.dismiss()
        }
        val dlg = builder
            .setSingleChoiceItems(relationArray, relationIndex, listener)
            .setTitle(R.string.live_view_manager_invite_relation)
            .create()
        dlg.show()

        settingDialog = dlg

    }

    private fun updateFooterText(enabled: Boolean) {
        footerTextView.text = if (enabled) {
            getString(R.string.live_view_manager_full_feature_desc_on)
        } else {
            getString(R.string.live_view_manager_full_feature_desc_off)
        }
    }

    private fun sendInvite() {
        // Skips sending when there is no camera id or the host activity is gone or finishing.
        if (cameraId == null || activity == null || activity!!.isFinishing) {
            return
        }

        val req = HashMap<String, Any?>()
        req["cameraId"] = cameraId
        req["email"] = shareUserItem.mail
        req["relationship"] = shareUserItem.relationship
        // Wraps the single permission string in a JSON array, for example ["admin"].
        val permissions = JSONArray().put(shareUserItem.permissions)
        req["permission"] = permissions

        ApiClient.getInstance(requireActivity()).post(req, this)
        // Shown after the post is issued; onSuccess and onFailure dismiss it.
        LoadingDialog.show(requireActivity(), null)
    }

    override fun onResume() {
        super.onResume()
        // Puts focus back on the email field each time the fragment resumes.
        settingsAdapter.requestEditFocus(R.string.settings_account_email)
    }

    override fun onStop() {
        super.onStop()
        // Closes the relationship dialog when the fragment stops; the next tap builds a new
        // dialog.
        settingDialog?.dismiss()
        settingDialog = null
    }

    override fun onItemFocusChanged(v: View, hasFocus: Boolean) {
        Log.d(TAG, "onFocusChange v id: ${v.id}, hasFocus $hasFocus")

        // The keyboard is hidden only when a row other than the email edit gains focus; the item
        // is read from the view's tag.
        if (!hasFocus) return
        if (v.tag is EditItem) return

        activity!!.runOnUiThread {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, 0)
        }
    }

    override fun onClick(item: SettingItem?) {
        if (item == null) return

        if (item is SettingSwitchItem) {
            // Tapping the switch row toggles it by routing through onSwitchChecked with notify set
            // to true.
            val index = settingItems.indexOf(item)
            onSwitchChecked(index, item, !item.isChecked, true)
        } else {

            when (item.id) {
                R.string.live_view_manager_invite_relation -> {
                    showRelationDialog()
                }
            }
        }
    }

    override fun onSwitchChecked(index: Int, item: SettingSwitchItem?, isChecked: Boolean, notify: Boolean) {
        // Calls with notify false are ignored entirely.
        if (!notify || item == null) return

        item.isChecked = isChecked
        if (item.id == R.string.live_view_manager_invite_full_feature) {
            // Switch on requests "admin", off requests "watchLive". The new state is pushed back
            // to the adapter row, and the footer description is updated to match.
            shareUserItem.permissions = if (isChecked) "admin" else "watchLive"
            settingsAdapter.setSwitchCheckedSilently(item.id, item.isChecked)
            updateFooterText(item.isChecked)
        }
    }

    override fun onSuccess(apiName: String, result: Any?) {
        Log.d(TAG, "onApiCompleted result：$result")

        if (activity == null || activity!!.isFinishing) {
            return
        }

        // Only the shareCamera result is examined; any other name or a null result goes straight
        // to dismissing the loading dialog.
        if ("shareCamera" == apiName && result != null) {

            // Check restful api error
            val nsErr = ApiResponseParser.parseError(result as JSONObject)

            // A parsed error leaves the form open with a toast so the user can retry. Without an
            // error, the share is tracked and the activity closes.
            if (nsErr != null) {

                Log.e("SharedUser", "Restful error!!!")

                ToastHolder.showToast(context, R.string.live_view_manager_invite_share_user_fail_notify)

            } else {

                Analytics.getInstance().track("ShareCamera")

                activity!!.finish()
            }
        }

        // Reached on every path past the activity guard, including after finish.
        LoadingDialog.dismiss()
    }

    override fun onFailure(apiName: String, error: ApiException?) {
        Log.d(TAG, "onApiError")
        // When the activity is gone or finishing, the method returns before dismissing the loading
        // dialog or showing a toast.
        if (activity == null || activity!!.isFinishing) {
            return
        }
        LoadingDialog.dismiss()
        ToastHolder.showToast(context, R.string.live_view_manager_invite_share_user_fail_notify)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = ShareUserInviteFriendFragment::class.java.simpleName
        /**
         * Argument key built from the class's simple name; getExtraCameraUid exposes it to callers
         * that build this fragment's arguments.
         */
        private val EXTRA_CAMERA_UID = TAG + ".EXTRA_CAMERA_UID"

        fun getExtraCameraUid() = EXTRA_CAMERA_UID
    }
}
