/*
 * Configures a KoinApplication by setting its Android context and loading the module list,
 * including the view model declarations from AppModules.AppModule2. An instance can be passed
 * wherever Koin expects a KoinApplication.() -> Unit, such as startKoin.
 */
package app.di

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.module
import app.di.AppModules.apiServicesModule
import app.di.AppModules.databaseModule
import app.di.AppModules.managerModule
import app.di.AppModules.repositoryModule
import app.di.AppModules.systemServicesModule

class KoinInitializer(
    private val applicationContext: Context
) : Function1<KoinApplication, Unit> {

    override fun invoke(koinApp: KoinApplication) {
        // androidContext must receive an Application for the androidApplication() calls in the
        // modules to resolve; a non-Application context makes those calls fail.
        with(koinApp) {

            // declare Android context
            androidContext(applicationContext)

            // Get Modules
            val koinModules = listOf(
                AppModule,
                systemServicesModule,
                apiServicesModule,
                managerModule,
                databaseModule,
                repositoryModule,
                module(moduleDeclaration = AppModules.AppModule2)
            )

            // Loads all listed modules at once.
            modules(koinModules)
        }
    }
}
