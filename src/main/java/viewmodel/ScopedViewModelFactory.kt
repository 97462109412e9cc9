package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.parameter.ParametersHolder
import org.koin.androidx.viewmodel.parameter.AndroidParametersHolder
import org.koin.core.scope.Scope
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * Factory that resolves a ViewModel from a scope.
 */
public class ScopedViewModelFactory(
    public val kClass: KClass<out ViewModel>,
    public val scope: Scope,
    public val qualifier: Qualifier?,
    public val paramsFactory: (() -> ParametersHolder)?,
) : ViewModelProvider.Factory {

    /**
     * The requested modelClass is ignored, so one factory always returns the same ViewModel type
     * for any request.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The factory's own kClass is resolved, not the requested modelClass
        val params = AndroidParametersHolder(paramsFactory, extras)
        // The params lambda hands back the one holder built from this request's creation extras.
        return scope.get<Any>(kClass, qualifier) { params } as T
    }
}
