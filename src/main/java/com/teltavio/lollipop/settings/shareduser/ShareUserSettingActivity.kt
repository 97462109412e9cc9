/*
 * Hosts one of two share-user screens, chosen by the integer page type in the launching intent: 1
 * shows a detail fragment for a ShareUserItem passed as an extra, and 2 shows a camera share
 * fragment for a camera UID extra. onCreate reads the extras into fields, swaps the matching
 * fragment into the container, then builds the toolbar, whose title follows the same page type.
 * Callers get the extra keys through the companion getters.
 */
package com.teltavio.lollipop.settings.shareduser

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.ActionBarHelper
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserItem

class ShareUserSettingActivity : AppCompatActivity() {

    /**
     * Page type 1 is the default when the intent has no type extra; values other than 1 or 2 show
     * no fragment and set no toolbar title.
     */
    private var pageType: Int = 1
    private var shareUserItem: ShareUserItem? = null

    companion object {
        private val TAG = ShareUserSettingActivity::class.java.simpleName
        /**
         * Keys are prefixed with the class's simple name, e.g.
         * ShareUserSettingActivity.EXTRA_SHARE_INFO.
         */
        private val EXTRA_SHARE_INFO_KEY = "$TAG.EXTRA_SHARE_INFO"
        private val EXTRA_CAMERA_UID_KEY = "$TAG.EXTRA_CAMERA_UID"
        private val TYPE_PAGE_KEY = "$TAG.TYPE_PAGE"

        fun getExtraShareInfo(): String {
            return EXTRA_SHARE_INFO_KEY
        }

        fun getExtraCameraUid(): String {
            return EXTRA_CAMERA_UID_KEY
        }

        fun getTypePageKey(): String {
            return TYPE_PAGE_KEY
        }
    }

    private fun setupToolbar() {
        val actionBarHelper = ActionBarHelper(this, findViewById(R.id.toolbarBinder))
        when (pageType) {
            1 -> {
                actionBarHelper.setTitle(getString(R.string.shareusr_detail_view_title))
            }
            2 -> {
                actionBarHelper.setTitle(getString(R.string.shareusr_camera_selected))
            }
        }
        actionBarHelper.setLeftActionIcon(R.drawable.ic_back)
        actionBarHelper.setLeftActionClickListener(View.OnClickListener { onBackPressed() })
    }

    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.fragment_container, fragment, fragment.tag)
            .commit()
    }

    private fun showShareUserDetail() {
        // With no item the fragment container is left empty.
        shareUserItem?.let {
            val fragment = ShareUserDetailFragment()
            val bundle = Bundle()
            // Passed under a literal key, so whatever reads these arguments has to use the same
            // string.
            bundle.putParcelable("ARGUMENT_SHARE_USER_ITEM", it)
            fragment.arguments = bundle
            replaceFragment(fragment)
        }
    }

    private fun showCameraShareFragment(cameraUID: String) {
        val fragment = CameraShareUserFragment()
        val bundle = Bundle()
        bundle.putString(CameraShareUserFragment.ARGUMENT_CAMERA_UID, cameraUID)
        fragment.arguments = bundle
        replaceFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_user_settings)

        val dataExtra = intent?.extras
        (dataExtra?.get(EXTRA_SHARE_INFO_KEY))?.let {
            if(it is ShareUserItem) {
                shareUserItem = it
            }
        }
        pageType = intent.getIntExtra(TYPE_PAGE_KEY, 1)

        when(pageType) {
            1 -> showShareUserDetail()
            2 -> {
                intent?.extras?.let {
                    val cameraUID = it.getString(EXTRA_CAMERA_UID_KEY)
                    // A missing camera UID leaves the container empty.
                    cameraUID?.let {
                        showCameraShareFragment(it)
                    }
                }
            }
        }

        // Runs after pageType is read, since the title depends on it.
        setupToolbar()
    }
}
