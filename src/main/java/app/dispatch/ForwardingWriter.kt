/*
 * Adapts an androidx SupportSQLiteProgram to the app's SqliteProgram interface by passing each
 * bind call straight through with the same index and value.
 */
package app.dispatch

import androidx.sqlite.db.SupportSQLiteProgram
import app.db.SqliteProgram
import java.util.Objects

/**
 * A [SqliteProgram] implementation which forwards its bind calls to a [BindingTarget].
 */
class ForwardingWriter(private val delegate: SupportSQLiteProgram) : SqliteProgram {
    /**
     * Indices are passed on unchanged, so callers must use the delegate's 1-based parameter
     * positions.
     */
    override fun bindDouble(index: Int, value: Double) {
        delegate.bindDouble(index, value)
    }

    override fun bindLong(index: Int, value: Long) {
        delegate.bindLong(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        delegate.bindBlob(index, value)
    }

    /**
     * Only the non-null check runs here, so whoever owns the delegate must still close it.
     */
    override fun close() {
        // The delegate is left open.
        Objects.requireNonNull(delegate)
    }

    override fun bindString(index: Int, value: String) {
        delegate.bindString(index, value)
    }

    override fun bindNull(index: Int) {
        delegate.bindNull(index)
    }
}
