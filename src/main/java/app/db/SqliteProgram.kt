package app.db

import java.io.Closeable

/**
 * Binds values to placeholders by index. SimpleSqliteQuery passes indices starting at 1.
 */
interface SqliteProgram : Closeable {

    /**
     * Bind a 64 bit integer value to this program.
     */
    fun bindLong(index: Int, value: Long)

    /**
     * Bind a byte array to this program.
     */
    fun bindBlob(index: Int, value: ByteArray)

    /**
     * Bind a 64 bit float value to this program.
     */
    fun bindDouble(index: Int, value: Double)

    /**
     * Bind a String value to this program.
     */
    fun bindString(index: Int, value: String)

    /**
     * Bind a null value to this program.
     */
    fun bindNull(index: Int)
}
