/*
 * Hosts one of two sharing screens, chosen by an integer page type in the launching intent: a
 * user-settings fragment built from a ShareUserItem extra, or a camera fragment built from a
 * camera UID extra. onCreate reads the extras and places the chosen fragment in R.id.content. It
 * then titles the action bar to match the same page type. If the required extra is missing, no
 * fragment is added and only the action bar is set up.
 */
package com.teltavio.lollipop.camerasettings.usergroup

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.camera.dialog.ActionBarController
import app.listeners.ClickDispatcher2
import app.settings.list.ShareCameraFragment
import app.settings.list.ShareUserSettingsFragment
import com.teltavio.lollipop.R

class ShareUserSettingActivity : AppCompatActivity() {
    /**
     * Read from EXTRA_SHARE_INFO; stays null when that extra is absent or holds another type, and
     * then the user-settings fragment is not shown.
     */
    private var shareUserItem: ShareUserItem? = null

    /**
     * Falls back to TYPE_USER_SETTINGS when TYPE_PAGE is absent; any value other than 1 or 2 shows
     * no fragment and sets no title.
     */
    private var pageType = TYPE_USER_SETTINGS

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_list)
        // Checking the type before casting turns a wrongly typed extra into null instead of a
        // ClassCastException.
        shareUserItem = if(intent.extras?.get(EXTRA_SHARE_INFO) is ShareUserItem) {
            intent.extras?.get(EXTRA_SHARE_INFO) as ShareUserItem
        } else {
            null
        }
        pageType = intent.getIntExtra(TYPE_PAGE, TYPE_USER_SETTINGS)

        when(pageType){
            TYPE_USER_SETTINGS -> {
                if(shareUserItem!=null) showFragment(ShareUserSettingsFragment().apply { arguments = Bundle().apply { putParcelable("ARGUMENT_SHARE_USER_ITEM",this@ShareUserSettingActivity.shareUserItem) } })
            }
            TYPE_CAMERA -> {
                val cameraUid = intent.extras?.getString(EXTRA_CAMERA_UID)
                if(cameraUid !=null)  showFragment(ShareCameraFragment().apply { arguments = Bundle().apply { putString(ShareCameraFragment.EXTRA_CAMERA_UID,cameraUid) } })
            }
        }



        val acRight = ActionBarController(this, findViewById(R.id.action_back))
        when(pageType){
            TYPE_USER_SETTINGS -> {
                acRight.setTitle(getString(R.string.share_tab_person_title))
            }
            TYPE_CAMERA -> {
                acRight.setTitle(getString(R.string.share_tab_camera_title))
            }
        }
        acRight.showLeftIcon(R.drawable.ic_arrow_left)
        acRight.setLeftActionClickListener(ClickDispatcher2(this, 16))
    }

    /**
     * Replaces whatever is in R.id.content, with a fade for enter and exit and no pop animations
     * (0). The transaction is not added to the back stack. commit() runs it asynchronously. A
     * freshly built fragment has a null tag, so it is added untagged.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                0,
                0
            )
            replace(R.id.content, fragment, fragment.tag)
            commit()
        }
    }

    companion object {
        const val EXTRA_SHARE_INFO = "ShareUserSettingActivity.EXTRA_SHARE_INFO"
        const val EXTRA_CAMERA_UID = "ShareUserSettingActivity.EXTRA_CAMERA_UID"

        /**
         * Key for the page-type int, whose values are TYPE_USER_SETTINGS (1) and TYPE_CAMERA (2).
         */
        const val TYPE_PAGE = "ShareUserSettingActivity.TYPE_PAGE"
        const val TYPE_USER_SETTINGS = 1
        const val TYPE_CAMERA = 2
    }
}
