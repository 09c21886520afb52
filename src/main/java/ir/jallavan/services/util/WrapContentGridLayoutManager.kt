/*
 * A grid layout manager that lays out children as its base class does. If that layout throws an
 * IndexOutOfBoundsException, it logs the error instead of letting the exception propagate.
 */
package ir.jallavan.services.util

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("JANEDOE", "meet a IOOBE in RecyclerView")
        }
    }
}
