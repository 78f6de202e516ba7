/*
 * Hands out distinct display colours from a fixed pool of ten and maps each of those colours to
 * its map marker drawables. getNextColour removes and returns the lowest-index colour still in
 * exploreColoursList, and addColour puts a colour back so it can be handed out again. When the
 * pool is empty, a fixed fallback colour is returned instead. The two marker maps are keyed by
 * colour resource id, one giving street-map markers and the other satellite-map markers.
 */
package com.zoho.riq.util

import com.zoho.riq.R

class ExploreColourUtil {
    /**
     * The index sets the hand-out order; this mutable public list is the pool that getNextColour
     * and addColour share for each instance.
     */
    var exploreColoursList: ArrayList<ColourIndexModel> = arrayListOf(
        ColourIndexModel(R.color.explore_teal, 0),
        ColourIndexModel(R.color.explore_dark_blue, 1),
        ColourIndexModel(R.color.explore_magenta, 2),
        ColourIndexModel(R.color.explore_violet, 3),
        ColourIndexModel(R.color.explore_peach, 4),
        ColourIndexModel(R.color.explore_light_blue, 5),
        ColourIndexModel(R.color.explore_pink, 6),
        ColourIndexModel(R.color.explore_olive, 7),
        ColourIndexModel(R.color.explore_brown, 8),
        ColourIndexModel(R.color.explore_grape, 9),
    )

    private val colourVSstreetMarker = hashMapOf(
        R.color.explore_teal to R.drawable.marker_teal_dark,
        R.color.explore_dark_blue to R.drawable.marker_darkblue_dark,
        R.color.explore_magenta to R.drawable.marker_magenta_dark,
        R.color.explore_violet to R.drawable.marker_violet_dark,
        R.color.explore_peach to R.drawable.marker_peach_dark,
        R.color.explore_light_blue to R.drawable.marker_lightblue_dark,
        R.color.explore_pink to R.drawable.marker_pink_dark,
        R.color.explore_olive to R.drawable.marker_olive_dark,
        R.color.explore_brown to R.drawable.marker_brown_dark,
        R.color.explore_grape to R.drawable.marker_grape_dark,
    )

    private val colourVSsatelliteMarker = hashMapOf(
        R.color.explore_teal to R.drawable.marker_teal_black,
        R.color.explore_dark_blue to R.drawable.marker_darkblue_black,
        R.color.explore_magenta to R.drawable.marker_magenta_black,
        R.color.explore_violet to R.drawable.marker_violet_black,
        R.color.explore_peach to R.drawable.marker_peach_black,
        R.color.explore_light_blue to R.drawable.marker_lightblue_black,
        R.color.explore_pink to R.drawable.marker_pink_black,
        R.color.explore_olive to R.drawable.marker_olive_black,
        R.color.explore_brown to R.drawable.marker_brown_black,
        R.color.explore_grape to R.drawable.marker_grape_black,
    )

    /**
     * Index 100 sorts after all ten palette colours, and this colour has no entry in either marker
     * map.
     */
    private val defaultColour = ColourIndexModel(R.color.explore_default_blue, 100)

    fun getNextColour(): ColourIndexModel {
        // Sorting on every call restores index order after addColour appends to the end; e.g. with
        // 3 to 9 left in the pool, giving back index 1 makes the next call return 1 before 3.
        if (exploreColoursList.size > 1)
            exploreColoursList.sortBy { it.index }

        if (exploreColoursList.isNotEmpty()) {
            val colour = exploreColoursList[0]
            exploreColoursList.remove(colour)
            return colour
        } else
            return defaultColour
    }

    fun addColour(removedColour: ColourIndexModel) {
        // Nothing checks for duplicates, so a colour added twice can be handed out twice.
        exploreColoursList.add(removedColour)
    }

    /**
     * moduleColour must be one of the ten palette colour ids; any other id, the default colour
     * included, makes the lookup null and !! throws NullPointerException.
     */
    fun getStreetMarker(moduleColour: Int): Int {
        return colourVSstreetMarker.get(moduleColour)!!
    }

    fun getSatelliteMarker(moduleColour: Int): Int {
        return colourVSsatelliteMarker.get(moduleColour)!!
    }
}
