/*
 * Drives a favourite-places list screen: it loads place records through DataRepository, binds them
 * into list rows, and turns row popup-menu choices into edit, delete and default start/end
 * updates. A fetch goes from loadingFavouritePlaceList to the repository, and the result comes
 * back to fetchFavouritePlacesRecordsSuccessCallback. That callback refreshes the shared
 * RIQRoutesFragment.startStopRecords map, then either fills favouritePlaceList for the adapter or
 * posts the records on EventBus when no view is attached. Each add, update or delete success
 * clears the list and reloads from Constants.FROM_INDEX_COUNT up to the last toIndex. The row's
 * more-button click stores the chosen record in presenter fields. onMenuItemClick and
 * onPositiveBtnClick read those fields, so they must run after that click.
 */
package com.zoho.riq.settings.presenter

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.MenuCompat

import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.settings.adapter.RIQFavouritePlaceHolder
import com.zoho.riq.settings.interactor.RIQFavouritePlacePresenterView
import com.zoho.riq.settings.interactor.RIQFavouritePlaceView
import com.zoho.riq.settings.view.RIQFavouritePlaceDetailsDialogFragment
import com.zoho.riq.settings.view.RIQFavouritePlaceFragment
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Takes the fragment, used for progress, widgets and the module id, and the view interface, which
 * is held in a nullable field that the fetch callback checks before choosing how to deliver
 * results.
 */
