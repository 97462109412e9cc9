/*
 * Koin factory that builds a MomentRepository from one dependency Koin resolves by type and the
 * moment DAO from AppDatabase.
 */
package app.di

import app.repository.MomentRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MomentDefinition: (Scope, ParametersHolder) -> MomentRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): MomentRepository =
        MomentRepository(scope.get(), scope.get<AppDatabase>().momentDao())
}
