/*
 * Shows a full-height bottom sheet with two paged grids of services: the user's favorites on top
 * and the services not yet chosen below. In edit mode the user can reorder services and move them
 * between the grids by drag and drop. onViewCreated binds and themes the views, builds one
 * ViewPager2 per list whose pages are ServicesDragLayout grids, and splits each source list into
 * pages of rows × columns. Every drag event, from a grid or from one of the four page-edge strips,
 * goes through dragEventListener, which routes it by a location code and updates shared drag
 * fields. Leaving edit mode flattens the favorite pages into ordered request items and sends them
 * through the view model; a successful result resets the views and passes the new list to the
 * ServicesChangeListener.
 */
package app.services.favorite

import kotlinx.coroutines.Dispatchers
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import app.melvavio.main.R
import app.services.card.ServiceIconView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import app.display.ScreenUtils
import di.PredictionInjector
import ir.jallavan.rghapp.ThemeUtils as Theme
import ir.jallavan.services.util.WrapContentGridLayoutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.observeResults
import recycler.ServiceAdapter
import app.request.SetUserFavoriteServicesItem
import app.request.SetUserFavoriteServicesReq
import app.home.section.AllServicesData
import app.home.section.SectionItem
import app.home.section.ServiceItem2 as ServiceItem
import app.home.section.ServicePage
import app.home.section.UserFavoriteServicesData

/**
 * cellSize is the pixel height of one grid row and sizes both pagers. selectedSource must carry
 * UserFavoriteServicesData and moreSource AllServicesData. When either is absent or holds another
 * type, the getters below yield null and that list comes out empty.
 */
