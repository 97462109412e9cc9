/*
 * Builds the Koin module that registers the repository-level dependencies as singletons, mostly
 * through named Definition values and inline for VersionRepository and CamSettingRepository. Koin
 * creates each single on its first request and then returns that same instance. The order of
 * declarations here therefore does not set the order of construction. Dependencies are resolved by
 * type through get() when an instance is built, and the module must be loaded by a Koin start-up
 * that supplies an Android context.
 */
package app.di

import app.camerasettings.plans.ServiceHolder
import app.camerasettings.plans.SubscriptionRepository
import app.repository.AlbumRepository
import app.repository.MelvaVexRepository
import app.repository.BabyRepository
import app.repository.CameraPreferences
import app.repository.CameraRepository
import app.repository.CamSettingRepository
import app.repository.CameraVersionCache
import app.repository.CompanionListHolder
import app.repository.EventRepository
import app.repository.FamilyCompanionRepository
import app.repository.FeatureLabDataRepository
import app.repository.InboxRemoteFetcher
import app.repository.MomentRepository
import app.repository.MqttRepository
import app.repository.ParsePrimaryInstallationRepository
import app.repository.ParsePrimaryUserRepository
import app.repository.RecordRepository
import app.repository.SharedUserRepository
import app.repository.VelteNiaRepository
import app.repository.SnapshotFetcher
import app.repository.VersionRepository
import app.repository.VideoSummaryRepository
import app.repository.VideoSummaryScheduleRepository
import app.repository.WellKnownTagRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val AppModule: Module = module {

    // Passing a Definition value does the same as the inline lambda form used below, with the
    // construction logic held in the named value.
    single(definition = ParseUserDefinition)
    single(definition = InstallationDefinition)
    single(definition = BabyDefinition)
    single(definition = FamilyRoleDefinition)
    single(definition = CameraPreferencesDefinition)
    single(definition = InboxDefinition)
    single(definition = EventDefinition)
    single(definition = VelteNiaDefinition)
    single(definition = MelvaVexDefinition)

    // get() resolves VersionRepository's single constructor argument by its parameter type when
    // this singleton is first requested.
    single { VersionRepository(get()) }
    // androidContext() throws unless the Koin start-up registered an Android context.
    single { CamSettingRepository(androidContext()) }
    single(definition = AccountDefinition)
    single(definition = RecordDefinition)
    single(definition = SnapshotDefinition)
    single(definition = MomentDefinition)
    single(definition = VideoSummaryDefinition)
    single(definition = VideoSummaryScheduleDefinition)

    single(definition = DeviceDefinition)

    single(definition = ProfileDefinition)

    single(definition = ConfigDefinition)

    single(definition = CacheDefinition)

    single(definition = SyncDefinition)

    single(definition = MainDefinition)

    single(definition = FeatureLabDefinition)

    single(definition = WellKnownTagDefinition)

    single(definition = AlbumDefinition)
}
