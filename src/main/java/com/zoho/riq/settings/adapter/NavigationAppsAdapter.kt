/*
 * Lists navigation apps in rows and shows a check mark on the selected one. Tapping a different
 * row moves the check and passes that app to the callback. The selection lives in selectedAppId,
 * which only a row click can change after construction.
 */
package com.zoho.riq.settings.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.riq.R
import com.zoho.riq.util.RIQNavigationUtil

class NavigationAppsAdapter(
    private val apps: List<RIQNavigationUtil.NavigationApp>,
    selectedAppId: String,
    private val onAppSelected: (RIQNavigationUtil.NavigationApp) -> Unit
) : RecyclerView.Adapter<NavigationAppsAdapter.NavAppViewHolder>() {

    /**
     * Every bind compares against this id, so the check follows the app id rather than a row
     * position.
     */
    var selectedAppId: String = selectedAppId
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavAppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.riq_navigation_app_item_layout, parent, false)
        return NavAppViewHolder(view)
    }

    override fun onBindViewHolder(holder: NavAppViewHolder, position: Int) {
        val app = apps[position]
        holder.nameTV.text = app.displayName
        holder.checkIV.visibility = if (app.id == selectedAppId) View.VISIBLE else View.GONE
        // Only the last row hides its divider; with three apps, positions 0 and 1 show it and
        // position 2 does not.
        holder.divider.visibility = if (position < apps.size - 1) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            if (app.id != selectedAppId) {
                // Looked up before selectedAppId changes; it is -1 when the old id matches no app,
                // and then only the tapped row is redrawn.
                val previousSelectedPosition = apps.indexOfFirst { it.id == selectedAppId }
                selectedAppId = app.id
                if (previousSelectedPosition != -1) {
                    notifyItemChanged(previousSelectedPosition)
                }
                notifyItemChanged(position)
                // Runs after both rows are queued for rebinding, and never runs when the already
                // selected row is tapped again.
                onAppSelected(app)
            }
        }
    }

    override fun getItemCount() = apps.size

    class NavAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTV: TextView = itemView.findViewById(R.id.nav_app_name_tv)
        val checkIV: ImageView = itemView.findViewById(R.id.nav_app_check_iv)
        val divider: View = itemView.findViewById(R.id.nav_app_divider)
    }
}
