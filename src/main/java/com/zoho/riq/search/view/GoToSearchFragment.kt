/*
 * Shows a full-screen dialog for picking a destination, with favourite places, recent places and
 * live search results. Favourites come from the fragment's arguments and recents from shared
 * preferences. initViews builds the presenters before the adapters that take them, and decides
 * which lists and headers are visible. Each text change in the search box goes to
 * GoToSearchPresenter. loadSearchRecyclerView then swaps between the search results and the
 * favourites and recents, based on the size of placesArrayList.
 */
package com.zoho.riq.search.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.maps.zmaps_bean.api.ZMapsApi
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.search.adapter.GoToFavouritePlacesAdapter
import com.zoho.riq.search.adapter.GoToRecentPlacesAdapter
import com.zoho.riq.search.adapter.GoToSearchAdapter
import com.zoho.riq.search.model.AutoCompletePlaces
import com.zoho.riq.search.model.RecentPlaces
import com.zoho.riq.search.presenter.GoToFavouritePlacesPresenter
import com.zoho.riq.search.presenter.GoToRecentPlacesPresenter
import com.zoho.riq.search.presenter.GoToSearchPresenter
import com.zoho.riq.util.Constants
import com.zoho.riq.util.GsonPreferenceUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.SharedPrefUtil

class GoToSearchFragment : DialogFragment() {
    private lateinit var searchView: EditText
    private lateinit var searchRecyclerView: RecyclerView
    private lateinit var recentsRecyclerView: RecyclerView
    private lateinit var favouritesRecyclerView: RecyclerView
    private lateinit var recentsTv: TextView
    private lateinit var favPlacesTv: TextView
    private lateinit var recyclerDivider: View
    private lateinit var backButton: ImageView
    lateinit var goToSearchPresenter: GoToSearchPresenter
    private lateinit var goToRecentPlacesPresenter: GoToRecentPlacesPresenter
    private lateinit var goToFavouritePlacesPresenter: GoToFavouritePlacesPresenter
    /**
     * Public and never assigned here, so it must be set from outside before loadSearchRecyclerView
     * runs with a non-empty placesArrayList; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var goToSearchAdapter: GoToSearchAdapter
    private lateinit var goToRecentPlacesAdapter: GoToRecentPlacesAdapter
    private lateinit var goToFavouritePlacesAdapter: GoToFavouritePlacesAdapter
    /**
     * Public so results can be written in from outside; loadSearchRecyclerView chooses between its
     * two layouts only by this list's size.
     */
    lateinit var placesArrayList: ArrayList<AutoCompletePlaces>
    /**
     * Starts empty, but onCreateView replaces it with the list passed in the arguments.
     */
    var favPlaceList: ArrayList<Records> = ArrayList()
    var recentPlacesArrayList: ArrayList<RecentPlaces> = ArrayList()
    lateinit var noPlacesLayout: ConstraintLayout
    lateinit var noPlacesTV: TextView

