package com.teltavio.lollipop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import app.camera.dialog.DialogHelper
import app.repository.CameraStatusHub
import app.util.MiscUtils
import com.teltavio.lollipop.camerasettings.sensor.SensorSetupActivity
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.sensorhistory.DataHistoryActivity
import com.teltavio.lollipop.sensorhistory.SensorHistoryFragment
import com.google.android.material.tabs.TabLayout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A camera's sensor readings kept on the server reach the provider and show in its sensor history; its link opens sensor set-up, where the camera shows online with its Scan. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = [WorkDeliveringJobScheduler::class])
class SensorHistoryTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun serverReadingsShowInTheCameraSensorHistory() {
        val app = RuntimeEnvironment.getApplication()
        val cameraId = homeWithNursery("sensor", JSONObject().put("signaling_host", "us_stand-in")) // the camera on its signal server
        // the camera's readings one and two hours ago (time,temperature,humidity,pm2.5,noise), as the server keeps them
        for ((hours, reading) in listOf(1 to "23.6,45,12,40", 2 to "25.2,41,14,44")) {
            val at = System.currentTimeMillis() - hours * 3_600_000L
            val record = JSONObject().put("camera_id", cameraId).put("data", "$at,$reading")
                .put("start_time_stamp", at.toString()).put("end_time_stamp", at.toString())
            val seeded = OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl + "classes/sensor_history")
                .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key")
                .post(record.toString().toRequestBody("application/json".toMediaType())).build()).execute()
            assertEquals(201, seeded.use { it.code })
        }

        // the camera list's sensor entry (CameraListFragment.onMove)
        val history = Robolectric.buildActivity(DataHistoryActivity::class.java,
            Intent(app, DataHistoryActivity::class.java).putExtra("arg_camera_id", cameraId)).setup().get()
        idleUntil {
            WorkDeliveringJobScheduler.runPending()
            app.contentResolver.query(LollipopContent.SensorRawData.sRawDataUri, null, "camera_uid = ?", arrayOf(cameraId), null)!!.use { it.count } > 0
        }
        var page: SensorHistoryFragment? = null
        idleUntil {
            page = history.supportFragmentManager.fragments.filterIsInstance<SensorHistoryFragment>().firstOrNull()
            page?.hourlyTemperatures?.contains(23f) == true // the hour's mean temperature, as the chart plots it
        }
        assertEquals(View.VISIBLE, page!!.contentLayout.visibility)
        drawScreen(history, "sensor_history"); assertOnScreen(history.findViewById(R.id.temperature_value), history.findViewById(R.id.hour_label_container))

        // then the History tab: its page syncs again (the server's rows of today go and come back through the host's
        // job service) and draws the readings as charts
        history.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        var chart: SensorHistoryFragment? = null
        idleUntil { // its loading dialog stays until the server answers
            chart = history.supportFragmentManager.findFragmentByTag("f1") as SensorHistoryFragment?
            chart?.view != null && DialogHelper.dialog == null
        }
        idleUntil {
            WorkDeliveringJobScheduler.runPending()
            chart!!.temperatureChart.values.contains(23f) && chart!!.loadingLayout.visibility == View.GONE
        }
        drawScreen(history, "sensor_history_chart")
        val tabs = history.findViewById<TabLayout>(R.id.tab_layout) // the chosen tab's title takes the highlight colour
        val titles = (0..1).map { tabs.getTabAt(it)!!.customView!!.findViewById<android.widget.TextView>(R.id.tab_title).currentTextColor }
        assertEquals(listOf(history.getColor(R.color.data_history_activity), history.getColor(R.color.crop_image_contract)), titles)
        assertOnScreen(chart!!.contentLayout, chart!!.temperatureChart, chart!!.humidityChart, chart!!.pm25Chart, chart!!.noiseChart)
        val temperature = chart!!.temperatureChart // its reading is drawn in its data set's colour
        val picture = Bitmap.createBitmap(temperature.width, temperature.height, Bitmap.Config.ARGB_8888).also { temperature.draw(Canvas(it)) }
        val pixels = IntArray(picture.width * picture.height).also { picture.getPixels(it, 0, picture.width, 0, 0, picture.width, picture.height) }
        assertTrue("the temperature chart draws no reading", pixels.contains(temperature.data.getDataSetByIndex(0).color))

        val hint = history.findViewById<android.widget.TextView>(R.id.text_learn_more) // the camera has no sensor: the hint says so, not that there is no data
        assertEquals(history.getString(R.string.sensor_history_no_sensor), hint.text.toString())
        hint.performClick()
        val setup = shadowOf(history).nextStartedActivity
        assertEquals(SensorSetupActivity::class.java.name, setup.component?.className)
        val sensors = Robolectric.buildActivity(SensorSetupActivity::class.java, setup).setup().get()
        idleUntil { sensors.supportFragmentManager.findFragmentByTag("SensorSetupFragment")?.view != null }
        // the camera answers bound, with no sensor: online, with its Scan
        idleUntil { CameraStatusHub.getInstance(app).cameraStates[cameraId]?.body?.mBindStatus == 1 }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.GONE, sensors.findViewById<View>(R.id.imageview_sensorsetup_background).visibility)
        assertEquals(View.VISIBLE, sensors.findViewById<View>(R.id.constraintlayout_sensorsetup_no_sensor).visibility)
        assertTrue(sensors.findViewById<View>(R.id.button_sensor_setup).isEnabled)
        drawScreen(sensors, "sensor_setup")

        // a reading that ends yesterday at 23:50 reaches the server today, as do two readings of today (PM2.5 61 and 83)
        val midnight = MiscUtils.truncateNowToDayUtc()
        val late = (listOf(midnight - 600_000L to 12) + listOf(7, 1).map { System.currentTimeMillis() - it * 60_000L }.zip(listOf(61, 83)))
            .map { (at, pm25) -> serverAsMaster("classes/sensor_history", JSONObject().put("camera_id", cameraId).put("data", "$at,24.1,45,$pm25,40")
                .put("start_time_stamp", at.toString()).put("end_time_stamp", at.toString())).getString("objectId") }
        // the home's sensor card opens the History tab (ClickRouter 17); back, and it opens it again
        val again = (1..2).map {
            val tab = Robolectric.buildActivity(DataHistoryActivity::class.java, Intent(app, DataHistoryActivity::class.java)
                .putExtra("arg_camera_id", cameraId).putExtra("ARG_PAGE", 1)).setup()
            idleUntil { (tab.get().supportFragmentManager.findFragmentByTag("f1")?.view != null && DialogHelper.dialog == null).also { WorkDeliveringJobScheduler.runPending() } }
            if (it == 1) tab.pause().stop().destroy()
            tab.get()
        }.last()
        val kept = app.contentResolver.query(LollipopContent.SensorRawData.sRawDataUri, arrayOf("uid"), "camera_uid = ?", arrayOf(cameraId), null)!!
            .use { rows -> generateSequence { if (rows.moveToNext()) rows.getString(0) else null }.toSet() }
        assertTrue("the phone keeps $kept", kept.containsAll(late))
        val today = again.supportFragmentManager.findFragmentByTag("f1") as SensorHistoryFragment
        idleUntil { today.pm25Chart.values.containsAll(listOf(61f, 83f)) } // today's page of the tab, as the chart plots it
        drawScreen(again, "sensor_history_late_reading")
    }
}
