/*
 * Shows a bottom sheet for creating or editing one favourite place: a location chosen in a search
 * sheet, a tag (home, work or a custom name) and default start/end flags. initViews reads the
 * arguments bundle, fills the form and wires the listeners. Every input change calls
 * isSaveBtnEnable, which keeps the isSaveBtnEnable flag and the save button's alpha in step.
 * Saving first checks the passed record list for a clash; a clash opens a replace alert whose
 * confirm deletes the other record, and the delete success callback then calls updateFavPlace.
 * Search results arrive, and saves leave, as Bundle events on the default EventBus, registered
 * between onStart and onStop.
 */
package com.zoho.riq.settings.view

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.view.RIQFavoritePlaceDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for its own replace alert and as the callback for the delete request that
 * alert starts.
 */
class RIQFavouritePlaceDetailsDialogFragment: RoundedBottomSheetDialogFragment(), RIQAlertDialogUtil.onClickListener,
    DataSource.DeleteFavouritePlacesRecordsCallBack
{
    val TAG = "RIQFavouritePlaceDetailsDialogFragment"
    var address : String ?= null
    var lat: Double?=null
    var lon: Double ?= null
    var defSystemName: String ?=null
    var recName: String ?=null
    lateinit var saveBtn: TextView
    // Read by the save click handler and written only by isSaveBtnEnable(), so it must be
    // recomputed after every change to the form.
    var isSaveBtnEnable: Boolean = false
    // Set only in edit mode; in add mode it stays null, so the duplicate check treats every listed
    // record as a different one.
    var recID: Long ?=null
    // The stored default flags of the record being edited; isSaveBtnEnable and updateFavPlace
    // compare the checkboxes against them to detect changes.
    var defStartStatus: Boolean ?=null
    var defEndStatus: Boolean ?=null
    // Set by the save click when a clash is found; updateFavPlace then waits for the replace alert
    // and the delete instead of running at once.
    var isAlreadyAdded: Boolean =false
    lateinit var progressBar: ProgressBar
    // ID of the clashing record that the positive alert button deletes.
    var recordIDForDeleteAction: Long ?=null
    // Copied into the outgoing bundle so the receiver can tell a create from an edit.
    var actionType: String = ""

    lateinit var currentLocBtn: ImageView
    lateinit var searchView: TextView
    lateinit var bundle: Bundle
    lateinit var customNameEditText: EditText
    var riqFavoritePlaceDialogFragment: RIQFavoritePlaceDialogFragment?=null
    var start: CheckBox?=null
    var end: CheckBox?=null
    var isLocationClicked: Boolean = false
    // Names must consist entirely of these characters, because matches() tests the whole string:
    // digits, ASCII letters, whitespace, any character outside Basic Latin and the listed
    // punctuation. For example "Gym (old)" passes, while "Home #2" fails on '#'.
    var regexPattern = Pattern.compile("[0-9a-zA-Z_\\-\\.\\$@%()\\?\\,\\:\\/\\!\\P{InBasicLatin}\\s\\[\\]]+")


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.riq_fav_place_add_edit, container, false)
        // Cleared for each new view so a clash found in an earlier view does not block saving.
        isAlreadyAdded = false
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Edge-to-edge setup comes before initViews; initViews must run before any listener, since
        // isSaveBtnEnable reads the lateinit views and bundle assigned there.
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view)
        initViews(view)
    }

    // Binds the views, applies the text labels, fills the form from the arguments for edit or add
    // mode and attaches every listener.
    fun initViews(view: View) {
        val toolbarTxt = view.findViewById<TextView>(R.id.toolbarTxt)
        val closeBtn = view.findViewById<ImageView>(R.id.closeBtn)
        currentLocBtn = view.findViewById<ImageView>(R.id.current_location_btn)
        searchView = view.findViewById<TextView>(R.id.search_view)
        val others = view.findViewById<TextView>(R.id.others)
        val home = view.findViewById<TextView>(R.id.home)
        val work = view.findViewById<TextView>(R.id.work)
        val clear = view.findViewById<TextView>(R.id.clear)
        val location = view.findViewById<TextView>(R.id.location)
        val name = view.findViewById<TextView>(R.id.name)
        val defaultTitle = view.findViewById<TextView>(R.id.defaultTitle)
         start = view.findViewById<CheckBox>(R.id.start)
         end = view.findViewById<CheckBox>(R.id.end)
        val layout = view.findViewById<LinearLayout>(R.id.name_layout)
        val layout1 = view.findViewById<LinearLayout>(R.id.custom_name_layout)
        val customName = view.findViewById<EditText>(R.id.custom_name)
        customName.hint = RIQStringsConstants.instance.ENTER_CUSTOM_NAME
        saveBtn = view.findViewById(R.id.save_btn)
        val searchViewLayout = view.findViewById<LinearLayout>(R.id.search_view_layout)
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        customNameEditText = view.findViewById<EditText>(R.id.custom_name)
        // Existing favourite places, used only by the save click to find another record with the
        // same system name and name.
        var recordsList: ArrayList<Records> = ArrayList()

        home.text = Constants.FAVOURITE_PLACE_TAG_HOME
        work.text = Constants.FAVOURITE_PLACE_TAG_WORK
        others.text = Constants.FAVOURITE_PLACE_TAG_OTHERS
        searchView.hint = RIQStringsConstants.instance.SEARCH_FOR_A_PLACE
        name.text = RIQStringsConstants.instance.NAME
        defaultTitle.text = RIQStringsConstants.instance.MARK_AS_DEFAULT
        start?.text = RIQStringsConstants.instance.START_LOCATION
        end?.text = RIQStringsConstants.instance.END_LOCATION
        saveBtn.text = RIQStringsConstants.instance.SAVE
        location.text = RIQStringsConstants.instance.LOCATION
        clear.text = RIQStringsConstants.instance.CANCEL

        // requireArguments() throws if the sheet was shown without arguments, so callers must
        // always pass a bundle.
        bundle = requireArguments()

        if (bundle.get(Constants.FAV_PLACES_REC_LIST) != null){
            recordsList = MainActivity.getMainInstance().getBundleValues(bundle, Constants.FAV_PLACES_REC_LIST) as ArrayList<Records>
        }


        // All three callbacks call isSaveBtnEnable; beforeTextChanged runs before recName is
        // updated, and the later two copy the editor text into recName, so recName follows the
        // custom name field while typing.
        customName.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                isSaveBtnEnable()
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                recName = s.toString()
                isSaveBtnEnable()
            }
            override fun afterTextChanged(s: Editable?) {
                recName = s.toString()
                isSaveBtnEnable()
            }
        })

        // Edit mode: every value below comes from the stored record, and the non-null casts throw
        // if an entry is missing or of another type.
        if(bundle.getString(Constants.RIQ_FAV_PLACE_ACTION_TYPE) == Constants.EDIT_FAV_PLACE) {
            toolbarTxt.text= RIQStringsConstants.instance.EDIT
            recName = MainActivity.getMainInstance().getBundleValues(bundle, Constants.REC_NAME) as String
            defSystemName = MainActivity.getMainInstance().getBundleValues(bundle, Constants.RIQ_SYSTEM_NAME) as String
            recID = MainActivity.getMainInstance().getBundleValues(bundle, Constants.RECORD_ID) as Long
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF init() EDIT  RIQ_FAV_PLACE_ACTION_TYPE = EDIT_FAV_PLACE " +
                    " recName -> $recName and defSystemName -> $defSystemName--->")
            actionType = Constants.EDIT_FAV_PLACE
            // An edited form cannot be dismissed by tapping outside, so pending changes are not
            // lost by accident.
            dialog?.setCanceledOnTouchOutside(false)
            searchView.text = MainActivity.getMainInstance().getBundleValues(bundle, Constants.ADDRESS) as String
            defStartStatus = MainActivity.getMainInstance().getBundleValues(bundle, Constants.DEF_START) as Boolean
            defEndStatus = MainActivity.getMainInstance().getBundleValues(bundle, Constants.DEF_END) as Boolean
            address = MainActivity.getMainInstance().getBundleValues(bundle, Constants.ADDRESS) as String
            // Home and work records show the fixed tag row and highlight only the matching tag.
            if (bundle.containsKey(Constants.RIQ_SYSTEM_NAME) && bundle.getString(Constants.RIQ_SYSTEM_NAME).equals(Constants.FAVOURITE_PLACE_WORK_SYSTEM_NAME)
                || bundle.getString(Constants.RIQ_SYSTEM_NAME).equals(Constants.FAVOURITE_PLACE_HOME_SYSTEM_NAME) ){
                layout.visibility = View.VISIBLE
                layout1.visibility = View.INVISIBLE
                if(bundle.getString(Constants.RIQ_SYSTEM_NAME).equals(Constants.FAVOURITE_PLACE_HOME_SYSTEM_NAME) ) {
                    home.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
                    home.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
                }
                else if(bundle.getString(Constants.RIQ_SYSTEM_NAME).equals(Constants.FAVOURITE_PLACE_WORK_SYSTEM_NAME)){
                    work.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
                    work.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
                }
            }

            else if(bundle.containsKey(Constants.RIQ_SYSTEM_NAME) && bundle.getString(Constants.RIQ_SYSTEM_NAME).equals(
                    Constants.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME)
            ){
                RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF init()  else if others  --->" )
                layout.visibility = View.INVISIBLE
                layout1.visibility = View.VISIBLE
                // Filling the editor fires the TextWatcher, which also copies the stored name into
                // recName.
                customName.setText(bundle.getString(Constants.REC_NAME), TextView.BufferType.EDITABLE)
                defSystemName = Constants.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME
                others.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
                others.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
            }else{
                layout.visibility = View.VISIBLE
                layout1.visibility = View.INVISIBLE
            }

            // The checkboxes simply mirror the stored flags; for example defStartStatus true and
            // defEndStatus false gives start checked and end unchecked.
            if(defEndStatus!! && defStartStatus!!){
                start!!.isChecked = true
                end!!.isChecked = true
            }
            else if(defEndStatus!!){
                start!!.isChecked = false
                end!!.isChecked = true
            }
            else if(defStartStatus!!){
                start!!.isChecked = true
                end!!.isChecked = false
            }else{
                start!!.isChecked = false
                end!!.isChecked = false
            }

            // Nothing differs from the stored record yet, so the edit check in isSaveBtnEnable
            // normally leaves the button dimmed here.
            isSaveBtnEnable()
        }else if(bundle.getString(Constants.RIQ_FAV_PLACE_ACTION_TYPE) == Constants.ADD_FAV_PLACE) {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF init() RIQ_FAV_PLACE_ACTION_TYPE = ADD_FAV_PLACE  --->" )
            toolbarTxt.text= RIQStringsConstants.instance.CREATE
            actionType = Constants.ADD_FAV_PLACE
            dialog?.setCanceledOnTouchOutside(true)
            if(bundle.get(Constants.TITLE) != null){
                // A title equal to Constants.ORIGIN pre-checks start; any other title pre-checks
                // end.
                if(bundle.get(Constants.TITLE) as String == Constants.ORIGIN){
                    start!!.isChecked = true
                }else{
                    end!!.isChecked = true
                }
            }

            if (bundle.containsKey(Constants.LAT) && bundle.containsKey(Constants.LON)) {
                lat = bundle.getDouble(Constants.LAT)
                lon = bundle.getDouble(Constants.LON)
                // Once coordinates are known, a tap outside no longer closes the sheet.
                dialog?.setCanceledOnTouchOutside(false)
            }
            if(!bundle.getString(Constants.ADDRESS).isNullOrBlank()) {
                address = bundle.getString(Constants.ADDRESS)
                searchView.text = address
            }
            isSaveBtnEnable()
        }

        // The current location button only logs a click; it does not change the form.
        currentLocBtn.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF currentLocBtn clicked --->" )
        }

        searchViewLayout.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF searchBoxLayout clicked --->" )
            val searchFragment = RIQFavPlaceSearchFragment()
            // The search sheet receives the very same arguments bundle, and its result comes back
            // through onResultReceived.
            searchFragment.arguments = bundle
            searchFragment.show(parentFragmentManager, searchFragment.TAG)
        }
        start!!.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF start clicked --->" )
            isSaveBtnEnable()
        }
        end!!.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF end clicked --->" )
            isSaveBtnEnable()
        }

        // Only the visible row and the keyboard change; defSystemName and recName keep whatever
        // the last tag choice set.
        clear.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF clear clicked --->" )
            layout.visibility = View.VISIBLE
            layout1.visibility = View.INVISIBLE
            AppUtil.hideKeyboard(customName , requireContext())
            isSaveBtnEnable()
        }

        // Each tag click highlights its own tag, greys the other two, and sets both recName and
        // defSystemName before re-checking the button.
        home.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF home clicked --->" )
            home.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
            home.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
            work.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            work.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            others.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            others.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            recName = Constants.FAVOURITE_PLACE_TAG_HOME
            defSystemName = Constants.FAVOURITE_PLACE_HOME_SYSTEM_NAME
            isSaveBtnEnable()
        }
        work.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF work clicked --->" )
            work.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
            work.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
            home.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            home.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            others.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            others.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            recName = Constants.FAVOURITE_PLACE_TAG_WORK
            defSystemName = Constants.FAVOURITE_PLACE_WORK_SYSTEM_NAME
            isSaveBtnEnable()
        }
        others.setOnClickListener {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF others clicked --->" )
            layout.visibility = View.INVISIBLE
            layout1.visibility = View.VISIBLE
            others.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
            others.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqBlueHighlight))
            home.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            home.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            work.setTextColor(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            work.compoundDrawables[0].setTint(MainActivity.getMainInstance().getColor(R.color.riqGreyDarkText))
            // recName takes the trimmed custom text, so a blank editor leaves the button disabled
            // until the user types a name.
            recName = customName.text.toString().trim()
            defSystemName = Constants.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME
            isSaveBtnEnable()
        }

        saveBtn.setOnClickListener {

            // The save button stays clickable while dimmed, so this flag, not the view state,
            // decides whether a save is attempted.
            if(isSaveBtnEnable){
                RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF saveBtn() clicked ---> click - enable " )
                isAlreadyAdded = false
                // A clash is another record ID with the same system name and the same trimmed
                // name. For example, editing record 7 custom "Gym" while record 9 is custom "Gym"
                // sets recordIDForDeleteAction to 9 and opens the replace alert; only the first
                // clash is used.
                for(rec in recordsList){
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF saveBtn() clicked ---> ${rec.recordName} = $recName " )
                    if(rec.recordID != recID && rec.systemName == defSystemName && rec.recordName?.trim()?.toString() == recName?.trim()?.toString()){
                        isAlreadyAdded= true
                        recordIDForDeleteAction = rec.recordID
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF saveBtn() if brk ==  > recName > $recName , defSystemName -> $defSystemName ")
                        showRenameAlert()
                        break
                    }
                }
                if(!isAlreadyAdded){
                    updateFavPlace()
                }
            }else{
                RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF saveBtn() clicked ---> click - disable " )
                // A dimmed button in edit mode means either nothing changed or the name is blank;
                // the toast tells the user which.
                if ((bundle.getString(Constants.RIQ_FAV_PLACE_ACTION_TYPE) == Constants.EDIT_FAV_PLACE)) {
                    if (!recName?.trim()?.toString().isNullOrEmpty() && !recName.isNullOrEmpty()){
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF saveBtn() else brk ==  > EDIT_FAV_PLACE || !isEdited " + " Make some changes to update()")
                        ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DO_CHANGES)

                    }else{
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF saveBtn() if brk ==  > EDIT_FAV_PLACE || !isEdited " + "- Name is mandatory")
                        ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NAME_IS_MANDATORY)
                    }
                }
            }

           // This validation runs after every click, whatever happened above. For example, in add
           // mode with no location and no tag it shows the combined name and location warning; a
           // valid tag and location returns without a message.
           if (searchView.text.isEmpty() && defSystemName == null){
               ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NAME_AND_LOCATION_MANDATORY)
               RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF saveBtn() if brk ==  > Location.isEmpty && Name.isEmpty " + "- Name and Location is mandatory")
               return@setOnClickListener
           }else if(searchView.text.isEmpty() ){
               ToastUtil.displayWarningMessage(RIQStringsConstants.instance.SELECT_LOCATION)
               RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF saveBtn() else if brk ==  > Location.isEmpty " + "- Select Location")
               return@setOnClickListener
           }else if ( !(defSystemName == Constants.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME && ( customName.text.trim().isEmpty() || customName.text == null))
              && (defSystemName != null) ){
               return@setOnClickListener
            }else {
               ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NAME_IS_MANDATORY)
               RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF saveBtn() else if brk ==  > Name.isEmpty " + "- Name  is mandatory")
               return@setOnClickListener

            }


        }

        closeBtn.setOnClickListener {
            dismiss()
        }

    }

    // Enabling needs a location and a system name, and a custom name also needs non-blank text. In
    // edit mode the result is then overridden: unchanged address and system name allow saving only
    // for a new non-blank name or a changed checkbox, while any address or system name change
    // enables it. For example, editing Home at the same address and ticking end enables saving.
    fun isSaveBtnEnable() {

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF isSaveBtnEnable() clicked--recName--> $recName")
        if (( searchView.text.isNotEmpty() && defSystemName != null ) ){
                   RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF isSaveBtnEnable() Location --> ${searchView.text} " +
                           "SystemName --> $defSystemName")
            if ( (defSystemName != null) && defSystemName!! == Constants.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME){
                // recName must not be null here; the !! throws if the custom system name is chosen
                // before any name was recorded.
                isSaveBtnEnable = customNameEditText.text.isNotEmpty() && (recName!!.trim().isNotEmpty())
                RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF isSaveBtnEnable()  " +
                        "SystemName --> FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME and CustomName.isEmpty --> $isSaveBtnEnable")
            }else{
                isSaveBtnEnable = true
                RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF isSaveBtnEnable()  " +
                        "SystemName --> $defSystemName ")
            }

        }else{
            isSaveBtnEnable = false
            RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF isSaveBtnEnable() Location --> ${searchView.text} " +
                    "SystemName --> $defSystemName")
        }
        // When editing, saving is allowed only if something differs from the stored place
        if (bundle.getString(Constants.RIQ_FAV_PLACE_ACTION_TYPE) == Constants.EDIT_FAV_PLACE) {
            // Comparing against the bundle works only while the bundle holds the stored values;
            // updateFavPlace overwrites the system name entry after a save.
            isSaveBtnEnable = if ((bundle.getString(Constants.ADDRESS) == searchView.text) && bundle.getString(Constants.RIQ_SYSTEM_NAME) == defSystemName) {
                if (bundle.getString(Constants.REC_NAME)?.trim() != recName?.trim() && recName!!.trim().isNotEmpty())
                    true
                else
                    (start?.isChecked != defStartStatus || end?.isChecked != defEndStatus)
            } else true
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_ONCLICK, " --->$TAG<---FPF isSaveBtnEnable() " +
                            "---> actionType = EDIT_FAV_PLACE ---> check for changes")
        }
        // The alpha is only a visual cue: 1 for enabled and 0.5 for disabled.
        if(isSaveBtnEnable){
            saveBtn.alpha = 1f
        }else{
            saveBtn.alpha = 0.5f
        }
    }

    override fun  onStart() {
        super. onStart()
        // Registering here and unregistering in onStop means search results are received only
        // while the sheet is started.
        EventBus.getDefault().register( this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister( this)
        // Stopping also clears the spinner and makes the save button clickable again.
        hideProgress()
    }

    // Takes any Bundle posted on the default bus, including the ones posted by updateFavPlace, and
    // runs on the main thread so the views can be updated.
    @Subscribe(threadMode = ThreadMode. MAIN)
    fun onResultReceived(result: Bundle) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF  ****onResultReceived()**** from details dialog result $result   ")
            // Only LAT is checked; LON is cast alongside it, so both must come together or the
            // cast throws outside the try.
            if (result[Constants.LAT] != null) {
                lat = result[Constants.LAT] as Double
                lon = result[Constants.LON] as Double
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF onResultReceived() ")
                dialog?.setCanceledOnTouchOutside(false)
            }
        try {
            // The cast throws when the address entry is missing or not a String; the catch logs it
            // and leaves the search text unchanged.
            searchView.text = result[Constants.ADDRESS] as String
        }catch (e: Exception){
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->$TAG<---FPF  onResultReceived() from detailsdialog  exception - $e --->" )
        }
        isSaveBtnEnable()
    }

    // Confirming the replace alert deletes the clashing record in the favourite places module; the
    // outcome arrives in the two delete callbacks.
    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        DataRepository().deleteFavouritePlacesRecord(this, MainPresenter.getModulesMetaPresenter().getModId(
            Constants.DEF_MOD_ID_FAVOURITE_PLACES)!!,recordIDForDeleteAction)
    }

    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        dialogInterface.dismiss()
    }

    // While shown, the save button is not clickable, so a second save cannot start.
    fun showProgress(){
              RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF  updateFavPlace() --> loading progress bar ")
              progressBar.visibility=   View.VISIBLE
              saveBtn.isClickable = false
    }

    fun hideProgress(){
        progressBar.visibility= View.INVISIBLE
        saveBtn.isClickable = true
    }

    // Silently does nothing without a location or a non-blank name; recName.toString() turns null
    // into "null", so the explicit null check is what rejects it.
    fun updateFavPlace() {
            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF  updateFavPlace() ")
            if (searchView.text.isNotEmpty() && !recName.toString().trim().isEmpty() && recName != null ) {
                if(regexPattern.matcher(recName!!).matches()){
                    showProgress()
                    // Create: the full set of fields is posted, and lat and lon must already be
                    // set, or the casts throw.
                    if (bundle.getString(Constants.RIQ_FAV_PLACE_ACTION_TYPE) == Constants.ADD_FAV_PLACE) {
                        // This local bundle shadows the arguments field for the rest of this
                        // branch.
                        val bundle = Bundle()
                        bundle.putBoolean(Constants.RIQ_ONRESULT_CALLED, false)
                        bundle.putString(Constants.RIQ_FAV_PLACE_RETURN_TYPE, Constants.RIQ_FAV_PLACE_RETURN_TYPE_DIALOG)
                        bundle.putString(Constants.FULL_ADDRESS, searchView.text.toString())
                        bundle.putString(Constants.REC_NAME, recName?.trim()?.toString())
                        bundle.putString(Constants.RIQ_SYSTEM_NAME, defSystemName)
                        bundle.putDouble(Constants.LAT, lat as Double)
                        bundle.putDouble(Constants.LON, lon as Double)
                        bundle.putBoolean(Constants.DEF_START,start!!.isChecked )
                        bundle.putBoolean(Constants.DEF_END,end!!.isChecked )
                        bundle.putBoolean(Constants.FAVLOCATION_DEF_START_POINT, start!!.isChecked)
                        bundle.putBoolean(Constants.FAVLOCATION_DEF_END_POINT, end!!.isChecked)
                        bundle.putString(Constants.RIQ_FAV_PLACE_ACTION_TYPE , actionType)
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF  updateFavPlace() -- defSystemName --> $defSystemName ")
                        EventBus.getDefault().post(bundle)

                    }else {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF  EDIT_FAV_PLACE() put in bundle rec name $recName")
                        // Edit: only fields that differ from the stored record go into
                        // editedBundle, plus the action and return types.
                        val editedBundle = Bundle()
                        bundle.putBoolean(Constants.RIQ_ONRESULT_CALLED, false)

                        // The name is also sent when switching from home or work to a custom name,
                        // even if the text matches the stored name.
                        if (bundle.getString(Constants.REC_NAME) != recName ||
                            (defSystemName == Constants.FAVOURITE_PLACE_CUSTOM_SYSTEM_NAME && bundle.getString(Constants.RIQ_SYSTEM_NAME) != defSystemName)) {
                            editedBundle.putString(Constants.REC_NAME, recName)
                        }
                        if (bundle.containsKey(Constants.RIQ_SYSTEM_NAME) && bundle.getString(Constants.RIQ_SYSTEM_NAME) != defSystemName){
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF  EDIT_FAV_PLACE() custom to def changed and added to bundle ")
                            editedBundle.putString(Constants.RIQ_SYSTEM_NAME, defSystemName)
                        }
                        // Writing the new system name into the arguments makes later comparisons
                        // treat it as the stored value.
                        bundle.putString(Constants.RIQ_SYSTEM_NAME, defSystemName)
                        // In edit mode lat and lon are set only by onResultReceived, so a changed
                        // address implies a search result has arrived.
                        if(searchView.text != bundle.getString(Constants.ADDRESS)) {
                            editedBundle.putString(Constants.FULL_ADDRESS, searchView.text.toString())
                            editedBundle.putDouble(Constants.LAT, lat as Double)
                            editedBundle.putDouble(Constants.LON, lon as Double)
                        }
                        if(start!!.isChecked != defStartStatus ){
                            editedBundle.putBoolean(Constants.DEF_START,start!!.isChecked )
                        }
                        if(end!!.isChecked != defEndStatus ){
                            editedBundle.putBoolean(Constants.DEF_END,end!!.isChecked )
                        }
                        editedBundle.putString(Constants.RIQ_FAV_PLACE_ACTION_TYPE , actionType)
                        editedBundle.putString(Constants.RIQ_FAV_PLACE_RETURN_TYPE, Constants.RIQ_FAV_PLACE_RETURN_TYPE_DIALOG)
                        EventBus.getDefault().post(editedBundle)
                    }
                }else {
                    ToastUtil.displayWarningMessage(RIQStringsConstants.instance.NAME_IS_MANDATORY)
                }
            }
    }

    // Once the clashing record is gone, the save continues with the same form values.
    override fun deleteFavouritePlacesRecordsSuccessCallBack() {
        showProgress()
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF  deleteFavouritePlacesRecordsSuccessCallBack()   > ")
        updateFavPlace()
    }

    // A failed delete is only logged; the spinner was already hidden by showRenameAlert, so the
    // user can try again.
    override fun deleteFavouritePlacesRecordsFailureCallBack(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF deleteFavouritePlacesRecordsFailureCallBack()  > errorcode > $apiErrorCode  > ")
    }

    // Hides the spinner and shows a replace/cancel alert naming the module and the trimmed name;
    // the cast throws if the module has no singular name.
    fun showRenameAlert(){
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---FPF  showRenameAlert()  ")
        hideProgress()
        val moduleFor = MainPresenter.getModulesMetaPresenter().getModuleFor(MainPresenter.getModulesMetaPresenter().getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES))
        val moduleSingularName = moduleFor?.moduleSingularName as String
        RIQAlertDialogUtil.getInstance(MainActivity.getMainInstance()).showAlertDialog(this, RIQStringsConstants.instance.getMessage(RIQStringsConstants.instance.FAV_LOCATION_REPLACE, moduleSingularName, recName?.trim().toString()), RIQStringsConstants.instance.REPLACE, RIQStringsConstants.instance.CANCEL, null, true)
    }

}
