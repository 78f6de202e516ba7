/*
 * Runs a full-screen place-search dialog built on ZMapsSearchView and reports the outcome to other
 * components as a Bundle posted on EventBus. onViewCreated reads address, record name and system
 * name from the arguments and creates the presenter. initViews then wires the search view to that
 * presenter and the Google Maps key. Before postBundle is called, label, lat, lon and placeID must
 * be filled in; postBundle posts them with the stored address and record name. The back button
 * instead reposts the original arguments with only the return type added. Both paths end in
 * closeFragment, which hides the input and dismisses the dialog.
 */
package com.zoho.riq.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.zoho.maps.zmaps_bean.searchbox.ZMapsSearchView
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsSDK
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.settings.presenter.RIQFavPlaceSearchPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import org.greenrobot.eventbus.EventBus

class RIQFavPlaceSearchFragment : DialogFragment() {

    lateinit var favPlaceSearchBackButton: ImageView
    lateinit var favPlaceSearchClearButton: ImageView
    var zMapsSearchView: ZMapsSearchView? = null
    val TAG = "RIQFavPlaceSearchFragment"
    var riqFavPlaceSearchPresenter: RIQFavPlaceSearchPresenter? = null
    /**
     * Points at this same instance once onViewCreated has run, and is null before that.
     */
    var riqFavPlaceSearchFragment: RIQFavPlaceSearchFragment? = null
    var label: String? = null
    var address: String? = null
    /**
     * lat and lon are never assigned in this class, so they stay null until set from outside.
     * postBundle force-unwraps both and throws if either is still null.
     */
    var lat: Double? = null
    var lon: Double? = null
    var placeID: String? = null
    var recName: String? = null
    var defSysName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.riq_fav_place_search_fragment, container, false)
    }

    /**
     * Holds the fragment's arguments as captured in onViewCreated.
     */
    var bundle: Bundle? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        riqFavPlaceSearchFragment = this
        // The presenter has to exist before initViews runs, because initViews passes it into
        // initializeSearchView.
        riqFavPlaceSearchPresenter = RIQFavPlaceSearchPresenter(this)
        bundle = arguments
        address = bundle?.getString(Constants.ADDRESS)
        recName = bundle?.getString(Constants.REC_NAME)
        defSysName = bundle?.getString(Constants.RIQ_SYSTEM_NAME)
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->" + TAG + "<---  onViewCreated()  address > ${address} , recName > ${recName}  ")

        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, true, true)
        initViews(view)

    }

    fun initViews(view: View) {
        val zMapsSDK: ZMapsSDK = RouteIQApp.zMapsSDK
        // MainActivity.mainInstance must already be initialised, since the API key is read from
        // it.
        zMapsSDK.setGMapsApiKey(activity?.applicationContext, MainActivity.mainInstance.getGoogleMapsApiKey())
        zMapsSearchView = view.findViewById(R.id.riq_fav_place_search_view)
        favPlaceSearchClearButton = view.findViewById(R.id.riq_fav_place_search_clear_btn)
        favPlaceSearchBackButton = view.findViewById(R.id.riq_fav_place_search_back_btn)
        zMapsSearchView?.setHint(RIQStringsConstants.getInstance().SEARCH_FOR_A_PLACE)


        zMapsSearchView?.initializeSearchView(riqFavPlaceSearchPresenter, activity?.applicationContext ?: null, zMapsSDK)
        zMapsSearchView?.setSuggestionsRowView(R.layout.riq_fav_place_search_suggestion_row_textview)
        zMapsSearchView?.setDropDownBackgroundResource(R.drawable.riq_bg_icon)
        zMapsSearchView?.setDropDownVerticalOffset(1)


        favPlaceSearchClearButton.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  search clear button  onclick  ")
            zMapsSearchView?.setText("")
            // The force-unwrap throws if the search view was not found in the layout.
            AppUtil.hideKeyboard(zMapsSearchView!!, requireContext())

        }

        zMapsSearchView?.setSearchTextChangeListener { str, state ->
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  zMapsSearchView() > setSearchTextChangeListener  ")
            // A blank query or a state of 0 hides the clear button and closes the suggestion
            // drop-down; anything else shows the button. For example, a query of three spaces is
            // blank, so the button stays hidden.
            if (str.isBlank() || state == 0) {
                favPlaceSearchClearButton.visibility = View.INVISIBLE
                zMapsSearchView?.dismissDropDownManually()
            } else {
                favPlaceSearchClearButton.visibility = View.VISIBLE
            }
        }

        favPlaceSearchBackButton.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<---  search back button  onclick  ")
            // The caller's own arguments Bundle is changed in place and posted, so subscribers get
            // every original key plus the return type. If the fragment has no arguments, the !!
            // throws.
            val b: Bundle? = arguments
            b?.putString(Constants.RIQ_FAV_PLACE_RETURN_TYPE, Constants.RIQ_FAV_PLACE_RETURN_TYPE_MAP)
            EventBus.getDefault().post(b!!)
            closeFragment()
        }
        zMapsSearchView?.showInput(2)
    }

    /**
     * This is the shared exit for both the back button and postBundle, so hiding the input always
     * happens before dismiss.
     */
    fun closeFragment() {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<--- closeFragment()")
        zMapsSearchView?.hideInput()
        dismiss()
    }

    /**
     * Builds a fresh Bundle rather than reusing the arguments, so subscribers receive only these
     * keys and RIQ_SYSTEM_NAME is not carried over.
     */
    fun postBundle() {
        val b = Bundle()
        b.putString(Constants.RIQ_FAV_PLACE_RETURN_TYPE, Constants.RIQ_FAV_PLACE_RETURN_TYPE_MAP)
        b.putString(Constants.RIQ_SEARCH_LABEL_KEY, label)
        b.putString(Constants.ADDRESS, address)
        b.putString(Constants.REC_NAME, recName)
        b.putDouble(Constants.LAT, lat!!)
        b.putDouble(Constants.LON, lon!!)
        b.putString(Constants.PLACE_ID, placeID)
        EventBus.getDefault().post(b)
        closeFragment()
    }

    override fun onStart() {
        super.onStart()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<--- onStart()")
        // Stretches the dialog window to match the parent in both directions. The dialog and its
        // window exist by onStart, and are null-checked here regardless.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroy() {
        super.onDestroy()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<--- onDestroy() to dismissDropDownManually")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<--- onDestroyView() to dismissDropDownManually")
    }

    override fun dismiss() {
        super.dismiss()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->" + TAG + "<--- onDestroyView() to dismissDropDownManually")
    }


    override fun getTheme(): Int {
        return R.style.DialogFragmentTheme
    }


}
