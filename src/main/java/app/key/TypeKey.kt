package app.key

import app.reflect.getCachedName
import org.koin.core.qualifier.Qualifier
import java.util.Objects
import kotlin.reflect.KClass

/**
 * Qualifier whose value is the name resolved for [type].
 * It is printed as q:'value' (see [toString]).
 */
class TypeKey(val type: KClass<*>) : Qualifier{

    /**
     * Equality and hash use only this resolved name, so two types resolving to one name compare
     * equal.
     */
    override val value: String = type.getCachedName()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so a subclass instance never equals a TypeKey.
        if(Objects.equals(TypeKey::class.java,other?.javaClass)) {
            other as TypeKey
            if (value != other.value) return false
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        return Objects.hashCode(value)
    }

    override fun toString(): String {
        return "q:'$value'"
    }
}
