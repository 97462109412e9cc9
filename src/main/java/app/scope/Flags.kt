package app.scope

/**
 * Supplies a bit mask of descriptor kinds; named by its simple class name.
 */
abstract class Flags {

    abstract fun getMask(): Int

    /**
     * Prints the object's simple class name, for example EmptyFlags.
     */
    final override fun toString() = javaClass.simpleName

    object EmptyFlags : Flags() {
        override fun getMask() = 0
    }

    object MaskedFlags : Flags() {
        /**
         * All descriptor kinds except functions and variables: both bits are cleared, then the
         * result is limited to known kinds.
         */
        private val MASK = (DescriptorKindFilter.FUNCTIONS_MASK or DescriptorKindFilter.VARIABLES_MASK).inv() and DescriptorKindFilter.ALL_KINDS_MASK
        override fun getMask() = MASK
    }
}
