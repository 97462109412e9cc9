/*
 * Hosts a screen keyed by a baby's id and name: both are read from the launch Intent extras and
 * copied into SelectFaceViewModel's note and babyName, where code using that model can read them.
 * createIntent writes the same two extra keys that onCreate reads, so starting the activity
 * through it keeps the keys in step. The action bar gets a back arrow whose click goes to
 * ViewClickDispatcher, and other code can swap the right icon for text or hide the arrow.
 */
package com.teltavio.lollipop.babyalbum

import app.camera.dialog.ActionBarController
import app.listeners.SelectFaceViewModel
import app.listeners.ViewClickDispatcher
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.ActivityAiMagicBinding

class AiMagicActivity : AppCompatActivity() {
    private lateinit var babyId: String
    private lateinit var babyName: String
    lateinit var actionBarController: ActionBarController
    lateinit var activityViewModel: SelectFaceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAiMagicBinding.inflate(layoutInflater, null, false)
        val root = binding.root
        activityViewModel = ViewModelProvider(this).get(SelectFaceViewModel::class.java)
        // A missing extra or null Intent becomes an empty string, so the lateinit fields are
        // always set.
        babyId = intent?.getStringExtra("extra_key_baby_id").orEmpty()
        babyName = intent?.getStringExtra("extra_key_baby_name").orEmpty()
        val viewModel = activityViewModel
        viewModel.note = babyId
        viewModel.babyName = babyName
        setContentView(root)
        actionBarController = ActionBarController(this, findViewById(R.id.action_bar))
        actionBarController.showLeftIcon(R.drawable.arrow)
        actionBarController.setLeftActionClickListener(ViewClickDispatcher(this, 0))
    }

    /**
     * The right icon is blanked with a transparent image and hidden while keeping its space, and
     * the text is shown in its place.
     */
    fun showTitle(text: String) {
        val controller = actionBarController
        val rightIcon = controller.rightIcon
        rightIcon.setImageResource(android.R.color.transparent)
        controller.rightIcon.visibility = View.INVISIBLE
        controller.rightText.text = text
        controller.rightText.visibility = View.VISIBLE
    }

    /**
     * Hides the back arrow while [hide] holds (an upload or a navigation is under way), else shows it.
     */
    fun leftIconIsFalse(hide: Boolean) {
        if (hide) actionBarController.hideLeftIcon() else actionBarController.showLeftIcon(R.drawable.arrow)
    }

    companion object IntentFactory {
        /**
         * The extra keys here must match those read in onCreate, or the id and name arrive empty.
         */
        fun createIntent(context: Context?, babyId: String, babyName: String): Intent {
            val intent = Intent(context, AiMagicActivity::class.java)
            intent.putExtra("extra_key_baby_id", babyId)
            intent.putExtra("extra_key_baby_name", babyName)
            return intent
        }
    }
}
