package com.zoho.riq.util.toastutil

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.zoho.riq.R
import com.zoho.riq.databinding.CustomDefaultToastLayoutBinding

/**
 * Every style lives in the companion object, so a setter changes the value for every instance and
 * for the next toast displayed. The values stay until CustomToastConditionalCallBack resets them
 * after a custom layout toast is shown.
 */
class CustomToastUtil : View.OnClickListener {
    private var context: Activity
    private lateinit var layoutInflater: LayoutInflater
    private lateinit var toast: Toast
    private lateinit var layout: View
    private lateinit var binding: CustomDefaultToastLayoutBinding

    /**
     * CustomToastUtil(context: Activity)
     * This is a constructor for CustomToastUtil which only keeps the activity, styles are applied through setters
     * @param Activity context
     */
    constructor(context: Activity) {
        this.context = context
    }

    /**
     * CustomToastUtil(context: Activity, toastMessage: String, toastDuration: Int)
     * --------------------------------------------CONSTRUCTORS--------------------------------------------
     * This is a constructor for CustomToastUtil for default native toast
     *  @param Activity context
     *  @param String toastMessage
     *  @param Int toastDuration
     */
    constructor(
        context: Activity,
        toastMessage: String,
        toastDuration: Int
    ) {
        this.context = context
        // Skips the toast on a finishing or destroyed activity. This path never registers the
        // reset callback, so shared styles are left as they are.
        if (!context.isFinishing && !context.isDestroyed)
            Toast.makeText(context, toastMessage, toastDuration).show()
    }

    /**
     * CustomToastUtil(context: Activity, layout: View, toastDuration: Int?)
     * This is a constructor for CustomToastUtil for custom toast layout
     *  @param Activity context
     *  @param View layout
     *  @param Int? toastDuration
     */
    constructor(context: Activity, layout: View, @ToastDuration toastDuration: Int?) {
        this.context = context
        if (!context.isFinishing && !context.isDestroyed) {
            // A null duration keeps whatever duration is currently in the shared state.
            toastDuration?.let { setDuration(it) }
            // The toast is shown at once, so setters called after this constructor have no effect
            // on it. Gravity and duration still come from the shared state.
            setLayout(layout)
        }
    }

    /**
     * CustomToastUtil(context: Activity, toastThemeColor: Int, toastMessage: String, toastTitle: String?, icon: Int)
     * This is a constructor for CustomToastUtil for passing theme color, message, title and icon
     * Theme color, message and icon fall back to a default if not passed
     * @param Activity context
     * @param Int toastThemeColor
     * @param String toastMessage
     * @param String? toastTitle
     * @param Int icon
     */
    constructor(
        context: Activity,
        toastThemeColor: Int = Color.parseColor("#65B785"),
        toastMessage: String = "Default Toast Message",
        toastTitle: String?,
        icon: Int = R.drawable.rq_tick_icon
    ) {
        // Only stores values in the shared state. Nothing appears until show() is called.
        this.context = context
        setThemeColor(toastThemeColor)
        setMessage(toastMessage)
        setTitle(toastTitle)
        setIcon(icon)
    }

    /**
     * setTitle(text: String?)
     * This setter for CustomToastUtil for setting the toast title
     * @param String? text
     */
    fun setTitle(text: String?) {
        toastTitle = text
    }

    /**
     * CustomToastUtil.setMessage(text: String?)
     * This setter for CustomToastUtil for setting the toast message
     * @param String? text
     */
    fun setMessage(text: String?) {
        toastMessage = text
    }

    /**
     * CustomToastUtil.setIcon(icon: Int?)
     * This setter for CustomToastUtil for setting the toast icon drawable resource
     * @param Int? icon
     */
    fun setIcon(icon: Int?) {
        toastIcon = icon
    }

    /**
     * CustomToastUtil.setDuration(duration: Int)
     * This setter for CustomToastUtil for setting the toast duration
     * For Duration we are using the native Toast duration
     * For our custom one we send TOAST_DURATION_SHORT for short duration and TOAST_DURATION_LONG for long duration
     * @param Int duration
     */
    fun setDuration(@ToastDuration duration: Int) {
        toastDuration = duration
    }

    /**
     * CustomToastUtil.setIconBackgroundColor(color: Int?)
     * This setter for CustomToastUtil for setting the toast icon background
     * @param Int? color
     */
    fun setIconBackgroundColor(color: Int?) {
        iconBackgroundColor = color
    }

