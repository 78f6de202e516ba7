/*
 * Loads a user photo as a circular bitmap with an optional ring border and delivers it to an
 * OnBitmapLoadedListener. setBitmapImage asks the current account for an OAuth token
 * asynchronously, and its callback calls loadBitmapImage. loadBitmapImage sends the token as an
 * Authorization header through Glide, rewrites the URL with formatPhotoUrl and passes the
 * circle-cropped bitmap to createBitmapWithBorder. Results arrive only through the listener, and
 * no image request is made without a token.
 */
package com.zoho.riq.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zoho.accounts.zohoaccounts.IAMErrorCodes
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.accounts.zohoaccounts.IAMTokenCallback
import com.zoho.riq.RouteIQApp
import com.zoho.riq.util.toastutil.ToastUtil

object UserImageUtil {
	const val TAG = "UserImageUtil"

	/**
	 * Nothing happens without an application context or a current user, and exceptions thrown
	 * while starting the token fetch are only logged.
	 */
	fun setBitmapImage(url: String, borderSize: Float = 0f, borderColor: Int = Color.WHITE, bitmapLoadedListener: OnBitmapLoadedListener) {
		RouteIQApp.appGlobalInstance.applicationContext?.let { context ->
			var retainedToken: IAMToken? = null
			try {
				IAMOAuth2SDK.getInstance(context).zohoCurrentUser?.also {
					it.getToken(context, object : IAMTokenCallback() {
						override fun onTokenFetchInitiated() {
							RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- UserImageUtil onTokenFetchInitiated called --->")
						}

						// A null token makes loadBitmapImage return without a request or a
						// listener call.
						override fun onTokenFetchComplete(iamToken: IAMToken?) {
							loadBitmapImage(context, url, borderSize, borderColor, bitmapLoadedListener, iamToken)
						}

						override fun onTokenFetchFailed(errorCode: IAMErrorCodes?) {
							RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- UserImageUtil onTokenFetchFailed called - errorCode: ${errorCode?.description} --->")
							ToastUtil.displayFailureMessage("IAM Error: ${errorCode?.description}")
							// If the account is no longer signed in, AppUtil.checkAndLogout may
							// return a token, and the load is then retried once with it; a user
							// who is still signed in gets no retry.
							if (!IAMOAuth2SDK.getInstance(RouteIQApp.appGlobalInstance.baseContext).isUserSignedIn) {
								RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- UserImageUtil onTokenFetchFailed() - cxx  isUserExist = false")
								retainedToken = AppUtil.checkAndLogout(RouteIQApp.appGlobalInstance)
								retainedToken?.let { token ->
									RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, "<--- UserImageUtil onTokenFetchFailed() - cxx retain called========== = retainedToken received")
									loadBitmapImage(context, url, borderSize, borderColor, bitmapLoadedListener, token)
								}
							} else {
								if (errorCode == IAMErrorCodes.NETWORK_ERROR) {
									RouteIQLogger.log(0, TAG, "<--- UserImageUtil User exist but onTokenFetchFailed() - NETWORK_ERROR --->")
								}
							}
						}
					}, false)
				}
			} catch (e:Exception) {
				RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- UserImageUtil token fetch - catch - ${e.message} --->")
			}
		}
	}

	fun loadBitmapImage(context: Context, url: String, borderSize: Float = 0f, borderColor: Int = Color.WHITE, bitmapLoadedListener: OnBitmapLoadedListener, iamToken: IAMToken?) {
		iamToken?.let { token ->
			val headers = LazyHeaders.Builder().addHeader(Constants.AUTHORIZATION, Constants.OAUTHTOKEN + token.token).build()
			val glideURL = GlideUrl(formatPhotoUrl(url), headers)
			// The application context is preferred so the request follows the app lifecycle rather
			// than a screen's; the given context is only a fallback.
			val appContext = RouteIQApp.appGlobalInstance.applicationContext ?: context
			try {
				Glide.with(appContext).asBitmap().load(glideURL).apply(RequestOptions.circleCropTransform()).into(object : CustomTarget<Bitmap>() {
					override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
						bitmapLoadedListener.onBitmapLoaded(createBitmapWithBorder(resource, borderSize, borderColor))
					}

					override fun onLoadCleared(placeholder: Drawable?) { }

					override fun onLoadFailed(errorDrawable: Drawable?) {
						bitmapLoadedListener.onBitmapLoadError()
					}
				})
			} catch (e: IllegalArgumentException) {
				// Request errors reach the listener as a load failure, so callers still get a
				// callback.
				RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, "<--- UserImageUtil - loadBitmapImage Glide error: ${e.message} --->")
				bitmapLoadedListener.onBitmapLoadError()
			}
		}
	}

	// Inserts "/download" between the photo path and its query string
	private fun formatPhotoUrl(url: String?): String {
		// "p/photo?s=1" becomes "p/photo/download?s=1"; with no query the second part defaults to
		// empty, giving "p/photo/download?".
		val photoDetails = url?.split("?")
		return photoDetails?.get(0) + "/download?" + photoDetails?.getOrElse(1) { "" }
	}

	/**
	 * Grows the canvas by borderSize on each side, clips the photo to a circle and strokes a ring
	 * on its edge; a 100x100 bitmap with borderSize 4 gives a 108x108 output with centre (54, 54)
	 * and radius 50.
	 */
	fun createBitmapWithBorder(bitmap: Bitmap, borderSize: Float, borderColor: Int): Bitmap {
		val width = bitmap.width + (2 * borderSize).toInt()
		val height = bitmap.height + (2 * borderSize).toInt()
		val radius = ((bitmap.width / 2).coerceAtMost(bitmap.height / 2)).toFloat()
		val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
		val cx = (bitmap.width / 2) + borderSize
		val cy = (bitmap.height / 2) + borderSize
		val paint = Paint()
		val canvas = Canvas(output)
		canvas.drawARGB(0, 0, 0, 0)
		paint.isAntiAlias = true
		paint.style = Paint.Style.FILL
		canvas.drawCircle(cx, cy, radius, paint)
		// SRC_IN keeps bitmap pixels only inside the filled circle, leaving the corners
		// transparent.
		paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
		canvas.drawBitmap(bitmap, borderSize, borderSize, paint)
		paint.xfermode = null
		paint.style = Paint.Style.STROKE
		paint.color = borderColor
		// The stroke is centred on the radius, so with borderSize 4 it covers radius 48 to 52,
		// half over the photo and half in the added margin.
		paint.strokeWidth = borderSize
		canvas.drawCircle(cx, cy, radius, paint)
		return output
	}
}
