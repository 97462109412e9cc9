/*
 * Koin definition creating a BabyUserViewModel from two dependencies resolved by type from the
 * container.
 */
package app.di

import app.album.BabyUserViewModel
import org.koin.core.definition.Definition

internal val SearchViewModelFactory: Definition<BabyUserViewModel> = {
    BabyUserViewModel(get(), get())
}
