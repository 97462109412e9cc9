package app.source

/**
 * Kind of scope a reported position was looked up in.
 */
enum class ScopeKind {
    PACKAGE,
    CLASSIFIER
}
