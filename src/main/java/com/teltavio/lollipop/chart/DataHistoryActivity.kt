/*
 * Shows a two-page, tabbed pager for one camera, whose id arrives as an intent extra, and picks
 * the fragment type by screen orientation. onCreate stores the camera id, starts a cursor loader
 * whose rows set the toolbar subtitle, and builds the pager with tab titles and swiping disabled.
 * Between onStart and onStop the activity receives CameraRepository updates and page-change
 * events. Both paths share sensorStatus and apply one rule: the sensor_no_data view is visible
 * only on page 1 while the status isn't 2. On a configuration change the adapter is replaced and
 * the previous page restored.
 */
package com.teltavio.lollipop.chart

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import messaging.CameraStatus
import com.teltavio.lollipop.provider.LollipopContent
import app.repository.CameraRepository
import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity.IntentFactory
import com.teltavio.lollipop.utils.PreferenceUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.data_history_activity.*

class DataHistoryActivity : ActionBarBaseActivity(),
        LoaderManager.LoaderCallbacks<Cursor>,
        CameraRepository.CameraListener {

    companion object {
        /**
         * Sets only the camera id, so onCreate's default of 0 opens the first tab.
         */
        fun createIntent(context: Context, cameraId: String): Intent {
            val intent = Intent(context, DataHistoryActivity::class.java)
            intent.putExtra("arg_camera_id", cameraId)
            return intent
        }

        /**
         * Adds the starting page under "ARG_PAGE", which onCreate passes to setCurrentItem; a
         * value of 1 opens the second tab.
         */
        fun createPageIntent(context: Context, cameraId: String, page: Int): Intent {
            val intent = Intent(context, DataHistoryActivity::class.java)
            intent.putExtra("arg_camera_id", cameraId)
            intent.putExtra("ARG_PAGE", page)
            return intent
        }
    }

    private lateinit var cameraId: String
    // Last sensor status from a successful repository update; it stays null until one arrives, and
    // both visibility checks read it.
    private var sensorStatus: Int? = null
    override fun setupToolbar() {
        mToolbar.setLeftActionIcon(R.drawable.ic_action_back)
        mToolbar.setLeftActionClickListener(View.OnClickListener { finish() })
        mToolbar.setTitle(R.string.action_view_history)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Replacing the adapter resets the pager, so the current index is read first and restored
        // afterwards through a runnable posted to the pager, which runs after this method returns
        // rather than immediately.
        pager?.let {
            // Observe the current page
            val currentPage = it.getCurrentItem()

            // Swap the adapter for the new orientation
            pager?.run {
                // Both adapters report two pages, so the saved index stays in range after the
                // swap.
                adapter =
                        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)
                            PortraitPagerAdapter(this@DataHistoryActivity)
                        else
                            LandscapePagerAdapter(this@DataHistoryActivity)

                // Set the current page
                post(PageSetRunnable(this, currentPage))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.data_history_activity)
        // The id must be present; both companion factory methods put it under this key.
        cameraId = intent.getStringExtra("arg_camera_id")
        PreferenceUtils.SaveCameraId(this, cameraId)
        // Loader id 0 with this activity as callbacks; results arrive in onLoadFinished.
        supportLoaderManager.initLoader(0, null, this)

        pager.let {
            val config = it.resources.configuration
            it.adapter =
                    if (config.orientation != Configuration.ORIENTATION_LANDSCAPE)
                        PortraitPagerAdapter(this)
                    else
                        LandscapePagerAdapter(this)

            // Reads the page passed by createPageIntent, defaulting to 0 when the extra is absent.
            it.setCurrentItem(intent.getIntExtra("ARG_PAGE", 0))

            // Disable scrolling between fragments
            it.isUserInputEnabled = false
        }

        text_learn_more.setOnClickListener {
            startActivity(IntentFactory.NavigationIntents.createHistoryIntent(this, cameraId))
        }

        // Each tab gets a custom layout whose title_tab text is the summary label for position 0
        // and the history label for position 1; pageChangeCallback later recolors these same text
        // views.
        TabLayoutMediator(tab_layout, pager,
                TabLayoutMediator.OnConfigureTabCallback { tab, position ->
                    tab.setCustomView(R.layout.tab_item)
                    tab.customView?.findViewById<TextView>(R.id.title_tab)?.let {
                        it.text = when (position) {
                            0 -> getString(R.string.label_summary)
                            1 -> getString(R.string.label_history)
                            else -> "unknown"
                        }
                    }
                }).attach()
    }

    override fun onStart() {
        super.onStart()

        // Asks the repository to track this camera before the listener is added below.
        CameraRepository.get(this).subscribe(cameraId)

        // The listener is removed in onStop, so updates that arrive while the activity is stopped
        // don't reach onResourceChanged.
        CameraRepository.get(this).listeners.add(this)

        // Register page change listener
        pager?.run {
            registerOnPageChangeCallback(pageChangeCallback)
        }
    }

    override fun onStop() {
        super.onStop()

        // Unregister page change listener
        pager?.run {
            unregisterOnPageChangeCallback(pageChangeCallback)
        }

        CameraRepository.get(this).listeners.remove(this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {

        // Selects BabyCamera rows whose uid equals this activity's camera id, with default columns
        // and order.
        return CursorLoader(applicationContext,
                LollipopContent.BabyCamera.CONTENT_URI,
                null,
                "uid = ?",
                arrayOf(cameraId),
                null)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        // Rewinds the cursor so the loop starts at the first row even if the cursor was read
        // before.
        data.moveToPosition(-1)

        while (data.moveToNext()) {
            val babyCamera = LollipopContent.BabyCamera(data)
            // Each row overwrites the subtitle, so with several matches the last row's name is
            // shown.
            mToolbar.setSubtitle(babyCamera.name)
        }
    }

    override fun onResourceChanged(cameraId: String, resource: Resource<CameraStatus>) {
        // The repository notifies every listener, so updates for other cameras are ignored here.
        if (cameraId != this.cameraId) return

        // Loading or error resources leave sensorStatus and the view as they were.
        if (resource.status == Resource.ResourceStatus.SUCCESS) {
            sensorStatus = resource.data?.sensorStatus
            // The visibility change runs on the UI thread, because it touches views.
            runOnUiThread {
                // Determine expected visibility
                val targetVisibility =
                        // Which page are we looking at?
                        if (pager?.run { currentItem == 1 } == true) {
                            sensorStatus.let {
                                // For example, a status of 2 hides the view, while null or any
                                // other value, such as 0, shows it.
                                if (it == null || it != 2) View.VISIBLE
                                else View.GONE
                            }
                        } else {
                            View.GONE
                        }

                findViewById<ConstraintLayout>(R.id.sensor_no_data)?.run {
                    visibility = targetVisibility
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    // Lazy, so onStart and onStop register and unregister the same instance.
    private val pageChangeCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Update color of tab texts
                findViewById<TabLayout>(R.id.tab_layout)?.let {
                    // The selected tab's title is set to full white and the others to the 60
                    // variant.
                    for (i in 0..it.tabCount) {
                        it.getTabAt(i)?.customView?.findViewById<TextView>(R.id.title_tab)?.setTextColor(
                                ContextCompat.getColor(
                                        this@DataHistoryActivity,
                                        // Pick different color depending on whether this is the selected tab
                                        if (position == i) R.color.colorWhite
                                        else R.color.colorWhite_60))
                    }
                }

                // The no-data view is shown only on the second page while the sensor status isn't 2
                findViewById<ConstraintLayout>(R.id.sensor_no_data)?.run {
                    // Same rule as onResourceChanged, but it uses the newly selected position
                    // instead of reading currentItem.
                    val targetVisibility =
                            if (position == 1) sensorStatus.let {
                                if (it == null || it != 2) View.VISIBLE
                                else View.GONE
                            }
                            else View.GONE

                    visibility = targetVisibility
                }
            }
        }
    }

    // Carries the pager and the target index, so the page is set when the posted runnable runs.
    private class PageSetRunnable(val pager: ViewPager2, val page: Int) : Runnable {
        override fun run() {
            pager.setCurrentItem(page)
        }

    }

    // Both portrait pages are ChartPageFragment instances, told apart only by the ARG_PAGE
    // argument holding their position.
    inner class PortraitPagerAdapter(fa: AppCompatActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int {
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            val fragment = ChartPageFragment()

            fragment.arguments = Bundle().apply {
                putInt("ARG_PAGE",
                        position)
            }

            return fragment
        }
    }

    // Mirrors the portrait adapter, but each page is a SummaryPageFragment, again keyed by
    // ARG_PAGE.
    inner class LandscapePagerAdapter(fa: AppCompatActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int {
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            val fragment = SummaryPageFragment()

            fragment.arguments = Bundle().apply {
                putInt("ARG_PAGE",
                        position)
            }

            return fragment
        }

    }


}
