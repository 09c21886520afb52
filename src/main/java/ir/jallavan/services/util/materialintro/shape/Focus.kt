package ir.jallavan.services.util.materialintro.shape

/** How much of the target the spotlight hole shows: all of it, a bit less, or a bit more. */
enum class Focus { ALL, MINIMUM, NORMAL }
