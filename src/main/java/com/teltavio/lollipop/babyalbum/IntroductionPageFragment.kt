package com.teltavio.lollipop.babyalbum

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * Introduction page of the AI album. Its buttons mark the introduction as seen and close it; the
 * photo permission result comes back through the app's callback dispatcher.
 */
class IntroductionPageFragment : Fragment() {

    // The page's view while it is shown, null otherwise
    var binding: View? = null
    lateinit var alertDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An unshown placeholder, so isShowing can be read before the first real dialog
        alertDialog = AlertDialog.Builder(requireContext()).create()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = view
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    // Remembers that the introduction was shown, so it is not offered again
    fun markIntroductionSeen() {
        requireContext().getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE)
            .edit().putBoolean(PREF_INTRODUCTION_SEEN, true).apply()
    }

    fun closeIntroduction() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Positive button of the "photos not allowed" dialog: opens the app's system settings so the
     * user can grant photo access there.
     */
    class PhotoPermissionListener(private val fragment: IntroductionPageFragment) : () -> Unit {
        override fun invoke() {
            val context = fragment.context ?: return
            fragment.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            )
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
        @JvmField
        val initMarker = 0
        const val PREF_INTRODUCTION_SEEN = "ai_album_introduction_seen"
    }
}
