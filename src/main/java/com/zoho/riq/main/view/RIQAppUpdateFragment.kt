/*
 * Shows an app-update prompt whose wording and buttons depend on three arguments: an upgrade link,
 * whether the current version is still allowed, and the latest version name. onViewCreated reads
 * those arguments, stores the deprecated flag in shared preferences, fills the texts and wires the
 * buttons. The update button opens the link in a browser. The ignore button is wired only when the
 * version is allowed; it saves the latest version as ignored and calls closeFragment, which pops
 * this screen and then calls the main presenter's portalChosenCheck.
 */
package com.zoho.riq.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.SharedPrefUtil

class RIQAppUpdateFragment: Fragment() {

    var updateNowBtn: TextView? = null

    var ignoreTextView: TextView? = null

    var appUpdateTitle: TextView? = null

    var appUpdateContentTV: TextView? = null

    var appAllowed: Boolean? = null

    var latestAppVersion: String? = null

    /**
     * Assigned only when the upgrade-link argument is present, and read when the update button is
     * clicked.
     */
    lateinit var updateLink: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =  inflater.inflate(R.layout.riq_app_update_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(
            this, view, true, true
        )
        if(arguments?.getString(Constants.APP_UPGRADE_LINK) != null){
            updateLink = this.arguments?.getString(Constants.APP_UPGRADE_LINK)!!
        }
        // getBoolean returns false for a missing key, so this branch runs whenever arguments
        // exist. A missing flag therefore counts as not allowed, and true is stored as the
        // deprecated value.
        if(arguments?.getBoolean(Constants.ALLOWED) != null){
            appAllowed = this.arguments?.getBoolean(Constants.ALLOWED)
            SharedPrefUtil.put(Constants.APP_CURRENT_VERSION_DEPRECATED, !appAllowed!!)
        }
        if(arguments?.getString(Constants.APP_LATEST_VERSION) != null){
            latestAppVersion = arguments?.getString(Constants.APP_LATEST_VERSION)
        }
        updateNowBtn =  view.findViewById<TextView>(R.id.riq_app_update_now_tv)
        ignoreTextView = view.findViewById<TextView>(R.id.riq_app_update_ignore_tv)
        appUpdateTitle = view.findViewById<TextView>(R.id.riq_app_update_title_tv)
        appUpdateContentTV = view.findViewById<TextView>(R.id.riq_app_update_content_tv)
        updateNowBtn?.text = Constants.UPDATE_NOW
        ignoreTextView?.text = Constants.IGNORE
        appUpdateTitle?.text = Constants.APP_UPDATE_TITLE
        // In the allowed case the ignore text is made visible and records the latest version,
        // which must be non-null for the click to succeed.
        if(appAllowed == true){
            appUpdateContentTV?.text = Constants.APP_UPDATE_CONTENT_NOT_COMPULSORY
            ignoreTextView?.visibility = View.VISIBLE
            ignoreTextView?.setOnClickListener {
                SharedPrefUtil.put(Constants.APP_VERSION_IGNORE, latestAppVersion!!)
                closeFragment()
            }
        } else {
            // Compulsory case: both messages are joined with a single space, and the ignore text
            // gets no click listener here.
            appUpdateContentTV?.text = Constants.APP_UPDATE_CONTENT_COMPULSORY + " " + Constants.APP_UPDATE_CONTENT_NOT_COMPULSORY
        }
        updateNowBtn?.setOnClickListener {
            RIQDeeplinkIntent.getInstance().loadBrowserIntent(updateLink)
        }
    }

    fun closeFragment() {
        // The immediate pop removes this screen before portalChosenCheck runs on the main
        // presenter.
        MainActivity.mainInstance.supportFragmentManager.popBackStackImmediate()
        MainActivity.mainPresenter.portalChosenCheck()
    }

    companion object {

        val TAG = "RIQAppUpdateFragment"
    }
}
