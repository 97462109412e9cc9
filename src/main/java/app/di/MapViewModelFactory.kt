/*
 * Koin definition that builds a SearchBabyPhotosViewModel from the Android application and two
 * call-site parameters read by position.
 */
package app.di

import app.listeners.SearchBabyPhotosViewModel
import com.teltavio.lollipop.LollipopApplication
import org.koin.android.ext.koin.androidApplication
import org.koin.core.definition.Definition

/**
 * Callers must pass the Map at index 0 and the FloatArray at index 1, and leaving one out breaks
 * construction.
 */
internal val MapViewModelFactory: Definition<SearchBabyPhotosViewModel> = {
    SearchBabyPhotosViewModel(
        androidApplication() as LollipopApplication,
        it.elementAt(0, Map::class),
        it.elementAt(1, FloatArray::class),
    )
}