    lateinit var selectedArrayList: ArrayList<RecentPlaces>
    private lateinit var zMapsApi: ZMapsApi

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_goto_search, container, false)
        val bundle = arguments
        // Both the arguments and the FAVOURITE_PLACES entry are required; a null bundle fails the
        // !!, and a missing entry fails the cast to a non-null ArrayList.
        favPlaceList = bundle!![Constants.FAVOURITE_PLACES] as ArrayList<Records>
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    fun initViews(view: View) {
        val zMapsSDK = RouteIQApp.zMapsSDK
        // The Google Maps key is set on the shared SDK object before ZMapsApi is built from that
        // same object.
        zMapsSDK.setGMapsApiKey(activity?.applicationContext, MainActivity.mainInstance.getGoogleMapsApiKey())
        zMapsApi = ZMapsApi(requireContext(), zMapsSDK)
        searchView = view.findViewById(R.id.fav_place_search_view)
        searchRecyclerView = view.findViewById(R.id.search_places_recycler_view)
        recentsRecyclerView = view.findViewById(R.id.fav_places_history_recycler_view)
        favouritesRecyclerView = view.findViewById(R.id.fav_places_fav_recycler_view)
        recentsTv = view.findViewById(R.id.recent_tv)
        favPlacesTv = view.findViewById(R.id.fav_places_tv)
        recyclerDivider = view.findViewById(R.id.riq_fav_place_recycler_divider)
        backButton = view.findViewById(R.id.riq_fav_place_search_back_btn)
        selectedArrayList = ArrayList()
        placesArrayList = ArrayList()
        noPlacesLayout = view.findViewById(R.id.no_places_layout)
        noPlacesTV = view.findViewById(R.id.no_places_tv)
        recentPlacesArrayList = ArrayList()
        // The stored recent list is parsed only when the preference exists; otherwise recents stay
        // as the empty list set just above.
        if (SharedPrefUtil.getString(Constants.RIQ_SEARCH_RECENT_ARRAY_LIST_PREF) != null) {
            recentPlacesArrayList =
                GsonPreferenceUtil.getArrayListOfRecentPlaces(Constants.RIQ_SEARCH_RECENT_ARRAY_LIST_PREF)
        }
        // Labels are taken from the RIQStringsConstants singleton and not from layout resources.
        favPlacesTv.setText(RIQStringsConstants.getInstance().FAVOURITE_PLACES)
        recentsTv.setText(RIQStringsConstants.getInstance().RECENT)
        noPlacesTV.setText(RIQStringsConstants.getInstance().NO_RESULTS_FOUND)
        // The presenters must exist before the load methods below run, because those methods pass
        // them into the adapters; a lateinit read before assignment would throw.
        goToFavouritePlacesPresenter = GoToFavouritePlacesPresenter(this@GoToSearchFragment)
        goToRecentPlacesPresenter = GoToRecentPlacesPresenter(this@GoToSearchFragment)
        goToSearchPresenter = GoToSearchPresenter(this@GoToSearchFragment)
        // recyclerView to hold favourite places
        loadFavouritePlacesRecyclerView()
        // recyclerView to hold recent places
        loadRecentsRecyclerView()
        // With no favourites and no recents, the "no results" layout is shown straight away, e.g.
        // a first run with an empty bundle list and no stored preference.
        if (recentPlacesArrayList.size == 0 && favPlaceList.size == 0) {
            noPlacesLayout.visibility = View.VISIBLE
        }
        backButton.setOnClickListener {
            dismiss()
            // Requires MainActivity's bottom sheet behaviour to be set; closing the dialog also
            // collapses that sheet.
            MainActivity.bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Called on every change to the text, including deletions, so the presenter sees
                // each intermediate string.
                goToSearchPresenter.onSearchTextChange(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun loadFavouritePlacesRecyclerView() {
        // An adapter is created only for a non-empty list; when the list is empty, the header and
        // list are hidden and no adapter is attached.
        if (favPlaceList.size != 0) {
            favPlacesTv.visibility = View.VISIBLE
            favouritesRecyclerView.visibility = View.VISIBLE
            goToFavouritePlacesAdapter = GoToFavouritePlacesAdapter(goToFavouritePlacesPresenter)
            favouritesRecyclerView.visibility = View.VISIBLE
            favouritesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            favouritesRecyclerView.adapter = goToFavouritePlacesAdapter
        } else {
            favPlacesTv.visibility = View.GONE
            favouritesRecyclerView.visibility = View.GONE
        }
    }

    private fun loadRecentsRecyclerView() {
        // Same pattern as favourites, with the divider also shown or hidden alongside the recents
        // header.
        if (recentPlacesArrayList.size != 0) {
            recentsTv.visibility = View.VISIBLE
            recyclerDivider.visibility = View.VISIBLE
            recentsRecyclerView.visibility = View.VISIBLE
            goToRecentPlacesAdapter = GoToRecentPlacesAdapter(goToRecentPlacesPresenter)
            recentsRecyclerView.visibility = View.VISIBLE
            recentsRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            recentsRecyclerView.adapter = goToRecentPlacesAdapter
        } else {
            recentsTv.visibility = View.GONE
            recyclerDivider.visibility = View.GONE
            recentsRecyclerView.visibility = View.GONE
        }
    }

    fun loadSearchRecyclerView() {
        // Any result, even one, hides favourites, recents, their headers and the empty state, and
        // shows the results list instead.
        if (placesArrayList.size >= 1) {
            recentsRecyclerView.visibility = View.GONE
            favouritesRecyclerView.visibility = View.GONE
            recentsTv.visibility = View.GONE
            favPlacesTv.visibility = View.GONE
            noPlacesLayout.visibility = View.GONE
            searchRecyclerView.visibility = View.VISIBLE
            searchRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            searchRecyclerView.adapter = goToSearchAdapter
        } else {
            // Clearing the adapter detaches the old results, so an empty query does not leave
            // stale rows bound.
            searchRecyclerView.adapter = null
            searchRecyclerView.visibility = View.GONE
            favouritesRecyclerView.visibility = View.VISIBLE
            recentsRecyclerView.visibility = View.VISIBLE
            // Headers come back only for non-empty lists, so an empty section shows no title.
            if (recentPlacesArrayList.size > 0) {
                recentsTv.visibility = View.VISIBLE
            }
            if (favPlaceList.size > 0) {
                favPlacesTv.visibility = View.VISIBLE
            }
            // Same empty-state rule as initViews: it appears only when both lists are empty, e.g.
            // 0 recents and 0 favourites.
            if (recentPlacesArrayList.size == 0 && favPlaceList.size == 0) {
                noPlacesLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The local copy lets the null check cover the whole block; the dialog and its window are
        // resized to fill the screen in both directions.
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)
        }
        // A white background is set on the window, replacing the one the dialog's window would
        // otherwise use.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    companion object {
        const val TAG = "GoToSearchFragment"
    }
}
