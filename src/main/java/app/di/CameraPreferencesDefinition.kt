package app.di

import android.content.Context
import app.repository.CameraPreferences
import com.bumptech.glide.f_2
import parameters.AndroidParams
import injection.ScopeDefinition

object CameraPreferencesDefinition : (ScopeDefinition, AndroidParams) -> CameraPreferences {
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): CameraPreferences {
        // Renaming lollipop_cam would open a new, empty file. MODE_PRIVATE keeps the file to this
        // app.
        val pref = f_2.o(scope).getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE)
        return CameraPreferences(pref)
    }
}
