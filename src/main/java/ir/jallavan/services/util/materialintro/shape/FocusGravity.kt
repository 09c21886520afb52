package ir.jallavan.services.util.materialintro.shape

/** Where on the target the spotlight is centred. */
enum class FocusGravity { LEFT, CENTER, RIGHT }
