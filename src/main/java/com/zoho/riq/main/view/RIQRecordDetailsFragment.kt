package com.zoho.riq.main.view

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQRecordDetailsAddressInfoAdapter
import com.zoho.riq.main.adapter.RIQRecordDetailsInfoAdapter
import com.zoho.riq.main.adapter.RIQRecordDetailsRouteIQInfoAdapter
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.routes.view.RIQAddAndEditWaypointFragment
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.settings.view.RIQFavouritePlaceDetailsDialogFragment

/**
 * The listener is optional. With the default null, nothing is notified through it.
 */
class RIQRecordDetailsFragment(
        private val detailsDialogDismissListener: DetailsDialogDismissListener? = null
) : RoundedBottomSheetDialogFragment(), RIQRecordDetailsView, DataSource.GetRoutesRecordsCallBack, RIQRecordDetailsPresenter.NearByFetchedCallBack, PopupMenu.OnMenuItemClickListener, DataSource.UpdateRecordLocationCallback, DataSource.AddFavouritePlacesRecordsCallBack, DataSource.GetFavouritePlacesRecordsCallBack {
    companion object {
        /**
         * isShownAsDialog looks the fragment up by this tag, so it must be added under TAG for
         * that check to find it.
         */
        const val TAG = "RIQRecordDetailsFragment"
        /**
         * True only when a fragment registered under TAG is this class and has a dialog. If it is
         * hosted inline (dialog is null), absent, or another type under the same tag, the result
         * is false.
         */
        fun isShownAsDialog(fm: FragmentManager): Boolean {
            return (fm.findFragmentByTag(TAG) as? RIQRecordDetailsFragment)?.dialog != null
        }
    }

    // What the record details sheet is currently shown on top of
    enum class Underlay {
        LISTING,
        PRESERVED_ROUTE,
        DISPLACED_ROUTE
    }

    /**
     * The lateinit views below throw UninitializedPropertyAccessException if read before they are
     * assigned, so nothing may touch them before that point.
     */
    lateinit var bottomSheet: FrameLayout
    lateinit var more: ImageView
    lateinit var toolbarTitle: TextView
    lateinit var recordEditButton: FloatingActionButton
    lateinit var addToRouteFabLayout: RelativeLayout
    lateinit var addToRouteFab: FloatingActionButton
    lateinit var nearByFab: FloatingActionButton
    lateinit var nearByFabLayout: RelativeLayout
    var recordDetailsInfoSectionHeader: TextView? = null
    var recordDetailsRouteIQSectionHeader: TextView? = null
    var recordDetailsAddressSectionHeader: TextView? = null
    lateinit var parentLayout: ConstraintLayout
    lateinit var nonMappableLayout: LinearLayout
    lateinit var nonMappableTitleTv: TextView
    lateinit var nonMappableActionButton: ConstraintLayout
    lateinit var nonMappableActionIv: ImageView
    lateinit var nonMappableActionTv: TextView
    lateinit var reasonTv: TextView
    lateinit var reasonValueTv: TextView
    lateinit var nonIntegratedRecordTv: TextView
    lateinit var actionButtonsLayout: ConstraintLayout
    lateinit var callFabLayout: RelativeLayout
    lateinit var callFab: FloatingActionButton
    lateinit var navigateFab: FloatingActionButton
    lateinit var outerFab: LinearLayout
    lateinit var checkinFab: FloatingActionButton
    private var checkinFabLayout: RelativeLayout? = null
    lateinit var actionTv: TextView
    lateinit var actionValueTv: TextView
    private var nestedScrollViewInRecordDetails: NestedScrollView? = null
    var recordDetailsInfoRecyclerView: RecyclerView? = null
    private var recordDetailsAddressInfoRecyclerView: RecyclerView? = null
    var recordDetailsRouteIQInfoRecyclerView: RecyclerView? = null
    private var recyclerViewDivider: View? = null
    private var progressBar: ProgressBar? = null
    var recordDetailsAddressSectionHeaderView: View? = null
    private var showMoreContentLayout: RelativeLayout? = null
    private var showMoreOrLessTV: TextView? = null
    var recordDetailsRouteIQSectionLayout: RelativeLayout? = null
    var recordDetailsInfoAdapter: RIQRecordDetailsInfoAdapter? = null
    private var recordDetailsAddressInfoAdapter: RIQRecordDetailsAddressInfoAdapter? = null
    var recordDetailsRouteIQInfoAdapter: RIQRecordDetailsRouteIQInfoAdapter? = null
    private var minimalAddressLayout: View? = null
    private var minimalAddressLabelTv: TextView? = null
    private var minimalAddressValueTv: TextView? = null
    /**
     * The original marker fields start as null and markerTextBlanked starts as false, so nothing
     * is recorded for the marker until they are set.
     */
    private var originalMarkerText: String? = null
    private var originalMarkerIcon: Any? = null
    private var originalMarkerIconType: ZMarker.ZMarkerIconType? = null
    private var originalMarkerTextColor: String? = null
    private var originalMarkerTextSize: Int? = null
    private var markerTextBlanked: Boolean = false
    private var backButton: ImageView? = null
    private var isLocationUpdated = false
    private var isPlottedRoutePointMarkerKeptAsDrawn = false
    var isTemporaryMarker = false
    private var isFromRecordsList = false
    private var nonMappableActionButtonEnabled = false
    private var previousPageTag: String? = null
    private var recordType:String?=null
    private var isCreateRouteFrgmnt:Boolean=false // to check from where it's opened
    lateinit var recordDetailsPresenter: RIQRecordDetailsPresenter
    private var openedFromSearch: Boolean=false // to check opened from search
    private var waypointFragment: RIQAddAndEditWaypointFragment?=null
    private var isMinimalMode=false
    private var riqSavedRoutesDialogFragment: RIQSavedRoutesDialogFragment? = null
    private var favouritePlaceDetailsDialogFragment: RIQFavouritePlaceDetailsDialogFragment? = null
    private var modifiedLat: Double?=null // Updates the lat,lon when modified the address from the map through Modify Location button
    private var modifiedLon: Double?=null
    var meetingStartDatetime:String?=null
    var meetingEndDatetime:String?=null
    /**
     * androidx requires this launcher to be registered before the fragment reaches STARTED.
     * Launching it unassigned throws, since it is lateinit.
     */
    lateinit var modifyLocationLauncher: ActivityResultLauncher<Intent>
    private var recordLat: Double?=null
    private var recordLon: Double? = null
    var selectedRecordNonMappableReason:String?=null
    var selectedRecordName:String?=null
    var selectedRecord: Records? = null
    /**
     * linkedMapOf keeps insertion order, so iterating this map returns entries in the order they
     * were put in.
     */
    var recordInfoHashmapResponse = linkedMapOf<String, String>()
    private var filterName: String? = null
    private var filterID: Long? = null
    private var sortID: Long? = null
    /**
     * This starts at 0L, not null, so a null check alone does not show that no module has been
     * chosen. selectedRecordID below starts at null instead.
     */
    var selectedModuleID: Long? = 0L
    var selectedRecordID: Long? = null

    /**
     * Insertion order is kept here as well, so rebuilding this map in a different order changes
     * what iteration yields.
     */
    var recordDetailsHashMap = linkedMapOf<String, String>()

    /**
     * This is lateinit, so reading it before assignment throws.
     */
    lateinit var behavior: BottomSheetBehavior<*>

    var record_marker: ZMarker? = null

    var recordDetailsCallHashMap = linkedMapOf<String, String>()

    var recordDetailsInfoKeysArrayList = arrayListOf<String>()
    var recordDetailsPriorityInfoKeysArrayList = arrayListOf<String>()
    var recordDetailsInfoDefaultList = arrayListOf<String>()
    var recordDetailsRouteIQKeysArrayList = arrayListOf<String>()
    private var recordDetailsAddressInfoKeysArrayList = arrayListOf<String>()
    private var recordDetailsAddressLatLonList = arrayListOf<String>()

    /**
     * A new instance assumes it sits over the listing until told otherwise.
     */
    private var underlay: Underlay = Underlay.LISTING

    private var selectedModuleSortNameList = arrayListOf<String>()
    private var selectedModuleSortIDList = arrayListOf<Long>()

    private var savedRoutesList = arrayListOf<Records>()
}
