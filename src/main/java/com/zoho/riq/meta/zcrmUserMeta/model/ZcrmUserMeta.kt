/*
 * Serializable holder of a nullable redirect URL, null by default, and a required boolean flag.
 */
package com.zoho.riq.meta.zcrmUserMeta.model

import java.io.Serializable

class ZcrmUserMeta(
    var redirecturl: String? = null,
    var isZcrm_user: Boolean
) : Serializable
