/*
 * Pairs an SQL string with positional arguments and binds them to a compiled program. bindTo walks
 * the arguments in order and picks a bind call from each value's runtime type. It maps Kotlin's
 * numeric and boolean types onto the program's long, double, string, blob and null binds.
 */
package app.db

class SimpleSqliteQuery(
    val query: String,
    val bindArgs: Array<out Any?>?
) : SqliteQuery {

    /**
     * A query with no arguments binds nothing, and its argCount is 0.
     */
    constructor(query: String) : this(query, null)

    override val sql: String
        get() = query

    override fun bindTo(statement: SqliteProgram) {
        if (bindArgs == null) {
            return
        }
        val limit = bindArgs.size
        for (i in 0 until limit) {
            val arg = bindArgs[i]
            // bind indices start at 1
            val index = i + 1
            when (arg) {
                null -> statement.bindNull(index)
                is ByteArray -> statement.bindBlob(index, arg)
                is Float -> statement.bindDouble(index, arg.toDouble())
                is Double -> statement.bindDouble(index, arg)
                is Long -> statement.bindLong(index, arg)
                is Int -> statement.bindLong(index, arg.toLong())
                is Short -> statement.bindLong(index, arg.toLong())
                is Byte -> statement.bindLong(index, arg.toLong())
                is String -> statement.bindString(index, arg)
                is Boolean -> statement.bindLong(index, if (arg) 1L else 0L)
                else -> throw IllegalArgumentException(
                    "Cannot bind " + arg + " at index " + index +
                        " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                )
            }
        }
    }

    override val argCount: Int
        get() = bindArgs?.size ?: 0
}
