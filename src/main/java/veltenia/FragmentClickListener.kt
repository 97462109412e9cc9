package veltenia

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * Click handler of a fragment's tool bar. Variant 19 is the back arrow of the log-in page, which
 * returns to the previous page.
 */
class FragmentClickListener(private val fragment: Fragment, private val variant: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (variant) {
            19 -> fragment.findNavController().navigateUp()
        }
    }
}
