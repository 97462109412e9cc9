package app.di

import app.repository.VideoSummaryRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object VideoSummaryDefinition: (ScopeDefinition, AndroidParams) -> VideoSummaryRepository {
    /**
     * Each get() takes its type from the VideoSummaryRepository constructor parameter at that
     * position.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): VideoSummaryRepository =
        VideoSummaryRepository(scope.get(), scope.get<AppDatabase>().videoSummaryDao())
}
