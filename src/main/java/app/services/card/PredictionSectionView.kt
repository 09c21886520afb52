/*
 * Draws a card whose rows are rebuilt from a local copy of the bound section's items. bindItem
 * stores the section info and copies the items, then showRows creates one row per item. A row's
 * button opens PredictionBottomSheet. The sheet's submit callback writes the returned item back
 * into the copy at the row's index and rebuilds the rows. The card's context is wrapped in the
 * services theme, and that wrapper is unwrapped again to find the activity that shows the sheet.
 */
package app.services.card

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ContextThemeWrapper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.display.ScreenUtils
import app.home.section.PredictionItem
import app.home.section.PredictionModel
import app.home.section.SectionInfo
import app.home.section.SectionItem
import app.melvavio.main.R
import app.prediction.PredictionBottomSheet
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import ir.jallavan.rghapp.ThemeUtils
import ir.velsavan.iptv.ApplicationLoader
import ir.velsavan.iptv.helper.NumberFormatter

/**
 * The prediction section card (view type 22): the section's description and one row per match
 * with both teams, the user's prediction (or the result once known) and a button that opens
 * PredictionBottomSheet; a submitted prediction replaces the row's item.
 */
class PredictionSectionView(context: Context) :
    MaterialCardView(ContextThemeWrapper(context, R.style.AppTheme_Services)), SectionBindable {

    /**
     * Top to bottom: the description, the match rows, then the section footer.
     */
    private val contentView = LinearLayout(this.context).apply { orientation = LinearLayout.VERTICAL }
    private val descriptionView = TextView(this.context)
    private val rowsView = LinearLayout(this.context).apply { orientation = LinearLayout.VERTICAL }
    private val sectionFooter = ServiceCardView(this.context)
    /**
     * A copy of the model's items, so a submitted prediction replaces its row here without
     * touching the model.
     */
    private var items: MutableList<PredictionItem> = mutableListOf()
    private var sectionInfo: SectionInfo? = null

    init {
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
            val side = resources.getDimension(R.dimen.svc_card_margin_side).toInt()
            setMargins(side, resources.getDimension(R.dimen.svc_card_margin_top).toInt(), side,
                resources.getDimension(R.dimen.svc_card_margin_bottom).toInt())
        }
        radius = resources.getDimension(R.dimen.svc_card_corner_radius)
        cardElevation = resources.getDimension(R.dimen.svc_card_elevation)
        setCardBackgroundColor(ThemeUtils.getColor("services_card_background"))
        val padding = ScreenUtils.dpToPx(this.context, 12).toInt()
        descriptionView.setPadding(padding, padding, padding, 0)
        descriptionView.setTextColor(ThemeUtils.getColor("services_sub_title_color"))
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_sub_title_font_size))
        contentView.addView(descriptionView)
        contentView.addView(rowsView)
        contentView.addView(sectionFooter)
        addView(contentView)
    }

    override fun bindItem(item: SectionItem, pos: Int) {
        sectionInfo = item.sectionInfo
        // Data that is not a PredictionModel leaves the description hidden and shows no rows.
        val model = item.data as? PredictionModel
        descriptionView.text = model?.description
        descriptionView.visibility = if (model?.description.isNullOrEmpty()) GONE else VISIBLE
        items = model?.items?.toMutableList() ?: mutableListOf()
        item.sectionInfo?.let { sectionFooter.setData(it) }
        showRows()
    }

    private fun showRows() {
        // Every bind and every submit rebuilds the rows from scratch, so no row survives from a
        // previous item.
        rowsView.removeAllViews()
        items.forEachIndexed { index, prediction -> rowsView.addView(createRow(index, prediction)) }
    }

    /**
     * Both numbers are needed, and a missing one shows "-". Scores 2 and 1 give "2 - 1", passed
     * through NumberFormatter.toPersian.
     */
    private fun scoreText(first: Int?, second: Int?): String =
        if (first == null || second == null) "-" else NumberFormatter.toPersian("$first - $second")

    private fun createRow(index: Int, prediction: PredictionItem): LinearLayout {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            val padding = ScreenUtils.dpToPx(context, 12).toInt()
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        val teams = TextView(context).apply {
            text = "${prediction.team1?.name ?: ""} - ${prediction.team2?.name ?: ""}"
            setTextColor(ThemeUtils.getColor("services_title_color"))
        }
        // A match counts as finished only when both results are known.
        val finished = prediction.resultTeam1 != null && prediction.resultTeam2 != null
        val score = TextView(context).apply {
            // The result once the match is over, otherwise the user's own prediction.
            text = if (finished) scoreText(prediction.resultTeam1, prediction.resultTeam2)
            else scoreText(prediction.userPredictionTeam1, prediction.userPredictionTeam2)
            setTextColor(ThemeUtils.getColor("services_sub_title_color"))
            setPadding(ScreenUtils.dpToPx(context, 8).toInt(), 0, ScreenUtils.dpToPx(context, 8).toInt(), 0)
        }
        // Width 0 with weight 1 lets the team names take whatever space the score and the button
        // leave.
        row.addView(teams, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(score)
        // With no end date, predictions stay open; an end date before now closes them.
        val predictionClosed = prediction.predictEndDateMillis?.let { it < System.currentTimeMillis() } ?: false
        // The button appears only for an open, unfinished match. With no result and an end date an
        // hour ago, the row shows the user's prediction (or "-") and no button.
        if (!finished && !predictionClosed) {
            val button = MaterialButton(context, null, R.attr.servicesActionButton).apply {
                text = context.getString(R.string.btn_submit_prediction_text)
                // The index is captured here, so the submit callback knows which item to replace.
                setOnClickListener { openPredictionSheet(index, prediction) }
            }
            row.addView(button)
        }
        return row
    }

    private fun openPredictionSheet(index: Int, prediction: PredictionItem) {
        // The card's context is the theme wrapper made in the constructor, and its base is the
        // context the card was built with. If that base is not a FragmentActivity, the app's main
        // activity is used; if there is none, nothing opens.
        val activity = (context as? ContextThemeWrapper)?.baseContext as? FragmentActivity
            ?: ApplicationLoader.mainActivity ?: return
        PredictionBottomSheet(context, prediction, sectionInfo, object : PredictionBottomSheet.OnSubmitListener {
            override fun onSubmit(predictionItem: PredictionItem) {
                // A rebind may have left fewer items than when the sheet opened; an index past the
                // end drops the submitted item.
                if (index < items.size) {
                    items[index] = predictionItem
                    showRows()
                }
            }
        }).show(activity.supportFragmentManager, "PredictionBottomSheet")
    }
}
