/*
 * Koin definition building a BabyStatsViewModel from session, user repository and preferences,
 * each resolved from the container by type.
 */
package app.di

import app.homepage.BabyStatsViewModel
import org.koin.core.definition.Definition

internal val ShelfViewModelFactory: Definition<BabyStatsViewModel> = {
    BabyStatsViewModel(
        session = get(),
        userRepository = get(),
        prefs = get(),
    )
}
