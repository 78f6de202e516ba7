/*
 * Gives a submenu control two looks, default and clicked. It works in one of two modes: a
 * composite of layout, text, start icon and close button (NORMAL), or a single Button (TEXTLESS).
 * Each constructor fills only its own mode's views and leaves the other mode's views null. It then
 * applies the default look. Callers must pass the SubMenuButtonType that matches the constructor
 * they used, or the !! calls throw.
 */
package com.zoho.riq.main.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.zoho.riq.R
import com.zoho.riq.RouteIQApp

class SubMenuButton {
    var context: Context
    /**
     * Hex strings read by Color.parseColor each time a state is applied.
     */
    var default_textcolor = "#444444"
    var clicked_textcolor = "#388bf6"
    var layout: ConstraintLayout? = null
    var textView: TextView? = null
    var startImageView: ImageView? = null
    var closeImageView: ImageView? = null
    /**
     * Label restored by changeDefaultState in NORMAL mode; null in TEXTLESS mode.
     */
    var default_value: String? = null
    /**
     * Drawable resource id shown as the start icon in the default look.
     */
    var logo = 0
    var closeButton: ConstraintLayout? = null
    var button : Button? = null

    constructor(
        layout: ConstraintLayout,
        textView: TextView,
        startImageview: ImageView,
        closeButton: ConstraintLayout,
        closeImageView: ImageView,
        default_value: String,
        context: Context,
        logo: Int
    ) {
        this.layout = layout
        this.textView = textView
        startImageView = startImageview
        this.closeImageView = closeImageView
        this.closeButton = closeButton
        this.default_value = default_value
        this.context = context
        this.logo = logo
        // The composite starts in its unclicked look, with the close button hidden.
        changeDefaultState(SubMenuButtonType.NORMAL)
    }
    constructor(button: Button , context: Context, logo: Int){
        this.button = button
        this.context = context
        this.logo = logo
        // The button starts with the logo on its left and no end icon.
        changeDefaultState(SubMenuButtonType.TEXTLESS)
    }


    fun changeDefaultState(subMenuButtonType: SubMenuButtonType) {
        if(subMenuButtonType == SubMenuButtonType.NORMAL){
            textView!!.text = default_value
            startImageView!!.visibility = View.VISIBLE
            closeButton!!.visibility = View.GONE
            layout!!.background = ContextCompat.getDrawable(context, R.drawable.submenu_rounded_button)
            // Clears any primary-color tint that changeState may have applied.
            startImageView?.colorFilter = null
            startImageView!!.setImageResource(logo)
            val params =(textView?.layoutParams as ViewGroup.MarginLayoutParams)
            // Removes the right margin that changeState reserved for the close button.
            params.setMargins(0, 0, 0, 0)
            textView?.layoutParams = params
            textView?.setTextColor(Color.parseColor(default_textcolor))
        }else if(subMenuButtonType == SubMenuButtonType.TEXTLESS){
            button!!.background = ContextCompat.getDrawable(context, R.drawable.submenu_rounded_button)
            // Passing 0 for the other sides clears the close icon that changeState put at the end.
            button!!.setCompoundDrawablesWithIntrinsicBounds(logo,0,0,0)
            button!!.setTextColor(Color.parseColor(default_textcolor))
        }
    }

    /**
     * clicked_value replaces the label in NORMAL mode only. The TEXTLESS button keeps its text,
     * and changeIconTint is ignored there.
     */
    fun changeState(clicked_value: String, subMenuButtonType: SubMenuButtonType , changeIconTint: Boolean) {
        if(subMenuButtonType == SubMenuButtonType.NORMAL){
            textView?.text = clicked_value
            layout!!.background = ContextCompat.getDrawable(context, R.drawable.submenu_clicked_rounded_button)
            if (changeIconTint){
                startImageView?.setColorFilter(RouteIQApp.appGlobalInstance.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            }
            closeButton!!.visibility = View.VISIBLE
            closeImageView!!.setImageResource(R.drawable.submenu_button_endlogo)
            // Delayed so the close button has been measured before its width is reserved as text margin
            closeButton?.postDelayed({
                val params =(textView?.layoutParams as ViewGroup.MarginLayoutParams)
                // A right margin equal to the close button's width keeps the text from running
                // under it. For example, a 40px button gives a 40px margin.
                params.setMargins(0, 0, closeButton!!.width, 0)
                textView?.layoutParams = params
            },50)
            textView?.setTextColor(Color.parseColor(clicked_textcolor))
        }else if(subMenuButtonType == SubMenuButtonType.TEXTLESS){
            button!!.background = ContextCompat.getDrawable(context, R.drawable.submenu_clicked_rounded_button)
            // The logo is dropped and only the close icon shows, on the end side.
            button!!.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.submenu_button_endlogo,0)
            button!!.setTextColor(Color.parseColor(clicked_textcolor))
        }
    }

    /**
     * Button mode only. It shows a custom start icon on the clicked background, but leaves the
     * text color unchanged.
     */
    fun changeStateIcon(icon : Int){
        button!!.setCompoundDrawablesWithIntrinsicBounds(icon,0,0,0)
        button!!.background = ContextCompat.getDrawable(context, R.drawable.submenu_clicked_rounded_button)
    }
    fun changeSubmenuIcon(icon:Int){
        // Has no effect in TEXTLESS mode, since startImageView is null there.
        startImageView?.setImageResource(icon)
    }
}