    /**
     * CustomToastUtil.setBackgroundColor(color: Int)
     * This setter for CustomToastUtil for setting the toast background color
     * @param Int color
     */
    fun setBackgroundColor(color: Int) {
        toastBackgroundColor = color
    }

    /**
     * CustomToastUtil.setTitleTextColor(color: Int?)
     * This setter for CustomToastUtil for setting the toast title text color
     * @param Int? color
     */
    fun setTitleTextColor(color: Int?) {
        titleColor = color
    }

    /**
     * CustomToastUtil.setMessageTextColor(color: Int)
     * This setter for CustomToastUtil for setting the toast message text color
     * @param Int color
     */
    fun setMessageTextColor(color: Int) {
        messageColor = color
    }

    /**
     * CustomToastUtil.setThemeColor(color: Int)
     * This setter for CustomToastUtil for setting the toast theme color
     * @param Int color
     */
    fun setThemeColor(color: Int) {
        toastThemeColor = color
    }

    /**
     * A null size keeps the text size defined in the layout.
     */
    fun setTitleFontSize(fontSize: Float?) {
        titleFontSize = fontSize
    }

    /**
     * CustomToastUtil.setMessageFontSize(fontSize: Float?)
     * This setter for CustomToastUtil for setting the message font-size
     * @param Float? fontSize
     */
    fun setMessageFontSize(fontSize: Float?) {
        messageFontSize = fontSize
    }

    /**
     * CustomToastUtil.setStrokeWidth(width: Int)
     * This setter for CustomToastUtil for setting toast stroke
     * @param Int width
     */
    fun setStrokeWidth(width: Int) {
        strokeWidth = width
    }

    /**
     * CustomToastUtil.setStrokeColor(color: Int)
     * This setter for CustomToastUtil for setting toast stroke color
     * @param Int color
     */
    fun setStrokeColor(color: Int) {
        strokeColor = color
    }

    /**
     * CustomToastUtil.setTitleFont(font: Typeface?)
     * This setter for CustomToastUtil for setting title font
     * @param Typeface? font
     */
    fun setTitleFont(font: Typeface?) {
        titleFont = font
    }

    /**
     * CustomToastUtil.setMessageFont(font: Typeface?)
     * This setter for CustomToastUtil for setting message font
     * @param Typeface? font
     */
    fun setMessageFont(font: Typeface?) {
        messageFont = font
    }

    /**
     * CustomToastUtil.setIconSize(size: Int)
     * This setter for CustomToastUtil for setting icon size
     * @param Int size
     */
    fun setIconSize(size: Int) {
        iconSize = size
    }

