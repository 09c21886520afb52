/*
 * A fragment that shows the home page as a vertical list of sections and loads more of it on
 * demand. Its view model keeps two paged states: homePageState pages through the list of sections,
 * and sectionDetailsState pages through the items inside one section. observeData routes each
 * state's success, error and loading results to the callback classes, and those callbacks update
 * the progress bar, error card and adapter. While the fragment is resumed, rows ask for more items
 * through notifications, and didReceivedNotification forwards these requests to
 * sectionDetailsState. lock and unlock switch vertical scrolling of the list off and on.
 */
package ir.jallavan.services.ui.homePage

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.melvavio.main.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import di.PlayerFactory
import di.PredictionInjector
import app.homepage.viewmodel.HomePageAdapter
import app.homepage.viewmodel.HomePageViewModel
import ir.jallavan.messenger.NotificationCenter
import ir.jallavan.rghapp.ThemeUtils
import ir.jallavan.services.util.recyclerView.OrientationAwareRecyclerView
import ir.jallavan.ui.ActionBar.ActionBar
import ir.jallavan.ui.ActionBar.BaseFragment
import livedata.observe
import app.services.card.Lockable
import app.home.section.ServiceHomePageRes
import video.VideoPlayerManager

class HomePageActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate, Lockable {
    /**
     * Holds the last home page response, and is null until the first page arrives and again after
     * a pull-to-refresh. The loading and loaded callbacks test it for null to decide whether to
     * show the full-screen progress bar, and the adapter's load-more lambda reads hasContinue and
     * nextStartId from it.
     */
    internal var sectionResponse: ServiceHomePageRes? = null

    internal var pageAdapter: HomePageAdapter? = null
    /**
     * Built on first access through the injector's factory, so the context handed to the factory
     * is whatever the fragment holds at that moment.
     */
    internal val viewModel by lazy {

        val appContainer = PredictionInjector.getContainer()
        val factory = appContainer.createHomePageViewModelFactory(context)
        ViewModelProvider(
            this,
            factory
        ).get(HomePageViewModel::class.java)
    }
    private lateinit var videoPlayerManager: VideoPlayerManager
    private lateinit var contentView: View
    private lateinit var recyclerView: OrientationAwareRecyclerView
    internal lateinit var progressBar: ProgressBar
    internal lateinit var lytError: MaterialCardView
    internal lateinit var btnRetry: MaterialButton
    internal lateinit var btnClose: MaterialButton

    /**
     * Exposes currentAccount to the callback classes, which need it to reach this account's
     * NotificationCenter instance.
     */
    internal val currentAccountId: Int
        get() = currentAccount

    init {
        swipeBackEnabled = false
        setPersistent(true)
    }

    override fun createActionBar(context: Context?): ActionBar? {
        val actionBar = super.createActionBar(context)
        actionBar.setCastShadows(false)
        actionBar.createCenterImageView()
        actionBar.centerImageView.visibility = View.VISIBLE
        actionBar.centerImageView.setImageResource(R.drawable.ic_home_logo)
        // MULTIPLY combines the logo's pixels with the theme's icon color, so the logo follows the
        // active theme.
        actionBar.centerImageView.setColorFilter(
            PorterDuffColorFilter(
                ThemeUtils.getColor("actionBarDefaultIcon"),
                PorterDuff.Mode.MULTIPLY
            )
        )
        return actionBar
    }

    override fun createView(context: Context?): View {
        contentView =
            LayoutInflater.from(context).inflate(R.layout.home_page_activity_main, null, false)
        fragmentView = contentView
        fragmentView.setBackgroundColor(ThemeUtils.getColor("windowBackgroundWhite"))
        return fragmentView
    }

