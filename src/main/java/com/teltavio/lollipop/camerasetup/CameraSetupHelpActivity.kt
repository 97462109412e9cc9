/*
 * Shows setup help for one of two connection kinds, chosen by a help-type extra, with an action
 * button whose label comes from a string-resource-id extra. start() packs both extras and launches
 * the activity with a slide-in from the bottom, and onBackPressed plays the matching slide-out
 * when the screen closes. A help type other than 0 or 1 leaves the layout's initial title and
 * sections unchanged.
 */
package com.teltavio.lollipop.camerasetup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.melvavex.ActionClickListener
import com.teltavio.lollipop.R
import android.view.ViewGroup
import com.teltavio.lollipop.databinding.ActivityCameraSetupHelpBinding

class CameraSetupHelpActivity : AppCompatActivity() {

    companion object {
        // Start CameraSetupHelpActivity with specified help type and an action button text resource.
        fun start(activity: Activity, helpType: Int, actionBtnTextResId: Int) {
            val intent = Intent(activity, CameraSetupHelpActivity::class.java)
            intent.putExtra(EXTRA_HELP_TYPE, helpType)
            intent.putExtra(EXTRA_ACTION_BTN_TEXT_RES_ID, actionBtnTextResId)
            activity.startActivity(intent)
            // Must come right after startActivity so that the custom enter and exit animations
            // apply to this launch.
            activity.overridePendingTransition(R.anim.anim_slide_in_bottom, android.R.anim.fade_out)
        }
        const val EXTRA_HELP_TYPE = "CameraSetupHelpActivity.extra_help_type"
        const val EXTRA_ACTION_BTN_TEXT_RES_ID = "CameraSetupHelpActivity.extra_action_btn_text_res_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_setup_help)
        // Binds to the first child of the window's content frame, which is the root that
        // setContentView just inflated, so this must follow setContentView.
        val binding = ActivityCameraSetupHelpBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))

        // A missing extra gives 0, the BLE page; 1 is the Wi-Fi page and also swaps the icon.
        when (intent.getIntExtra(EXTRA_HELP_TYPE, 0)) {
            0 -> { // ble
                binding.tvTitle.text = getString(R.string.title_camera_setup_ble_info)
                binding.llBleHelpContent.visibility = View.VISIBLE
                binding.llWifiHelpContent.visibility = View.GONE
            }
            1 -> { // wifi
                binding.tvTitle.text = getString(R.string.title_camera_setup_wifi_info)
                binding.ivIcon.setImageResource(R.drawable.ic_help_wifi)
                binding.llBleHelpContent.visibility = View.GONE
                binding.llWifiHelpContent.visibility = View.VISIBLE
            }
        }

        // Looked up by id instead of through the binding; the ?. skips this block if the layout
        // has no such button.
        findViewById<Button>(R.id.btn_navigate_to_action)?.apply {
            setOnClickListener(ActionClickListener(2, this, this@CameraSetupHelpActivity))
            // With no label extra the label is R.string.action_show_me_how; a value that is not a
            // valid string resource makes setText throw Resources.NotFoundException.
            setText(intent.getIntExtra(EXTRA_ACTION_BTN_TEXT_RES_ID, R.string.action_show_me_how))
        }
    }

    /**
     * The transition override follows finish() so that the close animation reverses the one set in
     * start().
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(android.R.anim.fade_in, R.anim.anim_slide_out_bottom)
    }


}
