/*
 * Koin factory that builds a CompanionListHolder, resolving its single constructor argument from
 * the scope by type.
 */
package app.di

import app.repository.CompanionListHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProfileDefinition : (Scope, ParametersHolder) -> CompanionListHolder {
    override fun invoke(scope: Scope, params: ParametersHolder): CompanionListHolder =
        CompanionListHolder(scope.get())
}
