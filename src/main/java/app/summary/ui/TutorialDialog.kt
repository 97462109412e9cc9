/*
 * Shows a five-page swipeable tutorial in a dialog fragment, using a ViewPager2 filled by the
 * inner TutorialAdapter and tracked by a worm dots indicator. On phones it locks the activity to
 * portrait while its view exists and releases the lock when the view is destroyed. The last page
 * swaps the next button for start and close buttons. Its highlighted first line depends on whether
 * the selected camera has playbacks, which is read once when the view is created.
 */
package app.summary.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.cameraview.CameraViewModel
import app.melvavex.ClickRouter
import com.teltavio.lollipop.R
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import com.google.android.material.color.MaterialColors

class TutorialDialog : DialogFragment() {

    /**
     * Scoped to the hosting activity, so the selected camera is the one the camera screen shares.
     */
    val viewModel: CameraViewModel by activityViewModel()

    /**
     * Must be set in onViewCreated before the pager binds the last page, which reads it.
     */
    var isCvrActive = false
    /**
     * lateinit, so any access before onViewCreated throws.
     */
    lateinit var startButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it happens in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AppThemeNightMode)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (!requireContext().resources.getBoolean(R.bool.isTablet)) {
            // Only phones are locked; tablets keep their current orientation.
            requireActivity().requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
        }
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (!requireContext().resources.getBoolean(R.bool.isTablet)) {
            // Resets to unspecified rather than to whatever orientation was requested before the
            // dialog opened.
            requireActivity().requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null selected camera counts as having no playbacks.
        isCvrActive = viewModel.selectedCamera.value?.hasPlaybacks() ?: false

        startButton = view.findViewById(R.id.button_start)
        val nextButton = view.findViewById<Button>(R.id.tutorial_next_button)
        val closeButton = view.findViewById<Button>(R.id.tutorial_close_button)
        val viewPager = view.findViewById<ViewPager2>(R.id.tutorial_page)

        viewPager.adapter = TutorialAdapter()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // INVISIBLE keeps the next button's layout space, while start and close use GONE
                // and collapse on earlier pages.
                nextButton.visibility = if (position == 4) View.INVISIBLE else View.VISIBLE
                startButton.visibility = if (position == 4) View.VISIBLE else View.GONE
                closeButton.visibility = if (position == 4) View.VISIBLE else View.GONE
            }
        })
        val indicator = view.findViewById<WormDotsIndicator>(R.id.tutorial_page_indicator)
        indicator.setViewPager2(viewPager)

        // The button is invisible on the last page, and ViewPager2 clamps currentItem to the valid
        // range anyway.
        nextButton.setOnClickListener { viewPager.currentItem = viewPager.currentItem + 1 }

        startButton.setOnClickListener(ClickRouter(this, 18))
        closeButton.setOnClickListener { dismiss() }
    }

    /**
     * Closes the dialog; the view argument is not used.
     */
    private fun onStartClick(ignored: View) {
        dismiss()
    }

    inner class TutorialAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Fixed at five, matching the position 4 checks in the page-change callback.
         */
        override fun getItemCount() = 5

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.tutorial_fragment,
                parent,
                false
            )
            // All pages share one layout, and an anonymous holder is enough because binding looks
            // its views up directly.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each position fills the shared image and text views; other positions are left
            // untouched.
            val context = holder.itemView.context
            when (position) {
                0 -> {
                    holder.itemView.findViewById<ImageView>(R.id.image)
                            .setImageResource(R.drawable.tutorial1)
                    holder.itemView.findViewById<TextView>(R.id.text)
                            .text = context.getString(R.string.tutorial1_panel1_text)
                }

                1 -> {
                    holder.itemView.findViewById<ImageView>(R.id.image)
                            .setImageResource(R.drawable.tutorial2)
                    holder.itemView.findViewById<TextView>(R.id.text).run {
                        // Only the middle string is coloured with the theme's colorAccent;
                        // INCLUSIVE_EXCLUSIVE would extend the colour to text inserted at its
                        // start but not at its end.
                        text = SpannableStringBuilder()
                                .append(context.getString(R.string.tutorial1_panel2_text1))
                                .append(
                                    context.getString(R.string.tutorial1_panel2_text2_hightlight),
                                    ForegroundColorSpan(MaterialColors.getColor(this, R.attr.colorAccent)),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                                .append(context.getString(R.string.tutorial1_panel2_text3))
                    }
                }

                2 -> {
                    holder.itemView.findViewById<ImageView>(R.id.image)
                        .setImageResource(R.drawable.tutorial3)
                    holder.itemView.findViewById<TextView>(R.id.text)
                        .text = context.getString(R.string.tutorial1_panel3_text)
                }

                3 -> {
                    holder.itemView.findViewById<ImageView>(R.id.image)
                        .setImageResource(R.drawable.tutorial4)
                    holder.itemView.findViewById<TextView>(R.id.text)
                        .text = context.getString(R.string.tutorial1_panel4_text)
                }

                4 -> {
                    holder.itemView.findViewById<ImageView>(R.id.image)
                            .setImageResource(R.drawable.tutorial5)
                    // Uses the fragment's getString, which needs it attached, and picks the
                    // with-thumbnails text when isCvrActive is true.
                    holder.itemView.findViewById<TextView>(R.id.text).run {
                        // The highlight also covers the line break
                        text = SpannableStringBuilder()
                            .append(
                                (if (isCvrActive)
                                    getString(R.string.tutorial1_panel5_text1_with_thumbnails)
                                else
                                    getString(R.string.tutorial1_panel5_text1_without_thumbnails)) + "\n",
                                ForegroundColorSpan(MaterialColors.getColor(this, R.attr.colorAccent)),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            .append(context.getString(R.string.tutorial1_panel5_text2))
                    }
                }
            }
        }
    }
}
