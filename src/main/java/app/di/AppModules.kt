/*
 * Declares the Koin definitions that build the app's repositories, system services, HTTP API
 * clients, database, managers and view models. The HTTP singles each build their own OkHttpClient
 * and Retrofit instance and register only the created API interface. Managers and repositories
 * then get those interfaces, the database and each other through get(), which Koin resolves by the
 * constructor parameter's type. AppModule2 holds the view model definitions as a plain function so
 * it can be passed to module(). Definitions that call androidApplication() need the Koin app to
 * have been given the Application as its Android context.
 */
package app.di

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.api.AlbumMediaApi
import app.api.AppIdInterceptor
import app.api.CustomerServiceApi
import app.api.ParseClient
import app.api.ParseRequestHeaderInterceptor
import app.api.ParseRequestInterceptor
import app.api.ServerApi
import app.api.ServiceInstallationIdProvider
import app.api.ServiceSessionTokenProvider
import app.api.SessionTokenInterceptor
import app.api.SessionTokenProvider
import app.api.SubscriptionApi
import app.api.UserInstallationIdProvider
import app.api.UserSessionTokenProvider
import app.json.MoshiParser
import app.manager.ContextHolder
import app.manager.ParsePrimaryUserManager
import app.manager.StoryUploadTaskManager
import app.network.retrofit.ResultCallAdapterFactory
import app.repository.CamSettingRepository
import app.repository.LocalRepository
import app.repository.ParseClientRepository
import app.repository.VersionRepository
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.data.AppDatabase

import com.teltavio.lollipop.manager.NetworkManager
import com.teltavio.lollipop.utils.SignatureUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.Objects
import java.util.concurrent.TimeUnit
import app.cameraview.CameraViewModel
import app.inbox.EventVideoViewModel
import app.breathing.FindBabyViewModel
import app.camerasettings.plans.CarePageAppLinkViewModel
import app.camerasettings.plans.CarePageViewModel
import app.camerasettings.plans.CareRemoteSource
import com.teltavio.lollipop.LollipopApplication
import app.diary.subscription.DiarySubscriptionViewModel
import app.diary.subscription.DiaryViewModel
import app.diary.subscription.FamilyCompanionViewModel
import app.listeners.SearchBabyPhotosViewModel
import app.listeners.SelectFaceViewModel
import app.melvavex.BabyInfoViewModel
import app.melvavex.MelvaVexViewModel
import app.homepage.BabyStatsViewModel
import app.homepage.HomePageViewModel
import app.homepage.HomeViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import app.cyronix.viewmodel.CyroNixViewModel
import app.settings.list.ShareUserViewModel
import app.sylara.ObveTiaViewModel
import app.twofactor.TwoFactorAuthViewModel
import rtmp.audio.RtmpAudioPublisher
import videosummary.VideoSummaryViewModel

/**
 * Dependency modules of the app. A single keeps one instance, a factory creates a new instance on
 * every request.
 */
@Suppress("unused")
object AppModules {

    /**
     * Both repositories are kept as one instance each; the argument of VersionRepository is looked
     * up by its parameter type among the loaded modules.
     */
    val storeModule = module {
        single { VersionRepository(get()) }
        single { CamSettingRepository(androidApplication()) }
    }

    /**
     * Each getSystemService result is cast with a non-null "as", so a missing service, where the
     * call returns null, throws at injection time instead of handing out null.
     */
    val systemServicesModule = module {
        // A factory runs this lambda on every request. Unlike the singletons, nothing here is
        // built at startup.
        factory {
            androidApplication().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        factory { androidApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager }
        factory { androidApplication().applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager }
    }

    /**
     * Each single here is keyed by the interface it returns, so the four API types never collide.
     * Each one builds a separate OkHttpClient, so connection pools and settings are not shared
     * between them.
     */
    val apiServicesModule = module {
        single {
            // This client sends requests with the user-side token and installation providers. Read
            // and write time out after 40 seconds; the connect timeout stays at OkHttp's default.
            val okHttpClientBuilder = OkHttpClient.Builder()
                .addInterceptor(
                    ParseRequestHeaderInterceptor(
                        SignatureUtils.zIHJl(),
                        UserSessionTokenProvider,
                        UserInstallationIdProvider,
                        "Android"
                    )
                )
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)

            val retrofitBuilder = Retrofit.Builder()
            // Retrofit rejects a base URL whose path does not end in "/", so the value returned by
            // AppConfig.url must keep the trailing slash for paths such as "parse/".
            retrofitBuilder.baseUrl(AppConfig.url("https://parse-api.vendor.example/parse/"))
            retrofitBuilder.client(okHttpClientBuilder.build())
            // requireNonNull throws a NullPointerException with the message "moshi == null" when
            // this singleton is first built if fallbackMoshi is null, rather than failing later
            // inside a call.
            retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(Objects.requireNonNull(MoshiParser.fallbackMoshi, "moshi == null")))
            // ResultCallAdapterFactory is registered for this service and the album service only;
            // the two Gson-based services below use Retrofit's default call adapters.
            retrofitBuilder.addCallAdapterFactory(ResultCallAdapterFactory())
            val retrofit = retrofitBuilder.build()

            retrofit.create(ServerApi::class.java)
        }

