/*
 * Bundles a marker's module ID, colour, character, and street, satellite and selected icons.
 */
package com.zoho.riq.main.model

import com.zoho.riq.util.ColourIndexModel

data class ExploreMarker(var moduleID: Long, var colourIndex: ColourIndexModel, var streetIcon: Int, var satelliteIcon: Int, var selectedStreetIcon: Int, var selectedSatelliteIcon: Int, var markerChar: String)
