/*
 * A Kotlin function type that also reports its parameter count as arity.
 */
package app.extensions

interface FunctionWithArity<out R> : Function<R> {
    val arity: Int
}
