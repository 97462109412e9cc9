/*
 * Fragment that only inflates the frag_feature layout without attaching it to the container,
 * leaving that to the fragment manager; its view teardown adds nothing to the base class.
 */
package app.breathing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R

class FeatureFragment: Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_feature, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
