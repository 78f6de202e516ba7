/*
 * Shows a bottom sheet where the user picks a near-me or nearby radius on a seek bar, with the
 * value labelled in km or miles. On Done, the radius is saved to shared preferences and
 * MainActivity's presenter runs the near-me/nearby action. onViewCreated creates the presenter and
 * then calls initViews, which reads the launch arguments, binds the views and attaches every
 * listener. State is shared with MainActivity through its static flags isNearby, isNearMe and
 * nearMeUnit, and with other screens through the cached-radius preference and the companion flag
 * isNearMeToolBar.
 */
package com.zoho.riq.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.main.presenter.RIQNearMeBottomSheetDialogPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil

class NearMeBottomSheetDialogFragment: RoundedBottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =  inflater.inflate(R.layout.riq_near_me_bottom_sheet_dialog,container,false)
        return view
    }

    companion object{
        val TAG="NearMeBottomSheetDialogFragment"
        /**
         * Held in the companion, so every instance shares it. When true and a radius is cached, an
         * unchanged value dims Done, and pressing Done shows a failure toast instead of applying.
         */
        var isNearMeToolBar = false
    }

    var moduleName: String? = null
    var moduleId: Long? = null
    var filterViewId: Long? = null
    var defModID: Int? = null

    var nearMeDialogTitleTV: TextView? = null
    var nearMeProgressShowTV: TextView? = null
    var nearMeDistanceSeekBar: SeekBar? = null
    var nearMeDistanceApplyTV: TextView? = null
    var nearMeDistanceCancelTV: TextView? = null
    var nearbySelectedRecordName: String? = null

    var nearMeBottomSheetDialogFragmentPresenter: RIQNearMeBottomSheetDialogPresenter? = null

    /**
     * Read from the arguments. When true, Done is never dimmed or blocked for an unchanged value,
     * and Cancel clears the mode flag that opened the sheet.
     */
    var isFirstOpen = false

    /**
     * Last saved radius. A value of 0 means none has been saved yet, which turns off the
     * unchanged-value checks.
     */
    var distanceCached = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        nearMeBottomSheetDialogFragmentPresenter = RIQNearMeBottomSheetDialogPresenter(this)
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this,view)
        initViews(view)
    }

    fun initViews(view: View) {
        // Captured by both listeners. It stays null until a cached radius is loaded or the slider
        // reports a change.
        var nearMeSelectedDistance: Int? = null

        moduleId = arguments?.getLong(Constants.MODULE_MENU_ID_SELECTED_KEY)
        moduleName = arguments?.getString(Constants.MODULE_MENU_NAME_SELECTED_KEY)
        nearbySelectedRecordName = arguments?.getString(Constants.CURRENT_RECORD_NAME_SELECTED)
        filterViewId = arguments?.getLong(Constants.FILTER_VIEW_ID_SELECTED_KEY)
        defModID  = arguments?.getInt(Constants.MODULE_MENU_DEF_ID_SELECTED_KEY)
        // The !! throws if the fragment was created without arguments.
        isFirstOpen=arguments?.getBoolean(Constants.IS_FIRST_OPEN)!!

        nearMeDialogTitleTV = view.findViewById(R.id.near_me_dialog_title)
        nearMeProgressShowTV = view.findViewById(R.id.near_me_progress_show_tv)
        nearMeDistanceSeekBar = view.findViewById(R.id.near_me_distance_seek_bar)
        nearMeDistanceApplyTV = view.findViewById(R.id.near_me_distance_apply_tv)
        nearMeDistanceCancelTV = view.findViewById(R.id.near_me_distance_cancel_tv)

        nearMeDistanceApplyTV?.text = RIQStringsConstants.getInstance().DONE
        nearMeDistanceCancelTV?.text = RIQStringsConstants.getInstance().CANCEL
        // The nearby title names the selected record; the near-me title names the module.
        if (MainActivity.isNearby){
            nearMeDialogTitleTV?.text="${RIQStringsConstants.getInstance().NEAR_BY.capitalize()} - $nearbySelectedRecordName"
        }else{
            nearMeDialogTitleTV?.text="${RIQStringsConstants.getInstance().NEAR_ME} - $moduleName"
        }

        distanceCached=SharedPrefUtil.getInt(Constants.NEAR_ME_RADIUS_CACHED)
        // Example: a cached value of 1 in miles shows " 1 mile ", and 5 shows " 5 miles ". Km is
        // never pluralised. If the unit is neither, the label keeps its layout text.
        if(distanceCached!=0){
            if(MainActivity.nearMeUnit==Constants.km){
                nearMeProgressShowTV?.text=" $distanceCached ${RIQStringsConstants.getInstance().KM} "
            }else if(MainActivity.nearMeUnit==Constants.MILE){
                if(distanceCached==1) {
                    nearMeProgressShowTV?.text = " $distanceCached ${RIQStringsConstants.getInstance().MILE} "
                }else{
                    nearMeProgressShowTV?.text = " $distanceCached ${RIQStringsConstants.getInstance().MILES} "
                }
            }

            nearMeDistanceSeekBar?.progress=distanceCached
            nearMeSelectedDistance=distanceCached
        }
        nearMeDistanceSeekBar?.incrementProgressBy(Constants.SEEK_BAR_ICREMENT_VALUE)
        // The maximum comes from a preference and is written into the shared Constants field, so
        // any other reader of that field sees this value too.
        Constants.SEEK_BAR_MAX_VALUE=SharedPrefUtil.getInt(Constants.NEAR_ME_RADIUS_DISTANCE_PREF_KEY)
        nearMeDistanceSeekBar?.max=Constants.SEEK_BAR_MAX_VALUE
        nearMeDistanceSeekBar?.min=Constants.SEEK_BAR_MIN_VALUE
        // Progress is assigned again here, after max and min are applied, so the slider holds the
        // cached value within the final range.
        nearMeDistanceSeekBar?.progress=distanceCached
        nearMeDistanceSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, seekValue: Int, fromUser: Boolean) {
                nearMeSelectedDistance = seekValue
                // Any unit other than km falls back to mile wording. Example: 1 gives "1 mile" and
                // 3 gives "3 miles".
                val unit: String = if(MainActivity.nearMeUnit==Constants.km){
                    " ${RIQStringsConstants.getInstance().KM}"
                }else{
                    if(seekValue==1){
                        " ${RIQStringsConstants.getInstance().MILE}"
                    }else{
                        " ${RIQStringsConstants.getInstance().MILES}"
                    }
                }
                nearMeProgressShowTV?.text = "$seekValue$unit"
                if (isNearMeToolBar && distanceCached!=0){
                    isEnable(nearMeSelectedDistance!!)
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // Sets Done's initial opacity before the user moves the slider.
        if (isNearMeToolBar && distanceCached!=0){
            isEnable(nearMeSelectedDistance!!)
        }
        nearMeDistanceApplyTV?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","<--- $TAG - nearMeDistanceApplyTV clicked -${MainActivity.isLongPress}-->")

            val seekValue: Int?=nearMeDistanceSeekBar?.progress
            // Rejects an unchanged radius only on a reopen from the toolbar. Example: cached 10,
            // slider 10, not first open, toolbar mode, so a toast is shown and nothing is saved.
            if(!isFirstOpen && seekValue!=null && seekValue==distanceCached && isNearMeToolBar){
                ToastUtil.displayFailureMessage(RIQStringsConstants.getInstance().DO_CHANGES)
                return@setOnClickListener
            }

            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - nearMeLayout near_me_distance_apply_tv  seekValue --> $seekValue")
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - nearMeLayout near_me_distance_apply_tv  nearMeSelectedDistance --> $nearMeSelectedDistance")
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - nearMeLayout near_me_distance_apply_tv  nearMeSelectedDistance --> ${MainActivity.isLongPress}")

            // A selected distance of 0 saves nothing and leaves the sheet open. An untouched slider
            // with no cached radius applies the value it shows.
            nearMeSelectedDistance = nearMeSelectedDistance ?: seekValue
            if(nearMeSelectedDistance!=null && nearMeSelectedDistance!=0){
                SharedPrefUtil.put(Constants.NEAR_ME_RADIUS_CACHED, nearMeSelectedDistance!!)
                // Near-me mode runs the action before closing. Nearby mode stores the raw slider
                // value, closes, updates MainActivity's radius label and only then runs the
                // action.
                if(MainActivity.isNearMe){
                    RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - nearMeLayout near_me_distance_apply_tv  isNearMe to nearMeAndNearByAction -->")
                    MainActivity.mainPresenter.nearMeAndNearByAction()
                    closeBottomSheet()
                }else{
                    RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - nearMeLayout near_me_distance_apply_tv  isNearBy to nearMeAndNearByAction -->")
                    SharedPrefUtil.put(Constants.NEAR_ME_RADIUS_CACHED, seekValue!!)
                    closeBottomSheet()
                    MainActivity.mainPresenter.mainActivity.updateNearMeRadiusTextViewValue(nearMeSelectedDistance!!)
                    MainActivity.mainPresenter.nearMeAndNearByAction()
                }
            }
        }

        nearMeDistanceCancelTV?.setOnClickListener{
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","<--- $TAG - nearMeDistanceCancelTV clicked --->")

            // The !! throws if nearme_clicked was never set. disableSortButton(false) is called
            // only when it is false.
            if (!MainActivity.mainInstance.nearme_clicked!!) {
                MainActivity.mainInstance.disableSortButton(false)
            }
            MainActivity.mainInstance.hideProgressBar()
            // Only a first-open cancel undoes the mode. isNearby is checked first, so when both
            // flags are set only isNearby is cleared.
            if(isFirstOpen){
                if(MainActivity.isNearby){
                    MainActivity.isNearby = false
                }else{
                    MainActivity.isNearMe = false
                }
            }
            RouteIQLogger.log(0, "RIQ_DATA","<--- $TAG - nearMeLayout -Near Me cancel Button Clicked----isNearMe  is made false --> ${MainActivity.isNearMe}")
            closeBottomSheet()
        }

    }


    fun closeBottomSheet() {
        dismiss()
    }
    /**
     * Changes only the opacity of Done; the click listener still runs and does its own
     * unchanged-value check. Example: cached 10 gives 0.5 at value 10 and 1.0 at value 12. When
     * isFirstOpen is true it is always 1.0.
     */
    fun isEnable(seekValue:Int){
        if(seekValue==distanceCached && !isFirstOpen){
            nearMeDistanceApplyTV?.alpha = 0.5F
        }else{
            nearMeDistanceApplyTV?.alpha = 1.0F
        }
    }
}
