/*
 * Creates a view model by running the initializer whose class equals the requested class exactly,
 * passing it the creation extras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class InitializerViewModelFactory(vararg val initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var instance: T? = null
        // The loop does not stop at a match: with duplicate classes, every matching initializer
        // runs and the last one wins.
        initializers.forEach {
            if (it.viewModelClass == modelClass) {
                instance = it.initializer(extras) as? T
            }
        }
        // No matching initializer means IllegalArgumentException.
        require(instance != null) { "No initializer set for given class ${modelClass.name}" }
        return instance as T
    }
}
