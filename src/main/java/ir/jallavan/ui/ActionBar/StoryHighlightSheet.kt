/*
 * Builds a bottom sheet that puts the current story into a profile's highlights, either an
 * existing highlight or a new one. Construction lays out a drag line, title, separator, the
 * highlight list or an editable new-highlight cell, and a bottom button in one constraint
 * container, then loads the highlights from the server. Tapping a listed highlight flips its
 * selection, sends an add or remove call and closes the sheet. The list's last item or the button
 * swaps in the editable cell, and a later button tap with a typed name creates the highlight.
 */
package ir.jallavan.ui.ActionBar

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.melvavio.main.R
import com.google.gson.JsonObject
import ir.jallavan.messenger.AndroidUtilities
import ir.jallavan.rghapp.ThemeUtils
import ir.jallavan.ui.Cells.HighlightCell
import ir.jallavan.ui.Cells.HighlightCell.HighlightType
import ir.velsavan.iptv.model.HighlightObject
import ir.velsavan.iptv.model.StoryListOfAProfileObject
import ir.velsavan.iptv.ApplicationLoader
import ir.velsavan.iptv.apiMessanger.ApiMessangerClient
import logging.ErrorLogger
import org.jallavan.messenger.voip.ui.UserConfig

/**
 * story supplies the page id, the current story id and its thumbnail for every request and for the
 * new-highlight cell's cover.
 */
