package app.di

import app.repository.BabyRepository
import com.teltavio.lollipop.data.AppDatabase
import com.bumptech.glide.f_2
import parameters.AndroidParams
import injection.ScopeDefinition

object BabyDefinition: (ScopeDefinition, AndroidParams) -> BabyRepository {
    /**
     * Needs the baby DAO and also the contentResolver of f_2.o(scope), which is passed third.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): BabyRepository =
        BabyRepository(scope.get(), scope.get<AppDatabase>().babyDao(), f_2.o(scope).contentResolver)
}
