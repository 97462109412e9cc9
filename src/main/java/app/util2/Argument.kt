package app.util2

import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty

/**
 * Reads a fragment argument by key, or default when the arguments lack it:
 * `private val babyId: String by argument("arg_baby_id", "")`.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Fragment.argument(key: String, default: T): ReadOnlyProperty<Fragment, T> =
    ReadOnlyProperty { fragment, _ -> (fragment.arguments?.get(key) as? T) ?: default }

@JvmName("argumentOf")
fun <T> argument(fragment: Fragment, key: String, default: T): ReadOnlyProperty<Fragment, T> = fragment.argument(key, default)
