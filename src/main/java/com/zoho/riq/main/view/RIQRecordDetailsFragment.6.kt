package com.zoho.riq.main.view

import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.RIQRecordDetailsView
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.presenter.RIQRecordDetailsPresenter
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.settings.view.RIQFavouritePlaceDetailsDialogFragment
import com.zoho.riq.settings.view.RIQFavouritePlaceFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.ArrayList
import java.util.LinkedHashMap
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class RIQRecordDetailsFragment : RoundedBottomSheetDialogFragment(), RIQRecordDetailsView,
        DataSource.GetRoutesRecordsCallBack, RIQRecordDetailsPresenter.NearByFetchedCallBack,
        PopupMenu.OnMenuItemClickListener, DataSource.UpdateRecordLocationCallback,
        DataSource.AddFavouritePlacesRecordsCallBack, DataSource.GetFavouritePlacesRecordsCallBack {

    private var selectedModuleID: Long? = null
    private var selectedRecordID: Long? = null
    private var selectedRecordName: String? = null
    private var recordLat: Double? = null
    private var recordLon: Double? = null
    private var recordType: String? = null
    private lateinit var recordInfoHashmapResponse: LinkedHashMap<String, String>
    private var checkinFabLayout: RelativeLayout? = null
    private var favouritePlaceDetailsDialogFragment: RIQFavouritePlaceDetailsDialogFragment? = null



    companion object {
        fun isShownAsDialog(fm: FragmentManager): Boolean {
            // DialogFragment.getDialog() is non-null only while the fragment shows as a dialog, so
            // this is false when it is absent or embedded without a dialog.
            return (fm.findFragmentByTag("RIQRecordDetailsFragment") as? RIQRecordDetailsFragment)?.dialog != null
        }
    }

    private fun setupMinimalModeFabs() {
        // With a record ID the call FAB is hidden and nearby is keyed by that record. Without one,
        // the call FAB becomes a star that opens the add-favourite-place flow.
        val isRawPlace = selectedRecordID != null
        checkinFabLayout?.visibility = View.GONE
        if (isRawPlace) {
            callFabLayout.visibility = View.GONE
        } else {
            callFabLayout.visibility = View.VISIBLE
            callFab.alpha = 1.0f
            callFab.setImageResource(R.drawable.rq_fav_place_star_outline)
            callFab.setOnClickListener {
                // Taps are ignored while the progress bar shows, e.g. during the favourite-places
                // fetch started by this button.
                if (!isProgressVisible) {
                    openAddFavouritePlaceDialogForRawPlace()
                }
            }
        }
        addToRouteFabLayout.visibility = View.GONE
        nearByFabLayout.visibility = View.VISIBLE
        // The navigate FAB is dimmed to 0.5 when either coordinate is missing.
        navigateFab.alpha = if (recordLat == null || recordLon == null) 0.5f else 1.0f
        nearByFab.alpha = 1.0f
        if (isRawPlace) {
            nearByFab.setOnClickListener {
                if (!isProgressVisible) {
                    if (recordLat != null && recordLon != null && selectedModuleID != null && selectedRecordID != null) {
                        val currentLocation = Location("")
                        currentLocation.apply {
                            latitude = recordLat!!
                            longitude = recordLon!!
                        }
                        MainActivity.nearby = true
                        // The key joins module and record IDs, e.g. module 12 and record 345 give
                        // "12_345".
                        MainActivity.mainPresenter.nearByFromRecordDetails("${selectedModuleID}_${selectedRecordID}", currentLocation, selectedRecordID, selectedRecordName, recordType, this, selectedModuleID!!, true)
                    } else {
                        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().NO_LAT_LNG_TO_SEARCH_NEARBY)
                    }
                }
            }
        } else {
            nearByFab.setOnClickListener {
                if (!isProgressVisible) {
                    // This branch takes the module from the selected menu item, not
                    // selectedModuleID, and passes a null record ID.
                    val modId = MainPresenter.selectedModMenuItem.mainMenuItemID
                    if (recordLat != null && recordLon != null && modId != null) {
                        val currentLocation = Location("")
                        currentLocation.apply {
                            latitude = recordLat!!
                            longitude = recordLon!!
                        }
                        MainActivity.nearby = true
                        // The key uses the "_place" suffix, e.g. module 12 gives "12_place".
                        MainActivity.mainPresenter.nearByFromRecordDetails("${modId}_place", currentLocation, null, selectedRecordName, recordType, this, modId, true)
                    } else {
                        ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().NO_LAT_LNG_TO_SEARCH_NEARBY)
                    }
                }
            }
        }
    }

    private fun openAddFavouritePlaceDialogForRawPlace() {
        val globalSearchController = MainActivity.mainPresenter.getGlobalSearchController()
        // Cached favourites skip the network fetch. The cache is cleared after a successful add,
        // so the next open fetches again.
        if (globalSearchController.hasFavoritePlacesBeenFetched()) {
            showAddFavouritePlaceDialog(globalSearchController.getAllFavoritePlacesRecords())
        } else {
            fetchFavouritePlacesThenShowAddDialog()
        }
    }

    private fun fetchFavouritePlacesThenShowAddDialog() {
        val modId = MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
        // With no favourite-places module ID there is nothing to fetch, so the dialog opens with
        // an empty list and no progress bar.
        if (modId == null) {
            showAddFavouritePlaceDialog(arrayListOf())
            return
        }
        // The progress bar is shown before the async fetch, and both fetch callbacks hide it
        // again.
        showOrHideProgressBar(true)
        DataRepository().fetchFavouritePlacesRecords(this, modId, Constants.FROM_INDEX_COUNT, Constants.FAVORITE_PLACES_TO_INDEX_COUNT, Constants.RECORD_FETCH_TYPE_ALL)
    }

    private fun showAddFavouritePlaceDialog(existingFavouritePlaces: ArrayList<Records>) {
        val args = Bundle()
        args.putString(Constants.RIQ_FAV_PLACE_ACTION_TYPE, Constants.ADD_FAV_PLACE)
        // A missing full address is passed as an empty string.
        args.putString(Constants.ADDRESS, recordInfoHashmapResponse.get(Constants.FULL_ADDRESS) ?: "")

        // LAT and LON are put only when known, so the dialog sees absent keys rather than
        // defaults.
        if (recordLat != null) args.putDouble(Constants.LAT, recordLat!!)
        if (recordLon != null) args.putDouble(Constants.LON, recordLon!!)

        // The existing favourites go to the dialog as the duplicate-check list.
        args.putSerializable(Constants.FAV_PLACES_REC_LIST, existingFavouritePlaces)
        val dialogFragment = RIQFavouritePlaceDetailsDialogFragment()
        dialogFragment.arguments = args
        // The field is set only when this call shows the dialog. It is not set when a dialog with
        // that tag already exists.
        if (MainActivity.mainInstance.supportFragmentManager.findFragmentByTag(dialogFragment.TAG) == null) {
            favouritePlaceDetailsDialogFragment = dialogFragment
            dialogFragment.show(MainActivity.mainInstance.supportFragmentManager, dialogFragment.TAG)
        }
    }

    override fun fetchFavouritePlacesRecordsSuccessCallback(moduleId: Long?, allSavedAddressRecordDetailedHashmap: LinkedHashMap<Long, Records>) {
        showOrHideProgressBar(false)
        // The cache is filled so a later open can skip the fetch.
        MainActivity.mainPresenter.getGlobalSearchController().cacheFavoritePlacesRecords(allSavedAddressRecordDetailedHashmap)
        showAddFavouritePlaceDialog(ArrayList(allSavedAddressRecordDetailedHashmap.values))
    }

    override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- RIQRecordDetailsFragment - fetchFavouritePlacesRecordsFailureCallback() for duplicate check - apiErrorCode - $apiErrorCode --->")
        showOrHideProgressBar(false)
        // Dedup check unavailable — proceed with empty list so dialog still opens
        showAddFavouritePlaceDialog(arrayListOf())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun onFavouritePlaceDialogResult(result: Bundle) {
        // EventBus hands every Bundle posted on the bus to this subscriber. Only results from the
        // add dialog this fragment opened, while it is still added, are acted on.
        if (favouritePlaceDetailsDialogFragment != null && favouritePlaceDetailsDialogFragment!!.isAdded) {
            if (result.getString(Constants.RIQ_FAV_PLACE_RETURN_TYPE) == Constants.RIQ_FAV_PLACE_RETURN_TYPE_DIALOG) {
                if (result.getString(Constants.RIQ_FAV_PLACE_ACTION_TYPE) == Constants.ADD_FAV_PLACE) {
                    val addFavPlaceJson = JSONObject()
                    result.getString(Constants.REC_NAME)?.let { addFavPlaceJson.put(Constants.NAME, it) }
                    val systemName = result.getString(Constants.RIQ_SYSTEM_NAME)

                    // The custom system name is left out of the payload, and so is a null one.
                    if (systemName != null && systemName != Constants.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME) {
                        addFavPlaceJson.put(Constants.RIQ_SYSTEM_NAME, systemName)
                    }
                    result.getString(Constants.FULL_ADDRESS)?.let { addFavPlaceJson.put(Constants.FULL_ADDRESS, it) }
                    // LAT and LON are written as a pair, keyed off the presence of LAT.
                    if (result.containsKey(Constants.LAT)) {
                        addFavPlaceJson.put(Constants.LAT, result.getDouble(Constants.LAT))
                        addFavPlaceJson.put(Constants.LON, result.getDouble(Constants.LON))
                    }
                    if (result.containsKey(Constants.DEF_START)) {
                        addFavPlaceJson.put(Constants.FAVLOCATION_DEF_START_POINT, result.getBoolean(Constants.DEF_START))
                    }
                    if (result.containsKey(Constants.DEF_END)) {
                        addFavPlaceJson.put(Constants.FAVLOCATION_DEF_END_POINT, result.getBoolean(Constants.DEF_END))
                    }
                    DataRepository().addFavouritePlacesRecord(this, MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES), addFavPlaceJson)
                }
            }
        }
    }

    override fun addFavouritePlacesRecordsSuccessCallBack() {
        MainActivity.mainPresenter.getGlobalSearchController().invalidateFavoritePlacesCache()
        ToastUtil.displaySuccessMessage(RIQStringsConstants.getInstance().LOCATION_ADDED)
        favouritePlaceDetailsDialogFragment?.hideProgress()
        favouritePlaceDetailsDialogFragment?.dismiss()
        // Clearing the field makes later bus events at the result handler be ignored.
        favouritePlaceDetailsDialogFragment = null
        val riqFavouritePlaceFragment = RIQFavouritePlaceFragment()
        val fragmentBundle = Bundle()
        val moduleID = MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
        fragmentBundle.putLong(Constants.MODULE_ID_KEY, moduleID!!)
        fragmentBundle.putString(Constants.MODULE_NAME_KEY, MainPresenter.modulesMetaPresenter.getModuleFor(moduleID)?.moduleName)
        riqFavouritePlaceFragment.arguments = fragmentBundle
        // The favourites list opens only if one with the same tag is not already shown.
        if (MainActivity.mainInstance.supportFragmentManager.findFragmentByTag(riqFavouritePlaceFragment.TAG) == null) {
            riqFavouritePlaceFragment.show(MainActivity.mainInstance.supportFragmentManager, riqFavouritePlaceFragment.TAG)
        }
    }

    override fun addFavouritePlacesRecordsFailureCallBack(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- RIQRecordDetailsFragment - addFavouritePlacesRecordsFailureCallBack() apiErrorCode - $apiErrorCode --->")
        // On failure the add dialog stays open, with only its progress hidden.
        favouritePlaceDetailsDialogFragment?.hideProgress()
    }
}
