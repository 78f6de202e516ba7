package com.zoho.riq.meta.usersMeta.model

import java.io.Serializable

/**
 * Represents the metadata about a user.
 * This class holds information related to a user, such as their display name,
 * email, time zone, role, status, and administrative status.
 *
 * @property user_displayName Display name of the user.
 * @property userID Unique identifier for the user.
 * @property user_emailID Email address of the user.
 * @property roleName Name of the role associated with the user.
 * @property user_photoUrl URL to the user's profile photo.
 * @property user_roleId ID of the user's role.
 * @property user_status Current status of the user.
 * @property user_timezoneOffset Time zone offset string.
 * @property user_zuid Zoho unique user identifier for the user.
 * @property user_time_zone_offset_in_millis Time zone offset of the user's account in milliseconds.
 * @property uset_tz_offset_hm Time zone offset in "hh:mm" string format.
 * @property userTZId The time zone region ID of the user.
 * @property lang The language code for the user's selected locale.
 * @property isAdmin Boolean flag indicating whether the user has administrative privileges.
 */
class UsersMeta(
    var user_displayName: String?,
    var userID: Long?,
    var user_emailID: String,
    var roleName: String,
    var user_photoUrl: String?,
    var user_roleId: Long?,
    var user_status: String?,
    var user_timezoneOffset: String?,
    var user_zuid: Long?,
    var user_time_zone_offset_in_millis: Long?,
    var uset_tz_offset_hm: String?,
    var userTZId: String?,
    var lang:String?
) : Serializable {

    // Flag to check if the user is an admin
    var isAdmin:Boolean = false
}
