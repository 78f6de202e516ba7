/*
 * Subclassing Gson's TypeToken captures JSONObject as a type that can be inspected at runtime.
 */
package com.zoho.riq.main.presenter

import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class JsonObjectTypeToken : TypeToken<JSONObject>()
