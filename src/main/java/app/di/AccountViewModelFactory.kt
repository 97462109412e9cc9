/*
 * Koin definition that builds a DiarySubscriptionViewModel from one String parameter, the Android
 * application and a session resolved from the container.
 */
package app.di

import com.teltavio.lollipop.LollipopApplication
import org.koin.android.ext.koin.androidApplication
import app.diary.subscription.DiarySubscriptionViewModel
import org.koin.core.definition.Definition

/**
 * The first String parameter, named sessionToken, is passed as cameraId, and a call without it
 * fails when the parameters are destructured.
 */
internal val AccountViewModelFactory: Definition<DiarySubscriptionViewModel> = { (sessionToken: String) ->
    DiarySubscriptionViewModel(
        cameraId = sessionToken,
        application = androidApplication() as LollipopApplication,
        userSession = get(),
    )
}
