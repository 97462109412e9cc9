/*
 * Robolectric tests of the app's local camera data, each with a fresh Koin graph. The provider
 * test drives the content resolver directly and counts observer callbacks on two camera views. The
 * plan tests build BabyCamera objects from server-shaped JSON and compare five feature gates. The
 * snapshot and event-sync tests work through DAOs and EventRepository fetched from GlobalContext.
 * The title test switches preference flags between calls, so its assertions depend on running in
 * order.
 */
package com.teltavio.lollipop

import app.media.formatIsoDate
import app.repository.EventRepository
import com.teltavio.lollipop.data.AppDatabase
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.data.Snapshot
import com.teltavio.lollipop.provider.LollipopContent.BabyCamera
import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.provider.LollipopContent.SensorRawData
import com.teltavio.lollipop.provider.LollipopContent.SharedUser
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Rules on a camera's local data: the provider's camera-delete cascade, batch rollback and view notifications; paid
 * features only from an unexpired Care or free plan; the event sync's type bits, late-upload date and expiry; an
 * inbox event's title from its first shown type and thresholds.
 */
@RunWith(RobolectricTestRunner::class)
class CameraDataRulesTest {
    /**
     * stopKoin clears the global Koin context after every test, so the next test's application
     * start can register its own graph.
     */
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun providerCascadesACameraDeleteAndRollsBackAFailedBatch() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val changes = mutableMapOf<Uri, Int>()
        // Each view gets an observer that counts its onChange calls under that view's Uri;
        // notifyForDescendants is false, so only notifications on that exact Uri are counted.
        for (view in listOf(LollipopContent.cameraWithSharedUserUri, LollipopContent.cameraWithBabyUri)) {
            resolver.registerContentObserver(view, false, object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(self: Boolean) { changes[view] = (changes[view] ?: 0) + 1 }
            })
        }
        for (cam in listOf("camA", "camB")) resolver.insert(BabyCamera.sCameraUri, ContentValues().apply { put("uid", cam); put("name", cam) })
        // Observer callbacks are posted to the main looper and run only when it is idled; the
        // expected count of 1 for two inserts means each view is told once for both rows within
        // this 300 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("both camera views told once for the two rows", mapOf(LollipopContent.cameraWithSharedUserUri to 1, LollipopContent.cameraWithBabyUri to 1), changes)

        fun sensor(uid: String, cam: String) = ContentValues().apply { put("uid", uid); put("camera_uid", cam); put("data", "0,23,45,12,40") }
        // Reads the uid column sorted by uid until moveToNext fails; use closes the cursor, and
        // the !! fails the test if the query returns null.
        fun uids(uri: Uri) = resolver.query(uri, arrayOf("uid"), null, null, "uid")!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertEquals(2, resolver.bulkInsert(SensorRawData.sRawDataUri, arrayOf(sensor("s1", "camA"), sensor("s2", "camB"))))
        // Re-inserting uid s1 is counted as one stored row, and the later listing still holds a
        // single s1.
        assertEquals("a row with a stored uid replaces it", 1, resolver.bulkInsert(SensorRawData.sRawDataUri, arrayOf(sensor("s1", "camA"))))
        // The second row names an unknown column; the return of 0, and s3 missing from the next
        // listing, show that the whole batch is undone.
        assertEquals("a batch with a failing row stores none of its rows", 0,
            resolver.bulkInsert(SensorRawData.sRawDataUri, arrayOf(sensor("s3", "camA"), sensor("s4", "camA").apply { put("no_such_column", 1) })))
        assertEquals(listOf("s1", "s2"), uids(SensorRawData.sRawDataUri))

        for ((uid, cam) in listOf("u1" to "camA", "u2" to "camB")) resolver.insert(SharedUser.SHARED_USER_URI, ContentValues().apply { put("uid", uid); put("camera_uid", cam) })
        // Only the camera row is counted in the return value, even though s1 and u1, which point
        // at camA, are also removed, as the next three assertions check.
        assertEquals(1, resolver.delete(BabyCamera.sCameraUri, "uid=?", arrayOf("camA")))
        assertEquals(listOf("camB"), uids(BabyCamera.sCameraUri))
        assertEquals(listOf("s2"), uids(SensorRawData.sRawDataUri))
        assertEquals(listOf("u2"), uids(SharedUser.SHARED_USER_URI))
    }

    /**
     * Dates far enough either side of any test run to be clearly unexpired and clearly lapsed.
     */
    private val future = "2099-01-01T00:00:00.000Z"
    private val past = "2020-01-01T00:00:00.000Z"

    /** A camera as the server sends it (CameraRepository's sync): savePlansV2's LOLCARE and freePlan. */
    private fun camera(lolCare: JSONObject? = null, freePlan: JSONObject? = null) = BabyCamera().apply {
        // The Care plan is nested under savePlansV2.LOLCARE, while freePlan sits at the top level,
        // as parseJson expects.
        parseJson(JSONObject().put("objectId", "cam").put("user_id", "u").put("name", "Crib")
            .apply { lolCare?.let { put("savePlansV2", JSONObject().put("LOLCARE", it)) } }
            .apply { freePlan?.let { put("freePlan", it) } })
    }

    /** Playbacks (and its quota), sleep history, snapcute, breathing monitor. */
    private fun gates(c: BabyCamera) = listOf(c.hasPlaybacks(), c.playbackQuota, c.hasVelteNia(), c.hasSnapcute(), c.hasBreathingMonitor())

    /**
     * Turns every feature on with a quota of 30; a null expiredAt leaves the key out, which the
     * no-end case uses.
     */
    private fun plan(expiredAt: String?, breathing: Boolean = true) = JSONObject().put("playbacks", 30).put("velteNiaHistory", 1)
        .put("snapcute", 1).put("breathing", breathing).apply { expiredAt?.let { put("expiredAt", it) } }

    @Test
    fun paidFeaturesFollowOnlyAnUnexpiredPlan() {
        // Order matches gates: playbacks, quota, sleep history, snapcute, breathing.
        val none = listOf(false, 0, false, false, false)
        assertEquals("no plan", none, gates(camera()))
        assertEquals("lapsed Care plan", none, gates(camera(lolCare = plan(past))))
        // A plan with no expiredAt counts as inactive, not as one that never ends.
        assertEquals("Care plan without an end", none, gates(camera(lolCare = plan(null))))
        assertEquals("lapsed free plan", none, gates(camera(freePlan = plan(past))))
        assertEquals("lapsed both", none, gates(camera(lolCare = plan(past), freePlan = plan(past))))
        assertEquals("Care plan", listOf(true, 30, true, true, true), gates(camera(lolCare = plan(future))))
        // Keys the free plan leaves out (velteNiaHistory, snapcute) read as off.
        assertEquals("free plan", listOf(true, 5, false, false, true),
            gates(camera(freePlan = JSONObject().put("expiredAt", future).put("playbacks", 5).put("breathing", true))))
        // An active Care plan's quota wins over the free plan's; a feature it lacks (0/false) may still come from the free plan.
        val free = JSONObject().put("expiredAt", future).put("playbacks", 99).put("velteNiaHistory", 1).put("breathing", true)
        val care = JSONObject().put("expiredAt", future).put("playbacks", 10).put("velteNiaHistory", 0).put("breathing", false)
        // Traced: quota 10 comes from Care; sleep history is 0 in Care but 1 in free, so true;
        // snapcute is in neither, so false; breathing is false in Care but true in free, so true.
        assertEquals("both", listOf(true, 10, true, false, true), gates(camera(lolCare = care, freePlan = free)))
        // a camera handed to another screen in an intent keeps its plan
        val parcel = Parcel.obtain().apply { camera(lolCare = plan(future)).writeToParcel(this, 0); setDataPosition(0) }
        // setDataPosition(0) rewinds the parcel so the constructor reads from the start.
        assertEquals("Care plan, parcelled", listOf(true, 30, true, true, true), gates(BabyCamera(parcel)))
    }

    @Test
    fun snapshotRefreshDropsOnlyTheExpiredAndMarksOneLatest() {
        val snapshots = GlobalContext.get().get<AppDatabase>().snapshotDao()
        val now = System.currentTimeMillis()
        val kept = onBackground { // as SnapshotFetcher.refresh does: the expired one goes, the newest is marked latest
            // Traced: it=1 is taken at now-60 s, it=2 at now-120 s, both expiring at now+60 s;
            // it=3 is taken at now-180 s and expired at now-1.
            snapshots.insertAll((1..3L).map { Snapshot("cam", now - it * 60_000, if (it == 3L) now - 1 else now + 60_000, "https://x/$it.jpg") })
            // Only it=3 has an expiry before now, so only it is deleted.
            snapshots.deleteAll(snapshots.getExpiredSnapshots("cam", now))
            // The newest remaining snapshot (now-60 s) is marked latest and written back.
            snapshots.getLatestSnapshot("cam")!!.let { it.isLatest = true; snapshots.update(it) }
            snapshots.getSnapshotsByLimit("cam", 10, 0)
        }
        // The expected order shows the limit query returning snapshots oldest first.
        assertEquals(listOf(now - 120_000 to false, now - 60_000 to true), kept.map { it.timestamp to it.isLatest })
    }

    @Test
    fun eventTitleFollowsTheFirstShownTypeAndItsThresholds() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences("lollipop_cam", 0)
        // Builds one event parameter: a type code, its value and an optional low threshold.
        fun reading(type: Int, value: Double, low: Double? = null) =
            JSONObject().put("event_type", type).put("val", value).apply { low?.let { put("thresholdLow", it) } }
        // Only the type bits and params vary; the other constructor arguments are fixed for every
        // title.
        fun title(type: Int, vararg params: JSONObject) =
            Event("e", "cam", type, 0, 0, 0, 0, false, 0, null, null, JSONArray(params.toList()), null, false).generateTitle(context)

        val cryingAndNoise = Event.TYPE_CRYING or Event.TYPE_NOISE
        // With both bits set and nothing filtered, crying wins and its title carries no number.
        assertEquals(context.getString(R.string.event_title_crying), title(cryingAndNoise, reading(3, 62.4)))
        // commit writes synchronously, so the next generateTitle already sees the flag.
        prefs.edit().putBoolean("EVENT_FILTER_CRYING", false).commit() // crying filtered out: the noise level
        // The level 62.4 is shown as 62.
        assertEquals(context.getString(R.string.event_title_noise_format, 62), title(cryingAndNoise, reading(3, 62.4)))
        prefs.edit().putBoolean("EVENT_FILTER_NOISE", false).commit()
        // With both shown types filtered out, the title is empty.
        assertEquals("", title(cryingAndNoise, reading(3, 62.4)))

        val bad = context.getString(R.string.event_title_air_quality, context.getString(R.string.air_quality_bad_text))
        val good = context.getString(R.string.event_title_air_quality, context.getString(R.string.air_quality_good_text))
        // 600 reads as bad and 599 as good, so 600 is where bad begins.
        assertEquals(listOf(bad, good), listOf(title(Event.TYPE_AIR_QUALITY, reading(5, 600.0)), title(Event.TYPE_AIR_QUALITY, reading(5, 599.0))))

        val t = Event.TYPE_TEMPERATURE
        assertEquals(listOf(context.getString(R.string.event_title_too_cold_c, 15), context.getString(R.string.event_title_too_hot_c, 18)),
            listOf(title(t, reading(4, 15.0, 18.0)), title(t, reading(4, 18.0, 18.0))))
        prefs.edit().putString("settings_temp_unit", "2").commit() // Fahrenheit; the threshold stays in Celsius
        // 15 °C shows as 59 °F and 30 °C as 86 °F (×9/5 + 32); each is still compared with 18 °C.
        assertEquals(listOf(context.getString(R.string.event_title_too_cold_f, 59), context.getString(R.string.event_title_too_hot_f, 86)),
            listOf(title(t, reading(4, 15.0, 18.0)), title(t, reading(4, 30.0, 18.0))))

        val h = Event.TYPE_HUMIDITY
        // Against 40, 30 is too dry and 70 too humid.
        assertEquals(listOf(context.getString(R.string.event_title_too_dry, 30), context.getString(R.string.event_title_too_humid, 70)),
            listOf(title(h, reading(6, 30.0, 40.0)), title(h, reading(6, 70.0, 40.0))))
    }

    @Test
    fun eventSyncSetsTypeBitsFixesLateUploadsAndDropsExpired() {
        val cameraId = signUpWithNursery("eventsync")
        val now = System.currentTimeMillis()
        val day = 86_400_000L
        // Writes the event with the master key, one event_params entry per type code, and returns
        // the new objectId.
        fun post(eventTime: Long, types: List<Int>, extra: JSONObject = JSONObject()) = serverAsMaster("classes/event", extra
            .put("camera_id", cameraId).put("event_time", eventTime).put("read", JSONArray()).put("upload_flag", 0)
            .put("param", JSONObject().put("event_params", JSONArray(types.map { JSONObject().put("event_type", it) }))))
            .getString("objectId")
        // Types 1, 3 and 7 become bits 0, 2 and 6: 1 + 4 + 64 = 0x45; likewise type 4 gives 0x8
        // and type 6 gives 0x20.
        val mixed = post(now - 3_600_000, listOf(1, 3, 7))
        val sixDaysOld = post(now - 6 * day, listOf(4))
        val eightDaysLate = post(now - 8 * day, listOf(6)) // uploaded over 7 days after it happened: dated by its upload
        // expiredAt is a server Date object set one minute before now, so the event has already
        // lapsed when sync runs.
        val expired = post(now - 3_600_000, listOf(2), JSONObject().put("expiredAt", JSONObject().put("__type", "Date").put("iso", formatIsoDate(now - 60_000))))
        val deleted = post(now - 3_600_000, listOf(1), JSONObject().put("delete_flag", true))

        val events = GlobalContext.get().get<EventRepository>()
        // Syncs the camera's events, then reads back up to 100 of them from the local table.
        val stored = onBackground { events.refresh(cameraId); GlobalContext.get().get<AppDatabase>().eventDao().getEventsByLimit(cameraId, 100, 0) }
            .associateBy { it.objectId }
        // The expired and the delete-flagged events are not stored.
        assertEquals(setOf(mixed, sixDaysOld, eightDaysLate), stored.keys)
        assertEquals(listOf(0x45, 0x8, 0x20), listOf(mixed, sixDaysOld, eightDaysLate).map { stored.getValue(it).type })
        assertEquals(now - 6 * day, stored.getValue(sixDaysOld).eventTime)
        // A stored event expires 7 days after its event time.
        assertEquals(now - 6 * day + 7 * day, stored.getValue(sixDaysOld).expirationDate)
        val late = stored.getValue(eightDaysLate)
        assertEquals(late.createTime, late.eventTime)
        // createTime is set by the server at upload, so it falls within the minute before the
        // check.
        assertTrue(late.eventTime >= now - 60_000)
    }
}
