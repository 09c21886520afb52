package ir.jallavan.services.util.materialintro.shape

/** The outline of the spotlight hole. */
enum class ShapeType { CIRCLE, RECTANGLE }
