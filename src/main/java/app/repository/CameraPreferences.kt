package app.repository

import android.content.SharedPreferences

class CameraPreferences(val sp: SharedPreferences) {

  /**
   * The three sleep video filters read as on until they are set.
   */
  val isSleepVideoFilterAsleep: Boolean
    get() = sp.getBoolean("sleep_video_filter_asleep", true)

  val isSleepVideoFilterAwake: Boolean
    get() = sp.getBoolean("sleep_video_filter_awake", true)

  val isSleepVideoFilterAway: Boolean
    get() = sp.getBoolean("sleep_video_filter_away", true)

  val lastOpenedAlbumId: String
    get() {
      // An empty string means no album has been opened.
      return sp.getString("last_opened_album_id", "") ?: ""
    }

  val isLocalNetworkEnabled: Boolean
    get() = sp.getBoolean("local_network", true)

  /**
   * Never null: a missing set reads as empty.
   */
  val mutedCameraIds: Set<String>
    get() = sp.getStringSet("muted_camera_set", null) ?: setOf()

  fun isCameraMuted(cameraId: String): Boolean {
    return mutedCameraIds.contains(cameraId)
  }

  /**
   * The set returned by getStringSet must not be modified, so a new set is written. Calling this
   * twice restores the old state.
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
    // apply writes to disk in the background; reads from sp see the new value at once.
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

  fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
    sp.registerOnSharedPreferenceChangeListener(listener)
  }

  fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
    sp.unregisterOnSharedPreferenceChangeListener(listener)
  }
}
