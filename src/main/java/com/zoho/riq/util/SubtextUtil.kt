/*
 * Turns a list of formatted subtext strings into a primary and a secondary line, either as a pair
 * of values or bound onto two TextViews. Both entry points treat the list as present only if some
 * entry is non-null, then take entries 0 and 1, with a null entry replaced by the rendered HTML
 * dash. bindSubtext also moves the primary view's end constraint so that it stops at the guideline
 * when a secondary line is shown.
 */
package com.zoho.riq.util

import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zoho.riq.R

object SubtextUtil {

    fun resolveSubtextPair(formattedSubtextArrayList: List<String?>): Pair<String?, String?> {
        // The loop only checks whether any entry is non-null, and it then uses positions 0 and 1,
        // so [null, "B"] gives (dash, "B").
        for (subtextString in formattedSubtextArrayList) {
            if (subtextString == null) continue
            val defaultValue = Html.fromHtml(Constants.HTML_DASH, Html.FROM_HTML_MODE_LEGACY).toString()
            val primary = formattedSubtextArrayList.getOrNull(0) ?: defaultValue
            // For a one-entry list the secondary value stays null, which sets it apart from a null
            // entry that becomes the dash.
            val secondary = if (formattedSubtextArrayList.size > 1) formattedSubtextArrayList.getOrNull(1) ?: defaultValue else null
            return Pair(primary, secondary)
        }
        // An empty or all-null list yields (null, null).
        return Pair(null, null)
    }

    fun bindSubtext(
        subtextLayout: ConstraintLayout,
        primarySubtextTV: TextView,
        secondarySubtextTV: TextView,
        formattedSubtextArrayList: List<String?>
    ): Boolean {
        var hasSubtext = false
        for (subtextString in formattedSubtextArrayList) {
            if (subtextString == null) continue
            hasSubtext = true
            break
        }
        if (!hasSubtext) {
            subtextLayout.visibility = View.GONE
            secondarySubtextTV.visibility = View.GONE
            return false
        }

        subtextLayout.visibility = View.VISIBLE
        primarySubtextTV.text = formattedSubtextArrayList[0] ?: Html.fromHtml(Constants.HTML_DASH, Html.FROM_HTML_MODE_LEGACY)
        if (formattedSubtextArrayList.size > 1) {
            secondarySubtextTV.visibility = View.VISIBLE
            secondarySubtextTV.text = formattedSubtextArrayList[1] ?: Html.fromHtml(Constants.HTML_DASH, Html.FROM_HTML_MODE_LEGACY)
        } else {
            secondarySubtextTV.visibility = View.GONE
        }
        applyPrimarySubtextWidthCap(subtextLayout, primarySubtextTV, formattedSubtextArrayList.size > 1)
        return true
    }

    private fun applyPrimarySubtextWidthCap(
        subtextLayout: ConstraintLayout,
        primarySubtextTV: TextView,
        hasSecondarySubtext: Boolean
    ) {
        // A layout without this guideline keeps its XML constraints untouched.
        if (subtextLayout.findViewById<View>(R.id.subtext_guideline) == null) return
        val lp = primarySubtextTV.layoutParams as ConstraintLayout.LayoutParams
        if (hasSecondarySubtext) {
            // Constrain end to the guideline
            lp.endToStart = R.id.subtext_guideline
            lp.endToEnd = ConstraintLayout.LayoutParams.UNSET
        } else {
            // No secondary: constrain end to parent
            lp.endToStart = ConstraintLayout.LayoutParams.UNSET
            lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        }
        // Reassigning the params makes the view apply the changed constraints and request a new
        // layout.
        primarySubtextTV.layoutParams = lp
    }
}
