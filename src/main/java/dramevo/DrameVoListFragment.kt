/*
 * Shows a horizontally scrolling list of header and text entries, with a close button and a
 * one-line title above it, all built in code on a ConstraintLayout. The constructor list feeds
 * CastListAdapter, which maps each entry's type to one of four view types. CastListLayoutManager
 * stretches every item to the screen width captured at construction. Tapping a header or text item
 * reads the position stored in its tag during binding and presents a CastSelectionEvent for that
 * entry. Back presses scroll the list to its start before the default handling runs, and the close
 * button goes through the activity's back press.
 */
package dramevo

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import app.melvavio.main.R

import ir.jallavan.messenger.AndroidUtilities
import androidx.recyclerview.widget.RecyclerView as BaseRecyclerView
import ir.jallavan.rghapp.components.HorizontalLayoutManager
import ir.jallavan.rghapp.components.RecyclerView2
import ir.jallavan.ui.ActionBar.ActionBarAnimationType
import ir.jallavan.ui.ActionBar.BaseFragment
import ir.jallavan.vod.domain.model.DrameVoListViewEntity
import ir.velsavan.iptv.ApplicationLoader

import castevent.CastSelectionEvent

class DrameVoListFragment(var castList:List<DrameVoListViewEntity>, var title:String? ): BaseFragment() {
    private var closeButton:ImageView? = null
    private var titleView:TextView? = null
    private var castListView:RecyclerView2? = null
    private var castListAdapter:CastListAdapter? = null
    /**
     * Read once when the fragment is constructed and used by CastListLayoutManager as every item's
     * width, so a later rotation does not change item widths.
     */
    private val screenWidth:Int = AndroidUtilities.displayMetrics.widthPixels
    private val titlePadding = AndroidUtilities.dp(8f)

    init {
        val screeHeight = AndroidUtilities.displayMetrics.heightPixels
        // Sheet height and open and close animations are set before any view exists, so they are
        // in place when the fragment is first shown.
        sheetHeight = 500f
        openAnimationType = ActionBarAnimationType.ZTU;
        closeAnimationType = ActionBarAnimationType.UTZ;
    }


    override fun onBackPressed2(): Boolean {
        // Resets the list to its first item before the base back handling runs.
        castListView?.scrollToPosition(0)
        return super.onBackPressed2()
    }

    override fun createView(context: Context): View {
        actionBar.setAddToContainer(false)

        fragmentView = ConstraintLayout(context).also {
            it.id = R.id.layout_list_view
            it.setPadding(
                AndroidUtilities.dp(4f),
                AndroidUtilities.dp(4f),
                AndroidUtilities.dp(4f),
                AndroidUtilities.dp(4f)
            )
            it.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.vod_cast_list_view_background_color
                )
            )
            castListView = RecyclerView2(context).also {recyclerView ->
                recyclerView.id = R.id.cast_list_view
                // With no item animator, changes appear without animation, and overscroll effects
                // are turned off.
                recyclerView.itemAnimator = null;
                recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                recyclerView.layoutManager = CastListLayoutManager(context,this@DrameVoListFragment)
                castListAdapter = CastListAdapter(context, castList)
                recyclerView.adapter = castListAdapter;

            }
            // The zero height with top and bottom constraints makes the list fill the space
            // between the title and the parent's bottom. The title's id is resolved when layout
            // runs, so adding the title later still works.
            it.addView(
                castListView,
                ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(0f)).also {
                    it.topToBottom = R.id.cast_view_title
                    it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            )


