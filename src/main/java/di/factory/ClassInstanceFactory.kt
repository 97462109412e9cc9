/*
 * Resolves an instance of clazz from Koin on each call, using the optional qualifier and lazily
 * supplied parameters.
 */
package di.factory

import org.koin.core.qualifier.Qualifier
import org.koin.java.KoinJavaComponent
import org.koin.core.parameter.ParametersHolder

class ClassInstanceFactory(
    val clazz: Class<*>,
    val qualifier: Qualifier?,
    val parameters: () -> ParametersHolder
) : () -> Any {

    override fun invoke(): Any {
        return KoinJavaComponent.get<Any>(clazz, qualifier, parameters)
    }
}
