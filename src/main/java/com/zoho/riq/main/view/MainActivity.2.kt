/*
 * Holds an activity's view references for a pagination row, a horizontally scrolling submenu
 * (near-me, route owner, filter-by, sort-by and color-view buttons) and a heat-map/cluster switch.
 * The interfaces it implements let the activity receive map events (marker clicks, long presses,
 * camera touches, drawing-tool input), menu item clicks, photo fetch results and alert dialog
 * clicks. Clicks handed to the inner ClickListener are dispatched by view id.
 */
package com.zoho.riq.main.view

import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.util.RIQAlertDialogUtil

/**
 * Because the activity implements every listener interface listed here, the activity instance
 * itself can be registered as the callback for each of them.
 */
class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener,
    ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener,
    ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {


    var previousBtnTV: ImageView? = null
    var nextBtnTV: ImageView? = null

    var gotoTV: TextView? = null
    /**
     * Each lateinit view must be assigned before it is first read, or Kotlin throws
     * UninitializedPropertyAccessException. The nullable views start as null instead, so code
     * reading them must allow for null.
     */
    lateinit var rightScrollArrow: ImageView
    lateinit var leftScrollArrow: ImageView
    var defSelectedDate: String? = null
    var newPaginationLayout: RelativeLayout? = null
    var selectedDate: String? = null
    var monthName: String? = null
    var dateTxtView: TextView? = null
    lateinit var selectedCountTV: TextView
    lateinit var nearMeClearTVLayout: LinearLayout
    var nearMeClearTV: TextView? = null
    lateinit var clearTV: TextView
    var closePreviewButton: ImageView? = null
    var riqPaginationLayoutManager: LinearLayoutManager? = null
    var paginationRecyclerView: RecyclerView? = null

    var paginationOverallLayout: ConstraintLayout? = null
    var paginationCardView: CardView? = null

    var nearMe: SubMenuButton? = null
    var route_owner_filter: SubMenuButton? = null //route_owner_filter
    var route_owner_filter_logo: ImageView? = null //route_owner_filter
    var route_owner_filter_button_layout: ConstraintLayout? = null //route_owner_filter
    lateinit var route_owner_filter_button_tv: TextView //route_owner_filter
    var route_owner_filter_close: ImageView? = null //route_owner_filter
    var route_owner_filter_close_button: ConstraintLayout? = null//route_owner_filter

    var filterBy: SubMenuButton? = null
    var sortBy: SubMenuButton? = null
    var gearSettings: Button? = null

    var subMenuSortByTextView: TextView? = null

    var nearme_logo: ImageView? = null
    lateinit var nearme_button_tv: TextView
    var nearme_close_img: ImageView? = null
    var nearMeLayout: RelativeLayout? = null
    var nearme_close: ImageView? = null
    var nearme_close_button: ConstraintLayout? = null
    var nearme_button_layout: ConstraintLayout? = null
    var nearMeText: String? = null
    /**
     * As a nullable Boolean this flag has three states: null until set, then true or false. A
     * check written as `== true` treats null the same as false.
     */
    var nearme_clicked: Boolean? = null

    lateinit var filtersMenuLayout: LinearLayout
    lateinit var overAllRelativeLayout: RelativeLayout
    var filtersMenuTextView: TextView? = null

    var sortby_button: Button? = null

    var filterby_close_button: ConstraintLayout? = null
    var filterby_close: ImageView? = null
    var filterby_logo: ImageView? = null
    lateinit var filterby_button_tv: TextView
    var filterby_button_layout: ConstraintLayout? = null
    /**
     * This flag and route_owner_filter_clicked use the same three-state form as nearme_clicked.
     * colorview_clicked below is a plain Boolean that starts at false.
     */
    var filterby_clicked: Boolean? = null
    var route_owner_filter_clicked: Boolean? = null

    var colorview_clicked: Boolean = false
    var colorview_submenu: SubMenuButton? = null
    var colorview_submenu_logo: ImageView? = null
    var colorview_submenu_close_button: ConstraintLayout? = null
    var colorview_submenu_button_layout: ConstraintLayout? = null
    lateinit var colorview_submenu_button_tv: TextView
    var colorview_submenu_close: ImageView? = null

    var exploreModulesSelectedCountTV: TextView? = null

    var modulesMenuTextView: TextView? = null //Modules button layout
    var modulesMenuImageView: ImageView? = null //Modules button layout


    /**
     * These three lists are val, so the list objects are never replaced, but views can still be
     * added to or removed from each of them.
     */
    val submenuButtonsList = arrayListOf<View>()
    val selectedSubmenuButtonsList = arrayListOf<View>()
    val unselectedSubmenuButtonsList = arrayListOf<View>()
    var submenuPosition = 0
    lateinit var submenuScrollView: HorizontalScrollView
    var submenuContainerLayout : LinearLayout? = null
    var riqActionsFABLayout : RelativeLayout ?= null


    var reportsSwitchLayout: CardView? = null
    var reportsSwitchHeatMapIV: ImageButton? = null
    var reportsSwitchClusterIV: ImageButton? = null




    /**
     * Dispatches by the clicked view's id. A null view yields a null id, which matches no branch,
     * so the click does nothing.
     */
    inner class ClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                // The safe call skips onDuplicateFAB when onDuplicateFABListener is null, so the
                // click has no effect in that case.
                R.id.temp_MapOne -> onDuplicateFABListener?.onDuplicateFAB()
            }
        }
    }

}
