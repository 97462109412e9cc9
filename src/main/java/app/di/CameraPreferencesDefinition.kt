/*
 * Koin factory that wraps the app's lollipop_cam SharedPreferences file in a CameraPreferences.
 */
package app.di

import android.content.Context
import app.repository.CameraPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CameraPreferencesDefinition : (Scope, ParametersHolder) -> CameraPreferences {
    override fun invoke(scope: Scope, params: ParametersHolder): CameraPreferences {
        // This needs an Android context registered with Koin, and MODE_PRIVATE limits the file to
        // this app.
        val pref = scope.androidContext().getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE)
        return CameraPreferences(pref)
    }
}
