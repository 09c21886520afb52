/*
 * Binds a movie item to a card by handing it to MovieCardView.setData; other view types, such as
 * the empty state, are left untouched.
 */
package ir.jallavan.services.ui.homePage.homePageCells

import android.view.View
import app.services.card.MovieCardView
import app.home.section.MovieItem

object SectionItemBinder : Function3<MovieItem, Int, View, Unit> {
    override fun invoke(item: MovieItem, pos: Int, view: View) {
        if (view is MovieCardView) {
            view.setData(item)
        }
    }
}
