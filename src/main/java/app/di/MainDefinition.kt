package app.di

import app.repository.CameraRepository
import com.bumptech.glide.f_2
import parameters.AndroidParams
import injection.ScopeDefinition

object MainDefinition : (ScopeDefinition, AndroidParams) -> CameraRepository {
    /**
     * There are eleven arguments in constructor order. The third is the contentResolver of
     * f_2.o(scope), and every other argument comes from get().
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): CameraRepository =
        CameraRepository(
            scope.get(),
            scope.get(),
            f_2.o(scope).contentResolver,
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
