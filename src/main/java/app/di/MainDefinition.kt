package app.di

import app.repository.CameraRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MainDefinition : (Scope, ParametersHolder) -> CameraRepository {
    /**
     * There are eleven arguments in constructor order. The third is the contentResolver of
     * scope.androidContext(), and every other argument comes from get().
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CameraRepository =
        CameraRepository(
            scope.get(),
            scope.get(),
            scope.androidContext().contentResolver,
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