            closeButton = ImageView(context).also {
                it.id = R.id.close_cast_view
                it.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.close_white,
                        null
                    )
                )
                it.background = it.resources.getDrawable(R.drawable.vod_close_cast_list_background)
                // Closing is routed through the activity's back handling rather than by removing
                // this fragment directly.
                it.setOnClickListener(this@DrameVoListFragment::onCloseClicked)
            }
            titleView = TextView(context).also {
                it.id = R.id.cast_view_title
                it.text = title;
                // textAlignment exists only from API 17, so older devices keep the default
                // alignment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER

                it.typeface = ResourcesCompat.getFont(context, R.font.iranyekanwebbold)
                it.setPadding(titlePadding,0,titlePadding,0)
                it.textSize = 21f
                it.setTextColor(it.resources.getColor(R.color.vod_cast_list_primary_text_color))
                it.maxLines = 1
                it.ellipsize = TextUtils.TruncateAt.END
            }
            // The zero size, 1:1 ratio and 0.07 width percent aim for a square button about 7% of
            // the parent's width, for example roughly 75px wide and tall on a 1080px-wide parent.
            it.addView(closeButton,ConstraintLayout.LayoutParams(AndroidUtilities.dp(0f),AndroidUtilities.dp(0f)).also {
                it.dimensionRatio="1:1"
                it.matchConstraintPercentWidth = 0.07f
                it.rightMargin = AndroidUtilities.dp(16f)
                it.topMargin = AndroidUtilities.dp(12f)
                it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            })
            // The title is anchored to the close button's top and end, takes 80% of the parent's
            // width, and is cut to one ellipsized line.
            it.addView(titleView ,ConstraintLayout.LayoutParams(AndroidUtilities.dp(0f),ConstraintLayout.LayoutParams.WRAP_CONTENT).also {
                it.topToTop = R.id.close_cast_view
                it.startToEnd = R.id.close_cast_view
                it.matchConstraintPercentWidth = 0.8f
            })


        }

        return fragmentView
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    private fun onCloseClicked(view : View){
        getParentActivity().onBackPressed()
    }

    private class CastListLayoutManager(context: Context,private val fragment: DrameVoListFragment): HorizontalLayoutManager(context,1,false){
        /**
         * Forces each child's width to the screen width and accepts every layout params object.
         * Because this returns true, RecyclerView never replaces the params, so every item spans
         * the full screen width.
         */
        override fun checkLayoutParams(lp: BaseRecyclerView.LayoutParams?): Boolean {
            lp?.let { l ->
                l.width = fragment.screenWidth
            }
            return true
        }

    }

    private inner class CastListAdapter(val context: Context, listItems: List<DrameVoListViewEntity>): RecyclerView2.Adapter() {
        var items = listItems

        fun getItem(position: Int): DrameVoListViewEntity {
            // The position comes from RecyclerView and must lie within items; it is not checked
            // here.
            return items[position]
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {

            // HEADER maps to 0, TEXT to 1, EMPTY to 2, and any other type to 3.
            // onCreateViewHolder, onBindViewHolder and onFailedToRecycleView all depend on these
            // numbers.
            return if (getItem(position).type == DrameVoListViewEntity.Type.HEADER)
                0
            else if (getItem(position).type == DrameVoListViewEntity.Type.TEXT)
                1
            else if (getItem(position).type == DrameVoListViewEntity.Type.EMPTY)
                2
            else
                3

        }

        override fun onBindViewHolder(holder: BaseRecyclerView.ViewHolder, position: Int) {

            // Only header and text views show data. The tag stores the adapter position so
            // onItemClicked can find the entry. Types 2 and 3 are left unbound.
            if (holder.itemViewType == 0 || holder.itemViewType == 1) {
                val viewEntity = getItem(position)
                (holder.itemView as TextView).also {
                    it.text = viewEntity.text
                    it.tag = position
                }


            }


        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerView.ViewHolder {
            var view: View
            // Headers get a bold 18sp font with 16dp top and 8dp bottom padding. Text rows get a
            // regular 17sp font with 8dp padding on both, in the secondary colour.
            if (viewType == 0 || viewType == 1) {

                val params = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                view = TextView(context).also {
                    it.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
                    it.ellipsize = TextUtils.TruncateAt.END
                    if (viewType == 0) {
                        it.setPadding(
                            0,
                            AndroidUtilities.dp(16f),
                            0,
                            AndroidUtilities.dp(8f)
                        )
                        it.layoutParams = params
                        it.typeface = ResourcesCompat.getFont(it.context, R.font.iranyekanwebbold)
                        it.textSize = 18f
                        it.setTextColor(it.resources.getColor(R.color.vod_cast_list_primary_text_color))
                    } else {
                        it.setPadding(
                            0,
                            AndroidUtilities.dp(8f),
                            0,
                            AndroidUtilities.dp(8f)
                        )
                        it.layoutParams = params
                        it.typeface = ResourcesCompat.getFont(it.context, R.font.iranyekanwebregular)
                        it.textSize = 17f
                        it.setTextColor(it.resources.getColor(R.color.vod_cast_list_secondary_text_color))
                    }

                }
            } else if (viewType == 2){
                // Empty entries become a blank, full-width TextView 100dp high, returned early so
                // it gets no click listener.
                view = TextView(context).also {
                    it.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,AndroidUtilities.dp(100f))
                }
                return RecyclerView2.Holder(view)
            } else {
                // Unknown types get a bare View with no click listener.
                view = View(context)
                return RecyclerView2.Holder(view)
            }
            // Only header and text views reach this point, so only they respond to taps.
            view.setOnClickListener(this::onItemClicked)
            return RecyclerView2.Holder(view)
        }

        private fun onItemClicked(view: View){
            // The tag position is used as an index into castList, the constructor list, not into
            // the adapter's items.
            val castEntry = castList[view.tag as Int]
            // The selection event is presented from the main activity's last fragment, not from
            // this fragment.
            ApplicationLoader.mainActivity.getLastFragment().presentFragment(
                CastSelectionEvent(
                    castEntry.id,
                    castEntry.title
                )
            )
        }

        override fun onFailedToRecycleView(holder: BaseRecyclerView.ViewHolder): Boolean {
            // Returning true tells RecyclerView to recycle text holders even if they hold
            // transient state. Holders of other types are dropped in that case.
            return holder.itemViewType == 1
        }

    }
}
