/*
 * Bottom sheet shown for the no-portal case: it inflates its layout, applies edge-to-edge insets
 * and wires two click handlers. The add-new-portal button opens the web page at
 * Constants.RIQ_CRM_REDIRECT_URL through the shared RIQDeeplinkIntent instance.
 */
package com.zoho.riq.meta.portalsMeta.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RouteIQLogger

class RIQNoPortalBottomSheetDialogFragment : BottomSheetDialogFragment() {
    val TAG: String = "RIQNoPortalBottomSheetDialogFragment"
    var portalRefreshImgVw: ImageView? = null
    var addNewPortalBtn: TextView? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment adds the returned view to its own
        // window.
        return inflater.inflate(R.layout.riq_no_portal_bottom_sheet_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(
            this, view, true, true
        )
        initViews(view)
    }

    fun initViews(view: View){
        // Both views are looked up without casts, and each listener is attached through a safe
        // call, so a missing id leaves that control without a handler.
        this.portalRefreshImgVw = view.findViewById(R.id.riq_no_portal_refresh_iv)
        this.addNewPortalBtn = view.findViewById(R.id.riq_no_portal_add_new_portal_btn)
        portalRefreshImgVw?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - portalRefreshImgVw clicked --->")

        }
        addNewPortalBtn?.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - addNewPortalBtn clicked --->")
            // Uri.parse does not validate its input, so the constant string is handed on as is to
            // loadWebPageIntent.
            val url = Uri.parse(Constants.RIQ_CRM_REDIRECT_URL)
            RIQDeeplinkIntent.getInstance().loadWebPageIntent(url)
        }
    }
}
