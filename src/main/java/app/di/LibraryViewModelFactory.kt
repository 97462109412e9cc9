/*
 * Koin definition creating a PhotoDataStore from two dependencies that the container resolves by
 * type.
 */
package app.di

import app.melvavex.PhotoDataStore
import org.koin.core.definition.Definition

internal val LibraryViewModelFactory: Definition<PhotoDataStore> = {
    PhotoDataStore(get(), get())
}
