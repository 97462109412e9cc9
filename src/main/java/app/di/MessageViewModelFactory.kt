/*
 * Koin definition building an ObveTiaViewModel from two String parameters, plus a repository and
 * an api from the container.
 */
package app.di

import app.sylara.ObveTiaViewModel
import org.koin.core.definition.Definition

/**
 * Parameter order matters here: the first becomes albumId and the second becomes storyId.
 */
internal val MessageViewModelFactory: Definition<ObveTiaViewModel> = { (sessionToken: String, macAddress: String) ->
    ObveTiaViewModel(
        albumId = sessionToken,
        storyId = macAddress,
        storyRepository = get(),
        api = get()
    )
}
