/*
 * Converts route progress data into display values: a drawable for a status string, a "done/total
 * visits" label, a whole-number completion percentage, coloured text spans and truncated strings.
 * The object holds no state, and each function works only on its arguments. The one exception is
 * getCustomSpannableText, which reads its highlight colour through MainActivity.mainInstance, so
 * that instance must already be set when it is called.
 */
package com.zoho.riq.routes.routeUtil

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import com.zoho.riq.R
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.util.RIQStringsConstants

object CommonUtil {

    /**
     * Matches the status by string equality against the RouteStatus values. COMPLETED and
     * COMPLETED_DIFF_ORDER share one icon, and any unrecognised string falls back to the
     * in-progress icon.
     */
    fun getIconForRouteCompletionStatus(routeStatus: String): Int {
        return if (routeStatus == RouteStatus.COMPLETED.value) {
            R.drawable.zrq_rc_completed
        } else if (routeStatus == RouteStatus.COMPLETED_DIFF_ORDER.value) {
            R.drawable.zrq_rc_completed
        } else if (routeStatus == RouteStatus.SKIPPED.value) {
            R.drawable.zrq_rc_skipped
        } else if (routeStatus == RouteStatus.IN_COMPLETE.value) {
            R.drawable.zrq_rc_incomplete
        } else if (routeStatus == RouteStatus.IN_PROGRESS.value) {
            R.drawable.zrq_rc_inprogress
        } else if (routeStatus == RouteStatus.PLANNED.value) {
            R.drawable.zrq_rc_planned
        } else {
            R.drawable.zrq_rc_inprogress
        }
    }

    fun getStopCountStatText(stop:String,totalStop:String):String{
        return  "$stop/$totalStop ${RIQStringsConstants.instance.VISITS}"
    }

    fun getPercentageOfStopCompletion(stop:Int, totalStop:Int):String{
        // The fraction is truncated, not rounded: 2 of 3 gives 66.66, which becomes 66 and the
        // label "66%". A total of zero or less gives "0%".
        var percentage = if(totalStop > 0) ((stop.toDouble() / totalStop) * 100).toInt() else 0
        val percentageText = "$percentage%"
        return percentageText
    }

    fun getCustomSpannableText(firstText:String?, secondText:String?):CharSequence{
        val spannableTextToBeHighlighted = SpannableString(secondText)
        val colorHighlight = ForegroundColorSpan(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
        // The whole of secondText is coloured, so it must be non-null. firstText is placed in
        // front of it without styling.
        spannableTextToBeHighlighted.setSpan(colorHighlight,0,secondText!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return TextUtils.concat(firstText,spannableTextToBeHighlighted)
    }

    fun getMultipleCustomSpannableText(
        originalText: String,
        startText: String,
        endText: String,
        startColor: Int,
        endColor: Int
    ): CharSequence {
        val spannableString = SpannableStringBuilder(originalText)

        // The words are searched for with a space on each side, so a word at the very start or end
        // of originalText is not found. Only the first occurrence is used. For example, in "from
        // Home to Work now", " Home " starts at 4 and the span covers 4 to 9. If either word is
        // missing, the text is returned uncoloured.
        val firstTextStartIndex = originalText.indexOf(" $startText ")
        val secondTextStartIndex = originalText.indexOf(" $endText ")

        // Each span covers the leading space plus the word itself
        if (firstTextStartIndex != -1 && secondTextStartIndex != -1) {
            spannableString.setSpan(
                ForegroundColorSpan(startColor),
                firstTextStartIndex,
                firstTextStartIndex + startText.length + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(endColor),
                secondTextStartIndex,
                secondTextStartIndex + endText.length + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    fun truncateText(text: String, maxLength: Int): String {
        // The ellipsis counts toward maxLength. "Hello wonderful" (15 characters) with a maxLength
        // of 10 becomes "Hello w..." (10 characters).
        return if (text.length > maxLength) text.take(maxLength - 3) + "..." else text
    }


}
