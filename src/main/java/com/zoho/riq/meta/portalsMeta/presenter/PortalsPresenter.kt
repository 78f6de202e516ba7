/*
 * Loads the user's portals, chooses which portal the app works under, and drives both the portal
 * list screen and the create/edit portal screen. Portals come from DataRepository or from cached
 * JSON in shared preferences and land in portalList. setDefaultPortal then picks one portal and
 * writes its names, ids and map key into per-user preferences and AppUtil globals. The list
 * adapter reads portalList through getPortalCount, getPortal and bindViewHolder. Create and update
 * requests report back through callbacks that refresh PortalsFragment.portalInstance and finish
 * the create activity. The constructor used decides which views are set, so create/update methods
 * need an instance built with the create constructor.
 */
package com.zoho.riq.meta.portalsMeta.presenter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.portalsMeta.adapter.PortalsViewHolder
import com.zoho.riq.meta.portalsMeta.interactor.PortalCreateView
import com.zoho.riq.meta.portalsMeta.interactor.PortalsPresenterView
import com.zoho.riq.meta.portalsMeta.interactor.PortalsView
import com.zoho.riq.meta.portalsMeta.model.Portals
import com.zoho.riq.meta.portalsMeta.view.PortalsCreateActivity
import com.zoho.riq.meta.portalsMeta.view.PortalsFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

import kotlin.jvm.JvmStatic

import org.json.JSONObject

