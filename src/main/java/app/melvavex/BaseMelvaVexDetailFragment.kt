/*
 * Serves as a base for detail screens that report dismissal and edit-mode changes to their parent
 * fragment. Because onAttach is final, every subclass binds the listener before use, and the
 * cached view map is emptied when the view is destroyed.
 */
package app.melvavex

import android.content.Context
import androidx.fragment.app.Fragment
import java.util.LinkedHashMap

/**
 * Detail fragments must be children of a fragment that implements MelvaVexDetailListener, not
 * of the host activity.
 */
abstract class BaseMelvaVexDetailFragment : Fragment() {
    interface MelvaVexDetailListener {
        fun onDetailDismissed()
        fun onEditModeChanged(enabled: Boolean)
    }

    private val cachedViews = LinkedHashMap<Any, Any>()

    private lateinit var babyDetailListener: MelvaVexDetailListener

    final override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only the parent fragment is checked, so a detail fragment placed anywhere else throws at
        // attach time.
        if (parentFragment is MelvaVexDetailListener) {
            babyDetailListener = parentFragment as MelvaVexDetailListener
        } else {
            throw RuntimeException("$context must implement IMelvaVexDetailListener")
        }
    }

    fun requireBabyDetailListener(): MelvaVexDetailListener {
        return babyDetailListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    open fun clearCachedViews() {
        cachedViews.clear()
    }
}
