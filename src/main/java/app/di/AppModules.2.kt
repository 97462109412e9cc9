package app.di

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.support.v4.media.d_2.k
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
import app.repository.AlbumRepository
import app.repository.CameraPreferences
import app.repository.CameraSettingsRepository
import app.repository.LocalRepository
import app.repository.ParseClientRepository
import app.repository.ParsePrimaryInstallationRepository
import app.repository.ParsePrimaryUserRepository
import app.repository.VersionRepository
import com.teltavio.lollipop.data.AppDatabase
import com.teltavio.lollipop.manager.NetworkManager
import com.teltavio.lollipop.utils.SignatureUtils
import com.bumptech.glide.f_2
import com.google.android.play.core.appupdate.d_2.n0
import definition.BeanDefinition
import gson.Gson
import gson.GsonBuilder
import gsonconverter.GsonConverterFactory
import moshiconverter.MoshiConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import registration.DefinitionRegistration.registerSingle
import registry.ScopeRegistry
import rest.ServiceFactory
import textconverter.TextConverterFactory
import java.util.Objects
import java.util.concurrent.TimeUnit

/**
 * Dependency modules of the app. A definition kind of 1 keeps a single instance,
 * a kind of 2 creates a new instance on every request.
 */
@Suppress("unused")
object AppModules {

