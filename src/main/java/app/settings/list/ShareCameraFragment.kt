/*
 * Screen for inviting another user by e-mail to share a camera. onCreateView builds the setting
 * rows from a resource array, registers this fragment as the adapter's click, check and focus
 * listener, adds an edit listener, and seeds the shared ShareUserItem with the relation at
 * relationIndex and the "watchLive" nickname. The e-mail field fills shareUser and gates the send
 * button, the manager switch swaps the nickname and footer text, and the role row opens a
 * single-choice dialog. onSuccess and onFailure receive the "shareCamera" API result and finish
 * the activity when no error is parsed.
 */
package app.settings.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ParseJsonUtils
import app.api.ParseResultCallback
import app.camera.dialog.DialogClickHandler
import app.camera.dialog.DialogHelper
import app.dispatch.FragmentTask
import app.network.ApiException
import app.listeners.ViewClickDispatcher
import app.media.AppUtils
import toast.ToastHolder
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserItem
import org.json.JSONObject

class ShareCameraFragment : Fragment(),
    SettingsAdapter.ItemClickListener,
    SettingsAdapter.ItemCheckedListener,
    SettingsAdapter.FocusChangeListener,
    ParseResultCallback {

    companion object {

        /**
         * Argument key built from the class's simple name; onCreateView reads the camera uid under
         * it.
         */
        val EXTRA_CAMERA_UID: String =
            ShareCameraFragment::class.java.simpleName + ".EXTRA_CAMERA_UID"
    }

    private lateinit var mFooterTextView: TextView

    lateinit var mSettingsAdapter: SettingsAdapter
    private lateinit var mSendBtn: Button

    /**
     * Display labels and their parse keys are parallel arrays indexed by relationIndex, so they
     * must keep the same length and order.
     */
    lateinit var mRelationArray: Array<String>
    lateinit var mRelationParseArray: Array<String>
    var relationIndex = 0

    private var dialog: AlertDialog? = null

    /**
     * Rows shown by the adapter; onCreateView clears and refills them, so a recreated view does
     * not append duplicates.
     */
    var items: ArrayList<ListItem> = ArrayList()

    var cameraUid: String? = null
    /**
     * Invitation data collected from the form: role key, nickname and e-mail.
     */
    val shareUser = ShareUserItem()

    /**
     * Acts only while the activity exists and is not finishing. Every failure closes the active
     * helper dialog and shows the incorrect-email message.
     */
    override fun onFailure(tag: String?, error: ApiException) {
        if (activity?.isFinishing == false) {
            DialogHelper.dismissActive()
            ToastHolder.show(context, R.string.error_incorrect_email)
        }
    }

    override fun onItemChecked(settingsItem: SwitchItem?, checked: Boolean) {
        if (settingsItem == null) return

        // The new state is stored on the item first, so the footer below reads the updated value.
        settingsItem.switchChecked = checked

        when (settingsItem.id) {
            // Only the manager switch has behaviour: checked sets the nickname to "admin" and
            // shows the checked summary, unchecked sets it back to "watchLive".
            R.string.sharedSettingManagerTitle -> {
                shareUser.nickName = if (checked) "admin" else "watchLive"
                mSettingsAdapter.setItemChecked(settingsItem.id, checked)
                updateFooter(settingsItem.switchChecked)
            }
        }
    }

    private fun updateFooter(manager: Boolean) {
        mFooterTextView.text = if (manager) {
            getString(R.string.sharedSettingManageSummaryTextChecked)
        } else {
            getString(R.string.sharedSettingManageSummaryTextUnchecked)
        }
    }

    override fun onItemClick(item: ListItem?) {

        if (item == null) {
            return
        }

        // A tap anywhere on a switch row toggles it through the same path as the switch itself.
        if (item is SwitchItem) {
            val listItemIndex = items.indexOf(item)
            onItemChecked(item, !item.switchChecked)
            return
        }

        when (item.id) {
            R.string.share_member_role -> {

                //Close if Dialog is showing
                dialog?.run {
                    // Closes an earlier role dialog so repeated taps don't stack dialogs.
                    if (isShowing) dismiss()
                }

                val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
                // Preselects the current relationIndex; choices go to a DialogClickHandler bound
                // to this fragment.
                builder.setSingleChoiceItems(mRelationArray, relationIndex, DialogClickHandler(this, 4))
                builder.setTitle(R.string.friend_settings_relationship)
                // Kept in dialog so onStop and the next tap can dismiss it.
                dialog = builder.create().apply {
                    show()
                }
            }
        }
    }

    override fun onSuccess(tag: String?, result: Any?) {
        // Ignored once the activity is gone or finishing, so no toast or finish runs on a closing
        // screen.
        if (activity?.isFinishing == false) {
            when (tag) {
                "shareCamera" -> {
                    if (result != null) {
                        // A non-null result is treated as a JSONObject. A parsed error is reported
                        // as an incorrect e-mail; otherwise the host activity closes. A null
                        // result only dismisses the dialog.
                        val error = ParseJsonUtils.parseError(result as JSONObject)

                        if (error != null) {
                            ToastHolder.show(context, R.string.error_incorrect_email)
                        } else {
                            activity!!.finish()
                        }
                    }
                }
            }

            // Runs for every tag, including unrecognised ones.
            DialogHelper.dismissActive()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_share_camera, container, false)

        // Both arrays must be loaded before the row loop, because the role row reads its text from
        // mRelationArray.
        mRelationParseArray = resources.getStringArray(R.array.parse_share_user_invite_relation_array)
        mRelationArray = resources.getStringArray(R.array.share_user_invite_relation_array)

        items.clear()

        // Create all items for setting
        val ids = resources.obtainTypedArray(R.array.share_user_invite_item_array)
        // Each entry is a string resource id that also serves as the row id. Ids not matched below
        // are skipped, and the typed array is recycled after the loop.
        val size = ids.length()
        for (i in 0 until size) {
            when (val resId = ids.getResourceId(i, 0)) {
                R.string.sharedSettingManagerTitle -> {
                    // The manager switch starts off and disabled.
                    val item = SwitchItem(activity, resId, 4)
                    item.switchEnabled = false
                    item.switchChecked = false
                    items.add(item)
                }

                R.string.share_member_role -> {
                    // The role row shows the label at relationIndex; for example, index 0 shows
                    // the first display entry.
                    val item = TextItem(activity, resId, 2)
                    item.text = mRelationArray[relationIndex]
                    items.add(item)
                }

                R.string.friend_settings_camera_access -> {
                    val item = ActionItem(activity!!, resId, 8)
                    item.title = getString(R.string.msgFetchingData)
                    items.add(item)
                }
            }
        }
        ids.recycle()

        // Create setting adapter with list items, set click listeners
        mSettingsAdapter = SettingsAdapter(items)
        mSettingsAdapter.setItemOnClickListener(this)
        mSettingsAdapter.itemCheckedListener = this
        // The send button is only enabled for a valid e-mail address
        mSettingsAdapter.editListener = SettingsAdapter.EditListener { s ->
            val isEmail = AppUtils.isValidEmail(s)
            // A valid address is stored and enables sending; anything else stores an empty e-mail
            // and disables the button. mSendBtn is read at call time, so it relies on the
            // assignment further down.
            shareUser.email = if (isEmail) s.toString() else ""
            mSendBtn.isEnabled = isEmail
        }
        mSettingsAdapter.setItemOnFocusChangeListener(this)

        //Create footer
        val rootFooter = inflater.inflate(R.layout.setting_footer, container, false)
        mFooterTextView = rootFooter.findViewById(R.id.list_footer_text)
        // The footer starts with the unchecked summary to match the switch's initial off state.
        updateFooter(false)
        mSettingsAdapter.footerView = rootFooter
        mSettingsAdapter.notifyItemInserted(mSettingsAdapter.itemCount - 1)

        // Set view layout attributes
        val recyclerView: RecyclerView = root.findViewById(R.id.fragment_recycler_view)
        recyclerView.let {
            val customLayoutManager = LinearLayoutManager(activity)
            it.layoutManager = customLayoutManager
            val customItemAnimator = DefaultItemAnimator()
            it.itemAnimator = customItemAnimator
            it.setHasFixedSize(true)
            it.adapter = mSettingsAdapter
        }

        // The send button starts disabled until the edit listener sees a valid e-mail; taps go to
        // a ViewClickDispatcher bound to this fragment.
        mSendBtn = root.findViewById(R.id.close_btn)
        mSendBtn.isEnabled = false
        mSendBtn.setOnClickListener(ViewClickDispatcher(this, 15))

        // Any argument value is converted with toString; missing arguments or key leave cameraUid
        // null.
        cameraUid = arguments?.get(EXTRA_CAMERA_UID)?.toString()

        // These defaults match the initial UI: the role at relationIndex and the nickname used
        // while the manager switch is off.
        shareUser.setRoleKey(mRelationParseArray[relationIndex])
        shareUser.nickName = "watchLive"

        return root
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {

        val id = v.id

        when(id) {
            else -> {

                // Gaining focus on a view whose tag is not an ActionItem posts a FragmentTask for
                // this fragment to the UI thread; losing focus does nothing.
                if(hasFocus) {
                    if (v.tag !is ActionItem) {
                        activity!!.runOnUiThread(FragmentTask(this, 4))
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        mSettingsAdapter.let {
            // The access row is found by its string resource id, then marked pending and scheduled
            // for refresh on every resume.
            val item = it.itemsById[R.string.friend_settings_camera_access]
            if (item is ActionItem) {
                item.pending = true
                it.refreshItemLater(item)
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Closes the role dialog when the fragment stops and clears the reference, so the next tap
        // builds a fresh one.
        dialog?.dismiss()
        dialog = null
    }
}
