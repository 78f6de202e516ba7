package com.zoho.riq.main.presenter

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Swallows every touch on the custom-views list it is added to. ViewPagerScrollListener adds it
 * while the next page of views loads, and SpecificModuleViewsCallback removes it when the load ends.
 */
class RecyclerViewTouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return true
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
