package app.media

import android.content.Context

/**
 * The app's developer settings: switches the developer options screen stores in the app
 * preferences under "DeveloperUtils." keys. One instance, read with getInstance().
 */
class ServiceLocator private constructor() {

    // Cached after the first read; reloadSettings() drops it so the next read sees a new value.
    private var fakeCameraSetup: Boolean? = null

    /**
     * Whether camera setup runs against a fake camera; false until the switch is saved.
     */
    fun isFakeCameraSetup(context: Context): Boolean =
        fakeCameraSetup ?: (AppUtils.hasPreference(context, FAKE_CAMERA_SETUP) &&
            AppUtils.getBooleanPref(context, FAKE_CAMERA_SETUP)).also { fakeCameraSetup = it }

    /**
     * A fake camera setup answers for the camera, so the setup screen does not read the BLE
     * command characteristic while it runs.
     */
    fun isBusy(context: Context): Boolean = isFakeCameraSetup(context)

    /**
     * Drops the cached switches after the developer options change them.
     */
    fun reloadSettings() {
        fakeCameraSetup = null
    }

    companion object {
        private const val FAKE_CAMERA_SETUP = "DeveloperUtils.fake_camera_setup"

        private val instance = ServiceLocator()

        @JvmStatic
        fun getInstance(): ServiceLocator = instance
    }
}
