package app.db

import android.database.Cursor
import android.os.CancellationSignal
import java.io.Closeable

/**
 * A database connection. It is Closeable, so whoever opens it must close it. Each Cursor that
 * query and rawQuery return is Closeable too.
 */
interface SqliteConnection : Closeable {
    fun compileStatement(sql: String): SqliteStatement

    fun beginTransaction()

    fun isWriteAheadLogEnabled(): Boolean

    /**
     * Runs [query] on the database.
     *
     * @param query The [SqliteQuery] to run.
     * @param cancellationSignal A signal to cancel the operation in progress.
     */
    fun query(query: SqliteQuery, cancellationSignal: CancellationSignal): Cursor

    fun isOpen(): Boolean

    fun rawQuery(sql: String): Cursor

    fun inTransaction(): Boolean

    fun rawQuery(query: SqliteQuery): Cursor

    fun setTransactionSuccessful()

    fun endTransaction()

    fun execSQL(sql: String)

    fun clearCache()
}
