/*
 * Shows a bottom sheet where the user types a score for each of a match's two teams and sends it
 * as a prediction. onViewCreated binds and styles the views, registers the result observer,
 * attaches focus listeners, then fills the views from the prediction item. The submit button is
 * enabled only while both score fields hold text; pressing it parses both scores, keeps them in
 * submittedTeam1 and submittedTeam2, and issues the request through the view model's use case. The
 * observer swaps the button and progress indicator while loading; on success it hands the listener
 * a copy of the item carrying the sent scores and dismisses, and on error it shows a toast.
 * onCreateDialog keeps the sheet fully expanded when shown and whenever it settles half expanded.
 */
package app.prediction

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.melvavio.main.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator
import ir.jallavan.messenger.AndroidUtilities
import ir.jallavan.rghapp.ThemeUtils
import ir.velsavan.iptv.helper.ToastHelper
import di.PredictionInjector
import app.request.SetUserPredictionReq
import app.request.SetUserPredictionReqItem
import app.home.section.PredictionItem
import app.home.section.SectionInfo
import livedata.observeResult
import localization.StringResources
import utils.DateUtils
import app.ui.loadImage

/**
 * The constructor values are held in fields for the fragment's life; context is used only to build
 * the view model factory.
 */
class PredictionBottomSheet(context : Context, private val predictionItem : PredictionItem, private val matchInfo : SectionInfo?, private val callback: OnSubmitListener) : BottomSheetDialogFragment() {
    /**
     * Called only after the request succeeds, with a copy of the item whose two prediction fields
     * hold the scores that were sent.
     */
    interface OnSubmitListener{
        fun onSubmit(predictionItem: PredictionItem)
    }

    /**
     * Built on first access, which is initModelObservers. Passing this fragment as the owner
     * stores the view model in the fragment's own store.
     */
    private val viewModel : PredictionBottomSheetDialogViewModel by lazy {
        ViewModelProvider(this@PredictionBottomSheet, PredictionInjector.getInstance().createFactory(context)).get(
            PredictionBottomSheetDialogViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog builds the dialog, for the
        // transparent background style to apply.
        setStyle(STYLE_NORMAL, R.style.BottomSheetTransparentBackgroundStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_page_prediction_bottomsheet, container, false)
    }

    /**
     * The order matters: the lateinit views must be bound before anything touches them.
     * populateViews comes after the watchers exist, so its setText calls run them and set the
     * button's enabled state from the prefilled values.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        initModelObservers()

        setFocuseListener()
        populateViews()
    }

/**
 * One listener instance is shared by both score fields, so either field gaining focus expands the
 * sheet.
 */
private fun setFocuseListener() {
        val focusListener = View.OnFocusChangeListener { v, hasFocus -> this.expandOnFocus(v, hasFocus) }
        team1Input.onFocusChangeListener = focusListener
        team2Input.onFocusChangeListener = focusListener
    }

    private lateinit var team1Label: TextView
    private lateinit var team2Label: TextView
    private lateinit var team1Input: EditText
    private lateinit var team2Input: EditText
    private lateinit var loadingProgress: CircularProgressIndicator
    private lateinit var submitButton: MaterialButton
    private lateinit var titleLabel: TextView
    private lateinit var flagTeam1: ImageView
    private lateinit var flagTeam2: ImageView
    private lateinit var matchDateLabel: TextView
    private lateinit var predictIcon: ImageView
    /**
     * Set by submitPrediction just before the request, so the success handler reports exactly what
     * was sent even if the fields change meanwhile; 0 until the first submit.
     */
    private var submittedTeam1: Int = 0
    private var submittedTeam2: Int = 0

    /**
     * Each required view is fetched with !!, so a layout missing one of these ids throws here. The
     * root card is optional and is only recoloured when found.
     */
    private fun bindViews(view : View){
        val rootCard = view.findViewById<MaterialCardView>(R.id.cv_root)
        rootCard?.setCardBackgroundColor(ThemeUtils.getColor("services_card_background"))

        flagTeam1 = view.findViewById<ImageView>(R.id.ivFlagTeam1)!!
        flagTeam2 = view.findViewById<ImageView>(R.id.ivFlagTeam2)!!

        predictIcon = view.findViewById<ImageView>(R.id.iv_predict_icon)!!

        team1Label = view.findViewById<TextView>(R.id.tvTeam1)!!
        team2Label = view.findViewById<TextView>(R.id.tvTeam2)!!

        team1Input = view.findViewById<EditText>(R.id.edtResultTeam1)!!
        team2Input = view.findViewById<EditText>(R.id.edtResultTeam2)!!

        matchDateLabel = view.findViewById<TextView>(R.id.tvMatchDate)!!

        titleLabel = view.findViewById<TextView>(R.id.tv_prediction_title)!!

        submitButton = view.findViewById<MaterialButton>(R.id.buttonSubmit)!!

        loadingProgress = view.findViewById<CircularProgressIndicator>(R.id.pb_loading)!!

        team1Label.typeface = ThemeUtils.getMediumTypeface()
        team1Label.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, 
            team1Label.resources.getDimension(R.dimen.font_size_small)
        )
        team1Label.setTextColor(ThemeUtils.getColor("services_title_color"))

        team2Label.typeface = ThemeUtils.getMediumTypeface()
        team2Label.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, 
            team2Label.resources.getDimension(R.dimen.font_size_small)
        )
        team2Label.setTextColor(ThemeUtils.getColor("services_title_color"))