class FavoriteServicesEditDialog(
    context: Context,
    private val cellSize: Int,
    private val selectedSource: SectionItem?,
    private val moreSource: SectionItem?,
    internal val callBack: ServicesChangeListener
) : BottomSheetDialogFragment() {

    /**
     * Column count shared by both lists' grids. setupPagers reads it from the favorites data, and
     * it is 0 when that data is missing.
     */
    private var columnCount = 0
    /**
     * Favorites row count, set in updateSelectedServicesPages from the favorites data; the
     * favorites pager height is rowCount × cellSize.
     */
    private var rowCount = 0
    /**
     * Rows that fit in the lower pager. updateMoreServicesPages derives it from the screen height,
     * and it is never below 1.
     */
    private var moreRowCount = 0
    /**
     * Services per favorites page, rowCount × columnCount; for example, 2 rows × 4 columns gives
     * 8. Every re-paging of the favorites chunks by this value.
     */
    private var selectedPageSize = 0
    /**
     * Services per lower page, moreRowCount × columnCount, used whenever the lower list is
     * re-paged.
     */
    private var morePageSize = 0
    /**
     * Re-evaluated on every read, so it always reflects the current section data; null when the
     * section or its data is missing or of another type.
     */
    private val getCurrentSelectedSource: UserFavoriteServicesData?
        get() = selectedSource?.data as? UserFavoriteServicesData
    private val getCurrentMoreSource: AllServicesData?
        get() = moreSource?.data as? AllServicesData

    /**
     * These views are assigned in bindViews. Anything that reads them before onViewCreated has run
     * bindViews throws, because they are lateinit.
     */
    internal lateinit var viewPagerSelectedServices: ViewPager2
    private lateinit var indicatorSelectedServices: DotsIndicator
    private lateinit var backgroundSelectedServicesList: View
    internal lateinit var viewPagerMoreServices: ViewPager2
    private lateinit var indicatorMoreServices: DotsIndicator
    private lateinit var backgroundMoreServicesList: View
    /**
     * Edge strips beside each pager. Dragging an item over one starts auto paging backward or
     * forward. They are shown only in edit mode, through the page-control updates, and
     * resetEditModeViews hides them again.
     */
    private lateinit var vPrePageSelectedServices: View
    private lateinit var vPrePageMoreServices: View
    private lateinit var vNextPageSelectedServices: View
    private lateinit var vNextPageMoreServices: View
    internal lateinit var btnEdit: Button
    private lateinit var txtFavoriteServices: TextView
    private lateinit var txtFavoriteServicesSize: TextView
    private lateinit var txtServicesDragDescription: TextView
    private lateinit var txtAllServices: TextView
    internal lateinit var pbLoading: CircularProgressIndicator
    /**
     * Outer adapters hold one ServicePage per pager page. Each page's services are shown by a
     * ServicesDragLayout grid that has its own inner adapter, and drag code keeps both levels in
     * step.
     */
    internal lateinit var selectedAdapter: ServiceAdapter<ServicePage>
    private lateinit var moreAdapter: ServiceAdapter<ServicePage>
    internal lateinit var lytError: MaterialCardView

    /**
     * Created on first use and scoped to this fragment through the injected factory. Its session
     * sends the save request, and its result is observed in observeViewModel.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, PredictionInjector.getInstance().getViewModelFactory(context))
            .get(EditFavoriteServicesViewModel::class.java)
    }

    /**
     * Gates every drag, because itemDragListener starts one only while this is true. It also
     * decides whether page changes refresh the edge strips and whether the sheet is forced to stay
     * expanded.
     */
    private var editMode = false
    /**
     * Page and list recorded when a drag first enters the other list; -1 otherwise.
     * dropDraggingItem sets both back to -1 after it reorders within a grid.
     */
    internal var dragSourcePage = -1
    internal var dragSourceList = -1
    private var draggingAcrossLists = false         // cross list drag detector
    internal var dragItemPosition = -1               // item position in current services page
    /**
     * List type, SELECTED_SERVICES or MORE_SERVICES, that the dragged item belongs to at the
     * moment. moveDraggingItemToAnotherList switches it to the destination list.
     */
    internal var dragSourceListType = -1
    private var dropPosition = -1                   // index under the drag in the hovered list
    /**
     * Service being dragged. It is inserted into the destination list when it crosses lists or
     * moves to a neighbouring page.
     */
    internal var draggingService: ServiceItem? = null

    /**
     * Called by each ServiceIconView when a drag gesture begins. It returns editMode, so outside
     * edit mode nothing is recorded and no system drag starts. The icon view is passed as the
     * drag's local state.
     */
    private val itemDragListener: (View, Int, Int, ServiceItem) -> Boolean =
        { view: View, listType: Int, position: Int, service: ServiceItem ->
            if (editMode){
                dragItemPosition = position
                dragSourceListType = listType
                draggingService = service

                // The drop handlers read this fragment's drag fields and never the clip, so the
                // clip's content does not matter.
                val dragData = ClipData.newPlainText("", "")
                val shadowBuilder = View.DragShadowBuilder(view)
                // startDragAndDrop exists from API 24; older devices use the deprecated startDrag
                // with the same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    view.startDragAndDrop(dragData, shadowBuilder, view, 0)
                else
                    view.startDrag(dragData, shadowBuilder, view, 0)
            }

            editMode
        }

    /**
     * Auto-paging coroutine started when a dragged item enters an edge strip; null until the first
     * one starts.
     */
    private var scrollJob: Job? = null
    /**
     * Single entry point for every drag event. loc selects the handler. listType and the layout
     * are passed only by the grids, which use LIST; the edge strips pass nulls.
     */
    private val dragEventListener: (View, DragEvent, Int, Int?, ServicesDragLayout?) -> Unit =
        { view: View, event: DragEvent, loc: Int, listType: Int?, servicesDragLayout: ServicesDragLayout? ->

            if (event.action == DragEvent.ACTION_DRAG_ENDED)
                scrollJob?.cancel()
            when (loc) {
                PREV_PAGE_SELECTED_SERVICES -> onPrePageSelectedServiceDrag(view, event)
                PREV_PAGE_MORE_SERVICES     -> onPrePageMoreServiceDrag(view, event)
                NEXT_PAGE_SELECTED_SERVICES -> onNextPageSelectedServiceDrag(view, event)
                NEXT_PAGE_MORE_SERVICES     -> onNextPageMoreServiceDrag(view, event)
                // The non-null assertions rely on only the grid listener sending LIST, and it
                // always supplies both values.
                LIST -> onListServiceDrag(view, event, listType!!, servicesDragLayout!!)
            }
        }

    /**
     * Finds and themes every view, stores the references, wires the click listeners and the
     * edge-strip drag listeners, and finally builds the pagers. Each non-null assertion throws if
     * the layout lacks that id; only cv_root is optional.
     */
    private fun bindViews(view: View) {
        view.findViewById<MaterialCardView>(R.id.cv_root)?.setCardBackgroundColor(Theme.getColor("services_card_background"))

        // bind views
        view.findViewById<MaterialButton>(R.id.btnEdit)!!.apply {
            typeface = Theme.getTextTypeface()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_btn_text_font_size))
            setTextColor(Theme.getColor("services_btn_txt_color"))
            setBackgroundColor(Theme.getColor("services_btn_back_color"))
            setOnClickListener { btn ->
                onEditClick(btn)
            }
        }.also {
            btnEdit = it
        }

        // Shown while the save request is loading; observeViewModel controls it.
        pbLoading = view.findViewById<CircularProgressIndicator>(R.id.pb_loading)!!

        view.findViewById<TextView>(R.id.txtFavoriteServices)!!.apply {
            typeface = Theme.getTitleTypeface()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_title_font_size))
            setTextColor(Theme.getColor("services_title_color"))
        }.also {
            txtFavoriteServices = it
        }

        txtFavoriteServicesSize = view.findViewById<TextView>(R.id.txtFavoriteServicesSize)!!

        view.findViewById<TextView>(R.id.txtServicesDragExplanation)!!.apply {
            typeface = Theme.getTextTypeface()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_sub_title_font_size))
            setTextColor(Theme.getColor("services_sub_title_color"))
        }.also {
            txtServicesDragDescription = it
        }

        viewPagerSelectedServices = view.findViewById<ViewPager2>(R.id.viewPagerSelectedServices)!!
        indicatorSelectedServices = view.findViewById<DotsIndicator>(R.id.indicatorSelectedServices)!!
        backgroundSelectedServicesList = view.findViewById<View>(R.id.backgroundSelectedServicesList)!!

        view.findViewById<TextView>(R.id.txtAllServices)!!.apply {
            typeface = Theme.getTitleTypeface()
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.svc_title_font_size))
            setTextColor(Theme.getColor("services_title_color"))
        }.also {
            txtAllServices = it
        }

        viewPagerMoreServices = view.findViewById<ViewPager2>(R.id.viewPagerMoreServices)!!
        indicatorMoreServices = view.findViewById<DotsIndicator>(R.id.indicatorMoreServices)!!
        backgroundMoreServicesList = view.findViewById<View>(R.id.backgroundMoreServicesList)!!

        vPrePageSelectedServices = view.findViewById<View>(R.id.vPrePageSelectedServices)!!
        vPrePageMoreServices = view.findViewById<View>(R.id.vPrePageMoreServices)!!
        vNextPageSelectedServices = view.findViewById<View>(R.id.vNextPageSelectedServices)!!
        vNextPageMoreServices = view.findViewById<View>(R.id.vNextPageMoreServices)!!

        // The error card stays hidden until a save fails. Retry asks the session to resend, and
        // Close only hides the card.
        view.findViewById<MaterialCardView>(R.id.lyt_error)!!.apply {
            setCardBackgroundColor(Theme.getColor("services_card_background"))
            setStrokeColor(Theme.getColor("services_sub_title_color"))
        }.also {
            lytError = it
        }

        view.findViewById<TextView>(R.id.txt_error)!!.run {
            setTextColor(Theme.getColor("services_sub_title_color"))
        }

        view.findViewById<MaterialButton>(R.id.btn_retry)!!.run {
            setStrokeColor(ColorStateList.valueOf(Theme.getColor("services_title_color")))
            setTextColor(Theme.getColor("services_title_color"))
            setOnClickListener { btn ->
                onRetryClick(btn)
            }
        }

        view.findViewById<MaterialButton>(R.id.btn_close)!!.run {
            setStrokeColor(ColorStateList.valueOf(Theme.getColor("services_title_color")))
            setTextColor(Theme.getColor("services_title_color"))
            setOnClickListener { btn ->
                onCloseErrorClick(btn)
            }
        }

        // setup event listeners
        vPrePageSelectedServices.setOnDragListener { v, event -> onPrePageSelectedDrag(v, event) }
        // Each strip forwards to its own wrapper, which tags the event with the strip's location
        // code.
        vPrePageMoreServices.setOnDragListener { v, event -> onPrePageMoreDrag(v, event) }
        vNextPageSelectedServices.setOnDragListener { v, event -> onNextPageSelectedDrag(v, event) }
        vNextPageMoreServices.setOnDragListener { v, event -> onNextPageMoreDrag(v, event) }

        // setupPagers sets columnCount from the source data before any grid is created, because
        // each grid fixes its column count at construction.
        setupPagers()
    }

    private fun onRetryClick(view: View) {
        // Resends through the view model's session; its loading, success and error states come
        // back through observeViewModel.
        viewModel.session.retry()
    }

    private fun onCloseErrorClick(view: View) {
        lytError.visibility = View.GONE
    }

    /**
     * Returning true keeps the strip receiving the rest of this drag's events. It returns false
     * only when the platform passes a null view or event.
     */
    private fun onPrePageSelectedDrag(v: View?, event: DragEvent?): Boolean {
        if (event != null && v != null) {
            dragEventListener(v, event, PREV_PAGE_SELECTED_SERVICES, null, null)
            return true
        }

        return false
    }

    /**
     * Same as onPrePageSelectedDrag, for the back strip of the lower list.
     */
    private fun onPrePageMoreDrag(v: View?, event: DragEvent?): Boolean {
        if (event != null && v != null) {
            dragEventListener(v, event, PREV_PAGE_MORE_SERVICES, null, null)
            return true
        }

        return false
    }

    /**
     * Same as onPrePageSelectedDrag, for the forward strip of the favorites list.
     */
    private fun onNextPageSelectedDrag(v: View?, event: DragEvent?): Boolean {
        if (event != null && v != null) {
            dragEventListener(v, event, NEXT_PAGE_SELECTED_SERVICES, null, null)
            return true
        }


        return false
    }

    /**
     * Same as onPrePageSelectedDrag, for the forward strip of the lower list.
     */
    private fun onNextPageMoreDrag(v: View?, event: DragEvent?): Boolean {
        if (event != null && v != null) {
            dragEventListener(v, event, NEXT_PAGE_MORE_SERVICES, null, null)
            return true
        }


        return false
    }

    private fun onEditClick(view: View) {
        toggleEditMode()
    }

    /**
     * The drag description is formatted with the maximum favorites count, or 0 when unknown. Both
     * titles come from the section info and may be null.
     */
    private fun bindTexts() {
        txtFavoriteServices.text = selectedSource?.sectionInfo?.title
        txtServicesDragDescription.text = String.format(getString(R.string.rubikaServicesDescription), getCurrentSelectedSource?.maxServices ?: 0)
        txtAllServices.text = moreSource?.sectionInfo?.title
    }

    /**
     * Builds both pagers and their page callbacks. It must run before the page-building methods,
     * which call setData on these adapters.
     */
    private fun setupPagers() {
        columnCount = getCurrentSelectedSource?.columnCount ?: 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Pages run right to left, so page 0 sits at the right, and the dots follow the same
            // direction.
            viewPagerSelectedServices.layoutDirection = View.LAYOUT_DIRECTION_RTL
            indicatorSelectedServices.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        // Each outer page is shown by a new ServicesDragLayout grid. onBindItem passes the page
        // size and the page, so the grid reloads only when its contents changed or it was marked
        // stale.
        selectedAdapter = ServiceAdapter(
            onCreateBinder = { _, _ ->
                val pageRv = ServicesDragLayout(
                    context = viewPagerSelectedServices.context,
                    servicesType = SELECTED_SERVICES,
                    column = columnCount
                )
                pageRv
            },
            onBindItem = { item, index, binding ->
                if (binding is ServicesDragLayout) {
                    binding.setPageData(selectedPageSize, item)
                }
            }
        )
        // Stable ids together with disabled change animations keep page views in place while drag
        // code rewrites page contents.
        selectedAdapter.setHasStableIds(true)
        ((viewPagerSelectedServices.getChildAt(0) as RecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Attached after the animator change so the adapter starts with no change animations.
        viewPagerSelectedServices.adapter = selectedAdapter

        indicatorSelectedServices.setViewPager2(viewPagerSelectedServices)
        // Page changes refresh the dots and, in edit mode, re-evaluate the edge strips for the new
        // page.
        viewPagerSelectedServices.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                indicatorSelectedServices.refreshDots()

                if (editMode)
                    updateSelectedPageControlsFor(position)


            }
        })

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPagerMoreServices.layoutDirection = View.LAYOUT_DIRECTION_RTL
            indicatorMoreServices.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }
        // more services view pager
        moreAdapter = ServiceAdapter(
            onCreateBinder = { _, _ ->
                val pageRv = ServicesDragLayout(
                    context = viewPagerMoreServices.context,
                    servicesType = MORE_SERVICES,
                    column = columnCount
                )
                pageRv
            },
            onBindItem = { item, index, binding ->
                if (binding is ServicesDragLayout) {
                    binding.setPageData(morePageSize, item)
                }
            }
        )
        moreAdapter.setHasStableIds(true)
        ((viewPagerMoreServices.getChildAt(0) as RecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        viewPagerMoreServices.adapter = moreAdapter

        indicatorMoreServices.setViewPager2(viewPagerMoreServices)
        viewPagerMoreServices.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                indicatorMoreServices.refreshDots()
                if (editMode)
                    updateMorePageControlsFor(position)
            }
        })
    }

    /**
     * The back strip is hidden on the first page. The forward strip shows unless this is the last
     * page and that page is not full. For example, with 3 pages of 8 and 5 services on page 2, it
     * hides on page 2. When the last page is full, the strip stays so auto paging can open a new
     * page.
     */
    private fun updateMorePageControlsFor(position: Int) {
        if (isDebugMode) Log.d("SAEED", "updatePageControllerMoreServices: $position ,${moreAdapter.itemCount} , ${moreAdapter.getItem(position).services.orEmpty().size}")

        vPrePageMoreServices.visibility = if (position == 0) View.GONE else View.VISIBLE
        vNextPageMoreServices.visibility =
            if (position != moreAdapter.itemCount - 1 || (moreAdapter.getItem(position).services?.size ?: emptyList<ServiceItem>().size) == morePageSize) View.VISIBLE else View.GONE
    }

    /**
     * Same rule as updateMorePageControlsFor, applied to the favorites pager and selectedPageSize.
     */
    private fun updateSelectedPageControlsFor(position: Int) {
        if (isDebugMode) Log.d("SAEED", "updatePageControllerSelectedServices: $position ,${selectedAdapter.itemCount} , ${selectedAdapter.getItem(position).services.orEmpty().size}")

        vPrePageSelectedServices.visibility = if (position == 0) View.GONE else View.VISIBLE
        vNextPageSelectedServices.visibility =
            if (position != selectedAdapter.itemCount - 1 || (selectedAdapter.getItem(position).services?.size ?: emptyList<ServiceItem>().size) == selectedPageSize) View.VISIBLE else View.GONE

    }

    /**
     * Entering edit mode shows the save label, filled borders, 24dp margins and the edge strips
     * for the current pages. Leaving it only sends the save request; the views return to normal
     * when the request succeeds, through observeViewModel.
     */
    private fun toggleEditMode() {
        editMode = !editMode

        if (editMode) {
            btnEdit.text = getString(R.string.btnSave)

            backgroundMoreServicesList.setBackgroundResource(R.drawable.border_grey_fill)
            backgroundSelectedServicesList.setBackgroundResource(R.drawable.border_grey_fill)

            (viewPagerSelectedServices.layoutParams as ConstraintLayout.LayoutParams).apply {
                leftMargin = ScreenUtils.dpToPx(viewPagerSelectedServices.context, 24).toInt()
                rightMargin = ScreenUtils.dpToPx(viewPagerSelectedServices.context, 24).toInt()
            }.also {
                viewPagerSelectedServices.layoutParams = it
            }

            (viewPagerMoreServices.layoutParams as ConstraintLayout.LayoutParams).apply {
                leftMargin = ScreenUtils.dpToPx(viewPagerMoreServices.context, 24).toInt()
                rightMargin = ScreenUtils.dpToPx(viewPagerMoreServices.context, 24).toInt()
            }.also {
                viewPagerMoreServices.layoutParams = it
            }

            updateSelectedPageControlsFor(viewPagerSelectedServices.currentItem)
            updateMorePageControlsFor(viewPagerMoreServices.currentItem)
        }
        else {
            // Order follows the flattened page order. Each item's index is items.size just before
            // it is added, so the first service gets 0, the next 1, and so on across all pages.
            val items = ArrayList<SetUserFavoriteServicesItem>()

            selectedAdapter.items.forEach { page ->
                page.services?.forEach { service ->
                    items.add(SetUserFavoriteServicesItem(service.id, items.size))
                }
            }

            // The request carries the favorites section id, which may be null, with the ordered
            // items.
            viewModel.session.request(SetUserFavoriteServicesReq(selectedSource?.id, items))
        }
    }

    /**
     * Runs when the dialog shows. It gives the sheet container the larger screen dimension as its
     * height and expands it, so the sheet opens at full height. Nothing happens if the container
     * is not found.
     */
    private fun expandBottomSheet(dialog: BottomSheetDialog, di: DialogInterface?) {
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout

        bottomSheet?.run {

            // Screen height used as the BottomSheetDialog height
            val screenHeight = ScreenUtils.getMaxScreenDimension(requireContext())
            val layoutParams = this.layoutParams?.apply {
                height = screenHeight
            }

            // Set the height of the BottomSheetDialog
            this.layoutParams = layoutParams

            val behavior = BottomSheetBehavior.from(this)

            // Set the state to BottomSheetBehavior.STATE_EXPANDED
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Must run after updateSelectedServicesPages, because it reads rowCount and columnCount. The
     * lower pager's height is the screen height minus the favorites height minus 290dp, rounded
     * down to whole rows. For example, with a 2000px screen, rowCount 2, cellSize 200 and 290dp as
     * 870px: 2000 − 400 − 870 = 730, and 730 / 200 gives 3 rows, a height of 600.
     */
    private fun updateMoreServicesPages() {
        val selectedServicesHeight = rowCount * cellSize
        // remaining height for the more services pager
        val moreServicesHeight =
            (ScreenUtils.getMaxScreenDimension(
                requireContext()
            ) - selectedServicesHeight).toFloat().run {
                this - ScreenUtils.dpToPx(requireContext(), 290).toFloat() // 290dp reserved for the rest of the sheet
            }

        // Truncation drops any partial row, so the pager height is an exact multiple of cellSize.
        // At least one row, so a short screen still gets a lower grid.
        moreRowCount = (moreServicesHeight / cellSize).toInt().coerceAtLeast(1)

        val finalHeight = moreRowCount * cellSize
        (viewPagerMoreServices.layoutParams as ConstraintLayout.LayoutParams).apply {
            height = finalHeight
        }.also {
            viewPagerMoreServices.layoutParams = it
        }

        // Services already among the favorites are removed by equality, and the rest are split
        // into pages of morePageSize. chunked needs a positive size, so columnCount must be above
        // 0 here.
        morePageSize = moreRowCount * columnCount
        val items = (getCurrentMoreSource?.services
            ?.filter { !getCurrentSelectedSource?.services.orEmpty().contains(it) } ?: emptyList())
            .chunked(morePageSize)
            .withIndex()
            .map { (index, mp) -> ServicePage(index.toString(), mp) }

        // An empty list still gets one empty page, so the pager always has a page to drop onto.
        moreAdapter.setData(items.ifEmpty { arrayListOf(ServicePage("page -1 temp")) })
    }

    /**
     * Sizes the favorites pager to rowCount whole rows and splits the favorites into pages of
     * selectedPageSize. chunked needs selectedPageSize above 0.
     */
    private fun updateSelectedServicesPages() {
        // rows count
        rowCount = getCurrentSelectedSource?.rowCount ?: 0
        val currentHeight = rowCount * cellSize
        (viewPagerSelectedServices.layoutParams as ConstraintLayout.LayoutParams).apply {
            height = currentHeight
        }.also {
            viewPagerSelectedServices.layoutParams = it
        }

        selectedPageSize = rowCount * columnCount
        val items = getCurrentSelectedSource?.services
            ?.chunked(selectedPageSize)
            .orEmpty()
            .withIndex()
            .map { (index, sp) -> ServicePage("page $index", sp) }

        // An empty favorites list still shows one empty page as a drop target.
        selectedAdapter.setData(items.ifEmpty { arrayListOf(ServicePage("page -1 temp")) })

        // Counter in current/maximum form; for example, 5 of 8 shows as 5/8.
        txtFavoriteServicesSize.text = "${getCurrentSelectedSource?.services?.size ?: 0}/${getCurrentSelectedSource?.maxServices ?: 0}"
    }

    /**
     * Handles drags over one grid. dropIndex is the adapter position under the pointer, or -1 over
     * gaps and empty space. Entering a grid decides whether the item changes lists. Moving inside
     * a grid reorders the item, and the end event clears its flag.
     */
    private fun onListServiceDrag(view: View, event: DragEvent, listType: Int, servicesDragLayout: ServicesDragLayout) {
        val dropIndex = servicesDragLayout.findDropIndex(event)
        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> {
                if (debugMode)
                    Log.i("SAEED", "ACTION_DRAG_ENTERED, onListServiceDrag, ${servicesDragLayout.servicesType}, $listType, $dropIndex ,$dragItemPosition")

                // Entering another list while a cross-list move is still pending moves the item
                // from the recorded list and page onto the top of this list's current page.
                if (draggingAcrossLists && dragSourceListType != listType)
                    moveDraggingItemToAnotherList(
                        dragSourceList,
                        listType,
                        dragSourcePage,
                        if (listType == SELECTED_SERVICES) viewPagerSelectedServices.currentItem else viewPagerMoreServices.currentItem,
                        servicesDragLayout,
                        dropIndex,
                        true
                    )
                else if (dragSourceListType != listType) {
                    val dragSourceListBackUpPage = if (dragSourceListType == SELECTED_SERVICES) viewPagerSelectedServices.currentItem else viewPagerMoreServices.currentItem
                    dragSourcePage = if (listType == SELECTED_SERVICES) viewPagerSelectedServices.currentItem else viewPagerMoreServices.currentItem
                    dragSourceList = listType
                    draggingAcrossLists = true

                    moveDraggingItemToAnotherList(
                        dragSourceListType,
                        listType,
                        dragSourceListBackUpPage,
                        dragSourcePage,
                        servicesDragLayout,
                        dropIndex,
                        true
                    )
                } else
                    servicesDragLayout.startDragging(dragItemPosition)
            }

            DragEvent.ACTION_DRAG_LOCATION -> {
                // Ignored while the item belongs to the other list and no cross-list move is
                // pending.
                if (dragSourceListType != listType && !draggingAcrossLists)
                    return

                val currentViewPagerPage: Int
                val currentAdapter =
                    if (dragSourceListType == SELECTED_SERVICES) {
                        // During a cross-list move, the reordered page is written back to the
                        // recorded dragSourcePage rather than the pager's current page.
                        currentViewPagerPage = if (draggingAcrossLists) dragSourcePage else viewPagerSelectedServices.currentItem
                        selectedAdapter
                    }
                    else {
                        currentViewPagerPage = if (draggingAcrossLists) dragSourcePage else viewPagerMoreServices.currentItem
                        moreAdapter
                    }

                servicesDragLayout.dropDraggingItem(dropIndex, currentAdapter, currentViewPagerPage)
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                Log.e("SAEED", "ACTION_DRAG_EXITED, onListServiceDrag, $listType, $dropIndex ,$dragItemPosition")
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                // Every grid may receive the end event; only a grid of the list that holds the
                // item clears the flag and the shared drag state.
                if (dragSourceListType != listType)
                    return

                Log.e("SAEED", "ACTION_DRAG_ENDED, onListServiceDrag, ${servicesDragLayout.servicesType}, $listType, $dropIndex ,$dragItemPosition")
                servicesDragLayout.stopDragging(dragItemPosition)
            }
        }
    }

    private fun onNextPageMoreServiceDrag(view: View, event: DragEvent) {
        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> {
                if (debugMode)
                    Log.i("SAEED", "ACTION_DRAG_ENTERED, onNextPageMoreServiceDrag")

                startNextPageScroll(viewPagerMoreServices, moreAdapter, morePageSize, MORE_SERVICES)
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                if (debugMode)
                    Log.e("SAEED", "ACTION_DRAG_EXITED, onNextPageMoreServiceDrag")

                scrollJob?.cancel()
                if (debugMode)
                    Log.e("SAEED", "jobScrollViewPagers cancelled")
            }
        }
    }

    private fun onNextPageSelectedServiceDrag(view: View, event: DragEvent) {
        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> {
                if (debugMode)
                    Log.i("SAEED", "ACTION_DRAG_ENTERED, onNextPageSelectedServiceDrag")

                startNextPageScroll(viewPagerSelectedServices, selectedAdapter, selectedPageSize, SELECTED_SERVICES)
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                if (debugMode)
                    Log.e("SAEED", "ACTION_DRAG_EXITED, onNextPageSelectedServiceDrag")

                scrollJob?.cancel()
                if (debugMode)
                    Log.e("SAEED", "jobScrollViewPagers cancelled")
            }
        }
    }

    private fun onPrePageMoreServiceDrag(view: View, event: DragEvent) {
        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> {
                if (debugMode)
                    Log.i("SAEED", "ACTION_DRAG_ENTERED, onPrePageMoreServiceDrag")

                startPrePageScroll(viewPagerMoreServices, moreAdapter, MORE_SERVICES)
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                if (debugMode)
                    Log.e("SAEED", "ACTION_DRAG_EXITED, onPrePageMoreServiceDrag")

                scrollJob?.cancel()
                if (debugMode)
                    Log.e("SAEED", "jobScrollViewPagers cancelled")
            }
        }
    }

    private fun onPrePageSelectedServiceDrag(view: View, event: DragEvent) {
        when (event.action) {
            DragEvent.ACTION_DRAG_ENTERED -> {
                if (debugMode)
                    Log.i("SAEED", "ACTION_DRAG_ENTERED, onPrePageSelectedServiceDrag")

                startPrePageScroll(viewPagerSelectedServices, selectedAdapter, SELECTED_SERVICES)
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                if (debugMode)
                    Log.e("SAEED", "ACTION_DRAG_EXITED, onPrePageSelectedServiceDrag")

                scrollJob?.cancel()
                if (debugMode)
                    Log.e("SAEED", "jobScrollViewPagers cancelled")
            }
        }
    }

    private fun resetDragState() {
        dropPosition = -1
        dragItemPosition = -1
        draggingService = null
    }

    internal fun resetEditModeViews() {
        btnEdit.text = getString(R.string.btnEdit)

        backgroundMoreServicesList.setBackgroundResource(R.drawable.border_grey)
        backgroundSelectedServicesList.setBackgroundResource(R.drawable.border_grey)

        (viewPagerSelectedServices.layoutParams as ConstraintLayout.LayoutParams).apply {
            leftMargin = ScreenUtils.dpToPx(viewPagerSelectedServices.context, 16).toInt()
            rightMargin = ScreenUtils.dpToPx(viewPagerSelectedServices.context, 16).toInt()
        }.also {
            viewPagerSelectedServices.layoutParams = it
        }

        (viewPagerMoreServices.layoutParams as ConstraintLayout.LayoutParams).apply {
            leftMargin = ScreenUtils.dpToPx(viewPagerMoreServices.context, 16).toInt()
            rightMargin = ScreenUtils.dpToPx(viewPagerMoreServices.context, 16).toInt()
        }.also {
            viewPagerMoreServices.layoutParams = it
        }

        vPrePageSelectedServices.visibility = View.GONE
        vPrePageMoreServices.visibility = View.GONE
        vNextPageSelectedServices.visibility = View.GONE
        vNextPageMoreServices.visibility = View.GONE
    }

    /**
     * Inserts draggingService at the start or end of destinationPage and re-pages the whole
     * destination list. It then removes the flagged item from currentPage of the origin list and
     * re-pages that list too. The auto-paging coroutines also call it with the same list on both
     * sides, to carry the item to a neighbouring page.
     */
    private fun moveDraggingItemToAnotherList(currentPosition: Int, destinationPosition: Int, currentPage: Int, destinationPage: Int, servicesDragLayout: ServicesDragLayout?, dropIndex: Int, fromTopOfList: Boolean) {
        Log.d("SAEED", "moveDraggingItemToAnotherList: $currentPosition -> $destinationPosition")
        val destinationAdapter = if (destinationPosition == SELECTED_SERVICES) selectedAdapter else moreAdapter
        val destinationPageItems = destinationAdapter.getItem(destinationPage)

        if (isDebugMode) Log.d("SAEED", "moveDraggingItemToAnotherList: destination services page: $destinationPage, [${String(destinationPageItems.services.orEmpty().joinToString(",", transform = { it.id }).toByteArray())}]")

        // Flattens all destination pages and puts the dragged service first or last on
        // destinationPage. dragItemPosition is set to where it landed on that page: 0 at the top,
        // or the page's old size at the end.
        val tmpDestinationItems = arrayListOf<ServiceItem>()
        destinationAdapter.items.forEachIndexed { index, item ->
            if (index == destinationPage) {
                if (fromTopOfList) {
                    tmpDestinationItems.add(draggingService!!)
                    dragItemPosition = 0
                }

                tmpDestinationItems.addAll(item.services.orEmpty())

                if (!fromTopOfList) {
                    tmpDestinationItems.add(draggingService!!)
                    dragItemPosition = item.services.orEmpty().size
                }
            }
            else
                tmpDestinationItems.addAll(item.services.orEmpty())
        }

        // Re-chunking spills any overflow onto later pages. For example, with a page size of 8,
        // adding to a full page 0 pushes its last service to page 1.
        val pageSize = if (destinationPosition == SELECTED_SERVICES) selectedPageSize else morePageSize
        val pages = tmpDestinationItems.chunked(pageSize).withIndex().map { (index, item) ->
            ServicePage("page $index", item)
        }.toMutableList()

        if (isDebugMode) pages.forEachIndexed { index, servicePage -> Log.d("SAEED", "moveDraggingItemToAnotherList: all destination services pages: $index [${String(servicePage.services.orEmpty().joinToString(",", transform = { it.id }).toByteArray())}]") }
        destinationAdapter.items.clear()
        destinationAdapter.items.addAll(pages)
        // The hovered grid gets the new page content directly. Marking it not updated makes its
        // next setPageData reload.
        servicesDragLayout?.let {
            servicesDragLayout.mAdapter.items.clear()
            servicesDragLayout.mAdapter.items.addAll(pages[destinationPage].services.orEmpty())
        }
        servicesDragLayout?.setViewUpdated(false)
        dropPosition = -1
        // From here on, the item belongs to the destination list.
        dragSourceListType = destinationPosition
        destinationAdapter.notifyItemRangeChanged(destinationPage + 1, destinationAdapter.items.size)

        refreshDotsIndicators()
        if (destinationPosition == SELECTED_SERVICES) {
            txtFavoriteServicesSize.text = "${tmpDestinationItems.size}/${getCurrentSelectedSource?.maxServices ?: 0}"
            // When the favorites would be empty, Save is disabled and the counter turns red.
            btnEdit.isEnabled = tmpDestinationItems.isNotEmpty()
            txtFavoriteServicesSize.setTextColor(if (tmpDestinationItems.isNotEmpty()) Theme.getColor("services_sub_title_color") else Color.RED)
            updateSelectedPageControlsFor(destinationPage)
        }
        else
            updateMorePageControlsFor(destinationPage)


        val currentAdapter = if (currentPosition == SELECTED_SERVICES) selectedAdapter else moreAdapter
        val currentPageItems = currentAdapter.getItem(currentPage)

        if (isDebugMode) Log.d("SAEED", "moveDraggingItemToAnotherList: current origin services page: $currentPage, [${String(currentPageItems.services.orEmpty().joinToString(",", transform = { it.id }).toByteArray())}]")

        // On the origin side, the current page keeps only services not flagged isDragging, and
        // other pages are kept whole. All are re-paged, with one empty page when nothing remains.
        val tmpCurrentItems = arrayListOf<ServiceItem>()
        currentAdapter.items.forEachIndexed { index, item ->
            if (index == currentPage)
                tmpCurrentItems.addAll(getEnabledServices(currentPageItems))
            else
                tmpCurrentItems.addAll(item.services.orEmpty())
        }
        val pages2 = tmpCurrentItems.chunked(if (currentPosition == SELECTED_SERVICES) selectedPageSize else morePageSize).withIndex().map { (index, item) ->
            ServicePage("page $index", item)
        }.toMutableList()

        if (pages2.isEmpty())
            pages2.add(ServicePage("page -1 temp"))

        if (isDebugMode) pages2.forEachIndexed { index, servicePage -> Log.d("SAEED", "moveDraggingItemToAnotherList: all selected services pages: $index [${String(servicePage.services.orEmpty().joinToString(",", transform = { it.id }).toByteArray())}]") }
        currentAdapter.items.clear()
        currentAdapter.items.addAll(pages2)

        // A full refresh is needed here because every page of the origin list may have shifted.
        currentAdapter.notifyDataSetChanged()

        refreshDotsIndicators()
        // If the origin page no longer exists after re-paging, for example because it was the last
        // page and became empty, that pager turns back one page over 300 ms.
        if (currentPage in 0 until pages2.size) {
            if (currentPosition == SELECTED_SERVICES) {
                updateSelectedPageControlsFor(currentPage)
                txtFavoriteServicesSize.text = "${tmpCurrentItems.size}/${getCurrentSelectedSource?.maxServices ?: 0}"
                btnEdit.isEnabled = tmpCurrentItems.isNotEmpty()
                txtFavoriteServicesSize.setTextColor(if (tmpCurrentItems.isNotEmpty()) Theme.getColor("services_sub_title_color") else Color.RED)
            }
            else
                updateMorePageControlsFor(currentPage)

        }else {
            if (currentPosition == SELECTED_SERVICES)
                smoothScrollPage(viewPagerSelectedServices, currentPage - 1, 300L)
            else
                smoothScrollPage(viewPagerMoreServices, currentPage - 1, 300L)
        }
    }

    // Splits a page into the service at the given index and the remaining services
    private fun splitServiceAt(index: Int, page: ServicePage): Pair<ServiceItem?, ArrayList<ServiceItem>> {
        var service: ServiceItem? = null
        // Visits every item once: the one at index is captured and excluded. An out-of-range index
        // leaves the service null and rest a full copy.
        val rest = page.services.orEmpty().filterIndexed { i, item ->
            if (i == index) service = item
            i != index
        }
        return Pair(service, ArrayList(rest))
    }

    // services of the page without the one being dragged
    private fun getEnabledServices(currentPageItems: ServicePage): ArrayList<ServiceItem> =
        ArrayList(
            currentPageItems
                .services
                .orEmpty()
                .filter { !it.isDragging }
        )

    // The names the drag-paging helpers (ScrollPrePageCoroutine.kt, EditFavoriteServicesBottomSheetDialog) use
    internal var isDraggingAcrossLists: Boolean
        get() = draggingAcrossLists
        set(value) { draggingAcrossLists = value }

    /**
     * Exposes the private helpers under these names to other code in the module.
     */
    internal fun getEnabledServicesOf(page: ServicePage): ArrayList<ServiceItem> = getEnabledServices(page)

    internal fun splitServicesAt(index: Int, page: ServicePage): Pair<ServiceItem?, ArrayList<ServiceItem>> = splitServiceAt(index, page)

    /** Moves the dragged item between lists; it lands on top of the page when dropIndex is 0, else last (there is no tremble to disable). */
    internal fun moveDraggingItem(currentPosition: Int, destinationPosition: Int, currentPage: Int, destinationPage: Int, layout: ServicesDragLayout?, dropIndex: Int, disableTremble: Boolean) =
        moveDraggingItemToAnotherList(currentPosition, destinationPosition, currentPage, destinationPage, layout, dropIndex, dropIndex == 0)

    /**
     * Runs on the main thread inside scrollJob. It shows the last visible page. If that page is
     * more than half empty, it waits 3 s and repeats only if the page gained services meanwhile.
     * Otherwise, after 700 ms it carries the dragged item to the top of the next page and
     * recurses, so paging goes on until a sparse page is reached or the job is cancelled. For
     * example, with a page size of 8 and 3 services, the empty space is 5, which is above 4, so it
     * waits.
     */
    private suspend fun scrollNextPage(viewPager: ViewPager2, adapter: ServiceAdapter<ServicePage>, pageSize: Int, destinationListType: Int) {
        while (true) {
            val rlm = (viewPager.getChildAt(0) as RecyclerView).layoutManager as LinearLayoutManager
            val lastVisibleItem = rlm.findLastVisibleItemPosition()
            val mainServicesSize = adapter.getItem(lastVisibleItem).services.orEmpty().size

            val emptySpace = pageSize - mainServicesSize
            if (emptySpace > pageSize / 2) {
                viewPager.setCurrentItem(lastVisibleItem, true)
                delay(3000)
                val newMainServicesSize = adapter.getItem(lastVisibleItem).services.orEmpty().size

                if (newMainServicesSize > mainServicesSize)
                    continue
                else
                    break
            }
            else {
                viewPager.setCurrentItem(lastVisibleItem, true)
                delay(700)

                // When the next page does not exist yet, an empty one is appended first, so the
                // move always has a target page.
                if (lastVisibleItem + 1 >= adapter.itemCount)
                    adapter.items.add(ServicePage("page ${adapter.itemCount}"))
                moveDraggingItemToAnotherList(destinationListType, destinationListType, lastVisibleItem, lastVisibleItem + 1, null, 0, true)
                scrollNextPage(viewPager, adapter, pageSize, destinationListType)
            }

            break
        }
    }

    private suspend fun scrollPrePage(viewPager: ViewPager2, adapter: ServiceAdapter<ServicePage>, destinationListType: Int) {
        while (true) {
            val layoutManager = (viewPager.getChildAt(0) as RecyclerView).layoutManager
            // Falls back to the index of the first visible child if the layout manager is not
            // linear.
            val firstVisibleItem = when (layoutManager) {
                is LinearLayoutManager ->
                    layoutManager.findFirstVisibleItemPosition()
                else ->
                    viewPager.children.indexOfFirst { it.visibility == View.VISIBLE }
            }

            // The previous-page scroll stops on the first page. Before that it keeps stepping back
            // every 700 ms until the job is cancelled.
            viewPager.setCurrentItem(firstVisibleItem, true)
            if (firstVisibleItem <= 0)
                break
            delay(700)
            val selectedServices = adapter.getItem(firstVisibleItem - 1).services.orEmpty()

            // The item goes to the end of the previous page, because fromTopOfList is false. The
            // recursion then checks again from the new first visible page.
            moveDraggingItemToAnotherList(destinationListType, destinationListType, firstVisibleItem, firstVisibleItem - 1, null, selectedServices.size - 1, false)
            scrollPrePage(viewPager, adapter, destinationListType)

            break
        }
    }

    private fun startNextPageScroll(viewPager: ViewPager2, adapter: ServiceAdapter<ServicePage>, pageSize: Int, destinationListType: Int) {
        // Each edge entry starts a new job. Only the latest one is held, and DRAG_EXITED,
        // DRAG_ENDED or closing the sheet cancels it.
        scrollJob = CoroutineScope(Dispatchers.Main).launch {
            scrollNextPage(viewPager, adapter, pageSize, destinationListType)
        }
    }

    /**
     * Holds and cancels the job by the same rules as startNextPageScroll.
     */
    private fun startPrePageScroll(viewPager: ViewPager2, adapter: ServiceAdapter<ServicePage>, destinationListType: Int) {
        scrollJob = CoroutineScope(Dispatchers.Main).launch {
            scrollPrePage(viewPager, adapter, destinationListType)
        }
    }

    /**
     * Scrolls [pager] to [page] over [duration] ms by dragging it, so the move shows as a slow
     * page turn while an item is held over the list's edge.
     */
    private fun smoothScrollPage(pager: ViewPager2, page: Int, duration: Long) {
        // Targets that are out of range or already current are ignored. A pager that is not yet
        // measured, or is already fake dragging, jumps with setCurrentItem instead.
        val count = pager.adapter?.itemCount ?: 0
        if (page < 0 || page >= count || page == pager.currentItem) return
        if (pager.width == 0 || pager.isFakeDragging) {
            pager.setCurrentItem(page, true)
            return
        }
        // Total pixels to drag is the page difference times the pager width; for example, page 3
        // to 2 on a 1080px pager gives −1080. Each animation frame passes fakeDragBy only the
        // negated change since the previous frame.
        val distance = ((page - pager.currentItem) * pager.width).toFloat()
        var dragged = 0f
        val animator = android.animation.ValueAnimator.ofFloat(0f, distance)
        animator.duration = duration
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            if (pager.isFakeDragging) pager.fakeDragBy(-(value - dragged))
            dragged = value
        }
        animator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                // The fake drag ends when the animation ends, and the pager settles on a page.
                if (pager.isFakeDragging) pager.endFakeDrag()
            }
        })
        pager.beginFakeDrag()
        animator.start()
    }

    /**
     * Tied to the view lifecycle, so results stop arriving once the view is destroyed. Loading
     * blocks the edit button. Success restores the normal views and reports the list. Error shows
     * the retry card and keeps the user in the same state.
     */
    private fun observeViewModel() {
        viewModel.session.result.observeResults(viewLifecycleOwner).callbacks {
            onLoading {
                pbLoading.visibility = View.VISIBLE
                lytError.visibility = View.GONE
                btnEdit.isEnabled = false
            }
            onSuccess {
                pbLoading.visibility = View.GONE
                btnEdit.isEnabled = true
                resetEditModeViews()
                // The listener gets the flattened favorites in page order, the same order sent in
                // the save request.
                callBack.onServicesChanged(ArrayList(selectedAdapter.items.flatMap { page -> page.services.orEmpty() }))
            }
            onError {
                pbLoading.visibility = View.GONE
                btnEdit.isEnabled = true
                lytError.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Dots are refreshed after any change to page counts, because re-paging can add or drop pages.
     */
    private fun refreshDotsIndicators() {
        indicatorSelectedServices.refreshDots()
        indicatorMoreServices.refreshDots()
    }

    /**
     * A single abstract method, so callers can pass a lambda.
     */
    fun interface ServicesChangeListener {

        fun onServicesChanged(services: ArrayList<ServiceItem>?)
    }

    /**
     * One pager page: a FrameLayout wrapping a grid RecyclerView of service icons for a single
     * list type. As an inner class it reads and writes the fragment's drag fields directly. Its
     * grid reports drag events as LIST, along with its list type and itself.
     */
    inner class ServicesDragLayout @JvmOverloads constructor(
        context: Context,
        var servicesType: Int,
        var column: Int
    ) : FrameLayout(context) {

        private lateinit var rvList: RecyclerView
        lateinit var mAdapter: ServiceAdapter<ServiceItem>
        /**
         * False forces the next setPageData to reload the grid, even when its contents look
         * unchanged.
         */
        private var viewUpdated = true
        /**
         * Holds the pageSize passed to setPageData; dropDraggingItem compares it with the grid's
         * item count.
         */
        private var currentPage = 0

        init {
            setupRecyclerView()
        }

        private fun setupRecyclerView() {
            // ViewPager2 requires each page view to fill the pager, so both dimensions match the
            // parent.
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT
            )

            mAdapter = ServiceAdapter(
                onCreateBinder = { _, _ ->
                    val iconView = ServiceIconView(context, itemDragListener, servicesType)
                    iconView
                },
                onBindItem = { item, _, binding ->
                    if (binding is ServiceIconView) binding.setData(item)
                }
            )

            rvList = RecyclerView(context).apply {
                overScrollMode = View.OVER_SCROLL_NEVER
                adapter = mAdapter
                isNestedScrollingEnabled = false
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                // The column count is fixed when the grid is built; later changes to column do not
                // reach this layout manager.
                layoutManager = WrapContentGridLayoutManager(context, column)

                // Forwards every event with this layout, so onListServiceDrag can find drop
                // indexes and update this grid.
                setOnDragListener { v, event ->
                    if (event != null && v != null) {
                        dragEventListener(v, event, LIST, servicesType, this@ServicesDragLayout)
                        true
                    } else
                        false
                }
            }

            addView(rvList, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        /**
         * Maps the drag point, local to the grid, to the adapter position of the child under it,
         * or NO_POSITION (-1) over gaps or empty space.
         */
        fun findDropIndex(dragEvent: DragEvent): Int {
            val view = rvList.findChildViewUnder(dragEvent.x, dragEvent.y)
            return if (view == null) RecyclerView.NO_POSITION else rvList.getChildAdapterPosition(view)
        }

        /**
         * Moves the dragged item within this page to the hovered index and writes the reordered
         * list back to currentPage of the outer adapter. It then clears the cross-list flags. Over
         * empty space (-1) the target is the last slot. Within one list, that case is skipped when
         * the item count equals the stored page size or a drop position is already recorded.
         */
        fun dropDraggingItem(index: Int, destinationParentAdapter: ServiceAdapter<ServicePage>, currentPage: Int) {
            var index1 = index

            if (index == -1) {
                if (isDebugMode) Log.e("SAEED", "moveDraggingItemPosition0: $dragItemPosition, ${mAdapter.itemCount} == ${this.currentPage} || $dropPosition != -1")
                if (!draggingAcrossLists && (mAdapter.itemCount == this.currentPage || dropPosition != -1))
                    return

                index1 = mAdapter.itemCount - 1
            }

            // Keeps the raw index, so hovering over a gap stores -1 and allows the next
            // empty-space move.
            dropPosition = index
            if (dragItemPosition == index1 && !draggingAcrossLists)
                return

            if (isDebugMode) Log.d("SAEED", "moveDraggingItemPosition1: current services page: $index, $index1, $dragItemPosition, [${String(mAdapter.items.joinToString(",", transform = { it.id }).toByteArray())}]")

            // The reorder works on a copy, so the old list stays in the adapter until setData
            // replaces it.
            val array = ArrayList(mAdapter.items)
            if (dragItemPosition != index1) {
                moveItem(array, dragItemPosition, index1)
                dragItemPosition = index1

                if (isDebugMode) Log.d("SAEED", "moveDraggingItemPosition2: new current services page: $index1, [${String(array.joinToString(",", transform = { it.id }).toByteArray())}]")
            }

            // The write-back happens only when the outer page still exists, so a page removed by
            // re-paging is not indexed.
            if (currentPage in 0 until destinationParentAdapter.items.size) {
                destinationParentAdapter.items[currentPage].services = array
                mAdapter.setData(array)
            }

            draggingAcrossLists = false
            dragSourcePage = -1
            dragSourceList = -1
        }

        /**
         * A null page is ignored. The grid reloads only when it was marked stale or when its size
         * or membership differs. A pure reorder of the same services is not pushed while the view
         * is marked updated.
         */
        fun setPageData(pageSize: Int, page: ServicePage?) {
            if (page != null) {
                currentPage = pageSize
                Log.d("SAEED", "setData: page: [${String(page.services.orEmpty().joinToString(",", transform = { it.id }).toByteArray())}]")

                if (!isViewUpdated() || mAdapter.items.size != page.services.orEmpty().size || !mAdapter.items.containsAll(page.services.orEmpty()))
                    mAdapter.setData(page.services.orEmpty())

                setViewUpdated(true)
            }
        }

        /**
         * Both indices must be valid, or nothing happens. For example, [A,B,C,D] moved from 0 to 2
         * gives [B,C,A,D].
         */
        private fun <T> moveItem(list: ArrayList<T>, fromIndex: Int, toIndex: Int) {
            if (fromIndex in list.indices && toIndex in list.indices) {
                val item = list[fromIndex]
                list.removeAt(fromIndex)
                list.add(toIndex, item)
            }
        }

        /**
         * Index -1 means the last item. The found service becomes draggingService.
         */
        fun startDragging(index: Int) {
            val index1 = if (index == -1) mAdapter.itemCount - 1 else index

            if (isDebugMode) Log.d("SAEED", "startDraggingItemPosition0: current services page: $index, $index1, $dragItemPosition, [${String(mAdapter.items.joinToString(",", transform = { it.id }).toByteArray())}]")
            // Dragging is marked only when the tracked item is not already flagged. Repeated
            // DRAG_ENTERED events on the same grid therefore do not re-flag another item.
            if (mAdapter.items.getOrNull(index1)?.isDragging == false) {
                dragItemPosition = index1
                mAdapter.items[dragItemPosition].isDragging = true
                draggingService = mAdapter.items[dragItemPosition]

                if (isDebugMode) Log.d("SAEED", "startDraggingItemPosition1: current services page: $index, $index1, $dragItemPosition, [${String(mAdapter.items.joinToString(",", transform = { it.id }).toByteArray())}]")
                mAdapter.notifyItemChanged(dragItemPosition)
            }
        }

        /**
         * Clears the flag on the item at the given index, or the last item when -1, and then
         * resets the shared drag state. The index must exist in this grid, or the list access
         * throws.
         */
        fun stopDragging(index: Int) {
            val index1 = if (index == -1) mAdapter.itemCount - 1 else index
            if (isDebugMode) Log.d("SAEED", "stopDraggingItemPosition: current services page: $index, $index1, $dragItemPosition, [${String(mAdapter.items.joinToString(",", transform = { it.id }).toByteArray())}]")
            dragItemPosition = index1
            mAdapter.items[dragItemPosition].isDragging = false
            draggingService = mAdapter.items[dragItemPosition]
            mAdapter.notifyItemChanged(dragItemPosition)
            resetDragState()
        }

        fun isViewUpdated(): Boolean =
            viewUpdated

        fun setViewUpdated(updated: Boolean) {
            viewUpdated = updated
        }

        /**
         * Height of the first laid-out cell. It is 0 when the grid is empty, the first cell is not
         * laid out, or the layout manager is not a GridLayoutManager.
         */
        fun getItemHeight(): Int {
            if (mAdapter.itemCount == 0) return 0

            val layoutManager = rvList.layoutManager as? GridLayoutManager
            return layoutManager?.findViewByPosition(0)?.height ?: 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Applies the transparent-background sheet style before the dialog is created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetTransparentBackgroundStyle)
    }

    /**
     * In edit mode any state change, and outside it a half-expanded or collapsed state, is pushed
     * back to expanded, so neither a drag nor a swipe can shrink the sheet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        bottomSheetDialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (editMode || newState in arrayOf(BottomSheetBehavior.STATE_HALF_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED)) {
                    val bottomSheetBehavior = bottomSheet.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout

                    bottomSheetBehavior?.run {
                        BottomSheetBehavior.from(this).state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

        })
        // Not fitting to contents lets the expanded sheet take the height set in expandBottomSheet
        // rather than its content height.
        bottomSheetDialog.behavior.isFitToContents = false

        // Listen for the onShow event to set the height of the BottomSheetDialog
        bottomSheetDialog.setOnShowListener { dialog ->
            expandBottomSheet(bottomSheetDialog, dialog)
        }

        return bottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_page_edit_favorite_services, container, true)
    }

    /**
     * Order matters. Views must be bound and the pagers built first. The favorites pages set
     * rowCount before the lower pager derives its height from it, and columnCount, set in
     * setupPagers, feeds both page sizes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        observeViewModel()
        bindTexts()
        updateSelectedServicesPages()
        updateMoreServicesPages()
        refreshDotsIndicators()
    }

    override fun onDestroyView() {
        // Stops any running auto-paging coroutine before the views it touches are torn down.
        scrollJob?.cancel()
        super.onDestroyView()
    }

    /**
     * Read through isDebugMode and directly by the drag handlers to decide whether to write log
     * lines.
     */
    private val debugMode = true

    val isDebugMode: Boolean
        get() = debugMode

    /**
     * List types and drag locations are separate code sets. Both start at 0, so the same number
     * means different things as a listType and as a loc.
     */
    companion object {
        // list types
        private const val SELECTED_SERVICES = 0
        private const val MORE_SERVICES = 1

        // drag locations
        private const val PREV_PAGE_SELECTED_SERVICES = 0
        private const val PREV_PAGE_MORE_SERVICES = 1
        private const val NEXT_PAGE_SELECTED_SERVICES = 2
        private const val NEXT_PAGE_MORE_SERVICES = 3
        private const val LIST = 4
    }

}
