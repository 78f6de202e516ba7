/*
 * Shows a full-screen blocking overlay: a dimmed background image, a sign-out button in the
 * top-right corner and a centred state view whose Retry button reports back to the caller. Back
 * presses are swallowed, so the caller's retry, sign-out and feedback callbacks are the only ways
 * out. When the title equals the retry title, a retry click count is read from shared preferences,
 * raised on each retry and written back. Once that count reaches one, the feedback option appears.
 */
package com.zoho.riq.meta.retryMeta.view

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.zoho.riq.R
import com.zoho.riq.meta.retryMeta.common.DynamicStateView
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil

/**
 * titleText drives three choices: whether retries are counted, whether feedback can appear without
 * showFeedback, and which illustration is drawn. A showFeedback of true forces feedback on; null
 * or false leaves it to the click count.
 */
@Composable
fun RetryOverlayScreen(
    titleText: String? = null,
    descriptionText: String? = null,
    showFeedback: Boolean? = null,
    onRetry: () -> Unit,
    onSignOut: () -> Unit,
    onSendFeedback: () -> Unit
) {

    // Consume back presses so the overlay cannot be dismissed
    BackHandler {
        // The handler only logs, so while this overlay is composed a system back press triggers no
        // navigation.
        RouteIQLogger.log(
            0,
            "ShowComposePlanExpiredScreen",
            "Back button pressed in Compose - preventing navigation"
        )
    }

    // Keyed on titleText, so a new title re-reads the stored count, while rememberSaveable keeps
    // the value across configuration changes. For example, a stored value of 2 starts the count at
    // 2.
    var retryClickCount by rememberSaveable(titleText) {
        // Falls back to 0 when the preference has never been written.
        mutableIntStateOf(
            SharedPrefUtil.getInt(
                Constants.RETRY_OVERLAY_CLICK_COUNT_PREF_KEY,
                0
            )
        )
    }

    if (titleText == RIQStringsConstants.getInstance().RETRY_TITLE) {
        RouteIQLogger.log(
            0,
            "ShowRetryOverlayScreen",
            "RetryOverlayScreen initialized with title: $titleText, title: ${RIQStringsConstants.getInstance().RETRY_TITLE}, showFeedback: $showFeedback"
        )
    }

    // Example: with showFeedback null, the retry title and a count of 0, this is false; after one
    // retry the count is 1 and it becomes true. With any other title it stays false unless
    // showFeedback is true.
    val shouldShowFeedback =
        showFeedback == true || (titleText == RIQStringsConstants.getInstance().RETRY_TITLE  && retryClickCount >= 1)

    // Runs on every recomposition, so this line repeats each time the count changes.
    RouteIQLogger.log(
        0,
        "ShowRetryOverlayScreen",
        "RetryOverlayScreen displayed with title: $titleText, showFeedback: $showFeedback, retryClickCount: $retryClickCount, shouldShowFeedback: $shouldShowFeedback"
    )


    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = R.drawable.retry_background),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // A 40% black scrim over the image keeps the centred content readable.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)))
        // statusBarsPadding keeps the sign-out button below the status bar before the extra 28dp
        // inset.
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(top = 28.dp, end = 28.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // clickable comes after the circular background, so the whole 40dp circle is the tap
            // target.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .shadow(
                        elevation = 14.dp,
                        shape = CircleShape,
                        ambientColor = Color.Black.copy(alpha = 0.2f),
                        spotColor = Color.Black.copy(alpha = 0.2f)
                    )
                    .background(Color.White, shape = CircleShape)
                    .clickable(onClick = onSignOut),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.riq_signout_icon),
                    contentDescription = "Sign Out",
                    modifier = Modifier.size(25.dp),
                    tint = Color.Red
                )
            }
        }
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(top = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the exact retry title gets the API-failure illustration; every other title,
            // null included, gets the no-internet one.
            val errorId =
                if (titleText == RIQStringsConstants.getInstance().RETRY_TITLE) {
                    R.drawable.api_failure_illustration
                } else {
                    R.drawable.no_internet_retry_illustration
                }
            DynamicStateView(
                title = titleText.toString(),
                descriptionText = descriptionText.toString(),
                primaryButtonText = RIQStringsConstants.getInstance().RETRY,
                showFeedback = shouldShowFeedback,
                onPrimaryButtonTap = {
                    if (titleText == RIQStringsConstants.getInstance().RETRY_TITLE) {
                        RouteIQLogger.log(
                            0,
                            "ShowRetryOverlayScreen",
                            "Retry button clicked - incrementing retryClickCount. Current count: $retryClickCount"
                        )
                        // Raising the state triggers recomposition, so feedback shows right after
                        // the first counted retry. The value is saved before onRetry runs, and
                        // nothing in this composable resets it, so it carries across later
                        // showings.
                        retryClickCount++
                        SharedPrefUtil.put(
                            Constants.RETRY_OVERLAY_CLICK_COUNT_PREF_KEY,
                            retryClickCount
                        )
                    }
                    onRetry()
                },
                onFeedbackTap = onSendFeedback,
                illustrationResId = errorId
            )
        }
    }
}