        single {
            // This client matches the one above except that it uses ParseRequestInterceptor with
            // the service-side token and installation providers and the "parseAlbum/" base path.
            val okHttpClientBuilder = OkHttpClient.Builder()
                .addInterceptor(
                    ParseRequestInterceptor(
                        SignatureUtils.zIHJl(),
                        ServiceSessionTokenProvider,
                        ServiceInstallationIdProvider,
                        "Android"
                    )
                )
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)

            val retrofitBuilder = Retrofit.Builder()
            retrofitBuilder.baseUrl(AppConfig.url("https://parse-api.vendor.example/parseAlbum/"))
            retrofitBuilder.client(okHttpClientBuilder.build())
            retrofitBuilder.addConverterFactory(MoshiConverterFactory.create(Objects.requireNonNull(MoshiParser.fallbackMoshi, "moshi == null")))
            retrofitBuilder.addCallAdapterFactory(ResultCallAdapterFactory())
            val retrofit = retrofitBuilder.build()

            retrofit.create(AlbumMediaApi::class.java)
        }

        single {
            // Interceptors run in the order they are added, so the BASIC logger sees each request
            // after SessionTokenInterceptor has handled it. BASIC logs only the request and
            // response lines, not headers or bodies.
            val okHttpClientBuilder = OkHttpClient.Builder()
                .addInterceptor(SessionTokenInterceptor(SessionTokenProvider))
                .addInterceptor(HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.BASIC) })
            // A default Gson instance is used, with no custom adapters or naming policy.
            val gson: Gson = GsonBuilder().create()
            val retrofitBuilder = Retrofit.Builder()
            retrofitBuilder.baseUrl(AppConfig.url("https://contactus.vendor.example/"))
            retrofitBuilder.client(okHttpClientBuilder.build())
            // Retrofit asks converter factories in the order they were added. Scalars therefore
            // handles String and primitive bodies as plain text, and any other type falls through
            // to Gson.
            retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))
            val retrofit = retrofitBuilder.build()

            retrofit.create(CustomerServiceApi::class.java)
        }

        single {
            // AppIdInterceptor is passed without a constructor call, so the same instance is used
            // each time this client is built.
            val okHttpClientBuilder = OkHttpClient.Builder()
                .addInterceptor(AppIdInterceptor)
                .addInterceptor(HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.BASIC) })
            val gson: Gson = GsonBuilder().create()
            val retrofitBuilder = Retrofit.Builder()
            retrofitBuilder.baseUrl(AppConfig.url("https://parse-api-store.vendor.example/vendor-store/"))
            retrofitBuilder.client(okHttpClientBuilder.build())
            retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))
            val retrofit = retrofitBuilder.build()

            retrofit.create(SubscriptionApi::class.java)
        }

        // The second constructor argument is resolved by type, which can be any of the definitions
        // in the loaded modules.
        single { ParseClient(androidApplication(), get()) }
    }

    val databaseModule = module {
        // One database instance backs the app; StoryUploadTaskManager reaches its DAO through this
        // single.
        single { AppDatabase.build(context = androidApplication()) }
    }

    val managerModule = module {
        // NetworkManager is a singleton, so the factory-made system services it asks for are
        // created once, when it is built.
        single {
            NetworkManager(
                context = androidApplication(),
                connectivityManager = get(),
                wifiManager = get(),
                telephonyManager = get()
            )
        }
        single { ContextHolder(context = androidApplication()) }
        // All three dependencies are resolved by their parameter types, so their definitions must
        // be in a module loaded into the same Koin app.
        single {
            ParsePrimaryUserManager(
                applicationContext = androidApplication(),
                api = get(),
                userStore = get(),
                installationStore = get()
            )
        }
        single {
            // The DAO is taken from the AppDatabase single rather than injected by type. Because
            // Koin resolves definitions when they are requested, databaseModule may come after
            // this module in the loaded list.
            StoryUploadTaskManager(
                context = androidApplication(),
                albumRepositoryLocal = get(),
                storyApi = get(),
                albumSource = get(),
                storyUploadMediaDao = get<AppDatabase>().storyUploadDao(),
                currentAlbum = get()
            )
        }
    }

    val repositoryModule = module {

        single { ParseClientRepository(get()) }

        single { LocalRepository(androidApplication()) }

        // The three arguments are resolved by the types of CareRemoteSource's constructor
        // parameters.
        single { CareRemoteSource(get(), get(), get()) }
    }

    // Registers the view model definitions (and one factory) of the app
    object AppModule2 : Function1<Module, Unit> {
        /**
         * Matches Koin's Module.() -> Unit declaration type, so the object can be given to
         * module(moduleDeclaration = ...). Each viewModel entry is kept for the lifetime of its
         * owner's view model store.
         */
        override fun invoke(module: Module) {
            module.viewModel(definition = ChartViewModelFactory)
            module.viewModel { ShareUserViewModel(androidApplication(), get(), get()) }
            module.viewModel(definition = ConfigViewModelFactory)
            // Destructured parameters come positionally from parametersOf at the call site; the
            // caller must pass exactly one String id here.
            // This cast, used throughout, throws ClassCastException if the running Application is
            // not a LollipopApplication.
            module.viewModel { (id: String) ->
                CameraViewModel(id, androidApplication() as LollipopApplication, get(), get())
            }
            module.viewModel(definition = ThemeViewModelFactory)
            module.viewModel { (id: String) ->
                EventVideoViewModel(id, androidApplication() as LollipopApplication, get())
            }
            // Both parameters are Strings, so Koin cannot tell them apart by type. parametersOf(a,
            // b) maps a to firstId and b to secondId, and swapping them at the call site passes
            // them swapped with no error.
            module.viewModel { (firstId: String, secondId: String) ->
                FamilyCompanionViewModel(
                    firstId,
                    secondId,
                    androidApplication() as LollipopApplication,
                    get(),
                    get(),
                    get(),
                    get()
                )
            }
            module.viewModel(definition = DetailViewModelFactory)
            module.viewModel(definition = ReaderViewModelFactory)
            module.viewModel(definition = ShelfViewModelFactory)
            module.viewModel { CarePageViewModel(androidApplication(), get(), get()) }
            module.viewModel(definition = AccountViewModelFactory)
            // Unlike CameraViewModel, this view model takes the plain Application, so no cast is
            // made.
            module.viewModel { (id: String) -> FindBabyViewModel(id, androidApplication()) }
            module.viewModel(definition = MapViewModelFactory)
            module.viewModel { SelectFaceViewModel(androidApplication()) }
            module.viewModel(definition = ListViewModelFactory)
            module.viewModel(definition = StyleViewModelFactory)
            module.viewModel(definition = MessageViewModelFactory)
            module.viewModel { CarePageAppLinkViewModel(get(), get(), get()) }
            // These two view models are referenced by their fully qualified names instead of
            // imports.
            module.viewModel { viewmodel.AiTagPreviewViewModel(get(), get()) }
            module.viewModel { app.baby.ui.BabyRemovalViewModel(get(), get()) }
            module.viewModel(definition = ExportViewModelFactory)
            module.viewModel(definition = FilterViewModelFactory)
            module.viewModel(definition = SessionViewModelFactory)
            // This view model takes no injection parameters; apart from the cast Application, its
            // four arguments are all resolved by type.
            module.viewModel {
                MelvaVexViewModel(androidApplication() as LollipopApplication, get(), get(), get(), get())
            }
            module.viewModel { (id: String) ->
                BabyInfoViewModel(id, androidApplication() as LollipopApplication, get(), get())
            }
            // factory builds a new instance on every injection, with no view model scope, and
            // takes the plain Application without the cast.
            module.factory { RtmpAudioPublisher(androidApplication()) }
        }
    }
}
