/*
 * Converts bitmaps to and from Base64 text and PNG bytes, and blurs them with RenderScript.
 * Decoding tries the standard Base64 alphabet, then the URL-safe one, and returns null if both
 * fail. Encoding compresses the bitmap into an in-memory stream before Base64-encoding it, and
 * toBase64Image wraps that result in a data URI. Blurring takes the application context from
 * MobilistenInitProvider and works on a mutable ARGB_8888 copy, so the source bitmap is left
 * unchanged.
 */
package com.zoho.salesiqembed.ktx

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Base64
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.ByteArrayOutputStream

/**
 * converts Base64 String to bitmap
 *
 * @receiver Base64String
 * @return Bitmap?
 */
@Suppress("unused")
internal fun String.toBitmap():Bitmap?{
    // runCatching absorbs the IllegalArgumentException that Base64.decode throws on malformed
    // input. BitmapExtensions.decodeByteArray instead returns null when the bytes are not an
    // image.
    var bitmap = runCatching {
        Base64.decode(this, Base64.DEFAULT).let { byteArray ->
            BitmapFactory.decodeByteArray(
                byteArray,
                0,
                byteArray?.size.orZero()
            )
        }
    }.getOrNull()
    // A null result here covers both a thrown decode error and bytes that are not an image.
    if (bitmap == null){
        // Retry with the URL-safe alphabet
        bitmap = runCatching {
            Base64.decode(this, Base64.URL_SAFE).let { byteArray ->
                BitmapFactory.decodeByteArray(
                    byteArray,
                    0,
                    byteArray?.size.orZero()
                )
            }
        }.getOrNull()
    }
    return bitmap
}


/**
 * Converts Bitmap to Base64 String.
 *
 * @param compressFormat
 * @param quality
 */
@Suppress("unused")
internal fun Bitmap.toBase64String(
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    quality: Int = 100
):String = ByteArrayOutputStream().let {
            // The Boolean result of compress is ignored, so a failed compression produces the
            // encoding of whatever reached the stream.
            this.compress(compressFormat, quality, it)
            // Base64.DEFAULT inserts line breaks into long output.
            Base64.encodeToString(it.toByteArray(), Base64.DEFAULT)
        }


/**
 * Converts Bitmap To Base64 String with the format of
 *
 * ```
 * data:image/<format>;base64,$bitmapString
 * ```
 *
 * @param compressFormat Output Format of the string.
 * @param quality Image Quality of the string.
 *
 * @return Base64 String.
 *
 * @receiver Bitmap
 * @see Bitmap.toBase64String
 */
@Suppress("unused")
internal fun Bitmap.toBase64Image(
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
    quality: Int = 100
):String = "data:image/${compressFormat.name.substringBefore('_').lowercase()};base64,${this.toBase64String(compressFormat, quality)}"

/**
 * Returns null when the receiver is null or no application context is available.
 */
@Suppress("unused")
internal fun Bitmap?.applyBlur(radius: Int):Bitmap? {
    return MobilistenInitProvider.application()?.let {
        this.renderScriptBlur(it, radius.toFloat())
    }
}

@Suppress("unused")
private fun Bitmap?.renderScriptBlur(context: Context, radius: Float): Bitmap? {
    this ?: return null
    // A mutable copy is required because the blurred pixels are written back into it.
    val outputBitmap: Bitmap? = this.copy(Bitmap.Config.ARGB_8888, true)
    val renderScript = RenderScript.create(context)
    // Clamps the radius into the 1 to 25 range that ScriptIntrinsicBlur accepts. For example, 0
    // becomes 1, 40 becomes 25, and 10.5 stays 10.5.
    val blurRadius = when {
        radius < 1 -> {
            1f
        }
        radius > 25 -> {
            25f
        }
        else -> radius
    }
    val tmpIn = Allocation.createFromBitmap(
        renderScript,
        outputBitmap,
        Allocation.MipmapControl.MIPMAP_FULL,
        Allocation.USAGE_GRAPHICS_TEXTURE
    )
    // The output allocation has the same type and size as the input allocation.
    val tmpOut = Allocation.createTyped(renderScript, tmpIn.type)
    ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript)).apply {
        setInput(tmpIn)
        setRadius(blurRadius)
        forEach(tmpOut)
    }
    // The pixels must be copied out before the allocations are destroyed below.
    tmpOut?.copyTo(outputBitmap)
    // Releases the native RenderScript resources that were created for this call.
    renderScript?.destroy()
    tmpIn.destroy()
    tmpOut.destroy()
    return outputBitmap
}

@Suppress("unused")
internal fun Bitmap.toByteArray() = ByteArrayOutputStream().also {
	// Quality has no effect on PNG, which is lossless.
	compress(Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()
