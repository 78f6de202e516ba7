/*
 * Screen-side callbacks for a routes presenter: nullable selected module and record IDs, list
 * refresh and move notices, progress toggling and route stats.
 */
package com.zoho.riq.routes.interactor

import com.zoho.riq.routes.model.RouteObject
import java.util.ArrayList

interface RIQRoutesView   {

    fun getSelectedModuleID():Long?
    fun getSelectedRecordID():Long?
    fun notifyDataSetChanged()
    fun notifyItemMoved(fromPosition: Int, toPosition: Int)
    fun showProgress()
    fun hideProgress()
    fun updateRouteStats(routeObject: ArrayList<RouteObject>)
}
