package com.zoho.riq.main.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.enumfiles.IntegServiceAppTarget
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.LinkedHashMap

/**
 * Bottom sheet showing one record's details. It reads its record, module and mode from the
 * fragment arguments and hides or shows the map's action buttons to match where it was opened
 * from.
 */
class RIQRecordDetailsFragment : RoundedBottomSheetDialogFragment(), RIQRecordDetailsView,
    DataSource.GetRoutesRecordsCallBack, RIQRecordDetailsPresenter.NearByFetchedCallBack, PopupMenu.OnMenuItemClickListener,
    DataSource.UpdateRecordLocationCallback, DataSource.AddFavouritePlacesRecordsCallBack, DataSource.GetFavouritePlacesRecordsCallBack {

    lateinit var bottomSheet: FrameLayout
    lateinit var behavior: BottomSheetBehavior<*>
    lateinit var actionTv: TextView
    lateinit var actionValueTv: TextView
    lateinit var reasonTv: TextView
    lateinit var reasonValueTv: TextView
    lateinit var actionButtonsLayout: ConstraintLayout
    lateinit var recordEditButton: FloatingActionButton
    lateinit var nonMappableActionButton: ConstraintLayout
    lateinit var nonMappableActionIv: ImageView
    lateinit var nonMappableActionTv: TextView
    var nonMappableActionButtonEnabled = false
    private var selectedRecordName: String? = null
    private var selectedRecordID: Long? = null
    private var selectedModuleID: Long? = null
    private var recordType: String? = null
    private var selectedRecord : Records? = null
    private var selectedRecordNonMappableReason: String? = null
    var previousPageTag: String? = null
    private var isFromRecordsList = false
    private var isMinimalMode = false
    private var openedFromSearch = false
    var isLocationUpdated = false
    private var recordInfoHashmapResponse: LinkedHashMap<String, String>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The show listener that sizes the sheet is attached only when the fragment is not opened
        // from the records list.
        if(!isFromRecordsList){
            dialog.setOnShowListener { di ->
                setDialogHeight(di as BottomSheetDialog)
            }
        }
        return dialog
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        System.out.println("--------LifeCylce---------onCreateView()")
        val view: View = inflater.inflate(R.layout.riq_record_details_fragment_layout, container, false)
        try {
            // The safe cast with the elvis fallback keeps the value already held when the argument
            // is absent or not a Long, instead of clearing it.
            selectedModuleID = MainActivity.mainInstance.getBundleValues(arguments, Constants.MODULE_ID_KEY) as? Long ?: selectedModuleID
            selectedRecordName = MainActivity.mainInstance.getBundleValues(arguments, Constants.RECORD_NAME_KEY) as? String ?: selectedRecordName
            selectedRecordID = MainActivity.mainInstance.getBundleValues(arguments, Constants.ROUTE_ID_KEY) as? Long ?: selectedRecordID
            selectedRecord = MainActivity.mainInstance.getBundleValues(arguments,
                Constants.RECORD_DETAILS_SEARCH_RECORD_KEY) as? Records
            previousPageTag = MainActivity.mainInstance.getBundleValues(arguments, Constants.PREVIOUS_PAGE_TAG_KEY) as String?
            val bundleValues = MainActivity.mainInstance.getBundleValues(arguments, Constants.RECORD_DETAILS_HASHMAP_ARG) as LinkedHashMap<String, String>

            recordInfoHashmapResponse = bundleValues
            val itemType: String? = recordInfoHashmapResponse?.get(Constants.NON_MAPPABLE_REASON)
            selectedRecordNonMappableReason = itemType

            recordType = MainActivity.mainInstance.getBundleValues(arguments, Constants.RECORDS_TYPE_ARGUMENT_KEY) as String
            val minimalMode: Boolean? = MainActivity.mainInstance.getBundleValues(arguments,
                Constants.RECORD_DETAILS_MINIMAL_MODE_KEY
            ) as? Boolean
            // A missing or non-Boolean minimal-mode argument counts as false.
            isMinimalMode = if (minimalMode ?: false) true else false
            val openedFromSearch: Boolean = MainActivity.mainInstance.getBundleValues(arguments,
                Constants.RECORD_DETAILS_OPENED_FROM_SEARCH_KEY
            ) as? Boolean ?: false
            this.openedFromSearch = openedFromSearch

        } catch (e: java.lang.Exception) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- RIQRecordDetailsFragment - onCreateView()  LinkedHashMap() exception --->" + e.message + " , " + e.cause)
        }

        // This reads the field set above. If the try block failed before that assignment, the
        // field's earlier value decides which buttons are hidden.
        if (openedFromSearch) {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - init()  openedFromSearch  hideExtendedFabsonMap()--->")
            MainActivity.mainInstance.hideExtendedFabsonMap()
        } else if (MainActivity.mainPresenter.isSelectedModuleRoutes() == true) {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - init()  hideExtendedFabsonMap()--->")
            MainActivity.mainInstance.hideExtendedFabsonMap()
            MainActivity.mainInstance.hideSwipeButton()
        } else {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- RIQRecordDetailsFragment - init()  hideAndShowExtendedFabsOnMap()--->")
            hideAndShowExtendedFabsOnMap()
        }
        // When opened from the records list, the host's sheet menu, submenu and progress bar are
        // hidden, and the listing frame gets rounded top corners.
        if (isFromRecordsList) {
            MainActivity.mainInstance.bottomsheetSubmenuFrame.visibility = View.GONE
            MainActivity.mainInstance.bottomsheetMenuLayout.visibility = View.GONE
            MainActivity.mainInstance.horizontalProgressBar?.visibility = View.GONE
            MainActivity.mainInstance.bottomsheetRecordListingFrame.background = MainActivity.mainInstance.getDrawable(
                R.drawable.riq_bg_icon_corner_radius_top)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Edge-to-edge padding applies only when the fragment is shown as a bottom sheet dialog.
        if (dialog is BottomSheetDialog) {
            EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, applyBottomPadding = true)
        }
        initViews(view)
    }
    fun buyNowDidSelect() {
        val url: Uri?
        if (AppUtil.planID == Constants.FLEX_PLAN_ID) {
            val plan = MainActivity.mainPresenter.mcurrentPlanMeta
            val targetService: IntegServiceAppTarget = IntegServiceAppTarget.resolveFromBaseService()
            RouteIQLogger.log(0, "RIQ_RECORD_DETAILS","<--- RIQRecordDetailsFragment - buyNowDidSelect()  plan.trialEnabled - ${plan?.trialEnabled} , serviceName - ${targetService.serviceName} , ${targetService.appName}, AppUtil.isCRMPaid -> ${AppUtil.isCRMPaid()} --->")
            if (AppUtil.isCRMPaid()) {
                if (AppUtil.isAdminUser() ||
                    AppUtil.isStoreAccessAllowed() == true
                ) {
                    url = RIQSettingsDialogFragment.paymentURL?.let { Uri.parse(it) }
                    RIQDeeplinkIntent.instance.loadWebPageIntent(url!!)
                } else {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.USER_NEED_TO_BE_ADMIN)
                }
            } else {
                // Admins get the bare message. Everyone else also gets the contact-admin hint,
                // because they cannot act on it themselves.
                if (AppUtil.isAdminUser()) {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.BUY_DISABLE_HOST_SERVICE_IS_NOT_PAID,
                        arrayOf(targetService.appName)))
                } else {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.getMessage(
                        RIQStringsConstants.instance.BUY_DISABLE_HOST_SERVICE_IS_NOT_PAID,
                        arrayOf(targetService.appName)
                    ) + ". " + RIQStringsConstants.instance.CONTACT_ADMIN)
                }
            }
        } else {
            if (AppUtil.isAdminUser()) {
                url = RIQSettingsDialogFragment.paymentURL?.let { Uri.parse(it) }
                RIQDeeplinkIntent.instance.loadWebPageIntent(url!!)
            } else {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.USER_NEED_TO_BE_ADMIN)
            }
        }
    }
    fun adjustLocationDidSelect() {
        // Adjusting coordinates is allowed only while the non-mappable action is enabled.
        // Otherwise the user is told the module's address type is not coordinates.
        if (nonMappableActionButtonEnabled) {
            updateCoordinatesAction()
        } else {
            ToastUtil.displayWarningMessage(RIQStringsConstants.instance.MODULE_ADDRESS_TYPE_NOT_COORDINATES)
        }
    }
}
