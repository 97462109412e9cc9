/*
 * Koin definition creating a BabyCameraViewModel from two container dependencies resolved by the
 * constructor's parameter types.
 */
package app.di

import app.midenix.BabyCameraViewModel
import org.koin.core.definition.Definition

internal val FeedViewModelFactory: Definition<BabyCameraViewModel> = {
    BabyCameraViewModel(get(), get())
}
