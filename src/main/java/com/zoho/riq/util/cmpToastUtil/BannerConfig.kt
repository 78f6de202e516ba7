/*
 * Holds one banner's settings: message, style, whether it can be dismissed, and optional action,
 * info and link labels and callbacks.
 */
package com.zoho.riq.util.cmpToastUtil

import androidx.compose.ui.text.AnnotatedString

import java.util.UUID

/**
 * The id defaults to a random UUID, so two configs with equal content still differ.
 */
data class BannerConfig(
    val id: String = UUID.randomUUID().toString(),
    val message: AnnotatedString,
    val style: BannerStyle = BannerStyle.INFO,
    val isDismissable: Boolean = true,
    val actionLabel: String? = null,
    val onAction: (() -> Unit)? = null,
    val onInfoClick: (() -> Unit)? = null,
    val linkLabel: String? = null,
    val onLinkClick: (() -> Unit)? = null
)
