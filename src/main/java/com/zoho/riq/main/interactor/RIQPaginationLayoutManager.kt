/*
 * Horizontal linear layout manager that rescales every child by its distance from the centre after
 * each layout and each horizontal scroll, giving a carousel look. When scrolling stops, it reports
 * the largest child to an optional listener. Vertical scrolling is refused by returning 0.
 */
package com.zoho.riq.main.interactor

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RIQPaginationLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {
    var scaleDownBy = 0.66f // reduce to next view size
    var scaleDownDistance = 0.9f //view after next from center view


    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        scaleDownView()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val orientation = orientation
        return if (orientation == HORIZONTAL) {
            val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
            scaleDownView()
            scrolled
        } else {
            0
        }
    }

    private fun scaleDownView() {
        val mid = width / 2f
        val d0 = 0f
        val d1 = scaleDownDistance * mid
        val s0 = 1f
        val s1: Float = -1f * scaleDownBy
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childMid = (getDecoratedLeft(child!!) + getDecoratedRight(child)) / 2f
            // Scale falls linearly from 1 at the centre to 1 - scaleDownBy at distance d1 and
            // stays there beyond it. For example, width 1000 gives mid 500 and d1 450, so a child
            // 225 px off centre gets 1 - 0.66 × 0.5 = 0.67, and one 450 px or more off gets 0.34.
            val s: Float = s0 + s1 * Math.min(d1, Math.abs(mid - childMid)) / (d1 - d0)
            child.scaleX = s
            child.scaleY = s
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // State 0 is the idle state. The child with the largest scaleY, the one nearest the
        // centre, is passed on, and the strict comparison keeps the first of equally scaled
        // children.
        if (state == 0) {
            if (onScrollStopListener != null) {
                var max = 0f
                var position = 0
                for (i in 0 until childCount) {
                    if (max < getChildAt(i)!!.scaleY) {
                        max = getChildAt(i)!!.scaleY
                        position = i
                    }
                }
                onScrollStopListener!!.selectedView(getChildAt(position))
            }
        }
    }

    interface OnScrollStopListener {
        fun selectedView(view: View?)
    }

    private var onScrollStopListener: OnScrollStopListener? = null
    fun setOnScrollStopListener(listener: OnScrollStopListener?) {
        onScrollStopListener = listener
    }
}
