/*
 * Shows an eleven-page swipeable tutorial in a full-screen dialog with no title bar. onCreate sets
 * the style, and onViewCreated wires the close image and the action button to dispatchers and
 * attaches a ViewPager that builds one TutorialPageFragment per index. The dialog listens to its
 * own pager and relabels the action button on every scroll, giving the final page a different
 * label.
 */
package app.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.listeners.ClickDispatcher
import app.listeners.ViewClickDispatcher
import com.teltavio.lollipop.R

class TutorialDialogFragment : DialogFragment(), ViewPager.OnPageChangeListener {
    /**
     * Pages live in the child fragment manager, so this dialog owns them; the state adapter may
     * destroy off-screen pages and call getItem again for the same index.
     */
    inner class PageAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
        override fun getCount(): Int {
            // Must match the indexes TutorialPageFragment handles (0 to 10) and the last-page
            // check in onPageScrolled.
            return 11
        }

        override fun getItem(position: Int): Fragment {
            val fragment: Fragment = TutorialPageFragment()
            val bundle = Bundle()
            // The framework restores the arguments bundle with the fragment, so a recreated page
            // still knows its index.
            bundle.putInt("position", position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // ViewPager passes the leftmost visible page. Dragging from 9 to 10 keeps position 9 until
        // the pager settles on 10. Dragging back from 10 turns position to 9 at once, so the
        // default label returns immediately.
        val actionButton: Button = requireView().findViewById<Button>(R.id.button_action)
        // The last page (index 10) shows a different action label
        actionButton.text = if (position == 10) getString(R.string.tutorial_dialog_fragment_text_2) else getString(R.string.tutorial_dialog_fragment_text)
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before the dialog is built; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.tutorial_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val closeButton: ImageView = requireView().findViewById<ImageView>(R.id.close)
        closeButton.setOnClickListener(ViewClickDispatcher(this, 10))
        val viewPager: ViewPager = requireView().findViewById<ViewPager>(R.id.view_pager)!!
        viewPager.adapter = PageAdapter(childFragmentManager)
        viewPager.addOnPageChangeListener(this)
        val actionButton: Button = requireView().findViewById<Button>(R.id.button_action)
        actionButton.setOnClickListener(ClickDispatcher(this, 9))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val initialPage: Int = 0
    }
}
