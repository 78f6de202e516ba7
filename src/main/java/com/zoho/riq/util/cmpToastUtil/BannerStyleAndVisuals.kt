/*
 * Maps each BannerStyle to the colours, border, icons, padding and corner radius a banner is drawn
 * with. It also provides a BannerConfig factory that takes a plain message string. visuals() reads
 * colour resources, so it must run inside composition. The factory fills in a fresh random id and
 * wraps the text before handing off to the BannerConfig that takes an annotated message.
 */
package com.zoho.riq.util.cmpToastUtil

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zoho.riq.R
import java.util.UUID

@Composable
fun BannerStyle.visuals(): BannerVisuals = when (this) {
    // INFO is the only style with a trailing info icon; a transparent border colour draws no
    // border.
    BannerStyle.INFO -> BannerVisuals(
        backgroundColor = colorResource(R.color.bg_bannerColor),
        contentColor = Color.White,
        borderColor = Color.Transparent,
        leadingIcon = null,
        trailingIcon = ComposableSingletonsBannerStyleAndVisuals.infoIconWhite20,
        outerPadding = PaddingValues(0.dp),
        cornerRadius = 0.dp
    )

    // WARNING is the only light style: white background, dark grey text, a riq_orange_color
    // border, left-aligned text, and 8 dp rounded corners inside 12/8 dp outer padding.
    BannerStyle.WARNING -> BannerVisuals(
        backgroundColor = Color.White,
        contentColor = Color(0xFF444444),
        textAlign = TextAlign.Left,
        borderColor = colorResource(R.color.riq_orange_color),
        leadingIcon = ComposableSingletonsBannerStyleAndVisuals.warningIcon24,
        trailingIcon = null,
        outerPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        cornerRadius = 8.dp
    )

    // PROGRESS and ALERT produce identical visuals: edge to edge, square, and without icons.
    BannerStyle.PROGRESS -> BannerVisuals(
        backgroundColor = colorResource(R.color.bg_bannerColor),
        contentColor = Color.White,
        borderColor = Color.Transparent,
        leadingIcon = null,
        trailingIcon = null,
        outerPadding = PaddingValues(0.dp),
        cornerRadius = 0.dp
    )

    BannerStyle.ALERT -> BannerVisuals(
        backgroundColor = colorResource(R.color.bg_bannerColor),
        contentColor = Color.White,
        borderColor = Color.Transparent,
        leadingIcon = null,
        trailingIcon = null,
        outerPadding = PaddingValues(0.dp),
        cornerRadius = 0.dp
    )

    // PLAIN keeps the square edges but adds a small leading info icon and inset padding.
    BannerStyle.PLAIN -> BannerVisuals(
        backgroundColor = colorResource(R.color.bg_bannerColor),
        contentColor = Color.White,
        borderColor = Color.Transparent,
        leadingIcon = ComposableSingletonsBannerStyleAndVisuals.infoIconWhite18,
        trailingIcon = null,
        outerPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        cornerRadius = 0.dp
    )
}

fun BannerConfig(
    id: String = UUID.randomUUID().toString(),
    message: String,
    style: BannerStyle = BannerStyle.INFO,
    isDismissable: Boolean = true,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    onInfoClick: (() -> Unit)? = null,
    linkLabel: String? = null,
    onLinkClick: (() -> Unit)? = null
): BannerConfig {
    // The message is plain text with no spans, so it renders unstyled.
    val formattedMessage = buildAnnotatedString { append(message) }
    return BannerConfig(id, formattedMessage, style, isDismissable, actionLabel, onAction, onInfoClick, linkLabel, onLinkClick)
}
