/*
 * Shows the user's portals in a vertical RecyclerView and hands user actions (add, close, pull to
 * refresh) to a PortalsPresenter. The presenter then calls back through the PortalsView methods to
 * toggle the progress bar, the refresh spinner and list updates. initViews creates that presenter
 * and stores it in the companion's portalsPresenterView, and the adapter shares the same
 * presenter. So initViews must run before loadingPortalsList in onViewCreated and before
 * refreshPortal is called. The close button is shown only when a saved portal choice exists for
 * the current user.
 */
package com.zoho.riq.meta.portalsMeta.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.ListFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.commons.extensions.inflate
import com.zoho.riq.meta.portalsMeta.adapter.PortalsAdapter
import com.zoho.riq.meta.portalsMeta.interactor.PortalsPresenterView
import com.zoho.riq.meta.portalsMeta.interactor.PortalsView
import com.zoho.riq.meta.portalsMeta.presenter.PortalsPresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

import java.util.HashMap

/**
 * [PortalsFragment] that holds all the views related to Portals
 */
class PortalsFragment : ListFragment(), PortalsView {

    /**
     * The view fields stay null until initViews assigns them, so the force-unwrapping callbacks
     * below must only be called after onViewCreated.
     */
    private var portalAdapter: PortalsAdapter? = null
    private var portalsSwipeRefresh: SwipeRefreshLayout? = null
    private var progressBar: ProgressBar? = null
    var no_result_found: TextView? = null

    /**
     * The Analytical Event HashMap
     */
    val zaEventHashMap : HashMap<String, String> = HashMap()
    var TAG: String = "PortalsFragment"

    companion object {
        /**
         * The companion's lateinit fields are shared by every instance, and reading them before
         * they are assigned throws UninitializedPropertyAccessException.
         */
        lateinit var portalInstance: PortalsFragment
        lateinit var portalsPresenterView: PortalsPresenterView
        fun createInstance() = PortalsFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When container is null, the safe call skips inflation and onCreateView returns null.
        val view = container?.inflate(R.layout.riq_portals_listing)
        portalInstance = PortalsFragment.createInstance()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(
            this, view, true, true
        )
        initViews(view)
        // Called after initViews so the presenter exists and its progress and list callbacks find
        // their views already bound.
        portalsPresenterView.loadingPortalsList()
    }

    /**
     * This method is used to do the swipe refresh
     */
    fun refreshPortal() {
        // Uses the shared presenter, so this throws if no fragment has reached initViews yet.
        portalsPresenterView.portalSwipeRefresh()
    }

    /**
     * This method initViews is used to initialise the views in PortalsFragment
     */
    private fun initViews(view: View) {
        // Overwrites the companion presenter each time views are built, so the latest fragment's
        // presenter is the one refreshPortal and other callers reach.
        portalsPresenterView = PortalsPresenter(this@PortalsFragment, this)
        portalAdapter = PortalsAdapter(portalsPresenterView)
        val namedlistViewTitle = view.findViewById<View>(R.id.namedlistViewTitle) as TextView
        val closeButton = view.findViewById<View>(R.id.closeButton) as ImageView
        // The key joins the current zuId, an underscore and PORTAL_CHOSE, so each user has their
        // own saved choice; a missing or empty value hides the close button.
        if (TextUtils.isEmpty(SharedPrefUtil.getString(AppUtil.zuId + "_" + Constants.PORTAL_CHOSE))) {
            closeButton.visibility = View.GONE
        } else {
            closeButton.visibility = View.VISIBLE
        }
        no_result_found = view.findViewById<View>(R.id.noDataTv) as TextView
        val mrecyclerView = view.findViewById<View>(R.id.recycler_view) as RecyclerView
        portalsSwipeRefresh =
            view.findViewById<View>(R.id.saved_address_swipe_refresh_layout) as SwipeRefreshLayout
        val btnAddPortal = view.findViewById<View>(R.id.addButton) as TextView
        progressBar = view.findViewById<View>(R.id.portal_progressBar) as ProgressBar
        val layoutManager = LinearLayoutManager(activity?.applicationContext)
        layoutManager.orientation = RecyclerView.VERTICAL
        mrecyclerView.layoutManager = layoutManager
        mrecyclerView.adapter = portalAdapter
        mrecyclerView.itemAnimator = DefaultItemAnimator()

        btnAddPortal.setOnClickListener { v ->
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK",
                "<--- " + TAG + " - portalAdd clicked --->")
            portalsPresenterView.addPortal()
        }

        closeButton.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK",
                "<--- " + TAG + " - closeFragment clicked --->")
            portalsPresenterView.closeFragment()
        }

        // Turns the spinner on itself before asking the presenter to reload; stopRefresh is the
        // matching call that clears it.
        portalsSwipeRefresh!!.setOnRefreshListener {
            startRefresh()
            portalsPresenterView.portalSwipeRefresh()
        }
    }

    override fun showProgress() {
        // INVISIBLE rather than GONE keeps the list's layout space while the progress bar covers
        // the load; hideProgress reverses both.
        progressBar!!.visibility = View.VISIBLE
        portalsSwipeRefresh!!.visibility = View.INVISIBLE
    }

    override fun hideProgress() {
        progressBar!!.visibility = View.INVISIBLE
        portalsSwipeRefresh!!.visibility = View.VISIBLE
    }

    override fun notifyDataSetChanged() {
        // The safe call makes this a no-op if the presenter calls back before initViews has
        // created the adapter.
        portalAdapter?.notifyDataSetChanged()
    }

    override fun startRefresh() {
        portalsSwipeRefresh!!.isRefreshing = true
    }

    override fun stopRefresh() {
        portalsSwipeRefresh!!.isRefreshing = false
    }
}
