/*
 * check returns true when the saved recommend_app_version differs from recommendVersion, and
 * isAlreadyIgnored returns the opposite.
 */
package app.camera.dialog

import com.teltavio.lollipop.MainViewModel

class RecommendVersionIgnoredCheck(val model: MainViewModel, val recommendVersion: Int) {
    suspend fun check(): Boolean {
        // If nothing has been saved, the value read is 0, so any nonzero recommendVersion makes
        // check return true.
        val ignoredVersion = model.prefsLazy.value.getInt("recommend_app_version", 0)
        return ignoredVersion != recommendVersion
    }

    companion object {
        // True when the user already chose to ignore this recommended version
        suspend fun isAlreadyIgnored(model: MainViewModel, recommendVersion: Int): Boolean =
            !RecommendVersionIgnoredCheck(model, recommendVersion).check()
    }
}
