/*
 * Shows title and description pairs, one row per title, inflating each row from riq_listview_items
 * and hiding its divider view on the final row.
 */
package com.zoho.riq.main.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.zoho.riq.R

/**
 * Only title goes to ArrayAdapter, so it sets the row count, and description needs at least as
 * many entries.
 */
class RIQListViewAdapter(private val context: Activity, private val title: Array<String>, private val description: Array<String>) : ArrayAdapter<String>(context, R.layout.riq_listview_items, title) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater : LayoutInflater = context.layoutInflater
        val rowView: View = layoutInflater.inflate(R.layout.riq_listview_items, null,true)

        val titleText = rowView.findViewById<TextView>(R.id.title)
        val subtitleText = rowView.findViewById<TextView>(R.id.description)
        val viewItem = rowView.findViewById<View>(R.id.view)

        titleText.text = title[position]
        subtitleText.text = description[position]
        // With three titles, position 2 is the last, so its divider becomes INVISIBLE and still
        // keeps its space.
        if (position == title.size - 1) {
            viewItem.visibility = View.INVISIBLE
        } else {
            viewItem.visibility = View.VISIBLE
        }
        return rowView
    }
}
