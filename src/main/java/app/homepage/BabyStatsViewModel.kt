/*
 * Declares an empty ViewModel that keeps the album repository and camera preferences as public
 * properties.
 */
package app.homepage

import androidx.lifecycle.ViewModel

import app.manager.ParsePrimaryUserManager
import app.repository.AlbumRepository
import app.repository.CameraPreferences

class BabyStatsViewModel(session: ParsePrimaryUserManager,
                         val userRepository: AlbumRepository,
                         val prefs: CameraPreferences
) : ViewModel() {

}
