package moment

/**
 * Motion and noise moment counts shown by the moment widget, with the date of the latest moment.
 * Nothing is shown ("--") until isLoaded is set.
 */
class WidgetMoment {
    var isLoaded = false
    var totalCount = 0
    var motionCount = 0
    var voiceCount = 0
    var earliestMoment: String? = null
}
