package app.di

import app.repository.ParsePrimaryUserRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object ParseUserDefinition: (ScopeDefinition, AndroidParams) -> ParsePrimaryUserRepository {
    /**
     * The primary-user DAO comes from AppDatabase. The type of the other argument follows the
     * constructor.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): ParsePrimaryUserRepository =
        ParsePrimaryUserRepository(scope.get(), scope.get<AppDatabase>().parsePrimaryUserDao())
}
