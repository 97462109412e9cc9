package repository

/**
 * The stores LollipopApplication takes from Koin, under the names it gives them; each is the
 * repository that AppModule declares in the same place. The callers of the application's getters
 * show the type for SensorRepository (InboxViewModel), NotificationStore and SettingsRepository
 * (SleepVideoViewModel), ReportRepository (VideoSummaryViewModel) and RecordingRepository
 * (DiaryViewModel); the others, which only the application holds, follow AppModule's order.
 */
typealias SensorRepository = app.repository.EventRepository
typealias NotificationStore = app.repository.VelteNiaRepository
typealias AlertRepository = app.repository.MelvaVexRepository
typealias SessionStore = app.repository.VersionRepository
typealias SettingsStore = app.repository.CamSettingRepository
typealias SettingsRepository = app.repository.RecordRepository
typealias BreathingRepository = app.repository.SnapshotFetcher
typealias ReportRepository = app.repository.VideoSummaryRepository
typealias UsageRepository = app.repository.VideoSummaryScheduleRepository
typealias DeviceSyncRepository = app.repository.CompanionListHolder
typealias CloudRepository = app.repository.MqttRepository
typealias RecordingRepository = app.repository.CameraRepository