    /**
     * CustomToastUtil.setCornerRadius(radius: Float)
     * This setter for CustomToastUtil for setting radius
     * @param Float radius
     */
    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
    }

    /**
     * CustomToastUtil.setToastGravity(gravity: Int)
     * This is to set the toast at Urgent Top location
     * We can try more type but at the moment we "Gravity.TOP" this logic
     * @param Int gravity
     */
    fun setToastGravity(gravity: Int) {
        // Any non-null value places the toast at the top with no offset. The gravity value itself
        // is never read.
        toastLocation = gravity
    }

    /**
     * CustomToastUtil.show()
     * This representes showing the toast, this will be common for two ways
     * as many setters are exposed normally we use setters and finally show()
     */
    fun show() {
        displayToast()
    }

    /**
     * CustomToastUtil.onClick(v: View?)
     * This setter for CustomToastUtil for getting the click event
     * @param View v
     */
    override fun onClick(v: View?) {
        Log.d("ToastUtil", "clicked")
    }

    /**
     * CustomToastUtil.setLayout(view: View)
     * @param View view
     */
    private fun setLayout(view: View) {
        if (!context.isFinishing && !context.isDestroyed) {
            toast = Toast(context)
            toast.view = view
            if (toastLocation != null) {
                toast.setGravity(Gravity.TOP, 0, 0)
            }
            toast.duration = toastDuration
            toast.show()
            // Every custom toast registers the callback, so the shared styles reset once it is
            // shown.
            toast.addCallback(CustomToastConditionalCallBack())
        }
    }

    /**
     * CustomToastUtil.displayToast()
     * This function helps to bind the views like icon, title and message
     */
    private fun displayToast() {
        // Inflates a fresh binding and applies styles before the content is bound, so each call
        // starts from the inflated layout.
        inflateLayout()
        toastMessage?.let { binding.toastMessage.text = it }

        // Icon Conditionals
        toastIcon?.let {
            // The icon size is set through layout params, so it is in pixels; the default is 80.
            binding.toastIcon.layoutParams.width = iconSize
            binding.toastIcon.layoutParams.height = iconSize
            binding.toastIcon.setImageResource(it)
        } ?: run {
            // With no icon, the whole icon card is hidden, even when an icon background colour is
            // set.
            binding.toastIconBackground.visibility = View.GONE
        }

        // Title conditionals
        toastTitle?.let {
            binding.toastTitle.visibility = View.VISIBLE
            // String.uppercase() uses the invariant locale, so the result does not depend on the
            // device language.
            binding.toastTitle.text = it.uppercase()
        } ?: kotlin.run {
            binding.toastTitle.visibility = View.GONE
        }
        setLayout(this.layout)
    }


    /**
     * CustomToastUtil.inflateLayout()
     * This function inflates the toast layout and applies the styles
     */
    private fun inflateLayout() {
        layoutInflater = LayoutInflater.from(context)
        binding = CustomDefaultToastLayoutBinding.inflate(layoutInflater)
        layout = binding.root
        setStyle()
    }

    /**
     * CustomToastUtil.setStyle()
     * This function is used to set all the styles
     */
    private fun setStyle() {
        titleColor?.let { binding.toastTitle.setTextColor(it) }
        messageColor?.let { binding.toastMessage.setTextColor(it) }
        titleFont?.let { binding.toastTitle.typeface = it }
        messageFont?.let { binding.toastMessage.typeface = it }
        titleFontSize?.let { binding.toastTitle.textSize = it }
        messageFontSize?.let { binding.toastMessage.textSize = it }
        // The theme strip and icon card take the theme colour only when neither an icon background
        // nor a toast background is set. toastThemeColor is non-null, so the let block always runs
        // here.
        if (iconBackgroundColor == null && toastBackgroundColor == null) {
            binding.toastIconBackground.visibility = View.VISIBLE
            binding.toastTheme.visibility = View.VISIBLE
            toastThemeColor?.let {
                binding.toastTheme.setBackgroundColor(it)
                binding.toastIconBackground.setCardBackgroundColor(it)
            }
        }
        // The icon background colour applies only when an icon is also set.
        iconBackgroundColor?.let { color ->
            toastIcon?.let {
                binding.toastIconBackground.setCardBackgroundColor(color)
            }
        }
        // A custom background is drawn for a corner radius, a complete stroke (colour and width
        // both set) or a background colour. A stroke colour without a width is ignored.
        if (cornerRadius != null || (strokeColor != null && strokeWidth != null) || toastBackgroundColor != null) drawGradientBackground()
    }

    /**
     * CustomToastUtil.drawGradientBackground()
     * We can gradient drawables using this function
     */
    private fun drawGradientBackground() {
        val gradientDrawable = GradientDrawable()
        cornerRadius?.let {
            gradientDrawable.cornerRadius = it
            // The white fill is applied only when no background colour is set.
            toastBackgroundColor ?: gradientDrawable.setColor(Color.WHITE)
        }
        strokeColor?.let { c ->
            strokeWidth?.let { w ->
                gradientDrawable.setStroke(w, c)
                toastBackgroundColor ?: gradientDrawable.setColor(Color.WHITE)
            }
        }

        // Applied last, so an explicit background colour always wins over the white fill.
        toastBackgroundColor?.let {
            gradientDrawable.setColor(it)
        }
        // The custom background replaces the theme strip.
        binding.toastTheme.visibility = View.GONE
        // Padding values are raw pixels.
        binding.toastLayout.setPadding(100, 10, 0, 10)
        layout.background = gradientDrawable
    }

    /**
     * toastDuration 0 equals TOAST_DURATION_SHORT. Any default changed here must also change in
     * CustomToastConditionalCallBack.reset().
     */
    companion object {
        var toastMessage: String? = null
        var toastTitle: String? = null
        var toastIcon: Int? = null
        var toastDuration: Int = 0
        var iconBackgroundColor: Int? = null
        var toastBackgroundColor: Int? = null
        var titleFontSize: Float? = null
        var messageFontSize: Float? = null
        var titleColor: Int? = null
        var messageColor: Int? = null
        var titleFont: Typeface? = null
        var messageFont: Typeface? = null
        var toastThemeColor: Int = Color.parseColor("#65B785")
        var cornerRadius: Float? = null
        var strokeWidth: Int? = null
        var strokeColor: Int? = null
        var iconSize: Int = 80
        var toastLocation: Int? = null
    }
}
