/*
 * Koin definition that builds a HomeViewModel with its session, repositories and preferences all
 * resolved from the container by type.
 */
package app.di

import app.homepage.HomeViewModel
import org.koin.core.definition.Definition

internal val ReaderViewModelFactory: Definition<HomeViewModel> = {
    HomeViewModel(
        session         = get(),
        babyRepository  = get(),
        feedRepository  = get(),
        prefs           = get(),
    )
}