        team1Input.typeface = ThemeUtils.getMediumTypeface()
        team1Input.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, 
            team1Input.resources.getDimension(R.dimen.font_size_normal)
        )
        team1Input.setTextColor(ThemeUtils.getColor("services_title_color"))
        team1Input.setHintTextColor(ThemeUtils.getColor("services_title_color"))
        // Runs after every edit of the first field, including setText calls made by populateViews.
        team1Input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) = Unit

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                // The button is enabled only while both fields are non-empty, which is what lets
                // submitPrediction call toInt() without an empty-string failure;
                // other text that does not parse as an Int would still throw there.
                this@PredictionBottomSheet.submitButton.isEnabled = !team1Input.text.isNullOrEmpty() && 
                    !team2Input.text.isNullOrEmpty()
            }
        })

        team2Input.typeface = ThemeUtils.getMediumTypeface()
        team2Input.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, 
            team2Input.resources.getDimension(R.dimen.font_size_normal)
        )
        team2Input.setTextColor(ThemeUtils.getColor("services_title_color"))
        team2Input.setHintTextColor(ThemeUtils.getColor("services_title_color"))
        team2Input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) = Unit

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                // Mirrors the first field's watcher, so an edit to either field re-checks both;
                // for example "2" and "" leaves the button disabled, and "2" and "1" enables it.
                this@PredictionBottomSheet.submitButton.isEnabled = !team1Input.text.isNullOrEmpty() && 
                    !team2Input.text.isNullOrEmpty()
            }
        })

        matchDateLabel.typeface = ThemeUtils.getRegularTypeface()
        matchDateLabel.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, 
            matchDateLabel.resources.getDimension(R.dimen.font_size_small)
        )
        matchDateLabel.setTextColor(ThemeUtils.getColor("services_title_color"))

        titleLabel.typeface = ThemeUtils.getRegularTypeface()
        titleLabel.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, 
            titleLabel.resources.getDimension(R.dimen.font_size_normal)
        )
        titleLabel.setTextColor(ThemeUtils.getColor("services_title_color"))
        titleLabel.text = StringResources.getString(R.string.prediction_submit_bottomSheet_title_text)

        submitButton.typeface = ThemeUtils.getRegularTypeface()
        submitButton.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, 
            submitButton.resources.getDimension(R.dimen.font_size_normal)
        )
        submitButton.text = StringResources.getString(R.string.btn_submit_prediction_text)
        // The clicked view is passed through but submitPrediction does not read it.
        submitButton.setOnClickListener { this@PredictionBottomSheet.submitPrediction(it) }
    }

    /**
     * Null team names and flag URLs are passed straight to the views and the image loader.
     */
    private fun populateViews(){

        predictionItem.team1
        flagTeam1.loadImage(predictionItem.team1?.flagUrl)

        predictionItem.team2
        flagTeam2.loadImage(predictionItem.team2?.flagUrl)

        val matchLogoUrl = matchInfo?.infoIcon1Url
        predictIcon.loadImage(matchLogoUrl)

        predictionItem.team1
        team1Label.text = predictionItem.team1?.name
        predictionItem.team2
        team2Label.text = predictionItem.team2?.name

        // A stored prediction of 3 becomes "3"; null becomes an empty string, which leaves the
        // hint visible and, through the watchers, the button disabled.
        val prevPredTeam1 = predictionItem.userPredictionTeam1?.toString() ?: ""
        team1Input.setText(prevPredTeam1)

        val prevPredTeam2 = predictionItem.userPredictionTeam2?.toString() ?: ""
        team2Input.setText(prevPredTeam2)

        // Format the match start time for display
        predictionItem.matchStartDateMillis?.let {
            // When matchStartDateMillis is null this block is skipped and the label keeps its
            // layout text.
            val startTime = it.toLong()
            val calendar = DateUtils.toCalendar(startTime)
            // The day, month and year come from the calendar and the time from the raw millis,
            // with a fixed literal word placed between the date and the time.
            val matchDate = String.format("%s %s %s ساعت %s",
                DateUtils.getDay(calendar),
                DateUtils.getMonth(calendar),
                DateUtils.getYear(calendar),
                DateUtils.getTime(startTime))
            matchDateLabel.text = matchDate
        }

    }

    /**
     * Bound to viewLifecycleOwner, so callbacks stop once the sheet's view is destroyed.
     */
    private fun initModelObservers(){
        viewModel.setUserPredictionUseCase.result.observeResult(viewLifecycleOwner).callbacks {
            // Restores the button and hides the progress indicator before notifying the listener
            // and closing.
            onSuccess {
                loadingProgress.visibility = View.GONE
                submitButton.visibility = View.VISIBLE

                //submit update successful
                callback.onSubmit(predictionItem.copy(userPredictionTeam1 = submittedTeam1,
                    userPredictionTeam2 = submittedTeam2))

                //close dialogue
                dismiss()
            }
            // INVISIBLE rather than GONE keeps the button's space in the layout, and because it
            // cannot be tapped while hidden, no second request starts mid-flight.
            onLoading {
                loadingProgress.visibility = View.VISIBLE
                submitButton.visibility = View.INVISIBLE
            }
            // The typed scores are left in place, so the user can tap submit again after the
            // message.
            onError {
                submitButton.visibility = View.VISIBLE
                loadingProgress.visibility = View.GONE
                //show message
                ToastHelper.show(getString(R.string.vod_player_error))
            }
        }
    }

    /**
     * Only a BottomSheetDialog gets the expansion handling; any other dialog type is returned
     * unchanged.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        if (dialog is BottomSheetDialog) {
            val bottomSheetDialog = dialog
            val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
            // Looks up the sheet container by the material library's design_bottom_sheet id; if it
            // is missing or not a FrameLayout, both expansion steps below do nothing.
            val frameLayout: FrameLayout? = if (bottomSheet is FrameLayout) bottomSheet else null
            bottomSheetDialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Turning half expanded into expanded means the sheet never rests at the
                    // halfway point.
                    if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                        frameLayout?.let { layout ->
                            BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_EXPANDED)
                        }
                    }
                }
            })
            bottomSheetDialog.setOnShowListener { dialogInterface ->
                Handler().post {
                    frameLayout?.let { layout ->
                        BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }
            }
        }
        return dialog
    }

    private fun submitPrediction(view : View) {
        // toInt throws NumberFormatException for text that is not a whole number. For inputs "2"
        // and "1" the request holds one item: the prediction id, 2 and 1.
        submittedTeam1 = team1Input.text.toString().toInt()
        submittedTeam2 = team2Input.text.toString().toInt()
        viewModel.setUserPredictionUseCase.request(SetUserPredictionReq(
            arrayListOf(SetUserPredictionReqItem(predictionItem.id, submittedTeam1, submittedTeam2))
        ))
    }

    /**
     * Losing focus does nothing; when the dialog is not a BottomSheetDialog, the as? cast gives
     * null and only the keyboard is shown.
     */
    private fun expandOnFocus(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Show the keyboard and expand the bottom sheet
            AndroidUtilities.showKeyboard(view)
            (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
