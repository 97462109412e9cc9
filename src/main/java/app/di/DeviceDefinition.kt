package app.di

import app.repository.SharedUserRepository
import com.bumptech.glide.f_2
import parameters.AndroidParams
import injection.ScopeDefinition

object DeviceDefinition: (ScopeDefinition, AndroidParams) -> SharedUserRepository {
    /**
     * The first argument comes from f_2.o(scope), not from get(). The other two follow the
     * constructor order.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): SharedUserRepository =
        SharedUserRepository(f_2.o(scope), scope.get(), scope.get())
}
