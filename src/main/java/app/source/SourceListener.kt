/*
 * Callback contract for receiving positions tagged with a file path, optional name, scope kind and
 * optional language, plus a reset; NoOpSourceListener is a stateless object that accepts and drops
 * every call.
 */
package app.source

/**
 * Receives reported source positions.
 */
interface SourceListener {
    fun reset()
    fun reportPosition(
        filePath: String,
        position: Position,
        name: String?,
        scopeKind: ScopeKind,
        language: String?
    )

    /**
     * Ignores every report.
     */
    object NoOpSourceListener : SourceListener {
        override fun reset() {}

        override fun reportPosition(
            filePath: String,
            position: Position,
            name: String?,
            scopeKind: ScopeKind,
            language: String?
        ) {
        }
    }
}
