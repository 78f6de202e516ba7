/*
 * Styles a map marker for a deal record: the amount becomes a label, and the stage picks the
 * colours and icon. getDealMarker and getDealMarkerForFields store their context in locContext,
 * which getDealLabelOptions and getColorValue read. Those two must therefore run only after one of
 * the first two has set it.
 */
package com.zoho.riq.util

import android.content.Context

import com.zoho.maps.zmaps_bean.model.LabelOptions
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.riq.R
import com.zoho.riq.main.model.Records

object ZCrmUtils {
    var locContext : Context? = null
    fun getDealMarker(applicationContext : Context,newRecord : Records,newZMarker : ZMarker) : ZMarker {
        locContext = applicationContext
        return getDealMarkerForFields(applicationContext, newZMarker, newRecord.amount, newRecord.currencySymbol,
            newRecord.stage, newRecord.probability)
    }

    fun getDealMarkerForFields(applicationContext: Context, newZMarker: ZMarker, amount : Long?,currencySymbol : String?,stage : String?,
                               probability: Int?) : ZMarker {
        locContext = applicationContext
        var labelText = "" // No I18N
        // With no amount the label stays empty, and getDealLabelOptions then sets the marker size
        // instead of attaching a label.
        if (amount != null) {
            labelText = (currencySymbol ?: "") + (AppUtil.getFormatedNumber(amount)) // No I18N
        }
        // CLOSED_WON gives green, CLOSED_LOST gives red, and any other stage, null included, gives
        // blue; the text is white in every case.
        return when (stage) {
            Constants.CLOSED_WON -> {
                getDealLabelOptions(newZMarker, labelText, getColorValue(R.color.white), getColorValue(R.color.riq_green_color), R.drawable.rq_def_marker_green)
            }
            Constants.CLOSED_LOST -> {
                getDealLabelOptions(newZMarker, labelText, getColorValue(R.color.white), getColorValue(R.color.riq_red_color), R.drawable.rq_def_marker_red)
            }
            else -> {
                getDealLabelOptions(newZMarker, labelText, getColorValue(R.color.white), getColorValue(R.color.riqBlueHighlight), R.drawable.rq_def_marker_blue)
            }
        }
    }

    fun getDealLabelOptions(newZMarker : ZMarker,labelText : String,textColor : Int,bgColor : Int,icon : Int) : ZMarker{
        if(labelText != ""){
            val labelOptions = LabelOptions(labelText)
            labelOptions.setTextColor(textColor)
            labelOptions.setBgColor(bgColor)
            newZMarker.setMarkerLabelOptions(labelOptions)
        }else{
            newZMarker.setMarkerSize(locContext!!.resources.getDimension(R.dimen.marker_size_dimens).toInt())
        }
        newZMarker.setIcon(icon, ZMarker.ZMarkerIconType.Drawable)
        return newZMarker
    }

    fun getColorValue(colorValue : Int) : Int {
        // A null theme means the colour is read without theme attributes.
        return locContext!!.resources.getColor(colorValue,null)
    }
}