    /**
     * Expects args in the order sectionId, subSectionId, nextStartId; the last two may be null.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        // The collection rows ask with loadMoreCollectionItems and the slider with itemsUpdated
        // (sectionId, categoryId or null, nextStartId); all three are served alike.
        if (id == NotificationCenter.servicesSectionRequested || id == NotificationCenter.loadMoreCollectionItems || id == NotificationCenter.itemsUpdated) {
            // The casts need at least three arguments, in the order sectionId, subSectionId,
            // nextStartId. With fewer arguments or other types, the cast or index throws. The
            // bundle tells sectionDetailsState which section and sub-section the page is for.
            val sectionId = args[0] as String
            val subSectionId = args[1] as String?
            val nextStartId = args[2] as String?
            viewModel.sectionDetailsState.nextPage(
                nextStartId,
                bundleOf(
                    "sectionId" to sectionId,
                    "subSectionId" to subSectionId
                )
            )
        }
    }

    override fun onViewCreated() {

        // The player manager is tied to the view lifecycle and must exist before setupRecyclerView
        // passes it to the adapter.
        videoPlayerManager = PlayerFactory.createVideoPlayerManager(context, viewLifecycleOwner.lifecycle)

        // bindViews must run first, because setupRecyclerView uses recyclerView and observeData's
        // callbacks use the bound views.
        bindViews()
        setupRecyclerView()
        observeData()

        super.onViewCreated()
    }

    override fun onResume() {
        super.onResume()
        // Observers are added only while the fragment is resumed, and onPause removes the same
        // three, so requests posted while paused reach no one here.
        NotificationCenter.getInstance(currentAccount)
            .addObserver(this, NotificationCenter.servicesSectionRequested)
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.loadMoreCollectionItems)
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.itemsUpdated)
    }

    override fun onPause() {
        super.onPause()
        NotificationCenter.getInstance(currentAccount)
            .removeObserver(this, NotificationCenter.servicesSectionRequested)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.loadMoreCollectionItems)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.itemsUpdated)
    }

    /**
     * The first lambda asks for the next home page only when the last response says more exist,
     * and returns that same answer. For example, a response with hasContinue false makes no
     * request and returns false, and so does a null sectionResponse.
     */
    private fun setupRecyclerView() {
        pageAdapter = HomePageAdapter(
            context,
            this,
            viewLifecycleOwner.lifecycle,
            videoPlayerManager,
            { _ ->
                sectionResponse?.let {
                    if (it.hasContinue) {
                        Log.i("<>", "Api called")
                        viewModel.homePageState.nextPage(it.nextStartId)
                    }
                }
                sectionResponse != null && sectionResponse!!.hasContinue
            },
            {
                // This evaluates to false when the adapter is null.
                pageAdapter?.updateMuteState() ?: false
            },
            {
                pageAdapter?.selectedItem
            })

        // With no item animator, updates to the items are applied without change animations.
        recyclerView.itemAnimator = null
        // canScrollVertically reads unlocked on every call, so lock() stops vertical scrolling as
        // soon as the next scroll check happens.
        recyclerView.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                Log.d("HomePageDebug", "canScrollVertically: $unlocked")
                return unlocked // vertical scrolling is allowed only while unlocked
            }
        }
        pageAdapter?.attachTo(recyclerView)
        pageAdapter?.setVisibleThreshold( 3)
        recyclerView.adapter = pageAdapter
    }

    private fun observeData() {
        viewModel.homePageState.result
            .observe(viewLifecycleOwner)
            .callbacks {
                Success(SectionLoadedCallback(this@HomePageActivity))
                Error(SectionErrorCallback(this@HomePageActivity))
                Loading(SectionLoadingCallback(this@HomePageActivity))
            }

        viewModel.sectionDetailsState.result.observe(viewLifecycleOwner)
            .callbacks {
                Success(ServicesSuccessCallback(this@HomePageActivity))
                Error(ServicesErrorCallback(this@HomePageActivity))
                Loading(ServicesLoadingCallback(this@HomePageActivity))
            }
    }

    private fun bindViews() {
        recyclerView = contentView.findViewById<OrientationAwareRecyclerView>(R.id.recyclerView)!!
        progressBar = contentView.findViewById<ProgressBar>(R.id.progressBar)!!

        lytError = contentView.findViewById<MaterialCardView>(R.id.lyt_error)!!
        lytError.setCardBackgroundColor(ThemeUtils.getColor("services_card_background"))
        lytError.setStrokeColor(ThemeUtils.getColor("services_sub_title_color"))

        contentView.findViewById<TextView>(R.id.txt_error)!!
            .setTextColor(ThemeUtils.getColor("services_sub_title_color"))
        btnRetry = contentView.findViewById<MaterialButton>(R.id.btn_retry)!!
        btnRetry.strokeColor = ColorStateList.valueOf(ThemeUtils.getColor("services_title_color"))
        btnRetry.setTextColor(ThemeUtils.getColor("services_title_color"))
        btnClose = contentView.findViewById<MaterialButton>(R.id.btn_close)!!
        btnClose.strokeColor = ColorStateList.valueOf(ThemeUtils.getColor("services_title_color"))
        btnClose.setTextColor(ThemeUtils.getColor("services_title_color"))

        val swipeRefreshLayout = contentView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!
        swipeRefreshLayout.setColorSchemeResources(R.color.svc_indicator_selected)
        // A refresh forgets the last response and empties the adapter before asking homePageState
        // to reload. Because sectionResponse is then null, the next Loading result shows the
        // central progress bar. That is why the swipe spinner can be hidden at once.
        swipeRefreshLayout.setOnRefreshListener {

            sectionResponse = null
            pageAdapter?.setLoaded( false)
            pageAdapter?.reset()
            pageAdapter?.clear()
            viewModel.homePageState.refresh()

            swipeRefreshLayout.isRefreshing = false
        }
    }


    /**
     * Starts out true, so the list scrolls until lock() is called; the layout manager and isLocked
     * both read it.
     */
    private var unlocked = true

    override fun lock() {
        unlocked = false
        Log.d("HomePageDebug", "lock: $unlocked")
    }

    override fun isLocked(): Boolean {
        return !unlocked
    }

    override fun unlock() {
        unlocked = true
        Log.d("HomePageDebug", "unlock: $unlocked")

    }
}
