package com.zoho.riq.main.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The main screen's bottom sheet behaviour: a BottomSheetBehavior whose drag by the user can be
 * switched off (setSwipeEnabled(false)) while the app still moves the sheet through its states.
 */
class CustomBottomSheetBehaviour<V : View> : BottomSheetBehavior<V> {

    private var swipeEnabled = true

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return swipeEnabled && super.onInterceptTouchEvent(parent, child, event)
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return swipeEnabled && super.onTouchEvent(parent, child, event)
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int
    ): Boolean {
        return swipeEnabled && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }

    companion object {
        /**
         * The view's CoordinatorLayout params must name this class as their behaviour.
         */
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): CustomBottomSheetBehaviour<V> {
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            return params.behavior as? CustomBottomSheetBehaviour<V>
                ?: throw IllegalArgumentException("The view is not associated with CustomBottomSheetBehaviour")
        }
    }
}
