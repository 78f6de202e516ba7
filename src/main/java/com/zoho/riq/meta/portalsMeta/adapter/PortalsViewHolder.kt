/*
 * Holds one row of the portals list. It looks up the organisation name, portal name, selection
 * icon, default-portal label and row layout once, when the holder is built, so binding code can
 * set them directly.
 */
package com.zoho.riq.meta.portalsMeta.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zoho.riq.R

class PortalsViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
     private  val TAG = "PortalsViewHolder"
     lateinit var orgName:TextView
     lateinit var portalName: TextView
     lateinit var selectedPortal:ImageView
     lateinit var portalLayout:LinearLayout
     lateinit var defPortal:TextView

     init{
          setupViews(itemView)
     }

    /**
     * Runs from init, so every lateinit view is set before the holder is used. A missing id or a
     * view of another type makes the cast throw here.
     */
    private fun setupViews(view: View) {
         orgName = view.findViewById(R.id.rpOrgName) as TextView
         portalName = view.findViewById(R.id.rpPortalName) as TextView
         selectedPortal = view.findViewById(R.id.selected_portal) as ImageView
         portalLayout = view.findViewById(R.id.portals_row_item) as LinearLayout
         defPortal = view.findViewById(R.id.default_portal) as TextView



    }

}
