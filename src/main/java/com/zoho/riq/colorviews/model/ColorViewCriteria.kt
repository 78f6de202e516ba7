package com.zoho.riq.colorviews.model

import org.json.JSONObject

/**
 * Represents a single criterion within a color view.
 *
 * This data class holds all the necessary information for a criterion, including its
 * comparison logic, the value to compare against, and the color to apply if the criterion is met.
 *
 * @property comparator [String?] The [String] for the comparison operator of the criterion.
 * @property criteriaID [String?] The [String] of the unique identifier for the criterion.
 * @property displayName [String?] The [String] shown as the name of the criterion.
 * @property value The [String?] representing the value to compare against
 *                 (e.g., "_CRMQ_REC_INNER_RES", "_CRMQ_REC_OUTER_RES").
 * @property colorCode [String?] The [String] representing the color to apply, typically a hex code string
 *                    (e.g., "#FF0000").
 * @property userInfo [JSONObject?] A [JSONObject?] containing user-related information associated with this
 *                   criterion (e.g., user ID, name).
 * @property position The [Int?] position of the criterion in a list, typically used for ordering or
 *                   display purposes.
 */
data class ColorViewCriteria(val comparator: String?,
                                      val criteriaID: String?,
                                      val displayName: String?,
                                      val value: String?,
                                      val colorCode: String?,
                                      val userInfo: JSONObject?,
                                      val position: Int?)
