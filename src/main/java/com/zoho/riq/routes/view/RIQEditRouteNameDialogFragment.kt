/*
 * Shows a bottom sheet for renaming a route, with the current name prefilled. The caller must set
 * routeID and routeName before the view is created. Each text change runs enableSaveBtn, which
 * sets isEdited and dims or brightens the save button. A valid save sends the new name through
 * DataRepository with this fragment as the callback. On success, the result is posted on EventBus
 * and the sheet closes; on failure, only the progress indicators are hidden.
 */
package com.zoho.riq.routes.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class RIQEditRouteNameDialogFragment:RoundedBottomSheetDialogFragment(), DataSource.EditRouteNameCallback {
    val TAG = "RIQEditRouteNameDialogFragment"
    /**
     * True only while the trimmed input is non-empty and differs from routeName; the save click
     * reads it to decide whether to send a request.
     */
    var isEdited: Boolean = false
    var saveBtn: TextView?=null
    lateinit var editRouteNameProgressBar :ProgressBar

    /**
     * Must be non-null before the view is built, because initViews dereferences routeName with !!.
     */
    var routeID : Long? = null
    var routeName : String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.riq_edit_route_dialog_fragment,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this,view)
        initViews(view)
    }

    private fun initViews(view: View) {
        val toolbarTxt = view.findViewById<TextView>(R.id.toolbarTxt)
        saveBtn = view.findViewById(R.id.edit_route_name)
        val closeBtn = view.findViewById<ImageView>(R.id.closeBtn)
        val editTextInputLayout = view.findViewById<TextInputLayout>(R.id.editTextInputLayout)
        val editTextInput = view.findViewById<EditText>(R.id.editTextInput)
        editRouteNameProgressBar = view.findViewById(R.id.edit_route_name_progressBar)
        saveBtn?.text = RIQStringsConstants.instance.UPDATE
        toolbarTxt.text = RIQStringsConstants.instance.RENAME_ROUTE
        editTextInputLayout.hint = RIQStringsConstants.instance.NEW_ROUTE_NAME

        editTextInput.setText(routeName, TextView.BufferType.EDITABLE)
        // Puts the cursor after the prefilled name so typing appends to it.
        editTextInput.setSelection(editTextInput.text?.length!!)

        // Sets the initial state: the text equals routeName, so the button starts dimmed and
        // isEdited starts false.
        enableSaveBtn(routeName!!)

        // beforeTextChanged passes the old text, but the later onTextChanged and afterTextChanged
        // calls overwrite the state with the new text, so the final text decides.
        editTextInput.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                enableSaveBtn(p0.toString())
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                enableSaveBtn(p0.toString())
            }

            override fun afterTextChanged(p0: Editable?) {
                enableSaveBtn(p0.toString())
            }
        })

        saveBtn!!.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<---" + this.TAG + " - saveBtn clicked --->")
            AppUtil.hideKeyboard(saveBtn!!,requireContext())
            // Whitespace-only input counts as empty. The comparison in enableSaveBtn is untrimmed,
            // so with routeName "A", the input "A " is treated as a change.
            val isEmpty = editTextInput.text.toString().trim().isEmpty()
            when {
                !isEmpty && isEdited -> {
                    val updatedRouteName = editTextInput.text.toString()
                    editRouteName(updatedRouteName)
                    // Stored before the response arrives so the success callback puts the new name
                    // in its bundle and later edits are compared against it.
                    routeName = updatedRouteName
                }
                !isEmpty && !isEdited -> {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DO_CHANGES)
                }
                else -> {
                    ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ROUTE_NAME_IS_MANDATORY)
                }
            }

        }

        closeBtn.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<---" + this.TAG + " - backButton clicked --->")
            this.dismiss()
        }
    }

    fun editRouteName(name:String){
        val records = Records(routeID, name)
        editRouteNameProgressBar.visibility = View.VISIBLE
        // Throws if no routes fragment instance is registered.
        RIQRoutesFragment.routesFragmentInstance!!.showProgress()
        // The id sent is read back from the Records object built from routeID.
        DataRepository().editRouteName(this,records.recordID!!,name)
    }

    override fun editRouteNameSuccessCallBack(recordsListing: ArrayList<RouteObject>) {
        RIQRoutesFragment.routesFragmentInstance?.hideProgress()
        MainActivity.mainPresenter.setRouteNameEdited(true)
        val renameRouteBundle = Bundle()
        renameRouteBundle.putSerializable(Constants.ROUTE_EDIT, recordsListing)
        renameRouteBundle.putString(Constants.RECORD_NAME_KEY,routeName)
        // Subscribers receive one Bundle holding the returned route list under ROUTE_EDIT and the
        // new name under RECORD_NAME_KEY.
        EventBus.getDefault().post(renameRouteBundle)
        dismiss()
    }

    override fun editRouteNameFailureCallBack(apiErrorCode: ApiErrorCodes) {
        RIQRoutesFragment.routesFragmentInstance?.hideProgress()
        // The sheet stays open so the user can retry; this callback shows no message of its own.
        editRouteNameProgressBar.visibility = View.GONE
        MainActivity.mainPresenter.setRouteNameEdited(false)
    }

    /**
     * The button is only dimmed to 0.5 alpha, never disabled, so clicks still reach the listener,
     * which rejects them by checking isEdited.
     */
    fun enableSaveBtn(text: String) {
        try {
            if (text.trim().isNotEmpty()) {
                if (routeName == text) {
                    saveBtn!!.alpha = 0.5f
                    isEdited = false
                } else {
                    isEdited = true
                    saveBtn!!.alpha = 1.0f
                }
            } else {
                isEdited = false
                saveBtn!!.alpha = 0.5f
            }
        } catch (ex: Exception) {
            RouteIQLogger.log(0,
                    RouteIQLogger.RIQ_EXCEPTION,
                    " --->" + this.TAG + "<--- enableSaveBtn() ~   exception  >   $ex --->")
        }
    }
}
