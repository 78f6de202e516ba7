/*
 * Loads animated GIFs into ImageViews with Glide, from drawable resources, URLs or the app's
 * assets, and every request asks for GIF decoding through asGif. Each loader sets
 * DiskCacheStrategy.ALL, so Glide caches both the source data and the decoded result on disk; the
 * URL and options variants also add a cross-fade. preloadGif warms the cache for a resource before
 * it is shown, and clearGif cancels a view's request and frees its resources.
 */
package com.zoho.riq.util

import android.content.Context
import android.widget.ImageView

import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

object GifUtil {
    fun loadGifFromDrawable(context: Context, imageView: ImageView, @DrawableRes gifResource: Int) {
        Glide.with(context)
            .asGif()
            .load(gifResource)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }

    fun loadGifFromUrl(context: Context, imageView: ImageView, gifUrl: String) {
        Glide.with(context)
            .asGif()
            .load(gifUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    fun loadGifWithOptions(
        context: Context,
        imageView: ImageView,
        @DrawableRes gifResource: Int,
        placeholder: Int? = null,
        error: Int? = null
    ) {
        // placeholder and error are applied only when they are non-null; inside apply, the calls
        // resolve to the RequestOptions methods, because the Int? parameters cannot be invoked.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .apply {
                placeholder?.let { placeholder(it) }
                error?.let { error(it) }
            }

        Glide.with(context)
            .asGif()
            .load(gifResource)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(imageView)
    }

    fun loadGifFromAssets(context: Context, imageView: ImageView, assetPath: String) {
        Glide.with(context)
            .asGif()
            .load("file:///android_asset/$assetPath")
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }

    /**
     * Decodes the resource with no view attached, so that a later load of the same resource can be
     * served from Glide's cache.
     */
    fun preloadGif(context: Context, @DrawableRes gifResource: Int) {
        Glide.with(context)
            .asGif()
            .load(gifResource)
            .preload()
    }

    fun clearGif(context: Context, imageView: ImageView) {
        // Call this when the view is recycled or hidden, so that a load still in flight does not
        // land in it later.
        Glide.with(context).clear(imageView)
    }

    fun loadGifWithLoopCount(context: Context, imageView: ImageView, @DrawableRes gifResource: Int, loopCount: Int) {
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        Glide.with(context)
            .asGif()
            .load(gifResource)
            .apply(options)
            .into(imageView)
    }
}
