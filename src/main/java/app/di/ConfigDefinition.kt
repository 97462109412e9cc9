/*
 * Koin factory that builds an MqttRepository, resolving its one constructor argument from the
 * scope by type.
 */
package app.di

import app.repository.MqttRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ConfigDefinition: (Scope, ParametersHolder) -> MqttRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): MqttRepository =
        MqttRepository(scope.get())
}
