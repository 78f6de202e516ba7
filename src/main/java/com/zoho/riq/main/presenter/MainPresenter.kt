/*
 * Runs the main map screen's data flow. At launch it starts the portal, plan, modules, fields,
 * settings and user fetches, and turns their callbacks into the module menus, the plan screens and
 * shared app settings. It then loads records, routes, diary entries, reports and near-me or nearby
 * results into the bottom-sheet fragments and onto the map. Each fetch hands this presenter to a
 * DataRepository, PlanAPI or meta presenter as the callback, and the matching success or failure
 * override updates the listings, redraws markers, shapes or routes, rebuilds the page labels and
 * turns clicks and progress back on. The selected module, view, sort and saved filter live in the
 * companion, while listings, page ranges, near-me bounds and fragment references are per-instance
 * state; the (mainview, mainActivity) constructor must run before any method that touches the
 * lateinit mainActivity.
 */
package com.zoho.riq.main.presenter

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.model.ZMarkersOption
import com.zoho.maps.zmaps_bean.routing.RouteOptions
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionsManager
import com.zoho.riq.R
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.data.PlanAPI
import com.zoho.riq.main.adapter.PaginationViewHolder
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.interactor.PaginationScrollListener
import com.zoho.riq.main.interactor.RIQRecordTypeEnum
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.MainActivity.Companion.bottomSheetBehavior
import com.zoho.riq.main.view.MainActivity.Companion.bottomSheetLayout
import com.zoho.riq.main.view.MainActivity.Companion.colorViewsController
import com.zoho.riq.main.view.MainActivity.Companion.explorePresenter
import com.zoho.riq.main.view.MainActivity.Companion.isLongPress
import com.zoho.riq.main.view.MainActivity.Companion.isNearMe
import com.zoho.riq.main.view.MainActivity.Companion.isNearby
import com.zoho.riq.main.view.MainActivity.Companion.mainInstance
import com.zoho.riq.main.view.MainActivity.Companion.mainPresenter
import com.zoho.riq.main.view.MainActivity.Companion.mapUtil
import com.zoho.riq.main.view.MainActivity.Companion.nearMeUnit
import com.zoho.riq.main.view.MainActivity.Companion.onLongPressLocation
import com.zoho.riq.main.view.MainActivity.Companion.onNearByMapActionLocation
import com.zoho.riq.main.view.MainActivity.Companion.zmapMap
import com.zoho.riq.main.view.RIQDiaryFragment
import com.zoho.riq.main.view.RIQPlanExpiryFragment
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.main.view.RIQRecordsPerPageDialogFragment
import com.zoho.riq.main.view.RIQSavedFiltersFragment
import com.zoho.riq.main.view.SubMenuButtonType
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.portalsMeta.view.RIQNoPortalFragment
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.meta.viewsMeta.model.ViewsMeta
import com.zoho.riq.meta.viewsMeta.presenter.ViewsMetaPresenter
import com.zoho.riq.meta.zcrmUserMeta.model.ZcrmUserMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.routes.presenter.MarkerVisualSnapshot
import com.zoho.riq.routes.presenter.RIQRoutesPresenter
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.search.globalSearch.GlobalSearchRecentsStore
import com.zoho.riq.search.globalSearch.controller.GlobalSearchController
import com.zoho.riq.settings.composeSettings.PlanExpiredFragment
import com.zoho.riq.settings.composeSettings.RouteIQServiceConfig
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppUtil.isLocationServiceEnabled
import com.zoho.riq.util.Constants
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_DIARY
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_EVENTS
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_EXPLORE
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_REPORTS
import com.zoho.riq.util.Constants.Companion.DEF_MOD_ID_ROUTES
import com.zoho.riq.util.Constants.Companion.NEAR_ME_RADIUS_CACHED
import com.zoho.riq.util.Constants.Companion.SEEK_BAR_DEFAULT_VALUE
import com.zoho.riq.util.CreditsBannerManager
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.util.CurrentLocationUtil.getCurrentLocationAfterPermissionCheck
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.LongPressActionUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQBannerUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.ZMapsMarkerUtil
import com.zoho.riq.util.toastutil.ToastUtil
import com.zoho.riq.util.toastutil.ToastUtil.Companion.displayFailureMessage
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The related Presenter class for the MainActivity
 *
 * Presenter for the main screen; it receives the data, meta and map-permission callbacks. The
 * near-me and nearby results flow through fetchNearMeRecordsWithRadiusSuccessCallBack into
 * drawing, bounds and map fitting.
 *
 * @see MainActivity
 */
