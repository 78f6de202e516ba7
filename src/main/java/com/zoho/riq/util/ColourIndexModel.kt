package com.zoho.riq.util

/**
 * A palette colour resource and its position in the explore palette; the index orders the free
 * colours in ExploreColourUtil.
 */
data class ColourIndexModel(val colour: Int, val index: Int)
