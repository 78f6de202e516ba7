/*
 * Gson type token that keeps the nullable JSONObject type for reflective deserialization.
 */
package com.zoho.riq.routes.view

import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class RIQCreateRouteFragmentIsUpdateButtonEnabledJsonobjType1 : TypeToken<JSONObject?>()
