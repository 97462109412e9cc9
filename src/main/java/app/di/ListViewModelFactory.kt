/*
 * Koin definition that builds a SelectFaceViewModel2 from the Android application and a List given
 * as the first call-site parameter.
 */
package app.di

import app.listeners.SelectFaceViewModel2
import com.teltavio.lollipop.LollipopApplication
import org.koin.android.ext.koin.androidApplication
import org.koin.core.definition.Definition

/**
 * Parameters are read by index, so callers must pass the List first, and a missing first parameter
 * throws.
 */
internal val ListViewModelFactory: Definition<SelectFaceViewModel2> = {
    SelectFaceViewModel2(androidApplication() as LollipopApplication, it.elementAt(0, List::class))
}
