package app.di

import account.AccountViewModel
import audio.RtmpAudioViewModel
import camera.CameraViewModel
import app.inbox.EventVideoViewModel
import app.breathing.FindBabyViewModel
import app.camerasettings.plans.CarePageAppLinkViewModel
import app.camerasettings.plans.CarePageViewModel
import com.teltavio.lollipop.LollipopApplication
import app.diary.subscription.DiarySubscriptionViewModel
import app.diary.subscription.DiaryViewModel
import app.diary.subscription.FamilyCompanionViewModel
import export.MediaExporter
import app.listeners.SearchBabyPhotosViewModel
import faces.SelectFaceViewModel
import gallery.BabyGalleryViewModel
import gallery.BabyInfoViewModel
import app.homepage.BabyStatsViewModel
import app.homepage.HomePageViewModel
import app.homepage.HomeViewModel
import library.LibraryViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import search.SearchViewModel
import app.cyronix.viewmodel.CyroNixViewModel
import app.settings.list.ShareUserViewModel
import app.sylara.ObveTiaViewModel
import story.StoryEditorViewModel
import story.StoryListViewModel
import app.twofactor.TwoFactorAuthViewModel
import upload.StoryUploadViewModel
import videosummary.VideoSummaryViewModel

object AppModules {

    // Registers the view model definitions (and one factory) of the app
    object AppModule2 : Function1<Module, Unit> {
        /**
         * Definitions are resolved lazily, so a get() with no matching definition in the loaded
         * modules fails only when that view model is first requested, not at startup.
         */
        override fun invoke(module: Module) {
            module.viewModel { CyroNixViewModel(get()) }
            // Destructured parameters come positionally from parametersOf at the call site; the
            // caller must pass exactly one String id here.
            module.viewModel { (id: String) ->
                ShareUserViewModel(id, androidApplication() as LollipopApplication, get(), get())
            }
            module.viewModel { (id: String) ->
                TwoFactorAuthViewModel(id, androidApplication() as LollipopApplication)
            }
            // This cast, used throughout, throws ClassCastException if the running Application is
            // not a LollipopApplication.
            module.viewModel {
                CameraViewModel(androidApplication() as LollipopApplication, get(), get(), get(), get())
            }
            module.viewModel { (id: String) ->
                VideoSummaryViewModel(id, androidApplication() as LollipopApplication, get())
            }
            module.viewModel { (id: String) ->
                EventVideoViewModel(id, androidApplication() as LollipopApplication, get(), get())
            }
            // Both parameters are Strings, so swapping them at the call site still compiles;
            // parametersOf must supply firstId before secondId.
            module.viewModel { (firstId: String, secondId: String) ->
                HomePageViewModel(
                    firstId,
                    secondId,
                    androidApplication() as LollipopApplication,
                    get(),
                    get(),
                    get(),
                    get()
                )
            }
            module.viewModel { HomeViewModel(get()) }
            module.viewModel { BabyStatsViewModel(get()) }
            module.viewModel { CarePageViewModel(get()) }
            module.viewModel { RtmpAudioViewModel(get()) }
            module.viewModel { DiarySubscriptionViewModel(get()) }
            module.viewModel { FindBabyViewModel(get()) }
            module.viewModel { SearchBabyPhotosViewModel(get()) }
            module.viewModel { SelectFaceViewModel(get()) }
            module.viewModel { DiaryViewModel(get()) }
            module.viewModel { FamilyCompanionViewModel(get()) }
            module.viewModel { LibraryViewModel(get()) }
            module.viewModel { ObveTiaViewModel(get()) }
            module.viewModel { CarePageAppLinkViewModel(get()) }
            module.viewModel { StoryListViewModel(get()) }
            module.viewModel { StoryEditorViewModel(get()) }
            module.viewModel { SearchViewModel(get()) }
            module.viewModel { StoryUploadViewModel(get(), get(), get(), get()) }
            module.viewModel {
                AccountViewModel(androidApplication() as LollipopApplication, get(), get())
            }
            module.viewModel {
                BabyGalleryViewModel(androidApplication() as LollipopApplication, get(), get())
            }
            module.viewModel { BabyInfoViewModel(get(), get(), get()) }
            // factory builds a new MediaExporter on every injection, with no view model scope, and
            // takes the plain Application without the cast.
            module.factory { MediaExporter(androidApplication()) }
        }
    }
}
