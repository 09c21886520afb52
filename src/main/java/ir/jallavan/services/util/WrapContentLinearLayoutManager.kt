/*
 * A vertical linear layout manager, created without a context, that runs the base layout. It
 * catches any IndexOutOfBoundsException that layout throws and only logs it.
 */
package ir.jallavan.services.util

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentLinearLayoutManager protected constructor() : LinearLayoutManager(null) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("JANEDOE", "meet a IOOBE in RecyclerView")
        }
    }

}
