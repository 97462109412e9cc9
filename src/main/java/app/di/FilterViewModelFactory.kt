/*
 * Koin definition creating a RepositoryViewModel with its one dependency resolved from the
 * container.
 */
package app.di

import app.viewmodel2.RepositoryViewModel
import org.koin.core.definition.Definition

internal val FilterViewModelFactory: Definition<RepositoryViewModel> = {
    RepositoryViewModel(get())
}
