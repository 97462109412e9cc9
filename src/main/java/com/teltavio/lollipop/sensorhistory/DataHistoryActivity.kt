/*
 * Shows a camera's sensor history as two pages in a ViewPager2 paired with a TabLayout, using
 * chart fragments in landscape and SensorHistoryFragment pages in portrait. The camera id from the
 * launching intent drives a cursor loader that sets the toolbar title, and it also filters
 * CameraStatusHub updates. While started, the activity listens to both the hub and the pager. Each
 * matching status update stores mBindStatus and re-runs PageChangeListener.onPageSelected, which
 * recolours the tab titles and shows or hides the no-data hint. A rotation swaps the adapter in
 * place and restores the selected page.
 */
package com.teltavio.lollipop.sensorhistory

import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.api.ApiResponse
import app.camera.dialog.DispatchListener
import app.history.ui.SensorHistoryChartFragment
import app.listeners.ClickDispatcher
import app.listeners.ViewClickDispatcher
import app.media.AppUtils
import app.repository.CameraStatusHub
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.provider.LollipopContent
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import messaging.CameraStatus

class DataHistoryActivity :
    ActionBarBaseActivity(),
    LoaderManager.LoaderCallbacks<Cursor>,
    CameraStatusHub.CameraStateListener {

    /**
     * Set in onCreate before anything reads it: the loader query, the hub calls in onStart and the
     * filter in onCameraState all depend on it.
     */
    lateinit var cameraId: String
    /**
     * Stays null until a successful status arrives for this camera; while it is null, page 1 shows
     * the no-data hint because null is not 2.
     */
    private var cameraStatus: Int? = null

    /**
     * One shared instance, so unregisterOnPageChangeCallback in onStop removes exactly the
     * callback that onStart registered.
     */
    private val pageChangeListener: PageChangeListener by lazy {
        PageChangeListener(this@DataHistoryActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.data_history_activity_2)
        // A missing extra makes onCreate throw, so callers must always pass arg_camera_id.
        val cameraId = intent.getStringExtra("arg_camera_id")
            ?: throw Exception("CameraId is null.")
        this.cameraId = cameraId
        AppUtils.saveString(this, "current_camera_uid", cameraId)
        // Loader id 0 is the only loader here; its query reads cameraId, so this call must come
        // after the assignment above.
        LoaderManager.getInstance(this).initLoader(0, null, this)

        val pager = findViewById<ViewPager2>(R.id.pager)
        pager.adapter = if (pager.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ChartPagerAdapter(this)
        } else {
            SensorPagerAdapter(this)
        }
        pager.currentItem = intent.getIntExtra("ARG_PAGE", 0)
        // Swiping is off, so pages change only through tab taps routed by the mediator below or
        // through code.
        pager.isUserInputEnabled = false

        findViewById<TextView>(R.id.text_learn_more).setOnClickListener(
            ClickDispatcher(this, 20)
        )

        TabLayoutMediator(
            findViewById(R.id.tab_layout),
            findViewById(R.id.pager),
            DispatchListener(this, 9)
        ).attach()
    }

    override fun onStart() {
        super.onStart()
        CameraStatusHub.getInstance(this).refreshCamera(cameraId)
        // Added here and removed in onStop, so the hub calls back only while the activity is
        // started.
        CameraStatusHub.getInstance(this).listeners.add(this)
        findViewById<ViewPager2>(R.id.pager)?.registerOnPageChangeCallback(pageChangeListener)
    }

    override fun onStop() {
        super.onStop()
        findViewById<ViewPager2>(R.id.pager)?.unregisterOnPageChangeCallback(pageChangeListener)
        CameraStatusHub.getInstance(this).listeners.remove(this)
    }

    override fun onCameraState(cameraId: String, response: ApiResponse<CameraStatus>) {
        // Ignores updates for other cameras and any response whose code is not 1.
        if (cameraId == this.cameraId &&
            response.code == 1
        ) {
            cameraStatus = response.body?.mBindStatus
            // Re-runs the page logic for the current page so the no-data hint reflects the new
            // status; it is posted to the UI thread because view changes must happen there.
            runOnUiThread { findViewById<ViewPager2>(R.id.pager)?.let { pageChangeListener.onPageSelected(it.currentItem) } }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        findViewById<ViewPager2>(R.id.pager)?.let { viewPager ->
            val position = viewPager.currentItem
            viewPager.adapter =
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ChartPagerAdapter(this)
                } else {
                    SensorPagerAdapter(this)
                }
            // Posted so the restore runs after the pager has taken the new adapter; false jumps to
            // the page without the scroll animation.
            viewPager.post { viewPager.setCurrentItem(position, false) }
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val uri = LollipopContent.BabyCamera.sCameraUri
        val selectionArgs = arrayOf<String>(cameraId)
        // Selects all columns of the camera rows whose uid equals cameraId, with no sort order.
        return CursorLoader(applicationContext, uri, null, "uid = ?", selectionArgs, null)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        // Rewinds so every row is read even if the cursor was moved earlier, as when the loader
        // delivers the same cursor again.
        cursor.moveToPosition(-1)
        while (cursor.moveToNext()) {
            val camera = LollipopContent.BabyCamera(cursor)
            // If several rows match, the last row's name wins; if none match, the title is left as
            // it was.
            toolbarHelper.setTitle(camera.mName)
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {}

    override fun onContentViewReady() {
        toolbarHelper.showLeftIcon(R.drawable.round_arrow_back_black_24)
        toolbarHelper.setLeftActionClickListener(
            ViewClickDispatcher(this, 29)
        )
        toolbarHelper.setTitleRes(R.string.data_history_activity_title)
    }

    /**
     * Portrait pages: each position becomes a SensorHistoryFragment with ARG_PAGE set to that
     * position, so position 1 gives ARG_PAGE 1.
     */
    inner class SensorPagerAdapter(activity: AppCompatActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            val fragment = SensorHistoryFragment()
            fragment.arguments = bundleOf("ARG_PAGE" to position)
            return fragment
        }
    }

    /**
     * Landscape counterpart of SensorPagerAdapter, building SensorHistoryChartFragment pages the
     * same way.
     */
    inner class ChartPagerAdapter(activity: AppCompatActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            val fragment = SensorHistoryChartFragment()
            fragment.arguments = bundleOf("ARG_PAGE" to position)
            return fragment
        }
    }

    /**
     * Holds the activity directly and reads its private cameraStatus, so it only acts on that
     * activity's views.
     */
    class PageChangeListener(private val activity: DataHistoryActivity) : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Colours the selected tab's title with crop_image_contract and every other title with
            // data_history_activity; tabs without a custom view or a tab_title are skipped.
            val tabLayout: TabLayout? = activity.findViewById(R.id.tab_layout)

            tabLayout?.let { tabs ->
                (0..tabs.tabCount).forEach { tabIndex ->
                    tabs.getTabAt(tabIndex)?.customView?.findViewById<TextView>(R.id.tab_title)?.let { textView ->
                        textView.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                if (tabIndex == position) R.color.crop_image_contract else R.color.data_history_activity
                            )
                        )
                    }
                }
            }

            // The no-data hint is shown on the second page unless the camera status is 2
            activity.findViewById<ConstraintLayout>(R.id.sensor_no_data)?.visibility =
                if (position == 1 &&
                    activity.cameraStatus != 2
                ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }

    companion object
}
