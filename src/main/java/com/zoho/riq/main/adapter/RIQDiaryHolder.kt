/*
 * Caches the child views of one diary list row so a RecyclerView adapter can fill them without
 * repeated lookups. The init block runs setupViews, which assigns every lateinit field with
 * findViewById against the inflated row, so each field is ready as soon as the holder exists. The
 * row layout must contain every id used here, covering the name, colour marker, detail icons,
 * subtext lines and action icons.
 */
package com.zoho.riq.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.R

class RIQDiaryHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {

    lateinit var diaryLayout : RelativeLayout
    lateinit var diaryColorIV: ImageView
    lateinit var diaryNameLayout: LinearLayout
    lateinit var diaryNameTV : TextView
    lateinit var diaryDetailsImageLayout : RelativeLayout
    lateinit var diaryEventsDetailsTimeIV: ImageView
    lateinit var diaryRoutesDetailsStopIV: ImageView
    lateinit var diaryNavigateIV: ImageView
    lateinit var selectedItemIV: ImageView
    lateinit var nonMappableIcon: ImageView
    lateinit var subtextLayout: ConstraintLayout
    lateinit var diaryPrimarySubtextTV: TextView
    lateinit var diarySecondarySubtextTV: TextView
    lateinit var routeMeetingOwnerIV : ImageView

    init {
        // This has to run during construction, because reading a lateinit field before it is
        // assigned throws UninitializedPropertyAccessException.
        setupViews(itemView)
    }

    /**
     * The view tree is searched once per holder, and binding code then reuses these references
     * each time the row is recycled.
     */
    private fun setupViews(itemView: View) {
        diaryLayout = itemView.findViewById(R.id.riq_diary_element_layout)
        diaryColorIV = itemView.findViewById(R.id.riq_diary_color_iv)
        diaryNameLayout = itemView.findViewById(R.id.riq_diary_name_layout)
        diaryNameTV = itemView.findViewById(R.id.riq_diary_name_text_view)
        diaryDetailsImageLayout = itemView.findViewById(R.id.riq_diary_details_image_layout)
        diaryEventsDetailsTimeIV = itemView.findViewById(R.id.riq_diary_events_time_image_view)
        diaryRoutesDetailsStopIV = itemView.findViewById(R.id.riq_diary_routes_stops_image_view)
        subtextLayout = itemView.findViewById(R.id.subtext_layout)
        diaryPrimarySubtextTV = itemView.findViewById(R.id.primary_subtext_tv)
        diarySecondarySubtextTV = itemView.findViewById(R.id.secondary_subtext_tv)
        diaryNavigateIV = itemView.findViewById(R.id.riq_diary_navigate_icon_image_view)
        selectedItemIV = itemView.findViewById(R.id.riq_diary_selected_icon_image_view)
        nonMappableIcon = itemView.findViewById(R.id.non_mappable_icon)
        routeMeetingOwnerIV = itemView.findViewById(R.id.route_meeting_owner_iv)
    }

}
