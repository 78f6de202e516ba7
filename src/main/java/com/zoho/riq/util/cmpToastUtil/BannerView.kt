/*
 * Draws a single-row banner in Compose from a BannerConfig. The style's visuals supply colors,
 * padding, corner shape, text alignment and optional icons, while the config supplies the message,
 * link, action, info and dismiss behavior. Left to right, the row shows the leading icon, the
 * message, an optional action button, then either a progress spinner or the trailing icon, and
 * finally the close button. The outer box reports its laid-out height through onHeightChanged. For
 * alert-style dismissible banners, the close button stays hidden for ten seconds per banner id.
 */
package com.zoho.riq.util.cmpToastUtil

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.zoho.riq.R
import kotlinx.coroutines.delay

/**
 * Renders a banner entirely in Compose.
 *
 * Callers provide content and behavior through [config], and this composable only
 * handles presentation plus local alert auto-dismiss state.
 */
@Composable
fun BannerView(
    config: BannerConfig,
    onDismiss: () -> Unit = {},
    onHeightChanged: ((Dp) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val visuals = config.style.visuals()
    val density = LocalDensity.current
    // A transparent border color means no border, so the border modifier is skipped entirely
    // rather than drawn invisibly.
    val hasBorder = visuals.borderColor != Color.Transparent
    val bannerShape = RoundedCornerShape(visuals.cornerRadius)
    // The height callback comes after the outer padding, so the reported height excludes that
    // padding. It can fire on every layout pass, not only when the height changes. For example,
    // 120 px at density 2.0 is reported as 60 dp.
    val containerModifier = modifier
        .fillMaxWidth()
        .padding(visuals.outerPadding)
        .onGloballyPositioned { coordinates ->
            onHeightChanged?.invoke(with(density) { coordinates.size.height.toDp() })
        }

    Box(
        modifier = containerModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The background is applied before the inner padding added on the Row, so that padding
        // stays inside the colored shape.
        val backgroundModifier = Modifier
            .fillMaxWidth()
            .background(visuals.backgroundColor, bannerShape)
            .then(
                if (hasBorder) {
                    // The border reuses the background's shape so its rounded corners line up with
                    // the fill.
                    Modifier.border(1.5.dp, visuals.borderColor, bannerShape)
                } else {
                    Modifier
                }
            )

        Row(
            modifier = backgroundModifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The gap after the leading icon is added only when an icon exists, so there is no
            // stray leading space.
            visuals.leadingIcon?.let { icon ->
                icon()
                Spacer(modifier = Modifier.width(8.dp))
            }

            // In both branches weight(1f) makes the message take whatever width the fixed-size
            // siblings leave.
            if (config.linkLabel != null) {
                // Only the message's plain text is passed here, so any span styling on it is not
                // carried into the link variant. A missing onLinkClick becomes a no-op.
                BannerHyperlinkText(
                    modifier = Modifier.weight(1f),
                    textMessage = config.message.text,
                    labelText = config.linkLabel,
                    alignStart = visuals.textAlign,
                    textColor = visuals.contentColor,
                    onLinkClick = config.onLinkClick ?: {}
                )
            } else {
                Text(
                    text = config.message,
                    modifier = Modifier.weight(1f),
                    color = visuals.contentColor,
                    fontSize = 13.sp,
                    fontFamily = FontFamily(Font(R.font.roboto_regular)),
                    textAlign = visuals.textAlign,
                    lineHeight = 16.sp
                )
            }

            // The button appears only when both a label and a handler are set; a label alone
            // renders nothing.
            if (config.actionLabel != null && config.onAction != null) {
                Spacer(modifier = Modifier.width(8.dp))
                Button(
                    onClick = config.onAction,
                    modifier = Modifier.height(26.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = when (config.style) {
                            // Warning and alert banners get a filled bg_bannerColor button with
                            // white text, while every other style uses the inverse.
                            BannerStyle.WARNING, BannerStyle.ALERT -> colorResource(R.color.bg_bannerColor)
                            else -> Color.White
                        },
                        contentColor = when (config.style) {
                            BannerStyle.WARNING, BannerStyle.ALERT -> Color.White
                            else -> colorResource(R.color.bg_bannerColor)
                        }
                    ),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp)
                ) {
                    Text(
                        text = config.actionLabel,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = FontFamily(Font(R.font.roboto_regular))
                    )
                }
            }

            // Progress style replaces the trailing icon with a spinner, so onInfoClick has no
            // effect there. The 0 dp spacer adds no visible gap.
            if (config.style == BannerStyle.PROGRESS) {
                Spacer(modifier = Modifier.width(0.dp))
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = visuals.contentColor,
                    strokeWidth = 2.dp
                )
            } else {
                visuals.trailingIcon?.let { trailingIcon ->
                    Spacer(modifier = Modifier.width(8.dp))
                    val infoClick = config.onInfoClick
                    // With an info handler, the icon is wrapped in a 32 dp clickable target;
                    // without one, it is drawn as plain, non-clickable content.
                    if (infoClick != null) {
                        IconButton(
                            onClick = infoClick,
                            modifier = Modifier.size(32.dp)
                        ) {
                            trailingIcon()
                        }
                    } else {
                        trailingIcon()
                    }
                }
            }

            if (config.isDismissable) {
                // Alert banners show the dismiss button only after a 10 second delay.
                var showDismiss by remember(config.id, config.style) { mutableStateOf(config.style != BannerStyle.ALERT) }
                if (config.style == BannerStyle.ALERT) {
                    // The effect is keyed on id, so a new id restarts the ten-second wait. The
                    // delay is cancelled if the banner leaves composition first.
                    LaunchedEffect(config.id) {
                        delay(10_000)
                        showDismiss = true
                    }
                }
                if (showDismiss) {
                    Spacer(modifier = Modifier.width(4.dp))
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.size(32.dp)
                    ) {
                        // The close icon is tinted with the content color so it matches the
                        // banner's text.
                        Image(
                            painter = painterResource(R.drawable.rq_ic_close_white),
                            contentDescription = "Dismiss",
                            modifier = Modifier.size(24.dp),
                            colorFilter = ColorFilter.tint(visuals.contentColor)
                        )
                    }
                }
            }
        }
    }
}
