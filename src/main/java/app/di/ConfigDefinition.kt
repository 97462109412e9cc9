package app.di

import app.repository.MqttRepository
import parameters.AndroidParams
import injection.ScopeDefinition

object ConfigDefinition: (ScopeDefinition, AndroidParams) -> MqttRepository {
    /**
     * MqttRepository takes one dependency, and its constructor parameter decides that dependency's
     * type.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): MqttRepository =
        MqttRepository(scope.get())
}
