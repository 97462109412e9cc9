/*
 * Koin definition for PelvoTraViewModel, where all five constructor arguments come from the
 * container by declared type, so callers pass no parameters.
 */
package app.di

import app.viewmodel2.PelvoTraViewModel
import org.koin.core.definition.Definition

internal val ExportViewModelFactory: Definition<PelvoTraViewModel> = {
    PelvoTraViewModel(
        dataSource = get(),
        babyRepository = get(),
        albumRepository= get(),
        session = get(),
        storyRepository = get()
    )
}
