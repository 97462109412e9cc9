/*
 * Builds a ringtone list and hands it to SessionListAdapter2 together with the stored choice. The
 * list holds three bundled app sounds, then silent, the default alarm and the alarm tones that
 * RingtoneManager lists. The host context must implement OnRingtonePickerInteractionListener, or
 * attach throws. The adapter gets that listener, and the fragment itself sends null to it on every
 * pause.
 */
package app.settings

import android.content.Context
import android.media.RingtoneManager
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.media.AppUtils
import com.teltavio.lollipop.R
import com.google.android.material.appbar.MaterialToolbar
import java.util.ArrayList

/**
 * A fragment representing a list of Items.
 */
class RingtonePickerFragment : Fragment(R.layout.fragment_ringtone_picker) {
    /**
     * Set only in onAttach and cleared in onDetach; onViewCreated passes its current value to the
     * adapter.
     */
    private var listener: OnRingtonePickerInteractionListener? = null
    private val cache: MutableMap<Any, Any> = mutableMapOf()

    /**
     * The package name is fixed in the string, so it must match the installed application id for
     * these android.resource URIs to resolve.
     */
    fun resourceUri(resourceId: Int): String {
        return "android.resource://com.teltavio.lollipop/$resourceId"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the listener interface cannot attach this fragment at all.
        if (context is OnRingtonePickerInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                "$context must implement OnRingtonePickerInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPause() {
        super.onPause()
        // Null is sent on every pause, whether or not a ringtone was picked, so the host receives
        // it each time the picker is backgrounded or closed.
        listener?.onRingtoneSelected(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: MaterialToolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            // Popping the fragment pauses it, so back navigation also triggers the null report in
            // onPause.
            parentFragmentManager.popBackStack()
        }
        val list = view.findViewById<RecyclerView>(R.id.list)
        val context = requireContext()

        // Init ringtone data
        val ringtones = RingtoneManager(context)
        // Order here is display order, and the header rows and the trailing type 2 row carry an
        // empty uri.
        val items = ArrayList<RingtoneItem>()

        // App default ringtones (type 0 is a header, type 1 a selectable ringtone)
        items.add(
            RingtoneItem(
                type = 0,
                uri = "",
                title = getString(R.string.app_default_ringtones)
            )
        )
        items.add(
            RingtoneItem(
                type = 1,
                uri = resourceUri(R.raw.cheerful),
                title = getString(R.string.ringtone_name_cheerful_corporate)
            )
        )
        items.add(
            RingtoneItem(
                type = 1,
                uri = resourceUri(R.raw.ukulele),
                title = getString(R.string.ringtone_name_cute_ukulele)
            )
        )
        items.add(
            RingtoneItem(
                type = 1,
                uri = resourceUri(R.raw.waltz),
                title = getString(R.string.ringtone_name_parisian_waltz)
            )
        )

        // System ringtones
        items.add(
            RingtoneItem(
                type = 0,
                uri = "",
                title = getString(R.string.system_ringtones)
            )
        )
        items.add(
            RingtoneItem(
                type = 1,
                uri = getString(R.string.ringtone_uri_mute),
                title = getString(R.string.ringtone_silent)
            )
        )
        // This uses the same URI and title as the fallbacks read below, so when nothing is saved,
        // selectedItem equals this row.
        items.add(
            RingtoneItem(
                type = 1,
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(),
                title = getString(R.string.pref_ringtone_default)
            )
        )
        // A failure while reading the cursor is logged and swallowed; rows added before it stay,
        // and the trailing type 2 row is still appended.
        try {
            ringtones.setType(RingtoneManager.TYPE_ALARM)
            val cursor = ringtones.cursor
            // getRingtoneUri takes the cursor's current position, so each row pairs a title with
            // the URI at the same index.
            while (cursor.moveToNext()) {
                items.add(
                    RingtoneItem(
                        type = 1,
                        title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX),
                        uri = ringtones.getRingtoneUri(cursor.position).toString()
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Empty item at the end of the list
        items.add(RingtoneItem(type = 2, uri = "", title = ""))
        // Currently selected ringtone
        val ringtoneUri = AppUtils.getStringPrefOrDefault(
            requireContext(),
            "ringtone_uri",
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString()
        )
        // URI and name are stored separately, and equals also compares title, so the stored choice
        // matches a row only when both agree.
        val ringtoneName = AppUtils.getStringPrefOrDefault(
            requireContext(),
            "ringtone_name",
            getString(R.string.pref_ringtone_default)
        )

        // Display items
        val selectedItem = RingtoneItem(
            type = 1, uri = ringtoneUri, title = ringtoneName
        )
        // The adapter keeps the listener reference taken here; onDetach later clears only the
        // fragment's own field.
        list.adapter = SessionListAdapter2(items, selectedItem, listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Entries never carry over into a view recreated later.
        cache.clear()
    }

    companion object

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnRingtonePickerInteractionListener {
        /**
         * Receives the chosen item, or null from this fragment's onPause.
         */
        fun onRingtoneSelected(ringtoneItem: RingtoneItem?)
    }
}
