/*
 * Shows a screen for a signed-in user who has no usable organization, with two variants picked by
 * a ZCRM-user flag in the fragment arguments. onViewCreated hands the inflated view to initViews,
 * which binds the views, reads the flag and an optional redirect URL, fills the texts and icon,
 * and wires the click handlers. The call-to-action opens the redirect URL and the copy row puts it
 * on the clipboard; without a URL the first only logs and the second does nothing. Sign-out goes
 * through a confirmation dialog that calls back into this fragment, and the highlighted know-more
 * text opens a fixed link.
 */
package com.zoho.riq.meta.portalsMeta.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.commons.extensions.inflate
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil

class RIQNoPortalFragment: Fragment(),RIQAlertDialogUtil.onClickListener, AppUtil.textViewOnClickListener {

    val TAG = "RIQNoPortalFragment"

    /**
     * Set once from the arguments in initViews and read later by the click listeners; redirectUrl
     * stays null when no URL argument was passed.
     */
    var isZCrmUser = false
    var redirectUrl : Uri? = null

    var title : TextView? = null
    var description : TextView? = null
    var titleIV : ImageView? = null
    var actionCtaTV : TextView? = null
    var copyLink : RelativeLayout? = null
    var copyLinkTV : TextView? = null
    var signoutTextview : TextView? = null

    /**
     * With a null container no view is inflated, so onViewCreated and initViews never run.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = container?.inflate(R.layout.riq_no_portal_layout)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, true, true)
        initViews(view)
    }

    fun initViews(view : View){
        title = view.findViewById(R.id.title) as TextView
        description = view.findViewById(R.id.description) as TextView
        actionCtaTV = view.findViewById(R.id.action_cta_tv) as TextView
        copyLink = view.findViewById(R.id.copy_installation_link_layout) as RelativeLayout
        copyLinkTV = view.findViewById(R.id.copy_link) as TextView
        titleIV = view.findViewById(R.id.titleIV) as ImageView
        signoutTextview = view.findViewById(R.id.signoutTextview) as TextView

        // actionCtaTV gets a default here, but both branches below overwrite it.
        signoutTextview?.text = RIQStringsConstants.instance.SIGN_OUT
        actionCtaTV?.text = RIQStringsConstants.instance.SIGN_UP_FOR_ZCRM
        copyLinkTV?.text = RIQStringsConstants.instance.COPY_INSTALLATION_LINK

        // The !! throws if the fragment was shown without arguments. A missing ZCRM_USER key reads
        // as false, which selects the no-CRM variant.
        arguments!!.let {

            isZCrmUser = it.getBoolean(Constants.ZCRM_USER)
            val redirectUrlString = it.getString(Constants.REDIRECT_URL)
            redirectUrlString?.let { uriString ->
                redirectUrl = Uri.parse(uriString)
            }

            var knowMoreDescription = ""

            // A ZCRM user gets the install prompt and the visible copy-link row; any other user
            // gets the sign-up prompt and the row is hidden.
            if(isZCrmUser){
                title!!.text = RIQStringsConstants.instance.NO_ORG_IN_RIQ
                // The description always ends with ". " and KNOW_MORE, so that trailing phrase
                // exists for the color helper below to find.
                knowMoreDescription = RIQStringsConstants.instance.NO_ORG_IN_RIQ_DESCRITION + ". " + RIQStringsConstants.instance.KNOW_MORE
                titleIV!!.background = RouteIQApp.getAppGlobalInstance().getDrawable(R.drawable.riq_web_extention_icon)
                actionCtaTV!!.text = RIQStringsConstants.instance.INSTALL_NOW
                copyLink!!.visibility = View.VISIBLE
            }
            else{
                title!!.text = RIQStringsConstants.instance.NO_ORG_IN_ZCRM
                knowMoreDescription = RIQStringsConstants.instance.NO_ORG_IN_ZCRM_DESCRIPTION + ". " + RIQStringsConstants.instance.KNOW_MORE
                titleIV!!.background = RouteIQApp.getAppGlobalInstance().getDrawable(R.drawable.riq_no_crm_account_icon)
                actionCtaTV!!.text = RIQStringsConstants.instance.SIGN_UP_FOR_ZCRM
                copyLink!!.visibility = View.GONE
            }

            // Passes this fragment, which implements textViewOnClickListener, together with the
            // full text and the phrase to color.
            AppUtil.changeParticularTextColorInTV(this, description!!, knowMoreDescription, RIQStringsConstants.instance.KNOW_MORE)
        }

        actionCtaTV!!.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - actionCtaTV clicked --->")
            // A null redirectUrl only writes a log entry, so the button does nothing visible.
            redirectUrl?.let { uri -> RIQDeeplinkIntent.getInstance().loadWebPageIntent(uri) } ?: run { RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - actionCtaTV clicked redirectUrl is null--->") }
        }

        copyLink!!.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - copyLink clicked --->")
            // context is null once the fragment is detached, so the safe cast yields null and the
            // clip is skipped.
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            redirectUrl?.let { uri ->
                val redirectUrlAsClipData: ClipData = ClipData.newPlainText(null, uri.toString())
                clipboard?.setPrimaryClip(redirectUrlAsClipData)
            }

        }
        signoutTextview?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - signoutTextview clicked --->")
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - signOut  called ---> ")
            showSignOutAlert()
        }

    }

    fun showSignOutAlert() {
        // The dialog reports back to this fragment through onPositiveBtnClick and
        // onNegativeBtnClick.
        val alertDialog = RIQAlertDialogUtil.getInstance(requireActivity())
        alertDialog.showAlertDialog(this, RIQStringsConstants.instance.SIGN_OUT_TITLE,RIQStringsConstants.instance.SIGN_OUT,RIQStringsConstants.instance.CANCEL, null, false)
    }

    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        // Sign-out needs a connection; when offline, the user gets a toast and removeIAMUser is
        // not called.
        if (!RIQNetworkUtil.getInstance(requireActivity()).isConnectedToInternet()){
            ToastUtil.displayFailureMessageinShortDuration(RIQStringsConstants.instance.NO_INTERNET_CONNECTION)
            return
        }
        AppUtil.removeIAMUser(RouteIQApp.getAppGlobalInstance())
    }

    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        dialogInterface.dismiss()
    }

    override fun highLightedTVOnclick() {
        RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - knowMore clicked --->")
        // Uses a fixed constant link, separate from the redirect URL passed in the arguments.
        val uri = Uri.parse(Constants.KNOW_MORE_REDIRECT_URL_LINK)
        RIQDeeplinkIntent.getInstance().loadWebPageIntent(uri)
    }
}
