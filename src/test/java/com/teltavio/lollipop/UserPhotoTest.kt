/*
 * Exercises the account screen's photo flow. One test picks the album from the chooser dialog,
 * returns a generated JPEG as the picker's result, runs UCropActivity on the requested intent and
 * hands its result back. It then checks the uploaded file on the server and on the current user.
 * Robolectric only records started activities, so each result is delivered by hand with
 * receiveResult. The other tests cover a cancelled camera, which must start no crop, and a failed
 * upload, which must keep the screen open and delete the cropped file.
 */
package com.teltavio.lollipop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.yalantis.ucrop.UCropActivity
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import com.teltavio.lollipop.provider.LollipopProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account screen's photo: a picture picked from the album is cropped, uploaded and becomes the user's photo. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class UserPhotoTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun pickedPhotoBecomesTheUsersPhoto() {
        // The provider is registered under the authority from resources, so content URIs with that
        // authority resolve to it under Robolectric.
        Robolectric.setupContentProvider(LollipopProvider::class.java, RuntimeEnvironment.getApplication().getString(R.string.provider_authority))
        signUpParent("photo")
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val account = tapToOpen<UserSettingActivity>(openSettingsTab(), R.id.constraintlayout_setting_account_container)
        validateNetwork()
        account.findViewById<android.view.View>(R.id.imageview_setting_account_photo).performClick()
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val choose = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        drawView(choose.rootView, "account_photo_choice"); assertOnScreen(choose)
        // The album is the chooser's last entry, at position count - 1.
        choose.performItemClick(null, choose.count - 1, 0L) // the album
        // nextStartedActivityForResult removes the recorded request, so it is read once and kept.
        val picker = shadowOf(account).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // A 64x48 JPEG at quality 90 in the cache directory gives the picker's result real image
        // data.
        val photo = File(account.cacheDir, "album.jpg").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        // The result is returned against the same intent that was started, so the screen matches
        // it to its request.
        shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        val crop = shadowOf(account).nextStartedActivityForResult // the crop screen
        assertEquals(UCropActivity::class.java.name, crop.intent.component?.className)
        // UCropActivity is run directly with the screen's crop intent, and by the end of setup it
        // has set RESULT_OK.
        val cropped = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(cropped).resultCode)
        // The crop's own result code and intent are forwarded as the system would deliver them.
        shadowOf(account).receiveResult(crop.intent, shadowOf(cropped).resultCode, shadowOf(cropped).resultIntent)

        val me = users.currentUser!!.objectId
        // The upload finishes in the background, so the server is polled until the user has a
        // picture_file.
        idleUntil { serverAsMaster("users/$me").optJSONObject("picture_file") != null }
        val url = serverAsMaster("users/$me").getJSONObject("picture_file").getString("url")
        // The pair holds the HTTP status and the body size, so the file is checked to be both
        // reachable and non-empty.
        val stored = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.code to it.body!!.bytes().size }
        assertEquals(200, stored.first)
        assertTrue(stored.second > 0)
        idleUntil { users.currentUser?.pictureProfile?.url == url } // the screen re-fetched its user
        // Checks that the temporary crop file LOL_TEMP_IMG no longer exists after the upload.
        assertTrue(!File(account.cacheDir, "LOL_TEMP_IMG").exists()) // the cropped copy is gone once uploaded
    }

    @Test
    fun cancelledCameraOpensNoCrop() {
        Robolectric.setupContentProvider(LollipopProvider::class.java, RuntimeEnvironment.getApplication().getString(R.string.provider_authority))
        signUpParent("photocancel")
        // With the camera feature reported, the chooser offers the camera, which is taken at
        // position 0.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true)
        val account = tapToOpen<UserSettingActivity>(openSettingsTab(), R.id.constraintlayout_setting_account_container)
        account.findViewById<android.view.View>(R.id.imageview_setting_account_photo).performClick()
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L) // the camera
        var camera: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Each poll removes the recorded start, so "?: camera" keeps a request already found from
        // being lost when a later poll returns null.
        idleUntil { camera = shadowOf(account).nextStartedActivityForResult ?: camera; camera?.intent?.action == android.provider.MediaStore.ACTION_IMAGE_CAPTURE }
        // RESULT_CANCELED with no data is what the screen gets when the user takes no picture.
        shadowOf(account).receiveResult(camera!!.intent, Activity.RESULT_CANCELED, null) // the user takes no picture
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Drains every remaining recorded start, and none may be the crop screen.
        assertTrue(generateSequence { shadowOf(account).nextStartedActivityForResult }.none { it.intent.component?.className == UCropActivity::class.java.name }) // no crop of an empty picture
    }

    @Test
    fun uploadFailureLeavesTheAccountScreenOpen() {
        Robolectric.setupContentProvider(LollipopProvider::class.java, RuntimeEnvironment.getApplication().getString(R.string.provider_authority))
        signUpParent("photofail")
        val account = tapToOpen<UserSettingActivity>(openSettingsTab(), R.id.constraintlayout_setting_account_container)
        // Sixteen bytes are written, so the file exists when the failure callback runs.
        val cropped = File(account.cacheDir, "LOL_TEMP_IMG").apply { writeBytes(ByteArray(16)) }
        // The upload fails as FileUploader reports it on a lost network: no URL, the error.
        app.settings.ImageUploadCallback(account, cropped).onFailed("IMG", "", java.io.IOException("network is unreachable"))
        // Idling runs any main-thread work the callback posted before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(!account.isFinishing)
        assertTrue(!cropped.exists()) // the cropped copy is still cleaned up
    }
}
