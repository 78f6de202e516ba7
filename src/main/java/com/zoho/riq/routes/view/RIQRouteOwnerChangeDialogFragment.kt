/*
 * Shows a bottom sheet at nearly full screen height that lists users so one can be picked as the
 * new owner, then posts the choice on the default EventBus as a Bundle holding the user ID and
 * name. The starting list comes from the fragment arguments, and a copy kept in ownersDefaultList
 * lets a cleared search put the full list back. Search text, the current selection and paging go
 * through RIQRouteOwnerChangePresenter, which is built with this fragment. The adapter is built
 * from the presenter alone. The public show and hide methods switch between the list, the progress
 * bar and the empty-result layout.
 */
package com.zoho.riq.routes.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RoundedBottomSheetDialogFragment
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.routes.adapter.RIQRouteOwnerChangeAdapter
import com.zoho.riq.routes.presenter.RIQRouteOwnerChangePresenter
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import org.greenrobot.eventbus.EventBus

class RIQRouteOwnerChangeDialogFragment : RoundedBottomSheetDialogFragment() {

    var ownerOverallView: RelativeLayout? = null
    var layoutManager: LinearLayoutManager? = null
    var recyclerView: RecyclerView? = null
    var ownerSearchView: SearchView? = null
    var progressBar: ProgressBar? = null
    var noDataLayout: RelativeLayout? = null
    /**
     * Replaced in initViews by the list passed in the arguments; showDefaultRecords later refills
     * this same list in place rather than assigning a new one.
     */
    var usersList: ArrayList<UsersMeta>? = ArrayList()
    lateinit var selectUserButton: TextView
    lateinit var selectOwnerTv: TextView
    var ownerChangePresenter: RIQRouteOwnerChangePresenter? = null
    var actionType: String? = null
    var noRoutesTv: TextView? = null
    /**
     * Read when Select is tapped, and overwritten only if the presenter holds a selected owner at
     * that moment.
     */
    var selectedOwnerID: Long? = 0L
    var selectedOwnerName: String? = null
    var currentOwnerID: Long?=0L
    /**
     * While true, loadMore may request another page; loadMore sets it to false before fetching, so
     * later scroll events do not send duplicate requests.
     */
    var isLoading = true
    val TAG = "RIQRouteOwnerChangeDialogFragment"
    lateinit var ownerChangeProgressBar: ProgressBar
    /**
     * Snapshot of the argument list, used to restore the full list when the search is cleared.
     */
    var ownersDefaultList: ArrayList<UsersMeta> = ArrayList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The height is set in the show listener because the sheet container is only looked up
        // once the dialog is shown.
        dialog.setOnShowListener { dialogInterface ->
            setDialogHeight(dialogInterface as BottomSheetDialog)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.riq_route_owner_change_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (dialog as? BottomSheetDialog)?.behavior?.apply { state = BottomSheetBehavior.STATE_EXPANDED }
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, view, false, true)
        initViews(view)
    }


    fun  initViews(view : View){
        recyclerView = view.findViewById<View>(R.id.owner_change_recycler_view) as RecyclerView
        ownerChangePresenter = RIQRouteOwnerChangePresenter(this)
        ownerSearchView = view.findViewById<View>(R.id.routes_search_view) as SearchView
        ownerOverallView = view.findViewById<View>(R.id.owner_overall_layout) as RelativeLayout
        progressBar = view.findViewById<View>(R.id.saved_route_progressBar) as ProgressBar
        noDataLayout = view.findViewById<View>(R.id.no_data_layout) as RelativeLayout
        noRoutesTv = view.findViewById<View>(R.id.no_routes_found) as TextView
        selectUserButton = view.findViewById(R.id.select_user)
        selectOwnerTv = view.findViewById(R.id.selectOwnerTv)
        ownerChangeProgressBar = view.findViewById(R.id.owner_change_progress)
        // The empty-result text is set here, not in the layout.
        noRoutesTv!!.text = RIQStringsConstants.getInstance().NO_RESULTS_FOUND

        ownerSearchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Hides the empty-result layout before each new query, so an earlier empty result
                // does not cover the new one.
                noDataLayout!!.visibility = View.GONE
                ownerChangePresenter?.onQueryTextChange(newText)
                return false
            }
        })

        (ownerSearchView!!.findViewById<View>(R.id.search_close_btn) as ImageView).setOnClickListener{
            // Submitting an empty query also fires onQueryTextChange with "", so the presenter
            // sees the cleared text before showDefaultRecords restores the full list.
            ownerSearchView!!.setQuery("",true)
            ownerSearchView!!.clearFocus()
            AppUtil.hideKeyboard(ownerSearchView!!, requireContext())
            this.showDefaultRecords()
        }


        (view.findViewById<View>(R.id.backBtn) as ImageView).setOnClickListener{
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK","<--- $TAG - backBtn clicked --->")
            dismiss()
        }

        // ownersDefaultList must be filled from the arguments before the adapter is attached,
        // because showDefaultRecords copies from it.
        usersList = arguments?.get(Constants.USER_META_LIST_ARG) as ArrayList<UsersMeta>?
        ownersDefaultList.clear()
        ownersDefaultList.addAll(usersList!!)
        setAdapterToRecyclerView()
        selectUserButton.text = RIQStringsConstants.getInstance().SELECT
        // The button starts half transparent and disabled.
        selectUserButton.setAlpha(0.5f)
        selectUserButton.isEnabled = false
        selectOwnerTv.text = RIQStringsConstants.getInstance().SELECT_OWNER
        selectUserButton.setOnClickListener {
            RouteIQLogger.log(0, "RIQ_VIEW_ONCLICK", "<--- $TAG - select_user clicked --->")
            val bundle = Bundle()
            // With no selection in the presenter, the ID and name keep whatever values they
            // already hold.
            if(ownerChangePresenter?.selectedOwner!=null){
                val selectedOwner : UsersMeta? = ownerChangePresenter?.selectedOwner
                selectedOwnerID = selectedOwner?.userID
                selectedOwnerName = selectedOwner?.user_displayName.toString()
            }
            bundle.putLong(Constants.USER_ID_ARG,selectedOwnerID!!)
            bundle.putString(Constants.USER_NAME_ARG,selectedOwnerName!!)
            // The listener receives the ID and name under USER_ID_ARG and USER_NAME_ARG, and the
            // sheet is dismissed after the post.
            EventBus.getDefault().post(bundle)
            dismiss()
        }
        addScrollerListener()
    }

    private fun addScrollerListener() {
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls (positive dy) can trigger paging.
                if(dy>0){
                    loadMore()
                }
            }
        })
    }

    // Requests the next page of users once the list has been scrolled to its end
    fun loadMore(){
        val visibleItemCount = layoutManager!!.childCount
        val totalItemCount = layoutManager!!.itemCount
        val pastVisibleItems = layoutManager!!.findFirstVisibleItemPosition()
        // Example: with 8 rows on screen, the first visible row at position 12 and 20 items in
        // total, 8 + 12 = 20 >= 20, so the next page starts at FROM_INDEX_COUNT + 20 and ends at
        // 20 + SWIPE_REF_DEF_TO_INDEX.
        if (isLoading && visibleItemCount + pastVisibleItems >= totalItemCount) {
            isLoading = false
            val from_index = Constants.FROM_INDEX_COUNT + totalItemCount
            val defto_index = totalItemCount + Constants.SWIPE_REF_DEF_TO_INDEX
            ownerChangePresenter?.fetchUserMeta(from_index,defto_index)
        }
    }

    private fun setAdapterToRecyclerView() {
        // The adapter is given only the presenter, so it gets its rows and selection from the
        // presenter.
        val ownerChangeAdapter = RIQRouteOwnerChangeAdapter(ownerChangePresenter!!)
        layoutManager = LinearLayoutManager(activity)
        layoutManager?.orientation = RecyclerView.VERTICAL
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = ownerChangeAdapter
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun setDialogHeight(bottomSheetDialog: BottomSheetDialog) {
        val sheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(sheet as View)
        // skipCollapsed means dragging the sheet down dismisses it instead of stopping at a peek
        // height.
        behavior.skipCollapsed  = true
        val layoutParams = sheet.layoutParams
        // For example, a 2000 px tall screen gives a sheet 1940 px tall.
        val height = (resources.displayMetrics.heightPixels * 0.97).toInt()
        layoutParams?.height = height
        sheet.layoutParams = layoutParams
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun showDefaultRecords() {
        hideProgress()
        hideNoDataView()
        usersList?.clear()
        usersList?.addAll(ownersDefaultList)
        // Setting the position to -1 clears the highlighted row, since the restored list may not
        // match the earlier positions.
        ownerChangePresenter?.selectedPosition = -1
        // The whole list is refreshed because its contents were replaced.
        recyclerView!!.adapter!!.notifyDataSetChanged()
    }

    fun showProgress() {
        progressBar!!.visibility = View.VISIBLE
        // Blocks clicks on this fragment's view while loading; hideProgress turns them back on.
        MainActivity.getMainInstance().isViewOnClickEnabled(getView(), false)
    }

    fun hideProgress() {
        progressBar!!.visibility = View.GONE
        MainActivity.getMainInstance().isViewOnClickEnabled(getView(), true)
    }

    fun showNoDataView() {
        // Also hides the progress bar, so a finished empty search leaves clicks enabled.
        recyclerView!!.visibility = View.GONE
        noDataLayout!!.visibility = View.VISIBLE
        hideProgress()
    }

    fun hideNoDataView() {
        recyclerView!!.visibility = View.VISIBLE
        noDataLayout!!.visibility = View.GONE
    }
}
