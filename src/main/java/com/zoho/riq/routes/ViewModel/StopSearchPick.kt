package com.zoho.riq.routes.ViewModel

import com.zoho.riq.main.model.Records

// A picked record tied to its request token, plus optional location metadata
// (how the coordinates were picked, and how accurate).
data class StopSearchPick(
    val requestToken: String,
    val record: Records,
    val locationPickSource: String? = null,
    val locationAccuracyMeters: Double? = null,
)
