/*
 * Sealed type whose only case, Placeholder, is a stateless singleton.
 */
package app.draridor

sealed class ItemType {
    object Placeholder : ItemType()
}
