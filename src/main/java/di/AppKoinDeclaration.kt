package di

/**
 * The Koin start declaration that LollipopApplication hands to startKoin: KoinInitializer declares
 * the Android context and loads the app's modules.
 */
typealias AppKoinDeclaration = app.di.KoinInitializer
