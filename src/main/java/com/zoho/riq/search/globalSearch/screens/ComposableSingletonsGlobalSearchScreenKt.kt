/*
 * Prebuilt composable lambdas for the global search screen: list headers for favorites and stops,
 * a favorites header with a loading spinner, and back, close and current-location icons. Each
 * lambda is stored once as a property of this object, so every caller gets the same instance.
 * Header lambdas take LazyItemScope as receiver, while icon lambdas take none. Header text comes
 * from RIQStringsConstants and is uppercased each time it composes.
 */
package com.zoho.riq.search.globalSearch.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.zoho.riq.R
import com.zoho.riq.util.RIQStringsConstants

/**
 * Singleton composable lambdas used by the global search screen.
 */
object ComposableSingletonsGlobalSearchScreenKt {
    /**
     * Favorites header shown together with a progress indicator, as opposed to
     * favoritesHeaderItem, which shows the header alone.
     */
    val favoritesHeaderLoadingItem: @Composable LazyItemScope.() -> Unit = {
        // FAVORITES header followed by a centered loading indicator
        SectionHeader(
            RIQStringsConstants.getInstance().CATEGORY_FAVORITES.uppercase(),
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The full-width Box with 16dp padding and Center alignment centers the spinner
            // horizontally.
            CircularProgressIndicator(
                color = colorResource(R.color.riqBlueHighlight),
            )
        }
    }

    /**
     * Same uppercased favorites label as the loading variant, without the spinner.
     */
    val favoritesHeaderItem: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(
            RIQStringsConstants.getInstance().CATEGORY_FAVORITES.uppercase(),
        )
    }

    /**
     * Stops header, built the same way as the favorites header.
     */
    val stopsHeaderItem: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(
            RIQStringsConstants.getInstance().STOPS.uppercase(),
        )
    }

    /**
     * A null contentDescription gives accessibility services no label for this image.
     */
    val backIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.rq_back_icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
    }

    /**
     * Drawn at 16dp, smaller than the 20dp back icons.
     */
    val closeIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.rq_close_grey),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * Colored through Icon's tint parameter from grey_dark.
     */
    val currentLocationIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.riq_current_location_icon),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = colorResource(R.color.grey_dark),
        )
    }

    /**
     * Same drawable and 20dp size as backIcon, with a white ColorFilter tint applied.
     */
    val backIconWhite: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.rq_back_icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(colorResource(R.color.white)),
        )
    }
}
