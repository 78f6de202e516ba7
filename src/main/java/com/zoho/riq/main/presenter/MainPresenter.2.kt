package com.zoho.riq.main.presenter

import android.os.Bundle
import android.view.View
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionListener
import com.zoho.maps.zmaps_bean.util.ZMapsPermissionsManager
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.MainPresenterView
import com.zoho.riq.main.model.SavedFilter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.meta.fieldsMeta.presenter.FieldsMetaPresenter
import com.zoho.riq.meta.modulesMeta.presenter.ModulesMetaPresenter
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.search.globalSearch.GlobalSearchRecentsStore
import com.zoho.riq.search.globalSearch.controller.GlobalSearchController
import com.zoho.riq.settings.composeSettings.RouteIQServiceConfig
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.CreditsBannerManager
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainPresenter : MainPresenterView,
    PortalsPresenter.CallBack, ModulesMetaPresenter.CallBack,
    FieldsMetaPresenter.CallBack,DataSource.GetUsersViewCallBack,
     DataSource.GetSampleDataAddCallback, DataSource.GetNearMeRecordsWithRadiusCallBack,
    DataSource.GetModuleRecordsCallBack, DataSource.GetModuleAllBulkRecordsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.GetDiaryCallBack, DataSource.GetRoutesRecordsCallBack,DataSource.GetPlanCallBack,
    DataSource.DeleteRouteCallback,DataSource.ZCRMUserCheckCallback,   DataSource.GetDiaryPolylineCallback,
    ZMapsPermissionListener, DataSource.GetRecordDetailsCallBack, DataSource.GetSavedFiltersCallback {




    var isLocationUpdated:Boolean = false


    companion object {

        /**
         * Companion state is shared by every MainPresenter instance. Each successful users fetch
         * replaces usersMeta.
         */
        private var usersMeta: java.util.ArrayList<UsersMeta> = java.util.ArrayList()
        private lateinit var portalsPresenter: PortalsPresenter
        private lateinit var modulesMetaPresenter: ModulesMetaPresenter
      }

    var inCreateRouteFlow:Boolean = false

    private lateinit var TAG: String

    private lateinit var dataRepository: DataRepository


    var longTypeCheck:Long = 0L
        get() = field
        private set




    private lateinit var customModulesMenuNameList: java.util.ArrayList<String>
    private lateinit var customModulesMenuIDList: java.util.ArrayList<Long>
    private lateinit var customModulesMenuIconList: java.util.ArrayList<Int>

    private lateinit var defMenuModulesMenuNameList: java.util.ArrayList<String>
    private lateinit var defMenuModulesMenuIDList: java.util.ArrayList<Long>
    private lateinit var defMenuModulesMenuIconList: java.util.ArrayList<Int>

    private var mcurrentPlanMeta: PlanMeta? = null

    lateinit var savedFiltersArrayList: java.util.ArrayList<SavedFilter>
    var selectedOwnerFilterId: Long? = null

    lateinit var routeOwnersArrayList: java.util.ArrayList<UsersMeta>
        private set

    lateinit var creditsBannerManager: CreditsBannerManager
        private  set

    lateinit var globalSearchController: GlobalSearchController
        private set

    private lateinit var mainActivity: MainActivity
     lateinit var zMapsPermissionsManager: ZMapsPermissionsManager


    override fun getModulesCount(): Int {
        return modulesMetaPresenter.getModulesSize()
    }


    override fun portalChosenCheck() {

        RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG -  portalChosenCheck make getPortals api call  --->")

        portalsPresenter?.getPortals(this,true,false)

    }

    fun getPortalsFromCache(){

        RouteIQLogger.log(0,"RIQ_APP_FLOW", "<--- $TAG - getPortalsFromCache make getPortals api call with isFromCache true  --->")
        // Two requests with different flags, both reporting back to allPortalsMetaFetched on this
        // presenter.
        portalsPresenter?.getPortals(this,false,false)
        portalsPresenter?.getPortals(this,true,true)

    }





    override fun allPortalsMetaFetched(success: Boolean, errorCode: ApiErrorCodes?) {

        RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG - allPortalsMetaFetched api called --->")

        if (success) {

            RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG - allPortalsMetaFetched api success --->")

            mainActivity.showRetryScreen(false)


            // Every menu list is emptied before modules meta is requested again, so a repeated
            // success starts from empty lists.
            GlobalSearchRecentsStore.purgeExpiredAllModes()
            defMenuModulesMenuIDList.clear()
            defMenuModulesMenuNameList.clear()
            defMenuModulesMenuIconList.clear()
            customModulesMenuNameList.clear()
            customModulesMenuIDList.clear()
            customModulesMenuIconList.clear()
            MainActivity.mainInstance.defModulesMainMenuItemArraylist.clear()
            MainActivity.mainInstance.customModulesMainMenuItemArraylist.clear()

            // Passing null with these flags returns the list directly instead of calling back. The
            // !! throws if it is null.
            val portals = portalsPresenter?.getPortals(
                null,
                false,
                true
            )!!

            // With no portals, the plan and modules fetches are skipped and only the ZCRM user
            // check runs.
            if (portals.size==0){

                RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG - allPortalsMetaFetched size == 0 --->")

                showNoPortalsFragment()

            }else if (portals.size>0){

                RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - allPortalsMetaFetched >0 - portal list size ${portals.size}--->")

                fetchPlanApi()

                // Settings and user meta are fetched only when no modules meta response is stored
                // in prefs. Modules meta itself is requested on every success.
                if (!modulesMetaPresenter.modulesMetaResponseInPref()){ //check for fresh installation


                    RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG - fresh installation  allPortalsMetaFetched --->")

                    fetchSettingsApi()
                    fetchUserMeta()

                }

                modulesMetaPresenter.getModulesMeta(
                    this,
                    true,
                    false
                )


            }

        } else {
            // launch queues the block on the main dispatcher rather than running it inline, so the
            // retry screen below is requested first.
            CoroutineScope(Dispatchers.Main).launch {
                allPortalsMetaFetchedBlock()
            }
            RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - allPortalsMetaFetched api failure with error code ${errorCode?.code} ${errorCode?.description} --->")

            // Codes -1 and 630 get the poor-connection texts. Code 631 and every other code,
            // including a null errorCode, get the generic retry texts.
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
     * Nothing is shown here directly. The result arrives through the ZCRMUserCheckCallback
     * methods.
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

        // Requests users from FROM_INDEX_COUNT to USERS_TO_INDEX_COUNT of the current-user type.
        // The result arrives in fetchUsersView*Callback.
        dataRepository.fetchUsers(this, Constants.FROM_INDEX_COUNT, Constants.USERS_TO_INDEX_COUNT, Constants.RIQ_USERS_TYPE_CURRENT_USER)

    }

    override fun fetchUsersViewSuccessCallback(users: ArrayList<UsersMeta>) {

        usersMeta = users

        // Each user overwrites the same time zone settings, so the last user in the list wins.
        // Identity below comes from the first user.
        for (i in 0 until usersMeta.size) {
            TimeZone.getTimeZone(usersMeta.get(i).userTZId)

            DateTimeUtil.setUserTimeZone(usersMeta.get(i).uset_tz_offset_hm.toString())
            DateTimeUtil.setUserTimeZoneID(usersMeta.get(i).userTZId.toString())
            DateTimeUtil.setUserTimeZoneHM(usersMeta.get(i).uset_tz_offset_hm.toString())
        }

        // On an empty list the identity values are left unchanged, but the empty list is still
        // stored and DateTimeUtil is still re-initialised.
        if (usersMeta.isNotEmpty()) {
            AppUtil.setZuId(usersMeta[0].user_zuid.toString())
            AppUtil.setUserID(usersMeta[0].userID.toString())
            AppUtil.setUserName(usersMeta[0].user_displayName.toString())
            AppUtil.setAdminUser(usersMeta[0].isAdmin)
            AppUtil.userLocale = usersMeta[0].lang.toString()

        }
        var usersMetaAsJSON = DataParser.getUsersMetaAsJSON(usersMeta)
        // Stored under AppUtil.getPrefDefaultKey() + "_" + RIQ_USER_IN_PREF.
        SharedPrefUtil.put(AppUtil.getPrefDefaultKey() + "_" + Constants.RIQ_USER_IN_PREF, usersMetaAsJSON.toString())

        // Runs after the time zone setters above.
        DateTimeUtil.init()






        RouteIQLogger.log(0,"RIQ_DATA", "<--- " + TAG + " fetchUsersSuccessCallback() - usermeta size - " + usersMetaAsJSON + " --->")


    }

    override fun fetchUsersViewFailureCallback(apiErrorCode: ApiErrorCodes) {

        RouteIQLogger.log(0,"RIQ_DATA", "<--- $TAG - fetchUsersViewFailureCallback apiErrorCode - ${apiErrorCode.code} ${apiErrorCode.description}--->")

    }



    fun fetchSettingsApi() {
        dataRepository.getMetricSystem(this)
    }



    /**
     * In the routes module the filter button is always visible. Elsewhere it follows
     * isSavedFiltersEnabled. If the flag is neither true nor false, visibility is left as it is.
     */
    fun updateFilterByUIAfterPlanApi(){

        RouteIQLogger.log(0,"bigin", "saved filters --> ${RouteIQServiceConfig.shared.isSavedFiltersEnabled}")

       val selectedModuleRoutes = MainActivity.mainPresenter.isSelectedModuleRoutes
       if (selectedModuleRoutes==false){
           RouteIQLogger.log(0,"bigin", "not in routes module")
           if (RouteIQServiceConfig.shared.isSavedFiltersEnabled){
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
     * Stores the plan, pushes supported features and max stops per route to preferences, then
     * picks the expiry screen, the trial reminder or nothing.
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


        RIQSettingsDialogFragment.setPlanID(planMeta.planId)
        RIQSettingsDialogFragment.setPaymentURL(planMeta.paymentsUrl)

        planMeta.supportedFeatures?.let {
            PlanUtil.updateSupportedFeatureinPreference(it)
        }
        // Runs after supported features are written to preferences.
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
        // The !! throws if planRemainingDays is null, even when the plan is expired and this
        // bundle is never used.
        bundle.putInt(Constants.REMAINING_DAYS_ARG, planReminingDays!!)
        bundle.putString(Constants.PLAN_NAME_ARG, planName)
        bundle.putString(Constants.PAYMENT_URL_ARG, paymentsURL)
        bundle.putBoolean(Constants.IS_PREVIOUSLY_PAID_ARG, isPreviouslyPaid)
        bundle.putString(Constants.PLAN_ID_ARG, planID)

        val isAdmin = AppUtil.isAdminUser()




        // An expired plan disables back navigation and opens the compose expiry screen with the
        // plan and admin flag. The trial reminder branch is skipped.
        if (isExpired) {

            RouteIQLogger.log(0,"TEMP_LOGS", "<--- "+TAG+" - isExpired --> true -- show expiry screen")

            mainActivity.setBackButtonAllowed(false)



            RouteIQLogger.log(0,"RIQ_DATA", "<--- "+TAG+" fetchPlanSuccessCallback() - opening compose expiry screen for flex plan with user role - "+AppUtil.isAdminUser()+"  --->")


            val composePlanBundle = Bundle().apply {
                putParcelable("b_planMeta", planMeta)
                putBoolean("b_userRole", isAdmin)
            }

            RouteIQLogger.log(0,"RIQ_DATA", "<--- "+TAG+" fetchPlanSuccessCallback() - bundle for compose expiry screen - planMeta - "+planMeta.planName+" , userRole - "+isAdmin+"  --->")


            showComposePlanExpiredScreen(composePlanBundle)

        }else{
            RouteIQLogger.log(0,"RIQ_DATA", "<--- "+TAG+" fetchPlanSuccessCallback() - isTrialEnabled && isExpired--> false -- conditions for showing expiry screen for non expired plan with trial enabled  isTrialEnabled - "+isTrialEnabled+" , planReminingDays - "+planReminingDays+" , isPaid - "+isPaid+" , planID - "+planID+"  --->")

            // The reminder needs trial enabled, exactly 1 or 2 remaining days, and either an
            // unpaid plan or a plan ID other than the two listed.
            if (isTrialEnabled  && (planReminingDays==1 || planReminingDays==2 ) &&
                (!isPaid  || (planID!="740103" && planID!="740104"))) {

                // Throttle: the reminder shows only if at least ONE_DAY_IN_HRS * HR_IN_MILLIS ms
                // have passed since the stored time. The 0L default means the first check always
                // passes. The time is saved before the fragment is shown, so the next callback
                // inside that window stays silent.
                if (System.currentTimeMillis()-SharedPrefUtil.getLong(Constants.PLAN_EXP_API_LAST_CHECKED_TIME, 0L)>= Constants.ONE_DAY_IN_HRS* Constants.HR_IN_MILLIS){



                    SharedPrefUtil.put(Constants.PLAN_EXP_API_LAST_CHECKED_TIME, System.currentTimeMillis())

                    showPlanExpiryFragment(bundle)

                }

            }else{
                RouteIQLogger.log(0,"TEMP_LOGS", "<--- $TAG -isTrialEnabled && isExpired--> false -- show main activity")


            }


        }

        // Runs for every plan outcome, expired or not.
        creditsBannerManager.checkForCredits(planMeta)

    }







}
