/*
 * Keeps direct references to the child views of one routes or events row. They are found once,
 * when the holder is built, so binding code can set text and icons without searching the view tree
 * again. The init block runs this lookup in the constructor, so every field is assigned before
 * RecyclerView receives the holder.
 */
package com.zoho.riq.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.R

class RIQRoutesEventsHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

  lateinit var routesEventsLayout : RelativeLayout
  lateinit var routesEventsNameTV : TextView
  lateinit var routesEventsDateDayTV : TextView
  lateinit var routesEventsDateMonthTV : TextView
  lateinit var routesEventsDetailsDistanceTV : TextView
  lateinit var subtextLayout : ConstraintLayout
  lateinit var routesEventsPrimarySubtextTV : TextView
  lateinit var routesEventsSecondarySubtextTV : TextView
  lateinit var routesEventsNavigateIV : ImageView
  lateinit var routesEventsSelectedIV : ImageView
  lateinit var nonMappableIcon: ImageView
  lateinit var routeOwnerIV: ImageView
  init {
    setupViews(itemView)
  }

  /**
   * Each id must exist in the row layout this holder is inflated from. Field names and ids do not
   * always line up; for example, routesEventsNavigateIV is looked up by the more-options icon id.
   */
  private fun setupViews(view: View){
    routesEventsLayout = view.findViewById(R.id.riq_routes_events_element_layout)
    routesEventsNameTV = view.findViewById(R.id.riq_routes_events_name_text_view)
    routesEventsDateDayTV = view.findViewById(R.id.riq_routes_events_date_day_text_view)
    routesEventsDateMonthTV = view.findViewById(R.id.riq_routes_events_date_month_text_view)
    routesEventsDetailsDistanceTV = view.findViewById(R.id.riq_routes_events_details_distance_text_view)
    subtextLayout = view.findViewById(R.id.subtext_layout)
    routesEventsPrimarySubtextTV = view.findViewById(R.id.primary_subtext_tv)
    routesEventsSecondarySubtextTV = view.findViewById(R.id.secondary_subtext_tv)
    routesEventsNavigateIV = view.findViewById(R.id.riq_routes_events_more_options_icon_image_view)
    routesEventsSelectedIV = view.findViewById(R.id.riq_routes_events_selected_icon_image_view)
    nonMappableIcon = view.findViewById(R.id.events_non_mappable_icon)
    routeOwnerIV = view.findViewById(R.id.route_owner_iv)
  }

}
