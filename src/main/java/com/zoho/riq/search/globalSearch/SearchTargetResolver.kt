/*
 * Builds the list of modules a scoped search can target and gives values for ordering them.
 * allSearchTargets pairs the user's module menu IDs and names by position, then appends Routes and
 * Favorite Places entries when their IDs resolve through the modules meta. resolveScopedTarget
 * matches a typed label against that list. crmOrderIndex and bucketRank supply the sort keys. All
 * state is read from the main presenter and modules meta on each call, so nothing is cached here.
 */
package com.zoho.riq.search.globalSearch

import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants

object SearchTargetResolver {

    /**
     * Used when the meta lookup yields no ID, no module, or a blank name.
     */
    private const val ROUTES_LABEL_FALLBACK = "Routes"
    private const val FAVORITE_PLACES_LABEL_FALLBACK = "Favorite Places"

    fun placesLabel(): String =
        RIQStringsConstants.getInstance().PLACE_STOP_SUBTEXT

    // Module name from the modules meta, falling back to a fixed label when missing or blank.
    fun routesLabel(): String =
        MainPresenter.getModulesMetaPresenter()
            .getModId(Constants.DEF_MOD_ID_ROUTES)
            ?.let { MainPresenter.getModulesMetaPresenter().getModuleFor(it)?.moduleName?.takeIf { name -> name.isNotBlank() } }
            ?: ROUTES_LABEL_FALLBACK

    /**
     * Same lookup and fallback as routesLabel, applied to the Favorite Places default module.
     */
    fun favoritePlacesLabel(): String =
        MainPresenter.getModulesMetaPresenter()
            .getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
            ?.let { MainPresenter.getModulesMetaPresenter().getModuleFor(it)?.moduleName?.takeIf { name -> name.isNotBlank() } }
            ?: FAVORITE_PLACES_LABEL_FALLBACK

    fun allSearchTargets(
        includeRoutes: Boolean = true,
        includeFavoritePlaces: Boolean = true
    ): List<SearchTarget> {
        val mainActivity = MainActivity.mainPresenter
        val ids = mainActivity.customModulesMenuIDList
        val names = mainActivity.customModulesMenuNameList

        // Pairs each ID with the name at the same index; an ID beyond the end of the names list is
        // dropped, so 3 IDs and 2 names give 2 targets.
        val dynamic = ids.mapIndexedNotNull { index, moduleId ->
            val label = names.getOrNull(index) ?: return@mapIndexedNotNull null
            SearchTarget(moduleId = moduleId, label = label)
        }
        // Added only when requested and when the meta presenter resolves an ID for the Routes
        // module.
        val routesEntry = if (includeRoutes)
            MainPresenter.getModulesMetaPresenter()
                .getModId(Constants.DEF_MOD_ID_ROUTES)
                ?.let { SearchTarget(it, routesLabel(), isRoutesTarget = true) }
        else null
        val favoritePlacesEntry = if (includeFavoritePlaces)
            MainPresenter.getModulesMetaPresenter()
                .getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)
                ?.let { SearchTarget(it, favoritePlacesLabel(), isFavoritePlaceTarget = true) }
        else null

        // Built-ins follow the dynamic modules, with Routes placed before Favorite Places.
        return dynamic + listOfNotNull(routesEntry, favoritePlacesEntry)
    }

    // Position of the module in the user's modules list; modules not in the list sort last.
    fun crmOrderIndex(moduleId: Long): Int {
        // With IDs [10, 20], module 20 maps to 1, while module 30 maps to Int.MAX_VALUE.
        val idx = MainActivity.mainPresenter.customModulesMenuIDList.indexOf(moduleId)
        return if (idx >= 0) idx else Int.MAX_VALUE
    }

    /**
     * A lower rank means an earlier bucket; a target with both flags set ranks as Routes.
     */
    fun bucketRank(isRoutesTarget: Boolean, isFavoritePlaceTarget: Boolean): Int =
        when {
            isRoutesTarget -> 1
            isFavoritePlaceTarget -> 2
            else -> 0 // dynamic CRM card — first bucket
        }

    /**
     * Rebuilds the full list on each call and returns null when nothing matches. If two labels
     * match, ignoring case, the first in list order wins, so a dynamic module shadows a built-in
     * with the same name.
     */
    fun resolveScopedTarget(
        moduleLabel: String,
        includeRoutes: Boolean = true,
        includeFavoritePlaces: Boolean = true
    ): SearchTarget? =
        allSearchTargets(includeRoutes, includeFavoritePlaces)
            .firstOrNull { it.label.equals(moduleLabel, ignoreCase = true) }
}
