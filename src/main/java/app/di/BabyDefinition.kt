package app.di

import app.repository.BabyRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BabyDefinition: (Scope, ParametersHolder) -> BabyRepository {
    /**
     * Needs the baby DAO and also the contentResolver of scope.androidContext(), which is passed third.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): BabyRepository =
        BabyRepository(scope.get(), scope.get<AppDatabase>().babyDao(), scope.androidContext().contentResolver)
}
