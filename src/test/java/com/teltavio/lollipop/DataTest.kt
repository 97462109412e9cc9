/*
 * Checks local storage under Robolectric. A camera row written through the content provider reads
 * back with a timezone filled in and notifies its observer once, and the main user saved through
 * the Room repository loads back equal. The installation DAO's insert refuses a second row with
 * the singleton id. Photo rows of one camera, keyed by uid, are all kept both in a table upgraded
 * from version 87 and through the provider.
 */
package com.teltavio.lollipop

import android.content.ContentValues
import android.database.ContentObserver
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.repository.ParsePrimaryInstallationRepository
import app.repository.ParsePrimaryUserRepository
import com.teltavio.lollipop.data.ParsePrimaryInstallation
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.data.room.entity.ParsePrimaryInstallationDbEntity
import com.teltavio.lollipop.provider.LollipopContent.BabyCamera
import com.teltavio.lollipop.provider.LollipopContent.BabyPhoto
import com.teltavio.lollipop.provider.LollipopDbSchema
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Local data: a camera row through the manifest's LollipopProvider, and the main user in the Room database. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun cameraRowAndMainUserAreStoredAndReadBack() {
        val context = ApplicationProvider.getApplicationContext<LollipopApplication>()
        var changes = 0
        // Counts onChange calls, which arrive on the main looper, so the count moves only when
        // that looper runs.
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) { override fun onChange(self: Boolean) { changes++ } }
        // As LollipopApplication.onAppStart and CameraListFragment do; then insert as CameraRepository.syncCamerasToDb does.
        context.contentResolver.registerContentObserver(BabyCamera.sCameraUri, false, observer)
        // The JSON has no timezone, yet the stored row reads "UTC".
        val camera = BabyCamera().apply { parseJson(JSONObject("""{"objectId":"cam1","user_id":"u1","name":"Nursery"}""")) }
        context.contentResolver.insert(BabyCamera.sCameraUri, camera.toContentValues())
        val stored = BabyCamera.findByUid(context, "cam1")
        assertEquals(listOf("cam1", "u1", "Nursery", "UTC"), listOf(stored.mUid, stored.mUserUid, stored.mName, stored.mTimezone))
        // Runs the main looper for 300 ms so a pending change notification is delivered before
        // counting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        // One insert gives exactly one notification.
        assertEquals(1, changes)

        val users = GlobalContext.get().get<ParsePrimaryUserRepository>()
        val me = ParsePrimaryUser(objectId = "u1", email = "p@example.com", name = "Parent")
        // Save and load run on a background thread; the loaded user must equal the saved one.
        assertEquals(me, onBackground { users.saveAsMainUser(me); users.loadMainUser() })

        // insert() keeps its default ABORT strategy: a second row with the same dbId fails; only upsert() replaces.
        val installations = GlobalContext.get().get<ParsePrimaryInstallationRepository>().dao
        // The singleton id is the row's dbId, so every installation row shares this key.
        val row = ParsePrimaryInstallationDbEntity(ParsePrimaryInstallationDbEntity.UNIQUE_ID_FOR_SINGLETON, ParsePrimaryInstallation(objectId = "i1"))
        // The first insert must succeed; only the second one's failure is captured, so the check
        // holds only if the duplicate key is refused.
        assertTrue(onBackground { installations.insert(row); runCatching { installations.insert(row.copy(parsePrimaryInstallation = ParsePrimaryInstallation(objectId = "i2"))) }.isFailure })
    }

    @Test
    fun photosOfOneCameraAreAllKept() {
        val context = ApplicationProvider.getApplicationContext<LollipopApplication>()
        // An install already at version 87 has its photo table rebuilt on upgrade.
        val helper = LollipopDbSchema.LollipopDbHelper(context)
        // An in-memory database, closed by use.
        SQLiteDatabase.create(null).use { db ->
            db.execSQL("create table baby_photo (_id integer primary key autoincrement, camera_uid text unique, uid text)")
            // Upgrades from 87 to the version the helper's own database reports; the helper is
            // closed before the upgrade runs on the in-memory database.
            helper.onUpgrade(db, 87, helper.readableDatabase.version.also { helper.close() })
            // Two photos of the same camera; both inserts succeed only if the rebuilt table
            // dropped the unique camera_uid.
            listOf("p1", "p2").forEach { db.insert("baby_photo", null, ContentValues().apply { put("camera_uid", "cam1"); put("uid", it) }) }
            assertEquals(2L, DatabaseUtils.queryNumEntries(db, "baby_photo"))
        }
        // uid, not camera_uid, is the photo row's unique key.
        listOf("p1", "p2").forEach { context.contentResolver.insert(BabyPhoto.PHOTO_URI, ContentValues().apply { put("camera_uid", "cam1"); put("uid", it) }) }
        // Both rows are counted through the provider; use closes the cursor.
        assertEquals(2, context.contentResolver.query(BabyPhoto.PHOTO_URI, null, null, null, null)!!.use { it.count })
    }
}
