package com.zoho.riq.main.view

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQRecordDetailsAddressInfoAdapter
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.routes.view.RIQAddAndEditWaypointFragment

/**
 * The sheet itself is the listener for the data-source callbacks, the presenter's nearby callback
 * and popup menu clicks, so each interface's methods are implemented on this fragment.
 */
class RIQRecordDetailsFragment : RoundedBottomSheetDialogFragment(), RIQRecordDetailsView,
    DataSource.GetRoutesRecordsCallBack,
    RIQRecordDetailsPresenter.NearByFetchedCallBack, PopupMenu.OnMenuItemClickListener,
    DataSource.UpdateRecordLocationCallback, DataSource.AddFavouritePlacesRecordsCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack {

    // Which screen lies behind this sheet.
    enum class Underlay { LISTING, PRESERVED_ROUTE, DISPLACED_ROUTE }

    var recordDetailsAddressInfoKeysArrayList: ArrayList<String> = ArrayList()
    var recordDetailsAddressLatLonList: ArrayList<String> = ArrayList()
    var isFromRecordsList: Boolean = false
    var isMinimalMode: Boolean = false
    var recordType: String? = null
    /**
     * lateinit views must be assigned before first use, or Kotlin throws
     * UninitializedPropertyAccessException. The nullable views beside them can instead be read as
     * null.
     */
    lateinit var parentLayout: ConstraintLayout
    var progressBar: ProgressBar? = null
    lateinit var addToRouteFab: FloatingActionButton
    lateinit var callFab: FloatingActionButton
    lateinit var checkinFab: FloatingActionButton
    lateinit var nearByFab: FloatingActionButton
    lateinit var navigateFab: FloatingActionButton
    lateinit var more: ImageView
    lateinit var addToRouteFabLayout: RelativeLayout
    lateinit var callFabLayout: RelativeLayout
    var checkinFabLayout: RelativeLayout? = null
    lateinit var nearByFabLayout: RelativeLayout
    lateinit var outerFab: LinearLayout
    var minimalAddressLayout: View? = null
    var minimalAddressLabelTv: TextView? = null
    var minimalAddressValueTv: TextView? = null
    var backButton: ImageView? = null
    lateinit var nonMappableLayout: LinearLayout
    lateinit var nonMappableTitleTv: TextView
    lateinit var reasonTv: TextView
    var nestedScrollViewInRecordDetails: NestedScrollView? = null
    var recordDetailsAddressInfoRecyclerView: RecyclerView? = null
    var recordDetailsAddressSectionHeaderView: View? = null
    var recyclerViewDivider: View? = null
    var recordDetailsAddressInfoAdapter: RIQRecordDetailsAddressInfoAdapter? = null
    var recordLat: Double? = null
    var recordLon: Double? = null
    var selectedModuleSortNameList: ArrayList<String> = ArrayList()
    var selectedModuleSortIDList: ArrayList<Long> = ArrayList()
    var sortID: Long? = null
    var filterID: Long? = null
    var filterName: String? = null
    var savedRoutesList: ArrayList<Records> = ArrayList()
    var openedFromSearch = false
    /**
     * Null until assigned, and held apart from recordLat and recordLon.
     */
    var modifiedLat: Double? = null
    var modifiedLon: Double? = null
    var waypointFragment: RIQAddAndEditWaypointFragment? = null
    /**
     * Also lateinit, so any launch before assignment throws rather than doing nothing.
     */
    lateinit var modifyLocationLauncher: ActivityResultLauncher<Intent>
    var showMoreOrLessTV: TextView? = null
    var showMoreContentLayout: RelativeLayout? = null
    var isCreateRouteFrgmnt = false
    /**
     * Defaults to LISTING, so both derived flags below read false until it is set. Since it holds
     * one value at a time, returnsToRoutesFragment and isRouteTeardownRemovingItsMarkers are never
     * true together.
     */
    var underlay: Underlay = Underlay.LISTING

    /**
     * True when the route screen behind this sheet is kept in place.
     */
    val returnsToRoutesFragment: Boolean
        get() = underlay == Underlay.PRESERVED_ROUTE

    /**
     * True when the route screen behind this sheet was displaced and handles its own markers.
     */
    val isRouteTeardownRemovingItsMarkers: Boolean
        get() = underlay == Underlay.DISPLACED_ROUTE

}
