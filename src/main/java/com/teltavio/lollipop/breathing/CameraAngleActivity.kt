/*
 * Hosts a fragment container and keeps the camera id given by whoever started it. createIntent
 * writes the "CAMERA_ID" and "is_navigate_from_subscription" extras, and onCreate reads
 * "CAMERA_ID" back into cameraId after checking that the container view exists.
 */
package com.teltavio.lollipop.breathing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.CameraAngleActivityBinding

class CameraAngleActivity : AppCompatActivity() {

    companion object {

        /**
         * The extra keys must match the ones onCreate reads; a null cameraId is stored as-is and
         * becomes "" on the receiving side.
         */
        fun createIntent(context: Context?, cameraId: String?, isComeFromSubscription: Boolean): Intent {
            val intent = Intent(context, CameraAngleActivity::class.java)
            intent.putExtra("CAMERA_ID", cameraId)
            intent.putExtra("is_navigate_from_subscription", isComeFromSubscription)
            return intent
        }
    }

    private lateinit var binding : CameraAngleActivityBinding

    /**
     * Never null: an absent or null extra becomes the empty string.
     */
    lateinit var cameraId: String
        private set

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.camera_angle_activity, null, false)
        val fragmentContainer = view.findViewById<FragmentContainerView>(R.id.fragmentContainerView)
        // Throws before binding, so setContentView is never reached without the container.
        if (fragmentContainer == null) {
            val resourceName = view.resources.getResourceName(R.id.fragmentContainerView)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        binding = CameraAngleActivityBinding.bind(view)
        cameraId = intent.getStringExtra("CAMERA_ID") ?: ""

        setContentView(binding.root)
    }


}
