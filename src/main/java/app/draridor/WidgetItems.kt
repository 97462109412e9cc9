package app.draridor

/**
 * Widget rows that carry no data of their own.
 */
sealed class WidgetItems {
    /**
     * The video summary row; its holder reads the summaries from the view model.
     */
    object VideoSummaryHolder : WidgetItems()
}
