package com.zoho.riq.main.view

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import java.io.Serializable

class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener , ZMapsListener.OnMarkerClickListener ,
        ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener, ImageLoadingLibrary.PhotoFetchCallback, RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {

    /**
     * These live in the companion, so their values are shared by every instance of this activity
     * and survive recreation of a single one.
     */
    companion object {
        private var TAG:String? = null
        private var isDiary:Boolean = false
        private var nearMeUnit: String? = null
    }

       internal fun modulesCacheHandling(){
            RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG<--- modulesCacheHandling() ~  flow moduleName > "+
                    SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" +Constants.LAST_VISITED_MODULE_ID_KEY))
            MainPresenter.selectedModMenuItem?.mainMenuItemName =
                    SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" +Constants.LAST_VISITED_MODULE_NAME_KEY)
            MainPresenter.selectedModMenuItem?.mainMenuItemID =
                    SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" +Constants.LAST_VISITED_MODULE_ID_KEY)

            // The ?. assignments above skip quietly when selectedModMenuItem is null, but this !!
            // throws, so a selected module item must exist before this runs. The ID has to be
            // assigned first because the icon is looked up from it.
            MainPresenter.selectedModMenuItem?.mainMenuItemIcon =
                    MainPresenter.modulesMetaPresenter.getIconForModule(MainPresenter.selectedModMenuItem?.mainMenuItemID!!)

            // A null flag counts as not diary.
            isDiary = if (mainPresenter.isSelectedModuleDiary != null){
                mainPresenter.isSelectedModuleDiary!!
            } else {
                false
            }
            mainPresenter.updateRecordsPerPageCountFromPref(MainPresenter.selectedModMenuItem!!)
            mainPresenter.resetRangeCount()
           if(isDiary){
               RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG<--- modulesCacheHandling() ~ case diary: $isDiary-->${mainPresenter.isSelectedModuleDiary}}")
               mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_diary).toInt())
           }
           // This check is independent of the diary check, so if both flags are true the explore
           // peek height is set last and wins.
           if (mainPresenter.isSelectedModuleExplore != null && mainPresenter.isSelectedModuleExplore!!){
               RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG<--- modulesCacheHandling() ~ case explore -->${mainPresenter.isSelectedModuleDiary}}")
               mainInstance.setBottomSheetPeekHeight(resources.getDimension(R.dimen.bottom_sheet_peek_height_medium_explore).toInt())
           }
            // The menu is refreshed only after the name, ID, icon and peek height are all set.
            updateModuleMenu()
        }

    internal fun viewsCacheHandling(){
        RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG<--- viewsCacheHandling() ~  flow viewName > " +
                mainPresenter.lastVisitedViewIDFromCache + "}")
            mainPresenter.getViewsForSelectedModule()
            val viewsMetaList = MainPresenter.viewsMetaPresenter.fetchViewMetaDataForModule(null,
                MainPresenter.selectedModMenuItem?.mainMenuItemID!!,false,true)
            if (viewsMetaList != null) {
                RouteIQLogger.log(0, "TEMP_LOGS" ,"<--- "+TAG+" - if Routes here pp  innnnn case updateFilterMenu--\$\$\$\$\$\$\$\$\$\$\$\$\$\$--->")
                // Store the name of the last visited view for the selected module
                for (viewsMeta in viewsMetaList) {
                    val viewId = viewsMeta.viewId
                    // The key embeds the module ID, so each module keeps its own last view. Only
                    // the first view whose ID matches is used.
                    if (viewId != null && viewId == SharedPrefUtil.getLong(
                            AppUtil.getPrefDefaultKey() + "_" + MainPresenter.selectedModMenuItem?.mainMenuItemID + "_" + Constants.LAST_VISITED_VIEW_ID_KEY)) {
                        RouteIQLogger.log(0, "TEMP_LOGS" ,"<--- "+TAG+" - if Routes here pp  case updateFilterMenu--\$\$\$\$\$\$\$\$\$\$\$\$\$\$---> "+
                                viewsMeta.viewName)
                        SharedPrefUtil.put(AppUtil.getPrefDefaultKey() + "_" + MainPresenter.selectedModMenuItem?.mainMenuItemID + "_" +
                                Constants.LAST_VISITED_VIEW_NAME_KEY, viewsMeta.viewName!!)
                        break
                    }
                }
            }

        // An ID of 0L means no view is cached. The menu then falls back to the first filter, or to
        // NONE with ID 0.
        if (mainPresenter.lastVisitedViewIDFromCache != 0L){
                // This reads the name the loop above just stored, so the loop must run before this
                // branch.
                MainPresenter.selectedViewMenuItem?.mainMenuItemName = SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + MainPresenter.selectedModMenuItem?.mainMenuItemID + "_" +
                        Constants.LAST_VISITED_VIEW_NAME_KEY)
                RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG" +
                "<--- viewsCacheHandling() ~  getLastVisitedViewNameFromCache is not view id  >>> "+
                MainPresenter.viewsMetaPresenter.getViewNameForSelectedModule(mainPresenter.lastVisitedModuleIDFromCache,mainPresenter.lastVisitedViewIDFromCache))
            RouteIQLogger.log(Log.VERBOSE, "TEMP_LOGS" ,"   --->$TAG" +
                "<--- viewsCacheHandling() ~  getLastVisitedViewNameFromCache is not view name >>> "+
                SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" +
                        MainPresenter.selectedModMenuItem?.mainMenuItemID + "_" +                           Constants.LAST_VISITED_VIEW_ID_KEY) +" ")
            MainPresenter.selectedViewMenuItem?.mainMenuItemID = SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" +
                    MainPresenter.selectedModMenuItem?.mainMenuItemID + "_" +
                    Constants.LAST_VISITED_VIEW_ID_KEY)
            }
            else {
                RouteIQLogger.log(0, "TEMP_LOGS" ,"<--- "+TAG+" - A "+"viewsCacheHandling() ~-\$\$\$\$\$\$\$\$\$\$\$\$\$\$--> ")
                if (mainPresenter.selectedModuleFiltersNameList.size == 0) {
                    MainPresenter.selectedViewMenuItem?.mainMenuItemName =
                        RIQStringsConstants.getInstance().NONE
                    MainPresenter.selectedViewMenuItem?.mainMenuItemID = 0L
                } else {
                    RouteIQLogger.log(0, "TEMP_LOGS" ,"<--- "+TAG+" - B "+"viewsCacheHandling() ~-\$\$\$\$\$\$\$\$\$\$\$\$\$\$--> ")
                    MainPresenter.selectedViewMenuItem?.mainMenuItemName =
                        mainPresenter.selectedModuleFiltersNameList[0]
                    // The ID and category lists are read at the same index as the name list, so
                    // they are expected to be parallel and at least as long.
                    MainPresenter.selectedViewMenuItem?.mainMenuItemID =
                        mainPresenter.selectedModuleFiltersIDList[0]
                    MainPresenter.selectedViewMenuItem?.mainMenuItemCategory =
                        mainPresenter.selectedModuleFiltersCategoryList[0].toString()

                }
            }
        RouteIQLogger.log(0, "TEMP_LOGS" ,"<--- "+TAG+" - viewsCacheHandling"+" case updateFilterMenu-->${MainPresenter.selectedViewMenuItem?.mainMenuItemName}")
        updateViewMenu()
    }

    internal fun sortByCacheHandling(){
        mainPresenter.getSortableFieldsForSelectedModule()
            if (mainPresenter.lastVisitedSortByNameFromCache != null){
                MainPresenter.selectedSortMenuItem!!.mainMenuItemID = SharedPrefUtil.getLong(MainPresenter.selectedModMenuItem?.mainMenuItemName +
                        "_" + MainPresenter.selectedViewMenuItem?.mainMenuItemName + "_" + Constants.LAST_VISITED_SORTBY_ID_KEY)
                MainPresenter.selectedSortMenuItem!!.mainMenuItemName =
                    mainPresenter.lastVisitedSortByNameFromCache
                MainPresenter.selectedModuleSortOrder = SharedPrefUtil.getString(MainPresenter.selectedModMenuItem?.mainMenuItemName + "_" +
                        MainPresenter.selectedViewMenuItem?.mainMenuItemName + "_" + Constants.LAST_VISITED_SORTBY_ORDER_KEY,Constants.SORT_BY_ORDER_ASCENDING)!!
                RouteIQLogger.log(0, "D_FLOW", "<--- $TAG - sortByCacheHandling case 1 if "+MainPresenter.selectedSortMenuItem!!.mainMenuItemName+" ")

            }
            else {
                MainPresenter.selectedSortMenuItem!!.mainMenuItemID =
                    mainPresenter.selectedModuleSortIDList[0]
                MainPresenter.selectedSortMenuItem!!.mainMenuItemName =
                    mainPresenter.selectedModuleSortNameList[0]
                RouteIQLogger.log(0, "D_FLOW", "<--- $TAG - sortByCacheHandling case 2 else "+MainPresenter.selectedSortMenuItem!!.mainMenuItemName+" ")

            }
        updateSortMenu()
    }

  fun showNearMeBottomSheetView(isFirstOpen:Boolean){
      val nearMeBottomSheetDialogFragment = NearMeBottomSheetDialogFragment()
      val args:Bundle = Bundle()
      // The module and view IDs are added only when present, so the receiving fragment has to
      // handle a missing key. The module name is put even when null.
      if (MainPresenter.selectedModMenuItem?.mainMenuItemID != null) {
          args.putLong(Constants.MODULE_MENU_ID_SELECTED_KEY, MainPresenter.selectedModMenuItem?.mainMenuItemID!!)
      }
      args.putSerializable(Constants.MODULE_MENU_NAME_SELECTED_KEY, MainPresenter.selectedModMenuItem?.mainMenuItemName as Serializable?)
      if (MainPresenter.selectedViewMenuItem?.mainMenuItemID != null) {
          args.putLong(Constants.FILTER_VIEW_ID_SELECTED_KEY, MainPresenter.selectedViewMenuItem?.mainMenuItemID!!)
      }
      args.putBoolean(Constants.IS_FIRST_OPEN,isFirstOpen)
      // Any exception here, including a null detailsFragment, is only logged. The sheet then opens
      // without a record name argument.
      try {
          if (mainPresenter.detailsFragment!!.getSelectedRecordName() != null) {
              args.putString(Constants.CURRENT_RECORD_NAME_SELECTED,mainPresenter.getNearByRecordName())
          }
      } catch (e: Exception) {
          RouteIQLogger.log(0,TAG," showNearMeBottomSheetView() ----> selected Record Name is Null <------")
      }
      nearMeBottomSheetDialogFragment.arguments = args
      nearMeBottomSheetDialogFragment.show(supportFragmentManager,NearMeBottomSheetDialogFragment.TAG)
  }


    fun fragmentManager(fragment: Fragment){
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            // The fragment is added rather than replaced, so earlier fragments stay underneath.
            // The back stack entry lets Back remove it.
            fragmentTransaction.add(R.id.bottomSheetFrame, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()

    }

    override fun updateNearMeRadiusTextViewValue(nearMeSelectedDistance: Int) {
        // While no unit is set, the radius text keeps its old value and the call is only logged.
        if (nearMeUnit != null) {
            getNearmeToolbarRadiusValue().text =
                AppUtil.getUnitText(nearMeSelectedDistance.toString(), nearMeUnit.toString())
        } else {
            RouteIQLogger.log(0, "TEMP_LOGS" ,"<---updateNearMeRadiusTextViewValue--nearMeUnit is null- --->")
        }
    }


}