class PortalsPresenter : PortalsPresenterView,
    DataSource.GetPortalsCallBack,
    DataSource.CreatePortalCallBack,
    DataSource.UpdatePortalCallBack,
    DataSource.UITextCallback {
    companion object {
        @JvmStatic
        fun clearStaticState() {
            MainPresenter.portalsPresenter.resetState()
            MainPresenter.portalsPresenter = PortalsPresenter()
        }

    }
    private var TAG: String
    /**
     * Always replaced as a whole (clear then addAll), either from a fetch or from the preference
     * cache. Adapter positions index straight into it.
     */
    val portalList: ArrayList<Portals> = arrayListOf()
    var selectedPortal: Portals? = null
    private var dataRepository: DataRepository = DataRepository()
    lateinit var createPortalView: PortalCreateView
    private lateinit var portalCreateActivity: PortalsCreateActivity
    /**
     * Written only by setDefaultPortal and read back inside that same pass. After a non-empty list
     * is processed, primaryPortalSelected holds the portal whose details were stored.
     */
    var primaryPortalBool: Boolean = false
    var primaryPortalSelected : Portals? = null
    private var portalView: PortalsView? = null
    private var portalsFragment: PortalsFragment? = null
    private var portalsMetaFetchedCallBack: CallBack? = null
    /**
     * Nullable so that "never set" is a separate state. The success callback treats null like
     * false.
     */
    private var isIgnoreCallback: Boolean? = null

    init {
        TAG = "PortalsPresenter"
    }

    /**
     * Builds a presenter with no views attached. Fragment calls are skipped through safe calls,
     * but createPortalView and portalCreateActivity stay uninitialised.
     */
    constructor() {
    }

    constructor(portalView: PortalsView, portalsFragment: PortalsFragment) {
        this.portalView = portalView
        this.portalsFragment = portalsFragment
    }

    constructor(mainView: PortalCreateView, portalCreateActivity: PortalsCreateActivity) {
        this.createPortalView = mainView
        this.portalCreateActivity = portalCreateActivity
    }

    fun resetState() {
        portalList.clear()
        primaryPortalSelected = null
        primaryPortalBool = false
        selectedPortal = null
        portalsMetaFetchedCallBack = null
        isIgnoreCallback = null
        portalView = null
        portalsFragment = null
    }

    override fun getPortalCount(): Int {
        return portalList.size
    }

    /**
     * Tries sources in order: a forced network fetch, the in-memory list, the preference cache,
     * then the network. A list is returned only when it comes from memory or cache and
     * ignoreCallBack is true. For example, with ignoreCache false, an empty list and cached JSON,
     * ignoreCallBack true returns the parsed list and skips the callback. Every other path returns
     * null and reports through the callback, either at once or when the fetch completes.
     */
    fun getPortals(portalsMetaFetchedCallBack: CallBack?, ignoreCache: Boolean, ignoreCallBack: Boolean): ArrayList<Portals>? {
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- " + TAG + " - getPortals flow ---> ")
        // Runs on every call, whichever source ends up supplying the portals.
        fetchUiText()
        // Both values must be stored before any fetch starts, because fetchPortalsSuccessCallback
        // reads them when the response arrives.
        this.portalsMetaFetchedCallBack = portalsMetaFetchedCallBack
        this.isIgnoreCallback = ignoreCallBack
        if (ignoreCache) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- " + TAG + " - getPortals ignoreCache true - new fetch ---> ")
            dataRepository.fetchPortals(this)
        } else if (portalList.isNotEmpty()) {
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- " + TAG + " - getPortals from portalslist---> ")
            setDefaultPortal(portalList)
            if (ignoreCallBack)
            {
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- " + TAG + " - getPortals from portalslist " + portalList + "---> ")
                return portalList
            }else{
                RouteIQLogger.log(0, "TEMP_LOGS", "<--- " + TAG + " - getPortals from portalslist flow " + " ---> ")
                this.portalsMetaFetchedCallBack?.allPortalsMetaFetched(true)
            }
        } else if (SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.RIQ_PORTALS_IN_PREF) != null) {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - getPortals - from preferance " + " " + SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.RIQ_PORTALS_IN_PREF) + " ---> ")
            // The preference is read again here; the non-null assertion relies on the check just
            // above.
            val portalResult = DataParser.parsePortalsResult(SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.RIQ_PORTALS_IN_PREF)!!)
            portalList.clear()
            portalList.addAll(portalResult)
            setDefaultPortal(portalList)
            if (ignoreCallBack)
            {
                return portalList
            }else {
                this.portalsMetaFetchedCallBack?.allPortalsMetaFetched(true)
            }
        } else {
            // The result arrives later through fetchPortalsSuccessCallback or
            // fetchPortalsFailureCallback.
            dataRepository.fetchPortals(this)
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- " + TAG + " - " + "<--- getPortals - make new call ---> ")
        }
        return null
    }

    /** Portals View  **/
    override fun loadingPortalsList() {
        // The progress shown here is hidden in fetchPortalsSuccessCallback.
        portalView?.showProgress()
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- " + TAG + " -loadingPortalsList  -- fetchPortals()Api --->")
        dataRepository.fetchPortals(this)
    }

    /**
     * Replaces the list and picks the default portal before notifying the caller, so a listener
     * that reads the preferences or AppUtil sees the new selection.
     */
    override fun fetchPortalsSuccessCallback(portals: ArrayList<Portals>) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - portal size - " + portals.size + " --->")
        portalList.clear()
        portalList.addAll(portals)
        setDefaultPortal(portals)
        // isIgnoreCallback stays null until getPortals runs, and resetState sets it back to null,
        // so a null value is treated the same as false here.
        if (isIgnoreCallback != true) {
            portalsMetaFetchedCallBack?.allPortalsMetaFetched(true)
        }
          portalView?.hideProgress()
          portalView?.stopRefresh()
          portalView?.notifyDataSetChanged()
          // An empty response shows the no-result view instead of a blank list.
          if (portals.size == 0) {
              portalsFragment?.no_result_found?.visibility = View.VISIBLE
          } else {
              portalsFragment?.no_result_found?.visibility = View.GONE
          }
    }

    override fun fetchPortalsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, "RIQ_DATA", "<-- " + TAG + " - fetchPortalsFailureCallback - " + apiErrorCode + " -->")
        // Unlike the success path, this does not check isIgnoreCallback, so a registered callback
        // always hears about failures.
        portalsMetaFetchedCallBack?.allPortalsMetaFetched(false, apiErrorCode)
    }


    /**
     * Trace with A(primary false), B(primary true), C(primary false) and saved choice "C". The
     * loop stops at B with primaryPortalBool true. A saved choice exists, so the name search runs
     * and selects C. If the saved name matched nothing, B would stay selected. With no primary
     * portal and no saved choice, the loop leaves C selected and the fallback replaces it with A,
     * the first portal. A single portal is always selected, and the name search is skipped for it.
     */
    private fun setDefaultPortal(results: ArrayList<Portals>?) {
        if (!results.isNullOrEmpty()) {
            for (portals: Portals in results) {
                // Every portal must have a non-null primaryCheck or this throws. Each pass
                // overwrites both fields until a primary portal is found, which ends the loop.
                primaryPortalBool = portals.primaryCheck!!
                primaryPortalSelected = portals
                if (primaryPortalBool || results.size == 1) {
                    primaryPortalSelected = portals
                    primaryPortalBool = portals.primaryCheck!!
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - if portals.size == 1 , setDefaultPortal " + " primaryCheck true-- " + primaryPortalBool)
                    if (primaryPortalBool) {
                        break
                    }
                }
            }
            // The selection block below writes the chosen name to this key, so later runs prefer
            // the portal selected last time.
            val portalToChoose = SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.PORTAL_CHOSE)
            // A portal chosen earlier overrides the primary one
            if (!primaryPortalBool || !portalToChoose.isNullOrEmpty()) {
                if (results.size > 1) {
                    RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - portals.size > 1 setDefaultPortal " + " primaryCheck false-- " + primaryPortalBool)
                    if( portalToChoose !=null) {
                        for (portals in results) {
                            if (portals.portalName == portalToChoose) {
                                primaryPortalSelected = portals
                                primaryPortalBool = true
                                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - portals.size > 1 setDefaultPortal " + " selected portal in pref found-- " + primaryPortalSelected!!.portalName)
                                break
                            }
                        }
                    }
                    // Runs only when no primary portal exists and no saved name matched, so the
                    // first portal is used.
                    if(!primaryPortalBool) {
                        primaryPortalSelected = results.get(0)
                    }
                }
            }

            // orgName, riqOrgID and zmapsApikey are asserted non-null. A selected portal missing
            // any of them throws before the map SDK key is set.
            if (primaryPortalSelected != null) {
                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - setDefaultPortal " + " primaryPortalSelected -- zcrmOrgId & portalName--->" + primaryPortalSelected!!.zcrmOrgId + " " + primaryPortalSelected!!.portalName)
                SharedPrefUtil.put(AppUtil.getZuId() + "_" + Constants.ORG_NAME, primaryPortalSelected!!.orgName!!)
                SharedPrefUtil.put(AppUtil.getZuId() + "_" + Constants.PORTAL_NAME, primaryPortalSelected!!.portalName)
                SharedPrefUtil.put(AppUtil.getZuId() + "_" + Constants.RIQ_ORG_ID_PREF, primaryPortalSelected!!.riqOrgID!!.toString())
                SharedPrefUtil.put(AppUtil.getZuId() + "_" + Constants.PORTAL_CHOSE, primaryPortalSelected!!.portalName)
                SharedPrefUtil.put(AppUtil.getZuId() + "_" + Constants.ZMAPS_API_KEY_PREF, primaryPortalSelected!!.zmapsApikey!!)
                RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - setDefaultPortal " + " SharedPrefUtil put -- orgName & portalName & riqOrgID &  primaryPortalSelected!!.baseServiceName--->" + primaryPortalSelected!!.baseServiceName)
                 AppUtil.baseServiceName = primaryPortalSelected!!.baseServiceName
                 // When baseServiceOrgID is null, the AppUtil value from an earlier selection is
                 // kept.
                 if(primaryPortalSelected!!.baseServiceOrgID!=null) {
                     AppUtil.baseServiceOrgID = primaryPortalSelected!!.baseServiceOrgID.toString()
                 }
                 if(primaryPortalSelected!!.isAdminEnable!=null){
                     AppUtil.isAdminEnable = primaryPortalSelected!!.isAdminEnable == true
                 }
                // The safe call still ends in toString on a nullable value, so a missing zcrmOrgId
                // is stored as the text "null". The next line assigns isAdminEnable again, so a
                // null flag ends as false.
                AppUtil.zcrmOrgId = primaryPortalSelected?.zcrmOrgId.toString()
                AppUtil.isAdminEnable = primaryPortalSelected?.isAdminEnable == true
                RouteIQApp.zMapsSDK.setApiKey(RouteIQApp.getAppGlobalInstance() as Context, primaryPortalSelected!!.zmapsApikey)
            }
        } else {
            RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - Portal list empty ")
        }
    }

    override fun portalsMetaInPref(): Boolean {
       // setDefaultPortal writes this key, so this is true once any portal has been selected for
       // the current user.
       return SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.ORG_NAME) != null
    }

    override fun addPortal() {
        val intent = Intent(portalsFragment?.context, PortalsCreateActivity::class.java)
        portalsFragment?.context?.startActivity(intent)
    }

    override fun closeFragment() {
        portalsFragment?.activity?.supportFragmentManager?.popBackStack()
    }

    override fun portalSwipeRefresh() {
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- " + TAG + " - portalSwipeRefresh -- fetchPortals() Api --->")
        dataRepository.fetchPortals(this)
    }

    override fun getPortal(position: Int): Portals {
        // Positions outside the list throw IndexOutOfBoundsException; callers must stay below
        // getPortalCount.
        return portalList[position]
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): PortalsViewHolder {
        return PortalsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.riq_portal_row, parent, false))
    }


    /**
     * Shows the default badge from primaryCheck and the selected tick from saved preferences. Rows
     * are recycled, so every branch sets visibility and the click listener explicitly, and the old
     * row state never leaks through.
     */
    override fun bindViewHolder(holder: PortalsViewHolder, position: Int) {
        val portal = getPortal(position)
        holder.portalName.text = portal.portalName
        holder.orgName.text = portal.orgName
        if (portal.primaryCheck!!) {
            holder.defPortal.visibility = View.VISIBLE
        } else {
            holder.defPortal.visibility = View.GONE
        }
        // Both portal name and org name must match the saved pair, so a portal with the same name
        // in another org is not marked as selected.
        if (holder.portalName.text == SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.PORTAL_CHOSE) && holder.orgName.text == SharedPrefUtil.getString(AppUtil.getZuId() + "_" + Constants.ORG_NAME)) {
            holder.selectedPortal.visibility = View.VISIBLE
            holder.portalLayout.setOnClickListener(null)
        } else {
            holder.selectedPortal.visibility = View.GONE
            holder.portalLayout.setOnClickListener {
                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- " + TAG + " - portalLayout clicked --->")
                // A tap only records the portal here; no request is made and no preference is
                // written.
                selectedPortal = portal
            }
        }
    }

    /** Create / Edit Portal View  **/

    override fun createPortal(orgName: String, portalName: String) {
        // An empty portal name also shows the org-name message, because both checks share one
        // branch.
        if (orgName.isEmpty() || portalName.isEmpty()) {
            createPortalView.orgErrorNotification("You can't leave org name empty.")
            return
        }
        createPortalView.showProgress()
        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - " + "createPortal()Api - org&portalname " + orgName + "," + "---" + portalName + "--->")
        // Progress stays visible until createPortalFailureCallback hides it or the success path
        // closes the activity.
        dataRepository.createPortal(this, orgName, portalName)
    }

    override fun createPortalSuccessCallback() {
        // Goes through the static fragment instance, so the portal list fragment must already
        // exist when the create succeeds.
        PortalsFragment.portalInstance.refreshPortal()
        createOrEditPortalActivityClose()
    }

    override fun createPortalFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - createPortalFailureCallback - Api Error code  & description - " + apiErrorCode.code + "--->")
        createPortalView.hideProgress()
    }

    override fun updatePortal(orgName: String, portalName: String, orgId: Long?, editedPortalName: String?) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - updatePortal check - orgId&portalname&orgName&editedPortal " + orgId + "," + portalName + "," + orgName + "," + editedPortalName + " --->")
        // Empty input returns with no message and no progress, unlike createPortal, which shows an
        // error.
        if (orgName.isEmpty()) {
            return
        }
        if (portalName.isEmpty()) {
            return
        }
        createPortalView.showProgress()
        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " - updatePortal()Api call- orgId&portalname&orgName&editedPortal " + orgId + "," + portalName + "," + orgName + "," + editedPortalName + "--->")
        dataRepository.updatePortal(this, orgId, portalName, orgName, editedPortalName)
    }

    override fun updatePortalSuccessCallback() {
        PortalsFragment.portalInstance.refreshPortal()
        // Also calls MainActivity.mainInstance.portalCheck(), which the create path does not do.
        MainActivity.mainInstance.portalCheck()
        createOrEditPortalActivityClose()
    }

    override fun updatePortalFailureCallback(apiErrorCode: ApiErrorCodes) {
        createPortalView.hideProgress()
        RouteIQLogger.log(0, "RIQ_DATA", "<--- " + TAG + " updatePortalFailureCallback() - apiErrorCode -" + apiErrorCode.description + "--->" + " ")
    }

    override fun createOrEditPortalActivityClose() {
        RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - portal createOrEditPortalActivityClose() --->")
        // portalCreateActivity is lateinit and set only by the create constructor; any other
        // instance throws here.
        portalCreateActivity.finish()
    }

    /** UITextCallBack  **/

    fun fetchUiText() {
        // The last-check time defaults to 0, so the first call always requests UI text. After a
        // successful request, calls within HR_IN_MILLIS times ONE_DAY_IN_HRS read the cached JSON
        // instead.
        if(System.currentTimeMillis() - SharedPrefUtil.getLong(Constants.UI_TEXT_API_LAST_CHECKED_TIME,0) >= Constants.HR_IN_MILLIS * Constants.ONE_DAY_IN_HRS)
        {
            dataRepository.getUIText(this)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchUiText api call --->")
        }else{
            if(SharedPrefUtil.getString(Constants.RIQ_UI_TEXT_IN_PREF)!=null) {
                // The cached string is parsed with Gson into a JSONObject type and passed to
                // RIQStringsConstants, just like a live response.
                val uiTextArr = Gson().fromJson(SharedPrefUtil.getString(Constants.RIQ_UI_TEXT_IN_PREF), object : TypeToken<JSONObject>() {}.type) as JSONObject
                RIQStringsConstants.getInstance().getValues(uiTextArr)
                RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - fetchUiText from cache--->")
            }
        }
    }

    override fun uiTextSuccessCallback(response: JSONObject) {
        // The timestamp is saved only on success, so a failed request is retried on the next
        // fetchUiText call.
        SharedPrefUtil.put(Constants.UI_TEXT_API_LAST_CHECKED_TIME, System.currentTimeMillis())
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - uiTextSuccessCallback--->")
        val arrAsStringForPreference = Gson().toJson(response)
        SharedPrefUtil.put(Constants.RIQ_UI_TEXT_IN_PREF, arrAsStringForPreference)
        RIQStringsConstants.getInstance().getValues(response)
    }

    override fun uiTextfailureCallback(errorCodes: ApiErrorCodes) {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - uiTextfailureCallback ${errorCodes.description}--->")
    }

    interface CallBack{
        /**
         * errorCode stays null on success; fetchPortalsFailureCallback fills it in with success
         * false.
         */
        fun allPortalsMetaFetched(success: Boolean, errorCode: ApiErrorCodes? = null)
    }
}
