/*
 * Koin definition for VideoSummaryViewModel, needing only the first String parameter, passed as
 * cameraId, and the Android application.
 */
package app.di

import com.teltavio.lollipop.LollipopApplication
import org.koin.android.ext.koin.androidApplication
import org.koin.core.definition.Definition
import videosummary.VideoSummaryViewModel

/**
 * androidApplication() needs Koin started with an Android context, and the cast to
 * LollipopApplication fails for any other Application class.
 */
internal val ThemeViewModelFactory: Definition<VideoSummaryViewModel> = { (sessionToken: String) ->
    VideoSummaryViewModel(
        cameraId = sessionToken,
        application = androidApplication() as LollipopApplication,
    )
}
