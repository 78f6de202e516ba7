/*
 * Serializable owner summary: user ID, photo URL and display name.
 */
package com.zoho.riq.routes.model

import java.io.Serializable

data class OwnerDetails(
    val userId: Long?,
    val photoUrl: String?,
    val displayName: String?
): Serializable
