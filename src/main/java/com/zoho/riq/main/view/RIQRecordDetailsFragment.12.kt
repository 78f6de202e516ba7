package com.zoho.riq.main.view

import android.content.Intent
import android.widget.PopupMenu
import androidx.fragment.app.FragmentManager
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.routes.view.RIQLocationPickerActivity
import com.zoho.riq.routes.view.RIQSavedRoutesDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.CRMOperation
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.LinkedHashMap
import java.util.Locale

class RIQRecordDetailsFragment :
    RoundedBottomSheetDialogFragment(),
    RIQRecordDetailsView,
    DataSource.GetRoutesRecordsCallBack,
    RIQRecordDetailsPresenter.NearByFetchedCallBack, PopupMenu.OnMenuItemClickListener,
    DataSource.UpdateRecordLocationCallback,
    DataSource.AddFavouritePlacesRecordsCallBack,
    DataSource.GetFavouritePlacesRecordsCallBack {
    private var recordLat: Double? = null
    private var recordLon: Double? = null
    private var riqSavedRoutesDialogFragment: RIQSavedRoutesDialogFragment? = null
    private var selectedRecordName: String? = null

    private var selectedRecordNonMappableReason: String? = null
    private var selectedModuleID: Long? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var recordInfoHashmapResponse: LinkedHashMap<String, String>

    private fun updateCoordinatesAction() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, "<--- RIQRecordDetailsFragment - Modify Location clicked ---> recordLat -> $recordLat")
        // Only this reason blocks editing. RECORD_SYNC_FAILED_OR_IN_QUEUE still reaches the module
        // check, unlike isNonIntegratedRecord().
        if (selectedRecordNonMappableReason == Constants.RECORD_NOT_PART_OF_INTEGRATED_VIEWS) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS)
            return
        }
        // selectedModuleID must be set before this runs, or the !! throws.
        val module = MainPresenter.modulesMetaPresenter.getModuleFor(selectedModuleID!!)
        // A missing module or missing address types counts as not coordinates.
        val isCoordinates =
            module?.addressTypes?.contains(Constants.ADDRESS_COORDINATES) ?: false
        if (isCoordinates) {
            val modifyLocationIntent =
                Intent(requireContext(), RIQLocationPickerActivity::class.java)
            // Coordinates are sent only when both are known. Otherwise the picker gets no LAT/LON
            // extras.
            if (recordLat != null && recordLon != null) {
                modifyLocationIntent.putExtra(Constants.LAT, String.format(Locale.US, "%.6f", recordLat).toDouble())
                modifyLocationIntent.putExtra(Constants.LON, String.format(Locale.US, "%.6f", recordLon).toDouble())
            }
            modifyLocationIntent.putExtra(
                Constants.RECORD_NAME_ARG,
                selectedRecordName
            )
            modifyLocationIntent.putExtra(Constants.IS_FROM_LISTING, true)
            modifyLocationLauncher.launch(modifyLocationIntent)
        } else {
            ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().MODULE_ADDRESS_TYPE_NOT_COORDINATES)
        }
    }

    private fun recordEditAction() {
        // A missing id skips the redirect. A non-numeric id throws NumberFormatException.
        val recordId = recordInfoHashmapResponse[Constants.CRM_RECORD_ID]?.toLong()
        // If the key is absent, this becomes the text "null", not a null value.
        val recordEditUrl = recordInfoHashmapResponse[Constants.ZCRM_EDIT_URL_KEY].toString()
        if (recordId != null) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- RIQRecordDetailsFragment - setupEditAction crm deeplink <--" + AppUtil.zuId + " " + recordId + " " + MainPresenter.modulesMetaPresenter.getModuleFor(
                    selectedModuleID!!
                )!!.moduleName + "  " + MainPresenter.modulesMetaPresenter.getModuleFor(
                    selectedModuleID!!
                )!!.moduleName + " ---> "
            )
            RIQDeeplinkIntent.getInstance().redirectToCrmApp(
                MainPresenter.modulesMetaPresenter.getModuleFor(
                    selectedModuleID!!
                )!!.crmModuleName,
                recordId,
                CRMOperation.EDIT,
                null,
                recordEditUrl
            )
        }
    }

    companion object {
        fun isShownAsDialog(fm: FragmentManager): Boolean {
            // This is true only when the fragment under this tag is this class and has a dialog.
            return when (val frag = fm.findFragmentByTag("RIQRecordDetailsFragment")) {
                is RIQRecordDetailsFragment -> frag.dialog != null
                else -> false
            }
        }
    }
    enum class Underlay {
        LISTING,
        PRESERVED_ROUTE,
        DISPLACED_ROUTE
    }
    fun getSavedRoutesFragmentInstanceFromRecordDetails(): RIQSavedRoutesDialogFragment? {
        return riqSavedRoutesDialogFragment
    }

    fun setSavedRouetsFragmentInstanceFromRecordDetails(newSavedRoutesDialogFragmentInstance: RIQSavedRoutesDialogFragment?) {
        this.riqSavedRoutesDialogFragment = newSavedRoutesDialogFragmentInstance
    }

    /**
     * Both the not-integrated reason and the sync-failed-or-queued reason count here.
     */
    fun isNonIntegratedRecord(): Boolean {
        return selectedRecordNonMappableReason == Constants.RECORD_NOT_PART_OF_INTEGRATED_VIEWS ||
            selectedRecordNonMappableReason == Constants.RECORD_SYNC_FAILED_OR_IN_QUEUE
    }
}
