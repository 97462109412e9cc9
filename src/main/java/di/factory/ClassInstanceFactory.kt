package di.factory

import app.key.Qualifier
import app.media.ServiceLocator
import app.params.AndroidParams

/**
 * Defers the lookup until invoked and hands parameters over as an unevaluated lambda.
 */
class ClassInstanceFactory(
    val clazz: Class<*>,
    val qualifier: Qualifier?,
    val parameters: () -> AndroidParams
) : () -> Any {

    override fun invoke(): Any {
        return ServiceLocator.resolve(clazz, qualifier, parameters)
    }
}
