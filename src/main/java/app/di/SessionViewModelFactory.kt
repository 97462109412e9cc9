/*
 * Koin definition for MideNixViewModel, whose one String parameter becomes babyId, with
 * repository, session and cameraPreferences taken from the container.
 */
package app.di

import viewmodel2.MideNixViewModel
import org.koin.core.definition.Definition

internal val SessionViewModelFactory: Definition<MideNixViewModel> = { (sessionToken: String) ->
    MideNixViewModel(
        babyId = sessionToken,
        repository = get(),
        session = get(),
        cameraPreferences = get(),
    )
}
