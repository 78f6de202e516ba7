package com.zoho.riq.main

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import android.widget.DatePicker
import android.widget.TextView
import com.google.gson.JsonObject
import com.zoho.maps.zmaps_bean.routing.RouteObject
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.riq.AppHost
import com.zoho.riq.R
import com.zoho.riq.backend
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.stored
import com.zoho.riq.util.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import riqstub.backend.BackendServer
import java.time.LocalDate
import java.util.TimeZone

/**
 * Diary, Reports, Explore and Colour views, from the main screen behind the plan check.
 * Seeded diary: today route "Indiranagar morning visits" (09:30) and meetings "Quarterly review with Lakeside" (11:00),
 * "Demo at Fresh Mart" (15:00); tomorrow route "South zone deal follow-ups" (10:00) and meeting
 * "Contract signing, Components" (10:30); three days ago the ended route "Last week's retail round".
 */
@RunWith(RobolectricTestRunner::class)
class DiaryExploreTest {
    private val zone = TimeZone.getDefault()
    /**
     * Builds a meeting marker id: the module prefix and the record id joined by an underscore, so
     * meeting(19) gives "70100004_70400019".
     */
    private val meeting = { id: Int -> "70100004_704000$id" }

    /** The phone is where its user is (India), so its "today" is the CRM's today. */
    @Before
    fun phoneInIndia() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))

    /**
     * Runs even when a test fails, so a failure cannot leave the whole JVM on Indian time.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun diaryShowsTheDaysRoutesAndMeetingsAndStepsFromDayToDay() {
        val host = openDiary()
        assertTrue(host.texts().contains("Today"))
        assertEquals(listOf("Indiranagar morning visits", "Quarterly review with Lakeside", "Demo at Fresh Mart"), host.diaryRows())
        assertTrue(host.markerIds().containsAll(listOf(meeting(19), meeting(20))))
        // Only today's route is drawn; keys are route ids as the map stores them.
        assertEquals(setOf("70500001"), drawnRoutes().keys)
        assertTrue(drawnRoutes().getValue("70500001").polyline.isNotEmpty())
        assertEquals(1, BackendServer.get().hits("api/v1/route/get_polylines"))

        // The sheet is dragged up again after the day changes, so the new day's rows are shown
        // before they are read.
        host.tap("next_btn").openList()
        assertTrue(host.texts().contains("Tomorrow"))
        assertEquals(listOf("South zone deal follow-ups", "Contract signing, Components"), host.diaryRows())
        assertEquals(setOf("70500002"), drawnRoutes().keys)

        // Two steps back from tomorrow land on yesterday, which the seed leaves empty, so no rows,
        // routes or markers remain.
        host.tap("previous_btn").tap("previous_btn").openList()
        assertTrue(host.texts().containsAll(listOf("Yesterday", "No Routes/Meetings scheduled")))
        assertEquals(emptyList<String>(), host.diaryRows())
        assertTrue(drawnRoutes().isEmpty() && host.markerIds().isEmpty())
    }

    @Test
    fun datePickerOpensOnTheShownDayAndJumpsToThePickedDayOrToday() {
        val host = openDiary().tap("next_btn")
        // LocalDate.now() uses the default zone, which phoneInIndia set, so it agrees with the
        // diary's "Today".
        val today = LocalDate.now()
        // The picker opens on the day shown (tomorrow), not on today.
        assertEquals(today.plusDays(1), host.tap("date_tv").pickerDate())
        val day = today.minusDays(3)
        (host.find("datePicker1") as DatePicker).updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        host.tap("done").openList()
        assertEquals(listOf("Last week's retail round"), host.diaryRows())
        assertEquals(setOf("70500004"), drawnRoutes().keys)

        // Reopening the picker starts from the picked day, three days ago.
        assertEquals(day, host.tap("date_tv").pickerDate())
        // todayTV sets the picker to today, and done applies it.
        host.tap("todayTV").tap("done").openList()
        assertEquals(listOf("Indiranagar morning visits", "Quarterly review with Lakeside", "Demo at Fresh Mart"), host.diaryRows())
        // day steps count from the picked day
        host.tap("next_btn").openList()
        assertEquals(listOf("South zone deal follow-ups", "Contract signing, Components"), host.diaryRows())
    }

    @Test
    fun diaryRowsOpenTheMeetingOrTheRouteAndTheOwnerPhotoNamesTheOwner() {
        val host = openDiary()
        // The owner photo sits inside the row, found from the row's layout by its id.
        val owner = host.rowView("Quarterly review with Lakeside").findViewById<ImageView>(R.id.route_meeting_owner_iv)
        // A BitmapDrawable shows the owner's photo was loaded into the image view.
        assertTrue(owner.drawable is BitmapDrawable)
        owner.performClick()
        assertEquals("Owner: Asha Rao", host.settle().toasts().last())

        // Tapping the row's text opens the meeting's detail screen.
        host.tapText("Quarterly review with Lakeside")
        assertTrue(host.texts().containsAll(listOf("MEETING INFORMATION", "12 CMH Road, Indiranagar, Bengaluru", "Asha Rao")))
        // Back returns to the diary, whose sheet has to be dragged up again before the next row is
        // tapped.
        host.back().openList()
        host.tapText("Indiranagar morning visits")
        assertTrue(host.texts().containsAll(listOf("Indiranagar morning visits", "Home", "Lakeside Hardware", "Check-in")))
    }

    @Test
    fun longPressInTheMeetingsViewSelectsMeetingsForARoute() {
        val host = openDiary()
        host.rowView("Demo at Fresh Mart").performLongClick()
        assertFalse(host.settle().texts().contains("Create Route")) // not in the "All" view

        // The same long press starts a selection only once the filter is switched to Meetings.
        host.tap("filter_view_menu_layout").tapText("Meetings").openList()
        host.rowView("Demo at Fresh Mart").performLongClick()
        host.settle()
        assertEquals("1", host.text("selected_count"))
        // The selected meeting's map marker switches to the orange marker drawable.
        assertEquals(R.drawable.rq_def_marker_orange, MainActivity.zmapMap.getMarker(meeting(20))!!.icon)
        // a tap takes it out again; its navigation icon comes back and leads to the meeting
        host.rowView("Demo at Fresh Mart").performClick()
        host.settle()
        assertEquals("0", host.text("selected_count"))
        assertFalse(host.texts().contains("Create Route"))
        // The navigation icon starts an intent for another app; AppHost records every intent not
        // aimed at this package in outsideIntents, so single() also proves only one was sent.
        host.rowView("Demo at Fresh Mart").findViewById<View>(R.id.riq_diary_navigate_icon_image_view).performClick()
        host.settle()
        assertEquals("http://maps.google.com/maps?f=d&daddr=12.9352,77.6245", host.outsideIntents.single().dataString)

        // Selecting the other meeting instead gives a one-stop route for Create Route.
        host.rowView("Quarterly review with Lakeside").performClick()
        host.settle()
        host.tapText("Create Route")
        assertTrue(host.texts().containsAll(listOf("Itinerary", "1 Stop - 1 h", "Quarterly review with Lakeside")))
        host.tapText("Save")
        // The new route is found among all of the portal's routes by its generated "Diary RT "
        // name prefix.
        val saved = backend("api/v1.1/route?portal_name=northwindfield")["records"].asJsonArray
            .map { it.asJsonObject }.single { it["name"].asString.startsWith("Diary RT ") }
        assertEquals(1, saved["stops_count"].asInt)
        assertTrue(host.texts().containsAll(listOf(saved["name"].asString, "Quarterly review with Lakeside", "Check-in")))
    }

    @Test
    fun reportsShowTheModulesRecordsAsHeatMapOrClustersAndKeepTheChosenKind() {
        val host = AppHost().activePlan().signIn().tap("modules_menu_layout").tapText("Reports")
        // The four seeded meetings, records 19 to 22.
        val meetings = (19..22).map { meeting(it) }.toSet()
        assertEquals(meetings, layer(Constants.REPORTS_HEATMAP_ID))
        // Switching to clusters moves the same records into the cluster collection and empties the
        // heat-map one.
        host.tap("riq_reports_switch_cluster_iv")
        assertEquals(meetings, layer(Constants.REPORTS_CLUSTER_ID))
        assertTrue(layer(Constants.REPORTS_HEATMAP_ID).isEmpty())

        host.tap("filter_view_menu_layout").tapText("Accounts")
        // Switching the module to Accounts loads its eight records: "70100001_7040000$it" gives
        // 70400001 to 70400008.
        assertEquals((1..8).map { "70100001_7040000$it" }.toSet(), layer(Constants.REPORTS_CLUSTER_ID))
        // The map holds exactly these eight markers, so none of the meetings is left over.
        assertEquals(8, MainActivity.zmapMap.getAllMarkers().size)
    }

    @Test
    fun exploreShowsTheChosenModulesRecordsInTheVisibleAreaColouredPerModule() {
        val host = AppHost().activePlan().signIn().tap("modules_menu_layout").tapText("Explore")
        assertTrue(host.texts().containsAll(listOf("All Modules", "20", "Go To")))
        // Groups each marker's icon by its module prefix, the part before the underscore.
        val icons = MainActivity.zmapMap.getAllMarkers().groupBy({ it.markerId.substringBefore('_') }, { it.icon })
        assertEquals(setOf("70100001", "70100002", "70100003", "70100004"), icons.keys)
        assertTrue(icons.values.all { it.toSet().size == 1 })
        // One icon per module and four distinct icons in all: each module gets its own colour.
        assertEquals(4, icons.values.map { it.first() }.toSet().size)

        // A user move of the camera to a closer zoom narrows the records to the visible area: one
        // per module remains.
        MainActivity.zmapMap.moveCameraByUser(12.9784, 77.6408, 14f)
        host.settle()
        assertEquals(setOf("70100001_70400001", "70100002_70400011", "70100003_70400015", meeting(19)), host.markerIds())

        // Unticking Meetings and confirming removes its marker without moving the map.
        host.tap("filter_view_menu_layout").tapText("Meetings").tapText("Done")
        assertEquals(setOf("70100001_70400001", "70100002_70400011", "70100003_70400015"), host.markerIds())
        // The filter label names the first module, "& 2 More" for the rest, and the count "3".
        assertTrue(host.texts().containsAll(listOf("Accounts", "& 2 More", "3")))

        host.tap("goto_button")
        assertTrue(host.texts().containsAll(listOf("@Places", "@Accounts")))
    }

    @Test
    fun colourViewColoursTheRecordsByCriteriaAndTheLegendHidesAndShowsThem() {
        val host = AppHost().activePlan("color_views").signIn().tap("modules_menu_layout").tapText("Accounts")
        host.tap("colorviews_fab")
        assertTrue(host.texts().containsAll(listOf("Created by me", "Public", "By Industry")))
        host.tapText("By Industry")
        assertTrue(host.texts().containsAll(listOf("Industry", "Retail", "Hardware", "Manufacturing")))
        // Keys each icon by record number: "70100001_70400003" gives 70400003 - 70400000 = 3.
        val icon = MainActivity.zmapMap.getAllMarkers().associate { it.markerId.substringAfter('_').toInt() - 70400000 to it.icon }
        val hardware = setOf(1, 3, 6).map { icon[it] }.toSet()
        val retail = setOf(2, 8).map { icon[it] }.toSet()
        val manufacturing = setOf(4, 7).map { icon[it] }.toSet()
        assertTrue(listOf(hardware, retail, manufacturing).all { it.size == 1 && it.single() != null })
        // Record 5 has a fourth icon, distinct from the three Industry groups.
        assertEquals(4, setOf(hardware.single(), retail.single(), manufacturing.single(), icon[5]).size)

        // Tapping a legend entry hides its records (2 and 8); a second tap brings them back.
        host.tapText("Retail")
        assertEquals((1..8).map { "70100001_7040000$it" }.toSet() - setOf("70100001_70400002", "70100001_70400008"), host.markerIds())
        host.tapText("Retail")
        assertEquals((1..8).map { "70100001_7040000$it" }.toSet(), host.markerIds())
    }

    @Test
    fun exploreFetchesNothingForTooLargeAnAreaOrForNoModule() {
        val host = AppHost().activePlan().signIn().tap("modules_menu_layout").tapText("Explore")
        // Records fetches made so far, so later checks can show no new one is made.
        val fetches = BackendServer.get().hits("api/v1/records/get")
        // Zoom 4 covers far more than Explore's area limit, so it warns and fetches nothing.
        MainActivity.zmapMap.moveCameraByUser(12.97, 77.6, 4f)
        host.settle()
        assertTrue(host.toasts().last(), host.toasts().last().matches(Regex("Explore supports an area of \\d+ sq\\. km only\\. Zoom in on the map to explore")))
        assertEquals(fetches, BackendServer.get().hits("api/v1/records/get"))
        // The twenty markers already shown stay on the map.
        assertEquals(20, host.markerIds().size)

        // The select-all row unticks every module, and Done then refuses to close the sheet.
        host.tap("filter_view_menu_layout").tap("explore_select_all_layout").tapText("Done")
        assertEquals("Select at least one module", host.toasts().last())
        assertTrue(host.texts().containsAll(listOf("Modules", "Done")))
        assertEquals(fetches, BackendServer.get().hits("api/v1/records/get"))
    }

    @Test
    fun colourViewSearchFindsViewsByNameAndTheLegendShowsTheirRanges() {
        val host = AppHost().activePlan("color_views").signIn().tap("modules_menu_layout").tapText("Accounts")
        host.tap("colorviews_fab").tap("search_view_layout")
        val search = host.find("views_search_view") as SearchView
        search.setQuery("zzz", false)
        // pump lets app time pass, so the search's delayed query runs before the list is read.
        host.pump(600)
        assertTrue(host.find("no_records_tv").isShown)
        search.setQuery("revenue", false)
        host.pump(600)
        assertEquals(listOf("Public", "By Annual Revenue"), host.textsIn("parent_sectioned_recycler_view"))

        host.tapText("By Annual Revenue")
        // The legend lists each revenue range with its record count in brackets.
        assertEquals(listOf("Annual Revenue", "Select all", "< ", "500000", "(4)", "500000 - 2000000", "(3)", "> ", "2000000", "(3)"),
            host.textsIn("criteria_list_fragment_frame").filter { it.isNotBlank() })
        val icon = MainActivity.zmapMap.getAllMarkers().associate { it.markerId.substringAfter('_').toInt() - 70400000 to it.icon }
        // Each revenue range shares one icon, and the three ranges each have a different one.
        assertEquals(listOf(1, 1, 1), listOf(setOf(5, 8), setOf(1, 2, 3), setOf(4, 6, 7)).map { g -> g.map { icon[it] }.toSet().size })
        assertEquals(3, setOf(icon[5], icon[1], icon[4]).size)
    }

    @Test
    fun colourLegendSelectAllHidesEveryCriterionAndBringsThemBack() {
        val host = AppHost().activePlan("color_views").signIn().tap("modules_menu_layout").tapText("Accounts")
        host.tap("colorviews_fab").tapText("By Industry")
        val all = (1..8).map { "70100001_7040000$it" }.toSet()
        assertEquals(all, host.markerIds())
        // Select all, when everything is ticked, unticks every criterion and hides all markers.
        host.tap("criteria_select_all_layout")
        assertTrue(host.markerIds().isEmpty())
        assertFalse((host.find("criteria_select_all_checkbox") as CheckBox).isChecked)
        host.tapText("Hardware")
        assertEquals(setOf(1, 3, 6).map { "70100001_7040000$it" }.toSet(), host.markerIds())
        // With one criterion ticked, select all ticks every one again and restores all eight
        // markers.
        host.tap("criteria_select_all_layout")
        assertEquals(all, host.markerIds())
        assertTrue((host.find("criteria_select_all_checkbox") as CheckBox).isChecked)
    }

    @Test
    fun colourViewCategoriesEachLoadTheirOwnNextPage() {
        val host = AppHost()
        addColourViews("created_by_me", 70330000L, 55) // 56 "Created by me"; the first fetch lists 50 of each category
        addColourViews("public", 70340000L, 55) // 57 "Public"
        host.activePlan("color_views").signIn().tap("modules_menu_layout").tapText("Accounts").tap("colorviews_fab")
        // Position 49 is the fiftieth row, the end of the first page of "Created by me".
        host.visibleCategoryList().scrollToPosition(49)
        host.settle()
        // Switching to the Public tab must load Public's own next page, not reuse that of "Created
        // by me".
        host.tapText("Public").pump(600)
        val public = host.visibleCategoryList()
        public.scrollToPosition(49)
        host.settle()
        // 57 rows: the seeded Public views plus the 55 added, all loaded.
        assertEquals(57, public.adapter!!.itemCount)
        public.scrollToPosition(56)
        host.settle()
        // The last added view's name, "%s %02d" with 55.
        assertEquals("By Annual Revenue 55", (public.findViewHolderForAdapterPosition(56)!!.itemView.findViewById<TextView>(R.id.recycler_item_tv)).text.toString())
    }

    @Test
    fun colourViewListEndReachedAgainWhileItsPageLoadsAsksForThePageOnce() {
        val host = AppHost()
        addColourViews("created_by_me", 70330000L, 55)
        host.activePlan("color_views").signIn().tap("modules_menu_layout").tapText("Accounts").tap("colorviews_fab")
        val list = host.visibleCategoryList()
        // Colour-view requests counted so far, so only the ones caused by the scrolling are
        // compared.
        val asked = BackendServer.get().hits("api/v1/color_views/get")
        // to the end, back a little and to the end again, before the page comes
        list.scrollBy(0, 100_000)
        list.scrollBy(0, -1)
        list.scrollBy(0, 1)
        host.settle()
        // Reaching the end twice while the page loads asks for that page only once.
        assertEquals(asked + 1, BackendServer.get().hits("api/v1/color_views/get"))
        // 56 is every "Created by me" view: the page arrived once, without duplicate rows.
        assertEquals(56, list.adapter!!.itemCount)
    }

    @Test
    fun exploreLassoClearedBeforeTheNextIsNotDrawnAgainWhenTheRouteIsDiscarded() {
        val host = AppHost().activePlan().signIn().tap("modules_menu_layout").tapText("Explore")
        host.tap("lassoFAB")
        // The lasso's four corners, as latitude and longitude pairs.
        MainActivity.zmapMap.drawLasso(doubleArrayOf(13.0, 77.6), doubleArrayOf(13.0, 77.7), doubleArrayOf(12.9, 77.7), doubleArrayOf(12.9, 77.6))
        // close_img clears the first lasso before the second is drawn.
        host.settle().tap("close_img")
        host.tap("lassoFAB")
        MainActivity.zmapMap.drawLasso(doubleArrayOf(12.96, 77.60), doubleArrayOf(12.96, 77.70), doubleArrayOf(12.80, 77.70), doubleArrayOf(12.80, 77.60))
        host.settle()
        val shapes = MainActivity.zmapMap.getAllShapes().map { it.zMapsShapeId }
        // Only the second lasso's shape is on the map.
        assertEquals(1, shapes.size)
        // Create Route from the lasso, then back and confirm the discard alert.
        host.tapText("Create Route").tap("backBtn").answerAlert(true)
        // Discarding leaves the shapes as they were: the cleared first lasso is not drawn again.
        assertEquals(shapes, MainActivity.zmapMap.getAllShapes().map { it.zMapsShapeId })
    }

    @Test
    fun selectedDiaryMeetingIsAddedToAnUpcomingRoute() {
        val host = openDiary()
        host.tap("filter_view_menu_layout").tapText("Meetings").openList()
        host.rowView("Demo at Fresh Mart").performLongClick()
        // Add to Route on the selection lists the upcoming routes to pick from.
        host.settle().tapText("Add to Route")
        assertTrue(host.texts().containsAll(listOf("Upcoming Routes", "Indiranagar morning visits", "South zone deal follow-ups")))
        host.tapText("Indiranagar morning visits").tapText("Add to Route")
        val route = backend("api/v1.1/route?portal_name=northwindfield")["records"].asJsonArray
            .map { it.asJsonObject }.single { it["record_id"].asLong == 70500001L }
        assertEquals(4, route["stops_count"].asInt)
        assertTrue(host.texts().containsAll(listOf("Indiranagar morning visits", "Home", "Check-in")))
    }

    // ---- helpers

    private fun openDiary(vararg features: String): AppHost =
        AppHost().activePlan(*features).signIn().tap("modules_menu_layout").tapText("Diary").openList()

    /** The diary row whose name is [name]. */
    private fun AppHost.rowView(name: String): View {
        var v: View? = textView(name)
        // Climbs from the name's TextView through its parents to the row's layout; null when no
        // such ancestor exists.
        while (v != null && v.id != R.id.riq_diary_element_layout) v = v.parent as? View
        return v ?: error("no diary row $name")
    }

    /**
     * DatePicker's month is 0-based, so one is added for LocalDate.
     */
    private fun AppHost.pickerDate(): LocalDate =
        (find("datePicker1") as DatePicker).let { LocalDate.of(it.year, it.month + 1, it.dayOfMonth) }

    /** The names on the diary rows the screen shows, top to bottom. */
    private fun AppHost.diaryRows(): List<String> =
        shownViews().filter { it.id == R.id.riq_diary_name_text_view }.map { (it as TextView).text.toString() }

    /** The texts shown inside the view with id [idName], blanks included, in drawing order. */
    private fun AppHost.textsIn(idName: String): List<String> =
        shownViews(listOf(find(idName))).filterIsInstance<TextView>().map { it.text.toString() }

    /** The category list of the colour views sheet that is on screen (the sheet's other tabs hold one each). */
    private fun AppHost.visibleCategoryList(): RecyclerView {
        val id = id("category_recycler_view")
        // Takes the first list with the id whose global visible rect reports part of it on screen,
        // which tells apart the lists of the sheet's tabs that share the id.
        return windows().reversed().firstNotNullOfOrNull { w ->
            shownViews(listOf(w)).firstOrNull { it.id == id && it is RecyclerView && it.getGlobalVisibleRect(android.graphics.Rect()) }
        } as RecyclerView? ?: error("no category list on screen")
    }

    /** The CRM org has [n] more colour views of accounts in [category], ids from [firstId] + 1, named after its first. */
    private fun addColourViews(category: String, firstId: Long, n: Int) {
        val views: MutableMap<Long, MutableList<JsonObject>> = stored("colorViews")
        // Copies the first view of the category, so new ones take its other fields.
        val like = views[70100001L]!!.first { it.get("category").asString == category }
        for (i in 1..n) views[70100001L]!!.add(like.deepCopy().apply {
            // Ids run from firstId + 1, e.g. 70330001 to 70330055 for 55 views.
            addProperty("color_view_id", (firstId + i).toString())
            // Two-digit suffix: i = 5 gives "By Annual Revenue 05", i = 55 gives "By Annual
            // Revenue 55" when the copied view has that name.
            addProperty("display_name", "%s %02d".format(like.get("display_name").asString, i))
        })
    }

    /**
     * The marker ids inside the map's marker collection [id], such as the heat-map or cluster
     * layer.
     */
    private fun layer(id: String): Set<String> = MainActivity.zmapMap.getMarkersWithinMarkerCollection(id).map { it.markerId }.toSet()

    /** The routes drawn on the map, by route id. */
    @Suppress("UNCHECKED_CAST")
    private fun drawnRoutes(): Map<String, RouteObject> =
        ZMap::class.java.getDeclaredField("routes").apply { isAccessible = true }.get(MainActivity.zmapMap) as Map<String, RouteObject>
}