    val storeModule = n0 {
        val versionRepositoryFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, VersionRepository::class, {
            VersionRepository(get(ParseClient::class, null, null))
        }, 1, emptyList()), this)
        // When createdAtStart is set, the instance is built at startup. Otherwise it is built on
        // its first get.
        if (createdAtStart) {
            eagerInstances.add(versionRepositoryFactory)
        }
        val cameraSettingsRepositoryFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, CameraSettingsRepository::class, {
            CameraSettingsRepository(f_2.o(this))
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(cameraSettingsRepositoryFactory)
        }
    }

    val systemServicesModule = n0 {
        // Kind 2 runs this lambda on every request. Unlike the singletons, nothing here is added
        // to eagerInstances.
        k(BeanDefinition(ScopeRegistry.rootScopeQualifier, ConnectivityManager::class, {
            // The `as` cast throws if getSystemService returns null or another type. Using the
            // application context keeps the service from holding an activity.
            f_2.o(this).applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }, 2, emptyList()), this)
        k(BeanDefinition(ScopeRegistry.rootScopeQualifier, WifiManager::class, {
            f_2.o(this).applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        }, 2, emptyList()), this)
        k(BeanDefinition(ScopeRegistry.rootScopeQualifier, TelephonyManager::class, {
            f_2.o(this).applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        }, 2, emptyList()), this)
    }

    val apiServicesModule = n0 {
        val serverApiFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, ServerApi::class, {
            // Read and write timeouts are raised to 40 seconds. The connect timeout stays at the
            // OkHttp default.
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

            val retrofitBuilder = ServiceFactory.Builder()
            // The trailing slash matters because relative endpoint paths resolve against the base
            // URL. For example, "users" against "/parse/" gives "/parse/users", but against
            // "/parse" gives "/users".
            retrofitBuilder.baseUrl("https://parse-api.vendor.example/parse/")
            retrofitBuilder.client(okHttpClientBuilder.build())
            // Throws a NullPointerException with the message "moshi == null" if
            // MoshiParser.fallbackMoshi is null. This happens when ServerApi is first resolved,
            // not when the module is declared.
            retrofitBuilder.converterFactories.add(MoshiConverterFactory(Objects.requireNonNull(MoshiParser.fallbackMoshi, "moshi == null")))
            retrofitBuilder.callAdapterFactories.add(ResultCallAdapterFactory())
            val retrofit = retrofitBuilder.build()

            retrofit.create(ServerApi::class.java)
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(serverApiFactory)
        }

        val albumMediaApiFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, AlbumMediaApi::class, {
            // Same client setup as ServerApi, except it uses ParseRequestInterceptor with the
            // service token and installation providers instead of the user ones.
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

            val retrofitBuilder = ServiceFactory.Builder()
            retrofitBuilder.baseUrl("https://parse-api.vendor.example/parseAlbum/")
            retrofitBuilder.client(okHttpClientBuilder.build())
            retrofitBuilder.converterFactories.add(MoshiConverterFactory(Objects.requireNonNull(MoshiParser.fallbackMoshi, "moshi == null")))
            retrofitBuilder.callAdapterFactories.add(ResultCallAdapterFactory())
            val retrofit = retrofitBuilder.build()

            retrofit.create(AlbumMediaApi::class.java)
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(albumMediaApiFactory)
        }

        val customerServiceApiFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, CustomerServiceApi::class, {
            val okHttpClientBuilder = OkHttpClient.Builder()
                .addInterceptor(SessionTokenInterceptor(SessionTokenProvider))
                .addInterceptor(HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.BASIC) })
            val gson: Gson = GsonBuilder().create()
            val retrofitBuilder = ServiceFactory.Builder()
            retrofitBuilder.baseUrl("https://contactus.vendor.example/")
            retrofitBuilder.client(okHttpClientBuilder.build())
            // The text converter is added before the Gson converter. Keep this order when adding
            // converters.
            retrofitBuilder.addConverterFactory(TextConverterFactory())
            retrofitBuilder.addConverterFactory(GsonConverterFactory(gson))
            val retrofit = retrofitBuilder.build()

            retrofit.create(CustomerServiceApi::class.java)
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(customerServiceApiFactory)
        }

        val subscriptionApiFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, SubscriptionApi::class, {
            // AppIdInterceptor is used as a single shared object rather than a new instance per
            // client.
            val okHttpClientBuilder = OkHttpClient.Builder()
                .addInterceptor(AppIdInterceptor)
                .addInterceptor(HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.BASIC) })
            val gson: Gson = GsonBuilder().create()
            val retrofitBuilder = ServiceFactory.Builder()
            retrofitBuilder.baseUrl("https://parse-api-store.vendor.example/vendor-store/")
            retrofitBuilder.client(okHttpClientBuilder.build())
            retrofitBuilder.addConverterFactory(TextConverterFactory())
            retrofitBuilder.addConverterFactory(GsonConverterFactory(gson))
            val retrofit = retrofitBuilder.build()

            retrofit.create(SubscriptionApi::class.java)
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(subscriptionApiFactory)
        }

        // Resolving ParseClient first resolves ParsePrimaryUserManager, then ServerApi and both
        // primary repositories. Because VersionRepository and ParseClientRepository depend on
        // ParseClient, they pull in this whole chain on first use.
        val parseClientFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, ParseClient::class, {
            ParseClient(f_2.o(this), get(ParsePrimaryUserManager::class, null, null))
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(parseClientFactory)
        }
    }

    val databaseModule = n0 {
        // The database is built from the application context once and kept for the app's lifetime.
        val appDatabaseFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, AppDatabase::class, {
            AppDatabase.build(application = f_2.o(this))
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(appDatabaseFactory)
        }
    }

    val managerModule = n0 {
        // NetworkManager is a singleton, so the kind-2 system services it asks for are created
        // once, when it is built.
        val networkManagerFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, NetworkManager::class, {
            NetworkManager(
                application = f_2.o(this),
                connectivityManager = get(ConnectivityManager::class, null, null),
                wifiManager = get(WifiManager::class, null, null),
                telephonyManager = get(TelephonyManager::class, null, null)
            )
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(networkManagerFactory)
        }
        val contextHolderFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, ContextHolder::class, {
            ContextHolder(context = f_2.o(this))
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(contextHolderFactory)
        }
        // ParseClient and StoryUploadTaskManager both receive this single instance, so user state
        // is shared between them.
        val parsePrimaryUserManagerFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, ParsePrimaryUserManager::class, {
            ParsePrimaryUserManager(
                application = f_2.o(this),
                serverApi = get(ServerApi::class, null, null),
                userRepository = get(ParsePrimaryUserRepository::class, null, null),
                installationRepository = get(ParsePrimaryInstallationRepository::class, null, null)
            )
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(parsePrimaryUserManagerFactory)
        }
        val storyUploadTaskManagerFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, StoryUploadTaskManager::class, {
            StoryUploadTaskManager(
                application = f_2.o(this),
                parsePrimaryUserManager = get(ParsePrimaryUserManager::class, null, null),
                albumMediaApi = get(AlbumMediaApi::class, null, null),
                albumRepository = get(AlbumRepository::class, null, null),
                storyUploadDao = get<AppDatabase>(AppDatabase::class, null, null).storyUploadDao(),
                cameraPreferences = get(CameraPreferences::class, null, null)
            )
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(storyUploadTaskManagerFactory)
        }
    }

    val repositoryModule = n0 {

        val parseClientRepositoryFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, ParseClientRepository::class, {
            ParseClientRepository(get(ParseClient::class, null, null))
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(parseClientRepositoryFactory)
        }

        val localRepositoryFactory = registerSingle(BeanDefinition(ScopeRegistry.rootScopeQualifier, LocalRepository::class, {
            LocalRepository(f_2.o(this))
        }, 1, emptyList()), this)
        if (createdAtStart) {
            eagerInstances.add(localRepositoryFactory)
        }
    }
}
