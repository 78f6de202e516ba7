/*
 * Snap helper that ignores fling velocity and always targets the view already closest to the snap
 * point, so a fling settles on the nearest page rather than skipping ahead. Returns NO_POSITION
 * when no snap view or scroll vector is available.
 */
package com.zoho.riq.main.interactor

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class PaginationSnapHelper : LinearSnapHelper() {

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        if ((layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION
        }
        val currentView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION

        val currentPosition = layoutManager.getPosition(currentView)
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION
        }
        return currentPosition
    }
}
