package app.db

/**
 * In SimpleSqliteQuery, argCount equals the number of values bindTo binds.
 */
interface SqliteQuery {
    /**
     * The SQL query. This query can have placeholders(?) for bind arguments.
     */
    val sql: String

    /**
     * The number of selection arguments.
     */
    val argCount: Int

    /**
     * Callback to bind the selection args to a statement.
     */
    fun bindTo(statement: SqliteProgram)
}
