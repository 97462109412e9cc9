/*
 * Lists the user's app installations in a RecyclerView backed by SessionListAdapter. onCreate
 * builds the toolbar and list, routes the end-all button to a ClickDispatcher, records the current
 * installation id, shows a non-cancellable progress dialog and starts UserInstallationLoader in
 * lifecycleScope. Before the load starts, deviceNameMap is filled from the "ios_device_mapping"
 * config JSON, keyed by model. Back navigation finishes the activity.
 */
package com.teltavio.lollipop.usersettings

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ServerApi
import app.camera.dialog.ActionBarController
import app.diary.ActionClickListener
import app.diary.ClickDispatcher
import app.json.MoshiParser
import app.manager.ParsePrimaryUserManager
import app.media.AlertDialogFactory
import app.settings.SessionListAdapter
import app.settings.UserInstallationLoader
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.IosDeviceNameMapping
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import com.squareup.moshi.Types
import toast.ToastHolder
import java.util.HashMap
import com.teltavio.lollipop.config.AppConfig

class SessionManagerActivity : AppCompatActivity() {

    private lateinit var toolbar: ActionBarController

    var progressDialog: Dialog? = null

    /**
     * A dialog is created and shown only while the field is null, so repeat calls do nothing as
     * long as it stays set.
     */
    fun showProgressDialog() {
        if (null == progressDialog) {
            progressDialog =
                AlertDialogFactory.createProgressDialog(this@SessionManagerActivity, getString(R.string.loading))
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }

    /**
     * Holds an empty string when the repository has no installation or no id.
     */
    var installationId = ""
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    val logTag = "SessionManagerActivity"
    val accountRepository: ParsePrimaryUserManager by inject()
    val sessionRepository: ServerApi by inject()
    internal val sessionAdapter = SessionListAdapter(this@SessionManagerActivity)
    val installations = mutableListOf<InstallationInfo>()
    private val deviceNameMap = HashMap<String, String>()
    /**
     * Both positions start at -1, meaning no list position is chosen.
     */
    var lastSelectedPosition = -1
    var pendingPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_manager)
        toolbar = ActionBarController(this, findViewById(R.id.app_layout))
        toolbar.setTitleRes(R.string.session_manager_title)
        toolbar.showLeftIcon(R.drawable.ic_back)
        toolbar.setLeftActionClickListener(ActionClickListener(this, 16))

        (findCachedView(R.id.list) as RecyclerView).layoutManager =
            LinearLayoutManager(this@SessionManagerActivity, RecyclerView.VERTICAL, false)
        (findCachedView(R.id.list) as RecyclerView).adapter = sessionAdapter

        findViewById<MaterialButton>(R.id.end_all_session_button)?.setOnClickListener(
            ClickDispatcher(this@SessionManagerActivity, 6)
        )

        installationId =
            accountRepository.installation?.installationId
                ?: ""
        showProgressDialog()

        // An empty config string becomes null, so parsing is skipped and deviceNameMap stays
        // empty.
        val iosJson = AppConfig.getInstance().getString("ios_device_mapping").let {
            if (it.isNotEmpty()) {
                it
            } else {
                null
            }
        }
        if (iosJson != null) {
            val type = Types.newParameterizedType(
                List::class.java,
                IosDeviceNameMapping::class.java
            )
            // The map is cleared before filling. When two entries share a model, the later one
            // overwrites the earlier.
            deviceNameMap.clear()
            // Because List's type argument is erased at runtime, the full
            // List<IosDeviceNameMapping> type is built with Types and passed to the parser.
            val models = MoshiParser.parseJsonType<List<IosDeviceNameMapping>>(type, iosJson, false)
            models.forEach { deviceNameMap[it.model] = it.modelName }
        }
        deviceNameMap.toString()

        lifecycleScope.launch {
            UserInstallationLoader(this@SessionManagerActivity).load()
        }

        onBackPressedDispatcher.addCallback(this) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Any pending toast is cancelled once the screen leaves the foreground.
        ToastHolder.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Works like the fragment's lookup but searches the activity's window. Null results are not
     * cached and are looked up again on each call.
     */
    fun findCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: kotlin.run {
            val view = findViewById<View>(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
            view
        }
    }

    /**
     * Identity rests on mInstallationId alone, so two entries with the same id are equal and hash
     * alike. The mutable fields can change without moving an entry in hash-based collections, and
     * toString shows only the id.
     */
    data class InstallationInfo(val mInstallationId: String) {

        var status: Int = 1
        var deviceName: String? = null
        var lastActiveTime: Long = 0
        var appVersion: String = ""
        var osVersion: String = ""
        var deviceModel: String? = null

        override fun toString(): String {
            return "InstallationInfo(mInstallationId=$mInstallationId)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InstallationInfo) return false

            if (mInstallationId != other.mInstallationId) return false

            return true
        }

        override fun hashCode(): Int {
            return mInstallationId.hashCode()
        }
    }

    companion object {
        const val UNSET_INT = 0
        const val DEFAULT_VALUE = 0
    }
}
