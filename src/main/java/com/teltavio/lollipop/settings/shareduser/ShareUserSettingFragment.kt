/*
 * Shows and edits the settings of one shared user, held in a ShareUserItem read from the fragment
 * arguments. onCreateView builds the adapter and list first, then onActivityCreated fills
 * settingItems from resource arrays and pushes the user's current values into the adapter. Switch
 * changes and the relationship dialog record a pending value in updateMap and send it through
 * ApiClient, with this fragment as the callback. onSuccess copies the pending value into
 * shareUserItem, onFailure puts the switches back, and both clear updateMap. onStop saves
 * shareUserItem.
 */
package com.teltavio.lollipop.settings.shareduser

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.network.ApiException
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.SettingAdapter
import com.teltavio.lollipop.adapter.item.AccountInfoItem
import com.teltavio.lollipop.adapter.item.ExpandableItem
import com.teltavio.lollipop.adapter.item.NormalItem
import com.teltavio.lollipop.adapter.item.SettingItem
import com.teltavio.lollipop.adapter.item.SettingSwitchItem
import com.teltavio.lollipop.adapter.item.ShareUserItem
import app.api.ParseResultCallback
import com.teltavio.lollipop.api.ApiClient
import com.teltavio.lollipop.dialog.LoadingDialog
import com.teltavio.lollipop.settings.SettingConfig.SettingItemType
import com.teltavio.lollipop.utils.DialogUtils
import com.parse.ParseUser

class ShareUserSettingFragment : Fragment(), SettingAdapter.OnItemClickListener, SettingAdapter.OnSwitchCheckedListener, ParseResultCallback {

    // input share user
    private lateinit var shareUserItem : ShareUserItem

    /**
     * Created in onCreateView over the same settingItems list, so onActivityCreated relies on
     * onCreateView having run first.
     */
    private lateinit var settingsAdapter : SettingAdapter
    /**
     * Filled by initSettingList and also held by the adapter. onClick looks up switch positions in
     * it.
     */
    private val settingItems = ArrayList<SettingItem>()

    /**
     * Holds the pending change for each setting id until the server replies. Booleans are stored
     * as the value sent: isChecked for full feature, and the inverted switch state for share live
     * and share sound. The relationship entry holds the server string.
     */
    private val updateMap = HashMap<Int, Any>()

    /**
     * Only one dialog is tracked at a time, and dismissDialog closes and clears it.
     */
    private var settingDialog : Dialog? = null

    /**
     * Parallel arrays loaded in onCreateView, holding server values and display labels at matching
     * indexes.
     */
    private lateinit var relationParseArray : Array<String>
    private lateinit var relationArray : Array<String>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The argument must be present, or this line throws. The footer click handler reads this
        // field only when clicked, so it may be set after onCreateView.
        shareUserItem = arguments!!.getParcelable("ARGUMENT_SHARE_USER_ITEM")

        // The item list must exist before the adapter receives it, and bindSettings runs last,
        // once the adapter holds and has flattened the items.
        initSettingList()
        settingsAdapter.setItems(settingItems)
        settingsAdapter.flattenItems()
        bindSettings()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Loaded here because initSettingList and toRelationText run later and both read these
        // arrays.
        relationParseArray = resources.getStringArray(R.array.parse_live_view_manager_invite_relation_array)
        relationArray = resources.getStringArray(R.array.live_view_manager_invite_relation_array)
        val view = inflater.inflate(R.layout.fragment_share_user_settings, container, false)

        // setup adapter
        settingsAdapter = SettingAdapter(settingItems).apply {
            setItemOnClickListener(this@ShareUserSettingFragment)
            setItemOnCheckedListener(this@ShareUserSettingFragment)
        }

        // setup recycler view
        view.findViewById<RecyclerView>(R.id.fragment_recycler_view).apply {
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
            adapter = settingsAdapter
        }

