package com.zoho.riq.main.presenter

import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.model.MainMenuItem
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.main.view.RIQDiaryFragment
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.meta.viewsMeta.presenter.ViewsMetaPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.util.Constants

class MainPresenter : MainPresenterView, PortalsPresenter.CallBack, ModulesMetaPresenter.CallBack,
    FieldsMetaPresenter.CallBack, DataSource.GetUsersViewCallBack, DataSource.GetSampleDataAddCallback,
    DataSource.GetNearMeRecordsWithRadiusCallBack, DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack,
    DataSource.GetPlanCallBack, DataSource.DeleteRouteCallback, DataSource.ZCRMUserCheckCallback,
    DataSource.GetDiaryPolylineCallback, ZMapsPermissionListener, DataSource.GetRecordDetailsCallBack,
    DataSource.GetSavedFiltersCallback {



    /**
     * These fields are shared by every MainPresenter instance. Reading any lateinit one before it
     * is assigned throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var usersMeta: ArrayList<UsersMeta>
        lateinit var DATE_STRING_ARRAY: ArrayList<String>
        lateinit var selectedModuleSortOrder: String
        lateinit var selectedSortMenuItem: MainMenuItem
        lateinit var selectedViewMenuItem: MainMenuItem
        lateinit var selectedModMenuItem: MainMenuItem
        lateinit var mainView: MainView
        var selectedSavedFilter: SavedFilter? = null
        lateinit var portalsPresenter: PortalsPresenter
        lateinit var fieldsMetaPresenter: FieldsMetaPresenter
        lateinit var modulesMetaPresenter: ModulesMetaPresenter
        lateinit var viewsMetaPresenter: ViewsMetaPresenter
    }

    private var diaryListFragment: RIQDiaryFragment? = null
    private var listFragment: RIQRecordsListFragment? = null

    private var createRouteFragment: RIQCreateRouteFragment? = null
    private var routesDetailsFragment: RIQRoutesFragment? = null
    private var detailsFragment: RIQRecordDetailsFragment? = null

    /**
     * The lookup order sets precedence: the diary's create-route screen, then the routes screen's,
     * then the saved-routes dialog's. The first non-null result wins, and this presenter's own
     * createRouteFragment is the last fallback.
     */
    fun getValidCreateRouteFragmentInstance(): RIQCreateRouteFragment? {
        val diaryCreateRtFrgmntInstnce: RIQCreateRouteFragment? =
            diaryListFragment?.getDiaryPresenter()?.getCreateRouteFragmentInstanceFromDiary()
        if (diaryCreateRtFrgmntInstnce != null) return diaryCreateRtFrgmntInstnce
        val routesDetailsFragInstance: RIQRoutesFragment? = getValidRoutesFragmentInstance()
        val crtRouteFragInstance: RIQCreateRouteFragment? =
            routesDetailsFragInstance?.routesPresenter?.getCreateRouteFragmentInstanceFromRouteDetails()
        if (crtRouteFragInstance != null) return crtRouteFragInstance
        val savedRoutesDialogFaInstance: RIQSavedRoutesDialogFragment? =
            getValidSavedRoutesDialogFragmentInstance()
        return if (savedRoutesDialogFaInstance != null) {
            // The dialog's create-route fragment can be null, so this still falls back to the
            // presenter's own field.
            savedRoutesDialogFaInstance.getCreateRouteFrgmnt() ?: createRouteFragment
        } else {
            createRouteFragment
        }
    }

    /**
     * Precedence: the presenter's own routesDetailsFragment, then the one held by the diary, then
     * the one held by the records list. Returns null when none is set.
     */
    private fun getValidRoutesFragmentInstance(): RIQRoutesFragment? {
        return routesDetailsFragment ?: diaryListFragment?.getDiaryPresenter()?.getRouteDetailsFragmentInstanceFromDiary()
        ?: listFragment?.getRiqRecordsPresenter()?.getRouteDetailsFragmentInstanceFromRecordsPresenter()
    }

    /**
     * Checks record details first, then records listing, then diary. Returns null when none of
     * them holds a dialog.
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
            diaryListFragment?.getDiaryPresenter()?.getSavedRoutesFragmentInstanceFromDiary()
        }
    }

    /**
     * These checks return null rather than false when the module cannot be resolved, so callers
     * must handle null separately.
     */
    fun isSelectedModuleExplore(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_EXPLORE)
    }

    fun isSelectedModuleRoutes(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_ROUTES)
    }

    fun isSelectedModuleDiary(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_DIARY)
    }

    fun isSelectedModuleReports(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_REPORTS)
    }

    fun isSelectedModuleEvents(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_EVENTS)
    }

    fun isSelectedModuleFavouritePlaces(): Boolean? {
        return isSelectedModule(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
    }

    // Returns null when the selected menu item has no matching module meta
    private fun isSelectedModule(moduleID: Int): Boolean? {
        // Reads lateinit selectedModMenuItem and modulesMetaPresenter, so both must be set before
        // any isSelectedModule* call. A null menu item ID also yields null.
        if (MainPresenter.selectedModMenuItem.mainMenuItemID != null) {
            if (modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!) != null) {
                if (modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)
                        ?.isDefMod() != null
                ) {
                    // Yields false, not null, when the module resolves but its default module ID
                    // differs. For example, a stored ID for Routes compared with DEF_MOD_ID_DIARY
                    // returns false.
                    return modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)
                        ?.getDefModId() == moduleID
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
