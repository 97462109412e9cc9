package state

/**
 * What a failed password check of the two-factor set-up means for the page, from the server's
 * error code.
 */
enum class SignalStateProcess {
    /** The request itself was refused (state or parameters); the user re-types the password. */
    PASSWORD_INCORRECT_1,
    PASSWORD_INCORRECT_2,
    PASSWORD_INCORRECT_5,
    /** Wrong password: the page shows its error line. */
    PASSWORD_DISPLAY_IN_EN,
    /** The session is no longer valid; the server's message is shown and the page closes. */
    MAILACCOUNT_TOKEN_INVALID,
    /** Two-factor authentication is already on for this account. */
    FAILED_OVER_LIMIT;

    companion object {
        @JvmStatic
        fun fromError(errorCode: Int, errorMessage: String): SignalStateProcess = when (errorCode) {
            101 -> PASSWORD_DISPLAY_IN_EN
            209 -> MAILACCOUNT_TOKEN_INVALID
            1232 -> FAILED_OVER_LIMIT
            1000 -> PASSWORD_INCORRECT_1
            1001 -> PASSWORD_INCORRECT_2
            else -> PASSWORD_INCORRECT_5
        }
    }
}
