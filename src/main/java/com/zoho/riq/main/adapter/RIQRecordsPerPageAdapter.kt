/*
 * Shows a list driven by RIQRecordsPerPagePresenter, which builds each row holder, binds it by
 * position and reports the count. The adapter stores nothing itself, and its nested holder caches
 * a text view, an image and the row layout for the presenter to fill.
 */
package com.zoho.riq.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R
import com.zoho.riq.main.presenter.RIQRecordsPerPagePresenter

class RIQRecordsPerPageAdapter(val riqRecordsPerPagePresenter : RIQRecordsPerPagePresenter) : RecyclerView.Adapter<RIQRecordsPerPageAdapter.RIQRecordsPerPageHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RIQRecordsPerPageHolder {
        return riqRecordsPerPagePresenter.createHolder(parent,viewType)
    }

    /**
     * The count is read from the presenter on each call, so changing it without notifying the
     * adapter leaves RecyclerView out of step with the data.
     */
    override fun getItemCount() = riqRecordsPerPagePresenter.getCount()


    override fun onBindViewHolder(
        holder: RIQRecordsPerPageHolder,
        position: Int
    ) {
        riqRecordsPerPagePresenter.bindHolder(holder,position)

    }

    class RIQRecordsPerPageHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Unlike the other holders' lateinit fields, these are nullable, so bind code needs safe
         * calls even though initViews sets all three.
         */
        var recordsPerPageTV: TextView? = null
        var recordsPerPageSelectedIV: ImageView? = null
        var recordsPerPageLayout: RelativeLayout? = null

        init {
            initViews(itemView)

        }

        /**
         * Public and run from init. Its casts throw if the row layout lacks any of the three ids.
         */
        fun initViews(view: View) {
            recordsPerPageTV = view.findViewById(R.id.riq_records_per_page_holder_tv) as TextView
            recordsPerPageSelectedIV = view.findViewById(R.id.riq_records_per_page_holder_iv) as ImageView
            recordsPerPageLayout = view.findViewById(R.id.riq_records_per_page_holder_layout) as RelativeLayout
        }
    }
}
