/*
 * Full-screen dialog for searching the custom views. Each change to the search text goes to an
 * RIQCustomViewsSearchPresenter, which is built for this fragment in onCreateView. Other code can
 * show or hide the loading spinner through showOrHideProgressBar. The views sheet and the
 * activity's MainMenuItemClickListener are captured in onAttach, and the listener is released
 * again in onDetach. The back button only dismisses the dialog.
 */
package com.zoho.riq.main.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.databinding.RiqCustomViewsSearchFragmentBinding
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.presenter.RIQCustomViewsSearchPresenter
import com.zoho.riq.util.RIQStringsConstants

class RIQCustomViewsSearchFragment(): DialogFragment() {

    /**
     * The views sheet this search was opened from. A search that the fragment manager rebuilds
     * with the no-argument constructor finds that sheet again by its tag when attached.
     */
    lateinit var customViewsFragment: RIQCustomViewsFragment

    /**
     * Sets the sheet before the fragment is attached, so the tag lookup in onAttach is skipped.
     */
    constructor(customViewsFragment: RIQCustomViewsFragment) : this() {
        this.customViewsFragment = customViewsFragment
    }

    /**
     * Set only when the hosting activity implements the interface. It is null otherwise, and again
     * after onDetach.
     */
    var mainMenuItemClickListener: MainMenuItemClickListener? = null
    lateinit var binding: RiqCustomViewsSearchFragmentBinding
    lateinit var customViewsSearchPresenter: RIQCustomViewsSearchPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new presenter is made each time the view is created, and it is bound to this fragment
        // instance.
        this.customViewsSearchPresenter = RIQCustomViewsSearchPresenter(this)
        binding = RiqCustomViewsSearchFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, statusBarLightText = true, navigationBarLightText = true)
        binding.noRecordsTv.text = RIQStringsConstants.getInstance().NO_RESULTS_FOUND
        binding.titleTv.text = RIQStringsConstants.getInstance().CUSTOM_VIEWS_TITLE_TEXT
        // Focus goes to the search box as soon as the dialog opens, so the user can type straight
        // away.
        binding.viewsSearchView.requestFocus()
        binding.viewsSearchView.apply {
            queryHint = RIQStringsConstants.getInstance().SEARCH
        }

        // Searching is live: every text change goes to the presenter, including clearing the text
        // to empty. Submit returns true, so the search view takes no default action on submit.
        binding.viewsSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                customViewsSearchPresenter.searchQueryTextChange(newText)
                return true
            }
        })
        binding.backButton.setOnClickListener {
            this.dismiss()
        }
    }

    /**
     * True makes the spinner visible and false makes it GONE, so it takes no space. This reads
     * binding, so it can only be called after onCreateView.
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
        // The dialog window exists only once the dialog is built, so it is sized here.
        // MATCH_PARENT on both axes makes the search fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast needs a fragment tagged RIQCustomViewsFragment.TAG in the parent fragment
        // manager.
        if (!this::customViewsFragment.isInitialized) {
            customViewsFragment = parentFragmentManager.findFragmentByTag(RIQCustomViewsFragment.TAG) as RIQCustomViewsFragment
        }
        if(context is MainMenuItemClickListener) {
            this.mainMenuItemClickListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference to the activity so it is not kept after the fragment detaches.
        mainMenuItemClickListener = null
    }

    /**
     * Every instance draws with R.style.DialogFragmentTheme.
     */
    override fun getTheme(): Int {
        return R.style.DialogFragmentTheme
    }

    companion object {
        const val TAG = "RIQCustomViewsSearchFragment"
    }
}
