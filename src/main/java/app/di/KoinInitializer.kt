package app.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

class KoinInitializer(
    private val applicationContext: Context
) : Function1<KoinApplication, Unit> {

    override fun invoke(koinApp: KoinApplication) {
        with(koinApp) {

            // declare Android context
            androidContext(applicationContext)

            // Get Modules
            val koinModules = listOf(
                appModule,
                systemServicesModule,
                apiServicesModule,
                managerModule,
                databaseModule,
                repositoryModule
            )

            // Any definition that calls androidApplication() or androidContext() relies on the
            // context declared above and fails to resolve without it.
            modules(koinModules)
        }
    }
}
