/*
 * Koin factory that builds a VideoSummaryScheduleRepository from one dependency resolved by type
 * and the schedule DAO from AppDatabase; the ParametersHolder is not read.
 */
package app.di

import app.repository.VideoSummaryScheduleRepository
import com.teltavio.lollipop.data.AppDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object VideoSummaryScheduleDefinition: (Scope, ParametersHolder) -> VideoSummaryScheduleRepository {
    override fun invoke(scope: Scope, params: ParametersHolder): VideoSummaryScheduleRepository =
        VideoSummaryScheduleRepository(scope.get(), scope.get<AppDatabase>().videoSummaryScheduleDao())
}
