/*
 * Koin definition that builds a HomePageViewModel, resolving each of its four named dependencies
 * from the container by the constructor's parameter types.
 */
package app.di

import app.homepage.HomePageViewModel
import org.koin.core.definition.Definition

internal val DetailViewModelFactory: Definition<HomePageViewModel> = {
    HomePageViewModel(
        homeRepository = get(),
        feedbackApi = get(),
        featureLabRepository = get(),
        featureLabLoader = get(),
    )
}
