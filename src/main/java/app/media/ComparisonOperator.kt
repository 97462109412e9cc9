package app.media

/**
 * Enumeration representing comparison operators used in queries or filters.
 *
 * @property serverKey The string key that represents this operator on the server.
 */
enum class ComparisonOperator(public val serverKey: String) {
    /** Less than operator (<) */
    LessThan("\$lt"),

    /** Less than or equal to operator (<=) */
    LessThanOrEqualTo("\$lte"),

    /** Greater than operator (>) */
    GreaterThan("\$gt"),

    /** Greater than or equal to operator (>=) */
    GreaterThanOrEqualTo("\$gte"),

    /** Not equal operator (!=) */
    NotEqualTo("\$ne")
}
