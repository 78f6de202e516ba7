package com.zoho.riq.routes.presenter

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.widget.PopupMenu
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordDetailsFragment
import com.zoho.riq.meta.fieldsMeta.model.FieldsMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.interactor.RIQRoutesPresenterView
import com.zoho.riq.routes.interactor.RIQRoutesView
import com.zoho.riq.routes.model.ExportFormat
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.view.RIQCreateRouteFragment
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.visitOutcomeRedirecto.VOUtil
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.download.DownloadNotificationUtil
import com.zoho.riq.util.download.DownloadResult
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class RIQRoutesPresenter : RIQRoutesPresenterView,
    DataSource.GetRoutesRecordDetailCallBack, DataSource.GetRoutesAddUpdateCallBack,
    DataSource.GetRoutesDeleteUpdateCallBack,
    DataSource.GetRoutesAlterWaypointPositionCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack,
    RIQAlertDialogUtil.onClickListener, DataSource.EditRouteCallback,
    DataSource.EditRouteNameCallback, DataSource.GetRoutesEditUpdateCallBack, DataSource.RouteStartCallback,
    DataSource.CheckinCallBack, DataSource.CheckoutCallBack, DataSource.ForceCheckoutCallback,
    PopupMenu.OnMenuItemClickListener, DataSource.GetRecordDetailsCallBack,
    DataSource.GetDistanceUnitCallBack, DataSource.EndRouteCallback,
    DataSource.ExportRouteCallback {
    private val TAG = RIQRoutesPresenter::class.java.simpleName
    private var dataRepository: DataRepository? = null
    private lateinit var routeObjectArrayList: ArrayList<RouteObject>
    private var createRouteFrgmnt: RIQCreateRouteFragment? = null
    private var recordDetailsFragment: RIQRecordDetailsFragment? = null
    private lateinit var routesView: RIQRoutesView
    private lateinit var routesFragment: RIQRoutesFragment
    private var recordId: Long = 0
    private lateinit var routeEndLocationObj: JSONObject
    private var inprogressRecord: Records? = null
    private var isCheckInOrOutFailure: String? = null
    private var checkinFailureErrorMsg: String? = null


    /**
     * A details fetch failure only hides progress and shows no message.
     */
    override fun fetchRecordDetailsFailureCallback(apiErrorCode: ApiErrorCodes) {
        routesView.hideProgress()
    }


    /**
     * recordName, moduleId and recordId must be non-null, because the !! operators throw
     * NullPointerException. recordId is stored under ROUTE_ID_KEY.
     */
    fun loadRecordDetailsFragmentHandler(
        moduleId: Long?,
        recordId: Long?,
        recordName: String?,
        recordDetailsHashmap: LinkedHashMap<String, String>
    ) {
        val bundle = Bundle()
        bundle.putString(Constants.RECORD_NAME_KEY, recordName!!)
        bundle.putLong(Constants.MODULE_ID_KEY, moduleId!!)
        bundle.putLong(Constants.ROUTE_ID_KEY, recordId!!)
        bundle.putString(Constants.RECORDS_TYPE_ARGUMENT_KEY, Constants.RECORDS)
        bundle.putSerializable(Constants.RECORD_DETAILS_HASHMAP_ARG, recordDetailsHashmap)
        // The main presenter gets the fragment reference before it is shown. Arguments are
        // replaced on every call.
        MainActivity.mainPresenter.detailsFragment = recordDetailsFragment
        recordDetailsFragment?.isFromRecordsList = false
        recordDetailsFragment?.arguments = bundle
        MainActivity.mainInstance.hideSwipeBtnAndExtendedFabsonMap()
        try {
            // Skips showing when the fragment is absent or already visible. Any exception from
            // show() is logged, not rethrown.
            if (recordDetailsFragment != null && !recordDetailsFragment!!.isVisible) {
                if (recordDetailsFragment != null) {
                    recordDetailsFragment!!.show(
                        MainActivity.mainInstance.supportFragmentManager,
                        "RIQRecordDetailsFragment"
                    )
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                "RIQ_EXCEPTION",
                "<--- $TAG - recordDetailsFragmentHandler > RIQRecordDetailsFragment > missing - $e --->"
            )
        }
    }

    private fun getFormattedSubtitleText(
        record: Records,
        subtitleFieldObjectsList: ArrayList<FieldsMeta>

    ): ArrayList<String> {
        return DataParser.getFormattedRouteStopSubtextList(record, subtitleFieldObjectsList)
    }


    fun getCreateRouteFragmentInstanceFromRouteDetails(): RIQCreateRouteFragment? = createRouteFrgmnt
    fun endRoute() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - endRoute called --->")
        // Every exit that does not reach the location callback re-enables the End Route button so
        // it is not left unclickable. The callback's mock and no-location paths hide progress
        // instead.
        if (AppUtil.isLocationServiceEnabled(MainActivity.mainInstance)) {
            if (routesFragment.context != null) {
                if (AppUtil.checkLocationPermissions(MainActivity.mainInstance))
                { routesFragment.showProgress()
                    var location: android.location.Location? = null
                    // The location arrives asynchronously, after showProgress. The end-route call
                    // is made only for a non-null, non-mock location.
                    CurrentLocationUtil.getCurrentLocation(routesFragment.context!!){ currLoc ->
                        location = currLoc
                        if (location != null) {
                            if (!CurrentLocationUtil.isMock(location!!)) {
                                RouteIQLogger.log(
                                    0,
                                    RouteIQLogger.RIQ_API_CALL,
                                    "<--- $TAG - end route called --->"
                                )
                                RouteIQLogger.log(
                                    1,
                                    RouteIQLogger.RIQ_CUR_LOC_FLOW,
                                    "<--- $TAG - current location for end route -  lat: ${location!!.latitude}, lon: ${location!!.longitude}, provider: ${location!!.provider}, accuracy: ${location!!.accuracy}, time: ${location!!.time} --->"
                                )
                                // The end point is kept in routeEndLocationObj so a later code 814
                                // failure can preview it against the destination. As a lateinit
                                // property, it must be assigned before this runs.
                                routeEndLocationObj.put(Constants.LAT, location!!.latitude)
                                routeEndLocationObj.put(Constants.LON, location!!.longitude)
                                dataRepository?.endRoute(this, recordId, location!!.latitude, location!!.longitude)
                            } else {
                                mockLocationHandling()
                            }
                        } else {
                            errorLocationHandling()
                        }
                    }
                } else {
                    AppUtil.checkAndRequestLocationPermissions(
                        routesFragment.context!!,
                        Constants.LOCATION_PERMISSION_REQUEST_CODE_NO_ACTION
                    )
                    enableEndRouteCTAClickable()
                }
            }
        } else {
            MainActivity.mainInstance.showGpsLocationProviderDialog()
            enableEndRouteCTAClickable()
        }
    }
    /**
     * This only ever sets the button to clickable. It does nothing when the button is null or
     * already clickable.
     */
    fun enableEndRouteCTAClickable() {
        if (MainActivity.mainInstance.endRouteBtn != null && !MainActivity.mainInstance.endRouteBtn!!.isClickable) {
            MainActivity.mainInstance.endRouteBtn?.isClickable = true
        }
    }

    override fun endRouteSuccessCallback(successMessage: String?) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_SUC,
            "<--- $TAG - endRouteSuccessCallback called --->"
        )
        routesFragment.hideProgress()
        if (successMessage != null) {
            ToastUtil.displaySuccessMessage(successMessage)
        }
        MainActivity.mainInstance.endRouteBtn?.isClickable = true
        loadingRoutesDetailsList()
    }

    /**
     * For every error code, the routes list is reloaded and the End Route button re-enabled before
     * the code-specific handling.
     */
    override fun endRouteFailureCallback(errorCodes: ApiErrorCodes) {
        routesFragment.hideProgress()
        loadingRoutesDetailsList()
        enableEndRouteCTAClickable()
        if (errorCodes.code == 808) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -RCF endRouteFailureCallback  called with error code 808 --->"
            )
            routesFragment.hideProgress()
            val isVORedirectEnabled: Boolean = VOUtil.getVORedirectConfig()?.isEnabled == true
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- $TAG -RCF endRouteFailureCallback  VO redirect enabled in config --->${isVORedirectEnabled}"
            )
            // The countdown needs both shouldPresentVisitOutcome and the enabled config. It also
            // needs inprogressRecord; without it the case is only logged.
            if (VOUtil.shouldPresentVisitOutcome() && isVORedirectEnabled) {
                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -RCF endRouteFailureCallback  redirecting to VO as per config --->"
                )
                inprogressRecord?.let { showVORedirectEndRouteCountdown(it) } ?: RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- $TAG -RCF endRouteFailureCallback  currentCheckinCheckoutStopRecord is null, cannot show VO redirect countdown --->"
                )
            }
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_CHECKIN_FAIL_PRV,
                "route endRouteFailureCallback -->- mobile validation missed and api failed  Show Api error message  .--->"
            )
        } else if (errorCodes.code == 814)
        {
            routesFragment.hideProgress()
            // With the restricted-route-end preference on, a map preview is shown. Otherwise the
            // message and failure kind are stored in fields and settings are refreshed in the
            // background.
            if (SharedPrefUtil.getBoolean(Constants.RESTRICTED_ROUTE_END_ENABLED_PREF)) {
                openRestrictedActionMapPreviewDialog(
                    routeObjectArrayList[0].destination,
                    routeEndLocationObj, Constants.ROUTE_END_FAILURE
                )
            } else {
                checkinFailureErrorMsg = errorCodes.description
                isCheckInOrOutFailure = Constants.ROUTE_END_FAILURE
                refreshSettingsApiBG()
            }

        } else {
            routesFragment.hideProgress()
            ToastUtil.displayFailureMessage(errorCodes.description)
        }
    }

    private fun mockLocationHandling() {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - mock location detected --->")
        routesFragment.hideProgress()
        enableDiableStopCheckinCTA(true)
        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().MOCK_LOCATION_DETECTED_DESC)
    }


    private fun errorLocationHandling() {
        RouteIQLogger.log(0, "RIQ_DATA", "<--- $TAG - error location handling --->")
        routesFragment.hideProgress()
        enableDiableStopCheckinCTA(true)
        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().LOCATION_NOT_FOUND)
    }

    fun exportRoute(exportFormat: ExportFormat) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_API_CALL, "<--- $TAG - exportRoute called as $exportFormat --->")
        routesFragment.showProgress()
        dataRepository?.exportRoute(this, recordId, exportFormat)
    }

    override fun exportRouteSuccessCallback(
        resultContentString: String?,
        exportFormat: ExportFormat
    ) {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_SUC,
            "<--- $TAG - exportRouteSuccessCallback called as $exportFormat --->"
        )
        // Parse failures stop here, before any background work starts. Null content is parsed as
        // an empty string, and the progress indicator is hidden before returning.
        val (fileName, base64) = try {
            DataParser.parseRouteExportInfo(resultContentString ?: "")
        } catch (exception: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<--- $TAG - exception while reading the $exportFormat response - ${exception.message} --->"
            )
            hideDownloadProgress()
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ERROR_OCCURED)
            return
        }
        // The file extension comes from the export format and is added after sanitising, so the
        // '/' and ':' replacement never touches it.
        val safeImageName = exportFormat.getFileNameWithExtension(getSafeFileName(fileName))
        val appContext = RouteIQApp.getAppGlobalInstance()
        // Decoding and saving run on IO. Every progress or toast call inside this block is wrapped
        // in withContext(Main).
        CoroutineScope(Dispatchers.IO).launch {
            // On this path the user sees the generic error and nothing is saved. return@launch
            // only leaves the coroutine, not the callback.
            val decodedBytes = Base64.decode(base64, Base64.DEFAULT) ?: run {
                withContext(Dispatchers.Main) {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_EXCEPTION,
                        "<--- $TAG - $exportFormat response decoding failed --->"
                    )
                    hideDownloadProgress()
                    ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ERROR_OCCURED)
                }
                return@launch
            }

            val result = DownloadNotificationUtil.savePlatformQAndAboveAndShowNotification(
                context = appContext,
                data = decodedBytes,
                imageName = safeImageName
            )
            // The same appContext used for saving is handed to the notification step, so both
            // steps use one context.
            withContext(Dispatchers.Main) {
                hideDownloadProgress()
                onRouteDownloadFinished(appContext, result,exportFormat)
            }
        }
    }

    /**
     * This runs after the asynchronous save, when the fragment may be in any state. Exceptions are
     * logged and swallowed so the result toast still appears.
     */
    private fun hideDownloadProgress() {
        try {
            routesFragment.hideProgress()
        } catch (exception: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<--- $TAG - exception while hiding the download progress - ${exception.message} --->"
            )
        }
    }

    private fun onRouteDownloadFinished(
        downloadContext: Context,
        result: DownloadResult,
        exportFormat: ExportFormat,
    )
    {
        when (result) {
            is DownloadResult.Success -> {
                val hasUserOpenedNotificationSettings = DownloadNotificationUtil.showDownloadCompleteNotification(
                    context = downloadContext,
                    uri = result.uri,
                    fileName = result.fileName,
                    mimeType = result.mimeType
                )
                // The Boolean returned by showDownloadCompleteNotification picks the toast text.
                // When it is false, the message tells the user to check downloads.
                val toastMessage = if (hasUserOpenedNotificationSettings) {
                    RIQStringsConstants.getInstance().DOWNLOAD_COMPLETE
                } else {
                    RIQStringsConstants.getInstance().DOWNLOAD_COMPLETE_CHECK_DOWNLOADS
                }
                ToastUtil.displaySuccessMessage(toastMessage)
            }

            is DownloadResult.Failure -> {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FAIL,
                    "<--- $TAG - route download as $exportFormat failed - ${result.reason} --->"
                )
                ToastUtil.displayFailureMessage(result.reason.message)
            }
        }
    }

    /**
     * Replaces '/' and ':' with '_' and trims. For example, " Day 3/4: North " becomes "Day 3_4_
     * North". A null name, or one that is blank after trimming, falls back to
     * Constants.EXPORT_FILE_NAME_FALLBACK.
     */
    private fun getSafeFileName(imageName: String?): String {
        return imageName
            ?.replace('/', '_')
            ?.replace(':', '_')
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: Constants.EXPORT_FILE_NAME_FALLBACK
    }

    override fun exportRouteFailureCallback(errorCodes: ApiErrorCodes) {
        routesFragment.hideProgress()
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_API_FAIL,
            "<--- $TAG - exportRouteFailureCallback called - ${errorCodes.description} --->"
        )
        // Only Constants.API_FAILED_STATUS shows a toast. Any other status just hides progress and
        // logs.
        if (errorCodes.status == Constants.API_FAILED_STATUS) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().ERROR_OCCURED)
        }
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }
}
