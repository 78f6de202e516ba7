/*
 * Screen for creating a portal, or for editing one passed in as a serialized Portals extra.
 * initViews builds a PortalsPresenter with this activity as its view and fills the fields when
 * editing. It also keeps a live address preview made of the domain plus the lowercased portal
 * name. Saving calls updatePortal when a portal was passed in, and otherwise calls createPortal
 * after a case check. The presenter reports back through showProgress, hideProgress and
 * orgErrorNotification.
 */
package com.zoho.riq.meta.portalsMeta.view

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.zoho.riq.R
import com.zoho.riq.meta.portalsMeta.interactor.PortalCreateView
import com.zoho.riq.meta.portalsMeta.interactor.PortalsPresenterView
import com.zoho.riq.meta.portalsMeta.model.Portals
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

class PortalsCreateActivity :AppCompatActivity(), PortalCreateView {

    lateinit var orgNameEditText: EditText
    lateinit var portalNameEditText: EditText
    lateinit var saveButton: ImageView
    lateinit var backButton: ImageView
    /**
     * Null when creating and set from the intent extra when editing; that choice decides which
     * save path runs.
     */
    private var portals: Portals?=null
    lateinit var orgError :TextView
    lateinit var portalUrl:TextView
    lateinit var createPortal_progressBar:ProgressBar
    private var TAG = "PortalsCreateActivity"

    private lateinit var portalsPresenterView: PortalsPresenterView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.riq_createportal_layout)
        // The portal being edited must be known before the fields are filled in initViews
        portals = intent.getSerializableExtra(Constants.PORTAL_DETAIL) as? Portals
        initViews()
    }

    private fun initViews() {
        portalsPresenterView = PortalsPresenter(this,this)
        portalUrl = findViewById(R.id.portalUrl)
        orgError = findViewById(R.id.orgError)
        orgNameEditText = findViewById(R.id.orgNameEditText)
        portalNameEditText = findViewById(R.id.portalNameEditText)
        backButton = findViewById(R.id.backButton)
        saveButton = findViewById(R.id.saveButton)
        createPortal_progressBar = findViewById(R.id.createPortal_progressBar)
        // The preview label is set at once only for a non-null value; otherwise it keeps its
        // layout text until a field changes.
        val riqDomainUrl = AppUtil.getSSOTransformedUrl(Constants.RIQ_DOMAIN)
        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - initViews riqDomainUrl --->$riqDomainUrl")
        if (riqDomainUrl != null) {
            portalUrl.text = riqDomainUrl
        }
        // The fields are filled before the watchers are attached, so these setText calls neither
        // hide orgError nor rewrite the preview.
        if (portals!=null){
            orgNameEditText.setText(portals!!.orgName)
            portalNameEditText.setText(portals!!.portalName)
            }

        orgNameEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Any edit to the organisation name clears an error shown earlier by
            // orgErrorNotification.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
               orgError.visibility = View.GONE
            }

            override fun afterTextChanged(editable: Editable) {
                // Preview of the address: the domain followed by the lowercased portal name, which
                // stays as it is while the organisation name is edited.
                portalUrl.text = riqDomainUrl+portalNameEditText.text.toString().lowercase()
            }

        })

        portalNameEditText.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // A name that changes when lowercased contains an uppercase letter. For example,
            // "Sales" differs from "sales", so a toast warns, while "sales1" passes; the text
            // itself is kept as typed.
            if(charSequence.toString()!=charSequence.toString().lowercase()){
                Toast.makeText(this@PortalsCreateActivity," Please use only alphabets and numbers to portalname.",Toast.LENGTH_SHORT).show()
            }
            }

            override fun afterTextChanged(editable: Editable) {
                portalUrl.text = riqDomainUrl+editable.toString().lowercase()
            }

        })

        backButton.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - backButton clicked --->")
            portalsPresenterView.createOrEditPortalActivityClose() }

        // Hides the keyboard on every touch event and tints the button grey while pressed and
        // white on release or cancel. Returning false lets the click listener below still run.
        saveButton.setOnTouchListener ({ view, motionEvent ->
            AppUtil.hideKeyboard(saveButton, applicationContext!!)
            if (motionEvent.action == MotionEvent.ACTION_DOWN || motionEvent.action == MotionEvent.ACTION_MOVE) {
                view.setBackgroundColor(Color.parseColor("#6e6e6e"))
            }
            if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                view.setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
            false
        })

        saveButton.setOnClickListener{
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - saveButton clicked --->")
            // Edit path: the chosen portal is read from preferences under the zuId-prefixed
            // PORTAL_CHOSE key. The edited name is passed as the last argument only when the
            // portal being edited is that chosen one, and null otherwise.
            if(portals!=null){
                var sharedPortal = SharedPrefUtil.getString(AppUtil.zuId + "_" + Constants.PORTAL_CHOSE)
              var portalname = if(sharedPortal == portals!!.portalName){
                    portalNameEditText.text.toString()
                }else{
                    null
                }
                (portalsPresenterView as PortalsPresenter).updatePortal(orgNameEditText.text.toString(),portalNameEditText.text.toString(),portals!!.riqOrgID,portalname)
            }else{
                // Create path: a name with any uppercase letter is refused with a toast and
                // nothing is sent. Otherwise both texts go to the presenter as typed.
                if(portalNameEditText.text.toString() != portalNameEditText.text.toString().lowercase()){
                    Toast.makeText(this@PortalsCreateActivity," Please use only alphabets and numbers to portalname.",Toast.LENGTH_SHORT).show()
                }else{
                    portalsPresenterView.createPortal(orgNameEditText.text.toString(),portalNameEditText.text.toString())
                    }
                }



        }
    }

    override fun showProgress() {
        createPortal_progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the screen does not
        // shift when the bar hides.
        createPortal_progressBar.visibility = View.INVISIBLE

    }

    /**
     * The message stays visible until the organisation name is next edited, when its watcher hides
     * it again.
     */
    override fun orgErrorNotification(error:String) {
        orgError.visibility = View.VISIBLE
        orgError.text = error
    }
}
