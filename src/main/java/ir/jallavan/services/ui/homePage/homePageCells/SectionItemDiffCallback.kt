/*
 * Supplies diffing for a row's movie cards: items count as the same when their ids match, and as
 * unchanged only when equal.
 */
package ir.jallavan.services.ui.homePage.homePageCells

import androidx.recyclerview.widget.DiffUtil
import app.home.section.MovieItem

class SectionItemDiffCallback : DiffUtil.ItemCallback<MovieItem>() {
    override fun areContentsTheSame(oldItem: MovieItem, newItem: MovieItem): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: MovieItem, newItem: MovieItem): Boolean {
        return oldItem.id == newItem.id
    }
}