class MainPresenter() : MainPresenterView, PortalsPresenter.CallBack,
    ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack,
    DataSource.GetSampleDataAddCallback, DataSource.GetNearMeRecordsWithRadiusCallBack,
    DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack,
    DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback, DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener,
    DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback {

    private var TAG: String = "MainPresenter"
    /**
     * Built in init with this presenter as the ZMapsPermissionListener, so location permission
     * answers arrive in onPermissionResult. Callers may read it, but only this class can replace
     * it.
     */
    var zMapsPermissionsManager: ZMapsPermissionsManager
        private set
    /**
     * Set only by the two-argument constructor. The dialogs, fragment transactions and view
     * toggles below all go through it, so calling them on a presenter made with the no-argument
     * constructor throws UninitializedPropertyAccessException.
     */
    lateinit var mainActivity: MainActivity

    /**
     * Companion state is shared by every MainPresenter instance: the selected module, view, sort,
     * sort order and saved filter are read from here by the fetches, and the meta presenters here
     * are the ones other classes reach through MainPresenter.
     */
    companion object {
        /**
         * Assigned by the (mainview, mainActivity) constructor, and each such presenter overwrites
         * it. Reading it before one is constructed throws UninitializedPropertyAccessException.
         */
        lateinit var mainView: MainView

        /**
         * Read by the near-me fetch, which sends its filterID or null, and by the two filtered
         * fetches, which assert the filterID with !!. A filter must therefore be chosen before
         * fetchFilteredRecords runs.
         */
        internal var selectedSavedFilter: SavedFilter? = null
        fun getSelectedSavedFilter(): SavedFilter? = selectedSavedFilter
        fun setSelectedSavedFilter(selectedSavedFilter: SavedFilter?) {
            Companion.selectedSavedFilter = selectedSavedFilter
        }

        /**
         * Replaced wholesale by fetchUsersViewSuccessCallback; the first entry supplies the
         * signed-in user's identity to AppUtil.
         */
        var usersMeta: ArrayList<UsersMeta> = ArrayList()
        var DATE_STRING_ARRAY = ArrayList<String>()
        /**
         * The fields and modules presenters get this presenter's DataRepository in init, so they
         * use the repository of whichever presenter was constructed last.
         */
        var portalsPresenter = PortalsPresenter()
        var fieldsMetaPresenter = FieldsMetaPresenter()
        internal var modulesMetaPresenter = ModulesMetaPresenter()
        fun getModulesMetaPresenter(): ModulesMetaPresenter = modulesMetaPresenter
        var viewsMetaPresenter = ViewsMetaPresenter()
        /**
         * Its mainMenuItemID is passed to the record, route, diary and near-me fetches and builds
         * the per-module preference keys. allModulesMetaFetchedWithErrorCode fills its ID, name
         * and icon when no module was cached.
         */
        internal var selectedModMenuItem =
            MainMenuItem()   //to store the current selected module.
        fun getSelectedModMenuItem(): MainMenuItem = selectedModMenuItem
        var selectedViewMenuItem =
            MainMenuItem()   //to store the current selected view.
        /**
         * Starts with ID 0L, which equals longTypeCheck, so fetchRecords takes its unsorted branch
         * until a sort field is chosen. Index 0 of the sort lists carries the same 0 with the None
         * label.
         */
        var selectedSortMenuItem =
            MainMenuItem(0L, Constants.SORT_NONE, Constants.MAIN_MENU_ITEM_TYPE_SORT_BY)   //to store the current sort item.
        /**
         * Passed as the sort order to the sorted record, route and filtered-and-sorted fetches.
         */
        internal var selectedModuleSortOrder = Constants.SORT_BY_ORDER_ASCENDING   //to store the current sort order ASC / DESC.

        fun setSelectedModuleSortOrder(selectedModuleSortOrder: String) {
            Companion.selectedModuleSortOrder = selectedModuleSortOrder
        }

        fun getSelectedModuleSortOrder(): String {
            return Companion.selectedModuleSortOrder
        }
    }

    /**
     * Set true just before a records request and cleared in the callbacks. The runnable posted
     * three seconds later shows the on-demand geocode banner only while it is still true, so a
     * fast response never shows it.
     */
    private var isRecordsFetching = false
    /**
     * The diary counterpart, read by the banner runnable that fetchDiaryRecords posts after five
     * seconds. getIsRedordFetching and setIsRecordFetching expose it.
     */
    private var isRecordisFetching = false
    var isLocationUpdated:Boolean = false
    /**
     * Marks that fetchNearMeRecordsWithRadiusSuccessCallBack has already fired
     * nearByFetchedCallBack before drawing, so addNearMeOrNearByBounds does not fire it a second
     * time. The success callback resets it in a finally block.
     */
    private var isNearbyCallbackAlreadyFiredBeforeDraw = false

    /**
     * Cleared while a route or diary fetch is in flight and set again by their callbacks, the
     * failure ones included, so paging stays usable after an error.
     */
    var isClickEnabled = false
    /**
     * Set when a diary route is deleted, just before the diary refetch; fetchDiaryRecords clears
     * it at its start.
     */
    var isRouteDeleted = false
    internal var isRouteNameEdited = false
    fun setRouteNameEdited(isRouteNameEdited: Boolean) {
        this.isRouteNameEdited = isRouteNameEdited
    }
    internal var isSavedRoutes = false
    fun isSavedRoutes(): Boolean = isSavedRoutes
    fun setSavedRoutes(isSavedRoutes: Boolean) {
        this.isSavedRoutes = isSavedRoutes
    }
    /**
     * Replaced by every records or routes success. Its next and previous tokens and their expiry
     * decide how a page label click fetches; when it is null a click refetches by index range.
     */
    var paginationTokenInfo: PaginationTokenInfo? = null
    /**
     * Compared with the clicked label's position: a higher position sends the next-page token and
     * a lower one the previous-page token. resetRangeCount and loadFirstPage put it back to 0.
     */
    var lastSelectedPagePosition = 0
    /**
     * After nearby results are drawn, the success callback looks up this marker's ID on the map
     * and re-adds the target pin if drawing removed it.
     */
    internal var nearByTargetMarker: ZMarker? = null
    fun getNearByTargetMarker(): ZMarker? = nearByTargetMarker
    fun setNearByTargetMarker(nearByTargetMarker: ZMarker?) {
        this.nearByTargetMarker = nearByTargetMarker
    }
    internal var nearMeTargetMarker: ZMarker? = null
    fun getNearMeTargetMarker(): ZMarker? = nearMeTargetMarker
    fun setNearMeTargetMarker(nearMeTargetMarker: ZMarker?) {
        this.nearMeTargetMarker = nearMeTargetMarker
    }
    /**
     * Centre of the near-me or nearby circle and of the fetch. getSeparateNearByBounds asserts it
     * with !!, so it must be set before any bounds are drawn.
     */
    internal var nearMeTargetLocation:Location? = null
    fun getNearMeTargetLocation(): Location? = nearMeTargetLocation
    fun setNearMeTargetLocation(nearMeTargetLocation: Location?) {
        this.nearMeTargetLocation = nearMeTargetLocation
    }
    /**
     * The circle shapes currently on the map for the nearby and near-me modes. Each draw removes
     * the old shape before adding the new one, clearNearbyBounds removes both, and
     * reloadRecordMarkersOnMap adds them back after the map is cleared.
     */
    private var nearByBound: ZMapsShape? = null
    private var nearMeBound: ZMapsShape? = null
    /**
     * One-shot listener told when nearby results arrive; whichever path fires it sets it back to
     * null.
     */
    private var nearByFetchedCallBack: RIQRecordDetailsPresenter.NearByFetchedCallBack? = null
    /**
     * The holder currently painted as selected; paginationHolderColorInversion repaints it in
     * default colours before painting a new one.
     */
    var selectedPaginationViewHolder: PaginationViewHolder? = null

    private var planAPI: PlanAPI = PlanAPI()

    /**
     * Three parallel lists per menu: index i of the name, ID and icon lists describes the same
     * module. allModulesMetaFetchedWithErrorCode appends to them and allPortalsMetaFetched clears
     * them first, so a repeated portal success does not duplicate entries. The setters below keep
     * the caller's list object rather than copying it.
     */
    internal var customModulesMenuNameList: ArrayList<String> = ArrayList()
    internal var customModulesMenuIDList: ArrayList<Long> = ArrayList()
    internal var customModulesMenuIconList: ArrayList<Int> = ArrayList()
    internal var defMenuModulesMenuNameList: ArrayList<String> = ArrayList()
    internal var defMenuModulesMenuIDList: ArrayList<Long> = ArrayList()
    internal var defMenuModulesMenuIconList: ArrayList<Int> = ArrayList()
    /**
     * Parallel lists of the selected module's views, filled by getViewsForSelectedModule from the
     * cached views meta.
     */
    internal var selectedModuleFiltersNameList: ArrayList<String> = ArrayList()
    internal var selectedModuleFiltersIDList: ArrayList<Long> = ArrayList()
    internal var selectedModuleFiltersCategoryList: ArrayList<String> = ArrayList()
    /**
     * Parallel lists of sortable fields; after getSortableFieldsForSelectedModule, index 0 always
     * holds ID 0 with the None label.
     */
    internal var selectedModuleSortNameList: ArrayList<String> = ArrayList()
    internal var selectedModuleSortIDList: ArrayList<Long> = ArrayList()

    fun setPlanAPI(planAPI: PlanAPI) {
        this.planAPI = planAPI
    }

    fun getPlanAPI(): PlanAPI {
        return planAPI
    }

    fun setCustomModulesMenuNameList(customModulesMenuNameList: ArrayList<String>) {
        this.customModulesMenuNameList = customModulesMenuNameList
    }

    fun getCustomModulesMenuNameList(): ArrayList<String> {
        return customModulesMenuNameList
    }

    fun setCustomModulesMenuIDList(customModulesMenuIDList: ArrayList<Long>) {
        this.customModulesMenuIDList = customModulesMenuIDList
    }

    fun getCustomModulesMenuIDList(): ArrayList<Long> {
        return customModulesMenuIDList
    }

    fun setCustomModulesMenuIconList(customModulesMenuIconList: ArrayList<Int>) {
        this.customModulesMenuIconList = customModulesMenuIconList
    }

    fun getCustomModulesMenuIconList(): ArrayList<Int> {
        return customModulesMenuIconList
    }

    fun setDefMenuModulesMenuNameList(defMenuModulesMenuNameList: ArrayList<String>) {
        this.defMenuModulesMenuNameList = defMenuModulesMenuNameList
    }

    fun getDefMenuModulesMenuNameList(): ArrayList<String> {
        return defMenuModulesMenuNameList
    }

    fun setDefMenuModulesMenuIDList(defMenuModulesMenuIDList: ArrayList<Long>) {
        this.defMenuModulesMenuIDList = defMenuModulesMenuIDList
    }

    fun getDefMenuModulesMenuIDList(): ArrayList<Long> {
        return defMenuModulesMenuIDList
    }

    fun setDefMenuModulesMenuIconList(defMenuModulesMenuIconList: ArrayList<Int>) {
        this.defMenuModulesMenuIconList = defMenuModulesMenuIconList
    }

    fun getDefMenuModulesMenuIconList(): ArrayList<Int> {
        return defMenuModulesMenuIconList
    }

    fun setSelectedModuleFiltersNameList(selectedModuleFiltersNameList: ArrayList<String>) {
        this.selectedModuleFiltersNameList = selectedModuleFiltersNameList
    }

    fun getSelectedModuleFiltersNameList(): ArrayList<String> {
        return selectedModuleFiltersNameList
    }

    fun setSelectedModuleFiltersIDList(selectedModuleFiltersIDList: ArrayList<Long>) {
        this.selectedModuleFiltersIDList = selectedModuleFiltersIDList
    }

    fun getSelectedModuleFiltersIDList(): ArrayList<Long> {
        return selectedModuleFiltersIDList
    }

    fun setSelectedModuleFiltersCategoryList(selectedModuleFiltersCategoryList: ArrayList<String>) {
        this.selectedModuleFiltersCategoryList = selectedModuleFiltersCategoryList
    }

    fun getSelectedModuleFiltersCategoryList(): ArrayList<String> {
        return selectedModuleFiltersCategoryList
    }

    fun setSelectedModuleSortNameList(selectedModuleSortNameList: ArrayList<String>) {
        this.selectedModuleSortNameList = selectedModuleSortNameList
    }

    fun getSelectedModuleSortNameList(): ArrayList<String> {
        return selectedModuleSortNameList
    }

    fun setSelectedModuleSortIDList(selectedModuleSortIDList: ArrayList<Long>) {
        this.selectedModuleSortIDList = selectedModuleSortIDList
    }

    fun getSelectedModuleSortIDList(): ArrayList<Long> {
        return selectedModuleSortIDList
    }


    /**
     * Keyed per module as "<module id>_<RIQ_RECORDS_PER_PAGE_ARG_KEY>", using whichever module the
     * shared companion holds when this presenter is built. A module picked later changes this value
     * only through setRecordsPerPage, setRecordsPerPageCount or updateRecordsPerPageCountFromPref.
     */
    private var recordsPerPage = SharedPrefUtil.getInt(
        "${selectedModMenuItem.mainMenuItemID}_${Constants.RIQ_RECORDS_PER_PAGE_ARG_KEY}", Constants.TO_INDEX_COUNT)

    /**
     * Diary page size, fixed at Constants.DIARY_TO_INDEX_COUNT; records paging uses recordsPerPage
     * instead.
     */
    private val diaryRecordsPerPage = Constants.DIARY_TO_INDEX_COUNT
    fun getIsRedordFetching() :Boolean{
        return isRecordisFetching
    }

    fun setIsRecordFetching(isRecordFetched: Boolean) {
        isRecordisFetching = isRecordFetched
    }

    fun getRecordsPerPage(): Int {
        return recordsPerPage
    }

    fun setRecordsPerPage(recordsPerPage: Int) {
        this.recordsPerPage = recordsPerPage
    }

    fun getDiaryRecordsPerPage(): Int {
        return diaryRecordsPerPage
    }

    fun setSelectedPageRecordsRangeFrom(selectedPageRecordsRangeFrom: Int) {
        this.selectedPageRecordsRangeFrom = selectedPageRecordsRangeFrom
    }

    fun getSelectedPageRecordsRangeFrom(): Int {
        return selectedPageRecordsRangeFrom
    }

    fun setSelectedPageRecordsRangeTo(selectedPageRecordsRangeTo: Int) {
        this.selectedPageRecordsRangeTo = selectedPageRecordsRangeTo
    }

    fun getSelectedPageRecordsRangeTo(): Int {
        return selectedPageRecordsRangeTo
    }

    fun setSelectedPageRecordsRangeText(selectedPageRecordsRangeText: String) {
        this.selectedPageRecordsRangeText = selectedPageRecordsRangeText
    }

    fun getSelectedPageRecordsRangeText(): String {
        return selectedPageRecordsRangeText
    }

    internal var selectedPageRecordsRangeFrom = Constants.FROM_INDEX_COUNT
    /**
     * Property initializers run in declaration order, so recordsPerPage has already been read from
     * preferences when this default is taken.
     */
    internal var selectedPageRecordsRangeTo = recordsPerPage
    /**
     * Built once from the two values above, e.g. from 1 and to 50 give "1 - 50". Later calls to
     * the range setters do not rebuild it, so the text has to be set on its own.
     *
     * The selected page is identified by its label text, not its position. Both binding and
     * addNewRanges find it by string equality.
     */
    internal var selectedPageRecordsRangeText = "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"

    /**
     * Labels of the pagination bar in page order. getRangeCount sizes the adapter from it and
     * bindPaginationViewHolder binds by position; it starts with the single first-page label.
     */
    var paginationTextArrayList = arrayListOf(selectedPageRecordsRangeText)
    var firstFetch = true

    /**
     * The list fragment last created by loadingListFragment or
     * loadNearbyListFragmentForSwitchedModule. Methods that enable or disable its view check it
     * for null first.
     */
    internal var listFragment: RIQRecordsListFragment? = null
    fun getListFragment(): RIQRecordsListFragment? {
        return listFragment
    }

    internal var diaryListFragment: RIQDiaryFragment? = null

    fun getDiaryListFragment(): RIQDiaryFragment? {
        return diaryListFragment
    }

    fun setDiaryListFragment(diaryListFragment: RIQDiaryFragment?) {
        this.diaryListFragment = diaryListFragment
    }

    /**
     * Set when recordDetailsFragmentHandler places record details. The three-argument drawBounds
     * overload uses it as the nearby callback, and its openedFromSearch flag decides when that
     * callback fires early.
     */
    internal var detailsFragment: RIQRecordDetailsFragment? = null

    fun getDetailsFragment(): RIQRecordDetailsFragment? {
        return detailsFragment
    }

    fun setDetailsFragment(detailsFragment: RIQRecordDetailsFragment?) {
        this.detailsFragment = detailsFragment
    }

    internal var routesDetailsFragment: RIQRoutesFragment? = null

    fun getRoutesDetailsFragment(): RIQRoutesFragment? {
        return routesDetailsFragment
    }

    fun setRoutesDetailsFragment(routesDetailsFragment: RIQRoutesFragment?) {
        this.routesDetailsFragment = routesDetailsFragment
    }

    internal var createRouteFragment: RIQCreateRouteFragment? = null

    fun getCreateRouteFragment(): RIQCreateRouteFragment? {
        return createRouteFragment
    }

    fun setCreateRouteFragment(createRouteFragment: RIQCreateRouteFragment?) {
        this.createRouteFragment = createRouteFragment
    }

    /**
     * Shared with the fields and modules meta presenters in init and used for the list, near-me,
     * diary, report, filter and user fetches.
     */
    private var dataRepository = DataRepository()
    fun getDataRepository(): DataRepository {
        return dataRepository
    }

    /**
     * A separate repository used only by fetchRecordDetails.
     */
    private var recordDetailsDataRepository: DataRepository = DataRepository()
    /**
     * Remembered by fetchRecordDetails, so that its success callback can match the response's
     * record ID against the latest request and pass the same values on to
     * recordDetailsFragmentHandler.
     */
    private var recordId: Long? = null
    private var recordName: String? = null
    private var recordType: String? = null
    /**
     * Target of the nearby search, filled by nearByFromRecordDetails.
     */
    var nearByRecordID: Long? = null
    var nearByRecordName: String? = null
    private var nearByRecordType: String? = null
    var nearByMarkerID: String? = null
    var nearByTargetIsPlacesRecord = false
    /**
     * True only between fetchDiaryForRangeCount and its response. It makes
     * fetchDiarySuccessCallback add the next page label and restore the paging controls instead of
     * replacing the listing.
     */
    private var isCountFetch: Boolean = false
    /**
     * Asks the nearby flow to switch to the opened record's module. The success callback clears it
     * when the switch is refused or once the nearby list has loaded, and the failure callback
     * clears it too.
     */
    var nearBySwitchesModule: Boolean = false
    /**
     * Circle radius for the bounds shape, converted from nearMeRadius by the unit in
     * drawBoundsAndFetchRecordsWithinBoundsFromPoint.
     */
    private var nearMeSelectedRadius: Double = 0.0
    var mcurrentPlanMeta: PlanMeta? = null

    /**
     * Records of the current page. The list, route, near-me and bulk callbacks fill it, and
     * clearListingAndMap empties it.
     */
    internal var recordsListing: ArrayList<Records> = ArrayList()
    fun getRecordsListing(): ArrayList<Records> = recordsListing
    fun setRecordsListing(recordsListing: ArrayList<Records>) {
        this.recordsListing = recordsListing
    }
    /**
     * Mixes RouteObject and Records entries in response order; getRoutesArrayFromDiaryListing and
     * getEventsArrayFromDiaryListing split it by type.
     */
    var diaryListing = ArrayList<Any>()
    //records displayed in NearMe List
    var nearme_recordsListing: ArrayList<Records> = ArrayList()
    var nearby_recordsListing: ArrayList<Records> = ArrayList()
    /**
     * Coordinates of the bound that fitToNearMeBounds fitted last.
     */
    var nearMeList: List<Location> = ArrayList()
    /**
     * Radius in the user's unit, copied from mainActivity.distanceCached before each near-me or
     * nearby draw.
     */
    private var nearMeRadius: Int? = 0
    /**
     * Replaced by the bulk reports callback and drawn by plotReportsHeatMapOrClusterOnMap.
     */
    private var reportsListing: ArrayList<Records> = ArrayList()
    /**
     * Saved by deleteRoute so that deleteRouteSuccessCallBack can tell a diary route from a
     * routes-module route and refetch the right list.
     */
    private var routeRecordType: String? = null
    /**
     * Route colours handed out by position in diaryListing, modulo the array size.
     */
    val routesColorsArray = Constants.RIQ_DIARY_COLOR_ARRAY
    private var moduleID: Long? = null

    /**
     * While set, trackPreservedRouteMarkerIdForCleanup records into this presenter the markers
     * that a diary route being drawn collides with.
     */
    var routeBeingDrawnPresenter: RIQRoutesPresenter? = null

    /* this flag is invoked to avoid the listing fast paging click. once paging is clicked it make this flag to false which will be set back to true once the json is parsed */
    var isPaginationClickEnabled: Boolean = true
    /**
     * Copied into each details request so the success and failure callbacks know whether to notify
     * globalSearchController.
     */
    private var isRecordDetailsFromSearch: Boolean = false
    var savedFiltersArrayList: ArrayList<SavedFilter> = ArrayList()
    val routeOwnersArrayList: ArrayList<UsersMeta> = ArrayList()
    private val creditsBannerManager = CreditsBannerManager()
    /**
     * Built during property initialization with this presenter, before either constructor body
     * runs.
     */
    internal val globalSearchController = GlobalSearchController(this)
    fun getGlobalSearchController(): GlobalSearchController = globalSearchController

    /**
     * Passed as ownerFilterId to both route list fetches.
     */
    internal var selectedOwnerFilterId: Long? = null

    fun setSelectedOwnerFilterId(ownerId: Long?) {
        selectedOwnerFilterId = ownerId
    }

    private var searchRecord: Records? = null

    /* set when a diary list reload was deferred
    because the record details fragment
    covers the records frame */
    private var pendingListFragmentReload: Boolean = false
    var inCreateRouteFlow:Boolean = false
    /**
     * Never reassigned in this class, so it stays 0L. It serves as the "nothing set" value when
     * the cached module ID and the selected sort ID are compared.
     */
    var longTypeCheck:Long = 0L
        get() = field
        private set

    /**
     * The form MainActivity calls. The no-argument form leaves mainView and mainActivity unassigned.
     */
    constructor(mainview: MainView, mainActivity: MainActivity) : this() {
        mainView = mainview
        this.mainActivity = mainActivity
    }

    /**
     * Runs before the secondary constructor's body, so mainActivity is not yet assigned here; only
     * companion presenters and this instance's own fields are touched.
     */
    init {
        fieldsMetaPresenter.dataRepository = dataRepository
        modulesMetaPresenter.dataRepository = dataRepository
        zMapsPermissionsManager = ZMapsPermissionsManager(this)
    }

    override fun getModulesCount(): Int {
        return modulesMetaPresenter.getModulesSize()
    }


    /**
     * Results arrive in allPortalsMetaFetched.
     */
    override fun portalChosenCheck() {

        RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG -  portalChosenCheck make getPortals api call  --->")

        portalsPresenter?.getPortals(this,true,false)

    }

    fun getPortalsFromCache(){

        RouteIQLogger.log(0,"RIQ_APP_FLOW", "<--- $TAG - getPortalsFromCache make getPortals api call with isFromCache true  --->")
        portalsPresenter?.getPortals(this,false,false)
        portalsPresenter?.getPortals(this,true,true)

    }





    /**
     * On success it empties the menu lists before modules meta is re-read, takes the portal list
     * synchronously from getPortals and branches on its size: no portal leads to the no-portal
     * check, while any portal starts the plan fetch and the modules meta fetch. On failure it
     * shows a retry screen whose text depends on the error code.
     */
    override fun allPortalsMetaFetched(success: Boolean, errorCode: ApiErrorCodes?) {

        RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG - allPortalsMetaFetched api called --->")

        if (success) {

            RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG - allPortalsMetaFetched api success --->")

            mainActivity.showRetryScreen(false)


            GlobalSearchRecentsStore.purgeExpiredAllModes()
            defMenuModulesMenuIDList.clear()
            defMenuModulesMenuNameList.clear()
            defMenuModulesMenuIconList.clear()
            customModulesMenuNameList.clear()
            customModulesMenuIDList.clear()
            customModulesMenuIconList.clear()
            MainActivity.mainInstance.defModulesMainMenuItemArraylist.clear()
            MainActivity.mainInstance.customModulesMainMenuItemArraylist.clear()

            // Called with no callback to read the list just fetched; !! throws if getPortals
            // returns null.
            val portals = portalsPresenter?.getPortals(
                null,
                false,
                true
            )!!

            // An empty list goes through the ZCRM user check, whose callbacks show the no-portal
            // screen or a retry screen.
            if (portals.size==0){

                RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG - allPortalsMetaFetched size == 0 --->")

                showNoPortalsFragment()

            }else if (portals.size>0){

                RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - allPortalsMetaFetched >0 - portal list size ${portals.size}--->")

                fetchPlanApi()

                // No modules meta in preferences counts as a fresh install, so settings and the
                // current user are fetched here. In the other case the cached-module branch of
                // allModulesMetaFetchedWithErrorCode also requests them.
                if (!modulesMetaPresenter.modulesMetaResponseInPref()){ //check for fresh installation


                    RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG - fresh installation  allPortalsMetaFetched --->")

                    fetchSettingsApi()
                    fetchUserMeta()

                }

                // The modules callback, allModulesMetaFetchedWithErrorCode, builds the menus from
                // this fetch.
                modulesMetaPresenter.getModulesMeta(
                    this,
                    true,
                    false
                )


            }

        } else {
            // Launched as a coroutine on the main dispatcher, so the connection check runs
            // separately from the rest of this callback.
            CoroutineScope(Dispatchers.Main).launch {
                checkSpeedAndLogConnection()
            }
            RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - allPortalsMetaFetched api failure with error code ${errorCode?.code} ${errorCode?.description} --->")

            // Codes -1 and 630 show the poor-connection texts; 631 and every other code show the
            // generic retry texts.
            if (errorCode?.code==-1 || errorCode?.code==630) {

                RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG - showRetryScreen when allPortalsMetaFetched returned false  before showRetryScreen  errorCode => ${errorCode?.code}--->")
                mainActivity.showRetryScreen(true, RIQStringsConstants.instance.POOR_INTERNET_CONNECTION_TITLE, RIQStringsConstants.instance.POOR_INTERNET_CONNECTION_DESCRIPTION)

            }else if (errorCode?.code== 631){
                mainActivity.showRetryScreen(true, RIQStringsConstants.instance.RETRY_TITLE, RIQStringsConstants.instance.RETRY_DESCRIPTION)
            }else{

                mainActivity.showRetryScreen(true, RIQStringsConstants.instance.RETRY_TITLE, RIQStringsConstants.instance.RETRY_DESCRIPTION)

            }
        }

    }

    /**
     * The ZCRM check's success opens the no-portal screen with the user flag and redirect URL; its
     * failure shows a retry screen.
     */
    fun showNoPortalsFragment(){
        dataRepository.getZCRMUserCheck(this)


    }

    override fun addSampleDataSuccessCallback(status: Boolean?) {
        RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - addSampleDataSuccessCallback status $status--->")
    }

    override fun addSampleDataFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - addSampleDataFailureCallback apiErrorCode $apiErrorCode--->")
    }


    fun fetchUserMeta() {

        // Requests the current-user record; the result lands in fetchUsersViewSuccessCallback.
        dataRepository.fetchUsers(this, Constants.FROM_INDEX_COUNT, Constants.USERS_TO_INDEX_COUNT, Constants.RIQ_USERS_TYPE_CURRENT_USER)

    }

    /**
     * Each user in the list hands its time zone values to DateTimeUtil in turn, so the last user's
     * values are the ones passed last. The first user's ZUID, ID, name, admin flag and language go
     * to AppUtil. The list is then stored as JSON under the per-account preference key, and
     * DateTimeUtil is initialised once the zone values are in place.
     */
    override fun fetchUsersViewSuccessCallback(users: ArrayList<UsersMeta>) {

        usersMeta = users

        for (i in 0 until usersMeta.size) {
            TimeZone.getTimeZone(usersMeta.get(i).userTZId)

            DateTimeUtil.setUserTimeZone(usersMeta.get(i).uset_tz_offset_hm.toString())
            DateTimeUtil.setUserTimeZoneID(usersMeta.get(i).userTZId.toString())
            DateTimeUtil.setUserTimeZoneHM(usersMeta.get(i).uset_tz_offset_hm.toString())
        }

        // An empty response leaves AppUtil's user fields as they were.
        if (usersMeta.isNotEmpty()) {
            AppUtil.zuId = usersMeta[0].user_zuid.toString()
            AppUtil.userID = usersMeta[0].userID.toString()
            AppUtil.userName = usersMeta[0].user_displayName.toString()
            AppUtil.isAdminUser = usersMeta[0].isAdmin
            AppUtil.userLocale = usersMeta[0].lang.toString()

        }
        var usersMetaAsJSON = DataParser.getUsersMetaAsJSON(usersMeta)
        SharedPrefUtil.put(AppUtil.getPrefDefaultKey() + "_" + Constants.RIQ_USER_IN_PREF, usersMetaAsJSON.toString())

        DateTimeUtil.init()






        RouteIQLogger.log(0,"RIQ_DATA", "<--- " + TAG + " fetchUsersSuccessCallback() - usermeta size - " + usersMetaAsJSON + " --->")


    }

    override fun fetchUsersViewFailureCallback(apiErrorCode: ApiErrorCodes) {

        RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - fetchUsersViewFailureCallback apiErrorCode - ${apiErrorCode.code} ${apiErrorCode.description}--->")

    }



    /**
     * Reads the unit and area settings; the result arrives in fetchDistanceUnitSuccessCallback.
     */
    fun fetchSettingsApi() {
        dataRepository.getMetricSystem(this)
    }



    /**
     * In the Routes module the filter button is always shown. In any other known module it follows
     * the plan's saved-filters flag. When the selected module has no meta the check is null and
     * the button is left alone.
     */
    fun updateFilterByUIAfterPlanApi(){

        RouteIQLogger.log(0,"bigin", "saved filters --> ${RouteIQServiceConfig.getShared().isSavedFiltersEnabled()}")

       val selectedModuleRoutes = MainActivity.mainPresenter.isSelectedModuleRoutes
       if (selectedModuleRoutes==false){
           RouteIQLogger.log(0,"bigin", "not in routes module")
           if (RouteIQServiceConfig.getShared().isSavedFiltersEnabled()){
               MainActivity.mainInstance.filterby_button_layout?.visibility = View.VISIBLE
           }
           else{
               MainActivity.mainInstance.filterby_button_layout?.visibility = View.GONE

           }
       }else if (selectedModuleRoutes==true){
           RouteIQLogger.log(0,"bigin", " in routes module")

           MainActivity.mainInstance.filterby_button_layout?.visibility = View.VISIBLE

       }


    }


    /**
     * Stores the plan, hands the plan ID and payment URL to the settings dialog, saves supported
     * features and the stop limit, and refreshes the filter button and colour-view fab. An expired
     * plan opens the compose expiry dialog; a live trial near its end may open the older expiry
     * screen at most once a day. The credits banner is checked in every case.
     */
    override fun fetchPlanSuccessCallback(planMeta: PlanMeta) {

        RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - fetchPlanSuccessCallback planMeta --->")

        mcurrentPlanMeta = planMeta
        var planID = planMeta.planId
        val planName = planMeta.planName
        val isPaid = planMeta.paid
        val isExpired = planMeta.expired
        val isTrialEnabled = planMeta.trialEnabled
        val planReminingDays = planMeta.planRemainingDays
        val paymentsURL = planMeta.paymentsUrl
        val isPreviouslyPaid = planMeta.isPreviouslyPaid
        val isExtentedTrialSupported = planMeta.isExtentedTrialSupported


        RouteIQLogger.log(0,"RIQ_DATA", "<--- " + TAG + " fetchPlanSuccessCallback() - planID - " + planID +
                " , planName - " + planName + " , isPaid - " + isPaid + " , isExpired - " + isExpired + " , isTrialEnabled - " + isTrialEnabled +
                " , planReminingDays - " + planReminingDays + " , paymentsURL - " + paymentsURL + " , isPreviouslyPaid - " +
                isPreviouslyPaid + "  --->")


        RIQSettingsDialogFragment.planID = planMeta.planId
        RIQSettingsDialogFragment.paymentURL = planMeta.paymentsUrl

        planMeta.supportedFeatures?.let {
            PlanUtil.updateSupportedFeatureinPreference(it)
        }
        updateFilterByUIAfterPlanApi()
        planMeta.maxStopsPerRoute?.let { PlanUtil.setMaxStopsPerRouteConfiginPreference(it) }

        MainActivity.colorViewsController.fabVisibilityHandling(MainActivity.mainInstance.colorViewsFab)

        RouteIQLogger.log(0,"RIQ_DATA", "<--- " + TAG + " fetchPlanSuccessCallback() - planID - " + planID +
        " , planName - " + planName + " , isPaid - " + isPaid + " , isExpired - " + isExpired + " , isTrialEnabled - " + isTrialEnabled +
        " , planReminingDays - " + planReminingDays + " , paymentsURL - " + paymentsURL + " , isPreviouslyPaid - " +
        isPreviouslyPaid + "  --->")


        var bundle = Bundle()
        bundle.putBoolean(Constants.IS_EXTEND_TRIAL_SUPPORTED_ARG, isExtentedTrialSupported)
        bundle.putBoolean(Constants.IS_PLAN_EXPIRED_ARG, isExpired)
        bundle.putBoolean(Constants.IS_TRIAL_ENABLED_ARG, isTrialEnabled)
        bundle.putBoolean(Constants.IS_PAID_ARG, isPaid)
        // !! makes a plan without remaining days throw here, before either expiry screen is
        // considered.
        bundle.putInt(Constants.REMAINING_DAYS_ARG, planReminingDays!!)
        bundle.putString(Constants.PLAN_NAME_ARG, planName)
        bundle.putString(Constants.PAYMENT_URL_ARG, paymentsURL)
        bundle.putBoolean(Constants.IS_PREVIOUSLY_PAID_ARG, isPreviouslyPaid)
        bundle.putString(Constants.PLAN_ID_ARG, planID)

        val isAdmin = AppUtil.isAdminUser()




        if (isExpired) {

            RouteIQLogger.log(0,"TEMP_LOGS", "<--- "+TAG+" - isExpired --> true -- show expiry screen")

            // Back navigation is blocked while the expired-plan dialog is up.
            mainActivity.isBackButtonAllowed = false



            RouteIQLogger.log(0,"RIQ_DATA", "<--- "+TAG+" fetchPlanSuccessCallback() - opening compose expiry screen for flex plan with user role - "+AppUtil.isAdminUser()+"  --->")


            // The compose screen takes the whole PlanMeta and the admin flag instead of the
            // individual values in bundle.
            val composePlanBundle = Bundle().apply {
                putParcelable("b_planMeta", planMeta)
                putBoolean("b_userRole", isAdmin)
            }

            RouteIQLogger.log(0,"RIQ_DATA", "<--- "+TAG+" fetchPlanSuccessCallback() - bundle for compose expiry screen - planMeta - "+planMeta.planName+" , userRole - "+isAdmin+"  --->")


            showComposePlanExpiredScreen(composePlanBundle)

        }else{
            RouteIQLogger.log(0,"RIQ_DATA", "<--- "+TAG+" fetchPlanSuccessCallback() - isTrialEnabled && isExpired--> false -- conditions for showing expiry screen for non expired plan with trial enabled  isTrialEnabled - "+isTrialEnabled+" , planReminingDays - "+planReminingDays+" , isPaid - "+isPaid+" , planID - "+planID+"  --->")

            // Shown only for an enabled trial with one or two days left, and only when the plan is
            // unpaid or its ID is neither of the two listed. A paid plan whose ID is one of those
            // two is skipped even on its last day.
            if (isTrialEnabled  && (planReminingDays==1 || planReminingDays==2 ) &&
                (!isPaid  || (planID!="740103" && planID!="740104"))) {

                // Throttles the screen to once per ONE_DAY_IN_HRS × HR_IN_MILLIS. With no stored
                // time the default 0 makes the elapsed time equal to the current time in
                // milliseconds, so the first qualifying callback always shows it.
                if (System.currentTimeMillis()-SharedPrefUtil.getLong(Constants.PLAN_EXP_API_LAST_CHECKED_TIME, 0L)>= Constants.ONE_DAY_IN_HRS* Constants.HR_IN_MILLIS){



                    // The time is saved before the screen opens, so a second plan callback within
                    // the same day does not open it again.
                    SharedPrefUtil.put(Constants.PLAN_EXP_API_LAST_CHECKED_TIME, System.currentTimeMillis())

                    showPlanExpiryFragment(bundle)

                }

            }else{
                RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG -isTrialEnabled && isExpired--> false -- show main activity")


            }


        }

        creditsBannerManager.checkForCredits(planMeta)

    }

    /**
     * Hides the sheet, menus and map action buttons. It then shows the dialog only if no fragment
     * with its TAG is present, so repeated plan callbacks do not stack dialogs.
     */
    fun showComposePlanExpiredScreen(bundle: Bundle) {
        bottomSheetLayout?.visibility = View.GONE
        MainActivity.getMainInstance().isModuleAndFiltersViewEnabled(false)
        MainActivity.getMainInstance().getLassoBtn()?.visibility = View.GONE
        MainActivity.getMainInstance().getSelectAllFab()?.visibility = View.GONE
        MainActivity.getMainInstance().colorViewsFab?.visibility = View.GONE
        MainActivity.getMainInstance().riqActionsFABLayout?.visibility = View.GONE

        val planExpiredFragment = PlanExpiredFragment()
        planExpiredFragment.arguments = bundle

        if (mainActivity.supportFragmentManager.findFragmentByTag(planExpiredFragment.TAG) == null) {
            planExpiredFragment.show(mainActivity.supportFragmentManager, planExpiredFragment.TAG)
        }
    }

    /**
     * Replaces the outer content frame and adds the screen to the back stack.
     */
    fun showPlanExpiryFragment(bundle: Bundle) {
        bottomSheetLayout?.visibility = View.GONE
        val riqPlanExpiryFragment = RIQPlanExpiryFragment()
        riqPlanExpiryFragment.arguments = bundle

        val fragmentTransaction = mainActivity.supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.outer_content_frame, riqPlanExpiryFragment)
        fragmentTransaction.addToBackStack(riqPlanExpiryFragment.TAG)
        fragmentTransaction.commit()
    }

    fun fetchPlanApi() {
        planAPI.getPlan(this)
    }

    override fun fetchPlanFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchPlanFailureCallback ${apiErrorCode.description}")
    }

    /**
     * The unit is read from preferences rather than from settingsMeta. A missing
     * maxBoundingBoxArea falls back to Constants.EXPLORE_DEFAULT_AREA_METERS for the explore area
     * limit.
     */
    override fun fetchDistanceUnitSuccessCallback(settingsMeta: SettingsMeta) {
        nearMeUnit = SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)
        explorePresenter.customAreaLimit =
            settingsMeta.maxBoundingBoxArea?.toInt() ?: Constants.EXPLORE_DEFAULT_AREA_METERS
    }

    override fun fetchDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchSettingsFailureCallback ${apiErrorCode.description}--->")
    }

    /**
     * On success the cached modules are ordered and split. Routes, Explore, Reports and Diary go
     * to the default menu; custom modules and Events go to the custom menu; other default modules
     * are dropped. Views meta is then refreshed, and the starting module is either the first menu
     * entry, when none is cached, or the cached one via modulesCacheHandling. On failure a retry
     * screen is shown.
     */
    override fun allModulesMetaFetchedWithErrorCode(
            success: Boolean,
            apiErrorCode: ApiErrorCodes?
    ) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - allModulesMetaFetched success  - $success --->" +
                "apiErrorCode-> ${apiErrorCode?.code.toString()} ")
        if (success) {
            // Read synchronously without a callback; !! on the list throws if it is null.
            val modulesList = modulesMetaPresenter.getModulesMeta(null, false, true)
            val orderedList = orderModules(modulesList!!)
            val count = orderedList?.size
            for (i in 0 until count!!) {
                val moduleName = orderedList[i].moduleName
                // A module joins the default menu only when it is a default module and its
                // defModId is one of these four.
                if (((orderedList[i].isDefMod) && (orderedList[i].defModId) == DEF_MOD_ID_ROUTES) ||
                    ((orderedList[i].isDefMod) && (orderedList[i].defModId) == DEF_MOD_ID_EXPLORE) ||
                    ((orderedList[i].isDefMod) && (orderedList[i].defModId) == DEF_MOD_ID_REPORTS) ||
                    ((orderedList[i].isDefMod) && (orderedList[i].defModId) == DEF_MOD_ID_DIARY)
                ) {
                    defMenuModulesMenuIDList.add(orderedList[i].moduleId!!)
                    defMenuModulesMenuNameList.add(moduleName!!)
                    defMenuModulesMenuIconList.add(
                        modulesMetaPresenter.getIconForModule(
                            orderedList[i].moduleId!!
                        )
                    )
                    val moduleMenuItem = MainMenuItem(
                        orderedList[i].moduleId!!,
                        moduleName!!,
                        Constants.MAIN_MENU_ITEM_TYPE_MODULES, modulesMetaPresenter.getIconForModule(
                            orderedList[i].moduleId!!
                        )
                    )
                    MainActivity.getMainInstance()
                        .defModulesMainMenuItemArraylist.add(moduleMenuItem)
                } else {
                    // Of the remaining default modules only Events is listed with the custom modules
                    if (orderedList[i].isDefMod && (orderedList[i].defModId != DEF_MOD_ID_EVENTS))
                    {
                        continue
                    }
                    customModulesMenuNameList.add(moduleName!!)
                    customModulesMenuIDList.add(orderedList[i].moduleId!!)
                    customModulesMenuIconList.add(
                        modulesMetaPresenter.getIconForModule(
                            orderedList[i].moduleId!!
                        )
                    )

                    val moduleMenuItem = MainMenuItem(
                        orderedList[i].moduleId!!,
                        moduleName!!,
                        Constants.MAIN_MENU_ITEM_TYPE_MODULES,
                        modulesMetaPresenter.getIconForModule(orderedList[i].moduleId!!)
                    )
                    MainActivity.getMainInstance()
                        .customModulesMainMenuItemArraylist.add(moduleMenuItem)
                }
            }
            // Only custom-menu IDs go into the activity's module ID list.
            mainActivity.moduleIdList.addAll(customModulesMenuIDList)
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -  allModulesMetaFetched customModulesMenuNameList module name  - ${customModulesMenuNameList.joinToString(separator = ",",prefix = "-",postfix = "-")}" +
                    " --->  ")

            if(explorePresenter != null)
                explorePresenter.defaultExploreViewsSelection()

            // Refreshes all views meta without a callback before the starting module's fields are
            // fetched.
            viewsMetaPresenter.fetchAllViewsMetaData(null, true, true)

            // No module id cached yet
            if ((longTypeCheck) == lastVisitedModuleIDFromCache) {
                // The first custom module wins when all three custom lists are filled; if any of
                // them is empty, the first default module is taken instead.
                if ((customModulesMenuIDList.size == 0) || (customModulesMenuNameList.size == 0) || (customModulesMenuIconList.size == 0)) {
                    selectedModMenuItem.mainMenuItemID = defMenuModulesMenuIDList[0]
                    selectedModMenuItem.mainMenuItemName = defMenuModulesMenuNameList[0]
                    selectedModMenuItem.mainMenuItemIcon = defMenuModulesMenuIconList[0]
                } else {
                    selectedModMenuItem.mainMenuItemID = customModulesMenuIDList[0]
                    selectedModMenuItem.mainMenuItemName = customModulesMenuNameList[0]
                    selectedModMenuItem.mainMenuItemIcon = customModulesMenuIconList[0]
                }
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -  allModulesMetaFetched -> if moduleid in pref is null - fetchViewsMetaForModule, fetchAllFieldsMetaData, updateModuleMenu ---> ")
                // Its callback, allFieldsMetaFetched, rebuilds the sort lists for the module just
                // chosen.
                fieldsMetaPresenter.fetchAllFieldsMetaData(this, false)
                mainActivity.updateModuleMenu()
            } else {
                RouteIQLogger.log(0, "TEMP_LOGS","<--- $TAG - allgetPoresMetaFetched -> if moduleid in pref is non-null - modulesCacheHandling--->")
                // A cached module is restored by the activity, then modules, fields, settings,
                // plan and user meta are all requested again.
                mainActivity.modulesCacheHandling()
                modulesMetaPresenter.getModulesMeta(this, true, true)
                fieldsMetaPresenter.fetchAllFieldsMetaData(this, true)
                fetchSettingsApi()
                fetchPlanApi()
                fetchUserMeta()
            }
        } else { // Failure
            val integer: Int? = null
            RouteIQLogger.log(0, "TEMP_LOGS","<--- $TAG - showRetryScreen when allModulesMetaFetched returned false  (failure) apiErrorCode -> ${apiErrorCode?.code.toString()}--->")
            // Codes -1 and 630 show the poor-connection texts. Every other code, 904 included,
            // ends in the generic retry texts; those branches differ only in their log line.
            if ((apiErrorCode != null && apiErrorCode.code == -1) || (apiErrorCode != null && apiErrorCode.code == 630)) {
                RouteIQLogger.log(0, "TEMP_LOGS","<--- $TAG - showRetryScreen when allModulesMetaFetched returned(failure)  before showRetryScreen apiErrorCode => ${apiErrorCode.code.toString() + ""}  --->")
                mainActivity.showRetryScreen(
                    true,
                    RIQStringsConstants.getInstance().POOR_INTERNET_CONNECTION_TITLE,
                    RIQStringsConstants.getInstance()
                        .POOR_INTERNET_CONNECTION_DESCRIPTION
                )
            } else if (apiErrorCode != null && apiErrorCode.code != 904) {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - allModulesMetaFetched api failure without code 904 -showRetryScreen apiErrorCode => ${apiErrorCode.code.toString() + ""}  --->")
                mainActivity.showRetryScreen(
                    true,
                    RIQStringsConstants.getInstance().RETRY_TITLE,
                    RIQStringsConstants.getInstance().RETRY_DESCRIPTION
                )
            } else {
                mainActivity.showRetryScreen(
                    true,
                    RIQStringsConstants.getInstance().RETRY_TITLE,
                    RIQStringsConstants.getInstance().RETRY_DESCRIPTION
                )
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - allModulesMetaFetched api failure with code 904 showRetryScreen apiErrorCode => ${apiErrorCode?.code ?: integer}  --->")
            }
        }
    }

    /**
     * Sorts the given list in place by defaultModuleID, highest first, then moves Diary ahead of
     * Routes when the sort left Diary later, and returns the same list object. For example, with
     * Routes at index 1 and Diary at index 3 the two swap, giving Diary at 1 and Routes at 3.
     */
    private fun orderModules(modules: ArrayList<ModulesMeta>): ArrayList<ModulesMeta> {
        if (modules.size > 1) {
            modules.sortByDescending { it.defaultModuleID }
        }

        // Swapping Routes with Diary
        var e: MutableIterator<ModulesMeta> = modules.iterator()
        // Index of the first Routes entry, or -1 when there is none.
        var first = 0
        var last = -1
        while (e.hasNext()) {
            val id = e.next()
            if (id.defaultModuleID == Constants.DEF_MOD_ID_ROUTES) {
                last = first
                break
            }
            first++
        }

        // The second pass finds the first Diary entry the same way.
        e = modules.iterator()
        first = 0
        var last1 = -1
        while (e.hasNext()) {
            val id = e.next()
            if (id.defaultModuleID != null && id.defaultModuleID == Constants.DEF_MOD_ID_DIARY) {
                last1 = first
                break
            }
            first++
        }
        // Swapping only when Diary comes later keeps an order that already has Diary first.
        if(last != -1 && last1 != -1 && last1 > last)
            Collections.swap(modules, last, last1)

        return modules
    }

    /**
     * On failure the previous sort lists stay in place.
     */
    override fun allFieldsMetaFetched(success: Boolean) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -  allFieldsMetaFetched - $success  ---> ")
        if (success) {
            getSortableFieldsForSelectedModule()
        }
    }

    /**
     * !! throws when no module name has been stored for the current account.
     */
    val lastVisitedModuleNameFromCache: String
        get() = SharedPrefUtil.getString(
            AppUtil.getPrefDefaultKey()
                .toString() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY
        )!!

    /**
     * Compared with longTypeCheck (0L) in allModulesMetaFetchedWithErrorCode to decide whether a
     * module was cached.
     */
    val lastVisitedModuleIDFromCache: Long
        get() = SharedPrefUtil.getLong(
            AppUtil.getPrefDefaultKey()
                .toString() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY
        )

    /**
     * The key is "<account key>_<module id>_<view id key>", so each module keeps its own last
     * view.
     */
    val lastVisitedViewIDFromCache: Long
        get() = getLastVisitedViewIDFromCache(selectedModMenuItem.mainMenuItemID)

    fun getLastVisitedViewIDFromCache(moduleId: Long?): Long {
        return SharedPrefUtil.getLong(
            AppUtil.getPrefDefaultKey()
                .toString() + "_" + moduleId  + "_" + Constants.LAST_VISITED_VIEW_ID_KEY
        )
    }

    val lastVisitedViewNameFromCache: String?
        get() = SharedPrefUtil.getString(
            AppUtil.getPrefDefaultKey()
                .toString() + "_" +selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY
        )

    /**
     * Unlike the other cache keys, this one is built from the module and view names, with no
     * account prefix.
     */
    val lastVisitedSortByNameFromCache: String?
        get() = SharedPrefUtil.getString(
            selectedModMenuItem.mainMenuItemName + "_" + selectedViewMenuItem.mainMenuItemName + "_" + Constants.LAST_VISITED_SORTBY_NAME_KEY
        )


    /**
     * Rebuilds the sort lists from the selected module's sortable fields. A field without an ID or
     * name throws a NullPointerException that is caught and logged, leaving the fields added
     * before it. The None entry with ID 0 is then put at index 0, matching the 0L ID that means no
     * sort.
     */
    fun getSortableFieldsForSelectedModule() {
        selectedModuleSortIDList.clear()
        selectedModuleSortNameList.clear()

        // A module missing from allModules leaves sortableFields null, so only the None entry is
        // added.
        val module = modulesMetaPresenter.allModules[selectedModMenuItem.mainMenuItemID]

        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  getSortableFieldsForSelectedModule called$module--->")

        var sortableFields: ArrayList<FieldsMeta>? = null

        if (module != null) {
            sortableFields = fieldsMetaPresenter.getSortableFieldsFor(module)
        }

        try {
            sortableFields?.forEach { field ->
                selectedModuleSortIDList.add(field.ID!!)
                selectedModuleSortNameList.add(field.fieldName!!)
            }
        }
        catch (e: NullPointerException) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG -  getSortableFieldsForSelectedModule - exception  ${e.printStackTrace()} --->")
        }

        selectedModuleSortIDList.add(0, 0)
        selectedModuleSortNameList.add(0, RIQStringsConstants.instance.NONE)
    }



    /**
     * Fills the view lists for the selected module from the cached views meta. If no last view
     * name is stored for the module, it stores a default: the upcoming routes view for Routes, the
     * first view otherwise. A module with no views sets the selected view's name to None.
     */
    fun getViewsForSelectedModule() {

        RouteIQLogger.log(0, "TEMP_LOGS", "   --->${MainActivity.TAG}<--- viewsCacheHandling() ~  flow viewName > ${MainActivity.mainPresenter.lastVisitedViewIDFromCache}}")
        MainActivity.mainPresenter.selectedModuleFiltersNameList.clear()
        MainActivity.mainPresenter.selectedModuleFiltersIDList.clear()
        MainActivity.mainPresenter.selectedModuleFiltersCategoryList.clear()
        // Read from the views presenter without a callback; this is the same call
        // fetchModuleRecordsFailureCallback makes with named arguments.
        val viewsList = viewsMetaPresenter.fetchViewMetaDataForModule(null, selectedModMenuItem.mainMenuItemID!!, false, true)

        if (viewsList != null && viewsList.isNotEmpty()) {

            for (item in viewsList) {
                MainActivity.mainPresenter.selectedModuleFiltersNameList.add(item.viewName!!)
                MainActivity.mainPresenter.selectedModuleFiltersIDList.add(item.viewId!!)
                MainActivity.mainPresenter.selectedModuleFiltersCategoryList.add(item.viewCategory.toString())
            }

        } else {
            selectedViewMenuItem.mainMenuItemName = RIQStringsConstants.instance.NONE
        }

        // Runs only when this module has no stored view name, so a view chosen earlier is never
        // overwritten.
        if (SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY) == null) {
            // If no view carries the upcoming routes system name, nothing is stored.
            if (isSelectedModuleRoutes() == true) {
                // Routes module defaults to the upcoming routes view
                viewsList?.forEach { viewMeta ->
                    if (viewMeta.systemName != null && viewMeta.systemName.equals(Constants.RIQ_VIEW_UPCOMING_ROUTES_SYSTEM_NAME)) {
                        RouteIQLogger.log(0, "TEMP_LOGS", "<---${TAG}  -getViewsForSelectedModule() Routes module - views set  updateFilterMenu-----> ${viewMeta.viewName}")
                        SharedPrefUtil.put(AppUtil.getPrefDefaultKey() + "_" + selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY, viewMeta.viewName!!)
                        SharedPrefUtil.put(AppUtil.getPrefDefaultKey() + "_" + selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_ID_KEY, viewMeta.viewId!!)
                    }
                }
            } else {
                if (MainActivity.mainPresenter.selectedModuleFiltersNameList.size != 0 && MainActivity.mainPresenter.selectedModuleFiltersIDList.size != 0) {
                    SharedPrefUtil.put(AppUtil.getPrefDefaultKey() + "_" + selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY, MainActivity.mainPresenter.selectedModuleFiltersNameList[0])
                    SharedPrefUtil.put(AppUtil.getPrefDefaultKey() + "_" + selectedModMenuItem.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_ID_KEY, MainActivity.mainPresenter.selectedModuleFiltersIDList[0]!!)
                }
            }
        }
    }


    /**
     * Runs the reload that loadingListFragment or loadDiaryListFragment put off while record
     * details covered the frame.
     */
    fun consumePendingListFragmentReloadIfAny() {
        if (pendingListFragmentReload) {
            // Applies queued transactions first, so the frame lookup sees what is left after any
            // back-stack pop that is still pending.
            mainActivity.supportFragmentManager.executePendingTransactions()
            // A routes screen in the frame keeps the reload pending
            if (mainActivity.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) !is RIQRoutesFragment) {
                // The flag is cleared before reloading. If details still cover the frame, the load
                // methods set it again.
                pendingListFragmentReload = false
                if (MainActivity.isDiary()) {
                    loadDiaryListFragment(diaryListing)
                    return
                }
                loadingListFragment()
                return
            }
        }
    }

   /**
    * Replaces the sheet's frame with a new list fragment holding recordsListing, typed as routes,
    * deals or plain records. If record details cover the frame, the load is deferred through
    * pendingListFragmentReload instead.
    */
   fun loadingListFragment() {
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - loadListFragment called")
        if (mainActivity.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - loadListFragment deferred, frame covered by RIQRecordDetailsFragment")
            pendingListFragmentReload = true
            return
        }
        listFragment = RIQRecordsListFragment()
        val args = Bundle()
        val selectedModule = modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID!!)
        // The routes type needs module meta with a default-module flag and the Routes default ID.
        // Deals is matched by either the CRM API name or the CRM module name.
        if (selectedModule?.isDefMod != null && isSelectedModuleRoutes() == true) {
            args.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.ROUTES)
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - loadListFragment called for Routes-->")
        } else if (modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID!!)?.crmModuleApiName == Constants.DEALS || modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID!!)?.crmModuleName == Constants.DEALS) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - DF loadListFragment called for Deals-->")
            args.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.DEALS)
        } else {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - DF loadListFragment called for Records--->")
            args.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.RECORDS)
        }
        args.putSerializable(Constants.RECORDS_LIST, recordsListing)
        listFragment?.arguments = args
        // commitAllowingStateLoss lets the swap go through after the activity's state is saved; a
        // finishing activity gets no transaction.
        if (!mainActivity.isFinishing) {
            mainActivity.supportFragmentManager.beginTransaction().replace(R.id.records_listing_bottom_sheet_frame, listFragment as Fragment, listFragment?.TAG)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Unlike loadingListFragment, this does not check whether record details cover the frame. It
     * always replaces the frame with the nearby results and hides the route CTA.
     */
    private fun loadNearbyListFragmentForSwitchedModule() {

        listFragment = RIQRecordsListFragment()
        val args = Bundle()
        args.putSerializable(Constants.RECORDS_LIST, nearby_recordsListing)
        args.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.NEAR_ME)
        listFragment?.arguments = args
        if (!mainActivity.isFinishing) {
            mainActivity.supportFragmentManager.beginTransaction().replace(R.id.records_listing_bottom_sheet_frame, listFragment as Fragment, listFragment?.TAG)
                .commitAllowingStateLoss()
        }

        mainActivity.hideRouteActionCTA()

    }

    /**
     * Reports on the nearby list in nearby mode and on the near-me list otherwise.
     */
    fun hasNearbyResults(): Boolean =
        if (MainActivity.isNearby()) nearby_recordsListing.isNotEmpty() else nearme_recordsListing.isNotEmpty()




    /**
     * Re-shows the near-me or nearby results in the existing list fragment. Only a fragment
     * already present under the list fragment's tag is reused; without one nothing happens.
     */
    fun showNearMeListFragment() {
        mainActivity.enablePagination(false)

            val freshPending = if (MainActivity.isNearby()) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -  showNearMeListFragment NEARBY --->")
                nearby_recordsListing
            } else
                nearme_recordsListing


        // A throwaway fragment is created only to read its TAG for the lookup.
        val list = MainActivity.mainInstance.supportFragmentManager.findFragmentByTag(RIQRecordsListFragment().TAG)
        val listFragment = if (list is RIQRecordsListFragment) list else null

        if (listFragment == null)
            return


        // The new arguments replace the fragment's old ones before it is rebuilt.
        val listingArgs = Bundle()
        listingArgs.putSerializable(Constants.RECORDS_LIST, freshPending)
        listingArgs.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.NEAR_ME)
        listFragment.arguments = listingArgs

        // Two separate transactions: the detach commits first, then the attach. An added fragment
        // is therefore torn down and rebuilt with the new arguments, while one that is not added
        // is only attached.
        val ft1 = MainActivity.mainInstance.supportFragmentManager.beginTransaction()
        val ft2 = MainActivity.mainInstance.supportFragmentManager.beginTransaction()


        // Detach and re-attach so the fragment rebuilds with the new arguments
        if (listFragment.isAdded) {
            ft1.detach(listFragment).commit()
        }

        ft2.attach(listFragment).commit()


    }

    /**
     * Builds a details fragment from the fetched field map and places it. Opened from the routes
     * screen and not from search, it shows as a dialog. Otherwise it goes into the sheet's frame:
     * details already there only half-expand the sheet, and new details replace the frame over a
     * listing or route underlay, going on the back stack under "RIQRecordDetailsFragment". A
     * search-opened record first pops any details already in the sheet.
     */
    fun recordDetailsFragmentHandler(
        moduleId: Long?, recordId: Long?, recordName: String?, recordType: String?,
        recordDetailsHashmap: LinkedHashMap<String, String>, isMinimalMode: Boolean = false,
        openedFromSearch: Boolean = false, searchRecord: Records? = null
    ) {
        RouteIQLogger.log(0, "TEMP_LOGS",
            "<--- $TAG -  recordDetailsFragmentHandler called---> ${mainActivity.selectedMarkerID} $recordId")

        // The routes screen keeps its own marker selection, so only other callers record the
        // selected marker; a null ID is stored as 0.
        if(!mainActivity.isFromRoutesFrgmnt){
            mainActivity.selectedMarkerID = recordId ?: 0L
        }else{
            RIQRoutesFragment.routesFragmentInstance?.hideProgress()
        }
        var recordDetailsFragment: RIQRecordDetailsFragment
        val bundle = Bundle()
        if (recordName != null) {
            bundle.putString(Constants.RECORD_NAME_KEY, recordName)
        }
        if (moduleId != null) {
            bundle.putLong(Constants.MODULE_ID_KEY, moduleId)
        }
        // The record ID travels under ROUTE_ID_KEY for every record type.
        if (recordId != null) {
            bundle.putLong(Constants.ROUTE_ID_KEY, recordId)
        }
        bundle.putSerializable(Constants.RECORD_DETAILS_HASHMAP_ARG, recordDetailsHashmap)
        bundle.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, recordType)

        // Minimal mode for the details screen
        if (isMinimalMode) {
            bundle.putBoolean(Constants.RECORD_DETAILS_MINIMAL_MODE_KEY, true)
        }
        // Track whether the details were opened from a search result.
        if (openedFromSearch) {
            bundle.putBoolean(Constants.RECORD_DETAILS_OPENED_FROM_SEARCH_KEY, true)
        }
        if (searchRecord != null) {
            // The search record is stored as the serializable copy that toSerializableCopy makes.
            bundle.putSerializable(Constants.RECORD_DETAILS_SEARCH_RECORD_KEY, searchRecord.toSerializableCopy())
        }
        recordDetailsFragment = RIQRecordDetailsFragment()
        recordDetailsFragment.arguments = bundle
        MainActivity.getMainInstance()?.hideSwipeBtnAndExtendedFabsonMap()

        // Suppress map auto-framing triggered by the imminent search selection.
        if (openedFromSearch) {
            MainActivity.getMainInstance()?.suppressBoundsFitForSearchSelection = true
        }

        // If opening record details from search while a record details fragment is already in the sheet, replace it immediately.
        val sheetFragmentForReplacement = MainActivity.getMainInstance()?.supportFragmentManager
            ?.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        // Search-opened details over existing details replace them at once: the old entry is
        // popped inclusively and executed synchronously, and the replacing flags are true only
        // while that pop runs.
        if (openedFromSearch && sheetFragmentForReplacement is RIQRecordDetailsFragment) {
            // Mark search-opened replacement while swapping the details.
            MainActivity.getMainInstance()?.isReplacingSearchOpenedDetails = true
            // Mark minimal-mode replacement
            if (isMinimalMode) {
                MainActivity.getMainInstance()?.isReplacingMinimalModeMarker = true
            }
            MainActivity.getMainInstance()?.supportFragmentManager?.popBackStack(
                "RIQRecordDetailsFragment",
                androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            MainActivity.getMainInstance()?.supportFragmentManager?.executePendingTransactions()
            MainActivity.getMainInstance()?.isReplacingSearchOpenedDetails = false
            MainActivity.getMainInstance()?.isReplacingMinimalModeMarker = false
        }

        // Looks up any details fragment by tag, including one shown as a dialog.
        var fragmentManager = MainActivity.getMainInstance()?.supportFragmentManager
        var isDetailsFragmntExist = fragmentManager?.findFragmentByTag(
            "RIQRecordDetailsFragment"
        )

        RouteIQLogger.log(0, "TEMP_LOGS",
            "<--- $TAG -  1 recordDetailsFragmentHandler ${isDetailsFragmntExist == null}--> ")

        // From the routes screen the details open as a dialog on top, the sheet is left untouched
        // and isFromRecordsList is false.
        if(isDetailsFragmntExist == null && mainActivity.isFromRoutesFrgmnt && !openedFromSearch){
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -  1 recordDetailsFragmentHandler called isFromRoutesFrgmnt true---> ")
            recordDetailsFragment.isFromRecordsList = false
            detailsFragment = recordDetailsFragment
            recordDetailsFragment.show(MainActivity.getMainInstance()?.supportFragmentManager!!, "RIQRecordDetailsFragment")
            return
        }


        // Every path below places the fragment in the sheet, so it is marked as coming from the
        // records list.
        recordDetailsFragment.isFromRecordsList = true

        var currentFragmentInSheet = MainActivity.getMainInstance()?.supportFragmentManager
            ?.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        // Add the fragment inside the container in the Bottom Sheet
        if (currentFragmentInSheet is RIQRecordDetailsFragment) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG -  2 FFF else recordDetailsFragmentHandler called isFromRoutesFrgmnt  ---> ")
            MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        } else {
            // If a record details fragment already exists and is added, only expand the sheet instead of adding another.
            fragmentManager = MainActivity.getMainInstance()?.supportFragmentManager
            isDetailsFragmntExist = fragmentManager?.findFragmentByTag("RIQRecordDetailsFragment")
            // A search-opened record is also added when a tagged details fragment exists but is
            // not added.
            val skipAdditionBecauseSingletonSearchOpened = openedFromSearch && (isDetailsFragmntExist != null) && !(isDetailsFragmntExist?.isAdded ?: false)
            if (isDetailsFragmntExist == null || skipAdditionBecauseSingletonSearchOpened) {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - Adding RecordDetailsFragment --->")
                detailsFragment = recordDetailsFragment

                val managerSheetFragment = fragmentManager?.findFragmentById(R.id.records_listing_bottom_sheet_frame)
                val isRouteUnderlay = managerSheetFragment is RIQRoutesFragment
                // True when the frame holds a routes or details fragment that was itself opened
                // from search.
                val currentBottomSheetUnderlay = when (managerSheetFragment) {
                    is RIQRoutesFragment -> managerSheetFragment.openedFromSearch
                    is RIQRecordDetailsFragment -> managerSheetFragment.openedFromSearch
                    else -> false
                }
                // A routes fragment in the frame gives PRESERVED_ROUTE, or DISPLACED_ROUTE when
                // that routes fragment was opened from search; anything else gives LISTING.
                recordDetailsFragment.underlay = if (!isRouteUnderlay) {
                    RIQRecordDetailsFragment.Underlay.LISTING
                } else if (currentBottomSheetUnderlay) {
                    RIQRecordDetailsFragment.Underlay.DISPLACED_ROUTE
                } else {
                    RIQRecordDetailsFragment.Underlay.PRESERVED_ROUTE
                }
                // If opened from search, mark as search-opened
                if (openedFromSearch) {
                    mainActivity.isReplacingSearchOpenedDetails = true
                }
                // Guard map camera fit for search-opened details over a preserved route.
                if (openedFromSearch && recordDetailsFragment.underlay == RIQRecordDetailsFragment.Underlay.PRESERVED_ROUTE) {
                    mainActivity.isCoveringRouteWithSearchRecord = true
                }

                // A search-opened underlay is popped off the back stack immediately, so the new
                // details replace it instead of stacking on it.
                if (currentBottomSheetUnderlay) {
                    // Displace the nested details entry.
                    fragmentManager?.popBackStackImmediate()
                }

                // Ensure the underlying fragment (Routes/Records) is visible
                // if it exists and we are opening the details fragment on top of it.
                if (managerSheetFragment != null && !currentBottomSheetUnderlay && managerSheetFragment.isHidden) {
                    fragmentManager?.beginTransaction()?.show(managerSheetFragment)?.commit()
                }

                // The back-stack name matches the name popped above for search replacements.
                fragmentManager?.beginTransaction()?.replace(
                    R.id.records_listing_bottom_sheet_frame, recordDetailsFragment,
                    "RIQRecordDetailsFragment"
                )?.addToBackStack("RIQRecordDetailsFragment")?.commit()

                // Running the commit synchronously lets the replacing flag be cleared only after
                // the fragment is in place.
                if (openedFromSearch) {
                    // Execute pending transactions to apply commits synchronously.
                    fragmentManager?.executePendingTransactions()

                    // Reset replacingSearchOpenedDetails synchronously.
                    mainActivity.isReplacingSearchOpenedDetails = false
                }

                // Always cleared after the add, whatever it was set to above.
                mainActivity.isCoveringRouteWithSearchRecord = false
            }
            else{
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - RecordDetailsFragment already exists --->")
                // The existing details fragment is reused; only the sheet state changes.
                MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
        }

        mainActivity.horizontalProgressBar?.visibility = android.view.View.GONE
    }

    /**
     * Tells the diary fragment and the list fragment, whichever exist, that their listings
     * changed; the message goes only to the list fragment.
     */
    fun notifyRecordListingFragment(message: String) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_NULL_WARN, "   --->${TAG}<---CFlow notifyRecordListingFragment ~ diaryListFragment }" )
        if (diaryListFragment != null && diaryListFragment!=null) {
            diaryListFragment?.notifyListing()
        }
        if (listFragment != null) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_NULL_WARN, "   --->${TAG}<--CFlow- notifyRecordListingFragment ~ listFragment }" )
            listFragment!!.handleNotifyListingChange(message)
        }
    }

    /**
     * Progress and disabled clicks stay until one of the saved-filter callbacks runs. !! on the
     * module and view IDs means both must be selected.
     */
    fun fetchSavedFilters() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - fetchSavedFilters called --->")

        mainActivity.showProgressBar()
        toggleClickOnAPICall(false)

        dataRepository.fetchSavedFilters(this, selectedModMenuItem!!.mainMenuItemID!!, selectedViewMenuItem!!.mainMenuItemID!!)
    }

    override fun fetchSavedFiltersSuccessCallback(savedFiltersList: ArrayList<SavedFilter>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_SUC, "<--- $TAG - fetchSavedFiltersSuccessCallback - savedFiltersList size: ${savedFiltersList.size} --->")

        mainActivity.hideProgressBar()
        toggleClickOnAPICall(true)

        // Clearing and refilling keeps the same list object that openSavedFiltersFragment then
        // puts in the bundle.
        savedFiltersArrayList.clear()
        savedFiltersArrayList.addAll(savedFiltersList)
        openSavedFiltersFragment()
    }

    override fun fetchSavedFiltersFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL, "<--- $TAG - fetchSavedFiltersFailureCallback - apiErrorCode: $apiErrorCode --->")

        mainActivity.hideProgressBar()
        toggleClickOnAPICall(true)
    }

    /**
     * Chooses the fetch for the current mode in a fixed priority, so an active colour view wins
     * over near-me and filtering, for example. The page tokens go only to the colour-view,
     * filtered and all-records branches; diary and near-me fetch without them.
     */
    fun fetchRecordsForAllRecordFetchTypes(
        previousPageToken: String? = null,
        nextPageToken: String? = null
    ) {

        isLocationUpdated = false
        // 0.Diary
        if (MainActivity.isDiary()){
            val date = mainActivity.currentlySelectedDate
            // !! throws when no diary date has been selected.
            fetchDiaryRecords(date!!)
            return
        }
        // 1.Color View & Sub Color View
        if (MainActivity.getColorViewsController().selectedColorView != null) {
            MainActivity.getColorViewsController()
                .fetchColorViewRecordsBasedOnFetchType(previousPageToken,nextPageToken)
            return
        }

        // 2.NearMe & NearBy
        if (mainActivity.nearme_clicked == true) {
            nearMeAndNearByAction()
            return
        }

        // 3.Filtered records
        if (mainActivity.filterby_clicked == true) {
            // The sorted fetch runs when the sort ID is null or anything but 0L. An ID of exactly
            // 0L means no sort and uses the plain filtered fetch.
            if (selectedSortMenuItem?.mainMenuItemID == null
                || selectedSortMenuItem?.mainMenuItemID != 0L
            ) {
                //Sort by record
                fetchFilteredAndSortedRecords(previousPageToken, nextPageToken)
                return
            }

            fetchFilteredRecords(previousPageToken, nextPageToken)
            return
        }

        // 4.All records
        fetchRecords(previousPageToken, nextPageToken)
    }



    fun isRecordsFetching(): Boolean {
        return isRecordsFetching
    }

    fun setRecordsFetching(isRecordsFetching: Boolean) {
        this.isRecordsFetching = isRecordsFetching
    }


    /** Fetch records for the selected module and view */
    fun fetchRecords(previousPageToken:String? = null, nextPageToken:String? = null) {
        // Clears the select-all state and empties the listing and map (only the listing for
        // Routes). It then locks paging and menus and requests either route records or module
        // records, sorted when a sort field other than 0L is chosen. The callbacks unlock the UI.
        mainActivity.interChangeSelectAllFabColors(false)
        // Module meta handed to the delayed geocode banner
        var modulesMeta: ModulesMeta? = null
        val selectedModuleSelectedId = if(selectedModMenuItem.mainMenuItemID != null) {
            modulesMeta = modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID)
            selectedModMenuItem.mainMenuItemID
        } else null

        // Anything but the Routes default module clears listing and map. Routes keeps the map,
        // empties the listing and shows the listing frame with the lasso and select-all hidden.
        if(!(modulesMetaPresenter.getModuleFor(selectedModuleSelectedId)?.isDefMod != null && isSelectedModuleRoutes() != null && isSelectedModuleRoutes()!!)){
            clearListingAndMap()
        } else {
            if(MainActivity.bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED){
                MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }else if(MainActivity.bottomSheetBehavior?.state == BottomSheetBehavior.STATE_HALF_EXPANDED){
                MainActivity.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
            mainActivity.bottomsheetRecordListingFrame.visibility = View.VISIBLE
            RouteIQLogger.log(0, RouteIQLogger.RIQ_API_FAIL,"<--- $TAG - fetchRecords if Routes   hidelasso>")
            MainActivity.mainInstance.hideLassoAndSelectAllFabs()
            recordsListing.clear()
            notifyRecordListingFragment("")
        }

        // Locks pagination clicks and the module and filter menus until a callback turns them back
        // on.
        isPaginationClickEnabled = false
        mainActivity.showProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(false)

        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG -  fetchRecords ---selectedPageRecordsRangeFrom, newSelectedPageRecordsRangeTo --> $selectedPageRecordsRangeFrom , $selectedPageRecordsRangeTo--->")

        // Rebuilt from the current range so the bar highlights the label this request covers.
        selectedPageRecordsRangeText = "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"

        // Routes take the route-record fetch with their CTA hidden until the callback. The sort ID
        // is compared with longTypeCheck (0L) to decide whether sort arguments go along.
        if(modulesMetaPresenter.getModuleFor(selectedModuleSelectedId)?.isDefMod != null && isSelectedModuleRoutes() != null && isSelectedModuleRoutes()!!){
            isClickEnabled = false
            if(listFragment != null) {
                mainActivity.overAllCTARelativeLayout?.visibility = View.INVISIBLE
                mainActivity.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
                mainActivity.CTAlayoutRoutes?.visibility = View.GONE
            } else {
                RouteIQLogger.log(0, "RIQ_NULL_WARNING","<--- $TAG listFragment is null --->")
            }
            if(selectedSortMenuItem.mainMenuItemID != longTypeCheck){
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchRecords ---if routes has sort --> ${selectedSortMenuItem.mainMenuItemID} --->")
                dataRepository.fetchRouteRecords(
                    this, selectedModMenuItem.mainMenuItemID!!, selectedPageRecordsRangeFrom, selectedPageRecordsRangeTo,
                    selectedViewMenuItem.mainMenuItemID!!, selectedSortMenuItem.mainMenuItemID!!, selectedModuleSortOrder,
                    selectedOwnerFilterId
                )
            } else {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchRecords ---if routes has no sort --> ${selectedSortMenuItem.mainMenuItemID} --->")
                dataRepository.fetchRouteRecords(
                    this, selectedModMenuItem.mainMenuItemID!!, selectedPageRecordsRangeFrom, selectedPageRecordsRangeTo,
                    selectedViewMenuItem.mainMenuItemID!!, ownerFilterId = selectedOwnerFilterId
                )
            }
        } else {
            // The view's field list is requested before the records.
            viewsMetaPresenter.fetchFieldsForView()
            //If records has sort by, then fetch sort by API
            if(selectedSortMenuItem.mainMenuItemID != longTypeCheck) {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchRecords ---if records has sort --> ${selectedSortMenuItem.mainMenuItemID} --->")
                isRecordsFetching = true
                // Shows the geocode banner only if the response has not arrived within 3000 ms.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isRecordsFetching) {
                        RIQBannerUtil.showOnDemandGeocodeBanner(modulesMeta)
                    }
                    RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - showOnDemandGeocodeBanner delegated to RIQBannerUtil --->")
                }, 3000)
                dataRepository.fetchSortedModuleRecords(this, selectedModMenuItem.mainMenuItemID!!, selectedPageRecordsRangeFrom, selectedPageRecordsRangeTo, selectedViewMenuItem.mainMenuItemID!!, selectedSortMenuItem.mainMenuItemID!!, selectedModuleSortOrder, previousPageToken, nextPageToken, Constants.RECORD_FETCH_TYPE_SORTBY)
            } else {
                RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - fetchRecords ---if records has no sort --> ${selectedSortMenuItem.mainMenuItemID} --->")
                isRecordsFetching = true
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isRecordsFetching) {
                        RIQBannerUtil.showOnDemandGeocodeBanner(modulesMeta)
                    }
                    RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - showOnDemandGeocodeBanner delegated to RIQBannerUtil --->")
                }, 3000)
                dataRepository.fetchRecordsListing(this, selectedModMenuItem.mainMenuItemID!!, selectedPageRecordsRangeFrom, selectedPageRecordsRangeTo, selectedViewMenuItem.mainMenuItemID!!, previousPageToken, nextPageToken, Constants.RECORD_FETCH_TYPE_INDEXEDNAMELIST)
            }
        }
    }

    /**
     * Stores the new page tokens and replaces the listing's contents. Outside near-me and nearby
     * it redraws markers, reloads the list fragment, rebuilds the page labels and unlocks the UI;
     * in those modes it hands over to nearMeAndNearByAction instead.
     */
    override fun fetchModuleRecordsSuccessCallback(moduleId: Long?, paginationTokenInfo_recordsAPIResponseList: Pair<PaginationTokenInfo,ArrayList<Records>>) {
        isRecordsFetching = false
        paginationTokenInfo = paginationTokenInfo_recordsAPIResponseList.first
        val recordsAPIResponseList = paginationTokenInfo_recordsAPIResponseList.second
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---recordsListing --> " + recordsAPIResponseList!!.size + "---> ")
        // Clearing and refilling keeps the same list object rather than creating a new one.
        recordsListing.clear()
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---b.recordsListing --> " + recordsAPIResponseList + "---> ")
        recordsListing.addAll(recordsAPIResponseList)
        if (!MainActivity.isNearMe && !MainActivity.isNearby) {
            mainActivity.clearMap(true)
            mainActivity.loadGroupMarkers(moduleId, recordsListing)
            loadingListFragment()
            // A short page is the last one, so later labels are trimmed; a full page adds labels
            // for the pages after it. For example, with 50 per page and the range starting at 51,
            // a 30-record response leaves "51 - 80" as the last label.
            if (recordsAPIResponseList!!.size < recordsPerPage) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---pageIssue--- recordsAPIResponseList.size < recordsPerPage --- recordsAPIResponseList.size  --> ${recordsAPIResponseList.size}---> ")
                removeAndAddExistingRange(recordsAPIResponseList.size)
            } else if (recordsAPIResponseList.size >= recordsPerPage) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---pageIssue--- recordsAPIResponseList.size >= recordsPerPage --- recordsAPIResponseList.size  --> ${recordsAPIResponseList.size} --->")
                addNewRanges(recordsAPIResponseList.size)
            }
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---pageIssue selectedPageRecordsRangeText  --> $selectedPageRecordsRangeText---> ")

            // A pending filter button state is re-applied after the reload.
            if (mainActivity.isFilterBy) {
                mainActivity.filterByClickHandling()
            }
            mainActivity.hideProgressBar()
            isPaginationClickEnabled = true
            mainActivity.isModuleAndFiltersViewEnabled(true)
            toggleClickOnAPICall(true)
            isRecordsFetching = false
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback isRecordsFetching set to false --->")
            RIQBannerUtil.hideOnDemandGeocodeBanner()
            RIQBannerUtil.checkRecordsForNonMappable(recordsAPIResponseList)
        } else {
            // In near-me or nearby mode the listing is refreshed through the near-me flow instead
            // of being shown as a page.
            nearMeAndNearByAction()
        }
    }

    /**
     * On error code Constants.API_ERROR_CODE_471 it selects the module's first enabled view
     * through the activity's menu handler. It then closes near-me mode if it was on. In every case
     * it reloads the list fragment with the current listing and unlocks paging, menus and clicks.
     */
    override fun fetchModuleRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_FAIL,
            "<--- $TAG - fetchModuleRecordsFailureCallback - apiErrorCode: $apiErrorCode --->"
        )

        if (apiErrorCode.code == Constants.API_ERROR_CODE_471) {
            val viewsList = viewsMetaPresenter.fetchViewMetaDataForModule(
                null,
                selectedModMenuItem.mainMenuItemID!!,
                ignoreCache = false,
                ignoreCallback = true
            )
            // The first view with viewEnabled true, in cached order; with no enabled view there is
            // no switch.
            val defaultEnabledView = viewsList?.let { getFirstEnabledView(it) }
            defaultEnabledView?.let { winner ->
                val viewMenuItem = MainMenuItem(
                    winner.viewId!!,
                    winner.viewName!!,
                    Constants.MAIN_MENU_ITEM_TYPE_VIEWS
                ).apply { mainMenuItemCategory = winner.viewCategory }
                mainActivity.onMenuItemClick(viewMenuItem)
            }
        }
        // !! throws if nearme_clicked is null.
        if(MainActivity.mainInstance.nearme_clicked!!) {
            MainActivity.mainInstance.nearMeCloseAction()
        }

        isRecordsFetching = false
        RIQBannerUtil.hideOnDemandGeocodeBanner()
        loadingListFragment()
        mainActivity.hideProgressBar()
        isPaginationClickEnabled = true
        mainActivity.isModuleAndFiltersViewEnabled(true)
        toggleClickOnAPICall(true)
    }

    /**
     * Counts the records whose non-mappable reason equals Constants.NON_MAPPABLE_REASON.
     */
    fun getNonMappableRecordsCount(recordsList: ArrayList<Records>): Int {
        var count = 0
        for (record in recordsList) {
            if (record.nonMappableReason == Constants.NON_MAPPABLE_REASON) {
                count++
            }
        }
        return count
    }

    /**
     * Returns the first enabled view in list order
     * @param viewsList List of ViewsMeta
     * @return First enabled ViewsMeta, or null if none found
     */
    private fun getFirstEnabledView(viewsList: ArrayList<ViewsMeta>): ViewsMeta? {
        return viewsList.firstOrNull { it.viewEnabled == true }
    }


    // Route and report fetch callbacks, the marker reloading on the map,
    // and the pagination holder factory of MainPresenter.
    override fun fetchRoutesRecordsSuccessCallback(
        paginationTokenInfo_routesAPIResponseList: Pair<PaginationTokenInfo, ArrayList<Records>>
    ) {
        // Stores the page tokens, shows the create-route CTA, keeps at most one page of routes in
        // the listing, reloads the list fragment, rebuilds the page labels and unlocks clicks. A
        // response longer than a page only adds labels for the pages after it.
        paginationTokenInfo = paginationTokenInfo_routesAPIResponseList.first
        val routesAPIResponseList = paginationTokenInfo_routesAPIResponseList.second
        mainActivity.isModuleAndFiltersViewEnabled(true)
        if (listFragment != null) {
            mainActivity?.overAllCTARelativeLayout?.visibility = View.VISIBLE
            mainActivity?.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
            mainActivity?.CTAlayoutRoutes?.visibility = View.VISIBLE
            RouteIQLogger.log(
                0, "RIQ_DATA",
                "<--- $TAG - fetchRoutesRecordsSuccessCallback ---routesAPIResponseList size --> ${routesAPIResponseList.size} --->"
            )
            mainActivity?.CTAlayoutRoutes?.background = ContextCompat.getDrawable(MainActivity.mainInstance, R.drawable.riq_create_routebg)
            mainActivity?.CTAlayoutRoutes?.backgroundTintList = ColorStateList.valueOf(MainActivity.mainInstance.getColor(R.color.createRoutebgColor))
        } else {
            RouteIQLogger.log(
                0,
                "RIQ_NULL_WARNING",
                "<--- $TAG listFragment is null --->"
            )
        }
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG - fetchModuleRecordsSuccessCallback ---recordsListing --> ${routesAPIResponseList.size} --->")
        recordsListing.clear()
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG - fetchModuleRecordsSuccessCallback ---recordsListing --> $routesAPIResponseList --->")
        val tempRecordsListing = arrayListOf<Records>().apply { addAll(routesAPIResponseList) }
        // For example, with 50 per page and 51 routes returned, the listing keeps the first 50 and
        // addNewRanges(51) appends a label for the extra route.
        if(routesAPIResponseList.size >= recordsPerPage){
            recordsListing.addAll(tempRecordsListing.subList(0,recordsPerPage))
        }
        else{
            recordsListing = tempRecordsListing
        }


        MainActivity.mainInstance.clearMap(true)
        // Rebuilt from the range so the bar highlights the label this request covered.
        selectedPageRecordsRangeText = "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"
        loadingListFragment()

        if(routesAPIResponseList.size<recordsPerPage) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchModuleRecordsSuccessCallback ---pageIssue--- recordsAPIResponseList.size < recordsPerPage --- recordsAPIResponseList.size  --> ${routesAPIResponseList.size} --->")
            removeAndAddExistingRange(routesAPIResponseList.size)
        }
        else if(routesAPIResponseList.size >= recordsPerPage){
            addNewRanges(routesAPIResponseList.size)
        }
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG - fetchModuleRecordsSuccessCallback ---pageIssue selectedPageRecordsRangeText  --> ${selectedPageRecordsRangeText} --->")
        if (mainActivity?.isFilterBy == true) {
            mainActivity?.filterByClickHandling()
        }
        mainActivity?.disableSortButton(false)
        mainActivity?.hideProgressBar()
        isPaginationClickEnabled = true
        // Set again here after fetchRecords cleared it before the route request.
        isClickEnabled = true
        listFragment?.checkAndDisableRouteSearchButton()
    }

    /**
     * Restores the route CTA and reloads the list fragment with whatever the listing still holds.
     */
    override fun fetchRoutesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        if (listFragment != null) {
            mainActivity?.overAllCTARelativeLayout?.visibility = View.VISIBLE
            mainActivity?.outerCTACreateAndAddToRoutesLayout?.visibility = View.GONE
            mainActivity?.CTAlayoutRoutes?.visibility = View.VISIBLE
        } else {
            RouteIQLogger.log(
                0,
                "RIQ_NULL_WARNING",
                "<--- $TAG listFragment is null --->"
            )
        }
        RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG -fetchRoutesRecordsFailureCallback () apiErrorCode >  ${apiErrorCode.description}--->")
        loadingListFragment()
        mainActivity?.hideProgressBar()
        isPaginationClickEnabled = true
        mainActivity.isModuleAndFiltersViewEnabled(true)
        isClickEnabled = true
    }

    /**
     * Reports ignore paging. The whole mappable range from Constants.FROM_INDEX_COUNT to
     * Constants.TO_INDEX_COUNT_REPORTS is requested for the selected view, with the pagination bar
     * and count hidden.
     */
    fun fetchReports() {
        viewsMetaPresenter.fieldsListForViews.clear()
        clearListingAndMap()
        mainActivity.enablePagination(false)
        mainActivity.enableNearPaginationCountVisibility(false)
        mainActivity.showProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(false)

        dataRepository.fetchReports(
            this@MainPresenter, selectedViewMenuItem.mainMenuItemID!!,
            Constants.FROM_INDEX_COUNT,
            Constants.TO_INDEX_COUNT_REPORTS,
            Constants.RECORD_FETCH_TYPE_MAPPABLEBULK
        )
    }

    /**
     * Turns the map's values into a list, appends them to recordsListing and keeps them as the
     * reports listing. They are drawn as a heat map or as clusters according to the stored choice,
     * which defaults to true when nothing is stored.
     */
    override fun fetchModuleAllBulkRecordsSuccessCallback(moduleId: Long?, basicrecordDetailsHashMap: HashMap<Long, Records>) {
        val recordsArrayList = ArrayList<Records>()
        for(i in basicrecordDetailsHashMap.entries){
            recordsArrayList.add(i.value)
        }
        // fetchReports emptied this list through clearListingAndMap, so appending fills it afresh.
        recordsListing.addAll(recordsArrayList)
        mainActivity.clearMap(true)
        reportsListing= recordsArrayList
        mainActivity?.reportsSwitchFABHandler(SharedPrefUtil.getBoolean(Constants.RIQ_REPORTS_SELECTED_TYPE,true))
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG -  fetchModuleAllBulkRecordsSuccessCallback method--->updateSubMenuVisibilty called in MP---> ")
        mainActivity?.updateSubMenuVisibility()
        mainActivity.hideProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(true)

    }

    override fun fetchModuleAllBulkRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        mainActivity.hideProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(true)
    }

    /**
     * Redraws markers for the current mode in priority order: nearby results, then near-me results
     * (only when a near-me bound exists), then diary entries, then the plain listing. The map is
     * cleared first only outside lasso, near-me and nearby, and each near mode re-adds its bound
     * and refits.
     */
    fun reloadRecordMarkersOnMap() {
        RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  call BBB ${MainActivity.isNearby()}  ${MainActivity.isNearMe()}-- ${nearby_recordsListing.size} -- ${nearMeBound != null} ")
        if (!MainActivity.lassoPresenter.isLasso && !MainActivity.isNearMe() && !MainActivity.isNearby()) {
            mainActivity.clearMap()
        }
        if (MainActivity.isNearby() && nearby_recordsListing.isNotEmpty()) {
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  nearby ")
            // A colour-view item click draws its own markers, so the group markers are skipped
            // then.
            if (!MainActivity.colorViewsController.fromColorviewItemClick) {
                mainActivity.loadGroupMarkers(selectedModMenuItem.mainMenuItemID, nearby_recordsListing)
            }
            mainActivity.nearmeToolbarTitleTv.text = RIQStringsConstants.instance.NEAR_BY.capitalize()
            mainActivity.nearbyToolbarRecordNameTv.text = nearByRecordName
            mainActivity.nearbyToolbarRecordNameTv.visibility = View.VISIBLE
            mainActivity.nearbyToolbarDot.visibility = View.VISIBLE
            // The bound is re-added because clearing the map removed the shape while the field
            // still holds it.
            reAddNearbyShape(nearByBound)
            // Highlight the selected records' markers
            for (records in mainActivity.selectedRecordsArrayList) {
                // Selected records keep orange markers. Marker IDs follow "<moduleId>_<recordID>",
                // so module 12 and record 345 give "12_345".
                if (MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") != null) {
                    val marker = MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") as ZMarker
                    marker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                    MainActivity.zmapMap.addMarker(marker, false)
                }
            }
            fitToNearMeBounds()
            return
        }
        if (MainActivity.isNearMe() && nearme_recordsListing.isNotEmpty() && nearMeBound != null) {
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  nearme ")
            mainActivity.loadGroupMarkers(selectedModMenuItem.mainMenuItemID, nearme_recordsListing)
            mainActivity.nearmeToolbarTitleTv.text = RIQStringsConstants.instance.NEAR_ME
            mainActivity.nearbyToolbarRecordNameTv.visibility = View.GONE
            mainActivity.nearbyToolbarDot.visibility = View.GONE
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  nearme nearMeBound  ")
            reAddNearbyShape(nearMeBound)
            for (records in mainActivity.selectedRecordsArrayList) {
                if (MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") != null) {
                    val marker = MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") as ZMarker
                    marker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                    MainActivity.zmapMap.addMarker(marker, false)
                }
            }
            fitToNearMeBounds()
            return
        }
        if (diaryListing.isNotEmpty() && MainActivity.isDiary()) {
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<---DRT_issue  reloadRecordMarkersOnMap flow  isDiary   ")
            loadDiaryListing()
            return
        }
        if (recordsListing.isNotEmpty() && !MainActivity.isDiary() && !MainActivity.isNearby() && !MainActivity.isNearMe()) {
            mainActivity.updateSubMenuVisibility()
            RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  recordlisting / ! nearme nearby diary    ")
            if (!MainActivity.colorViewsController.fromColorviewItemClick) {
                mainActivity.loadGroupMarkers(selectedModMenuItem.mainMenuItemID, recordsListing)
            }
            val moduleFor: ModulesMeta? = modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID!!)
            // In the Routes module the map is cleared right after the markers load, so no record
            // markers remain.
            if (moduleFor?.isDefMod != null && isSelectedModuleRoutes() == true) {
                MainActivity.mainInstance.clearMap()
            }
            if (mainActivity.selectedRecordsArrayList.isNotEmpty()) {
                // Outside Routes a selection also shows the sheet's menu and submenu; the selected
                // markers are turned orange in every module.
                if (isSelectedModuleRoutes() == null || !isSelectedModuleRoutes()!!) {
                    RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow  selectedRecordsArrayList & routes ")
                    mainActivity.bottomsheetMenuLayout.visibility = View.VISIBLE
                    mainActivity.bottomsheetSubmenuFrame.visibility = View.VISIBLE
                }
                for (records in mainActivity.selectedRecordsArrayList) {
                    if (MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") != null) {
                        val marker = MainActivity.zmapMap.getMarker("${records.moduleId}_${records.recordID}") as ZMarker
                        marker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
                        MainActivity.zmapMap.addMarker(marker, false)
                    }
                }
            }
            return
        }
        RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- reloadRecordMarkersOnMap flow end  ")
    }

    override fun createPaginationViewHolder(parent: ViewGroup, viewType: Int): PaginationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.riq_pagination_holder_layout, parent, false)
        return PaginationViewHolder(view!!)
    }

    // Pagination bar: binding and coloring its holders, building and trimming the
    // page range labels, and keeping the pagination adapter and scroll listener in sync.
    @Override
    override fun bindPaginationViewHolder(holder: PaginationViewHolder, position: Int) {
        // Sets the label's text and size, its margins by position and its colours, then wires the
        // click: a different label loads that page, and the selected label opens the per-page
        // dialog. A label containing "1 - 0" or "0 - 0" marks an empty result and clears all
        // labels instead of binding.
        var paginationText = paginationTextArrayList[position]
        // Labels longer than 8 characters use the smaller text: "101 - 150" has 9 and gets 10sp,
        // while "1 - 50" has 6 and gets 12sp.
        if(paginationText.length > 8) holder.paginationTextView?.setTextSize(10f) else holder.paginationTextView?.setTextSize(12f)
        holder.paginationTextView?.text = paginationText
        if (!paginationTextArrayList[position].contains("1 - 0") && !paginationTextArrayList[position].contains("0 - 0")) {
            if (position == 0) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - bindPaginationViewHolder margin if first item > ${paginationTextArrayList[position]}--->")
                val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
                lp.marginEnd = mainActivity.resources.getDimension(R.dimen._3sdp).toInt()
                lp.marginStart = mainActivity.resources.getDimension(R.dimen._12sdp).toInt()
                holder.itemView.layoutParams = lp
            } else if (position == paginationTextArrayList.count() - 1) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - bindPaginationViewHolder margin else if last item > ${paginationTextArrayList[position]}--->")
                val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
                lp.marginStart = mainActivity.resources.getDimension(R.dimen._3sdp).toInt()
                // The last label gets an end margin of half the bar's width less half its own, so
                // it can be scrolled to the centre.
                lp.marginEnd = (mainActivity.paginationRecyclerView!!.width / 2) - (holder.itemView.width / 2)
                holder.itemView.layoutParams = lp
            }
            else {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - bindPaginationViewHolder margin else others > ${paginationTextArrayList[position]}--->")
                val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
                lp.marginStart = mainActivity.resources.getDimension(R.dimen._3sdp).toInt()
                lp.marginEnd = mainActivity.resources.getDimension(R.dimen._3sdp).toInt()
                holder.itemView.layoutParams = lp
            }

            // Selection is by text: the label equal to selectedPageRecordsRangeText is painted
            // selected.
            if (paginationTextArrayList[position] == selectedPageRecordsRangeText) {
                paginationHolderColorInversion(holder)
            } else {
                paginationHolderDefaultColor(holder)
            }
            holder.itemView.setOnClickListener {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - holder.itemView clicked --->")
                // Clicks are ignored while a fetch is running; the callbacks set the flag back.
                if (isPaginationClickEnabled) {
                    if (selectedPageRecordsRangeText != paginationTextArrayList[position]) {
                        // The label's text is parsed back into from and to indices, so "51 - 100"
                        // gives 51 and 100, which drive the next fetch.
                        val valuesFromPaginationRange = DataParser.getFromAndToIndexFromPaginationRangeText(paginationTextArrayList[position])
                        selectedPageRecordsRangeFrom = valuesFromPaginationRange[0]
                        selectedPageRecordsRangeTo = valuesFromPaginationRange[1]
                        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - bindPaginationViewHolder OnClick > ${paginationTextArrayList[position]}--->")
                        paginationHolderColorInversion(holder)
                        // Moving to another page drops the current marker selection.
                        MainActivity.mainInstance.selectedRecordsArrayList.clear()
                        val layoutManager = mainActivity.riqPaginationLayoutManager
                        // Scrolls the clicked label to the centre unless it is already the first
                        // fully visible item.
                        if (layoutManager == null || layoutManager.findFirstCompletelyVisibleItemPosition() != position) {
                            mainActivity.riqPaginationLayoutManager?.scrollToPositionWithOffset(
                                /* position = */ position,
                                /* offset = */ (mainActivity.paginationRecyclerView!!.width / 2) - (holder as PaginationViewHolder).itemView.width / 2
                            )
                        }
                        // Routes and diary always fetch by index range and do not use page tokens.
                        if (isSelectedModuleRoutes() == true || isSelectedModuleDiary() == true) {
                            fetchRecordsForAllRecordFetchTypes()
                            return@setOnClickListener
                        }
                        if (paginationTokenInfo == null) {
                            fetchRecordsForAllRecordFetchTypes()
                            return@setOnClickListener
                        }
                        // A missing expiry, one that fails to parse (treated as 0), or one not
                        // later than now counts as expired, and paging restarts from the first
                        // page.
                        if ((paginationTokenInfo?.pageTokenExpiry == null) || ((paginationTokenInfo?.pageTokenExpiry?.let {
                                DateTimeUtil.getMillisecondsFromDate(
                                    it,
                                    Constants.DATETIME_INPUT_FORMAT_YYYY_MM_DD_T_HH_MM_SS_XXX
                                )
                            } ?: 0L) <= System.currentTimeMillis())
                        ) {
                            loadFirstPage()
                            return@setOnClickListener
                        } else {
                            // Moving right sends the next-page token and moving left the previous
                            // one; the position is then remembered for the next click.
                            if (lastSelectedPagePosition < position) {
                                fetchRecordsForAllRecordFetchTypes(
                                    nextPageToken = paginationTokenInfo?.nextPageToken
                                )
                            } else if (lastSelectedPagePosition > position) {
                                fetchRecordsForAllRecordFetchTypes(
                                    previousPageToken = paginationTokenInfo?.previousPageToken
                                )
                            }
                            lastSelectedPagePosition = position
                        }
                    } else {
                        // Tapping the selected label outside the diary opens the per-page count
                        // dialog.
                        if (selectedPageRecordsRangeText == paginationTextArrayList[position] && !MainActivity.isDiary) {
                            showRecordsPerPageSelectionDialog()
                        }
                    }
                }
            }
        }else{
            paginationTextArrayList.clear()
        }
    }

    /**
     * Restarts paging from a single first-page label and fetches it.
     */
    private fun loadFirstPage() {
        resetRangeCount()
        fetchRecordsForAllRecordFetchTypes()
        lastSelectedPagePosition = 0
    }

    @Override
    override fun getRangeCount(): Int {
        return paginationTextArrayList.size
    }

    /**
     * Returns the previously selected holder to default colours and paints this one with a white
     * card and blue highlight text.
     */
    fun paginationHolderColorInversion(holder: PaginationViewHolder) {
        if (selectedPaginationViewHolder != null) {
            paginationHolderDefaultColor(selectedPaginationViewHolder!!)
        }
        selectedPaginationViewHolder = holder
        selectedPaginationViewHolder!!.paginationCardView?.setBackgroundTintList(
            ColorStateList.valueOf(
                mainActivity.getColor(
                    R.color.white
                )
            )
        );
        selectedPaginationViewHolder!!.paginationTextView?.setTextColor(
            mainActivity.getColor(
                R.color.riqBlueHighlight
            )
        );
    }

    /**
     * Default colours are a white card tint and black text.
     */
    fun paginationHolderDefaultColor(holder: PaginationViewHolder) {
        holder.paginationCardView?.setBackgroundTintList(
            ColorStateList.valueOf(
                mainActivity.getColor(
                    R.color.white
                )
            )
        );
        holder.paginationTextView?.setTextColor(mainActivity.getColor(R.color.black));
    }

    /**
     * Drops the DataParser paging flags, hides the bar and resets the first-page state. It leaves
     * one label running from Constants.FROM_INDEX_COUNT to the page size for diary or records, so
     * with a from index of 1 and 50 per page the bar holds only "1 - 50". The scroll listener is
     * re-attached at the end.
     */
    fun resetRangeCount() {
        DataParser.moreRecords = null
        DataParser.allViewInDiary = null
        mainActivity.enablePagination(false)
        firstFetch = true
        paginationTextArrayList.clear()
        selectedPageRecordsRangeFrom = Constants.FROM_INDEX_COUNT
        selectedPageRecordsRangeTo = if (MainActivity.isDiary) diaryRecordsPerPage else recordsPerPage
        selectedPageRecordsRangeText = "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"
        paginationTextArrayList.add(selectedPageRecordsRangeText)
        lastSelectedPagePosition = 0
        notifyPaginationAdapter()
        setPaginationSwipeListener()
    }

    /**
     * Appends labels for pages after the selected one. Up to two labels already after it are
     * removed first, since earlier calls appended them. A diary count fetch adds one label sized
     * by its response. Otherwise a response larger than a page adds a label for the overflow, and
     * DataParser.moreRecords adds one more label a page after the last.
     */
    fun addNewRanges(recordsAPIResponseListSize: Int) {
        val pagePerCount = if (MainActivity.isDiary) diaryRecordsPerPage else recordsPerPage
        val selectedPageIndex = paginationTextArrayList.indexOf(selectedPageRecordsRangeText)
        // Removal goes from the higher index down, so the lower index is still valid when it is
        // removed.
        if (paginationTextArrayList.size == selectedPageIndex + 3) {
            paginationTextArrayList.removeAt(selectedPageIndex + 2)
            paginationTextArrayList.removeAt(selectedPageIndex + 1)
        } else if (paginationTextArrayList.size == selectedPageIndex + 2) {
            paginationTextArrayList.removeAt(selectedPageIndex + 1)
        }
        // Count-fetch example with 20 per page: a selected "1 - 20" and a 7-record response give
        // "21 - 27".
        if (MainActivity.isDiary && isCountFetch) {
            val newFrom1 = selectedPageRecordsRangeFrom + diaryRecordsPerPage
            val newTo1 = newFrom1 + recordsAPIResponseListSize - 1
            val newRange = "$newFrom1 - $newTo1"
            paginationTextArrayList.add(newRange)
        } else {
            // With 50 per page and the range at 1, a 100-record response adds "51 - 100", a
            // 51-record response adds "51 - 51", and an exactly-50 response adds nothing here.
            if (recordsAPIResponseListSize - pagePerCount > 0) {
                val newFrom1 = selectedPageRecordsRangeFrom + pagePerCount
                val newTo1 = selectedPageRecordsRangeFrom + recordsAPIResponseListSize - 1
                val newRange1 = "$newFrom1 - $newTo1"
                paginationTextArrayList.add(newRange1)
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onScrollStateChanged > addNewRanges > newRange 1 - $newFrom1 - $newTo1--->")
            }
            // For the diary this extra label is skipped while the first label is selected, because
            // fetchDiaryRecords already asks for one page extra on the first page. For example, a
            // last label of "51 - 100" with 50 per page gives "101 - 150".
            if (DataParser.moreRecords == true && (!MainActivity.isDiary || (selectedPageRecordsRangeText != paginationTextArrayList[0]))) {
                val latestRangeText = paginationTextArrayList[paginationTextArrayList.lastIndex]
                val latestRangeFromIndex = DataParser.getFromAndToIndexFromPaginationRangeText(latestRangeText)
                val newFrom2 = latestRangeFromIndex[0] + pagePerCount
                val newTo2 = latestRangeFromIndex[1] + pagePerCount
                val newRange2 = "$newFrom2 - $newTo2"
                paginationTextArrayList.add(newRange2)
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onScrollStateChanged > addNewRanges > newRange 2 - $newFrom2 - $newTo2")
            }
        }
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onScrollStateChanged >  addNewRanges > 2 paginationTextArrayList.size - ${paginationTextArrayList.size} --->")
        notifyPaginationAdapter()
    }

    /**
     * Makes the page just fetched the last one. The last label starting with "<from> - " and every
     * label after it are removed. A non-empty response adds a label ending at from + size − 1 and
     * updates the range; an empty response steps back to the label before it and refetches that.
     * If no label matches, index stays 0 and every label is removed.
     */
    fun removeAndAddExistingRange(recordsAPIResponseListSize: Int) {
        var index = 0
        val numbringRangeIteratorList = paginationTextArrayList.iterator()
        while (numbringRangeIteratorList.hasNext()) {
            val range = numbringRangeIteratorList.next()
            // The trailing " - " keeps a from index of 1 from matching "11 - 60".
            if (range.startsWith("$selectedPageRecordsRangeFrom - ")) {
                index = paginationTextArrayList.indexOf(range)
            }
        }
        val last = paginationTextArrayList.lastIndex
        if (index <= last) {
            for (i in last downTo index) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - removeAndAddExistingRange > loop index - $i,   - ${paginationTextArrayList[i]}--->")
                paginationTextArrayList.removeAt(i)
            }
        }
        // For example, labels "1 - 50" and "51 - 100" with from 51 and 30 records leave "1 - 50"
        // and "51 - 80".
        if (recordsAPIResponseListSize > 0) {
            val rangeFrom = selectedPageRecordsRangeFrom
            val rangeTo = recordsAPIResponseListSize + selectedPageRecordsRangeFrom - 1
            selectedPageRecordsRangeTo = rangeTo
            selectedPageRecordsRangeText = "$rangeFrom - $rangeTo"
            paginationTextArrayList.add(selectedPageRecordsRangeText)
        } else {
            // For example, an empty response for "51 - 100" removes it, selects "1 - 50" and
            // fetches that page again.
            if (paginationTextArrayList.size != 0) {
                selectedPageRecordsRangeText = paginationTextArrayList[index - 1]
                val latestRangeFromIndex =
                    DataParser.getFromAndToIndexFromPaginationRangeText(selectedPageRecordsRangeText)
                selectedPageRecordsRangeFrom = latestRangeFromIndex[0]
                selectedPageRecordsRangeTo = latestRangeFromIndex[1]
                if (MainActivity.isDiary) {
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -PriLog isDiary fetchDiaryRecords api call =====> --->")
                    fetchDiaryRecords(mainActivity.currentlySelectedDate!!)
                } else {
                    fetchRecords()
                }
            }
        }
        notifyPaginationAdapter()
    }

    /**
     * Rebinds every label, which also reapplies the selected colours.
     */
    fun notifyPaginationAdapter() {
        mainActivity.paginationRecyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Clearing first keeps repeated resets from stacking listeners; !! requires the activity's
     * layout manager to exist.
     */
    fun setPaginationSwipeListener() {
        mainActivity.paginationRecyclerView?.clearOnScrollListeners();
        mainActivity.paginationRecyclerView?.addOnScrollListener(PaginationScrollListener(mainActivity.riqPaginationLayoutManager!!) as RecyclerView.OnScrollListener);
    }

    /**
     * Only fine location is checked. A missing grant asks ZMapsPermissionsManager to request it,
     * and the answer arrives in onPermissionResult.
     */
    fun checkLocationAndStoragePermissions() {

        if (ContextCompat.checkSelfPermission(mainPresenter.mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            zMapsPermissionsManager.requestLocationPermissions(mainPresenter.mainActivity as AppCompatActivity)
        }

    }
    override fun onPermissionResult(  granted: Boolean) {
        if (!granted) {
            RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"TEMP_LOGS","<--- $TAG - onPermissionResult ---permission denied ---> ")
        }else{
            // On a grant the map shows the device location.
            zmapMap?.showCurrentLocation()

        }
    }

    /**
     * Finds the near-me centre: the device location, checked for mock providers, when not
     * long-pressing, or the stored long-press location otherwise. With location services off it
     * opens the GPS dialog instead. Pagination clicks are locked here and unlocked when the bounds
     * are drawn.
     */
    private fun nearMeAction() {
        isPaginationClickEnabled = false
        if (!isLongPress) {

            if (isLocationServiceEnabled(mainInstance)) {
                getCurrentLocationAfterPermissionCheck(mainInstance) { location ->
                    if (location != null) {
                        // A mock location is rejected with a message and no fetch.
                        if (CurrentLocationUtil.isMock(location)) {
                            onMockLocationsDetected(location)
                        } else {
                            onNewLocationAvailable(location)
                        }
                    } else {
                        // With no location, the list is re-enabled and the progress bar stops.
                        listFragment?.let { mainActivity.isViewOnClickEnabled(it.view, true) }
                        onError("Failed to get Location")
                    }
                }
            } else {
                RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy getCurrentLocation isLocationServiceEnabled not enabled --- called ---->");

                    listFragment?.let { mainActivity.isViewOnClickEnabled(it.view, true) }

                mainActivity.showGpsLocationProviderDialog()
            }
        } else {
            // A long press with no stored location does nothing further.
            if (onLongPressLocation != null) {
                RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearMe  getCurrentLocation isLongPress true  ---->");
                isLongPress = true
                mainInstance.disableSortButton(true)
                nearMeTargetLocation = onLongPressLocation!!

                drawBoundsAndFetchRecordsWithinBoundsFromPoint(onLongPressLocation!!)
            }

        }


    }

    fun onNewLocationAvailable(location: Location?) {
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy getCurrentLocation onNewLocationAvailable --- called -$location--->")
        if (location != null) {
            getNearMeAndshowOnMap(location)
        } else {
            mainActivity.isViewOnClickEnabled(listFragment!!.view, true)
            displayFailureMessage(RIQStringsConstants.instance.LOCATION_NOT_FOUND)
        }
    }

    /**
     * Switches to near-me mode, draws the bounds and fetches around the location. Outside a long
     * press, the map's own location dot is replaced by a marker with the fixed ID
     * "CurrentLocationMarker", removed first so only one exists.
     */
    fun getNearMeAndshowOnMap(location: Location?) {
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy getNearMeAndshowOnMap  --- called -");
        mainInstance.disableSortButton(true)
        nearMeTargetLocation = location
        isNearMe = true
        isNearby = false
        // !! throws for a null location.
        drawBoundsAndFetchRecordsWithinBoundsFromPoint(location!!)
        if (!isLongPress) {
            RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy getNearMeAndshowOnMap  --- isLongPress false  -");
            zmapMap!!.hideCurrentLocation()

            zmapMap!!.removeMarker("CurrentLocationMarker")
            val currentLocationMarker = ZMarker("CurrentLocationMarker", location.latitude, location.longitude)
            currentLocationMarker.setIcon(R.drawable.zm_current_location_marker, ZMarker.ZMarkerIconType.Drawable)
            zmapMap!!.addMarker(currentLocationMarker, false)
        }

    }

    fun onMockLocationsDetected(location: Location?) {
        mainInstance.hideProgressBar()
        mainActivity.isViewOnClickEnabled(listFragment!!.view, true)
        displayFailureMessage(RIQStringsConstants.instance.MOCK_LOCATION_DETECTED_DESC)
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "TEMP_LOGS","<--- $TAG - NearBy getCurrentLocation onMockLocationsDetected --- called --->");
    }

    fun onError(message: String?) {
        mainInstance.hideProgressBar()
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy getCurrentLocation onError --- called -$message--->");
    }

    /**
     * Records the nearby target and its one-shot callback, switches to nearby mode and starts the
     * shared near-me and nearby flow. The record's module ID is handed to the explore presenter.
     */
    fun nearByFromRecordDetails(
        markerID: String,
        location: Location?,
        recordId: Long?,
        recordName: String?,
        recordType: String?,
        nearByFetchedCallBack: RIQRecordDetailsPresenter.NearByFetchedCallBack,
        moduleId: Long?,
        isPlacesRecord: Boolean = false,
        switchToRecordModule: Boolean = false,

        ) {
        nearBySwitchesModule=switchToRecordModule
        nearMeTargetLocation = location
        isNearby = true
        isNearMe = false
        nearByRecordID = recordId
        nearByRecordName = recordName
        nearByRecordType = recordType
        nearByMarkerID = markerID
        nearByTargetIsPlacesRecord = isPlacesRecord
        explorePresenter.nearByRecordModuleID = moduleId

        this.nearByFetchedCallBack = nearByFetchedCallBack
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"RIQ_DATA","<--- $TAG -  nearMeAndNearByAction called ---->$nearByFetchedCallBack")

        nearMeAndNearByAction()
    }

   /**
    * Reads the cached radius. A stored radius starts either the nearby draw around
    * nearMeTargetLocation or the near-me location flow; none opens the radius sheet. A 0 is
    * replaced in preferences by SEEK_BAR_DEFAULT_VALUE, but distanceCached stays 0 for this call,
    * so the sheet still opens and the stored default is read on the next call.
    */
   public fun nearMeAndNearByAction() {
       RouteIQLogger.log( RouteIQLogger.RIQLevel.INFO, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - nearMeAndNearByAction called --->")
        mainActivity.distanceCached = SharedPrefUtil.getInt(NEAR_ME_RADIUS_CACHED)

        if (mainActivity.distanceCached != null && mainActivity.distanceCached == 0) {
            SharedPrefUtil.put(NEAR_ME_RADIUS_CACHED, SEEK_BAR_DEFAULT_VALUE)
        }
        if (mainActivity.distanceCached != 0) {

            // The list is locked until a near-me or nearby callback unlocks it.
            if (listFragment != null) mainActivity.isViewOnClickEnabled(listFragment!!.view, false)


            nearMeRadius=mainActivity.distanceCached
            RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO, "RIQ_DATA","<--- $TAG - NearBy isNearMe is made true  ---->${mainActivity.distanceCached}--->");

            if (nearMeUnit != null) {
                mainActivity.nearmeToolbarRadiusValue.text = AppUtil.getUnitText(mainActivity.distanceCached.toString(), nearMeUnit.toString()) as CharSequence
            }
            // Nearby mode shows the target record's name in the toolbar and disables sorting.
            if (isNearby) {
                mainInstance.disableSortButton(true)
                mainActivity.crmModulesSubmenuLayout.visibility = View.VISIBLE
                mainActivity.nearmeToolbarTitleTv.text = RIQStringsConstants.instance.NEAR_BY.capitalize()
                mainActivity.nearbyToolbarRecordNameTv.text = nearByRecordName
                mainActivity.nearbyToolbarRecordNameTv.visibility = View.VISIBLE
                mainActivity.nearbyToolbarDot.visibility = View.VISIBLE
                RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,RouteIQLogger.RIQ_APP_FLOW,"<--- $TAG - drawBoundsAndFetchRecordsWithinBoundsFromPoint called --->")
                // !! requires the nearby target location, which nearByFromRecordDetails sets.
                drawBoundsAndFetchRecordsWithinBoundsFromPoint(nearMeTargetLocation!!)
            } else {
                RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"RIQ_DATA","<--- $TAG - NearMe action---> ")
                mainActivity.nearmeToolbarTitleTv.text = RIQStringsConstants.instance.NEAR_ME
                mainActivity.nearbyToolbarRecordNameTv.visibility = View.GONE
                mainActivity.nearbyToolbarDot.visibility = View.GONE
                RouteIQLogger.log(
                    RouteIQLogger.RIQLevel.INFO,
                    RouteIQLogger.RIQ_APP_FLOW,
                    "<--- $TAG - nearMeAction called --->"
                )
                nearMeAction()
            }
            RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"RIQ_DATA","<--- $TAG - NearBy mainActivity.distanceCached if --->${mainActivity.distanceCached}---> ");

        } else {
            RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"RIQ_DATA","<--- $TAG -  NearBy distanceCached is zero  ---->${mainActivity.distanceCached}--->");

            mainActivity.showNearMeBottomSheetView(true)

        }
    }
    /**
     * Stores the centre and radius and takes detailsFragment as the nearby callback before running
     * the single-argument overload. A null detailsFragment leaves the callback null.
     */
    fun drawBoundsAndFetchRecordsWithinBoundsFromPoint(
        nearMeTargetLocation: Location,
        radiusUnit:String,
        nearMeRadius:Int    ) {
        RouteIQLogger.log(RouteIQLogger.RIQLevel.INFO,"RIQ_DATA","<--- $TAG - LPT " +
                "drawBoundsAndFetchRecordsWithinBoundsFromPoint  $radiusUnit , $nearMeRadius ------>")
        mainActivity.isModuleAndFiltersViewEnabled(true)
        this.nearMeTargetLocation=nearMeTargetLocation
        this.nearMeRadius=nearMeRadius
        this.nearByFetchedCallBack =detailsFragment as RIQRecordDetailsPresenter.NearByFetchedCallBack?
        drawBoundsAndFetchRecordsWithinBoundsFromPoint(nearMeTargetLocation)



    }


    /**
     * Converts the radius for the bounds shape, locks the radius control and requests records
     * within the radius. Regular modules go through DataRepository with the view, saved filter and
     * colour view; Explore, or a request to switch modules, goes through the explore presenter.
     */
    fun drawBoundsAndFetchRecordsWithinBoundsFromPoint(
        nearMeTargetLocation: Location,
    ) {

        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  drawNearByBoundsAndPlotRecords ------>")
        mainActivity.isModuleAndFiltersViewEnabled(true)
        mainActivity.showProgressBar()
        listFragment?.let {
            mainActivity.isViewOnClickEnabled(it.view, false)
        }
        this.nearMeTargetLocation = nearMeTargetLocation

        // km radii are multiplied by RADIUS_MULTIPLIER_KM_TO_METER, and other units are divided by
        // RADIUS_DIVISOR_MILES_TO_METER. !! throws if nearMeRadius is null.
        nearMeSelectedRadius =
            if (MainActivity.nearMeUnit.equals(Constants.km)) nearMeRadius?.times(Constants.RADIUS_MULTIPLIER_KM_TO_METER)!!.toDouble()
            else (nearMeRadius?.div(Constants.RADIUS_DIVISOR_MILES_TO_METER))!!

        // Unlocked again by either near-me callback.
        mainActivity.nearmeToolbarRadiusLayout.isClickable = false

        val unitString =
            if (MainActivity.nearMeUnit.equals(Constants.MILE)) Constants.NEAR_ME_RADIUS_IN_MILE_KEY else Constants.NEAR_ME_RADIUS_IN_KM_KEY
        // Both paths send the raw radius with the unit key; only the bounds shape uses the
        // converted value.
        if (selectedModMenuItem.mainMenuItemID != Constants.EXPLORE_MODID && !nearBySwitchesModule) {
            dataRepository.fetchNearMeRecords(
                this as DataSource.GetNearMeRecordsWithRadiusCallBack,
                selectedModMenuItem.mainMenuItemID!!,
                Constants.FROM_INDEX_COUNT,
                Constants.TO_INDEX_COUNT_NEARME_RADIUS,
                selectedViewMenuItem.mainMenuItemID!!,
                nearMeTargetLocation.latitude,
                nearMeTargetLocation.longitude,
                nearMeRadius!!,
                unitString,
                Constants.FETCH_TYPE_NEAR_ME_WITH_RADIUS,
                selectedSavedFilter?.filterID,
                MainActivity.colorViewsController.selectedColorView?.colorViewID
            )
        } else {
            MainActivity.explorePresenter.fetchExploreNearByRecords(
                nearMeTargetLocation,
                nearMeRadius!!,
                unitString
            )
        }
    }

    /**
     * Requests one page of records matching the selected saved filter, view and module, by index
     * or page token. The response goes to fetchModuleRecordsSuccessCallback like an unfiltered
     * page. !! on the filter ID throws when no saved filter is selected.
     */
    fun fetchFilteredRecords(
        previousPageToken: String?,
        nextPageToken: String?,
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - fetchFilteredRecords called -->"
        )
        val selectedModule =
            if (selectedModMenuItem.mainMenuItemID != null) modulesMetaPresenter.getModuleFor(
                selectedModMenuItem.mainMenuItemID
            ) else null

        MainActivity.mainInstance.showProgressBar()
        toggleClickOnAPICall(false)
        clearListingAndMap()

        // Rebuilt so the bar highlights the label this request covers.
        selectedPageRecordsRangeText =
            selectedPageRecordsRangeFrom.toString() + " - " + selectedPageRecordsRangeTo
        isRecordsFetching = true
        val mainHandler = Handler(Looper.getMainLooper())

        // Show the geocode banner if the records are still loading after the delay
        val showGeocodeRunnable: Runnable = Runnable {
            when {
                isRecordsFetching -> {
                    RIQBannerUtil.showOnDemandGeocodeBanner(
                        selectedModule
                    )
                }
            }
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG - showOnDemandGeocodeBanner delegated to RIQBannerUtil --->"
            )
        }
        mainHandler.postDelayed(showGeocodeRunnable, 3000)
        dataRepository.fetchFilteredRecords(
            this as DataSource.GetModuleRecordsCallBack,
            selectedPageRecordsRangeFrom,
            selectedPageRecordsRangeTo,
            selectedSavedFilter?.filterID!!,
            selectedViewMenuItem.mainMenuItemID!!,
            selectedModMenuItem.mainMenuItemID!!,
            previousPageToken,
            nextPageToken,
            Constants.RECORD_FETCH_TYPE_INDEXEDNAMELIST
        )
    }

    /**
     * Same as fetchFilteredRecords, but sorted by the chosen field and order. The request goes out
     * only when the sort, filter, view and module IDs are all present; otherwise only a log line
     * is written.
     */
    fun fetchFilteredAndSortedRecords(
        previousPageToken: String?,
        nextPageToken: String?,
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - fetchFilteredAndSortedRecords called --->"
        )
        val selectedModule =
            if (selectedModMenuItem.mainMenuItemID != null) modulesMetaPresenter.getModuleFor(
                selectedModMenuItem.mainMenuItemID
            ) else null

        MainActivity.mainInstance.showProgressBar()
        toggleClickOnAPICall(false)
        clearListingAndMap()

        selectedPageRecordsRangeText =
            selectedPageRecordsRangeFrom.toString() + " - " + selectedPageRecordsRangeTo
        if (selectedSortMenuItem.mainMenuItemID != null && selectedSavedFilter?.filterID != null && selectedViewMenuItem.mainMenuItemID != null && selectedModMenuItem.mainMenuItemID != null) {
            isRecordsFetching = true
            val mainHandler = Handler(Looper.getMainLooper())

            // Show the geocode banner if the records are still loading after the delay
            val showGeocodeRunnable: Runnable = Runnable {
                when {
                    isRecordsFetching -> {
                        RIQBannerUtil.showOnDemandGeocodeBanner(
                            selectedModule
                        )
                    }
                }
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG - showOnDemandGeocodeBanner delegated to RIQBannerUtil --->"
                )
            }
            mainHandler.postDelayed(showGeocodeRunnable, 3000)

            dataRepository.fetchFilteredAndSortedRecords(
                this as DataSource.GetModuleRecordsCallBack,
                selectedPageRecordsRangeFrom,
                selectedPageRecordsRangeTo,
                selectedSortMenuItem.mainMenuItemID!!,
                selectedModuleSortOrder,
                selectedSavedFilter?.filterID!!,
                selectedViewMenuItem.mainMenuItemID!!,
                selectedModMenuItem.mainMenuItemID!!,
                previousPageToken,
                nextPageToken,
                Constants.RECORD_FETCH_TYPE_SORTBY
            )
        } else {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_DATA,
                "<--- $TAG - sort id: ${selectedSortMenuItem.mainMenuItemID}, filter id: ${selectedSavedFilter?.filterID}, view id: ${selectedViewMenuItem.mainMenuItemID}, module id: ${selectedModMenuItem.mainMenuItemID}"
            )
        }
    }


    /**
     * Shows near-me or nearby results. It updates the radius label and count, stores the list for
     * the current mode, copies it into recordsListing, half-expands the sheet, refreshes or swaps
     * the list fragment, then draws bounds and markers. The nearby callback fires before drawing
     * when the module is switched or the details came from search, and during drawing otherwise. A
     * selected colour view then regroups its records.
     */
    override fun fetchNearMeRecordsWithRadiusSuccessCallBack(moduleId:Long?,recordsListing: ArrayList<Records>) {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - NearBy fetchNearMeRecordsWithRadiusSuccessCallBack --- called -${recordsListing.size}--->")
        mainActivity.nearMeText = AppUtil.getUnitText(mainActivity.distanceCached.toString(), nearMeUnit!!)
        mainActivity.nearMe!!.changeState(
            AppUtil.getUnitText(mainActivity.distanceCached.toString(), nearMeUnit!!),
            SubMenuButtonType.NORMAL,true
        )
        mainActivity.disableSortButton(true)
        //update record count near me
        mainInstance.updatePageNearMeCountTextView(recordsListing.size.toString())
        mainActivity.nearmeToolbarRadiusLayout.isClickable = true
        // The mode's list keeps the callback's list object; recordsListing gets a separate copy.
        if (isNearby) nearby_recordsListing = recordsListing else nearme_recordsListing = recordsListing
        this.recordsListing.clear()
        this.recordsListing = ArrayList(recordsListing)
        notifyRecordListingFragment("")
        toggleClickOnAPICall(true)
        // Marks the near-me submenu button as selected when it was not already.
        if(mainActivity.nearme_clicked == false)
            mainActivity.selectOrUnselectSubmenuButton(mainActivity.nearme_button_layout as View, true)
        mainInstance.setBottomSheetBottomMargin(0)
        // The sheet state is set before drawing, and the bounds fit during drawing reads that
        // state.
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        // When the explore presenter refuses the switch, the request is dropped and the normal
        // list refresh below runs.
        if (this.nearBySwitchesModule && !explorePresenter.switchToOpenedRecordModule()) this.nearBySwitchesModule = false
        val nearBySwitchesModule = this.nearBySwitchesModule
        if (!nearBySwitchesModule) showNearMeListFragment()

        isNearbyCallbackAlreadyFiredBeforeDraw = false
        // The callback fires once here, and the flag tells addNearMeOrNearByBounds not to fire it
        // again. The finally block resets the flag even if drawing throws.
        if (nearBySwitchesModule || detailsFragment?.openedFromSearch == true) {
            if (isNearby) {
                val cb = nearByFetchedCallBack
                if (cb != null) {
                    isNearbyCallbackAlreadyFiredBeforeDraw = true
                    cb.nearbyFetchedSuccess()
                    nearByFetchedCallBack = null
                }
            }
        }

        try {
            drawNearMeBounds(recordsListing)
        } finally {
            isNearbyCallbackAlreadyFiredBeforeDraw = false
        }

        // Drawing clears the map, so the centre pin is checked and re-added if it is gone.
        if (isNearby) {
            val pinId = nearByTargetMarker?.getMarkerId()
            val markerStillPresent = pinId != null && zmapMap.getMarker(pinId) != null
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - nearby centre pin present after draw: $markerStillPresent (id=$pinId) --->")
            if (nearByTargetMarker != null && !markerStillPresent) {
                mapUtil.addNearMeOrNearByTargetMarker()
            }
        }

        // A switched module gets a fresh list fragment with the nearby results, and the switch
        // request ends.
        if(nearBySwitchesModule){
            loadNearbyListFragmentForSwitchedModule()
            this.nearBySwitchesModule = false
        }

        mainActivity.nearMeText = AppUtil.getUnitText(mainActivity.distanceCached.toString(), nearMeUnit!!)
        mainActivity.nearMe!!.changeState(AppUtil.getUnitText(mainActivity.distanceCached.toString(), nearMeUnit!!), SubMenuButtonType.NORMAL,true)
        mainActivity.disableSortButton(true)
        // Leaves the near-me button state on, which fetchRecordsForAllRecordFetchTypes reads to
        // route later fetches.
        mainInstance.nearme_clicked = true
        if(isSelectedModuleExplore() == true) explorePresenter.switchToOpenedRecordModule()
        isRecordsFetching = false
        RIQBannerUtil.hideOnDemandGeocodeBanner()
        // Non-mappable reasons are checked on the callback's list.
        RIQBannerUtil.checkRecordsForNonMappable(recordsListing)

        // When a color view is selected, refresh its submenu label, records and criteria list for the near-me results.
        if (MainActivity.colorViewsController.selectedColorView != null) {
            mainActivity.colorview_submenu_button_tv?.text = MainActivity.colorViewsController.selectedColorView?.colorViewName
            mainActivity.colorview_submenu?.changeState(MainActivity.colorViewsController.selectedColorView?.colorViewName
                ?: "",SubMenuButtonType.NORMAL,false)

            listFragment?.riqRecordsPresenter?.clearSelection()
            colorViewsController.setupUiActions()
            colorViewsController.closeCriteriaListFragment()
            colorViewsController.colorviewRecords.clear()
            colorViewsController.colorviewRecords.addAll(recordsListing)
            mainActivity.selectedRecordsArrayList.clear()
            showNearMeListFragment()
            colorViewsController.showOrHideCriteriaPageProgressBar(false)
            colorViewsController.fromColorviewItemClick = false
        }

        mainActivity.hideProgressBar()
    }

    /**
     * Drops the current mode's list, unlocks the radius, sort and clicks, and leaves both near-me
     * and nearby modes.
     */
    override fun fetchNearMeRecordsWithRadiusFailureCallBack(apiErrorCode: ApiErrorCodes) {
        nearBySwitchesModule = false
        mainActivity.hideProgressBar()
        RouteIQLogger.log(0, "TEMP_LOGS","<--- $TAG -NearBy  fetchNearMeRecordsWithRadiusFailureCallBack method--->updateSubMenuVisibilty called in MP --->")
        toggleClickOnAPICall(true)
        mainActivity.nearmeToolbarRadiusLayout.isClickable = true
        if (isNearby) nearby_recordsListing.clear() else nearme_recordsListing.clear()
        mainActivity.disableSortButton(false)
        isNearMe = false
        isNearby = false
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - NearBy fetchNearMeRecordsWithRadiusFailureCallBack> ErrorCode > $apiErrorCode--->")
    }

    /**
     * Adds the given bounds shape back to the map, if there is one.
     */
    private fun reAddNearbyShape(shape: ZMapsShape?) {
        if (shape == null) return
        zmapMap.addShape(shape)
    }

    /**
     * Removes the given bounds shape from the map, if it has an id.
     */
    private fun removeNearbyShape(shape: ZMapsShape?) {
        shape?.zMapsShapeId?.let { zmapMap.removeShape(it) }
    }

    /**
     * Clears both near me and near by bounds.
     */
    fun clearNearbyBounds() {
        removeNearbyShape(nearByBound)
        removeNearbyShape(nearMeBound)
        nearByBound = null
        nearMeBound = null
    }

    /**
     * Clears the map, redraws the bound, loads markers for the results and fits the map to the
     * bound. An empty result keeps only the target marker and hides the count. On a long press
     * over record details, the details are closed so the results show.
     */
    fun drawNearMeBounds(nearMeListing: ArrayList<Records>) {
            isPaginationClickEnabled = true
            mainActivity.clearMap(true)
            //update near me outline bounds
            // Before the markers load: loading them fits the map, and with the sheet collapsed
            // that fit is to these bounds.
            addNearMeOrNearByBounds()
            // A selected colour view groups and draws the markers by its criteria; otherwise plain
            // group markers are used.
            if (nearMeListing.size > 0) {
                RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - Near if drawNearMeBounds>  --->")
                if (colorViewsController.selectedColorView != null) {
                    colorViewsController.groupRecordsByCriteria(nearMeListing)
                    colorViewsController.loadColorviewMarkers(nearMeListing,true)
                }
                else {
                    mainActivity.loadGroupMarkers(selectedModMenuItem.mainMenuItemID, nearMeListing)
                }
                mainActivity.enableNearPaginationCountVisibility(true)
            } else {
                RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - Near else drawNearMeBounds>  --->")
                // An empty result also empties the current mode's list.
                if (isNearby) nearby_recordsListing.clear() else nearme_recordsListing.clear()
                mainActivity.enableNearPaginationCountVisibility(false)
                mapUtil.addNearMeOrNearByTargetMarker()
            }
            //fit the map according to bounds
            fitToNearMeBounds()
        RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - LPP  drawNearMeBounds> isLongPress - onback  ${isLongPress}--->")

        mainInstance.horizontalProgressBar?.visibility = View.GONE
        // On a long press with the details fragment showing, close it so the nearby results are shown

        if(isLongPress && mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
            isNearMe = true
            RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - LPP  drawNearMeBounds> isLongPress - onback  --->")
            detailsFragment?.closeForLongPressNearby()
        }


    }

    /**
     * Add near me or near by bounds to the map
     */
    private fun addNearMeOrNearByBounds() {
        RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - LPP  addNearMeOrNearByBounds>  --->")
        // Nearby replaces its shape and then fires the one-shot callback unless it already fired;
        // near me only replaces its shape.
        if (isNearby) {
            removeNearbyShape(nearByBound)
            nearByBound = getSeparateNearByBounds()
            // Fire the callback unless it already fired before drawing
            if (!isNearbyCallbackAlreadyFiredBeforeDraw) {
                nearByFetchedCallBack?.nearbyFetchedSuccess()
                nearByFetchedCallBack = null
            }
            return
        }
        RouteIQLogger.log(0, "RIQ_DATA","<--NNN- $TAG - Near else drawNearMeBounds>  --->")
        removeNearbyShape(nearMeBound)
        nearMeBound = getSeparateNearByBounds()
    }

     /**
     * Get separate near by bounds for the current module
     */
    private fun getSeparateNearByBounds(): ZMapsShape {
        // The circle is centred on nearMeTargetLocation with radius nearMeSelectedRadius. It is
        // added to the map here and returned, so callers must remove the old shape first, as
        // addNearMeOrNearByBounds does.
        val shape = ZMapsShape(Constants.NEAR_ME_BOUNDS, nearMeTargetLocation!!.latitude, nearMeTargetLocation!!.longitude, nearMeSelectedRadius)
        shape.strokeWidth = 0f
        shape.strokeColor = mainActivity.getColor(R.color.riqNearMeBoundsColor)
        shape.isFill = true
        shape.fillColor = mainActivity.getColor(R.color.riqNearMeBoundsColor)
        shape.opacity = 0
        zmapMap.addShape(shape)
        return shape
    }

    /**
     * Move map position to fit the near me bounds
     */
    fun fitToNearMeBounds() {
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - LPP fitToNearMeBounds>  --->")
        // Starts with the medium marker padding and the sheet's peek height; the bottom value is
        // replaced below depending on the sheet state.
        val padding = BoundingBoxPadding(
            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM), mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM), bottomSheetBehavior!!.peekHeight
        )
        RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - LPP fitToNearMeBounds> ${isNearby && nearByBound != null} --->")

        // On a long press with a known location, pin it before fitting to the near-me bounds.

        nearMeList = when {
            // Nearby fits its own bound. Otherwise the near-me bound is used, with the long-press
            // pin added first when a long-press location exists. !! throws when the chosen bound
            // is null.
            isNearby && nearByBound != null -> nearByBound?.asCoordinatesArray!!
            isLongPress &&  onNearByMapActionLocation != null -> {
                LongPressActionUtil.addNearByPinMarker(onNearByMapActionLocation)
                nearMeBound?.asCoordinatesArray!!
            }
            else -> {
                RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG - LPP fitToNearMeBounds> isLongPress false--->")
                nearMeBound?.asCoordinatesArray!!
            }
        }
        RouteIQLogger.log(0,"RIQ_DATA","<--- $TAG - LPP fitToNearMeBounds> nearMeList -> ${nearMeList?.size}--->")


        // The bottom padding depends on the bottom sheet state
            if(bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED  ){
                // While collapsed, an open colour-view criteria list takes more room, so its
                // height becomes the bottom padding.
                val cvListFragment = MainActivity.colorViewsController.colorViewsCriteriaListFragment
                if (cvListFragment != null && cvListFragment.isAdded) {
                    padding.setPaddingBottom(mainActivity.getMarkersPaddingInPixel(Constants.PADDING_CRITERIA_PAGE_HEIGHT))
                }
                // Only the collapsed and half-expanded states move the camera; in other states
                // nearMeList is still updated but nothing is fitted.
                zmapMap.fitToCoordinates(nearMeList!!, padding, true)
            }

            else if(bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED ){

            padding.setPaddingBottom(mainActivity.getBottomPadding(Constants.HALF_EXPAND_PADDING))
            zmapMap.fitToCoordinates(nearMeList!!, padding, true)

        }

    }

    /**
     * Draws the reports as a heat map or as clusters, depending on the switch; with no reports the
     * map is only cleared.
     */
    fun plotReportsHeatMapOrClusterOnMap(isSWitchOn:Boolean){
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ${"-"}  reportsSwitchCompat"+"  plotReportsHeatMapOrClusterOnMap  ---> $isSWitchOn--->")
        if (this.reportsListing.isNotEmpty()){
            mainActivity.loadHeatMapOrClusterOnMap(this.reportsListing, isSWitchOn)
        }else {
            mainActivity.clearMap(true)
        }
    }

    /**
     * Loads one diary page for a date. The date is saved as milliseconds, the listings and map are
     * cleared, clicks are locked and the banner runnable is posted for five seconds. The first
     * page asks for one extra page so the response size can create the next label; with 20 per
     * page, for example, the first request covers 1 to 40.
     */
    fun fetchDiaryRecords(dateString: String) {
        RouteIQLogger.log(0, "TEMP_LOGS", "   --->$TAG<--- fetchDiaryRecords flow call ")

        viewsMetaPresenter.fieldsListForViews
            .clear()

        mainActivity.updatePeekHeightAndSubmenu()
        // A blank date is not saved, so the last stored one is kept.
        if (dateString.isNotBlank()) {
             SharedPrefUtil.put(
                Constants.LAST_VISITED_DAIRY_DATE_KEY,
                DateTimeUtil.getMilliSecondsFromDate(dateString, Constants.DATE_FORMAT)
            )
        } else {
            RouteIQLogger.log(
                0,
                "RIQ_NULL_WARNING",
                "<--- $TAG fetchDiaryRecords skipped saving last visited diary date: empty currentDateString --->"
            )
        }
        clearListingAndMap()
        isCountFetch = false
        MainActivity.mainPresenter.isRouteDeleted = false
        isPaginationClickEnabled = false
        (mainActivity).showProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(false)
        (mainActivity).enableNearPaginationCountVisibility(false)
        isClickEnabled = false
        val paginationRecordsRangeTo = if (selectedPageRecordsRangeFrom == 1) {
            selectedPageRecordsRangeTo + diaryRecordsPerPage
        } else {
            selectedPageRecordsRangeTo
        }
        diaryListFragment?.notifyListing() ?: run {
            RouteIQLogger.log(
                0,
                "RIQ_NULL_WARNING",
                "<--- $TAG diarylistfragment is null --->"
            )
        }
        isRecordisFetching = true
        // The cast throws if the selected module is missing from allModules.
        val selectedModuleMeta = modulesMetaPresenter.allModules[selectedModMenuItem.mainMenuItemID] as ModulesMeta
        Handler(Looper.getMainLooper()).postDelayed({
            if (isRecordisFetching)
                RIQBannerUtil.showOnDemandGeocodeBanner(selectedModuleMeta)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ${"-"} showOnDemandGeocodeBanner delegated to RIQBannerUtil --->")
        }, 5000)
        // While DataParser has no all-view flag, or it is true, the request goes without a total
        // count; otherwise DataParser.totalCount is passed.
        if (DataParser.allViewInDiary == null || DataParser.allViewInDiary == true) {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG PriLog if make api call    --->")
            dataRepository.fetchDiaryRecords(
                this,
                selectedModMenuItem.mainMenuItemID!!,
                selectedViewMenuItem.mainMenuItemID!!,
                selectedPageRecordsRangeFrom,
                paginationRecordsRangeTo,
                dateString,
                Constants.FETCH_TYPE_DIARY
            )
        } else {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG PriLog else make api call    --->")
            dataRepository.fetchDiaryRecords(
                this,
                selectedModMenuItem.mainMenuItemID!!,
                selectedViewMenuItem.mainMenuItemID!!,
                selectedPageRecordsRangeFrom,
                paginationRecordsRangeTo,
                dateString,
                DataParser.totalCount,
                Constants.FETCH_TYPE_DIARY
            )
        }
    }

    /**
     * Requests the next diary page only to learn its size for the next label. Paging buttons are
     * disabled and isCountFetch is set, so fetchDiarySuccessCallback takes its count branch and
     * re-enables them.
     */
    fun fetchDiaryForRangeCount(selectedTabDateStr: String) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, " --->$TAG<---  fetchDiaryForRangeCount  first next page  called   ---> --->")
        mainActivity.suppressPagination(isSuppressed = true)

        this.isCountFetch = true
        mainActivity.previousBtnTV?.let {
            it.isEnabled = false
        }

        mainActivity.nextBtnTV?.apply { isEnabled = false }

        diaryListFragment?.notifyListing() ?: RouteIQLogger.log(0, RouteIQLogger.RIQ_NULL_WARN, " --->$TAG<--- diarylistfragment is null --->")
        val modulesMetaPresenter = modulesMetaPresenter
        val selectedModulesMeta = modulesMetaPresenter.getModuleFor(selectedModMenuItem.mainMenuItemID!!)
        isRecordsFetching = true
        Handler(Looper.getMainLooper()).postDelayed({
            if (isRecordsFetching)
                RIQBannerUtil.showOnDemandGeocodeBanner(selectedModulesMeta)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ${"-"} showOnDemandGeocodeBanner delegated to RIQBannerUtil --->")
        }, 3000)
        // Moves one page ahead of the current range: with 20 per page, 21 to 40 becomes 41 to 60.
        val startIndex: Int = selectedPageRecordsRangeFrom + diaryRecordsPerPage
        val endIndex: Int = selectedPageRecordsRangeTo + diaryRecordsPerPage
        dataRepository.fetchDiaryRecords(
            this,
            selectedModMenuItem.mainMenuItemID!!,
            selectedViewMenuItem.mainMenuItemID!!,
            startIndex,
            endIndex,
            selectedTabDateStr,
            Constants.FETCH_TYPE_DIARY
        )

    }

    fun fetchDiaryPolylines(routesList: ArrayList<RouteObject>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA," --->$TAG<--- fetchDiaryPolylines  - "+routesList.size+"--->")
        (mainActivity).showProgressBar()
        dataRepository.fetchDiaryPolylines(this, routesList)
    }

    /**
     * Parses the polyline response and draws each record's polyline on every route in
     * mainActivity.routesList with the same record ID. !! throws when a matching record has no
     * polyline.
     */
    override fun fetchDiaryPolylineSuccessCallback(response: String) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA," --->$TAG<--- - fetchDiaryPolylineSuccessCall back  - "+response.length+"--->")

        // Draw each returned polyline on the route whose record id matches
        val responseData = JSONObject(response)
                val recordsJsonArray = JSONArray(DataParser.getStringfromJsonObject(responseData, Constants.RECORDS))
                RouteIQLogger.log(0, DataParser.TAG,"<---parseRoutesApiResponse recordsJsonArray  ->$recordsJsonArray--->")
                val recordsListSize = recordsJsonArray.length()
                for (recordsIndex in 0 until recordsListSize) {
                    val recordsJsonObj = recordsJsonArray.getJSONObject(recordsIndex)
                    val routePolyline = DataParser.getStringfromJsonObject(recordsJsonObj, Constants.PRECISE_POLYLINE)
                    val recordID = DataParser.getLongfromJsonObject(recordsJsonObj, Constants.RECORD_ID)
                    val mRoutesListSize = mainActivity.routesList.size
                    for (routesIndex in 0 until mRoutesListSize) {
                        val routeObject = mainActivity.routesList[routesIndex]
                        if (routeObject.recordID == recordID) {
                            drawSingleRoute(routePolyline!!, routesIndex)
                        }else {
                            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG ${"-"} fetchDiaryPolylineSuccessCallback "+" record id not matched for polyline ->  ->")
                        }
                    }
                }
        mainActivity.hideProgressBar()
        mainActivity.isModuleAndFiltersViewEnabled(true)
    }

    /**
     * Acts only while a route is being drawn. If a marker with this ID is already on the map, its
     * icon, text, size and labels are saved as a snapshot in that presenter; a snapshot needs both
     * an icon and an icon type. An ID with no marker is added once to the fallback list.
     */
    private fun trackPreservedRouteMarkerIdForCleanup(markerId: String) {
        val presenter = routeBeingDrawnPresenter ?: return
        val marker = mainActivity.getMarkerWithId(markerId) as? ZMarker
        if (marker != null) {
            val iconByteArray = marker.icon
            val iconType = marker.iconType
            if (iconByteArray != null && iconType != null) {
                presenter.collidedMarkerIconSnapshots[markerId] = MarkerVisualSnapshot(
                    icon = iconByteArray,
                    iconType = iconType,
                    markerText = marker.markerText,
                    markerTextColor = marker.markerTextColor,
                    markerTextSize = marker.markerTextSize,
                    markerSize = marker.markerSize,
                    markerLabelOptions = marker.markerLabelOptions
                )
            }
        } else if (!presenter.plottedFallbackMarkerIds.contains(markerId)) {
            presenter.plottedFallbackMarkerIds.add(markerId)
        }
    }


    /**
     * Builds the map library's route object for routesList[index]: origin and destination markers,
     * numbered waypoint markers whose look follows check-in status, and the route's colour and
     * width. The object is inserted into routeObjectList at index and returned; on an exception
     * the empty route object is returned.
     */
    fun getSingleRouteObject(polyline: String, index: Int): com.zoho.maps.zmaps_bean.routing.RouteObject {
        val routesList = mainActivity.routesList;
        val routeObjectList = mainActivity.routeObjectList;
        val routeObject = routesList[index] as com.zoho.riq.routes.model.RouteObject
        var origin: ZMarker? = null
        var destination: ZMarker? = null

        var isOriginEqualToDestination = false

        if (routeObject.origin != null
            && routeObject.destination != null
        ) {
            val originRecordId = routeObject.origin?.recordID
            val destinationRecordId = routeObject.destination?.recordID
            // A route that starts and ends at the same record uses the start-end icon for both
            // ends.
            isOriginEqualToDestination = originRecordId == destinationRecordId
        }

        val originMarkerDrawable: Int
        val destinationMarkerDrawable: Int
        if (isOriginEqualToDestination) {
            originMarkerDrawable = R.drawable.rq_start_end_marker
            destinationMarkerDrawable = R.drawable.rq_start_end_marker
        } else {
            originMarkerDrawable = R.drawable.rq_origin_marker
            destinationMarkerDrawable = R.drawable.rq_end_marker
        }


        val zMapsMarkerUtil = ZMapsMarkerUtil()
        var waypointMarkerIcon =
            zMapsMarkerUtil.getRouteColorBasedWaypointMarkerIcon(routeObject.routeColor.toString())


        if (routeObject.origin != null && routeObject.origin?.lat != null
            && routeObject.origin?.lon != null
        ) {

            val omilId:String = "${routeObject.origin?.moduleId}_${routeObject.origin?.recordID}"
            // Checked before the marker is created, so any marker with the same ID already on the
            // map is captured first.
            trackPreservedRouteMarkerIdForCleanup(omilId)

            origin =
                ZMarker(
                    omilId,
                    routeObject.origin?.lat!!, routeObject.origin?.lon!!
                )

            origin.setIcon(originMarkerDrawable, ZMarker.ZMarkerIconType.Drawable)
            origin.setMarkerSize(
                mainActivity.getApplicationContext().getResources()
                    .getDimension(R.dimen.marker_size_dimens).toInt()
            )
            var stopMarkerIconBasedOnStopStatus =
                ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(routeObject.origin?.checkinStatus)

            // A check-in status icon replaces the origin icon, uses the waypoint size and adds a
            // START label.
            stopMarkerIconBasedOnStopStatus?.let {

                origin.setIcon(it, ZMarker.ZMarkerIconType.Drawable)
                origin.setMarkerSize(
                    mainActivity.getResources().getDimension(R.dimen.waypoint_marker_size_dimens)
                        .toInt()
                )
                origin.setMarkerLabelOptions(
                    ZMapsMarkerUtil().buildStartEndLabelOptions(
                        mainActivity.applicationContext,
                        it,
                        RIQStringsConstants.instance.START
                    )
                )
            }
        }


        if (routeObject.destination != null
            && routeObject.destination?.lat != null && routeObject.destination?.lon != null
        ) {
            // !! throws when the destination has no record name.
            val endRecordName = routeObject.destination?.recordName!!
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW, "<---DairyGet <--showRoutes routesList[i].origin  -->" +
                        "${routesList.size} ${endRecordName}"
            )

            val omilId:String = "${routeObject.destination?.moduleId}_${routeObject.destination?.recordID}"
            trackPreservedRouteMarkerIdForCleanup(omilId)

            destination =
                ZMarker(
                    omilId,
                    routeObject.destination?.lat!!, routeObject.destination?.lon!!
                )

            destination.setIcon(destinationMarkerDrawable, ZMarker.ZMarkerIconType.Drawable)
            destination.setMarkerSize(
                mainActivity.getApplicationContext().getResources()
                    .getDimension(R.dimen.marker_size_dimens).toInt()
            )
            val stopMarkerIconBasedOnStopStatus =
                ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(routeObject.destination?.checkinStatus)
            stopMarkerIconBasedOnStopStatus?.let {
                destination.setIcon(it, ZMarker.ZMarkerIconType.Drawable)
                destination.setMarkerSize(
                    mainActivity.getResources().getDimension(R.dimen.waypoint_marker_size_dimens)
                        .toInt()
                )
                destination.setMarkerLabelOptions(
                    ZMapsMarkerUtil().buildStartEndLabelOptions(
                        mainActivity.applicationContext,
                        it,
                        RIQStringsConstants.instance.END
                    )
                )
            }
        }

        val markerList = ArrayList<ZMarker>()
        if (routeObject.waypointMeta != null) {
            var stopNumber =  -1;
            // Origin, destination and unlocated entries get no marker and no number. For example,
            // [origin, A, B without coordinates, C, destination] labels A as 1 and C as 2.
            for (waypointIndex in 0..(routeObject.waypointMeta!!.size - 1)) {
                val records: Records = routeObject.waypointMeta!![waypointIndex] as Records
                if (!(records.isOrigin)
                    && !(records.isDestination)
                    && records.lat != null && records.lon != null
                ) {
                    stopNumber++;
                    val tempCount = stopNumber + 1;//Waypoint labels start at 1
                    val omilId:String = "${records.moduleId}_${records.recordID}"
                    trackPreservedRouteMarkerIdForCleanup(omilId)
                    val wayPointMarker: ZMarker =
                        ZMarker(omilId)


                    wayPointMarker.setMarkerSize(
                        mainActivity.getResources()
                            .getDimension(R.dimen.waypoint_marker_size_dimens).toInt()
                    )
                    wayPointMarker.setIcon(
                        waypointMarkerIcon, ZMarker.ZMarkerIconType.Drawable
                    )
                    wayPointMarker.setMarkerText(tempCount.toString())
                    wayPointMarker.setMarkerTextColor("#FFFFFF")
                    wayPointMarker.setMarkerTextSize(Constants.WAYPOINT_MARKER_TEXT_SIZE)
                    // The route colour, when present, overrides the white text colour set just
                    // above.
                    if (routeObject.routeColor != null) {
                        wayPointMarker.setMarkerTextColor(routeObject.routeColor)
                    } else {
                        wayPointMarker.setMarkerTextColor("#FFFFFF")
                    }
                    // Visited, visited-out-of-order and skipped stops show a status icon with no
                    // number; planned and in-progress stops keep the number in white. An unknown
                    // status keeps the route-coloured number.
                    if (records.checkinStatus != null) {
                        if (records.checkinStatus!!
                                .equals(StopStatus.VISITED.value)
                        ) {
                            wayPointMarker.setIcon(
                                R.drawable.riq_checkin_light_green_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                            wayPointMarker.setMarkerText("")
                            wayPointMarker.setMarkerTextColor("#FFFFFF")
                        }else if (records.checkinStatus!!
                                .equals(StopStatus.VISITED_DIFF_ORDER.value)
                        ) {
                            wayPointMarker.setIcon(
                                R.drawable.riq_checkin_green_marker,
                                ZMarker.ZMarkerIconType.Drawable
                            )
                            wayPointMarker.setMarkerText("")
                            wayPointMarker.setMarkerTextColor("#FFFFFF")
                        } else if (records.checkinStatus!!
                                .equals(StopStatus.PLANNED.value)
                        ) {
                            wayPointMarker.setMarkerText(tempCount.toString())
                            wayPointMarker.setMarkerTextColor("#FFFFFF")
                            wayPointMarker.setMarkerTextSize(Constants.WAYPOINT_MARKER_TEXT_SIZE)
                        }else if (records.checkinStatus!!
                                .equals(StopStatus.SKIPPED.value)) {
                            wayPointMarker.setIcon(
                                R.drawable.riq_checkin_skip_red_marker, ZMarker.ZMarkerIconType.Drawable
                            )
                            wayPointMarker.setMarkerText("")
                            wayPointMarker.setMarkerTextColor("#FFFFFF")
                        }else if (records.checkinStatus!!
                                .equals(StopStatus.IN_PROGRESS.value)) {
                            wayPointMarker.setMarkerTextSize(Constants.WAYPOINT_MARKER_TEXT_SIZE)
                            wayPointMarker.setMarkerText(tempCount.toString())
                            wayPointMarker.setMarkerTextColor("#FFFFFF")

                        }
                    }
                    wayPointMarker.setLat(records.lat!!)
                    wayPointMarker.setLon(records.lon!!)
                    markerList.add(wayPointMarker)

                }
            }
        }

        var newRouteObjct: com.zoho.maps.zmaps_bean.routing.RouteObject =
            com.zoho.maps.zmaps_bean.routing.RouteObject()

        RouteIQLogger.log(
            0,
            "RIQ_DATA", "<---DairyGet <- getSingleRoute -> "
        )
        // A route without a colour is drawn in Constants.ROUTE_LINE_COLOR_DEFAULT_BLUE.
        val finalRouteColor = routeObject.routeColor ?: Constants.ROUTE_LINE_COLOR_DEFAULT_BLUE
        val colorInt = Color.parseColor(finalRouteColor)
        val markersPaddingInPixel: Int =
            mainActivity.getMarkersPaddingInPixel(Constants.ROUTE_LINE_WIDTH)
        // The line width comes from Constants.ROUTE_LINE_WIDTH through the same pixel conversion
        // used for marker padding.
        val routeOptions: RouteOptions = RouteOptions(colorInt, markersPaddingInPixel)
        try {
            val rid : String= routeObject.recordID.toString()
            newRouteObjct =
                com.zoho.maps.zmaps_bean.routing.RouteObject(rid, origin, destination, markerList, routeOptions, polyline)
            newRouteObjct.setMarkerSize(
                mainActivity.getApplicationContext().getResources()
                    .getDimension(R.dimen.start_end_marker_size_dimens).toInt()
            )
            // Inserting shifts later entries right; an index beyond the list size throws and is
            // caught below.
            routeObjectList.add(index, newRouteObjct)


        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<--- $TAG drawRoutes newRouteObj - exception -  $e--->"
            )
        }
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_DATA,
            "<---DairyGet <- routeObjectList -s--> ${(routesList[0] as RouteObject).moduleID} "
        )
        return newRouteObjct
    }

    /*
     * Gives origin/destination markers that show a stop-status icon the waypoint
     * marker size and updates them on the map.
     */
    private fun reapplyOriginDestinationCheckinMarkerSize(
        mapRouteObject: com.zoho.maps.zmaps_bean.routing.RouteObject,
        riqRoute: com.zoho.riq.routes.model.RouteObject
    ) {
        // getSingleRouteObject calls setMarkerSize on the route object with the start-end size
        // after giving the status ends the waypoint size. This pass sets those ends back to the
        // waypoint size once the route is on the map.
        val checkinMarkerSize = mainActivity.getResources()
            .getDimension(R.dimen.waypoint_marker_size_dimens)
            .toInt()
        val originMarker = mapRouteObject.origin
        if (originMarker != null &&
            ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(riqRoute.origin?.checkinStatus) != null
        ) {
            originMarker.setMarkerSize(checkinMarkerSize)
            MainActivity.zmapMap.updateMarker(originMarker, false)
        }

        val destinationMarker = mapRouteObject.destination
        if (destinationMarker != null &&
            ZMapsMarkerUtil().getStopMarkerIconBasedOnStopStatus(riqRoute.destination?.checkinStatus) != null
        ) {
            destinationMarker.setMarkerSize(checkinMarkerSize)
            MainActivity.zmapMap.updateMarker(destinationMarker, false)
        }
    }

    /**
     * Builds and draws one route, restores the status marker sizes and fits the camera to the
     * route, with bottom padding taken from the sheet state. Other sheet states leave the camera
     * alone, and errors are logged.
     */
    fun drawSingleRoute(polyline: String, index: Int) {
        val newRouteObjct: com.zoho.maps.zmaps_bean.routing.RouteObject =
            getSingleRouteObject(polyline, index)

        try {

            MainActivity.zmapMap.addRoute(newRouteObjct)
            val riqRoute = mainActivity.routesList[index] as com.zoho.riq.routes.model.RouteObject
            reapplyOriginDestinationCheckinMarkerSize(newRouteObjct, riqRoute)

            val bottomSheetBehavior = MainActivity.bottomSheetBehavior!!
            when (bottomSheetBehavior.getState()) {
                BottomSheetBehavior.STATE_COLLAPSED -> {
                    MainActivity.zmapMap.fitToRouteObject(
                        newRouteObjct,
                        BoundingBoxPadding(
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                            bottomSheetBehavior.getPeekHeight()
                        ), true
                    );
                    return
                }

                BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                    MainActivity.zmapMap.fitToRouteObject(
                        newRouteObjct, BoundingBoxPadding(
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
                            mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                            mainActivity.getBottomPadding(Constants.HALF_EXPAND_PADDING)
                        ), true
                    )
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0, RouteIQLogger.RIQ_EXCEPTION, "<---Exception - $e --->"
            )
        }
    }

    override fun fetchDiaryPolylineFailureCallback(apiErrorCode: ApiErrorCodes) {
        mainActivity.hideProgressBar()
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_FAIL,
            " --->$TAG<---  fetchDiaryPolylineFailureCallback  - $apiErrorCode--->"
        )
    }

    /**
     * Writes the bundle to a fresh Parcel to measure it and divides by 1000, so 25 600 bytes give
     * 25.6. The parcel is recycled before returning. As a member extension, it can only be called
     * within MainPresenter's scope.
     */
    fun Bundle.bundleSizeInKilobytes(): Double {
        val parcel = Parcel.obtain()
        parcel.writeBundle(this)
        val bytes = parcel.dataSize()
        parcel.recycle()
        val kilobytes = bytes / 1000.0
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_DATA,
            " --->$TAG<--- - Size   - $kilobytes--->"
        )
        return kilobytes
    }


    /**
     * A regular response replaces diaryListing with at most one page, reloads the diary fragment
     * and map, and rebuilds the labels. A count response only adds the next label and re-enables
     * paging.
     */
    override fun fetchDiarySuccessCallback(recordsListing: ArrayList<Any>) {

        RouteIQLogger.log(
            0, "RIQ_DATA",
            "<--- $TAG - DairyGet fetchDiarySuccessCallback  - $recordsListing--->"
        )
        if (!isCountFetch) {
            RouteIQLogger.log(
                0, "TEMP_LOGS",
                "<--- $TAG - DairyGet fetchDiarySuccessCallback  if case --->"
            )
            diaryListing.clear()
            val list: MutableList<Any> = ArrayList()
            list.addAll(recordsListing)

            RouteIQLogger.log(
                0, "RIQ_DATA",
                "<--- $TAG - fetchDiarySuccessCallback  recordsListing size - ${recordsListing.size}--->"
            )
            // The first page was requested with an extra page. For example, 33 entries with 20 per
            // page keep 20 here, and addNewRanges(33) adds "21 - 33".
            if (recordsListing.size > diaryRecordsPerPage) {
                diaryListing.addAll(list.subList(0, diaryRecordsPerPage))
            } else {
                diaryListing.addAll(list)
            }

            // Only Records entries are passed to the non-mappable check.
            val listForCheckingMap = ArrayList<Records>()
            for (i in 0..diaryListing.size.minus(1)) {
                val `object` = diaryListing[i]
                if (`object` is RouteObject) {
                    RouteIQLogger.log(
                        0, "RIQ_DATA",
                        "<--- $TAG - fetchDiarySuccessCallback  route object in listing at pos $i with recordID ${`object`.recordID}--->"
                    )
                } else if (`object` is Records) {
                    listForCheckingMap.add(`object`)
                    RouteIQLogger.log(
                        0, "RIQ_DATA",
                        "<--- $TAG - fetchDiarySuccessCallback  record object in listing at pos $i with recordID ${`object`.recordID}--->"
                    )
                }
            }
            loadDiaryListFragment(diaryListing)
            loadDiaryListing()
            // An empty day unlocks the UI here, since no marker load does it.
            if (diaryListing.size == 0) {
                mainActivity.hideProgressBar()
                mainActivity.isModuleAndFiltersViewEnabled(true)
            }

            selectedPageRecordsRangeText =
                "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"

            isClickEnabled = true

            // Fewer entries than a page make this the last page.
            if (recordsListing.size < diaryRecordsPerPage) {
                RouteIQLogger.log(
                    0, "TEMP_LOGS",
                    "<--- $TAG - fetchDiarySuccessCallback removeAndAddExistingRange  recordsListing size < diaryRecordsPerPage--->"
                )
                removeAndAddExistingRange(recordsListing.size)
            } else if (recordsListing.size >= diaryRecordsPerPage) {
                RouteIQLogger.log(
                    0, "TEMP_LOGS",
                    "<--- $TAG - fetchDiarySuccessCallback next page ranges added  recordsListing size > diaryRecordsPerPage--->"
                )
                addNewRanges(recordsListing.size)
            }

            // Later pages were requested one page long, so a separate count fetch sizes the next
            // label; otherwise paging is unlocked here.
            if (DataParser.moreRecords == true && selectedPageRecordsRangeFrom != 1) {

                RouteIQLogger.log(
                    0, "TEMP_LOGS",
                    "<--- $TAG - PriLog moreRecords - true in fetchDiarySuccessCallback  page 1 --->"
                )
                fetchDiaryForRangeCount(mainActivity.currentlySelectedDate!!)

            } else {
                isPaginationClickEnabled = true
            }

            isRecordsFetching = false
            RouteIQLogger.log(
                0, "RIQ_DATA",
                "<--- $TAG - fetchModuleRecordsSuccessCallback isRecordsFetching set to false --->"
            )
            RIQBannerUtil.hideOnDemandGeocodeBanner()
            RIQBannerUtil.checkRecordsForNonMappable(listForCheckingMap)
        } else {
            RouteIQLogger.log(
                0, "TEMP_LOGS",
                "<--- $TAG - DairyGet fetchDiarySuccessCallback  else case --->"
            )
            // An empty count response adds no label.
            if(recordsListing.size>0) {
                addNewRanges(recordsListing.size)
            }
            isCountFetch = false
            mainActivity.previousBtnTV?.isEnabled = true
            mainActivity.nextBtnTV?.isEnabled = true
            mainActivity.suppressPagination(false)
            isPaginationClickEnabled = true
        }
    }

    override fun fetchDiaryFailureCallback(apiErrorCode: ApiErrorCodes) {
        mainActivity.hideProgressBar()
        RouteIQLogger.log(
            0, "RIQ_DATA",
            "<--- $TAG -CFlow fetchDiaryFailureCallback() > ApiErrorCode  - ${apiErrorCode.description} --->"
        )
        // Empties the diary fragment's listing.
        diaryListFragment?.clearDiaryListingAndNotify()
        mainActivity.isModuleAndFiltersViewEnabled(true)
        isPaginationClickEnabled = true
        isClickEnabled = true // to enable the paging click during api error

    }

    /**
     * Records entries of diaryListing, in order.
     */
    fun getEventsArrayFromDiaryListing(): ArrayList<Records>{
        val eventObjectArray = ArrayList<Records>()
        for (i in 0..diaryListing.size.minus(1)) {
            val `object` = diaryListing[i]
            if (`object` is Records) {
                eventObjectArray.add(`object`)
            }
        }
        return eventObjectArray
    }

    /**
     * Route entries, each recoloured by its position in diaryListing with events counted too: with
     * 5 colours, a route at position 7 gets colour 2. Every call reassigns the colours, so a
     * route's colour follows its current position.
     */
    fun getRoutesArrayFromDiaryListing(): ArrayList<RouteObject>{
        val routeObjectArray = ArrayList<RouteObject>()
        for (i in 0..diaryListing.size.minus(1)) {
            val `object` = diaryListing[i]
            if (`object` is RouteObject) {
                `object`.routeColor = routesColorsArray.get(i % routesColorsArray.size)
                routeObjectArray.add(`object`)
            }
        }
        return routeObjectArray
    }

    /**
     * Draws the diary: events as group markers under the Events module ID, selected records in
     * orange, and routes through the activity, then fits the camera to all points. !! throws if
     * there is no Events module ID.
     */
    fun loadDiaryListing(){
        val routeObjectArray = getRoutesArrayFromDiaryListing()
        val eventObjectArray = getEventsArrayFromDiaryListing()
        if(eventObjectArray.isNotEmpty()){
            // to Load Marker on Map for Events Module Records
            RouteIQLogger.log(
                0, "RIQ_DATA",
                "<--- $TAG - DairyGet loadDiaryListing eventObjectArray is not empty load marker and show lasso- ${eventObjectArray.size}--->"
            )
            mainActivity.loadGroupMarkers(modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_EVENTS)!!,eventObjectArray)
            MainActivity.mainInstance.hideProgressBar()
            MainActivity.mainInstance.isModuleAndFiltersViewEnabled(true)
        }
        if(mainActivity.selectedRecordsArrayList.isNotEmpty())
        {
            //highlight selected markers
            for (record in mainActivity.selectedRecordsArrayList){
                if(MainActivity.zmapMap.getMarker("${record.moduleId}_${record.recordID}") != null)
                {
                    val marker = MainActivity.zmapMap.getMarker("${record.moduleId}_${record.recordID}")
                    marker!!.setIcon(
                        R.drawable.rq_def_marker_orange,
                        ZMarker.ZMarkerIconType.Drawable
                    )
                    // Each selected marker is added again with the orange icon.
                    MainActivity.zmapMap.addMarker(marker)
                }
            }
            MainActivity.mainInstance.hideProgressBar()
            MainActivity.mainInstance.isModuleAndFiltersViewEnabled(true)
        }
        if(routeObjectArray.isNotEmpty()){
            //Show Routes
            RouteIQLogger.log(
                0, "RIQ_DATA",
                "<--- $TAG - DairyGet loadDiaryListing eventObjectArray is not empty - ${routeObjectArray.size}--->"
            )
            mainActivity.showRoutes(true,routeObjectArray)
        }
        fitToDiaryListing()
    }

    /**
     * Replaces the sheet's frame with a new diary fragment holding the given list. When record
     * details cover the frame, the load is deferred through pendingListFragmentReload instead.
     */
    fun loadDiaryListFragment(recordsListing: ArrayList<Any>){
        //Load Diary list Fragment
        // defer the swap while the record details fragment is displayed in the frame
        if (mainActivity.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame) is RIQRecordDetailsFragment) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - loadDiaryListFragment deferred, frame covered by RIQRecordDetailsFragment")
            pendingListFragmentReload = true
            return
        }
        diaryListFragment = RIQDiaryFragment()
        //create bundle to pass the records to the list fragment
        val bundle = Bundle()
        bundle.putSerializable(Constants.RECORDS_LIST, recordsListing)
        diaryListFragment!!.arguments = bundle
        if (!mainActivity.isFinishing) {
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - diaryListFragment commitAllowingStateLoss isfinishing--->")
            mainActivity.supportFragmentManager.beginTransaction().replace(R.id.records_listing_bottom_sheet_frame,
                diaryListFragment!!,diaryListFragment!!.TAG).commitAllowingStateLoss()
        }
    }

    /**
     * Fits the camera to event locations and to every route's origin, destination and waypoints,
     * skipping entries without coordinates. Nothing moves when there are neither events nor
     * routes, or when the sheet is neither collapsed nor half-expanded.
     */
    fun fitToDiaryListing(){

        var latlngListForBounds: MutableList<Location> = ArrayList()
        val routeObjectArray = getRoutesArrayFromDiaryListing()
        val eventObjectArray = getEventsArrayFromDiaryListing()
        if(eventObjectArray.size > 0){
            for (record in eventObjectArray) {
                if (record.lat != null && record.lon != null) {
                    val location = Location("")
                    location.latitude = record.lat!!
                    location.longitude = record.lon!!
                    latlngListForBounds.add(location)
                }
            }
        }
        if(routeObjectArray.size > 0){
            for (routeObject in routeObjectArray) {
                if (routeObject.origin != null && routeObject.origin!!.lat != null && routeObject.origin!!.lon != null) {
                    val location = Location("")
                    location.latitude = routeObject.origin!!.lat!!
                    location.longitude = routeObject.origin!!.lon!!
                    latlngListForBounds.add(location)
                }
                if (routeObject.destination != null && routeObject.destination!!.lat != null && routeObject.destination!!.lon != null) {
                    val location = Location("")
                    location.latitude = routeObject.destination!!.lat!!
                    location.longitude = routeObject.destination!!.lon!!
                    latlngListForBounds.add(location)
                }

                if (routeObject.waypointMeta != null) {
                    routeObject.waypointMeta?.let {
                        for (record in it) {
                            if (record.lat != null && record.lon != null) {
                                val location = Location("")
                                location.latitude = record.lat!!
                                location.longitude = record.lon!!
                                latlngListForBounds.add(location)
                            }
                        }
                    }
                }
            }
        }
        if (eventObjectArray.isNotEmpty() || routeObjectArray.isNotEmpty()) {
            if (MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) { //Adjust padding while Records are collapsed
                MainActivity.zmapMap.fitToCoordinates(
                    latlngListForBounds,
                    BoundingBoxPadding(
                        mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                        mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM), mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                        MainActivity.bottomSheetBehavior!!.peekHeight
                    ), true
                )
            } else if (MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED) { //Adjust padding while half expanding Records
                MainActivity.zmapMap.fitToCoordinates(
                    latlngListForBounds,
                    BoundingBoxPadding(
                        mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
                        mainActivity.getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM), mainActivity.getMarkersPaddingInPixel(
                            Constants.PADDING_PIXEL_MEDIUM),
                        mainActivity.getBottomPadding(Constants.HALF_EXPAND_PADDING)
                    ), true
                )
            }
        }
    }

    /**
     * Empties every listing and the map and tells the list fragments. If the near-me close image
     * is attached, it is clicked so near-me mode ends through its own handler.
     */
    fun clearListingAndMap(){
        mainActivity.clearMap()
        recordsListing.clear()
        diaryListing.clear()
        nearme_recordsListing.clear()
        nearby_recordsListing.clear()
        reportsListing.clear()
        notifyRecordListingFragment("")

        if (mainActivity.nearme_close_img != null && mainActivity.nearme_close_img!!.isAttachedToWindow)
            mainActivity.nearme_close_img!!.performClick()
    }


    /**
     * Saves the page size under "<module id>_<per-page key>", the same key that recordsPerPage and
     * updateRecordsPerPageCountFromPref read. It then resets the labels and refetches from the
     * first page.
     */
    fun setRecordsPerPageCount(recordsPerPage: Int) {
        this.recordsPerPage = recordsPerPage
        SharedPrefUtil.put(
            selectedModMenuItem!!.mainMenuItemID.toString() + "_"
                    + Constants.RIQ_RECORDS_PER_PAGE_ARG_KEY, recordsPerPage
        )
        resetRangeCount()
        fetchRecordsForAllRecordFetchTypes()
    }

    fun showRecordsPerPageSelectionDialog() {
        val perPageCountDialogFragment = RIQRecordsPerPageDialogFragment()
        val args = Bundle()
        // The dialog opens with the current page size.
        args.putInt(Constants.RIQ_RECORDS_PER_PAGE_ARG_KEY, recordsPerPage)
        perPageCountDialogFragment.arguments = args
        perPageCountDialogFragment.show(mainActivity.supportFragmentManager, perPageCountDialogFragment.TAG)
    }

    /**
     * Rereads the distance unit and cached radius and updates the submenu label. In near-me or
     * nearby mode it redraws and refetches around the stored centre; !! requires that centre.
     */
    fun updateUnitsInNearMe() {
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_ONCLICK,
            " --->$TAG<---   updateUnitsInNearMe if listing Fragment "
        )
        MainActivity.nearMeUnit =  SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)
        val radius = SharedPrefUtil.getInt(Constants.NEAR_ME_RADIUS_CACHED)
        mainActivity.updateNearMeDistanceInSubMenu(radius)
        if (MainActivity.isNearMe || MainActivity.isNearby){
            drawBoundsAndFetchRecordsWithinBoundsFromPoint(nearMeTargetLocation!!)
        }
    }

    fun getRouteRecordType(): String? {
        return routeRecordType
    }

    fun setRouteRecordType(routeRecordType: String?) {
        this.routeRecordType = routeRecordType
    }

    /**
     * A new repository is made for each delete, and the record type is saved for the success
     * callback.
     */
    fun deleteRoute(deleteRecord: Records, recordType: String?){
        setRouteRecordType(recordType)
        DataRepository().deleteRoute(this, deleteRecord.recordID)
    }

    /**
     * A diary route refetches the diary for the selected date, and the Routes module refetches the
     * route list; elsewhere only the toast shows.
     */
    override fun deleteRouteSuccessCallBack() {
        ToastUtil.displaySuccessMessage(RIQStringsConstants.getInstance().ROUTE_DELETED)
        if(getRouteRecordType() == RIQRecordTypeEnum.DIARY.value){
            isRouteDeleted = true
            fetchDiaryRecords(mainActivity.currentlySelectedDate!!)
        }else{
            if (isSelectedModuleRoutes()!=null && isSelectedModuleRoutes()!!)
                fetchRecords()

        }
    }

    override fun zCRMUserCheckSuccessCallback(zcrmUserMeta: ZcrmUserMeta) {
        RouteIQLogger.log(
            0, "RIQ_DATA", "<--- $TAG - portal getZCRMUserSuccessCallback() " +
                    "isZcrm_user -${zcrmUserMeta.isZcrm_user}--->"
        )
        loadNOPortalFragment(zcrmUserMeta.isZcrm_user,zcrmUserMeta.redirecturl)
    }

    /**
     * Covers the outer content frame with the no-portal screen, adds it to the back stack and
     * blocks back navigation.
     */
    fun loadNOPortalFragment(isZCRMUSER: Boolean,redirectUrl: String?) {
        val noPortalFragment = RIQNoPortalFragment()
        val args = Bundle()
        args.putBoolean(Constants.ZCRM_USER, isZCRMUSER)
        args.putString(Constants.REDIRECT_URL, redirectUrl)
        RouteIQLogger.log(0, "RIQ_DATA",
            "<--- $TAG - portal getZCRMUserSuccessCallback() bundle values ->$isZCRMUSER , " +
                    "$redirectUrl")
        noPortalFragment.arguments = args
        mainActivity.isBackButtonAllowed = false
        val fragmentTransaction = mainActivity.supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.outer_content_frame, noPortalFragment)
        fragmentTransaction.addToBackStack(noPortalFragment.TAG)
        fragmentTransaction.commit()
    }

    /**
     * Uses the same code mapping as allPortalsMetaFetched: -1 and 630 give the poor-connection
     * texts, and 631 and all others the generic retry texts.
     */
    override fun zCRMUserCheckfailureCallback(errorCodes: ApiErrorCodes) {
        RouteIQLogger.log(
            0, "RIQ_DATA", "<--- $TAG - portal getZCRMUserfailureCallback()--> "
                    + errorCodes
        )
        when (errorCodes.code) {
            -1, 630 -> {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - " +
                        "-1 showRetryScreen when zCRMUserCheckfailureCallback returned false " +
                        " before showRetryScreen " +
                        " errorCode => ${errorCodes.code}--->"
                )
                mainActivity.showRetryScreen(true, RIQStringsConstants.getInstance()
                    .POOR_INTERNET_CONNECTION_TITLE, RIQStringsConstants.getInstance()
                    .POOR_INTERNET_CONNECTION_DESCRIPTION)
            }
            631 -> {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - " +
                        "411 showRetryScreen when zCRMUserCheckfailureCallback returned false " +
                        " before showRetryScreen " +
                        " errorCode => ${errorCodes.code}--->"
                )
                mainActivity.showRetryScreen(true, RIQStringsConstants.getInstance()
                    .RETRY_TITLE, RIQStringsConstants.getInstance().RETRY_DESCRIPTION)
            }
            else -> {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - " +
                        "else showRetryScreen when zCRMUserCheckfailureCallback returned false " +
                        " before showRetryScreen " +
                        " errorCode => ${errorCodes.code}--->"
                )
                mainActivity.showRetryScreen(true, RIQStringsConstants.getInstance()
                    .RETRY_TITLE, RIQStringsConstants.getInstance().RETRY_DESCRIPTION)
            }
        }
    }

    fun getRecordType(): String? {
        return recordType
    }

    fun setRecordType(recordType: String?) {
        this.recordType = recordType
    }

    fun getRecordName(): String? {
        return recordName
    }

    fun setRecordName(recordName: String?) {
        this.recordName = recordName
    }

    fun getRecordId(): Long? {
        return recordId
    }

    fun setRecordId(recordId: Long?) {
        this.recordId = recordId
    }

    fun getModuleID(): Long? {
        return moduleID
    }

    fun setModuleID(moduleID: Long?) {
        this.moduleID = moduleID
    }

    fun isRecordDetailsFromSearch(): Boolean {
        return isRecordDetailsFromSearch
    }

    fun setRecordDetailsFromSearch(isRecordDetailsFromSearch: Boolean) {
        this.isRecordDetailsFromSearch = isRecordDetailsFromSearch
    }

    fun getSearchRecord(): Records? {
        return searchRecord
    }

    fun setSearchRecord(searchRecord: Records?) {
        this.searchRecord = searchRecord
    }

    /**
     * Remembers the request so the success callback can match it, shows progress where the result
     * will appear and disables clicks until a callback runs. !! throws when moduleId is null.
     */
    fun fetchRecordDetails(moduleId: Long?, recordId: Long?, recordName: String?, recordType: String?,openedFromSearch: Boolean = false, searchRecord: Records? = null) {
        RouteIQLogger.log(
            0, RouteIQLogger.RIQ_APP_FLOW,
            "<--- $TAG - fetchRecordDetails called --->"
        )
        this.recordType = recordType
        this.recordName = recordName
        this.recordId = recordId
        moduleID = moduleId
        isRecordDetailsFromSearch = openedFromSearch
        this.searchRecord = searchRecord
        if(recordType != Constants.ROUTES)
            mainActivity.showProgressBar()
        val openedFragment =
        MainActivity.mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame)
        // Routes show progress in the routes fragment with its selection cleared; an open details
        // fragment shows its own progress.
        if (recordType == Constants.ROUTES || openedFragment is RIQRecordDetailsFragment) {
            if (recordType == Constants.ROUTES) {
                RIQRoutesFragment.routesFragmentInstance?.indexOfSelectedItem = -1
                RIQRoutesFragment.routesFragmentInstance?.showProgress()
            } else {
                detailsFragment?.showOrHideProgressBar(true)
            }
        } else {
            mainActivity.showProgressBar()
        }
        toggleClickOnAPICall(false)
        mainActivity.showProgressBar()
        recordDetailsDataRepository.fetchRecordDetails(this,recordId,moduleId!!,Constants.RECORD_FETCH_TYPE_ENTITYDETAIL)
    }

    override fun fetchRecordDetailsSuccessCallback(recordDetailsHashmap: LinkedHashMap<String, String>) {
        RouteIQLogger.log(0, "RIQ_DATA",
            "<--- $TAG - fetchRecordDetailsSuccessCallback recordDetailsHashmap-> --->")
        mainActivity.hideProgressBar()
        toggleClickOnAPICall(true)
        // A response whose record ID differs from the latest request, such as one for an earlier
        // tap, is dropped.
        if (recordDetailsHashmap[Constants.RECORD_ID]?.toLong() == recordId) {
            if (isRecordDetailsFromSearch)
                globalSearchController.onSearchOpenedRecordDetailsFetchSucceeded()
            recordDetailsFragmentHandler(moduleID, recordId, recordName, recordType,
                recordDetailsHashmap , false, isRecordDetailsFromSearch ,searchRecord)
        }
    }

    /**
     * Clicks and progress are restored, and search is told that the fetch failed.
     */
    override fun fetchRecordDetailsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0, "RIQ_DATA",
            "<--- $TAG - fetchRecordDetailsFailureCallback apiErrorCode-> $apiErrorCode--->"
        )
        toggleClickOnAPICall(true)
        if(mainActivity.isFromRoutesFrgmnt)
            RIQRoutesFragment.routesFragmentInstance?.hideProgress()
        mainActivity.hideProgressBar()
        if (isRecordDetailsFromSearch)
            globalSearchController.onSearchOpenedRecordDetailsFetchFailed()
    }

    /**
     * Loads the stored page size for the given module, defaulting to Constants.TO_INDEX_COUNT, and
     * resets the range and its label to the first page without fetching.
     */
    fun updateRecordsPerPageCountFromPref(selectedMenuItem: MainMenuItem) {
        recordsPerPage = SharedPrefUtil.getInt(
            selectedMenuItem.mainMenuItemID.toString() + "_" + Constants.RIQ_RECORDS_PER_PAGE_ARG_KEY,
                Constants.TO_INDEX_COUNT)
        selectedPageRecordsRangeFrom = Constants.FROM_INDEX_COUNT
        selectedPageRecordsRangeTo = recordsPerPage
        selectedPageRecordsRangeText = "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"
    }

    /**
     * Rebuilds the UI strings from the JSON cached under RIQ_UI_TEXT_IN_PREF.
     */
    fun initStringConstantsFromPref() {
        var uiText = SharedPrefUtil.getString(Constants.RIQ_UI_TEXT_IN_PREF)
        var gson = Gson()
        val jsonobjType = object : TypeToken<JSONObject>() {}.type
        var jsonObj = gson.fromJson<Any>(uiText, jsonobjType) as JSONObject
        RIQStringsConstants.getInstance().getValues(jsonObj)
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchUiText from cache--->")
    }

    /**
     * Shows the saved filters dialog with the current list, unless one with its tag is already
     * showing.
     */
    fun openSavedFiltersFragment() {
        val bundle = Bundle()
        bundle.putSerializable(Constants.SAVED_FILTERS_LIST_BUNDLE_KEY, savedFiltersArrayList)
        val savedFiltersFragment = RIQSavedFiltersFragment()
        savedFiltersFragment.arguments = bundle
        if (mainActivity.supportFragmentManager.findFragmentByTag(RIQSavedFiltersFragment.TAG) == null)
            savedFiltersFragment.show(mainActivity.supportFragmentManager, RIQSavedFiltersFragment.TAG)
    }

    fun routeOwnerFilterClickAction() {
        if (listFragment!=null){
            listFragment?.routeOwnerFilterClickAction()
        }
    }

    fun routeOwnerFilterCloseAction(refreshCall: Boolean) {
        if (listFragment!=null){
            listFragment?.routeOwnerFilterCloseAction(refreshCall)
        }
    }

    /**
     * Locks or unlocks the selection separator, the list view and the details view together;
     * fragments that are null are skipped.
     */
    fun toggleClickOnAPICall(enable: Boolean) {
        MainActivity.mainInstance.isViewOnClickEnabled(mainActivity.selectionClearSeparator, enable)
        if (listFragment != null) mainActivity.isViewOnClickEnabled(
            listFragment!!.view,
            enable
        )
        if (detailsFragment != null) mainActivity.isViewOnClickEnabled(
            detailsFragment!!.view,
            enable
        )
    }

    /**
     * Explore selection is styled by the explore presenter. Other modules keep their selected
     * markers in the SELECT_ALL_MARKERS_LIST collection with the orange group icon.
     */
    fun setSelectedMarkerIcon(markers: ArrayList<ZMarker>) {
        if (isSelectedModuleExplore()==true){
            MainActivity.explorePresenter.addSelectedMarkerBasedOnMapStyle(markers)
            return
        }
        val possiblySelectedMarkerList =
            MainActivity.zmapMap.getMarkersWithinMarkerCollection(Constants.SELECT_ALL_MARKERS_LIST)
        //removing current selected markers
        possiblySelectedMarkerList?.let { MainActivity.zmapMap.addMarkers(it, false) }
        //adding newly selected markers
        MainActivity.zmapMap.addMarkers(
            Constants.SELECT_ALL_MARKERS_LIST,
            markers,
            ZMarkersOption(
                ZMarkersOption.ZMarkerType.GROUP,
                R.drawable.rq_def_marker_orange,
                ZMarker.ZMarkerIconType.Drawable
            )
        )
    }

    /**
     * Searches for an open create-route screen: first from the diary, then from a routes details
     * screen, then from a saved-routes dialog, and finally the stored field.
     */
    fun getValidCreateRouteFragmentInstance(): RIQCreateRouteFragment? {
        val diaryCreateRtFrgmntInstnce: RIQCreateRouteFragment? =
            diaryListFragment?.diaryPresenter?.getCreateRouteFragmentInstanceFromDiary()
        if (diaryCreateRtFrgmntInstnce != null) return diaryCreateRtFrgmntInstnce
        val routesDetailsFragInstance: RIQRoutesFragment? = getValidRoutesFragmentInstance()
        val crtRouteFragInstance: RIQCreateRouteFragment? =
            routesDetailsFragInstance?.routesPresenter?.getCreateRouteFragmentInstanceFromRouteDetails()
        if (crtRouteFragInstance != null) return crtRouteFragInstance
        val savedRoutesDialogFaInstance: RIQSavedRoutesDialogFragment? =
            getValidSavedRoutesDialogFragmentInstance()
        return if (savedRoutesDialogFaInstance != null) {
            savedRoutesDialogFaInstance.createRouteFrgmnt ?: createRouteFragment
        } else {
            createRouteFragment
        }
    }

    internal val validCreateRouteFragmentInstance: RIQCreateRouteFragment?
        get() = getValidCreateRouteFragmentInstance()

    /**
     * The stored routes fragment wins, then one held by the diary, then one held by the records
     * list.
     */
    private fun getValidRoutesFragmentInstance(): RIQRoutesFragment? {
        return routesDetailsFragment ?: diaryListFragment?.diaryPresenter?.getRouteDetailsFragmentInstanceFromDiary()
        ?: listFragment?.riqRecordsPresenter?.getRouteDetailsFragmentInstanceFromRecordsPresenter()
    }

    /**
     * Looks in record details first, then the records list, then the diary.
     */
    private fun getValidSavedRoutesDialogFragmentInstance(): RIQSavedRoutesDialogFragment? {
        val recordDetailsSavedRoutesDialogFInstance: RIQSavedRoutesDialogFragment? =
            detailsFragment?.getSavedRoutesFragmentInstanceFromRecordDetails()
        if (recordDetailsSavedRoutesDialogFInstance != null) return recordDetailsSavedRoutesDialogFInstance
        val recordListingSavedRoutesDialogFInstance: RIQSavedRoutesDialogFragment? =
            listFragment?.getSavedRoutesFragmentInstanceFromRecordsListing()
        return if (recordListingSavedRoutesDialogFInstance != null) {
            recordListingSavedRoutesDialogFInstance
        } else {
            diaryListFragment?.diaryPresenter?.getSavedRoutesFragmentInstanceFromDiary()
        }
    }

    /**
     * Returns null when the selected module has no meta or no default flag, so callers compare
     * with true or check for null first instead of treating the result as a plain Boolean.
     */
    fun isSelectedModuleExplore(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_EXPLORE)
    }
    internal val isSelectedModuleExplore: Boolean? get() = isSelectedModuleExplore()

    fun isSelectedModuleRoutes(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_ROUTES)
    }
    internal val isSelectedModuleRoutes: Boolean? get() = isSelectedModuleRoutes()

    fun isSelectedModuleDiary(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_DIARY)
    }
    internal val isSelectedModuleDiary: Boolean? get() = isSelectedModuleDiary()

    fun isSelectedModuleReports(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_REPORTS)
    }
    internal val isSelectedModuleReports: Boolean? get() = isSelectedModuleReports()

    fun isSelectedModuleEvents(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_EVENTS)
    }

    fun isSelectedModuleFavouritePlaces(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
    }

    // Returns null when the selected menu item has no matching module meta
    private fun isSelectedModule(moduleID: Int): Boolean? {
        // Reads selectedModMenuItem and modulesMetaPresenter from the companion. A null menu item
        // ID yields null.
        if (MainPresenter.selectedModMenuItem.mainMenuItemID != null) {
            if (modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!) != null) {
                if (modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)
                        ?.isDefMod != null
                ) {
                    return modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)
                        ?.defModId == moduleID
                }
                return null
            }
            return null
        }
        return null
    }

    override fun deleteRecordFailureCallBack(apiErrorCode: ApiErrorCodes) {
    }

    override fun onExplanationNeeded(permissionsToExplain: List<String?>?) {
    }
}
