package app.di

import app.repository.VideoSummaryScheduleRepository
import com.teltavio.lollipop.data.AppDatabase
import parameters.AndroidParams
import injection.ScopeDefinition

object VideoSummaryScheduleDefinition: (ScopeDefinition, AndroidParams) -> VideoSummaryScheduleRepository {
    /**
     * Uses the schedule DAO from AppDatabase, which is separate from the video summary DAO.
     */
    override fun invoke(scope: ScopeDefinition, params: AndroidParams): VideoSummaryScheduleRepository =
        VideoSummaryScheduleRepository(scope.get(), scope.get<AppDatabase>().videoSummaryScheduleDao())
}
