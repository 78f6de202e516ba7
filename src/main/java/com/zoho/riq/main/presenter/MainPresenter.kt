package com.zoho.riq.main.presenter

import android.location.Location
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionsManager
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.data.PlanAPI
import com.zoho.riq.main.adapter.PaginationViewHolder
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.PaginationTokenInfo
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQDiaryFragment
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.meta.viewsMeta.presenter.ViewsMetaPresenter
import com.zoho.riq.routes.presenter.RIQRoutesPresenter
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.search.globalSearch.controller.GlobalSearchController
import com.zoho.riq.util.Constants
import com.zoho.riq.util.CreditsBannerManager
import com.zoho.riq.util.SharedPrefUtil

class MainPresenter(mainview: MainView, mainActivity: MainActivity) : MainPresenterView, PortalsPresenter.CallBack,
    ModulesMetaPresenter.CallBack, FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack,
    DataSource.GetSampleDataAddCallback, DataSource.GetNearMeRecordsWithRadiusCallBack,
    DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack,
    DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback, DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener,
    DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback {

    private var TAG: String = "MainPresenter"
    var zMapsPermissionsManager: ZMapsPermissionsManager
        private set
    var mainActivity: MainActivity

    /**
     * Companion state is shared by every MainPresenter instance and outlives any one of them.
     * Selected module, view, sort, saved filter and the meta presenters carry over to a new
     * presenter.
     */
    companion object {
        /**
         * Assigned in init, and each new presenter overwrites it. Reading it before any presenter
         * is constructed throws UninitializedPropertyAccessException.
         */
        lateinit var mainView: MainView

        private var selectedSavedFilter: SavedFilter? = null
        private var usersMeta: ArrayList<UsersMeta> = ArrayList()
        private var DATE_STRING_ARRAY = ArrayList<String>()
        private var portalsPresenter = PortalsPresenter()
        private var fieldsMetaPresenter = FieldsMetaPresenter()
        private var modulesMetaPresenter = ModulesMetaPresenter()
        private var viewsMetaPresenter = ViewsMetaPresenter()
        private var selectedModMenuItem =
            MainMenuItem()   //to store the current selected module.
        private var selectedViewMenuItem =
            MainMenuItem()   //to store the current selected view.
        private var selectedSortMenuItem =
            MainMenuItem(0L, Constants.SORT_NONE, Constants.MAIN_MENU_ITEM_TYPE_SORT_BY)   //to store the current sort item.
        /**
         * Held in the companion, so the chosen ASC / DESC survives a new presenter instance.
         */
        private var selectedModuleSortOrder = Constants.SORT_BY_ORDER_ASCENDING   //to store the current sort order ASC / DESC.
    }

    private var isRecordsFetching = false
    private var isRecordisFetching = false
    private var isLocationUpdated = false
    private var isNearbyCallbackAlreadyFiredBeforeDraw = false

    var isClickEnabled = false
    var isRouteDeleted = false
    var isRouteNameEdited = false
    var isSavedRoutes = false
    var paginationTokenInfo: PaginationTokenInfo? = null
    var lastSelectedPagePosition = 0
    private var nearByTargetMarker: ZMarker? = null
    private var nearMeTargetMarker: ZMarker? = null
    private var nearMeTargetLocation:Location? = null
    private var nearByBound: ZMapsShape? = null
    private var nearMeBound: ZMapsShape? = null
    private var nearByFetchedCallBack: RIQRecordDetailsPresenter.NearByFetchedCallBack? = null
    var selectedPaginationViewHolder: PaginationViewHolder? = null

    private var planAPI: PlanAPI = PlanAPI()

    private var customModulesMenuNameList: ArrayList<String> = ArrayList()
    private var customModulesMenuIDList: ArrayList<Long> = ArrayList()
    private var customModulesMenuIconList: ArrayList<Int> = ArrayList()
    private var defMenuModulesMenuNameList: ArrayList<String> = ArrayList()
    private var defMenuModulesMenuIDList: ArrayList<Long> = ArrayList()
    private var defMenuModulesMenuIconList: ArrayList<Int> = ArrayList()
    private var selectedModuleFiltersNameList: ArrayList<String> = ArrayList()
    private var selectedModuleFiltersIDList: ArrayList<Long> = ArrayList()
    private var selectedModuleFiltersCategoryList: ArrayList<String> = ArrayList()
    private var selectedModuleSortNameList: ArrayList<String> = ArrayList()
    private var selectedModuleSortIDList: ArrayList<Long> = ArrayList()

    fun setPlanAPI(planAPI: PlanAPI) {
        this.planAPI = planAPI
    }

    fun getPlanAPI(): PlanAPI {
        return planAPI
    }

    /**
     * List setters keep the caller's reference and getters return the live list, so changes made
     * on either side are seen by both.
     */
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
     * Changing the order also shows the module loader and refreshes records for the currently
     * selected module, so every call triggers a reload.
     */
    fun setSelectedModuleSortOrder(selectedModuleSortOrder: String) {
        Companion.selectedModuleSortOrder = selectedModuleSortOrder
        mainView.showProgressBar(true, Constants.MODULE_AND_ITEM_LOADER)
        setRefreshRecordsForMainMenuItem(selectedModMenuItem, true)
    }

    fun getSelectedModuleSortOrder(): String {
        return Companion.selectedModuleSortOrder
    }

    /**
     * Keyed per module as "<module id>_<RIQ_RECORDS_PER_PAGE_ARG_KEY>", using whichever module the
     * shared companion holds when this presenter is built. A module picked later does not change
     * this value unless setRecordsPerPage is called.
     */
    private var recordsPerPage = SharedPrefUtil.getInt(
        "${selectedModMenuItem.mainMenuItemID}_${Constants.RIQ_RECORDS_PER_PAGE_ARG_KEY}", Constants.TO_INDEX_COUNT)

    /**
     * Fixed at DIARY_TO_INDEX_COUNT; unlike recordsPerPage it has no setter and no per-module
     * stored value.
     */
    private val diaryRecordsPerPage = Constants.DIARY_TO_INDEX_COUNT
    /**
     * Reads isRecordisFetching; isRecordsFetching is a separate flag that this getter and setter
     * do not touch.
     */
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

    private var selectedPageRecordsRangeFrom = Constants.FROM_INDEX_COUNT
    /**
     * Kotlin runs property initializers in textual order. This line must stay below
     * recordsPerPage, or it would read 0 instead of the stored page size.
     */
    private var selectedPageRecordsRangeTo = recordsPerPage
    /**
     * Built once from the two values above, e.g. from 1 and to 50 give "1 - 50". Later calls to
     * the range setters do not rebuild it, so the text has to be set on its own.
     */
    private var selectedPageRecordsRangeText = "$selectedPageRecordsRangeFrom - $selectedPageRecordsRangeTo"

    /**
     * Starts with a single entry, the initial range text, so it must come after
     * selectedPageRecordsRangeText.
     */
    var paginationTextArrayList = arrayListOf(selectedPageRecordsRangeText)
    var firstFetch = true

    private var listFragment: RIQRecordsListFragment? = null
    fun getListFragment(): RIQRecordsListFragment? {
        return listFragment
    }

    private var diaryListFragment: RIQDiaryFragment? = null

    fun getDiaryListFragment(): RIQDiaryFragment? {
        return diaryListFragment
    }

    fun setDiaryListFragment(diaryListFragment: RIQDiaryFragment?) {
        this.diaryListFragment = diaryListFragment
    }

    private var detailsFragment: RIQRecordDetailsFragment? = null

    fun getDetailsFragment(): RIQRecordDetailsFragment? {
        return detailsFragment
    }

    fun setDetailsFragment(detailsFragment: RIQRecordDetailsFragment?) {
        this.detailsFragment = detailsFragment
    }

    private var routesDetailsFragment: RIQRoutesFragment? = null

    fun getRoutesDetailsFragment(): RIQRoutesFragment? {
        return routesDetailsFragment
    }

    fun setRoutesDetailsFragment(routesDetailsFragment: RIQRoutesFragment?) {
        this.routesDetailsFragment = routesDetailsFragment
    }

    private var createRouteFragment: RIQCreateRouteFragment? = null

    fun getCreateRouteFragment(): RIQCreateRouteFragment? {
        return createRouteFragment
    }

    fun setCreateRouteFragment(createRouteFragment: RIQCreateRouteFragment?) {
        this.createRouteFragment = createRouteFragment
    }

    private var dataRepository = DataRepository()
    fun getDataRepository(): DataRepository {
        return dataRepository
    }

    /**
     * Kept separate from dataRepository, which is the one shared with the meta presenters.
     */
    private var recordDetailsDataRepository: DataRepository = DataRepository()
    private var recordId: Long? = null
    private var recordName: String? = null
    private var recordType: String? = null
    private var nearByRecordID: Long? = null
    private var nearByRecordName: String? = null
    private var nearByRecordType: String? = null
    private var nearByMarkerID: String? = null
    private var nearByTargetIsPlacesRecord: Boolean = false
    private var isCountFetch: Boolean = false
    private var nearBySwitchesModule: Boolean = false
    private var nearMeSelectedRadius: Double = 0.0
    var mcurrentPlanMeta: PlanMeta? = null

    var recordsListing: ArrayList<Records> = ArrayList()
    var diaryListing = ArrayList<Any>()
    var nearme_recordsListing: ArrayList<Records> = ArrayList()
    var nearby_recordsListing: ArrayList<Records> = ArrayList()
    var nearMeList: List<Location> = ArrayList()
    private var nearMeRadius: Int? = 0
    private var reportsListing: ArrayList<Records> = ArrayList()
    private var routeRecordType: String? = null
    val routesColorsArray = Constants.RIQ_DIARY_COLOR_ARRAY
    private var moduleID: Long? = null

    private var routeBeingDrawnPresenter: RIQRoutesPresenter? = null

    var isPaginationClickEnabled: Boolean = true
    private var isRecordDetailsFromSearch: Boolean = false
    private var savedFiltersArrayList: ArrayList<SavedFilter> = ArrayList()
    private val routeOwnersArrayList: ArrayList<UsersMeta> = ArrayList()
    private val creditsBannerManager = CreditsBannerManager()
    /**
     * Receives this presenter while construction is still running. Properties declared below and
     * the init block have not run yet at this point.
     */
    private val globalSearchController = GlobalSearchController(this)

    private var selectedOwnerFilterId: Long? = null

    fun setSelectedOwnerFilterId(ownerId: Long?) {
        selectedOwnerFilterId = ownerId
    }

    private var searchRecord: Records? = null

    private var pendingListFragmentReload: Boolean = false
    private var inCreateRouteFlow: Boolean = false
    private var longTypeCheck: Long = 0L

    /**
     * Placed after every property it uses, so dataRepository is already assigned when handed to
     * the meta presenters.
     */
    init {
        mainView = mainview
        this.mainActivity = mainActivity
        // The meta presenters are companion singletons. Each new MainPresenter rebinds them to its
        // own dataRepository, replacing the previous instance's.
        fieldsMetaPresenter.setDataRepository(dataRepository)
        modulesMetaPresenter.setDataRepository(dataRepository)
        // This presenter is the permission listener, so permission results arrive through its
        // ZMapsPermissionListener methods.
        zMapsPermissionsManager = ZMapsPermissionsManager(this)
    }

}
