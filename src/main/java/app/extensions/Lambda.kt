/*
 * Serializable lambda base; FunctionWithArity here is the imported alias of
 * kotlin.jvm.internal.FunctionBase, not this package's interface.
 */
package app.extensions

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase as FunctionWithArity
import kotlin.jvm.internal.Reflection

abstract class Lambda<out R>(override val arity: Int) : FunctionWithArity<R>, Serializable {
    override fun toString() = Reflection.renderLambdaToString(this)
}