        setupFooter(view)
        return view
    }

    private fun setupFooter(view : View) {
        view.findViewById<TextView>(R.id.list_footer_text).apply {
            // Adds the underline to the existing paint flags without clearing the others.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setText(R.string.live_view_manager_remove_camera)
            // Removal always goes through a confirmation dialog first.
            setOnClickListener { showDeleteDialog(shareUserItem.uid) }
        }
    }

    private fun initSettingList() {
        settingItems.clear()
        // load setting items from resources
        resources.obtainTypedArray(R.array.share_user_settings_item_array).also { typedArray ->
            for (i in 0 until typedArray.length()) {
                // Entries may be R.id or R.string values, and the when below matches either. Any
                // other id, including 0 for a non-resource entry, adds nothing.
                val id = typedArray.getResourceId(i, 0)
                Log.d(TAG, "initSettingList id:$id")

                when (id) {

                    R.id.account_item -> {
                        AccountInfoItem(activity!!, id, SettingItemType.ACCOUNT_INFO).apply {
                            setDefaultIcon(R.drawable.icon_user_default_bg_gray)
                            setAvatar(shareUserItem.avatar)
                            setText(shareUserItem.name)
                            // When the name equals the email, the value line is hidden so the
                            // email is not shown twice. bindSettings also disables the row in that
                            // case.
                            if (shareUserItem.name == shareUserItem.email) {
                                setValueVisible(false)
                            } else {
                                setValue(shareUserItem.email)
                            }
                        }.also { settingItems.add(it) }
                    }

                    R.string.live_view_manager_invite_full_feature -> {
                        // The full feature switch is added only when a Parse user is logged in and
                        // that user is not the one being edited.
                        ParseUser.getCurrentUser()?.let {
                            if (shareUserItem.objectId != it.objectId) {
                                SettingSwitchItem(activity, id, SettingItemType.SWITCH).apply {
                                    initFullFeatureSubItems(this)
                                }.also { settingItems.add(it) }
                            }
                        }
                    }

                    R.string.live_view_manager_invite_relation -> {
                        NormalItem(activity, id, SettingItemType.NORMAL).apply {
                            setValue(toRelationText(shareUserItem.relationship))
                        }.also { settingItems.add(it) }
                    }
                }
            }

            // recycle the TypedArray
            typedArray.recycle()
        }
    }

    private fun initFullFeatureSubItems(category : SettingSwitchItem) {
        category.apply {
            setSelectable(false)
            // The category is expanded exactly when the user is not an admin, which matches
            // setExpanded(!isChecked) in onSwitchChecked.
            setExpanded(!shareUserItem.isAdmin)
        }

        // Builds the share live switch, checked and expanded when sharing is not paused. For
        // example, with isSharePaused false, both arrays hold true.
        val arraySubItems = buildSubItems(R.array.live_view_manager_invite_full_feature_sub_item,
                arrayOf(!shareUserItem.isSharePaused),
                arrayOf(SettingItemType.SWITCH),
                arrayOf(!shareUserItem.isSharePaused))

        // map is used only for its side effects. Each built item is attached to the category, and
        // the share live item first gets the sound switch as its child, checked when not video
        // only and never expanded.
        val item = arraySubItems.map {
            if (it.getId() == R.string.live_view_manager_share_live) {
                val sub = buildSubItems(R.array.live_view_manager_invite_video_sub_item,
                        arrayOf(!shareUserItem.isVideoOnly),
                        arrayOf(SettingItemType.SWITCH),
                        arrayOf(false))
                sub.map { s -> it.addSubItem((s as ExpandableItem)) }
            }
            category.addSubItem((it as ExpandableItem))
        }

        Log.d(TAG, "initFullFeatureSubItem category: $category")
    }

    /**
     * checked, types and expanded are read at the same index as each typed array entry, so each
     * must be at least as long as that array. With the one-element arrays passed here, a resource
     * array with two entries would throw at index 1. Only SWITCH entries produce items, and other
     * types are skipped.
     */
    private fun buildSubItems(typedId: Int, checked: Array<Any>,
                              types: Array<SettingItemType>, expanded: Array<Boolean>): List<SettingItem> {
        val mutableList = mutableListOf<SettingItem>()
        resources.obtainTypedArray(typedId).also { typedArray ->
            for (i in 0 until typedArray.length()) {
                val id = typedArray.getResourceId(i, 0)
                when (types[i]) {
                    SettingItemType.SWITCH -> {
                        mutableList.add(SettingSwitchItem(activity, id, SettingItemType.SWITCH).apply {
                            setSelectable(false)
                            setChecked(checked[i] as Boolean)
                            setExpanded(expanded[i])
                        })
                    }
                    else -> { }
                }
            }
            // recycle the TypedArray
            typedArray.recycle()
        }
        return mutableList
    }

    /**
     * relationParseArray holds server values and relationArray holds display labels at the same
     * index. For example, parse ["a","b"] and labels ["A","B"] map "b" to "B". An unknown value
     * gives an empty label.
     */
    private fun toRelationText(value: String) : String = relationArray.getOrElse(relationParseArray.indexOf(value)) { "" }



    private fun bindSettings() {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        settingsAdapter.apply {
            setItemText(R.id.account_item, shareUserItem.name)
            // The account row is enabled only when name and email differ.
            setNormalItemEnabled(R.id.account_item, shareUserItem.name != shareUserItem.email)
            setItemValue(R.id.account_item, shareUserItem.email)
            setItemValue(R.string.live_view_manager_invite_relation, toRelationText(shareUserItem.relationship))
            // The full feature switch is on for admins. Share live is on when sharing is not
            // paused, and share sound is on when not video only.
            setSwitchCheckedSilently(R.string.live_view_manager_invite_full_feature, shareUserItem.isAdmin)
            setSwitchCheckedSilently(R.string.live_view_manager_share_live, !shareUserItem.isSharePaused)
            setSwitchCheckedSilently(R.string.live_view_manager_share_sound, !shareUserItem.isVideoOnly)
        }
    }

    /**
     * touched false means the state was set by code, so the call is ignored and no request is
     * sent. Only user changes reach the server.
     */
    override fun onSwitchChecked(position: Int, item: SettingSwitchItem?, isChecked: Boolean, touched: Boolean) {
        Log.d(TAG, "onChange item ${item?.getTitle()}, isChecked: " + isChecked + ", touched: " + touched)
        if (!touched || item == null) {
            return
        }

        item.setChecked(isChecked)

        when (item.getId()) {
            R.string.live_view_manager_invite_full_feature -> {
                // Turning full feature on collapses its children, and turning it off expands them.
                // The request sends admin or watchLive.
                item.setExpanded(!isChecked)
                settingsAdapter.toggleChildren(item)
                updateMap[item.getId()] = isChecked
                updatePermission(shareUserItem, isChecked)
            }

            // For share live, the stored and sent value is pause_share, so switching on stores and
            // sends false.
            R.string.live_view_manager_share_live -> {
                // The value stored and sent comes from the new checked state.
                updateMap[item.getId()] = !isChecked
                updatePauseShare(shareUserItem, !isChecked)
                item.setExpanded(isChecked)
                settingsAdapter.toggleChildren(item)
            }

            R.string.live_view_manager_share_sound -> {
                // Sound on means video_only false, so the inverted state is both stored and sent.
                updateMap[item.getId()] = !isChecked
                updateMute(shareUserItem, !isChecked)
            }
        }
    }

    override fun onClick(item: SettingItem?) {
        Log.d(TAG, "onClick")
        if (item == null) {
            return
        }

        when (item) {
            is SettingSwitchItem -> {
                // A click on a switch row is handled as a touched switch change, using the inverse
                // of isExpanded as the new checked state. For share live, expanded tracks checked,
                // so a click flips the switch.
                onSwitchChecked(settingItems.indexOf(item), item, !item.isExpanded(), true)
            }
            else -> {
                when (item.getId()) {
                    // Among the other item types, only the relationship row reacts to clicks.
                    R.string.live_view_manager_invite_relation ->
                        showRelationDialog()
                }
            }
        }
    }

    private fun showRelationDialog() {
        // The current relationship is preselected by its index. An unknown value gives -1, so
        // nothing is preselected.
        settingDialog = AlertDialog.Builder(activity!!)
                .setSingleChoiceItems(relationArray, relationParseArray.indexOf(shareUserItem.relationship)) { dialog, which ->
                    Log.d(TAG, "which: $which")
                    // The server value, not the label, is stored and sent. onSuccess later maps it
                    // back to a label with toRelationText.
                    updateMap[R.string.live_view_manager_invite_relation] = relationParseArray[which]
                    saveRelationship(shareUserItem, relationParseArray[which])
                    dialog.dismiss()
                }
                .setTitle(R.string.live_view_manager_invite_relation)
                .create()
        settingDialog!!.show()
    }

    private fun updatePermission(item: ShareUserItem, isAdmin: Boolean) {
        if (activity == null || activity!!.isFinishing) {
            return
        }

        val params = HashMap<String, Any>()
        val permissions = org.json.JSONArray()
        // The permission list always holds one entry: admin when the switch is on, watchLive
        // otherwise.
        permissions.put(if (isAdmin) "admin" else "watchLive")
        params["permissions"] = permissions
        sendUpdate(item.uid, params, this)
    }

    private fun updateMute(item : ShareUserItem, isMute: Boolean) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        Log.d(TAG, "updateMute name: " + item.name + " mute: " + isMute)

        val params = HashMap<String, Any>()
        params["video_only"] = isMute
        sendUpdate(item.uid, params, this)
    }

    private fun updatePauseShare(item : ShareUserItem, isShare: Boolean) {
        if (activity == null || activity!!.isFinishing) {
            return
        }

        val params = HashMap<String, Any>()
        params["pause_share"] = isShare
        sendUpdate(item.uid, params, this)
    }

    private fun saveRelationship(item : ShareUserItem, relation: String) {
        if (activity == null || activity!!.isFinishing) {
            return
        }

        val params = HashMap<String, Any>()
        params["relationship"] = relation
        sendUpdate(item.uid, params, this)
    }

    /**
     * Every update goes through here with this fragment as the listener, so replies land in
     * onSuccess or onFailure. The loading dialog shown after the call is closed by dismissDialog,
     * which either callback or onStop can call.
     */
    private fun sendUpdate(id: String, params: HashMap<String, Any>, listener: ParseResultCallback) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        ApiClient.getInstance(activity).updateSharedUser(id, params, listener)
        LoadingDialog.show(activity, null)
    }

    private fun showDeleteDialog(userId: String) {
        // An empty uid ends the method before any dialog is shown.
        if (activity == null || activity!!.isFinishing || TextUtils.isEmpty(userId)) {
            return
        }
        // The confirm button calls the deleteSharedUser function. onSuccess finishes the activity
        // when the reply tag is deleteSharedUser.
        settingDialog = createConfirmDialog(activity!!, getString(R.string.live_view_manager_stop_share_dialog_body),
                DialogInterface.OnClickListener { _, _ ->
                    ApiClient.getInstance(activity).callFunction("deleteSharedUser", userId, this@ShareUserSettingFragment) })
        // Tapping outside does not close the dialog, so only its buttons can.
        settingDialog!!.setCanceledOnTouchOutside(false)
        settingDialog!!.show()
    }

    private fun createConfirmDialog(context: Context, message: String, listener: DialogInterface.OnClickListener): Dialog {
        // Closes the loading dialog and any earlier dialog, so settingDialog keeps only the new
        // one.
        dismissDialog()
        return DialogUtils.getAlertDialog(context, message)
                .setPositiveButton(R.string.dialog_yes, listener)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create()
    }

    override fun onStop() {
        super.onStop()
        dismissDialog()
        // Saves the local copy, including any values updated in onSuccess, each time the fragment
        // stops.
        shareUserItem.save(context)
    }

    private fun dismissDialog() {
        LoadingDialog.dismiss()
        settingDialog?.dismiss()
        settingDialog = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Puts every Boolean in updateMap back onto its switch. Full feature stored the new state, so
     * it is inverted here. Share live and share sound stored the inverse of the new state, which
     * is the old one. For example, turning share live on stores false, and a failure sets the
     * switch back off.
     */
    override fun onFailure(tag: String?, error: ApiException?) {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        dismissDialog()
        for (key in updateMap.keys) {
            val value = updateMap[key]
            if (value is Boolean) {
                settingsAdapter.setSwitchCheckedSilently(key,
                        if (key == R.string.live_view_manager_invite_full_feature) !value else value)
            }
        }
        updateMap.clear()
    }

    /**
     * Only the first key found, checked in the order relationship, share sound, share live, is
     * copied into shareUserItem. Full feature changes are not copied, and updateMap is then
     * cleared.
     */
    override fun onSuccess(tag: String?, response: Any?) {
        if (activity == null || activity!!.isFinishing) {
            return
        }

        Log.d(TAG, "onApiCompleted")
        dismissDialog()
        // A successful delete closes the whole activity.
        when (tag) {
            "deleteSharedUser" ->
                activity!!.finish()

            else -> {
                if (updateMap.containsKey(R.string.live_view_manager_invite_relation)) {
                    shareUserItem.relationship = (updateMap[R.string.live_view_manager_invite_relation] as String)
                    settingsAdapter.setItemValue(R.string.live_view_manager_invite_relation, toRelationText(shareUserItem.relationship))
                } else if (updateMap.containsKey(R.string.live_view_manager_share_sound)) {
                    shareUserItem.isVideoOnly = (updateMap[R.string.live_view_manager_share_sound] as Boolean)
                } else if (updateMap.containsKey(R.string.live_view_manager_share_live)) {
                    shareUserItem.isSharePaused = (updateMap[R.string.live_view_manager_share_live] as Boolean)
                }
                updateMap.clear()
            }
        }
    }

    /**
     * TAG labels this fragment's log lines, and getTag exposes it to callers.
     */
    companion object {
        private const val TAG = "ShareUserSettingFragment"
        fun getTag() = TAG
    }
}
