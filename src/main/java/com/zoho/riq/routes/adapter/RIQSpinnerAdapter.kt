/*
 * Spinner adapter over a fixed array of titles whose collapsed view always shows an empty label;
 * only getView is overridden, so dropdown rows keep ArrayAdapter's default handling.
 */
package com.zoho.riq.routes.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zoho.riq.R

class RIQSpinnerAdapter(private val context: Activity, private val title: Array<String>) : ArrayAdapter<String?>(context, R.layout.riq_spinner_tv, title) {
    // The collapsed spinner is shown without a label text.
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        // A new row is inflated on every call; the recycled view argument is ignored.
        val rowView = inflater.inflate(R.layout.riq_spinner_tv, null, true)
        val textView = rowView.findViewById<TextView>(R.id.text)
        textView.text = ""
        return rowView
    }
}
