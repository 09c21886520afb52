/*
 * Narrows the stdlib declaration container to one that exposes its Java class as jClass.
 */
package app.extensions

import kotlin.jvm.internal.ClassBasedDeclarationContainer

interface KClassHolder : ClassBasedDeclarationContainer {
    override val jClass: Class<*>
}
