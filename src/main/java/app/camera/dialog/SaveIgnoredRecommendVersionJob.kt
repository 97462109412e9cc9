/*
 * On the IO dispatcher, writes the current recommendVersion under recommend_app_version, the key
 * RecommendVersionIgnoredCheck reads.
 */
package app.camera.dialog

import com.teltavio.lollipop.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveIgnoredRecommendVersionJob(private val model: MainViewModel) {

    suspend fun run() {

        withContext(Dispatchers.IO) {
            // If the live data has no version yet, nothing is written.
            model.appVersionLazy.value.appVersionLiveData.value?.let {
                val sharedPreferences = model.prefsLazy.value
                val editor = sharedPreferences.edit()
                editor.putInt("recommend_app_version", it.recommendVersion)
                editor.apply()
            }
        }
    }
}
