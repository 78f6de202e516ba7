/*
 * Sends a chosen route origin either to the routes presenter as a waypoint update or to the data
 * repository as an origin add or edit, and handles the repository's reply. addAndEditOrigin builds
 * a JSON object from the selected record, holding record and module ids for ordinary records or
 * latitude and longitude for coordinate-only addresses. Records from a module other than favourite
 * places take the update path through the shared routes fragment instance instead of the
 * repository. Repository replies arrive through the two callbacks, which both hide the fragment's
 * progress; success also posts the route list on EventBus and dismisses the dialog.
 */
package com.zoho.riq.routes.presenter

import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.view.RIQRouteOriginDestinationFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class RIQOriginDestinationPresenter(
    private var originDestinationFragment: RIQRouteOriginDestinationFragment,
    private var dataRepository: DataRepository
) : DataSource.GetRoutesEditUpdateCallBack {

    private val TAG = "RIQOriginDestinationPresenter"

    /**
     * Requires the fragment's selectedRouteRecId to be set on the repository path and the record's
     * recordID to be set on the update path.
     */
    @Throws(JSONException::class)
    fun addAndEditOrigin(action: String, startTime: String, records: Records) {

        val originObj = JSONObject()
        // For example, a record whose module resolves to another default module switches addEdit
        // to ROUTE_UPDATE, while a null moduleId keeps the caller's action.
        var addEdit = action
        if(records.moduleId !=null && !isFavoritePlaceModule(records.moduleId!!)){
            addEdit = Constants.ROUTE_UPDATE
        }
        if(records.recordName != RIQStringsConstants.instance.ADDRESS_COORDINATES) {
            originObj.put(Constants.RECORD_ID, records.recordID!!)
            originObj.put(Constants.MODULE_ID, records.moduleId)
            if (addEdit == Constants.ROUTE_UPDATE) {
                // If the routes fragment or its presenter is absent, the update path sends
                // nothing.
                if(RIQRoutesFragment.routesFragmentInstance?.routesPresenter!=null){
                    RIQRoutesFragment.routesFragmentInstance?.routesPresenter?.setWaypointAsOriginDestination(originObj,Constants.ORIGIN, startTime, records.recordID!!)
                }
            }else{
                dataRepository.editAndAddOrigin(
                    this, originDestinationFragment.selectedRouteRecId!!, originObj, addEdit, startTime
                )
            }
        }else if(records.recordName == RIQStringsConstants.instance.ADDRESS_COORDINATES && records.lat != null){
            if (records.lat != null) {
                originObj.put(Constants.LAT, records.lat!!)
                originObj.put(Constants.LON, records.lon!!)
            }
            if(addEdit == Constants.ROUTE_UPDATE){
                if(RIQRoutesFragment.routesFragmentInstance?.routesPresenter!=null){
                    RIQRoutesFragment.routesFragmentInstance?.routesPresenter?.setWaypointAsOriginDestination(originObj,Constants.ORIGIN, startTime, records.recordID!!)
                }
            }else{
                dataRepository.editAndAddOrigin(this, originDestinationFragment.selectedRouteRecId!!, originObj,addEdit, startTime)
            }
        }else{
            if(addEdit == Constants.ROUTE_UPDATE){
                if(RIQRoutesFragment.routesFragmentInstance?.routesPresenter!=null){
                    RIQRoutesFragment.routesFragmentInstance?.routesPresenter?.setWaypointAsOriginDestination(originObj,Constants.ORIGIN, startTime, records.recordID!!)
                }
            }else {
                dataRepository.editOriginRec(this, originDestinationFragment.selectedRouteRecId!!, addEdit, startTime)
            }

        }
    }

    /**
     * this method will return if the moduleId is a Favorite places Module or not
     * */
    fun isFavoritePlaceModule( moduleID:Long):Boolean {
        // A null default module id counts as not favourite places.
        val defModuleID = MainPresenter.modulesMetaPresenter.getDefModuleId(moduleID)
        return (defModuleID !=null && defModuleID == Constants.DEF_MOD_ID_FAVOURITE_PLACES)
    }

    override fun fetchRoutesEditUpdateSuccessCallback(recordsListing: ArrayList<RouteObject>) {
        if(originDestinationFragment?.addOrEdit == Constants.ADD) {
            RouteIQLogger.log(
                0, "TEMP_LOGS", "<--- " +
                        "$TAG -  fetchRoutesEditUpdateSuccessCallback()-->" + "STOP_ADDED"
            )
        }
        else {
            RouteIQLogger.log(
                0,
                "TEMP_LOGS",
                "<--- " + "$TAG -  fetchRoutesEditUpdateSuccessCallback()-->" + "STOP_UPDATED"
            )
        }

        originDestinationFragment?.hideProgress()
        // Subscribers receive the list by its class through the default EventBus.
        EventBus.getDefault().post(recordsListing)
        if(originDestinationFragment!=null && originDestinationFragment.dialog!=null) {
            originDestinationFragment.dialog?.dismiss()
        }
    }

    /**
     * Failure leaves the dialog open and does not use the error code.
     */
    override fun fetchRoutesEditUpdateFailureCallback(apiErrorCode: ApiErrorCodes) {
        originDestinationFragment.hideProgress()
    }
}
