package app.extensions

import java.io.Serializable
import app.extensions.u_2

/**
 * The arity given to the constructor becomes the arity property unchanged.
 */
abstract class Lambda<out R>(override val arity: Int) : FunctionWithArity<R>, Serializable {
    override fun toString() = u_2.f(this)
}
