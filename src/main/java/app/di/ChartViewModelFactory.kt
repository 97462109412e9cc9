/*
 * Koin definition creating a CyroNixViewModel from four container dependencies, each resolved by
 * its parameter type.
 */
package app.di

import app.cyronix.viewmodel.CyroNixViewModel
import org.koin.core.definition.Definition

internal val ChartViewModelFactory: Definition<CyroNixViewModel> = {
    CyroNixViewModel(get(), get(), get(), get())
}
