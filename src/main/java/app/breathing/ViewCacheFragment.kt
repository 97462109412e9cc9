/*
 * A fragment that only inflates a fixed layout and returns it unattached, for the fragment manager
 * to add. It has no binding, arguments or state, and destroying its view runs only the default
 * teardown.
 */
package app.breathing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R

class ViewCacheFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.view_cache_fragment, container, false)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
