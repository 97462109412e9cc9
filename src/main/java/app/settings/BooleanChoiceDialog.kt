/*
 * Shows a dialog with two radio buttons for the isLocalNetworkEnabled flag of the lazily loaded
 * networkStore, checking the button that matches the current value and giving each button its own
 * click listener.
 */
package app.settings

import android.app.Dialog
import android.os.Bundle
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.diary.ClickDispatcher
import app.diary.MultiClickListener
import app.repository.CameraPreferences
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R

/**
 * Dialog that requests a yes or no choice from the user
 */
class BooleanChoiceDialog : DialogFragment() {

    /**
     * Lazy, so the store is looked up only on first use; requireContext throws if that happens
     * before the fragment is attached.
     */
    val settings: CameraPreferences by lazy { LollipopApplication.getInstance(requireContext())
        .networkStore }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = activity?.let {
            val inflater = it.layoutInflater
            // No parent is passed because the view is handed to the AlertDialog through setView
            // rather than attached here.
            val contentView = inflater.inflate(R.layout.dialog_boolean_choice, null)

            val settingsFlag = settings.isLocalNetworkEnabled
            val trueButton = contentView.findViewById<RadioButton>(R.id.radio_connect_local)
            // Exactly one button starts checked: true checks the local button, false checks the
            // internet one.
            if (settingsFlag) {
                trueButton.isChecked = true
            }
            trueButton.setOnClickListener(ClickDispatcher(this, 5))

            val falseButton = contentView.findViewById<RadioButton>(R.id.radio_connect_over_internet)
            if (!settingsFlag) {
                falseButton.isChecked = true
            }
            falseButton.setOnClickListener(MultiClickListener(this, 15))

            AlertDialog.Builder(it)
                .setView(contentView)
                .create()
        }

        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val DEFAULT_CHOICE = 0
    }
}
