/*
 * Koin definition building a TwoFactorAuthViewModel, with its repository resolved from the
 * container by type.
 */
package app.di

import app.twofactor.TwoFactorAuthViewModel
import org.koin.core.definition.Definition

internal val ConfigViewModelFactory: Definition<TwoFactorAuthViewModel> = {
    TwoFactorAuthViewModel(repository = get())
}
