package com.zoho.riq.main.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.adapter.PaginationAdapter
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.interactor.PaginationSnapHelper
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQExplorePresenter
import com.zoho.riq.main.presenter.RIQLassoPresenter
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.viewsMeta.presenter.ViewsMetaPresenter
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.settings.composeSettings.RouteIQServiceConfig
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.cmpToastUtil.BannerToastManager
import com.zoho.riq.util.toastutil.ToastUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import java.util.ArrayList
import java.util.Calendar

/**
 * Map screen: it hosts the map, the draggable bottom sheet with its record, route and detail
 * fragments, the submenu pills and the action FABs, and it receives the map, drawing, menu and
 * dialog callbacks.
 */
class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener,
    ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener,
    MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener,
    ZMapsListener.OnCameraTouchListener {
    private var navigateTV: TextView? = null
    private var overAllCTARelativeLayout: RelativeLayout? = null
    private var outerCTACreateAndAddToRoutesLayout: ConstraintLayout? = null
    private var selectedMarkerID: Long = 0
    private var CTAlayoutRoutes: ConstraintLayout? = null
    private var CTAlayoutNavigate: ConstraintLayout? = null
    private var endRouteBtn: RelativeLayout? = null
    private var createRoute: ConstraintLayout? = null
    private var addToRoute: ConstraintLayout? = null
    private var textviewCTAcreateRoute: TextView? = null
    private var textviewCTAaddToRoute: TextView? = null
    private var createRouteCTAroutes: TextView? = null
    private var endRouteBtnTV: TextView? = null
    private var navigateCTAroutes: RelativeLayout? = null
    private var addStopPlusCTA: ConstraintLayout? = null
    private var chatNotificationView: View? = null
    private var isCollapsedState: Boolean = false
    private var customViewsFragment: RIQCustomViewsFragment? = null

    private var settingsLayout:ConstraintLayout?=null
    private var topSettingsLayout:ConstraintLayout?=null
    private var paginationOverallLayout: ConstraintLayout?=null
    private var paginationRecyclerView: RecyclerView?=null
    private var paginationCardView: CardView? = null
    private var newPaginationLayout: RelativeLayout? = null
    private var recordDetailsCTALayout: LinearLayout? = null
    private var horizontalProgressBar :ProgressBar? = null
    private var modulesMenuTextView : TextView? = null
    private var modulesMenuImageView : ImageView? = null
    private var filtersMenuTextView: TextView? = null
    private var exploreModulesSelectedCountTV: TextView? = null
    private var filterby_button_layout: ConstraintLayout? = null
    lateinit var filterby_button_tv: TextView
    private var filterby_logo: ImageView? = null
    private var filterby_close: ImageView? = null
    private var filterby_close_button: ConstraintLayout? = null
    private var filterBy: SubMenuButton? = null
    private var nearme_clicked: Boolean? = null
    private val submenuButtonsList: ArrayList<View> = ArrayList()
    private val selectedSubmenuButtonsList: ArrayList<View> = ArrayList()
    private val unselectedSubmenuButtonsList: ArrayList<View> = ArrayList()
    private var colorview_submenu_button_layout : ConstraintLayout? = null
    lateinit var colorview_submenu_button_tv :TextView
    private var colorview_submenu_logo : ImageView? = null
    private var colorview_submenu_close : ImageView? = null
    private var colorview_submenu_close_button : ConstraintLayout? = null
    private var colorview_submenu : SubMenuButton? = null
    private var route_owner_filter_button_layout: ConstraintLayout? = null
    private var route_owner_filter_logo: ImageView? = null
    private var route_owner_filter_close: ImageView? = null
    private var route_owner_filter_close_button : ConstraintLayout? = null
    private var route_owner_filter: SubMenuButton? = null
    private var sortby_button: Button? = null
    private var sortBy: SubMenuButton? = null

    private var submenuContainerLayout: LinearLayout? = null

    private var nearme_button_layout: ConstraintLayout? = null
    lateinit var nearme_button_tv:TextView
    private var nearme_logo: ImageView? = null
    private var nearme_close: ImageView? = null
    private var nearme_close_button : ConstraintLayout? = null

    private var nearme_close_img: ImageView? = null
    private var nearMeClearTV: TextView? = null
    private var gotoTV: TextView? = null

    private var nearMe : SubMenuButton? = null
    private var submenuWidth: Float = 0F
    private var bottomInfoBar: TextView? = null

    lateinit var searchProfilePillLayout : LinearLayout

    lateinit var oldSettingsLayout : ConstraintLayout

    private val moduleIdList: ArrayList<Long> = ArrayList()


    private var count: Int?=null
    private var monthName: String? = null
    private var currentlySelectedDate: String? = null
    private var selectedDate: String? = null
    private var dateTxtView: TextView? = null
    private var nextBtnTV: ImageView? = null
    private var previousBtnTV: ImageView? = null


    private var colorViewsFab: FloatingActionButton? = null

    private var  selectAllFab: FloatingActionButton? = null
    private var  lassoBtn: FloatingActionButton? = null
    private var riqPaginationLayoutManager : LinearLayoutManager? = null

    lateinit var bottomsheetRecordListingFrame: FrameLayout
    lateinit var routesSearchView: SearchView
    private var reportsSwitchLayout: CardView? = null
    private var reportsSwitchHeatMapIV: ImageButton? = null
    private var reportsSwitchClusterIV: ImageButton? = null
    private var riqActionsFABLayout: RelativeLayout? = null

    private var isFilterBy: Boolean = false

    private var isFilterByChanged: Boolean = false

    private var selectedDateInMillis: Long? = null
    private var isSelectAllBtnClicked: Boolean = false
    private var ignoreAreaChangeForExplore = false
    private var isSearchBarRolledIntoPill: Boolean = false
    private var searchBtn: ImageView? = null
    lateinit var searchActivePillLayout: LinearLayout
    lateinit var searchActiveTapArea: LinearLayout
    lateinit var searchActiveTagTv: TextView
    lateinit var searchActiveQueryTv: TextView
    lateinit var searchActiveClearBtn: ImageView
    private var settingsBtn: ImageView?=null
    private var settingsBtnOldUi: ImageView?=null
    private var settingsBtnActive: ImageView?=null

    private var curLocBtn: ImageView? = null
    private var swipeBtn : RelativeLayout?= null

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        MainPresenter.portalsPresenter = PortalsPresenter()
        MainPresenter.modulesMetaPresenter = ModulesMetaPresenter()
        MainPresenter.fieldsMetaPresenter = FieldsMetaPresenter()
        MainPresenter.viewsMetaPresenter = ViewsMetaPresenter()
        lassoPresenter=RIQLassoPresenter(this)
        settingsBtn =findViewById(R.id.settingsBtn)
        settingsBtnOldUi= findViewById(R.id.settingsBtnOldUi)
        settingsBtnActive= findViewById(R.id.settingsBtnActive)
        searchProfilePillLayout= findViewById(R.id.searchProfilePillLayout)
        oldSettingsLayout = findViewById(R.id.oldSettingsLayout)
        searchActivePillLayout = findViewById(R.id.searchActivePillLayout)
        searchActiveTapArea = findViewById(R.id.searchActiveTapArea)
        searchActiveTagTv = findViewById(R.id.searchActiveTagTv)
        searchActiveQueryTv = findViewById(R.id.searchActiveQueryTv)
        searchActiveClearBtn = findViewById(R.id.searchActiveClearBtn)
        lassoBtn =findViewById(R.id.lassoFAB)
        selectAllFab=findViewById(R.id.selectAllFab)
        searchBtn= findViewById(R.id.searchBtn)
        curLocBtn =findViewById(R.id.currentLocationBtn)
        curLocBtn?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", NearMeBottomSheetDialogFragment.TAG + "----curLocBtn onclick")
            showMapProgressBar()
            curLocBtnAction()
        }
        swipeBtn = findViewById(R.id.swipe_layout_include)
        val parentSettingsLayout = findViewById<LinearLayout>(R.id.parentSettingsLayout)
        topSettingsLayout = findViewById(R.id.topSettingsLayout)
        settingsLayout = findViewById(R.id.settingsLayout)
        findViewById<ComposeView>(R.id.banner_compose_view).setContent {
            AppTheme { BannerToastNotificationComposable(mbannerUtil) }
        }
        mbannerUtil.setBannerDidUpdate { bannerStatus ->
            val displayMetrics = resources.displayMetrics
            val bannerHeightDp = RIQBannerUtil.bannerUtil.activeBannerHeight.value.value
            // Converts the banner height from dp to px, for example 48dp * 3.0 = 144px. A null
            // status means no banner is shown, and the top padding returns to 0.
            val bannerHeightPixels = (bannerHeightDp * displayMetrics.density).toInt()
            if (bannerStatus == null) {
                adjustContentTopPadding(0)
            } else {
                adjustContentTopPadding(bannerHeightPixels)
            }
        }
        overAllCTARelativeLayout = findViewById(R.id.route_cta_layout)
        outerCTACreateAndAddToRoutesLayout= findViewById(R.id.create_add_to_route)
        createRoute= findViewById(R.id.create_route)
        addToRoute= findViewById(R.id.add_to_route)
        textviewCTAcreateRoute =findViewById(R.id.create_route_tv)
        textviewCTAaddToRoute=findViewById(R.id.add_to_route_tv)
        CTAlayoutRoutes= findViewById(R.id.create_route_fab_layout)
        createRouteCTAroutes =findViewById(R.id.create_route_fab)
        CTAlayoutNavigate =  findViewById(R.id.navigation_container)
        navigateCTAroutes= findViewById(R.id.navigation_btn)
        addStopPlusCTA= findViewById(R.id.add_stop_plus_btn)
        navigateTV= findViewById(R.id.navigation_tv)
        bottomInfoBar= findViewById(R.id.bottomInfoBar)
        endRouteBtn= findViewById(R.id.end_btn)
        endRouteBtnTV= findViewById(R.id.end_tv)
        recordDetailsCTALayout= findViewById(R.id.record_details_cta_layout)
        submenuLayout=findViewById(R.id.sub_menu_layout)
        createRouteCTAroutes?.text= RIQStringsConstants.getInstance().CREATE_ROUTE
        networkLostLayout=findViewById(R.id.network_lost_layout)
        networkLostTextview=findViewById(R.id.network_lost)
        speedvalueTextview=findViewById(R.id.speedvalue)
        bottomSheetLayout = findViewById(R.id.bottomSheets)
        // bottomSheetLayout was just bound, so the !! throws only if the layout lacks
        // R.id.bottomSheets.
        bottomSheetBehavior = CustomBottomSheetBehaviour.from(bottomSheetLayout!!)
        horizontalProgressBar= findViewById(R.id.horizontal_progress_bar)
        // Last settled bottom sheet state, kept across callback invocations
        var state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetPeekHeight = applicationContext.resources.getDimension(R.dimen.bottom_sheet_peek_height_medium).toInt()
        chatNotificationView = findViewById(R.id.chatNotification)
        // The badge is read once up front because the listener below reports only later changes.
        if (ZohoLiveChat.Notification.getBadgeCount() > 0){
            chatNotificationView?.visibility = View.VISIBLE
        } else {
            chatNotificationView?.visibility = View.GONE
        }
        ZohoLiveChat.Notification.setListener { count ->
            if (count>0) {
                chatNotificationView?.visibility = View.VISIBLE
            } else {
                chatNotificationView?.visibility = View.GONE
            }
        }

        ZohoSalesIQ.Visitor.setName(AppUtil.getUserName())

        ZohoSalesIQ.Visitor.setEmail(AppUtil.getEmailAddress())
        modulesMenuLayout=findViewById(R.id.modules_menu_layout)
        modulesMenuTextView=findViewById(R.id.modules_menu_textview)
        modulesMenuImageView=findViewById(R.id.modules_menu_imageview)
        filtersMenuLayout=findViewById(R.id.filter_view_menu_layout)
        filtersMenuTextView=findViewById(R.id.filter_view_menu_textview)
        exploreModulesSelectedCountTV=findViewById(R.id.explore_filter_view_selected_count)
        overAllRelativeLayout=findViewById(R.id.overall_relative_layout)
        val screenWidth = (AppUtil.getScreenHeightAndWidth().second as Int)
        submenuWidth = AppUtil.convertPixelsToDp(screenWidth, this )

        // 32dp in pixels for the current density, for example 32 * 2.75 = 88px on a 2.75 density
        // screen.
        val heightInPixels = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            32f,
            resources.displayMetrics
        ).toInt()

        // A single LayoutParams instance is assigned to the near-me, filter-by and color-view
        // buttons. A later change to it on any one of them applies to all three.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            heightInPixels
        )

        // 80% of submenuWidth, for example 400 -> 320. The labels below are capped at 40%, for
        // example 400 -> 160, so text never fills the whole pill.
        val nearMeButtonWidth = (submenuWidth * 80) / 100
        layoutParams.width = nearMeButtonWidth.toInt()


        nearme_button_layout =findViewById(R.id.nearme_button_layout)
        nearme_button_tv =findViewById(R.id.nearme_button_tv)
        nearme_logo =findViewById(R.id.nearme_icon)
        nearme_close=findViewById(R.id.nearme_exit)
        nearme_close_button=findViewById(R.id.nearme_close_button)
        nearMe= SubMenuButton(nearme_button_layout!!, nearme_button_tv,nearme_logo!!, nearme_close_button!!,nearme_close!!,RIQStringsConstants.getInstance().NEAR_ME,this, R.drawable.rq_near_me_icon)
        submenuButtonsList.add(nearme_button_layout!!)
        nearme_button_layout?.layoutParams = layoutParams

        nearme_button_tv.maxWidth =  ((submenuWidth * 40)/100).toInt()

        filterby_button_layout =findViewById(R.id.filterby_button_layout)
        filterby_button_tv =findViewById(R.id.filterby_button_tv)
        filterby_logo =findViewById(R.id.filterby_icon)
        filterby_close=findViewById(R.id.filterby_exit)
        filterby_close_button=findViewById(R.id.filterby_close_button)
        filterBy= SubMenuButton(filterby_button_layout!!, filterby_button_tv,filterby_logo!!, filterby_close_button!!,filterby_close!!,RIQStringsConstants.getInstance().FILTER_BY,this, R.drawable.rq_filter_icon)
        submenuButtonsList.add(filterby_button_layout!!)
        filterby_button_layout?.layoutParams = layoutParams

        filterby_button_tv.maxWidth =  ((submenuWidth * 40)/100).toInt()
        RouteIQLogger.log(0, "bigin", "saved filters --> " + RouteIQServiceConfig.getShared().isSavedFiltersEnabled )
        // Runs only after the filter-by button and its label have been built above.
        mainPresenter.updateFilterByUIAfterPlanApi()


        colorview_submenu_button_layout =findViewById(R.id.colorview_submenu_button_layout)
        colorview_submenu_button_tv =findViewById(R.id.colorview_submenu_button_tv)
        colorview_submenu_logo =findViewById(R.id.colorview_submenu_icon)
        colorview_submenu_close=findViewById(R.id.colorview_submenu_exit)
        colorview_submenu_close_button=findViewById(R.id.colorview_submenu_close_button)
        colorview_submenu= SubMenuButton(colorview_submenu_button_layout!!, colorview_submenu_button_tv,colorview_submenu_logo!!, colorview_submenu_close_button!!,colorview_submenu_close!!,RIQStringsConstants.getInstance().COLOR_VIEW,this, R.drawable.colorview_active_icon)
        colorview_submenu_button_layout?.layoutParams = layoutParams

        colorview_submenu_button_tv.maxWidth =  ((submenuWidth * 40)/100).toInt()

        route_owner_filter_button_layout =findViewById(R.id.route_owner_filter_button_layout)
        route_owner_filter_button_tv =findViewById(R.id.route_owner_filter_submenu_button_tv)
        route_owner_filter_logo =findViewById(R.id.route_owner_filter_icon)
        route_owner_filter_close=findViewById(R.id.route_owner_filter_exit)
        route_owner_filter_close_button=findViewById(R.id.route_owner_filter_close_button)
        route_owner_filter= SubMenuButton(route_owner_filter_button_layout!!, route_owner_filter_button_tv,route_owner_filter_logo!!, route_owner_filter_close_button!!,route_owner_filter_close!!,RIQStringsConstants.getInstance().FILTER_BY,this, R.drawable.rq_filter_icon)

        sortby_button=findViewById(R.id.sortButton)
        sortBy= SubMenuButton(sortby_button!!,this, R.drawable.riq_sort_by_icon)

        submenuContainerLayout= findViewById(R.id.sub_menu_buttons)
        submenuScrollView= findViewById(R.id.submenu_scrollview)
        leftScrollArrow= findViewById(R.id.left_scroll_arrow)
        rightScrollArrow= findViewById(R.id.right_scroll_arrow)


        // Seeds the unselected list after the buttons are added, so it holds only near-me and
        // filter-by. The color-view and route-owner buttons are never added to submenuButtonsList.
        unselectedSubmenuButtonsList.addAll(submenuButtonsList)

        nearme_close_img=findViewById(R.id.close_img)
        nearMeClearTV=findViewById(R.id.near_me_clear_tv)
        nearMeClearTVLayout=findViewById(R.id.clear_tv_layout)
        gotoTV=findViewById(R.id.goto_tv)
        clearTV=findViewById(R.id.clear_tv)
        selectedCountTV=findViewById(R.id.selected_count_tv)
        submenuNearmeLayout=findViewById(R.id.sub_menu_nearme_layout)
        submenuNearmeLayoutInclude=findViewById(R.id.sub_menu_nearme)
        filterby_button_tv.text = RIQStringsConstants.getInstance().FILTER_BY
        selectedCountTV?.text = RIQStringsConstants.getInstance().SELECTED
        gotoTV?.text = RIQStringsConstants.getInstance().GOTO
        previousBtnTV =findViewById(R.id.previous_btn)
        nextBtnTV =findViewById(R.id.next_btn)
        dateTxtView =findViewById(R.id.date_tv)
        colorViewsFab = findViewById(R.id.colorviews_fab)
        criteriaListFragmentFrame= findViewById(R.id.criteria_list_fragment_frame)
        globalSearchFragmentFrame = findViewById(R.id.global_search_fragment_frame)
        bottomsheetRecordListingFrame = findViewById(R.id.records_listing_bottom_sheet_frame)
        bottomsheetMenuLayout = findViewById(R.id.main_menu_layout)
        bottomsheetSubmenuFrame = findViewById(R.id.sub_menu_frame)
        bottomsheetSubmenuDivider = findViewById(R.id.sub_menu_divider)
        bottomsheetSwipeBar = findViewById(R.id.swipe_layout_include)
        crmModulesSubmenuLayout = findViewById(R.id.sub_menu_all_modules)
        clearActionSubmenuLayout = findViewById(R.id.sub_menu_nearme_layout_clear_actions)
        routeSearchSubmenuLayout = findViewById(R.id.sub_menu_search_layout)
        calendarSubmenuLayout = findViewById(R.id.sub_menu_calendar_layout)
        goToSubmenuLayout = findViewById(R.id.sub_menu_goto_layout)
        goToSubmenuContainer = findViewById(R.id.submenu_go_to)
        goToButton = findViewById(R.id.goto_button)
        routesSearchView = findViewById(R.id.routesSearchView)
        routesSeachBackButton = findViewById(R.id.backbtn)
        selectionClearSeparator = findViewById(R.id.clear_separator)
        selectionCountTv = findViewById(R.id.selected_count)
        selectionNearmeTv = findViewById(R.id.near_me_tv)
        nearmeToolbarTitleTv = findViewById(R.id.near_me_title_tv)
        nearbyToolbarRecordNameTv = findViewById(R.id.near_by_record_name_tv)
        nearbyToolbarDot = findViewById(R.id.near_by_record_dot)
        selectionNearmeDistanceTv = findViewById(R.id.near_dist_text)
        nearmeToolbarRadiusValue = findViewById(R.id.near_me_radius_value)
        nearmeToolbarRadiusLayout=findViewById(R.id.near_me_radius_tv)
        paginationNearMeTextView = findViewById(R.id.pagination_nearme_text_view)
        newPaginationLayout = findViewById(R.id.new_pagination_layout)
        paginationCardView = findViewById(R.id.pagination_nearme_card_view)
        paginationOverallLayout = findViewById(R.id.pagination_overall_layout)
        paginationRecyclerView = findViewById(R.id.pagination_recycler_view)
        riqPaginationLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        paginationRecyclerView?.layoutManager = riqPaginationLayoutManager
        paginationRecyclerView?.itemAnimator = DefaultItemAnimator()
        paginationRecyclerView?.adapter = PaginationAdapter(mainPresenter)
        mainPresenter.setPaginationSwipeListener()
        val snapHelper = PaginationSnapHelper()
        snapHelper.attachToRecyclerView(paginationRecyclerView)
        submenuScrollView!!.viewTreeObserver.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                val scrollViewContent = submenuScrollView!!.getChildAt(0)
                val scrollViewContentWidth = scrollViewContent.measuredWidth
                val scrollViewWidth = submenuScrollView!!.measuredWidth
                // For example, 900px of content in a 600px viewport gives a maxScrollX of 300.
                // When the content fits, maxScrollX is 0 or negative, so the right-end branch
                // below wins and only the left arrow shows.
                val maxScrollX = scrollViewContentWidth - scrollViewWidth
                val currentScrollX = submenuScrollView!!.scrollX

                // Arrows are only managed when more than two submenu buttons exist. With two or
                // fewer they are left as they are.
                if (selectedSubmenuButtonsList.size + unselectedSubmenuButtonsList.size > 2) {
                    // The right-end test comes before the left-end test, so content that does not
                    // scroll at all is treated as being at the right end.
                    if (currentScrollX >= maxScrollX) {
                        // Reached right end
                        rightScrollArrow!!.visibility = View.INVISIBLE
                        leftScrollArrow!!.visibility = View.VISIBLE
                    } else if (currentScrollX <= 0) {
                        // Reached left end
                        leftScrollArrow!!.visibility = View.INVISIBLE
                        rightScrollArrow!!.visibility = View.VISIBLE
                    } else {
                        // Somewhere in the middle
                        rightScrollArrow!!.visibility = View.VISIBLE
                        leftScrollArrow!!.visibility = View.VISIBLE
                    }
                }
            }
        })

        // The initial bottom margin follows the sheet's starting state: the collapsed margin when
        // collapsed, and 0 otherwise.
        if (bottomSheetBehavior!!.state != BottomSheetBehavior.STATE_COLLAPSED) {
            setBottomSheetBottomMargin(0)
        } else {
            setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
        }
        bottomsheetRecordListingFrame.visibility = View.GONE
        filtersMenuLayout?.background = null
        // Fit-to-contents must be off for the half-expanded state to exist. The 0.5 ratio then
        // places it at half the parent height.
        bottomSheetBehavior?.isFitToContents = false
        bottomSheetBehavior?.setHalfExpandedRatio(0.5f)
        clearTV?.text =RIQStringsConstants.getInstance().CLEAR


        mainInstance.nearme_close_img!!.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","<--- " + TAG + " - nearme_close_img clicked --->")
            closeIconOnclick()
        }

        clearTV?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","<--- " + TAG + " - nearme clear_tv clicked --->")
            clearTxtOnclick()
        }


        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from -1 (hidden) through 0 (collapsed at peek height) to 1
                // (expanded). Anything at or below 0.2 counts as collapsed, so the CTAs hide a
                // little before the sheet actually reaches peek height. The flag is kept in a
                // field because the STATE_DRAGGING branch reads it to pick the bottom margin.
                isCollapsedState = slideOffset <= 0.2
                if (isCollapsedState) {
                    hideRouteActionCTA()
                    hideRecordDetailsCTA()
                    setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
                }
                else {
                    // Above the collapse threshold, the CTA depends on the fragment in the listing
                    // frame. Routes module: create-route over the listing, navigate over the
                    // routes screen. Other modules: create or add-to-route only when records are
                    // selected, and navigate over the routes screen. Record-details and
                    // create-route screens get neither.
                    if (mainPresenter.isSelectedModuleRoutes == true &&
                        supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment &&
                        supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment) {

                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRoutesFragment) {
                            showCreateRouteCTA()
                        } else {
                            showNavigateCTA()
                        }
                    } else {
                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRoutesFragment &&
                            supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment &&
                            supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment) {
                            if (selectedRecordsArrayList.isNotEmpty()) {
                                RouteIQLogger.log(
                                    0,
                                    RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- " + TAG + " - selected records list not empty -> showCreateAddToRouteCTA --->"
                                )
                                showCreateAddToRouteCTA()
                            } else {
                                RouteIQLogger.log(
                                    0,
                                    RouteIQLogger.RIQ_APP_FLOW,
                                    "<--- " + TAG + " - selected records list empty --->"
                                )
                                hideRouteActionCTA()
                            }
                        } else {
                            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment){
                                showNavigateCTA()
                            }
                        }
                    }
                    // Once past the threshold, the listing frame is shown and the collapsed bottom
                    // margin is removed.
                    showRecordDetailsCTA()

                    bottomsheetRecordListingFrame.visibility = View.VISIBLE
                    setBottomSheetBottomMargin(0)
                }

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        animateSearchBarRollIntoPill()
                        showSubmenuFrameWhenDragging()
                        updatePeekHeightAndSubmenu()
                        if (isCollapsedState){
                            setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
                        } else {
                            setBottomSheetBottomMargin(0)
                        }
                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogs > onStateChanged > when(newState) > STATE_DRAGGING")
                        RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " - 3 STATE_DRAGGING  qState --->" + BottomSheetBehavior.STATE_COLLAPSED + " " + state)
                        bottomsheetSubmenuDivider?.visibility = View.VISIBLE
                        // mainPresenter.longTypeCheck is the default returned when no last-visited
                        // module id is stored. The module lookup runs only when an id was actually
                        // saved.
                        if (SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY, mainPresenter.longTypeCheck) != mainPresenter.longTypeCheck){
                            val lastVisitedRequiredModule =
                                MainPresenter.modulesMetaPresenter!!.getModuleFor(SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY))
                            // For a last-visited module whose defModId is the reports id, the
                            // records listing is hidden even while dragging.
                            if (MainPresenter.modulesMetaPresenter!!.getModuleFor(SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY))?.isDefMod != null && lastVisitedRequiredModule?.defModId == Constants.DEF_MOD_ID_REPORTS) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogsBottomSheetLogsBottomSheetLogs > onStateChanged > when(newState) > STATE_DRAGGING > records listing frame visibility handling - if")
                                bottomsheetRecordListingFrame.visibility = View.GONE
                                setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
                                isRecyclerViewEnabled(false)
                                // STATE_DRAGGING is recorded before the early return so that the
                                // reports path keeps the same history as the normal path below.
                                previousBottomSheetStates.add(BottomSheetBehavior.STATE_DRAGGING)
                                // For a last-visited reports module the listing frame stays
                                // hidden, and the visibility step below is skipped by returning
                                // here.
                                return
                            }

                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogs > onStateChanged > when(newState) > STATE_DRAGGING > records listing frame visibility handling - else")
                            bottomsheetRecordListingFrame.visibility = View.VISIBLE
                        }

                        isRecyclerViewEnabled(false)
                        previousBottomSheetStates.add(BottomSheetBehavior.STATE_DRAGGING)

                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        showRecordDetailsCTA()
                        RIQRecordsListFragment.recordsRecyclerView?.isNestedScrollingEnabled =true
                        bottomsheetSubmenuDivider?.visibility = View.VISIBLE
                        isRecyclerViewEnabled(false)
                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED --->")
                        bottomsheetRecordListingFrame.background = mainInstance.applicationContext.getDrawable(R.drawable.riq_bg_icon_without_corner_radius)
                        RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " -  2. STATE_EXPANDED  --->" + state)
                        // Raw ints that match the library constants: 3 is STATE_EXPANDED, 6 is
                        // STATE_HALF_EXPANDED and 4 is STATE_COLLAPSED. They are only written into
                        // the shared local "state" and logged, so keep them in step with the
                        // constants if this ever changes.
                        state = 3
                        // Over routes, record-details or create-route screens, the route CTAs are
                        // hidden and the swipe button is shown in their place.
                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment){
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > sub menu handling > if detailsFrag --->")
                            bottomsheetRecordListingFrame.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                            overAllCTARelativeLayout?.visibility=View.INVISIBLE
                            outerCTACreateAndAddToRoutesLayout?.visibility=View.GONE
                            CTAlayoutRoutes?.visibility=View.GONE
                            showSwipeButton()
                        }
                        bottomsheetMenuLayout?.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                        modulesMenuLayout?.background = getDrawable(R.drawable.riq_bg_blue_bottom)
                        filtersMenuLayout?.background = mainInstance.getDrawable(R.drawable.riq_bg_bottom_line)
                        bottomsheetSubmenuFrame?.background = mainInstance.getDrawable(R.drawable.riq_bg_icon_without_corner_radius)
                        RouteIQLogger.log(2, "TEMP_LOGS","   --->" + TAG + "<--- 2.1 STATE_EXPANDED  > isNearMe > " + isDiary + " ")

                        try {

                            if (isFilterBy) {
                                if (!isFilterByChanged) {
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > showKeyboard handling > if isFilterBy --->")
                                    AppUtil.showKeyboard(routesSearchView, applicationContext)
                                } else {
                                    // When the filter changed, the flag is cleared instead of
                                    // showing the keyboard. The next expand with an unchanged
                                    // filter then opens the keyboard again.
                                    isFilterByChanged = !isFilterByChanged
                                }

                            }

                        } catch (e: Exception) {
                            RouteIQLogger.log(4, "RIQ_EXCEPTION","<--- " + TAG + " showKeyboard() - exception -  " + e + "--->")
                        }
                        try {
                            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > record details fabs position handling")
                                val detailsFabsLayoutParams = (mainPresenter.detailsFragment?.outerFab?.layoutParams) as ConstraintLayout.LayoutParams
                                // A bias of 1.0 pins the detail FABs to the bottom when expanded.
                                // The half-expanded branch uses 0.45.
                                detailsFabsLayoutParams.verticalBias = 1.0f
                                mainPresenter.detailsFragment?.outerFab?.layoutParams = detailsFabsLayoutParams
                            }
                            else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > fabs handling > else if routes detailsFrag --->")
                                val detailsFabsLayoutParams = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT)
                                detailsFabsLayoutParams.bottomMargin = resources.getDimension(R.dimen._15sdp).toInt()
                                detailsFabsLayoutParams.gravity = Gravity.BOTTOM
                            }
                            else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment) {
                                overAllCTARelativeLayout?.visibility=View.INVISIBLE
                                outerCTACreateAndAddToRoutesLayout?.visibility=View.GONE
                                CTAlayoutRoutes?.visibility=View.GONE
                                showSwipeButton()

                            }
                            else if (mainPresenter.isSelectedModuleRoutes == true && !isFilterBy && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment){
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > fabs handling > else if routes ListingFrag --->")
                                mainPresenter.listFragment!!.setMarginBottom(mainInstance.resources.getDimension(R.dimen._47sdp).toInt())
                                showCreateRouteCTA()
                                val fabLayoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT)
                                fabLayoutParams.bottomMargin = resources.getDimension(R.dimen._10sdp).toInt()
                                fabLayoutParams.gravity = Gravity.BOTTOM
                            } else if (mainPresenter.listFragment != null && mainPresenter.isSelectedModuleDiary != true){
                                if (mainPresenter.listFragment!!.riqRecordsPresenter!!.isLongClicked){
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - NewBottomSheetLogs > onStateChanged > when(newState) > STATE_EXPANDED > fabs handling > if records isLongClicked --->")
                                    mainPresenter.listFragment!!.setMarginBottom(mainInstance.resources.getDimension(R.dimen._47sdp).toInt())
                                if (selectedRecordsArrayList.isNotEmpty()) {
                                    updateCTAActions()
                                } else {
                                    if (mainPresenter.isSelectedModuleRoutes == true) {

                                    } else {
                                        overAllCTARelativeLayout?.visibility = View.INVISIBLE
                                        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                                        CTAlayoutRoutes?.visibility = View.GONE
                                    }
                                }
                                val fabLayoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT)
                                fabLayoutParams.bottomMargin = resources.getDimension(R.dimen._10sdp).toInt()
                                fabLayoutParams.gravity = Gravity.BOTTOM }
                            } else if (mainPresenter.diaryListFragment != null && mainPresenter.isSelectedModuleDiary == true){
                                if (mainPresenter.diaryListFragment?.diaryPresenter?.isLongClicked != false){
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > fabs Visibility handling > if records isLongClick ---> ")
                                    mainPresenter.diaryListFragment!!.setMarginBottom(mainInstance.resources.getDimension(R.dimen._40sdp).toInt())
                                if (selectedRecordsArrayList.isNotEmpty()) {
                                    updateCTAActions()
                                } else {
                                    if (mainPresenter.isSelectedModuleRoutes == true) {

                                    } else {

                                        overAllCTARelativeLayout?.visibility = View.INVISIBLE
                                        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                                        CTAlayoutRoutes?.visibility = View.GONE
                                    }
                                }

                                val fabLayoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT)
                                fabLayoutParams.bottomMargin = resources.getDimension(R.dimen._10sdp).toInt()
                                fabLayoutParams.gravity = Gravity.BOTTOM }
                            }
                        } catch (e: Exception) {
                            RouteIQLogger.log(4, "RIQ_EXCEPTION","<--- " + TAG + " STATE_EXPANDED - exception -  " + e + "--->")
                        }


                        previousBottomSheetStates.add(BottomSheetBehavior.STATE_EXPANDED)

                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        showRecordDetailsCTA()
                        bottomsheetSubmenuDivider?.visibility = View.VISIBLE
                        isRecyclerViewEnabled(false)
                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED--->")
                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 4.- STATE_HALF_EXPANDED in  STATE_DRAGGING--->bg change --->")
                        state = 6
                        bottomsheetMenuLayout?.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                        modulesMenuLayout?.background = getDrawable(R.drawable.riq_bg_blue_bottom)
                        bottomsheetRecordListingFrame.visibility = View.VISIBLE
                        bottomsheetSubmenuFrame?.background = mainInstance.getDrawable(R.drawable.riq_bg_icon_without_corner_radius)
                        filtersMenuLayout?.background = mainInstance.getDrawable(R.drawable.riq_bg_bottom_line)
                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment) {
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > sub menu handling DetailsFragments check - if --->")
                            bottomsheetRecordListingFrame.background = getDrawable(R.drawable.riq_bg_icon_corner_radius_top)
                            bottomsheetSubmenuFrame?.visibility = View.GONE
                            crmModulesSubmenuLayout?.visibility = View.VISIBLE
                        } else {
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > sub menu handling DetailsFragments check - else --->")
                            bottomsheetSubmenuFrame?.visibility = View.VISIBLE
                        }

                        // The submenu is refreshed only while a near-me or nearby selection is
                        // active.
                        if (isNearMe || isNearby){
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > isNearMe isNearBy --->")
                            updateSubMenuVisibility()
                        }
                        try {
                            if (isFilterBy) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > hideKeyboard handling > filterBy check - if --->")
                                AppUtil.hideKeyboard(routesSearchView, applicationContext)
                                mainInstance.routesSearchView.clearFocus()
                            }
                        } catch (e: Exception) {
                            RouteIQLogger.log(4, "RIQ_EXCEPTION","<--- " + TAG + " onStateChanged() - routesSearchView -  " + e + "--->")
                        }
                        try {
                            if (mainPresenter.isSelectedModuleExplore == true) {
                                // This reads the last history entry, so the list must be non-empty
                                // here. The camera-idle refresh runs only when the last entry is a
                                // drag that began from collapsed, i.e. the user dragged collapsed
                                // -> half-expanded. The ignoreAreaChangeForExplore flag is set
                                // first so that onCameraIdle sees it.
                                if (previousBottomSheetStates[previousBottomSheetStates.size-1] == BottomSheetBehavior.STATE_DRAGGING && previousBottomSheetStates.contains(BottomSheetBehavior.STATE_COLLAPSED)) {
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -  BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > selected module: explore ---> ")
                                    ignoreAreaChangeForExplore = true
                                    mainInstance.onCameraIdle(zmapMap)
                                }
                            }
                            if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > record details fabs position handling")
                                val detailsFabsLayoutParams = (mainPresenter.detailsFragment?.outerFab?.layoutParams) as ConstraintLayout.LayoutParams
                                detailsFabsLayoutParams.verticalBias = 0.45f
                                mainPresenter.detailsFragment?.outerFab?.layoutParams = detailsFabsLayoutParams
                            }
                            else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment) {
                                val detailsFabsLayoutParams = CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT)
                                detailsFabsLayoutParams.bottomMargin = resources.getDimension(R.dimen.route_details_page_fabs_bottom_margin).toInt()
                                detailsFabsLayoutParams.gravity = Gravity.CENTER
                                // A currentPosition of -1 means no stop is current, so nothing is
                                // re-shown.
                                if (mainPresenter.routesDetailsFragment!!.currentPosition != -1){
                                    RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION," --->" + TAG + "<---DRT_issue fix  HALFEXP RF showCurrentRecord()--->")
                                    mainPresenter.routesDetailsFragment!!.showCurrentRecord(mainPresenter.routesDetailsFragment!!.currentPosition)
                                } else{
                                    RouteIQLogger.log(4, RouteIQLogger.RIQ_EXCEPTION," --->" + TAG + "<---DRT_issue HALFEXP RF )/setNestedScrollHOHeight--->")
                                }
                            }
                            else if (mainPresenter.isSelectedModuleRoutes == true && !isFilterBy && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRecordDetailsFragment && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment){
                                showCreateRouteCTA()
                                val fabLayoutParams =
                                    FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT)
                                fabLayoutParams.bottomMargin = resources.getDimension(R.dimen.record_list_page_fabs_bottom_margin).toInt()
                                fabLayoutParams.gravity = Gravity.CENTER

                            } else if (mainPresenter.listFragment != null && mainPresenter.isSelectedModuleDiary != true && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment){
                                if (mainPresenter.listFragment?.riqRecordsPresenter?.isLongClicked != false) {
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -  BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > fabs Visibility handling > if records isLongClick ---> ")
                                    mainPresenter.listFragment!!.setMarginBottom(resources.getDimension(R.dimen._47sdp).toInt())
                                    if (selectedRecordsArrayList.isNotEmpty()) {
                                        updateCTAActions()
                                        if (!RoutesUtil().isRouteModuleExist()) {
                                            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,"<-- " + TAG + " STATE_HALF_EXPANDED -> listFragment and not diary () -> showCreateRouteButtonOnly -->")
                                            mainInstance.showCreateRouteButtonOnly()
                                        } else {
                                            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW,"<-- " + TAG + " STATE_HALF_EXPANDED -> listFragment and not diary () -> showBothButtons -->")
                                            mainInstance.showBothButtons()
                                        }
                                    } else {
                                        if (mainPresenter.isSelectedModuleRoutes == true) {

                                        } else {

                                            overAllCTARelativeLayout?.visibility = View.INVISIBLE
                                            outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                                            CTAlayoutRoutes?.visibility = View.GONE
                                        }
                                    }

                                    val fabLayoutParams = FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT)
                                    fabLayoutParams.bottomMargin = resources.getDimension(R.dimen.record_list_page_fabs_bottom_margin).toInt()
                                    fabLayoutParams.gravity = Gravity.CENTER}

                            }else if (mainPresenter.diaryListFragment != null && mainPresenter.isSelectedModuleDiary == true){
                                if (mainPresenter.diaryListFragment?.diaryPresenter?.isLongClicked != false) {
                                    RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_HALF_EXPANDED > fabs Visibility handling > if records isLongClick --->")
                                    mainPresenter.diaryListFragment!!.setMarginBottom(mainInstance.resources.getDimension(R.dimen._40sdp).toInt())
                                if (selectedRecordsArrayList.isNotEmpty() && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment) {
                                    updateCTAActions()
                                } else {
                                    if (mainPresenter.isSelectedModuleRoutes == true) {

                                    } else {

                                        overAllCTARelativeLayout?.visibility = View.INVISIBLE
                                        outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                                        CTAlayoutRoutes?.visibility = View.GONE
                                    }
                                }

                                val fabLayoutParams = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT)
                                fabLayoutParams.bottomMargin = resources.getDimension(R.dimen.record_list_page_fabs_bottom_margin).toInt()
                                fabLayoutParams.gravity = Gravity.CENTER }

                            }
                            else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1.1 STATE_HALF_EXPANDED > if RIQCreateRouteFragment > " + state + "--->")
                                mainPresenter.validCreateRouteFragmentInstance?.createRoutePresenter?.selectedStopMarkers?.let {
                                    fitToMarkersBasedOnState(it)
                                }
                            }
                        } catch (e: Exception) {
                            RouteIQLogger.log(4, "RIQ_EXCEPTION","<--- " + TAG + " STATE_HALF_EXPANDED() - exception -  " + e + "--->")
                        }
                        // The state history is reset at each settled half-expanded or collapsed
                        // state, and STATE_DRAGGING entries are appended until the next settle.
                        // The explore checks rely on this to tell a drag that started from the
                        // opposite settled state.
                        previousBottomSheetStates.clear()
                        previousBottomSheetStates.add(BottomSheetBehavior.STATE_HALF_EXPANDED)
                        if (mainPresenter.isSelectedModuleExplore == false && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment) {
                            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " --------------onstatechange - longPressActionState not explore ---> ")
                            // Equivalent to longPressActionState != true. Bounds are refit when
                            // the state is null or false, and skipped while a long-press action is
                            // active.
                            if (longPressActionState == null || longPressActionState != null && longPressActionState == false) {
                                // While a search selection suppresses it, the map keeps the camera
                                // that the selection set instead of refitting to the records.
                                if (!suppressBoundsFitForSearchSelection) {
                                    RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " --------------onstatechange - longPressActionState --->" + longPressActionState + " ---> ")
                                    fitToBoundsBasedOnState()
                                }
                            }
                        }



                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        hideRecordDetailsCTA()
                        isRecyclerViewEnabled(true)
                        state = 4
                        setBottomSheetBottomMargin(resources.getDimension(R.dimen.co_state_margin_bottom).toInt())
                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1. STATE_COLLAPSED - " + state + "--->")
                        // Routes, record-details and create-route screens keep the listing frame
                        // visible when collapsed. Any other content is hidden.
                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment || supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment){

                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1.1 STATE_COLLAPSED > if routes or record details or createroute > " + state + "--->")
                        } else{

                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1.1 STATE_COLLAPSED > else  routes or record details or createroute > " + state + "--->")
                            bottomsheetRecordListingFrame.visibility = View.GONE
                        }
                        bottomsheetSubmenuDivider?.visibility = View.GONE
                        bottomsheetMenuLayout?.background = mainInstance.getDrawable(R.drawable.riq_bg_icon)
                        modulesMenuLayout?.background = mainInstance.getDrawable(R.drawable.riq_bg_blue)
                        filtersMenuLayout?.background = null
                        if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRoutesFragment){

                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1.1 STATE_COLLAPSED > if RIQRoutesFragment > " + state + "--->")
                        }
                        else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQCreateRouteFragment){
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - 1.1 STATE_COLLAPSED > if RIQCreateRouteFragment > " + state + "--->")
                            mainPresenter.validCreateRouteFragmentInstance?.createRoutePresenter?.selectedStopMarkers?.let {
                                fitToMarkersBasedOnState(it)
                            }
                        }
                        else if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment){
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogs > onStateChanged > when(newState) > STATE_COLLAPSED > peek height handling - is RecordsDetailsFragment")
                            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " -  1.3 record details STATE_COLLAPSED --->" + state)
                        }
                        else if (supportFragmentManager.findFragmentById(R.id.bottomSheetFrame) is RIQSearchRecordDialogFragment){
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogs > onStateChanged > when(newState) > STATE_COLLAPSED > peek height handling - is searchRecordDialog")
                            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " - 1.4 search filter By sheet STATE_COLLAPSED --->" + state)
                        }
                        else{
                            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -BottomSheetLogs > onStateChanged > when(newState) > STATE_COLLAPSED > peek height handling - else")
                            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " -  1.2 record list  STATE_COLLAPSED isDiary--->" + state + " " + isDiary)
                            // Only the plain record list recomputes peek height and submenu on
                            // collapse.
                            updatePeekHeightAndSubmenu()
                        }
                        if (mainPresenter.isSelectedModuleExplore == true) {
                            // Mirror of the half-expanded check. The refresh runs only for a drag
                            // that began at half-expanded and ended collapsed. The last entry is
                            // read with no try block around it, so the history must already hold a
                            // state when explore is selected.
                            if (previousBottomSheetStates[previousBottomSheetStates.size-1] == BottomSheetBehavior.STATE_DRAGGING && previousBottomSheetStates.contains(BottomSheetBehavior.STATE_HALF_EXPANDED)) {
                                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -  BottomSheetLogs > onStateChanged > when(newState) > STATE_COLLAPSED > selected module: explore ---> ")
                                ignoreAreaChangeForExplore = true
                                mainInstance.onCameraIdle(zmapMap)
                            }
                        }

                        previousBottomSheetStates.clear()
                        previousBottomSheetStates.add(BottomSheetBehavior.STATE_COLLAPSED)
                        if (mainPresenter.isSelectedModuleExplore == false && supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment) {
                            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " --------------onstatechange - longPressActionState not explore ---> ")
                            if (longPressActionState == null || longPressActionState != null && longPressActionState == false) {
                                if (!suppressBoundsFitForSearchSelection) {
                                    RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " --------------onstatechange - longPressActionState --->" + longPressActionState + " ---> ")
                                    fitToBoundsBasedOnState()
                                }
                            }
                        }

                    }
                    BottomSheetBehavior.STATE_SETTLING -> {

                        RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - BottomSheetLogs > onStateChanged > when(newState) > STATE_SETTLING ---> ")

                    }
            }
            }


        })

        // Each touch listener returns performClick's result as the consumed flag for the touch
        // event.
        bottomsheetSubmenuFrame!!.setOnTouchListener { view, event ->
            bottomsheetSubmenuFrame!!.performClick()
        }
        submenuNearmeLayout!!.setOnTouchListener { view, event ->
            submenuNearmeLayout!!.performClick()
        }
        swipeBtn!!.setOnClickListener{
            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - swipebtn OnClick--->")

        }
        isModuleAndFiltersViewEnabled(false)
        modulesMenuLayout!!.setOnClickListener {
            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " -  modulesMenuLayout onClick --->")
            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " -  defModMenuItem  --->" + mainPresenter.defMenuModulesMenuNameList + "  ")
            RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " -  customModMenuItem  --->" + mainPresenter.customModulesMenuNameList + "  ")
            val mainMenuItemsFragment = MainMenuItemsFragment()
            val args = Bundle()
            args.putSerializable(Constants.MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY, customModulesMainMenuItemArraylist)
            args.putSerializable(Constants.MAIN_MENU_SECONDARY_MENU_ITEM_ARRAY_LIST_KEY, defModulesMainMenuItemArraylist)
            mainMenuItemsFragment.arguments = args
            // The tag lookup keeps fast repeated taps from stacking a second copy of the dialog.
            if (supportFragmentManager.findFragmentByTag(MainMenuItemsFragment.TAG) == null) {
                mainMenuItemsFragment.show(supportFragmentManager, MainMenuItemsFragment.TAG)
            }

        }
        filtersMenuLayout!!.setOnClickListener {
            val moduleFor =
                MainPresenter.selectedModMenuItem!!.mainMenuItemID?.let { it1 ->
                    MainPresenter.modulesMetaPresenter!!.getModuleFor(
                        it1
                    )
                }
            // The filter menu opens only when the selected module resolves to metadata with a
            // non-null isDefMod. Otherwise the tap does nothing.
            if (moduleFor?.isDefMod != null) {
                val mainMenuItemArrayList: ArrayList<MainMenuItem> = ArrayList()
                // The filter id, name and category lists are read by the same index, so all three
                // must be the same length. Reading the id list inside the loop calls the getter on
                // every pass.
                for (i in 0 until mainPresenter.getSelectedModuleFiltersIDList().size) {
                    val id = mainPresenter.getSelectedModuleFiltersIDList()[i]
                    val mainMenuItem = MainMenuItem(
                        id.toLong(),
                        mainPresenter.getSelectedModuleFiltersNameList()[i] as String,
                        Constants.MAIN_MENU_ITEM_TYPE_VIEWS
                    )
                    mainMenuItem.mainMenuItemCategory =
                        mainPresenter.getSelectedModuleFiltersCategoryList()[i] as String?
                    mainMenuItemArrayList.add(mainMenuItem)
                }
                val args = Bundle()
                args.putSerializable(
                    Constants.MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY,
                    mainMenuItemArrayList
                )
                if (mainPresenter.isSelectedModuleExplore==true) {
                    explorePresenter.filterMenuLayoutOnClick(args,supportFragmentManager)
                } else if (mainPresenter.isSelectedModuleReports==true){
                    // With no module ids collected, reports shows a failure toast instead of an
                    // empty menu.
                    if (moduleIdList.size != 0) {
                        val reportsModuleMenuItemsFragment = MainMenuItemsFragment()
                        reportsModuleMenuItemsFragment.arguments = args
                        if (supportFragmentManager.findFragmentByTag(MainMenuItemsFragment.TAG) == null) {
                            reportsModuleMenuItemsFragment.show(
                                supportFragmentManager,
                                MainMenuItemsFragment.TAG
                            )
                        }
                    } else{
                        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().NO_MODULES_FOUND)
                    }
                } else {
                    customViewsFragment = RIQCustomViewsFragment()
                    customViewsFragment?.setArguments(args)
                    if (supportFragmentManager.findFragmentByTag("RIQCustomViewsFragment") == null) {
                        customViewsFragment?.show(
                            supportFragmentManager,
                            "RIQCustomViewsFragment"
                        )
                    }
                }
            }
        }

        goToButton!!.setOnClickListener {
            // The button is disabled before the action so that further taps do nothing while it
            // runs.
            goToButton?.isEnabled = false
            explorePresenter.gotoClickAction()
        }
        sortby_button!!.setOnClickListener {
            if (isSortByButtonEnabled) {
                // nearme_clicked starts as null, so it must be assigned before an enabled sort
                // button is tapped, or the !! throws. An active near-me is closed before the sort
                // menu opens.
                if (nearme_clicked!!) {
                    nearMeCloseAction()
                }
                RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - subMenuSortLayout onclick --->")
                RouteIQLogger.log(0, "RIQ_DATA","<--- " + TAG + " - selectedModuleSortNameList  --->" + mainPresenter.selectedModuleSortNameList + "  ")
                val recordSelectionMenu = MainMenuItemsFragment()
                val mainMenuItemArrayList: ArrayList<MainMenuItem> = ArrayList()
                // The sort id and name lists are read by the same index, so they must be the same
                // length.
                for (i in 0 until mainPresenter.selectedModuleSortIDList.size) {
                    val mainMenuItem = MainMenuItem(
                        mainPresenter.selectedModuleSortIDList[i].toLong(),
                        mainPresenter.selectedModuleSortNameList[i] as String,
                        Constants.MAIN_MENU_ITEM_TYPE_SORT_BY
                    )
                    mainMenuItemArrayList.add(mainMenuItem)
                }
                val args = Bundle()
                args.putSerializable(
                    Constants.MAIN_MENU_PRIMARY_MENU_ITEM_ARRAY_LIST_KEY,
                    mainMenuItemArrayList
                )
                recordSelectionMenu.arguments = args
                if (supportFragmentManager.findFragmentByTag(MainMenuItemsFragment.TAG) == null) {
                    recordSelectionMenu.show(supportFragmentManager, MainMenuItemsFragment.TAG)
                }
            } else {
                // When sorting is disabled, the warning names its cause: distance from the current
                // location, or distance from the nearby record.
                if (isNearMe && !isNearby){
                    ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().SORT_BY_FROM_CURRENT_LOCATION)
                } else if (isNearby){
                    ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().SORT_BY_FROM_RECORD, mainPresenter.recordName.toString()))
                }
            }
        }
        nearme_button_layout!!.setOnClickListener {
            nearMeClickAction(true)
            println("------------>nearme button clicked------------")
        }

        nearme_close_button!!.setOnClickListener {
            nearMeCloseAction()
        }

        filterby_button_layout!!.setOnClickListener {
            filterByClickAction()
        }

        filterby_close_button!!.setOnClickListener {
            filterByCloseAction()
        }

        route_owner_filter_button_layout?.setOnClickListener {
            mainPresenter.routeOwnerFilterClickAction()
        }

        route_owner_filter_close_button?.setOnClickListener {
            mainPresenter.routeOwnerFilterCloseAction(true)
        }

        nearMeClearTV!!.text = RIQStringsConstants.getInstance().CLEAR
        // The near-me and nearby flags are cleared before updateSubMenuVisibility, which reads
        // them. The listing is popped and the map cleared before records are fetched again. Module
        // and filter menus are re-enabled last.
        nearMeClearTVLayout?.setOnClickListener {
            routeSearchSubmenuLayout!!.visibility=View.GONE
            RouteIQLogger.log(0, "TEMP_LOGS","<--- " + TAG + " - clear_tv_layout---> clicked isLongPress - false  ")
            isNearby = false
            isNearMe = false
            isLongPress = false
            updateSubMenuVisibility()
            // Clearing near-me pops back-stack entries, including the matching one, so that the
            // listing returns to the full record set.
            supportFragmentManager.popBackStack(R.id.records_listing_bottom_sheet_frame,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            clearMap()

            mainPresenter.fetchRecords()

            isModuleAndFiltersViewEnabled(true)
        }

        nearmeToolbarRadiusLayout?.setOnClickListener {
            NearMeBottomSheetDialogFragment.nearMeToolBar = true
            this.showNearMeBottomSheetView(false)
        }
        // A stored diary date of 0 means none was saved, so today is used. Calendar months are
        // zero-based, hence the +1 when building the API date.
        if (SharedPrefUtil.getLong(Constants.LAST_VISITED_DAIRY_DATE_KEY).toInt() ==0){
            mYear = DateTimeUtil.getYear(c)
            mMonth = DateTimeUtil.getMonth(c)
            mDay = DateTimeUtil.getDate(c)
            selectedDateInMillis =  c.timeInMillis
            monthName = DateTimeUtil.getMonthName( DateTimeUtil.getMonth(c))
            currentlySelectedDate = this.getDayMonthInApiFormat(DateTimeUtil.getYear(c), DateTimeUtil.getMonth(c) + 1, DateTimeUtil.getDate(c))
            selectedDate = getSelectedDate(c, DateTimeUtil.getCurrentDay(c))
        }
        else{
            val calendarTime = DateTimeUtil.setCalenderMillis(SharedPrefUtil.getLong(Constants.LAST_VISITED_DAIRY_DATE_KEY))
            currentlySelectedDate = getDayMonthInApiFormat(calendarTime[Calendar.YEAR], calendarTime[Calendar.MONTH] + 1, calendarTime[Calendar.DAY_OF_MONTH])
            monthName=DateTimeUtil.getMonthName(calendarTime[Calendar.MONTH])
            selectedDate = getSelectedDate(calendarTime, DateTimeUtil.getCurrentDay(calendarTime))
            // The shared calendar is moved to the stored date, so day stepping and date-picker
            // defaults start from it.
            c.timeInMillis = calendarTime.timeInMillis
            selectedDateInMillis =  calendarTime.timeInMillis
            mYear = DateTimeUtil.getYear(calendarTime)
            mMonth = DateTimeUtil.getMonth(calendarTime)
            mDay = DateTimeUtil.getDate(calendarTime)
        }
        isToday(selectedDate!!)


        previousBtnTV?.setOnClickListener{
            // count starts as null, so it must be assigned before the previous or next arrow is
            // tapped. Each tap moves the diary date by one step.
            count = count!! - 1
            setDiarySelectedDate()
        }
        nextBtnTV?.setOnClickListener{
            count = count!! + 1
            setDiarySelectedDate()
        }
        dateTxtView?.setOnClickListener {
            val newFragment = RIQDatePickerDialogFragment();
            newFragment.show(supportFragmentManager, newFragment.TAG)
        }

        settingsBtn?.setOnClickListener { openSettingsDialog() }

        settingsBtnOldUi?.setOnClickListener{ openSettingsDialog() }

        settingsBtnActive?.setOnClickListener{ openSettingsDialog() }
        lassoBtn?.setOnClickListener {
            RIQBannerUtil.hideOnDemandGeocodeBanner()
            if (mainPresenter.isSelectedModuleRoutes==true){
            } else {
                lassoBtnAction()
            }
        }

        searchBtn?.setOnClickListener {
            // Ignored while the sheet is fully expanded. When the bar is rolled into a pill, the
            // first tap only widens it again and does not open search.
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) return@setOnClickListener
            if (isSearchBarRolledIntoPill) {
                animateSearchBarRevealWideBar()
                return@setOnClickListener
            }
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","searchBtn onclick")
            mainPresenter.globalSearchController.reopenOrOpenGlobalSearch()
        }
        searchActiveTapArea.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","searchActiveTapArea onclick")
            mainPresenter.globalSearchController.reopenOrOpenGlobalSearch()
        }
        searchActiveClearBtn.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","searchActiveClearBtn onclick")
            mainPresenter.globalSearchController.onGlobalSearchBarClearClick()
        }
        selectAllFab?.setOnClickListener {
            // A long-press selection is treated as a near-me selection for select-all.
            if(isLongPress){
                isNearMe = true
            }
            val mapMarkers: List<ZMarker> = removeCurrentLocationMarker(zmapMap.allMarkers)
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","$TAG---- selectAllFab onclick  markers -> ${mapMarkers.size}")
           if (mainPresenter.isSelectedModuleRoutes!=true) {
               // Select-all works only for 1 to 100 markers. The current-location marker is
               // removed before counting. Larger sets and empty maps show a warning and change
               // nothing. In the routes module none of this runs.
               if (mapMarkers.size > 0 && mapMarkers.size <= 100) {
                   // Camera-idle handling is turned off before the select/deselect changes so that
                   // it does not react to them.
                   allowCameraIdle = false
                   RouteIQLogger.log(
                       0,
                       "RIQ_VIEW_ONCLICK",
                       "$TAG----selectAllFab if size >0 to 100 $isSelectAllBtnClicked"
                   )
                   selectedMarkerID = 0

                   // The first tap selects every record and the next tap deselects. The flag flips
                   // only after the action has run.
                   if (!isSelectAllBtnClicked) {
                       RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "$TAG----selectAllFab if selected ")
                       interChangeSelectAllFabColors(true)
                       selectAllRecordsAction()
                       isSelectAllBtnClicked = true

                   } else {

                       RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "$TAG----selectAllFab else deselected ")

                       interChangeSelectAllFabColors(false)
                       // Outside route creation, deselecting reuses the near-me close path through
                       // performClick. A record-details screen on top is popped as well. Inside
                       // route creation only the select-all stops are removed.
                       if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQCreateRouteFragment) {
                           RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "$TAG----selectAllFab not RIQCreateRouteFragment nearme_close_img performClick")
                           nearme_close_img?.performClick()
                           if (supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
                               supportFragmentManager.popBackStack("RIQRecordDetailsFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                           }
                       } else {
                           RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "$TAG----selectAllFab removeSelectAll")
                           mainPresenter.validCreateRouteFragmentInstance?.removeSelectAll()
                       }
                       isSelectAllBtnClicked = false

                   }
               } else if (mapMarkers.size > 100) {
                   ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().SELECTED_RECORDS_NOT_SUPPORTED)
               } else {
                   ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().NO_RECORDS_TO_SELECT)
               }

           }

            // Set on every tap, including in the routes module and when a warning toast was shown.
            ignoreAreaChangeForExplore=true

        }

        paginationCardView?.setOnClickListener{
            if (mainPresenter.isSelectedModuleExplore == true){
                explorePresenter.showToastForRecordsMoreThanRecordLimit()
            }
        }
        riqActionsFABLayout = findViewById(R.id.riq_actions_fab_layout)
        reportsSwitchLayout = findViewById(R.id.reports_switch_layout)
        reportsSwitchHeatMapIV = findViewById(R.id.riq_reports_switch_heat_map_iv)
        reportsSwitchClusterIV = findViewById(R.id.riq_reports_switch_cluster_iv)
        reportsSwitchHeatMapIV?.setOnClickListener{
            if (reportsSwitchHeatMapIV!!.isEnabled) {
                // The stored value true selects the heat map and false selects clusters. The
                // handler receives the value read back from preferences, not the local literal.
                // Taps on a disabled icon are ignored.
                SharedPrefUtil.put(Constants.RIQ_REPORTS_SELECTED_TYPE, true)
                reportsSwitchFABHandler(SharedPrefUtil.getBoolean(Constants.RIQ_REPORTS_SELECTED_TYPE))
            }
        }
        reportsSwitchClusterIV?.setOnClickListener{
            if (reportsSwitchClusterIV!!.isEnabled){
                SharedPrefUtil.put(Constants.RIQ_REPORTS_SELECTED_TYPE, false)
                reportsSwitchFABHandler(SharedPrefUtil.getBoolean(Constants.RIQ_REPORTS_SELECTED_TYPE))
            }
        }
        colorViewsFab?.setOnClickListener{
            colorViewsController.fabClickAction()
        }
        colorview_submenu_button_layout?.setOnClickListener{
            colorViewsController.criteriaButtonClickAction()
        }
        colorview_submenu_close_button?.setOnClickListener{
            colorViewsController.closeButtonClickAction()
        }
        // Module and filter menus start disabled, and all map FABs start hidden.
        mainInstance.isModuleAndFiltersViewEnabled(false)
        mainInstance.lassoBtn?.visibility = View.GONE
        mainInstance.selectAllFab?.visibility = View.GONE
        mainInstance.colorViewsFab?.visibility = View.GONE
        mainInstance.riqActionsFABLayout?.visibility = View.GONE
    }

    /**
     * Companion fields are shared by every MainActivity instance and outlive a single instance.
     * initViews overwrites bottomSheetBehavior with the new view's behavior, while the near-me,
     * nearby and long-press flags carry over.
     */
    companion object {
        private var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
        private var bottomSheetLayout: RelativeLayout? = null
        lateinit var explorePresenter: RIQExplorePresenter
        var isDiary: Boolean = false
        private var isLongPress: Boolean = false
        var isNearMe: Boolean = false
        var isNearby: Boolean = false
        var TAG: String? = null
        private lateinit var mbannerUtil: BannerToastManager
    }
}
