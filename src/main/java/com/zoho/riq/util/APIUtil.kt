/*
 * Builds the string-to-string parameter maps used for portal, record, route, view, search and
 * check-in requests. Each method creates a new HashMap and stores argument values under keys. Most
 * keys come from Constants; a few are literals or strings the caller passes in. Numbers, booleans,
 * JSON values and lists are turned into text with toString. Methods differ in which keys they
 * fill, and in whether a nullable argument is left out or written as the text "null". Apart from
 * the public TAG string the object keeps no state, so calls need no set order and each returned
 * map belongs only to its caller.
 */
package com.zoho.riq.util

import org.json.JSONArray
import org.json.JSONObject

object APIUtil {
    var TAG:String = "APIUtil"

    /**
     * Returns a new empty map that no other call shares, so the caller can add its own entries
     * freely.
     */
    fun getPostParams(): HashMap<String, String> {
        return HashMap()
    }

    /**
     * Overload resolution picks this version for any two String arguments. The first must be the
     * org name and the second the portal name; swapping them compiles but stores each value under
     * the other key.
     */
    fun getPostParams(orgName: String, portalName: String): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.ORG_NAME, orgName)
        params.put(Constants.PORTAL_NAME, portalName)

        return params
    }

    /**
     * orgId is nullable and goes through toString on a nullable receiver, so a null id is stored
     * as the text "null" rather than left out. For example, (null, "p", "o") gives ORG_ID="null".
     * A call with (Long, String, Long) resolves to the viewId overload further down instead.
     */
    fun getPostParams(orgId: Long?, portalName:String, orgName: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.ORG_ID, orgId.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.ORG_NAME, orgName)

        return params
    }

    /**
     * A call getPostParams(null) resolves here, because a null literal cannot match the
     * String-only overload. It produces a single ORG_ID entry of "null"; an id of 42 gives "42".
     */
    fun getPostParams(orgId: Long?): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.ORG_ID, orgId.toString())

        return params
    }

    /**
     * Single PORTAL_NAME entry; the non-null String parameter keeps it apart from the Long?
     * overload above.
     */
    fun getPostParams(portalName: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)

        return params
    }

    /**
     * Two entries: portalName under PORTAL_NAME and metric under METRIC_SYSTEM.
     */
    fun getPostParams(portalName: String, metric: String, i: Int): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.METRIC_SYSTEM, metric)

        return params
    }

    /**
     * Each index is written only when it is non-null, and the key is otherwise absent, not empty
     * or "null". So (p, null, 20, t) yields three keys, including TO_INDEX="20" but no FROM_INDEX.
     * PORTAL_NAME and RIQ_TYPE are always present.
     */
    fun getPostParams(
        portalName: String,
        fromIndex: Int?,
        toIndex: Int?,
        type: String
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RIQ_TYPE, type)
        if(fromIndex != null)
            params.put(Constants.FROM_INDEX, fromIndex.toString())
        if(toIndex != null)
            params.put(Constants.TO_INDEX, toIndex.toString())

        return params
    }

    /**
     * filterID is sent under VIEW_ID. The sort field, sort order and owner filter are each added
     * only when non-null, so with all three null the map holds four entries. The sort field and
     * order are checked separately, so one can be sent without the other.
     */
    fun getPostParamsRouteRecordsGet(
        portalName: String,
        fromIndex: Int,
        toIndex: Int,
        filterID: Long,
        sortByFieldId: Long?,
        sortByOrder: String?,
        ownerFilterId: Long?
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.VIEW_ID, filterID.toString())
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())

        if (sortByFieldId != null) {
            params.put(Constants.SORT_BY_FIELD_ID, sortByFieldId.toString())
        }
        if (sortByOrder != null) {
            params.put(Constants.SORT_BY_ORDER, sortByOrder)
        }
        if(ownerFilterId != null) {
            params.put(Constants.OWNER_FILTER_ID, ownerFilterId.toString())
        }

        return params
    }

    /**
     * This differs from the (Long?, String) overload below only in argument order. (portal, id)
     * stores the id under RECORD_ID, while (id, portal) stores it under MODULE_ID. A null recordID
     * becomes the text "null".
     */
    fun getPostParams(portalName: String, recordID: Long?): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.PORTAL_NAME, portalName)

        return params
    }

    /**
     * The list is written with ArrayList.toString, which joins elements as "[a, b]" with a comma
     * and space and no quotes, so ["11","12"] is sent as "[11, 12]". getPostParamsDiaryPolyline
     * also fills RECORDIDS but takes a ready-made string instead.
     */
    fun getPostParams(
        portalName: String,
        recordIDs: ArrayList<String>
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.RECORDIDS, recordIDs.toString())
        params.put(Constants.PORTAL_NAME, portalName)

        return params
    }

    /**
     * See the (String, Long?) overload above; here a null moduleId becomes "null" under MODULE_ID.
     */
    fun getPostParams(moduleId: Long?, portalName: String): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.PORTAL_NAME, portalName)

        return params
    }

    /**
     * The new name goes under META_NAME, the same key several search overloads use for query text.
     */
    fun getPostParamsRouteRename(portalName: String, recordID: Long?, name: String): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.META_NAME, name)

        return params
    }

    /**
     * Positions are written as decimal text, so moving from 2 to 5 sends FROM_POSITION="2" and
     * TO_POSITION="5". Nothing here checks that they differ or lie in range. The map has five
     * entries.
     */
    fun getPostParams(
        portalName: String,
        recordID: Long,
        fromPosition: Int,
        toPosition: Int,
        waypointAction: String,
        moduleId: Long
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_POSITION, fromPosition.toString())
        params.put(Constants.TO_POSITION, toPosition.toString())
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)

        return params
    }

    /**
     * The paging tokens are exclusive. previousPageToken wins when both are non-null,
     * nextPageToken is used only when the previous one is null, and neither key appears when both
     * are null. For ("a", "b") only PREVIOUS_PAGE_TOKEN="a" is sent.
     */
    fun getPostParamsForRecordsFetch(
        portalName: String,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        viewId: Long,
        previousPageToken: String?,
        nextPageToken: String?
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.VIEW_ID, viewId.toString())
        if(previousPageToken != null)
            params.put(Constants.PREVIOUS_PAGE_TOKEN, previousPageToken)
        else if(nextPageToken != null)
            params.put(Constants.NEXT_PAGE_TOKEN, nextPageToken)

        return params
    }

    /**
     * Unlike the overload above, this one keeps the two ids apart: filterId goes under
     * VIEW_FILTER_ID and viewId under VIEW_ID. Its eight parameters, in a different order, keep it
     * distinct from that seven-parameter version. Token handling is the same previous-over-next
     * rule.
     */
    fun getPostParamsForRecordsFetch(
        portalName: String,
        fromIndex: Int,
        toIndex: Int,
        filterId: Long,
        viewId: Long,
        moduleId: Long,
        previousPageToken: String?,
        nextPageToken: String?
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.VIEW_FILTER_ID, filterId.toString())
        params.put(Constants.VIEW_ID, viewId.toString())
        params.put(Constants.MODULE_ID, moduleId.toString())
        if(previousPageToken != null)
            params.put(Constants.PREVIOUS_PAGE_TOKEN, previousPageToken)
        else if(nextPageToken != null)
            params.put(Constants.NEXT_PAGE_TOKEN, nextPageToken)

        return params
    }

    /**
     * Here filterId is stored under VIEW_ID, not VIEW_FILTER_ID. The sort field and order are
     * required, so every map has seven entries, or eight when a token is given.
     */
    fun getPostParamsForRecordsFetch(
        portalName: String,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        filterId: Long,
        sortByFieldId: Long,
        sortByOrder: String,
        previousPageToken: String?,
        nextPageToken: String?
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.VIEW_ID, filterId.toString())
        params.put(Constants.SORT_BY_FIELD_ID, sortByFieldId.toString())
        params.put(Constants.SORT_BY_ORDER, sortByOrder)
        if(previousPageToken != null)
            params.put(Constants.PREVIOUS_PAGE_TOKEN, previousPageToken)
        else if(nextPageToken != null)
            params.put(Constants.NEXT_PAGE_TOKEN, nextPageToken)

        return params
    }

    /**
     * Same keys as the sorted record fetch but without module id or paging tokens; filterId again
     * goes under VIEW_ID.
     */
    fun getPostParamsRoutesSort(
        portalName: String,
        fromIndex: Int,
        toIndex: Int,
        filterId: Long,
        sortByFieldId: Long,
        sortByOrder: String
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.VIEW_ID, filterId.toString())
        params.put(Constants.SORT_BY_FIELD_ID, sortByFieldId.toString())
        params.put(Constants.SORT_BY_ORDER, sortByOrder)

        return params
    }

    /**
     * Coordinates are written with Double.toString. So 12.5 becomes "12.5", but a magnitude below
     * 1e-3 switches to exponent form such as "1.0E-4". Seven entries in all, with filterId under
     * VIEW_ID.
     */
    fun getPostParamsNearMe(
        portalName: String,
        moduleId: Long,
        filterId: Long,
        fromIndex: Int,
        toIndex: Int,
        srcLat: Double,
        srcLon: Double
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.VIEW_ID, filterId.toString())
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.SOURCE_LAT, srcLat.toString())
        params.put(Constants.SOURCE_LON, srcLon.toString())

        return params
    }

    /**
     * Adds the required sort field and order to the seven near-me keys, giving nine entries.
     */
    fun getPostParamsNearMeSort(
        portalName: String,
        moduleId: Long,
        filterId: Long,
        fromIndex: Int,
        toIndex: Int,
        srcLat: Double,
        srcLon: Double,
        sortByFieldId: Long,
        sortByOrder: String
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.VIEW_ID, filterId.toString())
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.SOURCE_LAT, srcLat.toString())
        params.put(Constants.SOURCE_LON, srcLon.toString())
        params.put(Constants.SORT_BY_FIELD_ID, sortByFieldId.toString())
        params.put(Constants.SORT_BY_ORDER, sortByOrder)


        return params
    }

    /**
     * Shares the getPostParamsNearMe name but carries no location or paging. It sends only the
     * portal and filterId, the latter under VIEW_ID.
     */
    fun getPostParamsNearMe(
        portalName: String,
        filterId: Long
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.VIEW_ID, filterId.toString())

        return params
    }

    /**
     * The date text is passed through as given; nothing here checks or converts its format.
     */
    fun getPostParamsDiary(
        portalName: String,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        filterId: Long,
        date: String
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.VIEW_ID, filterId.toString())
        params.put(Constants.DATE, date)

        return params
    }

    /**
     * Same six keys as the overload above plus TOTAL_COUNT, which arrives as a String and is
     * stored unchanged. Which overload runs depends only on whether this seventh argument is
     * passed.
     */
    fun getPostParamsDiary(
        portalName: String,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        filterId: Long,
        date: String,
        totalCount: String
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.VIEW_ID, filterId.toString())
        params.put(Constants.DATE, date)
        params.put(Constants.TOTAL_COUNT, totalCount)

        return params
    }

    /**
     * Both recordIDs and neededParams are pre-joined strings stored verbatim, unlike the ArrayList
     * overload, which formats the list itself.
     */
    fun getPostParamsDiaryPolyline(
        portalName: String,
        recordIDs: String,
        neededParams: String
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORDIDS, recordIDs)
        params.put(Constants.NEEDED_PARAMS, neededParams)

        return params
    }

    /**
     * The radius is keyed by the radiusUnit argument itself, not by a constant, so radius 5 with
     * unit U adds U="5". If U equals a key already put above, that entry is replaced. The filter
     * id and color view id are optional and omitted when null.
     */
    fun getNearMeRecordsFetchParams(
        portalName: String,
        moduleId: Long,
        viewId: Long,
        fromIndex: Int,
        toIndex: Int,
        srcLat: Double,
        srcLon: Double,
        radius: Int,
        radiusUnit: String,
        viewFilterId: Long?,
        colorViewId: String?
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.VIEW_ID, viewId.toString())
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.SOURCE_LAT, srcLat.toString())
        params.put(Constants.SOURCE_LON, srcLon.toString())
        params.put(radiusUnit, radius.toString())
        if (viewFilterId != null) {
            params.put(Constants.VIEW_FILTER_ID, viewFilterId.toString())
        }
        if (colorViewId != null) {
            params.put(Constants.COLOR_VIEW_ID, colorViewId)
        }

        return params
    }

    /**
     * Four entries; the order of the put calls differs from other builders, but that has no effect
     * in a HashMap.
     */
    fun getPostParams(portalName: String, moduleId: Long, fromIndex: Int, toIndex: Int): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())

        return params
    }

    /**
     * Adds FETCH_TYPE to the four keys of the overload above; only the extra trailing String
     * selects this version.
     */
    fun getPostParams(
        portalName: String,
        moduleId: Long,
        fromIndex: Int,
        toIndex: Int,
        fetchType: String
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.FETCH_TYPE, fetchType)

        return params
    }

    /**
     * The query goes under META_NAME. The (String, Long, String, Int, Int) signature separates it
     * from the fetchType overload, which takes its String last.
     */
    fun getPostParams(portalName: String, moduleId: Long, query: String, fromIndex: Int, toIndex: Int): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.META_NAME, query)

        return params
    }

    fun getPostParamsOwnerSearch(portalName: String, fromIndex: Int, toIndex: Int, searchText: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.SEARCH_TEXT, searchText)

        return params
    }

    /**
     * Adds filterId under VIEW_ID to the META_NAME search above, giving six entries.
     */
    fun getPostParams(portalName: String, moduleId: Long, filterId: Long, query: String, fromIndex: Int, toIndex: Int): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.VIEW_ID, filterId.toString())
        params.put(Constants.META_NAME, query)

        return params
    }

    /**
     * The Boolean addressInfo is written as "true" or "false" under RECORDS_ADDRESS. Query text
     * here uses META_NAME, whereas the next overload puts the same argument under SEARCH_TEXT.
     */
    fun getPostParams(portalName: String, moduleId: Long, viewId: Long, query: String, fromIndex: Int, toIndex: Int, addressInfo: Boolean)
    :HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.VIEW_ID, viewId.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.META_NAME, query)
        params.put(Constants.RECORDS_ADDRESS, addressInfo.toString())

        return params
    }

    /**
     * A (Long, String, Long) call resolves here and stores mid under MODULE_ID. The org overload
     * takes a String third argument, so the two do not clash.
     */
    fun getPostParams(viewId: Long, portalName: String, mid: Long): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.MODULE_ID, mid.toString())
        params.put(Constants.VIEW_ID, viewId.toString())
        params.put(Constants.PORTAL_NAME, portalName)

        return  params
    }

    /**
     * moduleId is optional and dropped when null, so a null moduleId yields five entries instead
     * of six.
     */
    fun getPostParams(
        portalName: String,
        moduleId: Long?,
        query: String,
        fromIndex: Int,
        toIndex: Int,
        addressInfo: Boolean
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        if(moduleId != null)
            params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.SEARCH_TEXT, query)
        params.put(Constants.RECORDS_ADDRESS, addressInfo.toString())

        return params
    }

    /**
     * Three entries, with mid under MODULE_ID and recordID under RECORD_ID; both are non-null
     * Longs here.
     */
    fun getPostParams(portalName: String, mid: Long, recordID: Long): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.MODULE_ID, mid.toString())
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.PORTAL_NAME, portalName)

        return params
    }

    /**
     * The JSON object is serialized with JSONObject.toString into compact JSON text under
     * RECORD_OBJECT. Because the text is made now, later changes to recordObject do not alter the
     * map.
     */
    fun getPostParams(portalName: String, mid: Long, recordObject: JSONObject): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.MODULE_ID, mid.toString())
        params.put(Constants.RECORD_OBJECT, recordObject.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        return params
    }

    /**
     * Same JSON text, but stored under VISIT_OUTCOME_UPDATE_JSONDATA instead of RECORD_OBJECT, and
     * with no module id.
     */
    fun getPostParams(
        portalName: String,
        recordObject: JSONObject
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.VISIT_OUTCOME_UPDATE_JSONDATA, recordObject.toString())

        return params
    }

    /**
     * Combines the record id and RECORD_OBJECT entries with module and portal, four entries in
     * all.
     */
    fun getPostParams(portalName: String, mid: Long, recordID: Long, recordObject: JSONObject): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.MODULE_ID, mid.toString())
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.RECORD_OBJECT, recordObject.toString())
        params.put(Constants.PORTAL_NAME, portalName)

        return params
    }

    /**
     * Any three String arguments resolve here, so the (portal, start, end) order must be kept; the
     * dates pass through unchanged.
     */
    fun getPostParams(portalName: String, startDate: String, endDate: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.START_DATE, startDate)
        params.put(Constants.END_DATE, endDate)

        return params
    }

    /**
     * Sends DATE plus an index range. The (String, String, Int, Int) signature distinguishes it
     * from the (String, Long, Int, Int) module listing overload.
     */
    fun getPostParams(portalName: String, date: String, fromIndex: Int, toIndex: Int): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.DATE, date)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())

        return params
    }

    /**
     * recordID may be null and is then sent as "null" under RECORD_ID; moduleId and fetchType are
     * required.
     */
    fun getPostParams(portalName: String, recordID: Long?, moduleId: Long, fetchType: String): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FETCH_TYPE, fetchType)

        return params
    }

    /**
     * Nullable origin and destination are stringified directly: a JSONObject gives its compact
     * JSON and a null gives "null", so both keys are always present. routeOwnerID becomes decimal
     * text, for seven entries.
     */
    fun getPostParam(portalName: String, startTime: String, originObj:JSONObject?,
                     destinationObj:JSONObject?, routeType: String, routeName: String, routeOwnerID: Long)
    :HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.META_NAME, routeName)
        params.put(Constants.ROUTE_TYPE, routeType)
        params.put(Constants.ORIGIN, originObj.toString())
        params.put(Constants.DESTINATION, destinationObj.toString())
        params.put(Constants.RIQ_ROUTE_START_DATETIME, startTime)
        params.put(Constants.ROUTE_OWNER, routeOwnerID.toString())

        return params
    }

    /**
     * Like the builder above, with the waypoint list added through ArrayList.toString. That gives
     * "[{...}, {...}]" with a comma and space between objects, or "[]" for an empty list.
     * startTime is nullable here and becomes "null" when absent.
     */
    fun getPostParam(portalName: String, waypointMeta: ArrayList<JSONObject>, routeName: String, startTime: String?, routeType: String,
                     originObj:JSONObject?, destinationObj:JSONObject?, routeOwnerID: Long)
            :HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.ROUTE_WAYPOINT_META, waypointMeta.toString())
        params.put(Constants.META_NAME, routeName)
        params.put(Constants.ROUTE_TYPE, routeType)
        params.put(Constants.ORIGIN, originObj.toString())
        params.put(Constants.DESTINATION, destinationObj.toString())
        params.put(Constants.RIQ_ROUTE_START_DATETIME, startTime.toString())
        params.put(Constants.ROUTE_OWNER, routeOwnerID.toString())

        return params
    }

    /**
     * Extends the previous builder with RECORD_ID and REC_WAYPOINT_ACTION, ten entries in all.
     * recordID and routeOwnerID are both Long, so swapping them compiles and silently swaps their
     * values.
     */
    fun getPostParam(portalName: String, waypointMeta: ArrayList<JSONObject>, routeName: String, startTime: String?, routeType: String,
                     originObj:JSONObject?, destinationObj:JSONObject?, recordID: Long, routeOwnerID: Long, waypointAction: String)
            :HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.ROUTE_WAYPOINT_META, waypointMeta.toString())
        params.put(Constants.META_NAME, routeName)
        params.put(Constants.ROUTE_TYPE, routeType)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.ORIGIN, originObj.toString())
        params.put(Constants.DESTINATION, destinationObj.toString())
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)
        params.put(Constants.ROUTE_OWNER, routeOwnerID.toString())
        params.put(Constants.RIQ_ROUTE_START_DATETIME, startTime.toString())

        return params
    }

    /**
     * Same as the builder above without the waypoint list, nine entries; only the missing
     * ArrayList argument separates the two.
     */
    fun getPostParam(portalName: String, routeName: String, startTime: String?, routeType: String,
                     originObj:JSONObject?, destinationObj:JSONObject?, recordID: Long, routeOwnerID: Long, waypointAction: String)
            :HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.META_NAME, routeName)
        params.put(Constants.ROUTE_TYPE, routeType)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.ORIGIN, originObj.toString())
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)
        params.put(Constants.DESTINATION, destinationObj.toString())
        params.put(Constants.ROUTE_OWNER, routeOwnerID.toString())
        params.put(Constants.RIQ_ROUTE_START_DATETIME, startTime.toString())

        return params
    }

    /**
     * The JSON object's key is the caller's originOrDestination string, not a constant. Passing
     * Constants.ORIGIN or Constants.DESTINATION picks which end is sent, and any other string
     * becomes a key as is.
     */
    fun getPostParams(recordID: Long, originOrDestination: String, jsonObject: JSONObject, portalName: String, waypointAction: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)
        params.put(originOrDestination, jsonObject.toString())

        return params
    }

    /**
     * Fixes the key to ORIGIN, unlike the previous overload, and also carries the start time.
     */
    fun getPostParams(recordID: Long, jsonObject: JSONObject, portalName: String, waypointAction: String, startTime: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.RIQ_ROUTE_START_DATETIME, startTime)
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)
        params.put(Constants.ORIGIN, jsonObject.toString())

        return params
    }

    /**
     * Start time and action with no location object, four entries.
     */
    fun getPostParams(recordID: Long, portalName: String, waypointAction: String, startTime: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.RIQ_ROUTE_START_DATETIME, startTime)
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)

        return params
    }

    /**
     * mid is nullable and becomes "null" when absent. The JSONArray is serialized as compact JSON,
     * unlike ArrayList.toString, which inserts ", " between items.
     */
    fun getPostParams(portalName: String, recordID: Long, mid: Long?, wayPointMeta: JSONArray, waypointAction: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, mid.toString())
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.ROUTE_WAYPOINT_META, wayPointMeta.toString())
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)

        return params
    }

    /**
     * waypointPosition is typed Any and stringified, so an Int 3 sends "3" and a list sends its
     * own toString form.
     */
    fun getPostParams(
        portalName: String,
        recordID: Long,
        waypointPosition: Any,
        waypointAction:String
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.REC_WAYPOINT_POSITION, waypointPosition.toString())
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)

        return params
    }

    /**
     * The position is already a String and is stored as given, for four entries.
     */
    fun getPostParams(
        portalName: String,
        mid: Long?,
        recordID: Long,
        waypointPosition: String,
        waypointAction:String
    ): HashMap<String, String> {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.REC_WAYPOINT_POSITION, waypointPosition)
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)

        return params
    }

    /**
     * The ArrayList<JSONObject> version of the waypoint-meta update. Its text form uses ", "
     * separators, while the JSONArray overloads produce compact JSON.
     */
    fun getPostParams(
        portalName: String,
        recordID: Long,
        waypointMeta: ArrayList<JSONObject>,
        waypointAction:String
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.ROUTE_WAYPOINT_META, waypointMeta.toString())
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)

        return params
    }

    /**
     * Adds REC_WAYPOINT_POINTTYPE to the JSONArray waypoint builder, for six entries, with a null
     * mid written as "null".
     */
    fun getPostParams(
        portalName: String,
        mid: Long?,
        recordID: Long,
        wayPointMeta: JSONArray,
        waypointAction: String,
        pointType:String
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, mid.toString())
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.ROUTE_WAYPOINT_META, wayPointMeta.toString())
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)
        params.put(Constants.REC_WAYPOINT_POINTTYPE, pointType)

        return params
    }

    /**
     * Same as the JSONArray builder with mid, but without MODULE_ID, for four entries.
     */
    fun getPostParams(portalName: String, recordID: Long, wayPointMeta: JSONArray, waypointAction: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.ROUTE_WAYPOINT_META, wayPointMeta.toString())
        params.put(Constants.REC_WAYPOINT_ACTION, waypointAction)

        return params
    }

    /**
     * Uses the literal keys "stop_id" and "check_in_obj" rather than Constants. The checkout and
     * visit builders repeat "stop_id", so renaming it means changing every copy.
     */
    fun getPostCheckinParams(portalName: String,
                             recordID: Long,
                             stopID: Long,
                             checkinObject:JSONObject): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put("stop_id", stopID.toString())
        params.put("check_in_obj", checkinObject.toString())

        return params
    }

    /**
     * Record-level check-in: MODULE_ID takes the place of the stop id, and the same literal
     * "check_in_obj" key carries the JSON.
     */
    fun getPostRecordCheckinParams(portalName: String,
                                   moduleId: Long,
                                   recordId: Long,
                                   checkinObject:JSONObject): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.RECORD_ID, recordId.toString())
        params.put("check_in_obj", checkinObject.toString())

        return params
    }

    /**
     * Mirror of the stop check-in builder, with the payload under "check_out_obj".
     */
    fun getPostCheckoutParams(portalName: String,
                              recordID: Long,
                              stopID: Long,
                              checkoutObject:JSONObject): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put("stop_id", stopID.toString())
        params.put("check_out_obj", checkoutObject.toString())

        return params
    }

    /**
     * Coordinates go through Double.toString as in the near-me builders; getEndRouteParams builds
     * exactly the same four keys.
     */
    fun getPostRouteStartParams(
        portalName: String,
        recordID: Long,
        lat: Double,
        lon: Double
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.LAT, lat.toString())
        params.put(Constants.LON, lon.toString())

        return params
    }

    /**
     * Takes no portal. PLATFORM is always set to Constants.PLATFORM_ANDROID, and the version text
     * passes through unchanged.
     */
    fun getAppVesionParams(appVersion:String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PLATFORM, Constants.PLATFORM_ANDROID)
        params.put(Constants.APP_VERSION, appVersion)

        return params
    }

    /**
     * Index assignment here does the same as put. boundingBox and moduleIDs must already be
     * formatted by the caller, since nothing here splits or checks them.
     */
    fun getPostParamsExplore( portalName: String,
                              boundingBox: String,
                              moduleIDs: String): HashMap<String, String> {
        var params = HashMap<String, String>()
        params[Constants.PORTAL_NAME] = portalName
        params[Constants.BOUNDING_BOX] = boundingBox
        params[Constants.MODULE_IDS] = moduleIDs

        return params
    }

    /**
     * A (String, Long, String) call resolves here and writes RIQ_TYPE. A (String, Long, Long) call
     * goes to the record overload instead, and (String, Long, JSONObject) to the RECORD_OBJECT
     * one.
     */
    fun getPostParams(portalName: String,
                      moduleId: Long,
                      type: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.RIQ_TYPE, type)
        return params
    }

    /**
     * Every argument after moduleId is optional and skipped when null. So (p, 7, null, null, "t",
     * null, null) yields only PORTAL_NAME, MODULE_ID="7" and RIQ_TYPE="t". perCategorySize arrives
     * as text and is not parsed.
     */
    fun getPostParamsViews( portalName: String,
                            moduleId: Long,
                            fromIndex: Int?,
                            toIndex:Int?,
                            type:String?,
                            category: String?,
                            perCategorySize: String?): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        if(fromIndex !=null)
            params.put(Constants.FROM_INDEX, fromIndex.toString())
        if(toIndex!=null)
            params.put(Constants.TO_INDEX, toIndex.toString())
        if(type!=null)
            params.put(Constants.RIQ_TYPE, type)
        if(category!=null)
            params.put(Constants.CATEGORY, category)
        if (perCategorySize!=null)
            params.put(Constants.PER_CATEGORY_SIZE, perCategorySize)

        return params
    }

    /**
     * Three required entries, with the text under SEARCH_TEXT.
     */
    fun getPostParamsViewsSearch(portalName: String, moduleId: Long, searchText: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.SEARCH_TEXT, searchText)
        return params
    }

    /**
     * Three entries, with viewId under VIEW_ID.
     */
    fun getPostParamsSavedFilters(portalName: String, moduleId: Long, viewId: Long): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.VIEW_ID, viewId.toString())
        return params
    }

    /**
     * Uses the same radius-as-key scheme as getNearMeRecordsFetchParams. Here viewFilterID is
     * required and always sent, and there is no color view id.
     */
    fun getPostParamsFilteredRecordsFetchWithRadius(
        portalName: String,
        moduleID: Long,
        fromIndex: Int,
        toIndex: Int,
        srcLat: Double,
        srcLon: Double,
        viewID: Long,
        radius: Int,
        radiusUnit: String,
        viewFilterID: Long
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleID.toString())
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.SOURCE_LAT, srcLat.toString())
        params.put(Constants.SOURCE_LON, srcLon.toString())
        params.put(Constants.VIEW_ID, viewID.toString())
        params.put(radiusUnit, radius.toString())
        params.put(Constants.VIEW_FILTER_ID, viewFilterID.toString())
        return params

    }

    /**
     * Combines the required sort keys and VIEW_FILTER_ID with the same previous-over-next token
     * rule. That gives eight entries with no token and nine with one.
     */
    fun getPostParamsFilteredAndSortedRecordsFetch(
        portalName: String,
        fromIndex: Int,
        toIndex: Int,
        sortByFieldId: Long,
        sortByOrder: String,
        viewFilterID: Long,
        viewId: Long,
        moduleId: Long,
        previousPageToken: String?,
        nextPageToken: String?
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.SORT_BY_FIELD_ID, sortByFieldId.toString())
        params.put(Constants.SORT_BY_ORDER, sortByOrder)
        params.put(Constants.VIEW_FILTER_ID, viewFilterID.toString())
        params.put(Constants.VIEW_ID, viewId.toString())
        params.put(Constants.MODULE_ID, moduleId.toString())
        if(previousPageToken != null)
            params.put(Constants.PREVIOUS_PAGE_TOKEN, previousPageToken)
        else if(nextPageToken != null)
            params.put(Constants.NEXT_PAGE_TOKEN, nextPageToken)

        return params
    }

    /**
     * The six required entries are always present. VIEW_FILTER_ID and the paging token follow the
     * usual null rules, so the map has at most ten entries.
     */
    fun getColorviewRecordFetchParams(
        portalName: String,
        fromIndex: Int,
        toIndex: Int,
        colorViewId: String,
        viewId: Long,
        moduleId: Long,
        viewFilterID: Long?,
        sortByFieldId: Long?,
        sortByOrder: String?,
        previousPageToken: String?,
        nextPageToken: String?
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.FROM_INDEX, fromIndex.toString())
        params.put(Constants.TO_INDEX, toIndex.toString())
        params.put(Constants.COLOR_VIEW_ID, colorViewId)
        params.put(Constants.VIEW_ID, viewId.toString())
        params.put(Constants.MODULE_ID, moduleId.toString())
        if (viewFilterID != null) {
            params.put(Constants.VIEW_FILTER_ID, viewFilterID.toString())
        }
        // Sort keys go in whenever sortByFieldId is non-null and not 0L. sortByOrder must be
        // non-null whenever this branch runs, or the !! throws NullPointerException.
        if(sortByFieldId != null && sortByFieldId != 0L) {
            params.put(Constants.SORT_BY_FIELD_ID, sortByFieldId.toString())
            params.put(Constants.SORT_BY_ORDER, sortByOrder!!)
        }
        if(previousPageToken != null)
            params.put(Constants.PREVIOUS_PAGE_TOKEN, previousPageToken)
        else if(nextPageToken != null)
            params.put(Constants.NEXT_PAGE_TOKEN, nextPageToken)

        return params
    }

    /**
     * All arguments after moduleId are optional, so with all of them null the map holds only
     * PORTAL_NAME and MODULE_ID.
     */
    fun getColorviewFetchParams(
        portalName: String, moduleId: Long, type: String?,
                                searchText: String?,
                                colorViewId: String?,
                                fromIndex: Int?,
                                toIndex: Int?,
                                category:String?
    ): HashMap<String, String>
    {
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        if (type != null)
            params.put(Constants.RIQ_TYPE, type)
        if (searchText != null)
            params.put(Constants.SEARCH_TEXT, searchText)
        if (colorViewId!=null)
            params.put(Constants.COLOR_VIEW_ID, colorViewId)
        if (fromIndex != null)
            params.put(Constants.FROM_INDEX, fromIndex.toString())
        if (toIndex != null)
            params.put(Constants.TO_INDEX, toIndex.toString())
        if (category!=null)
            params.put(Constants.CATEGORY, category)

        return params
    }

    /**
     * addrObj is stored as its JSON text under ADDR_OBJ, for four entries.
     */
    fun getRecordLocationUpdateParams(portalName: String, moduleId: Long, recordID: Long, addrObj:JSONObject)
        : HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.MODULE_ID, moduleId.toString())
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.ADDR_OBJ, addrObj.toString())

        return params
    }

    /**
     * Same four keys and number formatting as getPostRouteStartParams.
     */
    fun getEndRouteParams(
        portalName: String,
        recordID: Long,
        lat: Double,
        lon: Double
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordID.toString())
        params.put(Constants.LAT, lat.toString())
        params.put(Constants.LON, lon.toString())

        return params
    }

    /**
     * Two entries; recordId is a non-null Long written as decimal text.
     */
    fun getExportRouteParams(portalName: String, recordId: Long): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put(Constants.RECORD_ID, recordId.toString())

        return params
    }

    /**
     * routeID and stopID arrive as Strings and are stored unchanged. The stop goes under the
     * literal "stop_id" key shared with the check-in builders.
     */
    fun getVisitsParam(portalName: String, routeID: String, stopID: String): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put("stop_id", stopID)
        params.put(Constants.ROUTE_ID_KEY, routeID)
        return params
    }

    /**
     * Takes the visit update JSON as a ready-made string under the literal "json_object" key. This
     * differs from getPostParams(portalName, recordObject), which serializes a JSONObject under
     * VISIT_OUTCOME_UPDATE_JSONDATA.
     */
    fun getUpdatedVisitsParam(
        portalName: String,
        visitOutcomeUpdateJsonData: String,
        routeID: String,
        stopID: String
    ): HashMap<String, String>{
        var params = HashMap<String, String>()
        params.put(Constants.PORTAL_NAME, portalName)
        params.put("json_object", visitOutcomeUpdateJsonData)
        params.put("stop_id", stopID)
        params.put(Constants.ROUTE_ID_KEY, routeID)

        return params
    }

    /**
     * zcrmRecordId becomes decimal text, and the module API name is stored as given.
     */
    fun getLookupParams(portalName: String, zcrmModuleApiName: String, zcrmRecordId: Long): HashMap<String, String> {
        val params = HashMap<String, String>()
        params[Constants.PORTAL_NAME] = portalName
        params[Constants.ZCRM_MODULE_API_NAME] = zcrmModuleApiName
        params[Constants.ZCRM_RECORD_ID] = zcrmRecordId.toString()

        return params
    }


    /**
     * Built with java.util.HashMap explicitly; on the JVM, Kotlin's HashMap is an alias of that
     * class, so the declared return type still matches.
     */
    fun getPlacesSearchParams(portalName: String, placeId: String): HashMap<String, String> {
        val params = java.util.HashMap<String, String>()
        params[Constants.PORTAL_NAME] = portalName
        params[Constants.PLACE_ID] = placeId
        return params
    }

}
