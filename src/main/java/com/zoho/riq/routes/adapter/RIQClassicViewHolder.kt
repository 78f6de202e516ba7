/*
 * Holds the child views of one stop row in the classic route list. Each view is looked up once,
 * when the holder is built, so that later binding can reuse the references instead of searching
 * the row again. The init block calls setupViews, which fills the lateinit fields from the
 * inflated row. It then gives the check-in button its label and a flat look.
 */
package com.zoho.riq.routes.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.zoho.riq.R
import com.zoho.riq.util.RIQStringsConstants

class RIQClassicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each lateinit field is set only by an assignment in setupViews. Reading one that was never
     * assigned throws UninitializedPropertyAccessException.
     */
    lateinit var route_order: TextView
    lateinit var route_orderImg: ImageView
    lateinit var earlyDelayTv: TextView
    lateinit var recordName: TextView
    lateinit var primarySubtextTV: TextView
    lateinit var secondarySubtextTV: TextView
    lateinit var subtextLayout: ConstraintLayout
    lateinit var moduleImg: ImageView
    lateinit var meetingStartEndTime: TextView
    lateinit var travelTimeDuration: TextView
    lateinit var addStopLayout: RelativeLayout
    lateinit var durationLayout: RelativeLayout
    lateinit var verticalViewTop: View
    lateinit var verticalViewBottom: View
    lateinit var fabActionsLayout: ConstraintLayout
    lateinit var horizontalLineInFabLayout: View
    lateinit var bottomHorizontalLine: View
    lateinit var earlyDelayLayout: ConstraintLayout
    lateinit var noStopsLayout: RelativeLayout

    lateinit var recDetailsLayout: ConstraintLayout
    lateinit var recNavigation: RelativeLayout
    lateinit var recMore: RelativeLayout
    lateinit var recAdd: RelativeLayout
    lateinit var recDelete: RelativeLayout
    lateinit var recEdit: RelativeLayout
    lateinit var recAttach: RelativeLayout
    lateinit var recCheckinFab: ExtendedFloatingActionButton
    lateinit var recCheckinFabLayout: RelativeLayout
    lateinit var recCall: RelativeLayout
    lateinit var noStopsTV: TextView

    /**
     * This runs during construction, so every assigned field is ready before RecyclerView hands
     * the holder out for binding.
     */
    init {
        setupViews(itemView)
    }

    private fun setupViews(itemView: View) {
        // Each lookup takes its type from the field it is assigned to. The row layout must
        // therefore contain every id with a view of that type, or the cast fails with a
        // ClassCastException when the holder is built.
        route_order = itemView.findViewById(R.id.route_order)
        route_orderImg = itemView.findViewById(R.id.route_order_img)
        earlyDelayTv = itemView.findViewById(R.id.eta)
        recordName = itemView.findViewById(R.id.record_name)
        primarySubtextTV = itemView.findViewById(R.id.primary_subtext_tv)
        secondarySubtextTV = itemView.findViewById(R.id.secondary_subtext_tv)
        subtextLayout = itemView.findViewById(R.id.subtext_layout)
        moduleImg = itemView.findViewById(R.id.module_img)
        meetingStartEndTime = itemView.findViewById(R.id.meeting_start_end_time)
        travelTimeDuration = itemView.findViewById(R.id.duration)
        addStopLayout = itemView.findViewById(R.id.classic_route_add_waypoint_layout)
        durationLayout = itemView.findViewById(R.id.duration_layout)
        verticalViewTop = itemView.findViewById(R.id.vertical_view_top)
        verticalViewBottom = itemView.findViewById(R.id.vertical_view_bottom)
        fabActionsLayout = itemView.findViewById(R.id.fab_actions_layout)
        // The early or delay container is found under the linear_classic_view id, not an id named
        // after the field.
        earlyDelayLayout = itemView.findViewById(R.id.linear_classic_view)
        recDetailsLayout = itemView.findViewById(R.id.detailsLayout)
        recNavigation = itemView.findViewById(R.id.riq_route_action_navigate_to_gmaps)
        recMore = itemView.findViewById(R.id.riq_route_more)
        recAdd = itemView.findViewById(R.id.riq_route_action_add)
        recEdit = itemView.findViewById(R.id.riq_route_action_edit_waypoint)
        recDelete = itemView.findViewById(R.id.riq_route_action_delete)
        recAttach = itemView.findViewById(R.id.riq_route_action_attach)
        recCheckinFabLayout = itemView.findViewById(R.id.riq_route_action_checkin_layout)
        recCheckinFab = itemView.findViewById(R.id.riq_route_checkin_fab)
        recCall = itemView.findViewById(R.id.riq_route_action_call)
        noStopsLayout = itemView.findViewById(R.id.no_stops_layout)
        noStopsTV = itemView.findViewById(R.id.no_stop)

        // This must come after recCheckinFab is assigned above. The label comes from the shared
        // RIQStringsConstants instance, and zero elevation drops the button's raised shadow so it
        // sits flat in the row.
        recCheckinFab.text = RIQStringsConstants.getInstance().CHECKIN
        recCheckinFab.elevation = 0f
    }
}