class StoryHighlightSheet(
    context: Context,
    var story: StoryListOfAProfileObject
) : BaseBottomSheet(context, false) {
    private var titleView: TextView? = null
    private var highlightList: RecyclerView? = null
    private var highlightButton: Button? = null
    private var newHighlightCell: HighlightCell? = null
    private var adapter: HighlightAdapter? = null
    /**
     * Always true, so setupViews opens the sheet showing the list rather than the editable cell.
     */
    private val canEdit = true

    /**
     * smallPadding pads the title; largePadding pads the bottom button on all sides.
     */
    private val smallPadding = AndroidUtilities.dp(12f)
    private val largePadding = AndroidUtilities.dp(20f)

    /**
     * Replaced as a whole by each successful load; the adapter is given this same instance, so a
     * click position indexes both lists alike.
     */
    private var highlights: MutableList<HighlightObject> = mutableListOf()

    /** The account the sheet was opened in; read by the loads that init starts. */
    private val account = UserConfig.selectedAccount

    init {
        setupViews()
    }

    /**
     * The shadow paddings must exist before the container reads them, and the container must exist
     * before any view is added, because addView is skipped while containerView is null.
     */
    private fun setupViews() {
        setupShadowDrawable()
        createContainer()
        setBackgroundColor(ThemeUtils.getColor("mainTabBackground"))
        addHeaderViews()
        setupHighlightList()
        setupNewHighlightCell()
        addBottomButton()
        updateVisibility(!canEdit)
    }

    private fun setupHighlightList() {
        // create list
        highlightList =
            RecyclerView(context).apply {
                // Stays hidden until updateVisibility, called at the end of setupViews, shows it.
                visibility = View.INVISIBLE
                setAdapter(
                    HighlightAdapter().also {
                        this@StoryHighlightSheet.adapter = it
                        // Clicking the trailing add-new item switches to the editable cell;
                        // clicking a highlight toggles it, saves the new state and closes the
                        // sheet without waiting for the server.
                        it.setOnSelectListener { position, action ->
                            updateVisibility(action == HighlightType.ADD_NEW)
                            if (action == HighlightType.HIGHLIGHT) {
                                // position is the adapter position; highlight items occupy indexes
                                // 0 to size-1 of this same list, so it indexes the list directly.
                                highlights[position].isSelected = !highlights[position].isSelected
                                saveSelection(highlights[position])
                                dismiss()
                            }
                        }
                    }
                )
                // Orientation 0 is horizontal, so the highlights scroll sideways.
                setLayoutManager(
                    LinearLayoutManager(context, 0, false)
                )
            }

        // add to page
        containerView?.addView(
            highlightList,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // These are the same four constraints the new-highlight cell gets, so both fill
                // the slot between separator and button, and updateVisibility only swaps which one
                // shows.
                topToBottom = R.id.highlightSeparator
                leftToLeft = LayoutParams.PARENT_ID
                rightToRight = LayoutParams.PARENT_ID
                bottomToTop = R.id.highlighBottomButton
            }
        )

        // Fills the list with the page's highlights from the server.
        loadHighlights()
    }

    /** The page whose highlights these are: the story's page. */
    private fun profileId(): String? =
        story.profileObject?.id ?: story.currentStoryObject?.profile_id

    /**
     * Loads the page's highlights (getHighlightList); a highlight that already holds the current
     * story starts selected.
     */
    private fun loadHighlights() {
        // A null profile id is sent as JSON null, because JsonObject.addProperty stores null as
        // JsonNull.
        val input = JsonObject().apply { addProperty("profile_id", profileId()) }
        // The response data is turned into a JSON tree so its fields can be read without a typed
        // model.
        ApiMessangerClient.getInstance(account).getHighlightList(input).subscribe({ output ->
            val data = ApplicationLoader.getGson().toJsonTree(output.data)
            val loaded = mutableListOf<HighlightObject>()
            // A missing data field or any other shape leaves loaded empty, which makes the adapter
            // show no items at all, not even the add-new one.
            if (data != null && data.isJsonObject && data.asJsonObject.has("highlights")) {
                for (element in data.asJsonObject.getAsJsonArray("highlights")) {
                    val item = element.asJsonObject
                    // Cover and title become null when they are absent or JSON null; the third
                    // argument is always null here.
                    val highlight = HighlightObject(
                        item.get("cover_url")?.takeIf { !it.isJsonNull }?.asString,
                        item.get("title")?.takeIf { !it.isJsonNull }?.asString,
                        null
                    )
                    highlight.id = item.get("highlight_id")?.asString
                    // Selected when story_ids contains the current story's id, e.g. ids ["a","b"]
                    // with current id "b"; a missing array gives null, which does not equal true,
                    // so the result is false.
                    highlight.isSelected = item.getAsJsonArray("story_ids")
                        ?.any { it.asString == story.currentStoryObject?.id } == true
                    loaded.add(highlight)
                }
            }
            // Setting the adapter's property redraws the list; on failure only the error is logged
            // and the previous list stays.
            highlights = loaded
            adapter?.highlights = highlights
        }, { error -> ErrorLogger.log(error) })
    }

    /** Adds the current story to a highlight the user selected, or takes it out of one unselected. */
    private fun saveSelection(highlight: HighlightObject) {
        // The same body serves both add and remove; highlight_id is whatever the load read for
        // this highlight.
        val input = JsonObject().apply {
            addProperty("profile_id", profileId())
            addProperty("story_id", story.currentStoryObject?.id)
            addProperty("highlight_id", highlight.id)
        }
        val client = ApiMessangerClient.getInstance(account)
        // Runs after the click toggled isSelected, so true means the story should now be in the
        // highlight: an unselected highlight that is tapped becomes selected and triggers
        // addStoryToHighlight.
        val call = if (highlight.isSelected) client.addStoryToHighlight(input) else client.removeStoryFromHighlight(input)
        // The reply is ignored; errors are only logged.
        call.subscribe({ }, { error -> ErrorLogger.log(error) })
    }

    /**
     * The bottom button: in the list it opens the new-highlight cell; there it saves a new
     * highlight with the typed name holding the current story, and closes the sheet.
     */
    private fun onAddClicked() {
        // Does nothing until setupNewHighlightCell has created the cell.
        val cell = newHighlightCell ?: return
        // A tap while the list shows only switches to the editable cell and sends nothing.
        if (cell.visibility != View.VISIBLE) {
            updateVisibility(true)
            return
        }
        val name = cell.getName()
        // An empty name keeps the sheet open and sends nothing.
        if (name.isEmpty()) {
            return
        }
        // Unlike saveSelection this sends no highlight_id; it sends a title and a cover instead,
        // with the story's thumbnail as the cover.
        val input = JsonObject().apply {
            addProperty("profile_id", profileId())
            addProperty("story_id", story.currentStoryObject?.id)
            addProperty("title", name)
            addProperty("cover_url", story.currentStoryObject?.full_thumbnail_url)
        }
        ApiMessangerClient.getInstance(account).addStoryToHighlight(input)
            .subscribe({ }, { error -> ErrorLogger.log(error) })
        // Closes right after subscribing, without waiting for the result.
        dismiss()
    }

    private fun setupNewHighlightCell() {
        // The editable cell takes the name; its preview shows the current story's thumbnail and
        // has no title yet.
        newHighlightCell = HighlightCell(context, HighlightType.EDITABLE).apply {
            id = R.id.newHighlight
            // Stays hidden until the add-new item or the button switches to edit mode.
            visibility = View.INVISIBLE
            setData(
                HighlightObject(story.currentStoryObject.full_thumbnail_url, null, null)
            )
        }

        // add to page
        containerView?.addView(
            newHighlightCell,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                topToBottom = R.id.highlightSeparator
                leftToLeft = LayoutParams.PARENT_ID
                rightToRight = LayoutParams.PARENT_ID
                bottomToTop = R.id.highlighBottomButton
            }
        )
    }

    private fun addBottomButton() {
        // create button
        highlightButton =
            Button(context).apply {
                id = R.id.highlighBottomButton
                setBackgroundColor(resources.getColor(R.color.melvavio_highlight_button))
                textSize = 15f
                typeface = ThemeUtils.getTypeface()
                text = resources.getString(R.string.melvavioHighLightAdd)
                setTextColor(resources.getColor(R.color.melvavio_highlight_add_text))
                setPadding(largePadding, largePadding, largePadding, largePadding)
                setOnClickListener { onAddClicked() }
            }

        // add to page
        containerView?.addView(
            highlightButton,
            LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // Zero width with both side constraints makes the button span the container; its
                // bottom is pinned to the container's bottom.
                leftToLeft = LayoutParams.PARENT_ID
                rightToRight = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
            }
        )
    }

    private fun addHeaderViews() {
        val dragLine =
            View(context).apply {
                id = R.id.highlightDragLine
                setBackgroundResource(R.drawable.melvavio_round_rect_2dp_grey)
            }

        // The drag line is 3dp tall and, through the percent width, one tenth of the container
        // wide, centered at the top.
        containerView?.addView(
            dragLine,
            LayoutParams(0, AndroidUtilities.dp(3f)).apply {
                topToTop = LayoutParams.PARENT_ID
                matchConstraintDefaultWidth = LayoutParams.MATCH_CONSTRAINT_PERCENT
                matchConstraintPercentWidth = 0.1f
                leftToLeft = LayoutParams.PARENT_ID
                rightToRight = LayoutParams.PARENT_ID
            }
        )

        titleView =
            TextView(context).apply {
                id = R.id.highlightDialogTitle
                text =
                    resources.getString(R.string.melvavioNewHighLight)
                setTextColor(resources.getColor(R.color.melvavio_highlight_text))
                textSize = 17f
                typeface = ThemeUtils.getTypeface()
                setPadding(smallPadding, smallPadding, smallPadding, smallPadding)
            }
        containerView?.addView(
            titleView,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // The title sits under the drag line and the 1dp separator under the title; the
                // list and the new-highlight cell hang below the separator.
                topToBottom = R.id.highlightDragLine
                leftToLeft = LayoutParams.PARENT_ID
                rightToRight = LayoutParams.PARENT_ID
            }
        )

        val separator =
            View(context).apply {
                id = R.id.highlightSeparator
                setBackgroundResource(R.color.melvavio_highlight_separator)
            }
        containerView?.addView(
            separator,
            LayoutParams(
                0,
                AndroidUtilities.dp(1f)
            ).apply {
                topToBottom = R.id.highlightDialogTitle
                leftToLeft = LayoutParams.PARENT_ID
                rightToRight = LayoutParams.PARENT_ID
            }
        )
    }

    private fun createContainer() {
        // A ConstraintLayout that recomputes its padding on each measure and paints the tinted
        // shadow drawable behind its children.
        containerView =
            object : ConstraintLayout(context) {
                // Drops the layout request that setPadding raises from inside onMeasure, which
                // would otherwise schedule another layout on every pass.
                override fun requestLayout() {
                    if (updatingPadding) return
                    super.requestLayout()
                }

                private var updatingPadding = false

                override fun onMeasure(
                    widthMeasureSpec: Int,
                    heightMeasureSpec: Int
                ) {
                    // On API 21 and up the top padding becomes the status bar height and the sides
                    // the shadow's left padding; below 21 the padding set at creation stays.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        updatingPadding = true
                        setPadding(
                            backgroundPaddingLeft,
                            AndroidUtilities.statusBarHeight,
                            backgroundPaddingLeft,
                            0
                        )
                        updatingPadding = false
                    }
                    super.onMeasure(
                        widthMeasureSpec,
                        heightMeasureSpec
                    )
                }

                override fun onDraw(canvas: Canvas) {
                    // Extends the shadow beyond the container: with backgroundPaddingTop 20,
                    // dp(13) of 13, a status bar of 24 and a measured height of 500, the bounds
                    // run from -9 to 646. The nested version checks yield the same value as a
                    // single check.
                    shadowDrawable.setBounds(
                        0,
                        -backgroundPaddingTop -
                                AndroidUtilities.dp(13f) +
                                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) AndroidUtilities.statusBarHeight else 0
                                } else {
                                    0
                                }),
                        measuredWidth,
                        measuredHeight +
                                AndroidUtilities.dp(150f) +
                                backgroundPaddingTop -
                                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        AndroidUtilities.statusBarHeight
                                    } else {
                                        0
                                    }
                                } else {
                                    0
                                })
                    )
                    shadowDrawable.draw(canvas)
                }
            }.also {
                // Without this the ViewGroup skips onDraw and the shadow is never painted; top
                // padding is 0 until the first measure.
                it.setWillNotDraw(false)
                it.setPadding(
                    backgroundPaddingLeft,
                    0,
                    backgroundPaddingLeft,
                    0
                )
            }
    }

    private fun setupShadowDrawable() {
        val tempRect =
            Rect().apply {
                // mutate gives this drawable its own state, so the color filter does not tint
                // other uses of the same resource.
                shadowDrawable =
                    context.resources
                        .getDrawable(R.drawable.sheet_shadow_round)
                        .mutate()
                // MULTIPLY tints the shadow with the theme's dialog background color.
                shadowDrawable.colorFilter =
                    PorterDuffColorFilter(
                        ThemeUtils.getColor("dialogBackground"),
                        PorterDuff.Mode.MULTIPLY
                    )
                // Fills the rect with the drawable's padding; its left and top become the
                // background paddings that createContainer uses, so this step must run first.
                shadowDrawable.getPadding(this)
            }.also {
                backgroundPaddingLeft = it.left
                backgroundPaddingTop = it.top
            }
    }

    private fun updateVisibility(isEditMode: Boolean) {
        // Exactly one of the two views shows; INVISIBLE, unlike GONE, keeps the hidden view taking
        // up layout space.
        newHighlightCell?.visibility =
            if (isEditMode) View.VISIBLE else View.INVISIBLE
        highlightList?.visibility =
            if (isEditMode) View.INVISIBLE else View.VISIBLE
    }
}
