/*
 * Models a paging load state: NotLoading carries whether the end of pagination was reached, while
 * Loading always reports false. Equality is by class and flag, so fresh instances equal the shared
 * companion ones.
 */
package app.paging

sealed class LoadState(
    val endOfPaginationReached: Boolean
) {
    class NotLoading(endOfPaginationReached: Boolean) : LoadState(endOfPaginationReached) {

        override fun equals(other: Any?): Boolean =
            other is NotLoading && endOfPaginationReached == other.endOfPaginationReached

        override fun hashCode(): Int = endOfPaginationReached.hashCode()

        override fun toString(): String = "NotLoading(endOfPaginationReached=$endOfPaginationReached)"

        /**
         * Shared instances for the two possible flag values, so callers need not allocate new
         * ones.
         */
        companion object {
            val endReached = NotLoading(true)
            val notEndReached = NotLoading(false)
        }
    }

    class Loading : LoadState(false) {

        override fun equals(other: Any?): Boolean =
            other is Loading && endOfPaginationReached == other.endOfPaginationReached

        override fun hashCode(): Int = endOfPaginationReached.hashCode()

        override fun toString(): String = "Loading(endOfPaginationReached=$endOfPaginationReached)"

        companion object {
            val loading = Loading()
        }
    }

}
