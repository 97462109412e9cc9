/*
 * Koin definition that builds a DiaryViewModel from one String parameter, the Android application
 * cast to LollipopApplication, and a diary repository from the container.
 */
package app.di

import app.diary.subscription.DiaryViewModel
import com.teltavio.lollipop.LollipopApplication
import org.koin.android.ext.koin.androidApplication
import org.koin.core.definition.Definition

/**
 * The first parameter becomes cameraId, and the cast throws if the registered application is of
 * another Application type.
 */
internal val StyleViewModelFactory: Definition<DiaryViewModel> = { (sessionToken: String) ->
    DiaryViewModel(
        cameraId = sessionToken,
        application = androidApplication() as LollipopApplication,
        diaryRepository = get(),
    )
}
