/*
 * Shows a full-screen dialog for searching route owners, opened from the owner filter sheet. Each
 * change to the query text is passed to its presenter, which can show or hide the progress bar
 * through showOrHideProgressBar. The filter sheet reference comes from the secondary constructor,
 * or from a tag lookup when the framework rebuilds the dialog. The presenter and binding are both
 * set in onCreateView, before onViewCreated wires up the listeners.
 */
package com.zoho.riq.routes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.databinding.RiqCustomViewsSearchFragmentBinding
import com.zoho.riq.routes.presenter.RIQRouteOwnerSearchPresenter
import com.zoho.riq.util.RIQStringsConstants

class RIQRouteOwnerSearchFragment() : DialogFragment() {

    lateinit var routeOwnerFilterFragment: RIQRouteOwnerFilterFragment
    lateinit var binding: RiqCustomViewsSearchFragmentBinding
    lateinit var routeOwnerSearchPresenter: RIQRouteOwnerSearchPresenter

    constructor(routeOwnerFilterFragment: RIQRouteOwnerFilterFragment) : this() {
        this.routeOwnerFilterFragment = routeOwnerFilterFragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Rebuilt by the fragment manager with the empty constructor, the dialog finds the owner
        // filter sheet by the tag it was shown with, in the same fragment manager.
        if (!::routeOwnerFilterFragment.isInitialized) {
            routeOwnerFilterFragment = parentFragmentManager.findFragmentByTag(RIQRouteOwnerFilterFragment.TAG) as RIQRouteOwnerFilterFragment
        }
        routeOwnerSearchPresenter = RIQRouteOwnerSearchPresenter(this)
        binding = RiqCustomViewsSearchFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, true, true)

        binding.noRecordsTv.text = RIQStringsConstants.getInstance().NO_USERS_FOUND
        binding.titleTv.text = RIQStringsConstants.getInstance().SELECT_OWNER

        // The search field takes focus as soon as the dialog opens.
        binding.viewsSearchView.requestFocus()
        binding.viewsSearchView.queryHint = RIQStringsConstants.getInstance().SEARCH
        binding.viewsSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so results come only from text changes.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Every edit is forwarded, including clearing the field and a null text, which is
                // passed on unchanged.
                routeOwnerSearchPresenter.searchQueryTextChange(newText)
                return true
            }

        })

        binding.backButton.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The bar is set to GONE rather than INVISIBLE, so a hidden bar takes no layout space.
     */
    fun showOrHideProgressBar(show: Boolean) {
        if (show) {
            binding.viewsSearchProgressBar.visibility = View.VISIBLE
        } else {
            binding.viewsSearchProgressBar.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        // The layout is set in onStart because the dialog window exists by then; it makes the
        // dialog fill the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        const val TAG = "RIQRouteOwnerSearchFragment"
    }

    /**
     * This theme is applied to the dialog that this fragment creates.
     */
    override fun getTheme(): Int {
        return R.style.DialogFragmentTheme
    }

}
