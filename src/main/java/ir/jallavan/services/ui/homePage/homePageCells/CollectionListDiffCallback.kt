/*
 * Supplies the outer category list's diffing: rows count as the same item when their category ids
 * match, and as unchanged only when equal.
 */
package ir.jallavan.services.ui.homePage.homePageCells

import androidx.recyclerview.widget.DiffUtil
import app.home.section.MovieCategory

class CollectionListDiffCallback : DiffUtil.ItemCallback<MovieCategory>() {
    /**
     * Compares with ==, so the result depends on MovieCategory's equals.
     */
    override fun areContentsTheSame(oldItem: MovieCategory, newItem: MovieCategory): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: MovieCategory, newItem: MovieCategory): Boolean {
        return oldItem.id == newItem.id
    }
}
