/*
 * Drives a record details screen: it loads one record's field map, fills three row lists (info,
 * address and RouteIQ fields), and runs a location-based check-in for the record. Loading goes
 * through loadRecordDetails to the repository, whose success callback hands the map to the
 * fragment; the bind methods then read the fragment's recordDetailsHashMap and key lists. Check-in
 * runs from checkAndMakeCheckinApiCall through the location callback and onNewLocationAvailable to
 * makeRecordCheckin, and the result arrives in the check-in callbacks. Error code 807 either opens
 * a map preview or first refreshes settings and decides in the distance-unit callbacks.
 * checkinCheckoutObj, currentRecordObj and checkinFailureErrorMsg carry state between these steps.
 */
package com.zoho.riq.main.presenter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zoho.riq.R
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.adapter.RIQRecordDetailsViewHolder
import com.zoho.riq.main.interactor.RIQRecordDetailsPresenterView
import com.zoho.riq.main.model.Record
import com.zoho.riq.main.view.CheckinMapPreviewDialogActivity
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.CRMOperation
import com.zoho.riq.util.Constants
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * The presenter passes itself as the callback to DataRepository, so the check-in, settings and
 * record-fetch results all return to the overrides below. Every binding reads data the fragment
 * owns.
 */
class RIQRecordDetailsPresenter(var riqRecordDetailsFragment: RIQRecordDetailsFragment): RIQRecordDetailsPresenterView, DataSource.GetRecordDetailsCallBack, DataSource.RecordCheckinCallBack, DataSource.GetDistanceUnitCallBack {

    val TAG = RIQRecordDetailsPresenter::class.java.simpleName

    /**
     * This instance serves check-in and the settings refresh. loadRecordDetails builds a separate
     * DataRepository for each fetch.
     */
    private var dataRepository: DataRepository? = DataRepository()
    /**
     * One object is reused for every check-in attempt: LAT and LON are overwritten each time, and
     * openCheckinFailureMapPreviewDialog reads them back and casts them to Double.
     */
    val checkinCheckoutObj = JSONObject()
    /**
     * Holds the description of the last failed check-in. The failure toasts show it and use
     * ERROR_OCCURED only when it is null.
     */
    var checkinFailureErrorMsg: String? = "null"
    /**
     * Current Record Object to be set while checking
     */
    var currentRecordObj: Record? = null
    /**
     * Set to true just before the location request and back to false when the location callback
     * delivers either a location or null.
     */
    private var isLocationRequested = false

    /**
     * The adapters use these sizes as item counts, so they must match the key lists that
     * getInfoKey, getAddressInfoKey and getRouteIQInfoKey index into.
     */
    override fun getRecordDetailsInfoSize(): Int {
        return riqRecordDetailsFragment.recordDetailsInfoKeysArrayList.size
    }

    override fun getRecordDetailsAddressInfoSize(): Int {
        return riqRecordDetailsFragment.recordDetailsAddressInfoKeysArrayList.size
    }

    override fun getRecordDetailsRouteIQInfoSize(): Int {
        return riqRecordDetailsFragment.recordDetailsRouteIQKeysArrayList.size
    }

    /**
     * Shows the progress bar until one of the two fetch callbacks hides it. selectedModuleID must
     * be set, or the `!!` throws before any request is made.
     */
    override fun loadRecordDetails() {
        riqRecordDetailsFragment.showOrHideProgressBar(true)
        DataRepository().fetchRecordDetails(this, riqRecordDetailsFragment.selectedRecordID, riqRecordDetailsFragment.selectedModuleID!!, Constants.RECORD_FETCH_TYPE_ENTITYDETAIL)
    }

    /**
     * The fragment picks the viewable fields from this map and builds the adapters, so the bind
     * methods below run only after this step.
     */
    override fun fetchRecordDetailsSuccessCallback(recordDetailsHashmap: LinkedHashMap<String, String>) {
        riqRecordDetailsFragment.showOrHideProgressBar(false)
        riqRecordDetailsFragment.getViewableFieldsAndSetupAdapter(recordDetailsHashmap)
    }

    /**
     * On failure only the progress bar is hidden; no message is shown and the lists stay as they
     * were.
     */
    override fun fetchRecordDetailsFailureCallback(apiErrorCode: ApiErrorCodes) {
        riqRecordDetailsFragment.showOrHideProgressBar(false)
    }

