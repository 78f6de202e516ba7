/*
 * Captures the full generic type ArrayList of nullable Records, so Gson keeps the element type.
 */
package com.zoho.riq.routes.view

import com.google.gson.reflect.TypeToken
import com.zoho.riq.main.model.Records

import java.util.ArrayList

class RIQCreateRouteFragmentIsUpdateButtonEnabledRecordsListType1 : TypeToken<ArrayList<Records?>?>()
