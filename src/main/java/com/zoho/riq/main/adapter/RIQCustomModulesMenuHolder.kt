/*
 * Row holder for the custom-module menu list, keeping references to a row's layout and its label.
 */
package com.zoho.riq.main.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R

class RIQCustomModulesMenuHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    lateinit var customModulesLayout: LinearLayout
    lateinit var customModulesTextView: TextView

    /**
     * The lookups run in init, so both lateinit fields are set before any bind code reads them;
     * reading an unset lateinit field throws.
     */
    init {
        setupViews(itemView)
    }

    private fun setupViews(view: View) {
        customModulesLayout = view.findViewById(R.id.custom_module_layout)
        customModulesTextView = view.findViewById(R.id.custom_module_text_view)
    }
}
