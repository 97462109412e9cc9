package app.di

import app.repository.CompanionListHolder
import parameters.AndroidParams
import injection.ScopeDefinition

object ProfileDefinition : (ScopeDefinition, AndroidParams) -> CompanionListHolder {
    /**
     * Builds a CompanionListHolder from one dependency that the scope resolves.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): CompanionListHolder =
        CompanionListHolder(scope.get())
}
