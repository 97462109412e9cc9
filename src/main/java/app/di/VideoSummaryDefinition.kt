/*
 * Koin factory that builds a VideoSummaryRepository from one dependency resolved by type and the
 * video summary DAO from AppDatabase.
 */
package app.di

import app.repository.VideoSummaryRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object VideoSummaryDefinition: (Scope, ParametersHolder) -> VideoSummaryRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): VideoSummaryRepository =
        VideoSummaryRepository(scope.get(), scope.get<AppDatabase>().videoSummaryDao())
}
