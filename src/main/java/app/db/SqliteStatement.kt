/*
 * Adds execution to a bindable program: it can run an update or delete that returns a row count,
 * or an insert that returns a long.
 */
package app.db

interface SqliteStatement : SqliteProgram {

    fun executeUpdateDelete(): Int

    fun executeInsert(): Long
}
