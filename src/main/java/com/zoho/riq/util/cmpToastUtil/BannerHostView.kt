/*
 * Shows the banner published by a BannerToastManager, sliding it in from above and back out, and
 * opens a detail alert when the banner's info action is tapped. A null config from the manager
 * hides the banner, and dismiss and height changes are reported back to the manager. The
 * showDetailAlert flag links the wrapped info click to a one-shot alert launch.
 */
package com.zoho.riq.util.cmpToastUtil

import android.app.Activity
import android.content.DialogInterface
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants

@Composable
fun BannerHostView(manager: BannerToastManager, infoAlertMessage: String, modifier: Modifier = Modifier) {
    // Set by the wrapped info click and cleared only by the alert's positive button.
    val showDetailAlert = remember { mutableStateOf(false) }

    val rawConfig by manager.currentBannerConfig.collectAsState()

    // Runs the banner's own info handler, then opens the detail alert
    val wrappedConfig = remember(rawConfig) {
        rawConfig?.let { config ->
            config.copy(onInfoClick = { config.onInfoClick?.invoke(); showDetailAlert.value = true })
        }
    }
    // Keeps the last shown banner so its content can still render while it animates out.
    val lastConfig = remember { mutableStateOf(wrappedConfig) }
    // Only non-null configs are recorded, so when the manager emits null the previous banner stays
    // in place for the exit animation.
    if (wrappedConfig != null) lastConfig.value = wrappedConfig

    val bannerOpeningAnimation = remember { { fullHeight: Int -> -fullHeight } }
    // The offset is minus the full height, so a 120 px banner starts 120 px above its resting
    // place.
    val opening = slideInVertically(initialOffsetY = bannerOpeningAnimation) + fadeIn()

    val bannerClosingAnimation = remember { { fullHeight: Int -> -fullHeight } }
    val closing = slideOutVertically(targetOffsetY = bannerClosingAnimation) + fadeOut()

    // Visibility follows the live config, while the content reads lastConfig.
    AnimatedVisibility(
        visible = wrappedConfig != null,
        modifier = modifier,
        enter = opening,
        exit = closing,
    ) {
        lastConfig.value?.let { config ->
            val dismissBanner = remember(manager, config) { { manager.hideBanner(config.id) } }
            val updateHeight = remember(manager) { { height: Dp -> manager.updateActiveBannerHeight(height) } }

            BannerView(config = config, onDismiss = dismissBanner, onHeightChanged = updateHeight)
        }
    }

    if (showDetailAlert.value) {
        val onDialogDismiss = remember { { showDetailAlert.value = false } }
        // With a Unit key this launches once each time the flag turns true; after the flag resets,
        // the next tap launches it again.
        LaunchedEffect(Unit) { showInfoAlert(infoAlertMessage, onDialogDismiss) }
    }
}

internal fun showInfoAlert(infoAlertMessage: String, onDismiss: () -> Unit) {
    RIQAlertDialogUtil.getInstance(
        MainActivity.mainInstance as Activity
    ).showAlertDialog(
        object : RIQAlertDialogUtil.onClickListener {
            override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
                dialogInterface.dismiss()
                // Clearing the flag lets a later info tap open the alert again.
                onDismiss()
            }

            override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
                // This does not call onDismiss, so showDetailAlert stays true.
                dialogInterface.dismiss()
            }
        },
        "",
        infoAlertMessage,
        RIQStringsConstants.getInstance().OKAY,
        null,
        null,
        false
    )
}
