/*
 * Shows a full-screen dialog for searching color views. onCreateView inflates the binding and
 * creates the presenter with this fragment. onViewCreated fills in the texts, focuses the search
 * field and forwards every query change to the presenter. Both binding and presenter are lateinit,
 * so nothing may touch them before onCreateView has run. onStart stretches the dialog window to
 * fill the screen, and the back button simply dismisses the dialog.
 */
package com.zoho.riq.colorviews.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.colorviews.presenter.RIQColorViewsSearchPresenter
import com.zoho.riq.databinding.RiqCustomViewsSearchFragmentBinding
import com.zoho.riq.util.RIQStringsConstants

class RIQColorViewsSearchFragment : DialogFragment() {

    lateinit var binding : RiqCustomViewsSearchFragmentBinding
    lateinit var colorViewsSearchPresenter: RIQColorViewsSearchPresenter

    companion object {
        const val TAG = "RIQColorViewsSearchFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        binding = RiqCustomViewsSearchFragmentBinding.inflate(inflater, container, false)

        colorViewsSearchPresenter = RIQColorViewsSearchPresenter(this)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Edge-to-edge handling is applied to this dialog's own root view, with both the top and
        // bottom bar backgrounds flagged as dark.
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(
            this, view,
            isTopLeftAndTopRightBarBGDark = true,
            isBottomBarBGDark = true
        )

        binding.run {
            noRecordsTv.text = RIQStringsConstants.instance.NO_RESULTS_FOUND

            titleTv.text = RIQStringsConstants.instance.COLOR_VIEWS_TITLE_TEXT

            viewsSearchView.requestFocus()

            viewsSearchView.setQueryHint(RIQStringsConstants.instance.SEARCH)

            viewsSearchView.setOnQueryTextListener(object :
                SearchView.OnQueryTextListener {
                // Submitting adds nothing, since the search already follows each keystroke through
                // onQueryTextChange; returning true marks the event as handled.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // newText can be null here and is passed to the presenter unchanged.
                    colorViewsSearchPresenter.searchQueryTextChange(newText)
                    return true
                }

            })

            backButton.setOnClickListener {
                dismiss()
            }
        }

    }

    /**
     * This is public so code outside the fragment can toggle it; GONE rather than INVISIBLE means
     * the hidden bar takes no layout space.
     */
    fun showOrHideProgressBar(show:Boolean){
        if (show) binding.viewsSearchProgressBar.visibility = View.VISIBLE
        else binding.viewsSearchProgressBar.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // The window is sized in onStart because the dialog exists by then; the null-safe calls
        // skip sizing when there is no dialog or window.
        this.dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Overriding getTheme makes the dialog use DialogFragmentTheme when it is created.
     */
    override fun getTheme() = R.style.DialogFragmentTheme

}
