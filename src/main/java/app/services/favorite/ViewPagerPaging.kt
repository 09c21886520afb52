package app.services.favorite

import androidx.viewpager2.widget.ViewPager2
import ir.jallavan.services.ui.homePage.homePageCells.editFavoriteServicesBottomSheet.DensityUtils

/** Turns the pager to [item] over [duration] ms (the drag-paging helpers' name for it). */
internal fun ViewPager2.setCurrentItemWithDuration(item: Int, duration: Int) =
    DensityUtils.smoothScrollToPage(this, item, duration.toLong())
