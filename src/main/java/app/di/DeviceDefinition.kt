package app.di

import app.repository.SharedUserRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DeviceDefinition: (Scope, ParametersHolder) -> SharedUserRepository {
    /**
     * The first argument comes from scope.androidContext(), not from get(). The other two follow the
     * constructor order.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): SharedUserRepository =
        SharedUserRepository(scope.androidContext(), scope.get(), scope.get())
}
