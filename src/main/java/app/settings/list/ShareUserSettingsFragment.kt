/*
 * Shows one shared user's settings as a list of profile, role and member-mode rows, and sends
 * changes made on those rows to the server. onCreateView builds the adapter and list first.
 * onActivityCreated then reads the ShareUserItem argument, builds the rows, flattens the nested
 * switch rows into one list and fills in their current values. A switch change goes through
 * onItemChecked, which records the pending value in updateMap and calls updateSharedUser. The
 * answer arrives in onSuccess, which copies the value into shareUserItem, or in onFailure, which
 * flips the switches back; each clears updateMap and closes the progress dialog.
 */
package app.settings.list

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ParseClient
import app.api.ParseResultCallback
import app.melvavex.ClickRouter
import app.camera.dialog.DialogClickListener
import app.camera.dialog.DialogHelper
import app.network.ApiException
import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserItem
import com.teltavio.lollipop.widget.SettingDeleteButton
import java.util.Locale
import org.json.JSONArray

/**
 * Acts as its own click, check and server-result listener, so the adapter and ParseClient call
 * back into this same instance.
 */
class ShareUserSettingsFragment : Fragment(), SettingsAdapter.ItemClickListener,
    SettingsAdapter.ItemCheckedListener, ParseResultCallback {

    private lateinit var settingsAdapter: SettingsAdapter
    var dialog: Dialog? = null
    /**
     * Parallel to relationArray: the entry at an index is the server value, and relationArray's
     * entry at the same index is its display name. Loaded in onCreateView.
     */
    lateinit var relationParseArray: Array<String>
    private lateinit var relationArray: Array<String>
    lateinit var shareUserItem: ShareUserItem
    /**
     * Keyed by the row's resource id, it holds the value sent in the pending request so that a
     * result handler knows what to apply or revert. It is cleared after every result.
     */
    val updateMap = hashMapOf<Int, Any>()
    /**
     * The same list object is handed to the adapter in onCreateView and refilled each time
     * onActivityCreated runs.
     */
    private var settingItems = ArrayList<ListItem>()

    private val userSession: ParsePrimaryUserManager =
        KoinJavaComponent.get<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java, null, null)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The item arrives as a parcelable under ARGUMENT_SHARE_USER_ITEM; every row built below
        // reads from it.
        var argumentItem: ShareUserItem? = null
        arguments?.apply {
            argumentItem = getParcelable("ARGUMENT_SHARE_USER_ITEM")
        }
        if (argumentItem != null) {
            this.shareUserItem = argumentItem as ShareUserItem
        }

        // Clearing first keeps rows from doubling if this runs again on the same fragment
        // instance.
        settingItems.clear()

        val drawerResource = R.array.share_user_settings_item_array

        // The typed array lists row ids in display order, and any id not matched below adds no
        // row. It is recycled once the loop ends.
        val layouts = resources.obtainTypedArray(drawerResource)
        for (i in 0 until layouts.length()) {
            val id = layouts.getResourceId(i, 0)
            when (id) {

                R.id.share_user_profile -> {
                    val imageItem = IconSettingItem(
                        activity!!,
                        id,
                        ListItem.ViewType.IMAGE.id
                    )
                    imageItem.iconRes = R.drawable.ic_default_user_avatar
                    imageItem.text2 = shareUserItem.avatarUrl
                    imageItem.title = shareUserItem.displayName
                    // When the display name is just the email, the subtitle row is hidden instead
                    // of repeating the same text.
                    if(imageItem.title==shareUserItem.email){
                        imageItem.visible = false
                    }else{
                        imageItem.text = shareUserItem.email
                    }
                    settingItems.add(imageItem)
                }

                R.string.share_member_role -> {
                    var relationTextItem = TextItem(
                        activity,
                        id,
                        ListItem.ViewType.TEXT.id
                    )
                    relationTextItem.text = getRelationDisplayName(shareUserItem.roleKey)
                    settingItems.add(relationTextItem)
                }

                R.string.share_member_mode -> {
                    val user = userSession.currentUser
                    // Member mode is offered only for other users. No row is added when nobody is
                    // signed in, or when the shared user is the signed-in user.
                    if (user != null && shareUserItem.userKey != user.objectId) {
                        val memberModeRootItem =
                            SwitchItem(activity, id, ListItem.ViewType.SWITCH.id)
                        memberModeRootItem.switchEnabled = false
                        // expanded is false when nickName contains "admin" and true otherwise.
                        memberModeRootItem.expanded =
                            !shareUserItem.nickName.contains("admin")

                        // Build child items
                        val memberModeItems = buildSwitchItems(
                            R.array.share_user_mode_status,
                            arrayOf(!shareUserItem.invited),
                            intArrayOf(ListItem.ViewType.SWITCH.id),
                            arrayOf(!shareUserItem.invited)
                        )

                        // Only the sharing row gets the permission rows as children, and every
                        // status row becomes a child of the mode row. Status rows start checked
                        // and expanded when invited is false.
                        memberModeItems.forEach { item ->
                            if (item.id == R.string.share_member_sharing) {
                                // The permission child is checked when confirmed is false, and it
                                // starts collapsed.
                                val memberModeSubitems = buildSwitchItems(
                                    R.array.share_user_mode_permission,
                                    arrayOf(!shareUserItem.confirmed),
                                    intArrayOf(ListItem.ViewType.SWITCH.id),
                                    arrayOf(false)
                                )
                                memberModeSubitems.forEach { subItem ->
                                    item.let {
                                        // children starts out null, so the list is created on the
                                        // first add.
                                        if (it.children == null) {
                                            it.children = ArrayList()
                                        }
                                        it.children?.add(subItem)
                                    }
                                }
                            }
                            memberModeRootItem.let {
                                if (it.children == null) {
                                    it.children = ArrayList()
                                }
                                it.children?.add(item)
                            }

                        }
                        // The root row is added once, carrying its whole child tree. Flattening
                        // later turns that tree into adapter rows.
                        settingItems.add(memberModeRootItem)
                    }
                }
            }
        }
        layouts.recycle()

        // The flattened rows are gathered in a separate list because items is cleared before the
        // copy is added back; flattening straight into items would lose them.
        settingsAdapter.items = settingItems
        val flattenedItems = ArrayList<ListItem>()

        settingsAdapter.items.forEach { item ->
            settingsAdapter.flattenInto(flattenedItems, item)
        }

        settingsAdapter.items.clear()
        settingsAdapter.items.addAll(flattenedItems)
        settingsAdapter.notifyDataSetChanged()

        // Initialize items with latest data
        activity?.let {
            // The values are written again through the adapter by id, so they reach the rows that
            // itemsById already holds.
            if (!it.isFinishing) {
                val name = shareUserItem.displayName
                // Change profile title
                if (settingsAdapter.itemsById.containsKey(R.id.share_user_profile)) {
                    settingsAdapter.itemsById[R.id.share_user_profile]?.setTitle(name)
                    settingsAdapter.refreshItemLater(settingsAdapter.itemsById[R.id.share_user_profile]!!)
                }

                // Same rule as when building: hide the subtitle when the name equals the email.
                val visible = shareUserItem.displayName!=shareUserItem.email
                // Set username visibility
                if (settingsAdapter.itemsById.containsKey(R.id.share_user_profile)) {
                    (settingsAdapter.itemsById[R.id.share_user_profile] as TextItem).visible =
                        visible
                    settingsAdapter.refreshItemLater(settingsAdapter.itemsById[R.id.share_user_profile]!!)
                }

                // Set user-profile email
                settingsAdapter.setItemTitle(R.id.share_user_profile, shareUserItem.email)

                // Set user-relation
                settingsAdapter.setItemTitle(
                    R.string.share_member_role,
                    getRelationDisplayName(shareUserItem.roleKey)
                )

                // Set Admin
                settingsAdapter.setItemChecked(
                    R.string.share_member_mode,
                    shareUserItem.nickName.contains("admin")
                )

                // Set sharing
                settingsAdapter.setItemChecked(
                    R.string.share_member_sharing,
                    !shareUserItem.invited
                )
                // The permission switch reads checked when confirmed is false. This is the inverse
                // of the stored flag, matching how onSuccess writes the flag back.
                settingsAdapter.setItemChecked(
                    R.string.share_member_permission,
                    !shareUserItem.confirmed
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Both relation arrays are loaded here, before onActivityCreated and onItemClick use them.
        relationParseArray = resources.getStringArray(R.array.user_relation_parse)
        relationArray  = resources.getStringArray(R.array.user_relation)
        val root = inflater.inflate(
            R.layout.share_user_detail,
            container, false
        )

        // The adapter must exist before onActivityCreated runs, because that method assigns its
        // items.
        settingsAdapter = SettingsAdapter(settingItems).also {
            it.setItemOnClickListener(this)
            it.itemCheckedListener = this
        }

        root.findViewById<RecyclerView>(R.id.fragment_recycler_view).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            adapter = settingsAdapter
        }

        root.findViewById<SettingDeleteButton>(R.id.btn_settings_delete)
            .setOnClickListener(ClickRouter(this, 13))

        return root
    }

    /**
     * Item Click Action Events
     */
    override fun onItemClick(item: ListItem?) {
        if (item == null) {
            return
        }

        val resId = item.id
        // A tap on any switch row toggles it through the same path as a direct check change.
        if (item is SwitchItem) {
            val index = settingItems.indexOf(item)
            val switchItem: SwitchItem = item
            onItemChecked(switchItem, !switchItem.switchChecked)
        } else when (resId) {
            R.string.share_member_role -> {
                // Choose member relation
                val builder = AlertDialog.Builder(activity!!)

                // indexOf gives the position of roleKey in the parse array. It returns -1 when
                // roleKey is absent, which AlertDialog treats as no preselected choice.
                val boys: Array<CharSequence> = relationArray as Array<CharSequence>
                builder.setSingleChoiceItems(
                    boys,
                    relationParseArray.indexOf(shareUserItem.roleKey),
                    DialogClickListener(this, 2)
                )

                builder.setTitle(resId)
                val dialog = builder.create()
                dialog.show()
                // Kept so that dismissProgressDialog can close the chooser as well.
                this.dialog = dialog
            }
        }
    }

    /**
     * Item Checked Action Events
     */
    override fun onItemChecked(item: SwitchItem?, isChecked: Boolean) {
        if (item == null) {
            return
        }
        // The new state is set on the item before the request is sent, so the row shows it at
        // once; onFailure flips it back if the request fails.
        item.switchChecked = isChecked
        val resId = item.id
        when (resId) {

            // The map stores the inverse of the switch. Example: turning sharing on gives
            // isChecked true, so the map holds false and pause_share is false. onSuccess then sets
            // invited to false, and the row, which reads !invited, stays checked.
            R.string.share_member_sharing -> {
                // Pause sharing
                updateMap[resId] = !item.switchChecked
                val userId = shareUserItem.userId
                val inviteRovoke = !item.switchChecked
                if (activity?.isFinishing == false) {

                    // Build query
                    val params = HashMap<String, Any>()
                    params["pause_share"] = inviteRovoke

                    // Query parse
                    updateSharedUser(userId, params, this)
                }
                // The permission child row is shown only while sharing is on.
                item.expanded = item.switchChecked
                settingsAdapter?.toggleExpanded(item)
            }

            // video_only is sent as the inverse of the switch. On success, confirmed takes the map
            // value, which keeps checked equal to !confirmed.
            R.string.share_member_permission -> {
                // Video only
                updateMap[resId] = !item.switchChecked
                val userId = shareUserItem.userId
                val inviteRovoke = !item.switchChecked
                if (activity?.isFinishing == false) {

                    // Build query
                    val params = HashMap<String, Any>()
                    params["video_only"] = inviteRovoke

                    // Query parse
                    updateSharedUser(userId, params, this)
                }
            }

            // Unlike the other two rows, the map holds the switch state itself, and expanded is
            // its inverse. The permissions array has one entry: "admin" when checked, "watchLive"
            // otherwise. onSuccess copies nothing for this key and only clears it.
            R.string.share_member_mode -> {
                // Set member type
                item.expanded = !isChecked
                settingsAdapter.toggleExpanded(item)
                updateMap[resId] = item.switchChecked
                val userId = shareUserItem.userId
                val admin = item.switchChecked
                if (activity?.isFinishing == false) {

                    // Build query
                    val params = HashMap<String, Any>()
                    val array = JSONArray()
                    array.put(if (admin) "admin" else "watchLive")
                    params["permissions"] = array

                    // Query parse
                    updateSharedUser(userId, params, this)
                }
            }
        }
    }

    override fun onSuccess(action: String, response: Any) {
        activity?.apply {
            if (isFinishing) {
                return
            }
            dismissProgressDialog()

            // deleteSharedUser closes the activity; any other action applies the pending update.
            if ("deleteSharedUser" == action) {
                activity!!.finish()
            } else {
                // Only the first key found, checked in the order role, permission, sharing, is
                // copied into shareUserItem. A role value is lowercased before the display-name
                // lookup.
                if (updateMap.containsKey(R.string.share_member_role)) {
                    shareUserItem.roleKey =
                        (updateMap[R.string.share_member_role] as String).lowercase(Locale.getDefault())
                    settingsAdapter.setItemTitle(
                        R.string.share_member_role,
                        getRelationDisplayName(shareUserItem.roleKey)
                    )
                } else if (updateMap.containsKey(R.string.share_member_permission)) {
                    shareUserItem.confirmed = updateMap[R.string.share_member_permission] as Boolean
                } else if (updateMap.containsKey(R.string.share_member_sharing)) {
                    shareUserItem.invited = updateMap[R.string.share_member_sharing] as Boolean
                }
                updateMap.clear()
            }
        }
    }

    override fun onFailure(action: String, error: ApiException) {
        activity?.apply {
            if (isFinishing) {
                return
            }
            dismissProgressDialog()
            // Only switch rows are reverted. The map is cleared afterwards so a later
            // response cannot apply this failed change.
            for (key in updateMap.keys) {
                val changedItem = settingsAdapter.itemsById[key]
                if (changedItem is SwitchItem) {
                    // Flipping the current state undoes the change made in onItemChecked; for
                    // example, a sharing switch that was turned on goes back off.
                    settingsAdapter.setItemChecked(
                        key, !changedItem.switchChecked
                    )
                    settingsAdapter.refreshItemLater(changedItem)
                }
            }
            updateMap.clear()
        }
    }

    /**
     * Closes any progress dialog or role chooser when the fragment stops, so none stays open over
     * a stopped screen.
     */
    override fun onStop() {
        super.onStop()
        dismissProgressDialog()
    }

    /**
     * Sends the change under the action name "updateSharedUser", which onSuccess uses to tell it
     * apart from a delete. It then shows a progress dialog that the result callbacks close.
     * Nothing is sent while the activity is finishing.
     */
    fun updateSharedUser(
        userId: String,
        params: HashMap<String, Any>,
        receiver: ParseResultCallback
    ) {

        if (activity?.isFinishing == false) {
            val client = ParseClient.getInstance(requireActivity())
            client.update(
                "updateSharedUser", userId, params, receiver
            )
            DialogHelper.showDialog(activity, null)
        }
    }

    /**
     * Lookup by position: if roleKey is the third entry of relationParseArray, the result is
     * relationArray[2].
     */
    fun getRelationDisplayName(parseRelation: String): String {
        // An unknown value, not in relationParseArray, gives an empty name.
        return relationArray.getOrElse(relationParseArray.indexOf(parseRelation)) { "" }
    }

    /**
     * The three arrays are read by position in the resource array, so each needs at least as many
     * entries as the resource array has ids. Entries whose display type is not SWITCH add no row,
     * and every switch is created disabled.
     */
    fun buildSwitchItems(
        resArrayId: Int, itemStatus: Array<Any>,
        itemDisplays: IntArray, defaultValue: Array<Boolean>
    ): List<ListItem> {
        val switchItems = ArrayList<ListItem>()
        // Recycled after the loop, as in onActivityCreated.
        val layouts = resources.obtainTypedArray(resArrayId)

        for (i in 0 until layouts.length()) {
            val id = layouts.getResourceId(i, 0)
            when (itemDisplays[i]) {
                ListItem.ViewType.SWITCH.id -> {
                    val item = SwitchItem(
                        activity, id, ListItem.ViewType.SWITCH.id
                    )
                    item.switchEnabled = false
                    item.switchChecked = (itemStatus[i]) as Boolean
                    item.expanded = defaultValue[i]
                    switchItems.add(item)
                }
            }
        }
        layouts.recycle()
        return switchItems
    }

    /**
     * Closes both the shared progress dialog and the role chooser. Resetting dialog to null means
     * a later call skips it.
     */
    fun dismissProgressDialog() {
        DialogHelper.dismissActive()
        if (dialog != null) {
            dialog?.dismiss()
        }
        dialog = null
    }

    companion object {
        private val TAG = ShareUserSettingsFragment::class.java.simpleName
    }
}
