package app.extensions

class KClassImpl(
    override val jClass: Class<*>,
    moduleName: String
) : KClassHolder {

    /**
     * Two instances are equal whenever they wrap the same Java class.
     */
    override fun equals(other: Any?): Boolean = other is KClassImpl && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    /** Required by the stdlib's KDeclarationContainer; like the stdlib's own class reference, no reflection here. */
    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw kotlin.jvm.KotlinReflectionNotSupportedError()

    override fun toString(): String = jClass.toString() + " (Kotlin reflection is not available)"
}