    /**
     * attachToRoot is false because the list attaches the row view itself. The three create
     * methods inflate the same row layout.
     */
    override fun createRecordDetailsInfoViewHolder(parent: ViewGroup, viewType: Int): RIQRecordDetailsViewHolder {
        val listItem: View = LayoutInflater.from(parent.context).inflate(R.layout.riq_record_detail_view, parent, false)
        return RIQRecordDetailsViewHolder(listItem)
    }

    /**
     * Sets the label to the key and the value to the raw map entry, then styles the value by field
     * type. Any exception, such as a missing module in allModules, is logged, and the row keeps
     * its plain label and value.
     */
    override fun bindRecordDetailsInfoViewHolder(holder: RIQRecordDetailsViewHolder, position: Int) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - bindRecordDetailsInfoViewHolder called --->")
        holder.recordName.text = getInfoKey(position)
        val value = riqRecordDetailsFragment.recordDetailsHashMap[getInfoKey(position)] as String?
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - bindRecordDetailsInfoViewHolder value for ${holder.recordName.text} is $value --->")
        holder.recordName_value.text = value
        try {
            val moduleMeta: ModulesMeta = MainPresenter.modulesMetaPresenter.allModules[riqRecordDetailsFragment.selectedModuleID]!!
            val emailField = MainPresenter.fieldsMetaPresenter.getEmailField(moduleMeta)
            val phoneField = MainPresenter.fieldsMetaPresenter.getPhoneFieldFor(moduleMeta)
            val websiteField = MainPresenter.fieldsMetaPresenter.getWebsiteField(moduleMeta)
            val currencyFields = MainPresenter.fieldsMetaPresenter.getCurrencyFields(moduleMeta)
            val dateTimeFields = MainPresenter.fieldsMetaPresenter.getDateTimeFields(moduleMeta)

            // Rows are recycled, so the colour goes back to grey first; otherwise a row once bound
            // as an email, phone or website link would stay blue.
            holder.recordName_value.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))

            // Email fields are matched by comparing the field name with the label text. A click
            // deep-links into the CRM app with SEND_MAIL when the record has a CRM id, and
            // otherwise opens an email intent.
            if (!emailField.isNullOrEmpty()) {
                for (fieldMeta in emailField) {
                    if (fieldMeta.fieldName != null && fieldMeta.fieldName == holder.recordName.text) {
                        holder.recordName_value.text = value
                        holder.recordName_value.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))

                        holder.recordName_value.setOnClickListener {
                            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - emailFields recordName_value clicked --->")
                            // The listener checks the label again at click time, because the
                            // holder may have been rebound to another key since the listener was
                            // set.
                            if (fieldMeta.fieldName == holder.recordName.text) {
                                try {
                                    if (riqRecordDetailsFragment.recordDetailsHashMap.containsKey(Constants.CRM_RECORD_ID)) {
                                        RouteIQLogger.log(
                                            0,
                                            "RIQRecordDetailsFragment",
                                            "<---mail onclick crm deeplink - crmid - ${riqRecordDetailsFragment.recordDetailsHashMap[Constants.CRM_RECORD_ID]?.toLong()!!} --->"
                                        )
                                        RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                                            MainPresenter.modulesMetaPresenter.getModuleFor(riqRecordDetailsFragment.selectedModuleID!!)!!.crmModuleName, riqRecordDetailsFragment.recordDetailsHashMap[Constants.CRM_RECORD_ID]?.toLong()!!, CRMOperation.SEND_MAIL, value!!, null
                                        )
                                    } else
                                        RIQDeeplinkIntent.getInstance().loadEmailBrowserIntent(value!!)
                                } catch (e: ActivityNotFoundException) {
                                    // ActivityNotFoundException is thrown when no app handles the
                                    // CRM deep link, so the click falls back to the plain email
                                    // intent.
                                    RIQDeeplinkIntent.getInstance().loadEmailBrowserIntent(value!!)
                                    e.printStackTrace()
                                }
                            }

                        }
                    }
                }
            }

            // Phone values are highlighted, and a click asks MainActivity for call permission with
            // the number, which runs the call flow from there.
            if (!phoneField.isNullOrEmpty()) {
                for (fieldMeta in phoneField) {
                    if (fieldMeta.fieldName != null && fieldMeta.fieldName == holder.recordName.text) {
                        holder.recordName_value.text = value
                        holder.recordName_value.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
                        holder.recordName_value.setOnClickListener {
                            if (fieldMeta.fieldName == holder.recordName.text) {
                                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - phoneFields - recordName_value clicked --->")
                                MainActivity.mainInstance.requestCallPermission(value!!)
                            }
                        }
                    }
                }
            }
            // Website values are highlighted and open in a browser intent when clicked.
            if (!websiteField.isNullOrEmpty()) {
                for (fieldMeta in websiteField) {
                    if (fieldMeta.fieldName != null && fieldMeta.fieldName == holder.recordName.text) {
                        holder.recordName_value.text = value
                        holder.recordName_value.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
                        holder.recordName_value.setOnClickListener {
                            if (fieldMeta.fieldName == holder.recordName.text) {
                                RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - websiteFields - recordName_value clicked --->")
                                RIQDeeplinkIntent.getInstance().loadBrowserIntent(value!!)
                            }
                        }
                    }
                }
            }
            // Currency values are shown as the record's currency symbol followed by the formatted
            // number, for example CURRENCY_SYMBOL "$" with value "1200" gives "$" plus
            // getFormattedNumber("1200"). Without a symbol in the map the raw value stays.
            if (!currencyFields.isNullOrEmpty()) {
                for (fieldMeta in currencyFields) {
                    if (fieldMeta.fieldName != null && fieldMeta.fieldName == holder.recordName.text) {
                        if (riqRecordDetailsFragment.recordDetailsHashMap.containsKey(Constants.CURRENCY_SYMBOL))
                            holder.recordName_value.text = "${riqRecordDetailsFragment.recordDetailsHashMap[Constants.CURRENCY_SYMBOL]}" + DateTimeUtil.getFormattedNumber(value)
                    }
                }
            }
            // This block runs last, so its text replaces whatever the earlier blocks set for the
            // same field. A null or empty value skips to the next field meta and leaves the text
            // unchanged.
            if (!dateTimeFields.isNullOrEmpty()) {
                for (fieldMeta in dateTimeFields) {
                    if (fieldMeta.fieldName != null && fieldMeta.fieldName == holder.recordName.text) {
                        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - value --> $value-->")
                        if (value == null || value.length == 0)
                            continue;
                        holder.recordName_value.text = when (fieldMeta.dataType) {
                            Constants.DATE_TIME -> DateTimeUtil.getDateTimeWithRelativeDay(value)
                            Constants.DATE -> DateTimeUtil.getDateWithRelativeDay(value)
                            else -> value
                        }
                    }
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception -  $e--->")
        }
    }


    /**
     * position must be smaller than getRecordDetailsInfoSize(), or the list lookup throws.
     */
    override fun getInfoKey(position: Int): String {
        return riqRecordDetailsFragment.recordDetailsInfoKeysArrayList[position] as String
    }

    override fun createRecordDetailsAddressInfoViewHolder(parent: ViewGroup, viewType: Int): RIQRecordDetailsViewHolder {
        val listItem: View = LayoutInflater.from(parent.context).inflate(R.layout.riq_record_detail_view, parent, false)
        return RIQRecordDetailsViewHolder(listItem)
    }

    /**
     * Address values may be JSON object strings; they are replaced by their META_NAME entry.
     */
    override fun bindRecordDetailsAddressInfoViewHolder(holder: RIQRecordDetailsViewHolder, position: Int) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - bindRecordDetailsAddressInfoViewHolder called --->")
        holder.recordName.text = getAddressInfoKey(position)
        var value = riqRecordDetailsFragment.recordDetailsHashMap[getAddressInfoKey(position)] as String?
        if (value != null) {
            // A parse failure, as with plain text, is logged and the original string is shown. A
            // null value leaves the row text empty.
            try {
                val jsonObj = JSONObject(value)
                value = DataParser.getStringfromJsonObject(jsonObj, Constants.META_NAME) as String
            } catch (e: Exception) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION," --->$TAG<--- " +
                    " bindRecordDetailsAddressInfoViewHolder() ~  get Record name from json object - ${e.message} --->")
            }
        }
        holder.recordName_value.text = value
    }

    override fun getAddressInfoKey(position: Int): String {
        return riqRecordDetailsFragment.recordDetailsAddressInfoKeysArrayList[position] as String
    }

    override fun createRecordDetailsRouteIQInfoViewHolder(parent: ViewGroup, viewType: Int): RIQRecordDetailsViewHolder {
        val listItem: View = LayoutInflater.from(parent.context).inflate(R.layout.riq_record_detail_view, parent, false)
        return RIQRecordDetailsViewHolder(listItem)
    }

    /**
     * A missing RouteIQ value is shown as "-" instead of blank, and the colour is reset because
     * this row is recycled too.
     */
    override fun bindRecordDetailsRouteIQInfoViewHolder(holder: RIQRecordDetailsViewHolder, position: Int) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- $TAG - bindRecordDetailsRouteIQInfoViewHolder called --->")

        val routeIQInfoKey = getRouteIQInfoKey(position)
        holder.recordName.text = routeIQInfoKey
        var value = riqRecordDetailsFragment.recordDetailsHashMap.get(routeIQInfoKey) as String?

        if (value == null) value ="-"

        holder.recordName_value.text = value
        holder.recordName_value.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
    }

    override fun getRouteIQInfoKey(position: Int): String {
        return riqRecordDetailsFragment.recordDetailsRouteIQKeysArrayList[position] as String
    }

    /**
     * Clears the near-me and long-press flags, then wraps lat/lon in a Location with an empty
     * provider name and hands it to mainPresenter along with the fragment's record identity and
     * its nearby options. selectedRecordID must not be null.
     */
    override fun showNearMeRecords(markerID: String, lat: Double, lon: Double, moduleID: Long) {
        MainActivity.isNearMe = false
        MainActivity.isLongPress = false
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  showNearMeRecords markerID,  lat , lon :-->$markerID , $lat , $lon --->")
        val loc = Location("")
        loc.latitude = lat
        loc.longitude = lon
        MainActivity.mainPresenter.nearByFromRecordDetails(
            markerID, loc,
            riqRecordDetailsFragment.selectedRecordID!!,
            riqRecordDetailsFragment.selectedRecordName,
            riqRecordDetailsFragment.recordType,
            riqRecordDetailsFragment,
            moduleID,
            riqRecordDetailsFragment.nearbyOriginUsesPin(),
            riqRecordDetailsFragment.shouldSwitchModuleForNearby()
        )
    }

    /**
     * Stores the record so that a failure preview can read its stop coordinates later. If location
     * services are off, the check-in button is re-enabled and the GPS dialog is shown instead.
     */
    fun checkAndMakeCheckinApiCall(recordObj: Record) {
        currentRecordObj = recordObj
        if (AppUtil.isLocationServiceEnabled(MainActivity.mainInstance)) {
            isLocationRequested = true
            // The callback sends a null location to onError, a mock location to
            // onMockLocationsDetected, and a real one to onNewLocationAvailable, which starts the
            // API call.
            CurrentLocationUtil.getCurrentLocationAfterPermissionCheck(MainActivity.mainInstance) { currentLocation ->
                if (currentLocation != null) {
                    isLocationRequested = false
                    if (CurrentLocationUtil.isMock(currentLocation)) {
                        onMockLocationsDetected(currentLocation)
                    } else
                        onNewLocationAvailable(currentLocation)
                } else {
                    isLocationRequested = false
                    onError("Failed to get Location")
                }
            }
            // This runs right after the request is issued. With permissions already granted it
            // shows progress and disables the button until a callback restores it; without them
            // the button stays enabled while the permission flow runs.
            if (AppUtil.checkLocationPermissions(MainActivity.mainInstance)) {
                MainActivity.mainInstance.horizontalProgressBar?.visibility = View.VISIBLE
                riqRecordDetailsFragment.enableDisableRecordCheckinCTA(false)
            } else
                riqRecordDetailsFragment.enableDisableRecordCheckinCTA(true)
        } else {
            riqRecordDetailsFragment.enableDisableRecordCheckinCTA(true)
            MainActivity.mainInstance.showGpsLocationProviderDialog()
        }
    }

    /**
     * currentLocation must not be null, since the `!!` in the log line throws first. The results
     * return to recordCheckinSuccessCallback or recordCheckinFailureCallback.
     */
    fun onNewLocationAvailable(currentLocation: Location?) {
        riqRecordDetailsFragment.enableDisableRecordCheckinCTA(false)
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onNewLocationAvailable  ${currentLocation!!.latitude} , ${currentLocation.longitude}--->")
        MainActivity.mainInstance.horizontalProgressBar?.visibility = View.VISIBLE
        val lat : Double = "%.6f".format(Locale.US,currentLocation.latitude).toDouble()
        val lon : Double = "%.6f".format(Locale.US,currentLocation.longitude).toDouble()
        checkinCheckoutObj.put(Constants.LAT, lat)
        checkinCheckoutObj.put(Constants.LON, lon)
        dataRepository!!.makeRecordCheckin(this,riqRecordDetailsFragment.selectedModuleID!!.toLong(),riqRecordDetailsFragment.selectedRecordID!!, checkinCheckoutObj)
    }

    /**
     * A mock location ends the attempt with no API call: progress is hidden, a warning is shown
     * and the button is re-enabled.
     */
    fun onMockLocationsDetected(location: Location?) {
        MainActivity.mainInstance.horizontalProgressBar?.visibility = View.GONE
        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.MOCK_LOCATION_DETECTED_DESC)
        riqRecordDetailsFragment.enableDisableRecordCheckinCTA(true)
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onMockLocationsDetected --->")
    }

    /**
     * Shows the fixed LOCATION_NOT_FOUND message whatever the message argument holds, and
     * re-enables the button.
     */
    fun onError(message: String?) {
        MainActivity.mainInstance.horizontalProgressBar?.visibility = View.GONE
        riqRecordDetailsFragment.enableDisableRecordCheckinCTA(true)
        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.LOCATION_NOT_FOUND)
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - onNewLocationAvailable onError --->")
    }

    /**
     * After the success toast with the record name, a Timer waits REDIRECTION_DELAY_IN_SECONDS and
     * then opens the check-in event in the CRM app. Timer.schedule reads that value as
     * milliseconds.
     */
    override fun recordCheckinSuccessCallback(recordId: Long?, checkin_event_id: Long?) {
        MainActivity.mainInstance.horizontalProgressBar?.visibility = View.GONE
        riqRecordDetailsFragment.enableDisableRecordCheckinCTA(true)
        ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.RECORD_CHECKIN_SUCCESS, riqRecordDetailsFragment.selectedRecordName.toString()))
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  checkin_event_id--->${checkin_event_id} ---> ")
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - isDeepLinkAllowed--> ---> ")
        val redirectTimer = Timer()
        // The task runs on the Timer's own background thread and cancels the timer so the thread
        // ends. With a null event id no redirect happens.
        redirectTimer.schedule(object : TimerTask() {
            override fun run() {
                redirectTimer.cancel()
                if (checkin_event_id != null) {
                    crmDeepLinktoViewRecord(checkin_event_id)
                }
            }
        }, Constants.REDIRECTION_DELAY_IN_SECONDS.toLong())
    }

    /**
     * The button is re-enabled at once, but for code 807 without restricted check-in the progress
     * bar stays visible until the settings refresh returns.
     */
    override fun recordCheckinFailureCallback(apiErrorCode: ApiErrorCodes) {
        riqRecordDetailsFragment.enableDisableRecordCheckinCTA(true)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV, "recordCheckinFailureCallback -->${apiErrorCode.code}--->")

        checkinFailureErrorMsg = apiErrorCode.description
        // 807 with RESTRICTED_CHECKIN_ENABLED_PREF on opens the map preview directly. With the
        // preference off, settings are fetched first and the decision moves to
        // fetchDistanceUnitSuccessCallback. Other codes show the saved description.
        if (apiErrorCode.code == 807){
            if (SharedPrefUtil.getBoolean(Constants.RESTRICTED_CHECKIN_ENABLED_PREF)){
                MainActivity.mainInstance.horizontalProgressBar?.visibility = View.GONE
                RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV, "recordCheckinFailureCallback -->Show Preview--->")
                openCheckinFailureMapPreviewDialog()
            }
            else {
                refreshSettingsApiBG()
            }
        }
        else {
            MainActivity.mainInstance.horizontalProgressBar?.visibility = View.GONE
            ToastUtil.displayFailureMessage(checkinFailureErrorMsg?: RIQStringsConstants.instance.ERROR_OCCURED)
        }
    }

    /**
     * Passing this presenter as callback routes the result to the fetchDistanceUnit callbacks
     * below.
     */
    private fun refreshSettingsApiBG() {
        dataRepository?.getMetricSystem(this)
    }

    /**
     * Applies the fetched settings: the distance unit is read from preferences, and the explore
     * area limit falls back to EXPLORE_DEFAULT_AREA_METERS when maxBoundingBoxArea is null.
     */
    override fun fetchDistanceUnitSuccessCallback(settingsMeta: SettingsMeta) {
        MainActivity.nearMeUnit = SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)

        val areaLimit = settingsMeta.maxBoundingBoxArea
        MainActivity.explorePresenter.customAreaLimit =
            areaLimit?.toInt() ?: Constants.EXPLORE_DEFAULT_AREA_METERS
        MainActivity.mainInstance.horizontalProgressBar?.visibility = View.GONE
        // The restricted check-in preference is read again after the fetch, and it picks between
        // the map preview and the saved error toast.
        if (SharedPrefUtil.getBoolean(Constants.RESTRICTED_CHECKIN_ENABLED_PREF)){
            RouteIQLogger.log(0, RouteIQLogger.RIQ_CHECKIN_FAIL_PRV, "Record fetchDistanceUnitSuccessCallback -->Show Preview after settings fetch--->")
            openCheckinFailureMapPreviewDialog()
        }
        else
            ToastUtil.displayFailureMessage(checkinFailureErrorMsg?: RIQStringsConstants.instance.ERROR_OCCURED)
    }

    /**
     * If the settings refresh fails, the user still sees the original check-in error, or
     * ERROR_OCCURED when none was saved.
     */
    override fun fetchDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---  fetchDistanceUnitFailureCallback() > apiErrorCode - ${apiErrorCode}--->")
        MainActivity.mainInstance.horizontalProgressBar?.visibility = View.GONE
        ToastUtil.displayFailureMessage(checkinFailureErrorMsg?: RIQStringsConstants.instance.ERROR_OCCURED)
    }

    /**
     * Extras are added only when currentRecordObj exists and has both coordinates; otherwise the
     * activity opens with no extras. The device position comes from checkinCheckoutObj, so
     * onNewLocationAvailable must have run before this.
     */
    fun openCheckinFailureMapPreviewDialog() {
        val intent = Intent(riqRecordDetailsFragment.requireContext(), CheckinMapPreviewDialogActivity::class.java)
        val recordBundle = Bundle()
        currentRecordObj?.let {
            if (it.lat != null && it.lon != null)
            {
                recordBundle.putDouble(Constants.CHECKIN_CURRENT_LOCATION_LAT, checkinCheckoutObj[Constants.LAT] as Double)
                recordBundle.putDouble(Constants.CHECKIN_CURRENT_LOCATION_LON, checkinCheckoutObj[Constants.LON] as Double)

                recordBundle.putDouble(Constants.CHECKIN_STOP_LOCATION_LAT, it.lat!!)
                recordBundle.putDouble(Constants.CHECKIN_STOP_LOCATION_LON, it.lon!!)
                recordBundle.putString(Constants.CHECKIN_RECORD_NAME_ARG, it.name)
                recordBundle.putString(Constants.CHECK_IN_OR_CHECK_OUT_FAILURE, Constants.CHECK_IN_FAILURE)
                // The record type extra tells the preview whether the record was opened from the
                // records list or from a route.
                if (riqRecordDetailsFragment.isFromRecordsList)
                    recordBundle.putString(Constants.CHECKIN_RECORD_TYPE, Constants.RECORD_TYPE_SELECTED)
                else recordBundle.putString(Constants.CHECKIN_RECORD_TYPE, Constants.ROUTE_TYPE)
                intent.putExtras(recordBundle)
            }
        }
        // Launching through the fragment's modifyLocationLauncher sends the preview's result back
        // to the fragment.
        riqRecordDetailsFragment.modifyLocationLauncher.launch(intent)
    }

    /**
     * Callback with a single notification that nearby records have been fetched.
     */
    interface NearByFetchedCallBack {
        fun nearbyFetchedSuccess()
    }

    /**
     * Runs on the Timer thread from the success callback. The events module is resolved from its
     * default id; if it is not found, the deep link uses the default meetings module name with the
     * same VIEW_NOTES operation.
     */
    fun crmDeepLinktoViewRecord(checkin_event_id: Long) {
        val module = MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_EVENTS))
        if (module != null) {
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(module.crmModuleName, checkin_event_id, CRMOperation.VIEW_NOTES, null, null)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  crmDeepLinktoOpenEventRecord's checkin_event_id->${module.crmModuleName} " + " - $checkin_event_id , " + CRMOperation.VIEW_NOTES.value + "---> ")
        } else {
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(Constants.DEF_MOD_NAME_MEETINGS, checkin_event_id, CRMOperation.VIEW_NOTES, null, null)
            RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG -  crmDeepLinktoOpenEventRecord's Meeting module - checkin_event_id ->${Constants.DEF_MOD_NAME_MEETINGS} " + " - $checkin_event_id , " + CRMOperation.VIEW_NOTES.value + "---> ")
        }
    }
}