class RIQFavouritePlacePresenter(var favouritePlaceFragment: RIQFavouritePlaceFragment, favouritePlaceView: RIQFavouritePlaceView):
    RIQFavouritePlacePresenterView, DataSource.GetFavouritePlacesRecordsCallBack,
    PopupMenu.OnMenuItemClickListener, DataSource.UpdateFavouritePlacesRecordsCallBack,
    DataSource.DeleteFavouritePlacesRecordsCallBack, DataSource.AddFavouritePlacesRecordsCallBack, RIQAlertDialogUtil.onClickListener {

    private val TAG = "RIQFavouritePlacePresenter"
    /**
     * Backing list for the adapter; getFavouritePlaceCount and getFavouritePlaceRecord read it,
     * and updateFavouritePlacesList replaces its whole contents on each successful fetch.
     */
    val favouritePlaceList: ArrayList<Records> = ArrayList()
    /**
     * Assigned only inside the more-button click handler, so onMenuItemClick or onPositiveBtnClick
     * running before any row menu was opened would throw UninitializedPropertyAccessException.
     */
    private lateinit var selectedFavouritePlaceData: Records
    val favPlaceNameList: ArrayList<Records> = ArrayList()

    private var dataRepository = DataRepository()
    private var menuList = ArrayList<String>()

    /**
     * Set by loadingFavouritePlaceList from the fragment; addFavouritePlace and
     * deleteFavouritePlaceRecord pass along whatever value the last load stored.
     */
    private var moduleId: Long? = null
    /**
     * Paging bounds remembered from the last load; reloads after add, update or delete reuse
     * toIndex so the same range of rows is fetched again.
     */
    var toIndex: Int = Constants.SWIPE_REF_DEF_TO_INDEX
    var fromIndex: Int = Constants.FROM_INDEX_COUNT

    var favouritePlaceViewInstance: RIQFavouritePlaceView? = favouritePlaceView
    /**
     * Created by showFavPlaceDetailDialog; the add and update callbacks hide its progress and
     * dismiss it on success, or leave it open on failure.
     */
    var favouritePlaceDetailsDialogFragment: RIQFavouritePlaceDetailsDialogFragment? = null

    /**
     * Copied from the row whose more button was tapped, because the popup callback receives only
     * the MenuItem; onMenuItemClick rebuilds a Records from these three values.
     */
    var recID: Long? = null
    var modId: Long? = null
    var recName: String? = null
    var isOriginAvail: Boolean = false
    var isDestinationAvail: Boolean = false
    var favouritePlacePresenter: RIQFavouritePlacePresenter? = this

    var isRefreshed: Boolean = false
    override fun getFavouritePlaceCount(): Int = favouritePlaceList.size

    /**
     * Method to fetch the list of Favourite Places records.
     */

    override fun loadingFavouritePlaceList(fromIndex: Int, toIndex: Int) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA," --->$TAG<---loadingFavouritePlaceList ->  fetchFavouritePlacesRecords() ~ fromIndex,toIndex  : $fromIndex, $toIndex ")
        favouritePlaceViewInstance?.showProgress()
        // The !! throws a NullPointerException if the fragment reports no selected module, before
        // any request is made.
        moduleId = favouritePlaceFragment.getSelectedModuleID()
        // Stored so the reload after a later mutation can reuse toIndex; e.g. a load of 0..20
        // followed by a delete refetches FROM_INDEX_COUNT..20.
        this.toIndex = toIndex
        this.fromIndex = fromIndex
        // Results come back to this presenter through fetchFavouritePlacesRecordsSuccessCallback
        // or fetchFavouritePlacesRecordsFailureCallback.
        dataRepository.fetchFavouritePlacesRecords(this@RIQFavouritePlacePresenter, moduleId!!,  fromIndex, toIndex, Constants.RECORD_FETCH_TYPE_ALL)
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): RIQFavouritePlaceHolder {
        // attachToRoot is false because the list adds the row view to the parent itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.riq_fav_place_list_view_items, parent, false)
        return RIQFavouritePlaceHolder(itemView)
    }

    override fun bindViewHolder(holder: RIQFavouritePlaceHolder, position: Int) {
        val currentFavouritePlaceRecord = getFavouritePlaceRecord(position)
        holder.favouritePlaceContentNameTV.text = currentFavouritePlaceRecord.recordName
        holder.favPlaceAddress.text = currentFavouritePlaceRecord.address
        val defStartFav = currentFavouritePlaceRecord.defStartPointStatus
        val defEndFav = currentFavouritePlaceRecord.defEndPointStatus
        // Each badge follows its own flag; e.g. defStart true and defEnd false shows only the
        // start badge and hides the end badge.
        if(defStartFav && defEndFav){
            holder.defStart.visibility = View.VISIBLE
            holder.defEnd.visibility = View.VISIBLE
        } else if(defStartFav){
            holder.defStart.visibility = View.VISIBLE
            holder.defEnd.visibility = View.GONE
        } else if(defEndFav){
            holder.defEnd.visibility = View.VISIBLE
            holder.defStart.visibility = View.GONE
        } else {
            holder.defEnd.visibility = View.GONE
            holder.defStart.visibility = View.GONE
        }

        // The listener captures this row's record, so the fields set below describe the row last
        // tapped, not the last row bound.
        holder.moreImg.setOnClickListener { view ->
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK," --->$TAG<--- moreImg.setOnClickListener ")
            recID = currentFavouritePlaceRecord.recordID
            modId = currentFavouritePlaceRecord.moduleId
            recName = currentFavouritePlaceRecord.recordName
            // Wrapping the fragment's context applies PopUpMenuTheme to the popup without changing
            // the screen's own theme.
            val wrapper = ContextThemeWrapper(favouritePlaceFragment.context,  R.style.PopUpMenuTheme)
            val menu = PopupMenu(wrapper, holder.moreImg)
            menu.gravity = Gravity.END
            MenuCompat.setGroupDividerEnabled(menu.menu, true)
            menu.inflate(R.menu.riq_fav_place_menu_items)
            // The t1/t2 titles offer each toggle that fits the row: a start-only row gets
            // MAKE_DEFAULT_END and REMOVE_DEFAULT_START, and an end-only row gets
            // MAKE_DEFAULT_START and REMOVE_DEFAULT_END. onMenuItemClick matches on these exact
            // title strings, so any change here must be mirrored there.
            if (defEndFav && defStartFav) {
                menu.menu.findItem(R.id.t1).title = RIQStringsConstants.instance.REMOVE_DEFAULT_START
                menu.menu.findItem(R.id.t2).title = RIQStringsConstants.instance.REMOVE_DEFAULT_END
            } else if (defEndFav) {
                menu.menu.findItem(R.id.t1).title = RIQStringsConstants.instance.MAKE_DEFAULT_START
                menu.menu.findItem(R.id.t2).title = RIQStringsConstants.instance.REMOVE_DEFAULT_END
            } else if (defStartFav) {
                menu.menu.findItem(R.id.t1).title = RIQStringsConstants.instance.MAKE_DEFAULT_END
                menu.menu.findItem(R.id.t2).title = RIQStringsConstants.instance.REMOVE_DEFAULT_START
            } else {
                menu.menu.findItem(R.id.t1).title = RIQStringsConstants.instance.MAKE_DEFAULT_START
                menu.menu.findItem(R.id.t2).title = RIQStringsConstants.instance.MAKE_DEFAULT_END
            }
            menu.menu.findItem(R.id.edit).title = RIQStringsConstants.instance.EDIT
            menu.menu.findItem(R.id.delete).title = RIQStringsConstants.instance.DELETE
            // Set before show() so onMenuItemClick, and later onPositiveBtnClick, act on this
            // row's full record.
            selectedFavouritePlaceData = currentFavouritePlaceRecord
            menu.setOnMenuItemClickListener(this)
            menu.show()
        }
    }

    /**
     * Indexes straight into favouritePlaceList, so a position at or beyond its size throws
     * IndexOutOfBoundsException.
     */
    override fun getFavouritePlaceRecord(position: Int): Records {
        return favouritePlaceList[position]
    }

    override fun fetchFavouritePlacesRecordsSuccessCallback(
        moduleId: Long?,
        allFavouritePlaceRecordDetailedHashmap: LinkedHashMap<Long, Records>
    ) {

         favouritePlaceFragment.hideProgress()
         // Invalidates the global search cache so searches pick up the freshly fetched places
         // instead of cached ones.
         MainActivity.getMainPresenter().globalSearchController.invalidateFavoritePlacesCache()
         isOriginAvail = false
         isDestinationAvail = false

         //code to add fav places
        val favouritePlaceArrayList = ArrayList<Records>()

        // With the default keys removed first, a fetch that contains no flagged place leaves the
        // keys absent. If several records carry the same flag, the last one in the map's iteration
        // order wins.
        RIQRoutesFragment.startStopRecords.remove("defstart")
        RIQRoutesFragment.startStopRecords.remove("defend")
        // Iterating the LinkedHashMap keeps its insertion order, so list order matches the order
        // the repository filled the map.
        for ((_, value) in allFavouritePlaceRecordDetailedHashmap) {
            favouritePlaceArrayList.add(value)
            // A place flagged as both default start and default end is stored under both keys.
            // The default entries of the shared startStopRecords map are cleared before each fill.
            if (value.defStartPointStatus) {
                val defStart = "defstart"
                RIQRoutesFragment.startStopRecords[defStart] = value
            }
            if (value.defEndPointStatus) {
                val defend = "defend"
                RIQRoutesFragment.startStopRecords[defend] = value
            }
        }
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- FPF fetchFavouritePlacesRecordsSuccessCallback() > favouritePlaceViewInstance ->$favouritePlaceViewInstance")
        // With no view attached, the records reach EventBus subscribers for ArrayList instead;
        // favouritePlaceList and isRefreshed are left untouched in that branch.
        if (favouritePlaceViewInstance != null) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<-- FPF - When updateFavouritePlacesList is called - fetchFavouritePlacesRecordsSuccessCallback() > favouritePlaceViewInstance != null")
            updateFavouritePlacesList(favouritePlaceArrayList)
        } else {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- FPF when post is called  fetchFavouritePlacesRecordsSuccessCallback()  > favouritePlaceViewInstance == null > EventBus.post(favouritePlaceArrayList)")
            EventBus.getDefault().post(favouritePlaceArrayList)
        }

    }

    override fun fetchFavouritePlacesRecordsFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- fetchFavouritePlacesRecordsFailureCallback() > errorCode $apiErrorCode")
        favouritePlaceViewInstance?.hideProgress()
        // Failure only hides progress and sets isLoading to true; the list keeps its previous
        // contents.
        favouritePlaceFragment.isLoading = true
    }

    /**
     * Method to update the data displayed to the user with the fetched favourite places.
     */

    fun updateFavouritePlacesList(favouritePlaceArrayList: ArrayList<Records>) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- FPF fetchFavouritePlacesRecordsSuccessCallback() > favouritePlaceArrayList > ${favouritePlaceArrayList.size}")
        isRefreshed = false
        // Clearing and refilling the same instance keeps the adapter's data source reference valid
        // before notifyDataSetChanged.
        favouritePlaceList.clear()
        favouritePlaceList.addAll(favouritePlaceArrayList)
        // The !! on the fragment widgets throws if the fragment's views have not been assigned.
        favouritePlaceFragment.addNewFavPlace!!.visibility = View.VISIBLE
        // A full page sets isLoading true and a short one false; e.g. toIndex 10 with 10 rows
        // gives true, while 7 rows gives false.
        favouritePlaceFragment.isLoading = toIndex <= favouritePlaceList.size
        if(!favouritePlaceList.isEmpty()){
            favouritePlaceFragment.noDataLayout!!.visibility = View.GONE
        }else{
            favouritePlaceFragment.noDataLayout!!.visibility = View.VISIBLE
        }
        favouritePlaceViewInstance?.hideProgress()
        favouritePlaceViewInstance?.notifyDataSetChanged()
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Used only by the default start/end branch below; edit and delete read
        // selectedFavouritePlaceData instead.
        val currentFavPlace = Records(recID, recName, modId)
        when {
            // Dispatch compares the item's text with the localized strings set in bindViewHolder,
            // not with the menu item ids.
            item.toString() == RIQStringsConstants.instance.DELETE -> {
                // The module's singular name fills the dialog title, while the place name fills
                // the warning message.
                val modId = MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
                val moduleResolverObj = MainPresenter.modulesMetaPresenter.getModuleFor(modId)
                val moduleName = (moduleResolverObj?.moduleSingularName).toString()
                val favPlace = RIQStringsConstants.instance
                val deleteFavPlaceContent = RIQStringsConstants.instance.DELETE_WARNING
                val placeName = selectedFavouritePlaceData.recordName.toString()
                val msg = favPlace.getMessage(deleteFavPlaceContent, placeName)
                val favPlaceContent = RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.DELETE_FAV_PLACE_TITLE, moduleName)
                // Only shows the confirmation; the delete request is sent from onPositiveBtnClick,
                // since this presenter is passed as the dialog's listener.
                RIQAlertDialogUtil.getInstance(MainActivity.getMainInstance()).showAlertDialog(this@RIQFavouritePlacePresenter,favPlaceContent, msg, RIQStringsConstants.instance.DELETE, RIQStringsConstants.instance.CANCEL, null, false)
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<---FPF onMenuItemClick() > DELETE")
            }
            item.toString() == RIQStringsConstants.instance.EDIT -> {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<---FPF onMenuItemClick() > sysname -> ${selectedFavouritePlaceData.systemName}")
                val bundle = Bundle()
                bundle.putString(Constants.RIQ_FAV_PLACE_ACTION_TYPE, Constants.EDIT_FAV_PLACE)
                bundle.putString(Constants.ADDRESS, selectedFavouritePlaceData.address)
                bundle.putString(Constants.REC_NAME, selectedFavouritePlaceData.recordName)
                bundle.putString(Constants.RIQ_SYSTEM_NAME, selectedFavouritePlaceData.systemName)
                bundle.putBoolean(Constants.DEF_START, selectedFavouritePlaceData.defStartPointStatus)
                bundle.putBoolean(Constants.DEF_END, selectedFavouritePlaceData.defEndPointStatus)
                // The !! on lat and lon throws if the selected record has no coordinates, before
                // any dialog opens.
                bundle.putDouble(Constants.LAT, selectedFavouritePlaceData.lat!!)
                bundle.putDouble(Constants.LON, selectedFavouritePlaceData.lon!!)
                // The whole current list goes into the bundle as Serializable, so its elements
                // must be serializable for the bundle to be saved.
                bundle.putSerializable(Constants.FAV_PLACES_REC_LIST, favouritePlaceList as Serializable)
                bundle.putLong(Constants.RECORD_ID,recID!!)
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<---FPF onMenuItemClick() > EDIT > showFavPlaceDetailDialog()")
                showFavPlaceDetailDialog(bundle)
            }
            else -> {
                // Each click sets one flag; the title picks key and value, e.g.
                // REMOVE_DEFAULT_START puts the start-point key with false, and the reload after
                // success redraws the badges.
                val favouritePlaceRecordObject = JSONObject()
                if (item.toString() == RIQStringsConstants.instance.MAKE_DEFAULT_END) {
                    favouritePlaceRecordObject.put(Constants.FAVLOCATION_DEF_END_POINT, true)
                } else if (item.toString() == RIQStringsConstants.instance.REMOVE_DEFAULT_END) {
                    favouritePlaceRecordObject.put(Constants.FAVLOCATION_DEF_END_POINT, false)
                }else if (item.toString() == RIQStringsConstants.instance.MAKE_DEFAULT_START) {
                    favouritePlaceRecordObject.put(Constants.FAVLOCATION_DEF_START_POINT, true)
                } else if (item.toString() == RIQStringsConstants.instance.REMOVE_DEFAULT_START) {
                    favouritePlaceRecordObject.put(Constants.FAVLOCATION_DEF_START_POINT, false)
                }
                favouritePlaceFragment.showProgress()
                updateFavouritePlace(currentFavPlace, favouritePlaceRecordObject)
            }
        }
        return true
    }

    /**
     * Sends the moduleId stored by the last loadingFavouritePlaceList call; the outcome arrives in
     * the add callbacks below.
     */
    fun addFavouritePlace(favPlaceJsonObject: JSONObject) {
        favouritePlaceFragment.showProgress()
        this.dataRepository.addFavouritePlacesRecord(this@RIQFavouritePlacePresenter, moduleId, favPlaceJsonObject)
    }

    override fun addFavouritePlacesRecordsSuccessCallBack() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- addFavouritePlacesRecordsSuccessCallBack() > ")
        ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.LOCATION_ADDED)
        favouritePlaceFragment.hideProgress()
        // The dialog is closed only after the server accepted the new place, so a failed add
        // leaves the user's input in place.
        if (favouritePlaceDetailsDialogFragment != null) {
            favouritePlaceDetailsDialogFragment?.hideProgress()
            favouritePlaceDetailsDialogFragment?.dismiss()
        }
        favouritePlaceList.clear()
        // Restarts from the first index but keeps the current toIndex, so the new place appears
        // within the same visible range.
        loadingFavouritePlaceList(Constants.FROM_INDEX_COUNT, toIndex)
    }

    override fun addFavouritePlacesRecordsFailureCallBack(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- addFavouritePlacesRecordsFailureCallBack() > errorCode  >$apiErrorCode  ")
        favouritePlaceFragment.hideProgress()
        // The dialog stays open here; only its progress is hidden, so the user can retry.
        favouritePlaceFragment.isLoading = true

        if (favouritePlaceDetailsDialogFragment != null) {
            favouritePlaceDetailsDialogFragment?.hideProgress()
        }
    }

    /**
     * Method to update a favourite place record.
     */
    fun updateFavouritePlace(favouritePlaceData: Records, favouritePlaceRecordObject: JSONObject
    ) {
        // Results come back through updateFavouritePlacesRecordsSuccessCallBack or
        // updateFavouritePlacesRecordsFailureCallBack.
        favouritePlaceFragment.showProgress()
        dataRepository.updateFavouritePlacesRecord(this@RIQFavouritePlacePresenter,favouritePlaceData, favouritePlaceRecordObject)
    }

    override fun updateFavouritePlacesRecordsSuccessCallBack() {
        favouritePlaceFragment.showProgress()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- updateFavouritePlacesRecordsSuccessCallBack()   ")
        favouritePlaceFragment.hideProgress()

        favouritePlaceList.clear()
        if (favouritePlaceDetailsDialogFragment != null) {
            favouritePlaceDetailsDialogFragment?.hideProgress()
            favouritePlaceDetailsDialogFragment?.dismiss()
        }
        // The reload refreshes both the list and the shared default start/end entries, since those
        // are rebuilt only in the fetch callback.
        loadingFavouritePlaceList(Constants.FROM_INDEX_COUNT, toIndex)
    }

    override fun updateFavouritePlacesRecordsFailureCallBack(
        apiErrorCode: ApiErrorCodes
    ) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<---  updateFavLocationRecordsFailureCallBack errorcode > $apiErrorCode ")
        favouritePlaceFragment.hideProgress()
        // The rename alert needs the details dialog, so a flag change made from the row menu
        // without an open dialog only hides progress.
        if (favouritePlaceDetailsDialogFragment != null) {
            favouritePlaceDetailsDialogFragment?.hideProgress()
            if (apiErrorCode.code == 314) {
                //RecordName - duplicate
                favouritePlaceDetailsDialogFragment?.showRenameAlert()
            }
        }
        favouritePlaceFragment.isLoading = true
    }

    fun deleteFavouritePlaceRecord(favouritePlaceData: Records) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- deleteFavouritePlaceRecord() >favouritePlaceData > ")
        favouritePlaceFragment.showProgress()
        // Deletes by recordID under the moduleId stored by the last load.
        dataRepository.deleteFavouritePlacesRecord(this@RIQFavouritePlacePresenter,moduleId,favouritePlaceData.recordID)
    }

    override fun deleteFavouritePlacesRecordsSuccessCallBack() {
        favouritePlaceFragment.showProgress()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- deleteFavouritePlacesRecordsSuccessCallBack()  >  ")
        favouritePlaceList.clear()
        // After a delete, reloads the same index range so the removed row disappears and the
        // default entries are rebuilt.
        loadingFavouritePlaceList(Constants.FROM_INDEX_COUNT, toIndex)
        favouritePlaceFragment.addNewFavPlace!!.visibility = View.VISIBLE
        ToastUtil.displaySuccessMessage(RIQStringsConstants.instance.LOCATION_DELETED)
    }

    override fun deleteFavouritePlacesRecordsFailureCallBack(
        apiErrorCode: ApiErrorCodes
    ) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW," --->$TAG<--- deleteFavouritePlacesRecordsFailureCallBack() > errorcode > $apiErrorCode  > ")
        favouritePlaceViewInstance?.hideProgress()
        favouritePlaceFragment.isLoading = true
    }

    fun showFavPlaceDetailDialog(bundle: Bundle){
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK," --->$TAG<---FPF showFavPlaceDetailDialog()   > ")
        // A new fragment is created and stored on each call, even when the guard below skips
        // showing it.
        favouritePlaceDetailsDialogFragment = RIQFavouritePlaceDetailsDialogFragment()
        favouritePlaceDetailsDialogFragment!!.arguments = bundle
        // Showing only when no fragment with that tag is registered keeps repeated taps from
        // stacking duplicate dialogs.
        if(MainActivity.getMainInstance().getSupportFragmentManager().findFragmentByTag(favouritePlaceDetailsDialogFragment!!.TAG) == null){
            favouritePlaceDetailsDialogFragment!!.show(MainActivity.getMainInstance().getSupportFragmentManager(), favouritePlaceDetailsDialogFragment!!.TAG);
        }
    }

    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK," --->$TAG<--- onPositiveBtnClick() > deleteFavouritePlaceRecord()  > ")
        favouritePlaceFragment.showProgress()
        // Deletes the record whose more button was tapped last, as stored in
        // selectedFavouritePlaceData.
        deleteFavouritePlaceRecord(selectedFavouritePlaceData)
    }

    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        // Cancel only dismisses the dialog; no request is sent and no presenter state changes.
        dialogInterface.dismiss()
    }


}
