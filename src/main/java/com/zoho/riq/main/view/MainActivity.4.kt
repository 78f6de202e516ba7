package com.zoho.riq.main.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.util.RIQAlertDialogUtil

/**
 * Implements every map, marker, long-press, camera-touch, drawing-tool, menu, photo-fetch and
 * dialog listener interface itself, so these events are handled through this activity's own
 * members.
 */
class MainActivity : AppCompatActivity(), MainView, ZMapsCallback,
        ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener,
        ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener,
        MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback,
        RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {

    /**
     * Starts at 0f, so anything reading it before assignment sees zero width.
     */
    var submenuWidth = 0f
    /**
     * Nullable, so it holds three states: null is distinct from false, and checks need an explicit
     * test such as == true.
     */
    var longPressActionState: Boolean? = null
    /**
     * Every lateinit view below throws UninitializedPropertyAccessException if read before it is
     * assigned, so touch them only after assignment.
     */
    lateinit var bottomsheetSwipeBar: RelativeLayout
    lateinit var bottomsheetMenuLayout: LinearLayout
    lateinit var bottomsheetRecordListingFrame: FrameLayout
    lateinit var bottomsheetSubmenuFrame: FrameLayout
    lateinit var submenuLayout: View
    lateinit var bottomsheetSubmenuDivider: View
    lateinit var criteriaListFragmentFrame: FrameLayout
    lateinit var globalSearchFragmentFrame: FrameLayout
    lateinit var submenuNearmeLayout: RelativeLayout
    lateinit var submenuNearmeLayoutInclude: View
    lateinit var goToSubmenuLayout: RelativeLayout
    lateinit var clearActionSubmenuLayout: RelativeLayout
    lateinit var crmModulesSubmenuLayout: RelativeLayout
    lateinit var calendarSubmenuLayout: RelativeLayout
    lateinit var goToSubmenuContainer: LinearLayout
    lateinit var routeSearchSubmenuLayout: RelativeLayout
    lateinit var nearmeToolbarRadiusLayout: LinearLayout
    lateinit var nearmeToolbarRadiusValue: TextView
    lateinit var paginationNearMeTextView: TextView
    lateinit var nearmeToolbarTitleTv: TextView
    lateinit var selectionNearmeTv: TextView
    lateinit var selectionNearmeDistanceTv: TextView

    lateinit var routesSeachBackButton: ImageView
    lateinit var routesSearchView: SearchView
    lateinit var speedvalueTextview: TextView
    lateinit var nearbyToolbarDot: ImageView
    lateinit var nearbyToolbarRecordNameTv: TextView
    lateinit var selectionClearSeparator: View
    lateinit var selectionCountTv: TextView
    lateinit var networkLostLayout: ConstraintLayout
    lateinit var networkLostTextview: TextView
    lateinit var goToButton: ConstraintLayout
}
