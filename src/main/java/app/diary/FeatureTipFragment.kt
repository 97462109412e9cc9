/*
 * Fills a tip page's title and content text for one of four positions taken from its arguments.
 * Views are looked up through a per-fragment cache, which is cleared when the view is destroyed.
 */
package app.diary

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R

class FeatureTipFragment : Fragment(R.layout.small_notif_permission_layout) {
    private val viewCache = mutableMapOf<Int, View>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a position argument, the page stays as inflated. Positions other than 0 to 3
        // also leave it unchanged.
        val pos = arguments?.takeIf { it.containsKey("position") }?.getInt("position") ?: return
        when (pos) {
            0 -> {
                (findCachedView(R.id.feature_title) as TextView).text = getString(R.string.diary_notice_token_about)
                (findCachedView(R.id.feature_content) as TextView).text = getString(R.string.diary_notice_token_desc)
            }
            1 -> {
                (findCachedView(R.id.feature_title) as TextView).text = getString(R.string.diary_use_token)
                (findCachedView(R.id.feature_content) as TextView).text = getString(R.string.diary_use_token_desc)
            }
            2 -> {
                (findCachedView(R.id.feature_title) as TextView).text = getString(R.string.diary_how_to_apply)
                (findCachedView(R.id.feature_content) as TextView).text = getString(R.string.diary_how_to_apply_desc)
            }
            3 -> {
                (findCachedView(R.id.feature_title) as TextView).text = getString(R.string.diary_consume_token)
                (findCachedView(R.id.feature_content) as TextView).text = getString(R.string.diary_consume_token_desc)
            }
        }
    }

    /**
     * Returns the cached view for this id. Otherwise it looks the view up in the current view and
     * caches any match. It returns null when neither holds it.
     */
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache means no view from the destroyed hierarchy is reused after the view
        // is recreated.
        viewCache.clear()
    }

    companion object {
        fun newInstance(position: Int) = FeatureTipFragment().apply {
            arguments = Bundle().apply { putInt("position", position) }
        }
    }
}
