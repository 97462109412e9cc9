/*
 * Wraps one SharedPreferences file with typed accessors for camera, album, baby, review and push
 * state. Values are read from the file on every access, and writes use apply, which updates memory
 * at once and saves to disk in the background. Several members are aliases that read or write the
 * same key as the accessor they call.
 */
package app.repository

import android.content.SharedPreferences

class CameraPreferences(val sp: SharedPreferences) {

  /**
   * The three sleep video filters count as on while their key has never been written.
   */
  val isSleepVideoFilterAsleep: Boolean
    get() = sp.getBoolean("sleep_video_filter_asleep", true)

  val isSleepVideoFilterAwake: Boolean
    get() = sp.getBoolean("sleep_video_filter_awake", true)

  val isSleepVideoFilterAway: Boolean
    get() = sp.getBoolean("sleep_video_filter_away", true)

  val lastOpenedAlbumId: String
    get() {
      // The elvis also turns a stored null into an empty string, so callers never get null.
      return sp.getString("last_opened_album_id", "") ?: ""
    }

  val isLocalNetworkEnabled: Boolean
    get() = sp.getBoolean("local_network", true)

  /**
   * An unset key yields an empty set rather than null.
   */
  val mutedCameraIds: Set<String>
    get() = sp.getStringSet("muted_camera_set", null) ?: setOf()

  /** Whether the camera's settings are shared with its other users (kept per camera id). */
  fun isSharedSettings(cameraId: String): Boolean = sp.getBoolean("shared_settings_$cameraId", false)

  fun isCameraMuted(cameraId: String): Boolean {
    return mutedCameraIds.contains(cameraId)
  }

  /**
   * Flips one id in or out of the muted set: for {"a"}, toggling "a" stores {} and toggling "b"
   * stores {"a", "b"}. minus and plus build a new set because the instance returned by
   * getStringSet must not be modified.
   */
  fun toggleCameraMute(cameraId: String) {
    val old = mutedCameraIds
    val newSet = if (old.contains(cameraId)) {
      old.minus(cameraId)
    } else {
      old.plus(cameraId)
    }

    val editor = sp.edit()
    editor.putStringSet("muted_camera_set", newSet)
    editor.apply()
  }

  fun setHasUnreadEvent(value: Boolean) {
    val editor = sp.edit()
    editor.putBoolean("has_unread_event", value)
    editor.apply()
  }

  fun setHasUnreadNotification(value: Boolean) {
    val editor = sp.edit()
    editor.putBoolean("has_unread_notification", value)
    editor.apply()
  }

  fun setLastOpenedAlbumId(value: String) {
    val editor = sp.edit()
    editor.putString("last_opened_album_id", value)
    editor.apply()
  }

  fun setCurrentBabyUid(value: String) {
    val editor = sp.edit()
    editor.putString("current_baby_uid", value)
    editor.apply()
  }

  // The preference file itself, under the names its readers use.
  val prefs: SharedPreferences get() = sp
  val sharedPreferences: SharedPreferences get() = sp
  val preferences: SharedPreferences get() = sp

  /**
   * Empty until a baby is chosen.
   */
  @set:JvmName("storeCurrentBabyUid")
  var currentBabyUid: String
    get() = sp.getString("current_baby_uid", null) ?: ""
    set(value) = setCurrentBabyUid(value)

  /**
   * The album picked on the album screens is the one opened last.
   */
  fun selectedAlbumId(): String = lastOpenedAlbumId

  /**
   * Writes the same key as setLastOpenedAlbumId, as setAlbumId below also does.
   */
  fun saveSelectedAlbumId(value: String) = setLastOpenedAlbumId(value)

  fun setAlbumId(value: String) = setLastOpenedAlbumId(value)

  val isAppReviewPromoted: Boolean
    get() = sp.getBoolean("is_app_review_promoted", false)

  /**
   * Returns zero until a count has been stored.
   */
  fun getSleepVideoScreenshotCount(): Int = sp.getInt("sleep_video_screenshot_count", 0)

  fun setSleepVideoScreenshotCount(value: Int) {
    sp.edit().putInt("sleep_video_screenshot_count", value).apply()
  }

  /**
   * Raised by the push receiver when a breath push arrives, and when any other push arrives.
   */
  var notifyBreathUpdate: Boolean
    get() = sp.getBoolean("notify_breath_update", false)
    set(value) = sp.edit().putBoolean("notify_breath_update", value).apply()

  var notifyOtherPush: Boolean
    get() = sp.getBoolean("notify_other_push", false)
    set(value) = sp.edit().putBoolean("notify_other_push", value).apply()

  /**
   * SharedPreferences holds registered listeners weakly, so the caller must keep its own
   * reference. Pair each call with unregisterListener on the same instance.
   */
  fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {

    sp.registerOnSharedPreferenceChangeListener(listener)
  }

  fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
    sp.unregisterOnSharedPreferenceChangeListener(listener)
  }
}
