/*
 * Serializable line and column pair with value equality, a hash mixing both fields, and UNKNOWN at
 * (-1, -1) as a sentinel.
 */
package app.source

import java.io.Serializable

class Position(val line: Int, val column: Int) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes means a subclass instance never equals a plain Position.
        if (javaClass != other?.javaClass) return false
        other as Position
        if (line != other.line) return false
        else if (column != other.column) return false
        return true
    }

    override fun hashCode(): Int {
        return line * 31 + column
    }

    override fun toString(): String {
        return "Position(line=$line, column=$column)"
    }

    companion object {
        val UNKNOWN = Position(-1, -1)
    }
}
