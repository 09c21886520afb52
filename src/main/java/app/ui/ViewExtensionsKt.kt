/*
 * Clears the listener and focus, then stops clicks and focus on the view.
 */
package app.ui

import android.view.View

fun View.disableClickAndFocus() {
    setOnClickListener(null)
    clearFocus()
    isFocusable = false
    isClickable = false
}
