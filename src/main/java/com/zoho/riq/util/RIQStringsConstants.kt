/*
 * Keeps the app's user-facing texts as public string vars on one lazily created shared object,
 * each starting from the literal written beside it. getValues receives a JSON object of localized
 * messages, stores it in resultJSONObject, and then looks up one flat key per field through the
 * single-argument getMessage. It overwrites a field only when that key yields a string. A failed
 * lookup is logged and returns null, which leaves the field as it was. The other getMessage
 * overloads and formatStringWithParams fill numbered placeholders such as {0} in any of these
 * texts by plain substring replacement, and fields read before getValues runs still hold their
 * starting literals.
 */
package com.zoho.riq.util

import com.zoho.riq.RouteIQApp
import org.json.JSONObject

/**
 * Holds each user-facing text as a mutable property on one shared object. The
 * constructor is public, so an object built with RIQStringsConstants() has its own fields, at
 * their English defaults, and does not see values set on instance. Each literal
 * is only the starting value for a new instance. Placeholders {0}, {1} and {2} are positional: the
 * first argument fills every {0}, the second every {1}, wherever they sit in the sentence.
 */
@Suppress("PropertyName")
class RIQStringsConstants {

    /**
     * Class-level holder for the cached shared object. The instance property and getInstance both
     * go through the same lazy getter, so they hand back one object.
     */
    companion object {
        /**
         * Only the instance getter assigns this private field, and nothing in this class sets it
         * back to null, so once built the same object keeps coming back.
         */
        private var stringsConstantsInstance: RIQStringsConstants? = null

        // Lazily creates the shared instance on first access.
        val instance: RIQStringsConstants
            get() {
                // On the first read the field is null, so the getter builds a new object whose
                // vars hold their literal defaults. getValues has not run on that new object yet,
                // so a caller reading fields right after the first access gets the literals. Later
                // reads skip this branch.
                if (stringsConstantsInstance == null) {
                    stringsConstantsInstance = RIQStringsConstants()
                }
                // The non-null assertion holds because either the branch above has just assigned
                // the field or an earlier read did.
                return stringsConstantsInstance!!
            }
        @JvmName("instanceAccessor") fun getInstance() = instance
    }

    /**
     * Tag that getMessage passes to RouteIQLogger. It is the simple class name of RouteIQApp, not
     * of this class, so these log lines are filed under that name.
     */
    private val TAG = RouteIQApp::class.java.simpleName
    /**
     * The message JSON last passed to getValues. It stays null until the first getValues call.
     * While it is null, the safe call in getMessage(key) yields null, the cast to String throws,
     * and every lookup comes back null through the catch.
     */
    private var resultJSONObject: JSONObject? = null

    /**
     * Every text property below starts at its English default, and getValues replaces each one
     * that has a message in the text fetched from the backend. The
     * properties are public vars on the shared instance, so a value set by one caller is seen by
     * every other caller of instance.
     */
    //----------------Error Screen Constants--------------------//
    var RETRY = "Retry"
    /**
     * RETRY_TITLE, RETRY and RETRY_DESCRIPTION are replaced near the end of getValues from
     * riq.client.title.somethingWentWrong, riq.client.title.retry and
     * riq.client.description.connectionIssueOrTempProblem. None of the three has a placeholder, so
     * none needs formatting.
     */
    var RETRY_TITLE = "Something went wrong"
    var RETRY_DESCRIPTION = "This could be a connectivity issue or a temporary problem with RouteIQ. Try again, and send feedback if the issue persists."
    /**
     * POOR_INTERNET_CONNECTION_TITLE and the description below come from
     * riq.client.title.poorOrNoConnection and riq.client.description.poorOrNoConnection.
     * POOR_INTERNET_CONNECTION further down is a separate field with its own key,
     * riq.client.title.poorConnection.
     */
    var POOR_INTERNET_CONNECTION_TITLE = "Poor or no internet connection"
    var POOR_INTERNET_CONNECTION_DESCRIPTION = "RouteIQ couldn't load due to poor or no internet connectivity. Check your connection and try again."

    //---------------Common Strings--------------------------//
    var APPLY = "Apply"
    /**
     * DELETE is the plain button text from riq.client.button.delete. DELETE_FAV_PLACE_TITLE reads
     * riq.client.title.delete and carries a {0}, so changing one key leaves the other field
     * untouched.
     */
    var DELETE = "Delete"
    var CLEAR = "Clear"
    var CREATE = "Create"
    var EDIT = "Edit"
    var END_ROUTE = "End Route"
    var ADD = "Add"
    var UPDATE = "Update"
    var RENAME = "Rename"
    /**
     * OPEN_ROUTE_MEETING is one of the last assignments in getValues, from
     * riq.client.title.openRouteMeeting, next to OPEN_STOP_MEETING.
     */
    var OPEN_ROUTE_MEETING = "Open Route Meeting"
    var DONE = "Done"
    var CANCEL = "Cancel"
    var SAVE = "Save"
    var CLEAR_ALL = "Clear all"
    var TIME = "Time"
    var DATE = "Date"
    var YES = "Yes"
    var NO = "No"
    /**
     * LOCATION_PERMISSION_DIALOG_LATER takes the generic button key riq.client.button.later, so
     * whatever text the backend gives for that key lands in this field.
     */
    var LOCATION_PERMISSION_DIALOG_LATER = "Later"
    var HOME = "Home"
    var WORK = "Work"
    var REPLACE = "REPLACE"
    /**
     * CONFIRM_LOCATION is filled from the generic key riq.client.button.confirm.
     */
    var CONFIRM_LOCATION = "Confirm"
    var MORE = "More"
    var LOAD_MORE_RESULTS = "Load More Results"
    /**
     * getMessage(SEARCH_IN_MODULE_HINT, "Contacts") replaces the {0} and returns "Search in
     * Contacts". The loaded form from riq.client.instruction.searchInModule is formatted the same
     * way, so a translation without {0} silently drops the argument.
     */
    var SEARCH_IN_MODULE_HINT = "Search in {0}"
    /**
     * getMessage(SEARCH_INSTEAD_FOR, "pizza") returns "Search instead for pizza".
     * formatStringWithParams(SEARCH_INSTEAD_FOR) with no arguments returns the text with {0} still
     * in it.
     */
    var SEARCH_INSTEAD_FOR = "Search instead for {0}"
    var AND_MORE = "..&"
    /**
     * USE_CURRENT_LOCATION is loaded from a description key,
     * riq.client.description.useCurrentLocation, rather than from a button key.
     */
    var USE_CURRENT_LOCATION = "Use Current Location"
    var MARK_AS_DEFAULT = "Mark as Default"
    var ADD_STOP = "Add Stop"
    var ADD_TO_ROUTE = "Add to Route"
    var NAVIGATE = "Navigate"
    var NAVIGATE_FOLLOWING_STOPS = "Navigate Following Stops"
    var NO_UPCOMING_STOPS_TO_NAVIGATE = "No planned stops remaining in this route to navigate"
    var DISCARD = "Discard"
    var SELECT = "Select"
    var COPY_INSTALLATION_LINK = "Copy installation link"
    var INSTALL_NOW = "Install now"
    var SIGN_UP_FOR_ZCRM = "Sign up for Zoho CRM"
    var SIGN_IN_USING_ZOHO = "Sign in using Zoho"
    var KNOW_MORE = "Know more"
    /**
     * MI, KM and METER are refreshed from riq.constant.mi, riq.constant.km and riq.constant.meter.
     * MILES and MILE further down come from riq.client.title.miles and riq.client.title.mile
     * instead.
     */
    var MI = "mi"
    var KM = "km"
    var METER = "m"
    var SHOW = "Show"
    var HIDE = "Hide"
    var SATELLITE = "Satellite"
    var STREET = "Street"
    /**
     * getMessage(INSTALL_ZCRM_TO_DO_THIS_ACTION, "App X", "Call") gives "App X application is
     * required to perform this action(Call). Redirecting to the Store". The second argument lands
     * directly inside the parentheses, with no space before them. Loaded from
     * riq.client.info.HostRequiredToPerformActionRedirectingToStore.
     */
    var INSTALL_ZCRM_TO_DO_THIS_ACTION = "{0} application is required to perform this action({1}). Redirecting to the Store"
    /**
     * This variant has only {0}. With "App X" and "Call", {0} becomes App X and no {1} is found,
     * giving "App X application is required to perform this action. Redirecting to the Store.".
     * Its key is the one above with Generic appended.
     */
    var INSTALL_ZCRM_TO_DO_THIS_ACTION_GENERIC = "{0} application is required to perform this action. Redirecting to the Store."
    var CALL_PERMISSION_MSG = "Enable call permission in your phone's settings"
    var PERMISSION_NEEDED = "Permission Needed"
    /**
     * LOCATION_PERMISSION_NEEDED and LOCATION_PERMISSION_NEEDED_DESC are refreshed from
     * riq.client.instruction.turnOnLocationServices and
     * riq.client.description.locationPermissionDesc.
     */
    var LOCATION_PERMISSION_NEEDED = "Turn on Location Services to allow RouteIQ to determine your location."
    /**
     * The two \n escapes put two real line breaks in the default, leaving a blank line before the
     * sentence about precise location. A loaded translation brings its own line breaks or none.
     */
    var LOCATION_PERMISSION_NEEDED_DESC = "This will allow you to find, navigate and check-in/out from nearby Leads, Contacts, and other CRM records.\n\n Also ensure precise location is enabled for accurate functionality."
    var ENABLE_PRECISE_LOCATION = "Enable the 'Precise Location' permission to ensure accurate functioning of location-based features, such as Check-in/out, Near Me, and more."
    /**
     * Loaded from riq.client.description.installFromMarketPlace. The matching NO_ORG_IN_RIQ
     * further down comes from riq.client.description.yetToInstallRouteIQWeb.
     */
    var NO_ORG_IN_RIQ_DESCRITION = "Install from Zoho Marketplace and setup RouteIQ"
    var CHOOSE_PHONE_NUMBER = "Choose phone number"
    var ENTER_CUSTOM_NAME = "Enter custom name"
    /**
     * getMessage(FAV_LOCATION_REPLACE, "Work", "Office") returns "A Work with name ''Office''
     * already exists, would you like to replace it ?". The replacement is literal, so the paired
     * single quotes around {1} come through as written. Loaded from
     * riq.client.description.updateFavLocation_replace.
     */
    var FAV_LOCATION_REPLACE = "A {0} with name ''{1}'' already exists, would you like to replace it ?"
    var SELECT_ADDRESS_TO_ADD = "Select address to add"
    var SEARCH_FOR_A_PLACE = "Search for a place or address"
    var SELECT_VALID_LOCATION = "Please select a valid location"
    var CHOOSE_ON_MAP = "Choose on map"
    var ADJUST_LOCATION = "Adjust Location"
    var EXISTING_COORDINATES = "Existing Coordinates"
    var ADDRESS_UPDATE_SUCCESSFUL = "Address update successful"
    /**
     * {0} takes a distance text from the caller, unit included, and getMessage adds no unit
     * itself. Passing "500 m" gives "...if they are more than 500 m from the previous location.
     * Contact your admin.". Loaded from riq.records.adjustLocation.restrictedDueToRadius.
     */
    var ADJUST_LOCATION_GEO_BOUND_RESTRICTED_RADIUS = "Location coordinates cannot be updated if they are more than {0} from the previous location. Contact your admin."
    /**
     * UPDATE_COORDINATES_GPS_DESC and UPDATE_COORDINATES_DESC come from
     * riq.client.description.onlyCurrentLocationToUpdateRecordsDesc and
     * riq.client.description.chooseLocationToUpdateRecordsDesc.
     */
    var UPDATE_COORDINATES_GPS_DESC = "Your current location will be set as the new record location, as per your organization's settings"
    var UPDATE_COORDINATES_DESC = "Choose the location/coordinate you want to update for the record on the map"
    var MODULE_ADDRESS_TYPE_NOT_COORDINATES = "Adjust Location is supported only for modules integrated using Address Coordinates"
    var RECORD_ADDRESS_ALERT_TITLE = "Do you want to update this record's address?"
    /**
     * RECORD_ADDRESS_ALERT_DESC and RECORD_EXISTING_ADDRESS_ALERT_DESC both end in {0}. They load
     * from riq.client.description.nonMappableUpdateRecordAddressDescMobile and
     * riq.client.description.updateRecordAddressDescMobile. Formatting the first with "Leads" ends
     * it in "coordinates for Leads".
     */
    var RECORD_ADDRESS_ALERT_DESC = "This will set the record's address coordinates with the selected location's coordinates for {0}"
    var RECORD_EXISTING_ADDRESS_ALERT_DESC = "This will replace the record's existing address coordinates with the selected location's coordinates for {0}"
    /**
     * getMessage(BUY_DISABLE_HOST_SERVICE_IS_NOT_PAID, "X") gives "Credits can only be purchased
     * when your X organization is on a paid plan". Loaded from
     * riq.client.info.buyDisabledHostServiceIsNotPaid.
     */
    var BUY_DISABLE_HOST_SERVICE_IS_NOT_PAID = "Credits can only be purchased when your {0} organization is on a paid plan"
    var ROUTE_NAME_IS_MANDATORY = "Route name is Mandatory"
    /**
     * getValues has no assignment for SET, so it keeps "Set" unless a caller writes it. SET_TIME
     * just below is refreshed from riq.client.instruction.setTime.
     */
    var SET = "Set"
    var SET_TIME = "Set Time"
    var CHANGE_ROUTE_OWNER = "Change Route owner"
    var ENTER_ROUTE_NAME = "Enter Route Name"
    var ADD_END_POINT = "Add end point"
    var ADD_START_POINT = "Add start point"
    var SELECT_STOP = "Select stop"
    var SELECT_OWNER = "Select owner"
    var NO_STOPS = "No Stops"
    var STOPS = "Stops"
    var STOP = "Stop"
    var VISITS = "Visits"
    /**
     * PERMISSION_DENIED is another field that getValues does not assign.
     */
    var PERMISSION_DENIED = "Permission Denied"
    /**
     * The two non-mappable warnings use different key families:
     * riq.client.warning.navigationNotPossible for navigation and riq.checkinout.error.nonMappable
     * for check-in.
     */
    var NO_LAT_LON_VALUES_TO_NAVIGATE = "Navigation isn't possible for a non-mappable record"
    var NO_LAT_LON_VALUES_TO_CHECKIN = "Check-in is not supported for a non-mappable record"
    /**
     * CALL_PERMISSION_TITLE is refreshed from riq.client.warning.callWarningMsg.
     * CALL_PERMISSION_MSG above comes from riq.client.instruction.callPermision.
     */
    var CALL_PERMISSION_TITLE = "You will not able to initiate calls."
    var NO_INTERNET_CONNECTION = "No internet connection"
    var POOR_INTERNET_CONNECTION = "Poor internet connection"
    var ERROR_OCCURED = "An error occurred. Please try again later."
    var SESSION_EXPIRED = "Your session has expired. Please sign in again to use RouteIQ."
    var NO_APPLICATION_FOUND = "No application can handle this request."
    var EMAIL = "Email"
    var PHONE = "Phone"
    var BROWSER = "Browser"
    /**
     * The {0} sits between single quotes. getMessage(SUPPORTED_APP_REQUIRED, EMAIL), with EMAIL
     * still at its literal, returns "Unable to complete this action. A supported 'Email' app is
     * required.". Loaded from riq.client.info.supportedAppIsRequired.
     */
    var SUPPORTED_APP_REQUIRED = "Unable to complete this action. A supported '{0}' app is required."
    var NO_LAT_LNG_TO_SEARCH_NEARBY = "Record has no coordinate to search nearby."
    /**
     * GOOGLE_MAPS and NAVIGATION_APP_TXT are refreshed from riq.client.title.googleMaps and
     * riq.client.title.navigationApp. WAZE_MAPS has no getValues assignment and keeps its literal.
     */
    var GOOGLE_MAPS = "Google Maps"
    var NAVIGATION_APP_TXT = "Navigation App"
    var WAZE_MAPS = "Waze Maps"
    var WAZE_SINGLE_STOP_INFO = "This functionality isn\u2019t supported because your navigation app is set to Waze, and Waze doesn\u2019t support multi-stop routing."
    /**
     * getMessage(NOTE_SINGLE_POINT_NAVIGATION, "App X") gives "App X is supported only for
     * single-stop navigation.". The template comes from riq.client.info.singleStopOnly.
     */
    var NOTE_SINGLE_POINT_NAVIGATION = "{0} is supported only for single-stop navigation."
    /**
     * Refreshed from riq.client.info.locationDetailsMandatory. NAME_IS_MANDATORY and
     * NAME_AND_LOCATION_MANDATORY below read riq.client.instruction.locationNameMandatory and
     * riq.client.warning.favNameLocationMandatory.
     */
    var SELECT_LOCATION = "Location details are mandatory"
    var NAME_IS_MANDATORY = "Name is mandatory"
    var NAME_AND_LOCATION_MANDATORY = "Name and location details are mandatory"
    /**
     * getMessage(NAME_NOT_AVAILABLE, "Home") returns "The entered text 'Home' cannot be accepted
     * for favorite place name. Try again with different name". Loaded from
     * riq.records.notPermittedFavouriteName.
     */
    var NAME_NOT_AVAILABLE = "The entered text '{0}' cannot be accepted for favorite place name. Try again with different name"
    var START_TIME_MANDATORY = "Start Time is mandatory"
    var STOP_POINT_MANDATORY = "Stop point is mandatory"
    var ROUTE_START_POINT_MANDATORY = "Start point is mandatory"
    var ROUTE_END_POINT_MANDATORY = "End point is mandatory"
    var APPOINTMENT_START_END_MANDATORY = "Appointment start & end times are mandatory"
    /**
     * ROUTE_START_END_POINT_MANDATORY reads riq.client.warning.startEndPointMandatory and is
     * separate from the single-point texts above, which use the originMandatory and
     * destinationMandatory keys.
     */
    var ROUTE_START_END_POINT_MANDATORY = "Start and end points are mandatory"
    var SET_TIMING_FOR_ALL_STOPS = "Set timing for all stops"
    var LOCATION_NOT_FOUND = "Unable to capture current location due to GPS unavailability or poor network"
    var LOCATION_NOT_FOUND_PERMISSION = "Unable to capture your current location to update the record. Enable location permissions and try again"
    var GETTING_YOUR_CURRENT_LOCATION = "Getting your current location..."
    var MOCK_LOCATION_DETECTED_DESC = "False GPS location is detected. Disable or remove the false GPS application."
    /**
     * INVALID_START_TIME is refreshed from
     * riq.client.warning.appointmentEndTimeAfterRouteStartTime and INVALID_END_TIME from
     * riq.client.warning.appointmentEndTimeAfterStartTime. Both are fixed texts without
     * placeholders.
     */
    var INVALID_START_TIME = "Appointment start time should be greater than Route start time"
    var INVALID_END_TIME = "Appointment end time must be after start time"
    var NO_ORG_IN_RIQ = "RouteIQ web extension not installed"
    var TODAY = "Today"
    var TOMORROW = "Tomorrow"
    var YESTERDAY = "Yesterday"
    var SEARCH = "Search"
    var SELECTED = "Selected"
    var NAME = "Name"
    var SIGN_OUT = "Sign Out"
    var NONE = "None"
    var REPORTS = "Reports"
    var FILTER_BY = "Filters"
    var NEAR_BY = "Nearby"
    /**
     * getMessage(EMPTY_MESSAGE_DIARY, "Calls") gives "No Calls scheduled". Loaded from
     * riq.client.info.emptyMessage_diary.
     */
    var EMPTY_MESSAGE_DIARY = "No {0} scheduled"
    var DISABLED_VIEWS = "Disabled Views"
    var ROUTEIQ_VIEWS = "RouteIQ Views"
    var NEAR_ME = "Near me"
    var MILES = "Miles"
    var MILE = "Mile"
    /**
     * AM and PM are refreshed from riq.constant.am and riq.constant.pm.
     */
    var AM = "AM"
    var PM = "PM"
    var RIQ_SORT_BY = "Sort by"
    var SORT_BY_FROM_CURRENT_LOCATION = "Sorted based on record's distance from your current location"
    /**
     * SORT_BY_FROM_CURRENT_LOCATION has no placeholder, while this one takes one: "North Depot"
     * gives "Sorted based on record's distance from North Depot". Keys:
     * riq.client.info.sorted_recordDistance_currentLocation and
     * riq.client.info.sorted_recordDistance_selectedRecord.
     */
    var SORT_BY_FROM_RECORD = "Sorted based on record's distance from {0}"
    var NON_MAPPABLE_RECORD = "Non mappable record"
    var RECORDS = "Records"
    var RECORDS_PER_PAGE_TITLE = "Records per page"
    /**
     * FILTER_MODULE_BY_NAME and SEARCH_MODULE_BY_NAME each take one {0}, so "Deals" gives "Filter
     * Deals by name" and "Search Deals by name". The first is loaded from a title key and the
     * second from an instruction key.
     */
    var FILTER_MODULE_BY_NAME = "Filter {0} by name"
    var SEARCH_MODULE_BY_NAME = "Search {0} by name"
    /**
     * getMessage(DELETE_FAV_PLACE_TITLE, "Home") returns "Delete Home". Loaded from
     * riq.client.title.delete.
     */
    var DELETE_FAV_PLACE_TITLE = "Delete {0}"
    var LOCATION = "Location"
    var START_LOCATION = "Start Location"
    var END_LOCATION = "End Location"
    var MAKE_DEFAULT_START = "Make Default Start"
    var MAKE_DEFAULT_END = "Make Default 'End"
    var REMOVE_DEFAULT_START = "Remove Default Start"
    var REMOVE_DEFAULT_END = "Remove Default End"
    var ADDRESS_COORDINATES = "Address Coordinates"
    var ADD_NEW_ADDRESS = "Add a new address"
    var OTHERS = "Others"
    var CREATE_ROUTE = "Create Route"
    var NEW_ROUTE_NAME = "New Route Name"
    var RENAME_ROUTE = "Rename Route"
    var EDIT_ROUTE = "Edit Route"
    var FLEXIBLE_TIMING = "Flexible Timing"
    var SCHEDULED_TIMING = "Scheduled Timing"
    var START_TIME = "Start Time"
    /**
     * ROUTE_START_TIME has no getValues assignment. START_TIME above does, from
     * riq.client.title.startTime.
     */
    var ROUTE_START_TIME = "Route Start Time"
    var START = "Start"
    var END = "End"
    var END_TIME = "End Time"
    var ITINERARY = "Itinerary"
    var START_POINT = "Start Point"
    var NEW_STOP = "New Stop"
    var EDIT_STOP = "Edit Stop"
    var SELECT_END_POINT = "Select end point"
    var SELECT_START_POINT = "Select start point"
    var APPOINTMENT_DURATION = "Appointment Duration"
    var APPOINTMENT_TIMING = "Appointment Timing"
    /**
     * Both meeting notes read keys that start with startPointMatchesRouteStart. The flexible one
     * reads riq.client.info.startPointMatchesRouteStartFlexible and the scheduled one reads
     * riq.client.info.startPointMatchesRouteStartScheduledAndMeetingUpdated.
     */
    var MEETING_TIMING_FLEXIBLE_ROUTE_NOTE = "The selected Meeting's timing will be updated as per route start time and duration"
    var MEETING_TIMING_SCHEDULED_ROUTE_NOTE = "Start Point's From Time will always match the Route Start Time, and the selected Meeting's timing will be updated accordingly"
    var DURATION = "Duration"
    var ADDRESS = "Address"
    var FULL_ADDRESS = "Full Address"
    var TRIAL = "Trial"
    var DISTANCE_UNIT_TXT = "Distance Unit"
    var APP_CURRENT_VERSION = "App Version"
    var RECORD_CREDITS = "Record Credits"
    /**
     * getMessage(REMAINING_DAYS_COUNT, "3") returns "3 days left". Loaded from
     * riq.client.info.remainingDaysCount.
     */
    var REMAINING_DAYS_COUNT = "{0} days left"
    /**
     * AVAILABLE_SUFFIX and NEEDED_SUFFIX come from riq.client.info.available and
     * riq.client.info.needed. They carry no placeholder, so any number shown next to them has to
     * be joined by the caller.
     */
    var AVAILABLE_SUFFIX = "Available"
    var NEEDED_SUFFIX = "Needed"

    /**
     * SEND_FEEDBACK, PRIVACY and SETTINGS are refreshed from riq.client.title.sendFeedback,
     * riq.client.title.privacy and riq.client.title.settings.
     */
    var SEND_FEEDBACK = "Send Feedback"
    var PRIVACY = "Privacy"
    /**
     * CHATWITHOUREXPERTS, TRAFFICOVERLAY, HELP_RESOURCES, MAPSTYLE, MAPSETTINGS and
     * HELP_AND_SUPPORT each have a riq.client.title key in getValues, such as chatWithExperts,
     * trafficOverlay and helpResource.
     */
    var CHATWITHOUREXPERTS = "Chat With Our Experts"
    var TRAFFICOVERLAY = "Traffic Overlay"
    var HELP_RESOURCES = "Help Resources"
    var SETTINGS = "Settings"
    var MAPSTYLE = "Map Style"
    var MAPSETTINGS = "Map Settings"
    var HELP_AND_SUPPORT = "Help & Support"
    var SUBSCRIPTION_TXT = "Subscription"
    /**
     * EXTEND_TRIAL, CONTINUE, BUY_NOW and UPGRADE_NOW read riq.client.title keys rather than
     * button keys: extendTrial, continue, buyNow and upgradeNow.
     */
    var EXTEND_TRIAL = "Extend Trial"
    var CONTINUE = "Continue"
    var BUY_NOW = "Buy Now"
    var UPGRADE_NOW = "Upgrade Now"
    var WANT_TO_EXIT = "Are you sure you want to exit?"
    var SIGN_OUT_TITLE = "Do you wish to sign out?"
    var PLAYSTORE_REDIRECTION = "Redirecting to store"
    /**
     * getMessage(DELETE_WARNING, "Weekly Route") gives "Weekly Route will be deleted permanently.
     * This action cannot be undone.". Loaded from riq.client.description.deleteDescription.
     */
    var DELETE_WARNING = "{0} will be deleted permanently. This action cannot be undone."
    /**
     * DELETE_STOP_WARNING also starts with {0}, so "Stop 2" gives "Stop 2 will be removed from
     * this Route". Its key is riq.client.info.removeStop.
     */
    var DELETE_STOP_WARNING = "{0} will be removed from this Route"
    var DISCARD_ALERT_TITLE = "Discard changes?"
    var DISCARD_ALERT_MSG = "Any unsaved changes will be lost"
    /**
     * END_ROUTE_WARNING and END_ROUTE_DESCRIPTION come from riq.client.info.doYouWantToEndRoute
     * and riq.client.description.youWontBeAbleToCheckInToRemainingStops. The second key also feeds
     * END_ROUTE_WARNING_DESC further down.
     */
    var END_ROUTE_WARNING = "Do you want to end this route?"
    var END_ROUTE_DESCRIPTION = "You won't be able to check-in to the remaining stops after the route is ended."
    /**
     * The trial-end texts down to PLAN_ALMOST_UP_VIEW are refreshed from riq.client.description
     * keys: planEndsToday, professionalPlanEndsToday, wantToHopForLongerRide, thanksForTryingRQ,
     * thanksForTryingRQProfessional and planAlmostUpView.
     */
    var PLAN_ENDS_TODAY = "Hope you had a chance to take RouteIQ for a spin."
    var PROFESSIONAL_PLAN_ENDS_TODAY = "Hope you had a chance to take RouteIQ's professional edition for a spin."
    var WANT_TO_HOP_FOR_LONGER_RIDE = "Want to hop on for a longer ride?"
    var THANKS_FOR_TRYING_RQ = "Thanks for trying out RouteIQ."
    var THANKS_FOR_TRYING_RQ_PROFESSIONAL = "Thanks for trying out RouteIQ's professional edition."
    var PLAN_ALMOST_UP_VIEW = "If you like what you see, we'd love to help you get onto the wagon!"
    /**
     * PICK_A_PLAN_DESCRIPTION is refreshed from riq.client.description.extendTrial. PICK_A_PLAN
     * below shares riq.client.description.planExpiredView with PLAN_EXPIRED_VIEW, so once that key
     * is present those two fields hold identical text.
     */
    var PICK_A_PLAN_DESCRIPTION = "You may explore RouteIQ a bit longer with our trial extension before making up your mind."
    var PICK_A_PLAN = "Don't worry, we'll help set you right up. Head onto our pricing page to pick a plan whenever you're ready!"
    /**
     * YOUR_PLAN_HAS_EXPIRED_TITLE keeps its literal, since getValues has no line for it.
     * EXPIRED_ORG, with the same {0} slot, is refreshed from riq.plan.expiredOrg; "Professional"
     * gives "Your Professional plan has expired. Please purchase to continue using RouteIQ.".
     */
    var YOUR_PLAN_HAS_EXPIRED_TITLE = "Your {0} plan has expired"
    var EXPIRED_ORG = "Your {0} plan has expired. Please purchase to continue using RouteIQ."
    var YOUR_FREE_TRIAL_HAS_ENDS_TITLE = "Your free trial ends today"
    var YOUR_FREE_TRIAL_HAS_ALMOST_UP_TITLE = "Your free trial is almost over"
    var YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE = "Your free trial has expired"
    /**
     * The day count is the {0} argument: getMessage(YOUR_15_DAY_FREE_TRIAL_HAS_EXPIRED_TITLE,
     * "30") returns "Your 30-day free trial has expired". It loads from
     * riq.client.info.freeTrialExpired, and YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE loads from
     * riq.client.info.freeTrialExpiredView.
     */
    var YOUR_15_DAY_FREE_TRIAL_HAS_EXPIRED_TITLE = "Your {0}-day free trial has expired"
    var ENDS_TODAY = "Ends Today"
    var PLAN_SUBSCRIPTION_EXPIRED = "Your RouteIQ subscription has expired."
    /**
     * PLAN_RENEW_DESC and PLAN_EXPIRED_DONT_WORRY_DESC share both their default text and the key
     * riq.client.description.planRenewDescription, so a load keeps them equal as well.
     */
    var PLAN_RENEW_DESC = "Don't worry, we'll help set you right up. Renew to increase your field productivity with RouteIQ."
    var ROUTEIQ_DISABLED = "RouteIQ is Disabled"
    /**
     * {0} appears twice and replace fills both. With "X" the text reads "...your X organization
     * was downgraded to the Free edition. Extend trial or purchase X to continue...". The
     * non-admin variant below has a single {0}; the keys end in
     * flexDisabledDueToCRMFreeEditionAdmin and ...NonAdmin.
     */
    var ROUTEIQ_DISABLED_ADMIN_DESC = "RouteIQ has been disabled because your {0} organization was downgraded to the Free edition. Extend trial or purchase {0} to continue using RouteIQ."
    var ROUTEIQ_DISABLED_NON_ADMIN_DESC = "RouteIQ has been disabled because your {0} organization was downgraded to the Free edition. Contact your admin for assistance."
    var BUY_ADDRESS_CREDITS = "Buy Address Credits"
    var NO_ORG_IN_ZCRM_DESCRIPTION = "Only paid Zoho CRM users will be able to use RouteIQ"
    var NO_ORG_IN_ZCRM = "You don\u2019t have a Zoho CRM account"
    var FETCHING_ACCOUNT_DETAILS = "Fetching your account details..."
    var NO_RESULTS_FOUND = "No records found"
    var NO_USERS_FOUND = "No users found"
    /**
     * getMessage(EMPTY_MESSAGE_MODULE, "Leads") returns "No Leads found". NO_RESULTS_FOUND and
     * NO_USERS_FOUND are the fixed variants, loaded from the emptyMessage_noResultFound and
     * emptyMessage_noUserFound keys.
     */
    var EMPTY_MESSAGE_MODULE = "No {0} found"
    var SHOW_MORE = "Show More"
    var SHOW_LESS = "Show Less"
    /**
     * getMessage(MODULE_INFORMATION_TITLE, "Deals") returns "Deals Information".
     * ADDRESS_INFORMATION_TITLE starts like ADDRESS but has its own key,
     * riq.client.title.addressInformation, so the two can differ after a load.
     */
    var MODULE_INFORMATION_TITLE = "{0} Information"
    var ADDRESS_INFORMATION_TITLE = "Address"
    var ROUTEIQ = "RouteIQ"
    var NO_RECORDS_SELECTED = "No records selected"
    var NO_RECORDS_TO_SELECT = "No records to select"
    /**
     * The count 100 is part of the literal, not a placeholder. The number shown is whatever the
     * loaded text from riq.client.info.selectAllNotSupported contains, and nothing here passes a
     * limit in.
     */
    var SELECTED_RECORDS_NOT_SUPPORTED = "Select all pins isn't supported for more than 100 pins"
    var DO_CHANGES = "No changes to update"
    var MAX_SIGNIN_LIMIT_REACHED = "Maximum app sign-ins reached, review and remove from accounts web console."
    var NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED = "Non-mappable record cannot be selected"
    var NON_INTEGRATED_RECORD_CANNOT_BE_SELECTED = "Non-integrated record cannot be selected"
    var NON_MAPPABLE_RECORD_CANNOT_BE_ADDED = "Non mappable record cannot be added to Route"
    var ROUTES_NOT_FOUND = "Route is not available"
    /**
     * getMessage(FEATURE_NOT_SUPPORTED_FOR_MODULE, "Explore") gives "Explore feature is not
     * supported for this module". Loaded from riq.client.info.featureNotSupportedForModule.
     */
    var FEATURE_NOT_SUPPORTED_FOR_MODULE = "{0} feature is not supported for this module"
    var LOCATION_ADDED = "Location Added"
    var LOCATION_DELETED = "Location deleted"
    /**
     * "Contacts" gives "You don't have any Contacts.", and GO_AHEAD_ADD_ONE below is fixed. Their
     * keys are riq.client.info.emptyMessage and riq.client.info.emptyMessage_addOne.
     */
    var YOU_DONT_HAVE_ANY_RECORD = "You don't have any {0}."
    var GO_AHEAD_ADD_ONE = "Go ahead add one."
    var ALLOW_ACCESS_TO_YOUR_LOCATION = "Allow access to your location"
    var LOCATION_SERVICE_DISABLED = "Location Permissions are disabled"
    var NEARBY_NO_RECS_FOUND = "No results found nearby."
    var ROUTE_DELETED = "Route deleted"
    var ROUTE_UPDATED = "Route updated"
    var ROUTE_NAME_UPDATED = "Route name updated"
    var STOP_ADDED = "Stop Added"
    var STOP_UPDATED = "Stop Updated"
    /**
     * DATETIME_EDIT_IN_MEETINGS and the two RECORD_TIMINGS texts each take one {0}; "Meetings"
     * gives "Note: Modified timing will be updated in the Meetings record as well". Keys:
     * riq.client.info.meetingTimeUpdated, recordTimingsUpdatedForScheduledRoute and
     * recordTimingsUpdatedForFlexibleRoute.
     */
    var DATETIME_EDIT_IN_MEETINGS = "Note: Modified timing will be updated in the {0} record as well"
    var RECORD_TIMINGS_UPDATED_FOR_SCHEDULED_ROUTE = "{0} record's timing will be updated as per the modified timings above"
    var RECORD_TIMINGS_UPDATED_FOR_FLEXIBLE_ROUTE = "{0} record's timing will be updated based on route optimization and stop duration"
    var STOP_NAME = "Stop Name"
    var START_POINT_NAME = "Start Point Name"
    var END_POINT_NAME = "End Point Name"
    /**
     * The {0} can be filled with another field. getMessage(STOP_NAME_INSTRUCTION_FOR_ADDRESS,
     * STOP_NAME), with STOP_NAME at its literal, gives "As the above address text can't be stored,
     * provide a meaningful Stop Name.".
     */
    var STOP_NAME_INSTRUCTION_FOR_ADDRESS = "As the above address text can't be stored, provide a meaningful {0}."
    var STOP_NAME_INSTRUCTION_FOR_COORDINATES = "Provide a meaningful {0} for the location chosen on the map."
    var CURRENT_LOCATION_STOP_TITLE = "Current Location"
    var DROPPED_PIN_STOP_TITLE = "Dropped Pin"
    /**
     * getMessage(LOCATION_ACCURACY_SUBTEXT, "12 m") returns "12 m accuracy". Loaded from
     * riq.client.title.nAccuracy.
     */
    var LOCATION_ACCURACY_SUBTEXT = "{0} accuracy"
    var ADDRESS_STOP_SUBTEXT = "Address Stop"
    var PLACE_STOP_SUBTEXT = "Places"
    /**
     * getMessage(EXCEED_WAYPOINT_COUNT, "25") gives "A maximum of 25 stops (including start and
     * end point) are supported per route". The template comes from riq.route.stopsCountExceed and
     * the number from the caller.
     */
    var EXCEED_WAYPOINT_COUNT = "A maximum of {0} stops (including start and end point) are supported per route"
    /**
     * Works the same way with riq.client.info.allowedStopCount: "10" gives "Only 10 stops allowed
     * per Route".
     */
    var ALLOWED_STOP_COUNT = "Only {0} stops allowed per Route"
    var REMOVE = "Remove"
    var PHONE_FIELD_NOT_AVAILABLE = "Phone number is not available "
    var CHECKIN_FEATURE_NOT_AVAILABLE = "Record check-in is disabled for your organization"
    var STOP_DELETED = "Stop Removed"
    /**
     * The default keeps a space before the colon. ETA_CONSTANT is refreshed from
     * riq.client.info.eta.
     */
    var ETA_CONSTANT = "ETA :"
    var SELECT_ANY_ROUTE = "Select any Route"
    /**
     * DELAY and EARLY start in lower case and load from riq.route.params.delay and
     * riq.route.params.early.
     */
    var DELAY = "delay"
    var EARLY = "early"
    var ONLY_ROUTE_OWNER_CAN_PERFORM_ACTION = "Only the route owner can perform this action"
    var NO_ROUTE_TO_DOWNLOAD = "No route to download"
    var DOWNLOAD_ROUTE = "Download"
    var EXPORT_AS_PDF = "PDF"
    var EXPORT_AS_CSV = "CSV"
    /**
     * The two completion texts load from riq.mobile.info.downloadCompletedCheckNotification and
     * riq.mobile.info.downloadCompletedToFolder. The failure texts below also read riq.mobile.info
     * keys.
     */
    var DOWNLOAD_COMPLETE = "Download completed. Check notification for details."
    var DOWNLOAD_COMPLETE_CHECK_DOWNLOADS = "Download completed. Check Downloads folder in your device."
    var DOWNLOAD_FAILED = "Download failed"
    var DOWNLOADS_FOLDER_UNAVAILABLE = "Download failed as Downloads folder is unavailable"
    var DOWNLOAD_NOTIFICATION_CHANNEL_DESC = "Notifications for completed downloads"
    var STORAGE_PERMISSION_MSG = "Enable storage permission in settings to download files"
    var OPEN = "Open"
    var SHARE = "Share"
    /**
     * FOR and AT are lower-case joining words loaded from riq.client.constants.for and
     * riq.client.constants.at, with no placeholders.
     */
    var FOR = "for"
    var AT = "at"
    var PLAN_EXPIRED_DONT_WORRY_DESC = "Don't worry, we'll help set you right up. Renew to increase your field productivity with RouteIQ."
    var PLAN_EXPIRED_VIEW = "Don't worry, we'll help set you right up. Head over to our pricing page to pick a plan whenever you're ready!"
    var PROFESSIONAL_UPGRADE = "Upgrade to the professional edition to boost your productivity."
    var RENEW = "Renew"
    var AVAILABLE_CREDITS = "Available Credits"
    var AVAILABLE_THRESHOLDS = "Available Thresholds"
    /**
     * ADDRESS_CREDITS, ROUTE_CREDITS and AVAILABLE_CREDITS come from riq.client.title keys.
     * USER_CREDITS has no getValues assignment.
     */
    var ADDRESS_CREDITS = "Address Credits"
    var ROUTE_CREDITS = "Route Credits"
    var USER_CREDITS = "User Credits"
    /**
     * getMessage(PREPAID_CREDITS_EXHAUSTED, ADDRESS_CREDITS), with ADDRESS_CREDITS at its literal,
     * gives "You've utilized all of your Address Credits.". Loaded from
     * riq.client.info.prepaidCreditsExhaustedNonAdmin.
     */
    var PREPAID_CREDITS_EXHAUSTED = "You've utilized all of your {0}."
    var PREPAID_ALL_CREDITS_EXHAUSTED = "You've utilized both of your Address and Route Credits."
    /**
     * The 100% is fixed text. getMessage(POSTPAID_CREDITS_EXHAUSTED, ROUTE_CREDITS) gives "You've
     * reached 100% of your Route Credits threshold.". Loaded from
     * riq.client.info.postpaidCreditsExhaustedNonAdmin.
     */
    var POSTPAID_CREDITS_EXHAUSTED = "You've reached 100% of your {0} threshold."
    var POSTPAID_ALL_CREDITS_EXHAUSTED = "You've reached 100% of both your Address and Route Credits threshold."
    var CONTACT_ADMIN = "Contact your admin."
    var CONTACT_SUPPORT = "Contact support."
    /**
     * VISIT_STORE_LINK keeps its literal, while STORE is refreshed from riq.client.title.store.
     */
    var VISIT_STORE_LINK = "visit store"
    var STORE = "Store"
    var ADDRESS_CREDITS_LINK = "address_credits"
    /**
     * getMessage(PREPAID_CREDIT_EXHAUSTED_ADMIN, STORE) gives "Enable usage-based billing or visit
     * Store to purchase more.". Both admin variants read riq.mobile.info keys ending in
     * AdminAndroid.
     */
    var PREPAID_CREDIT_EXHAUSTED_ADMIN = "Enable usage-based billing or visit {0} to purchase more."
    var POSTPAID_CREDIT_EXHAUSTED_ADMIN = "Increase your monthly threshold or visit {0} to purchase more."
    /**
     * Both texts end in {0}. Passing ON_DEMAND_ADDRESS_CONVERSION gives "...coordinates. Use
     * On-demand Address Conversion". Keys: riq.mobile.info.someRecordsAreNonMappable and
     * riq.mobile.info.noRecordsAreNonMappable.
     */
    var SOME_RECORDS_ARE_NON_MAPPABLE = "Some records are missing address coordinates. Use {0}"
    var ALL_RECORDS_ARE_NON_MAPPABLE = "No records have address coordinates. Use {0}"
    var INSUFFICIENT_ROUTE_CREDITS = "Insufficient Route Credits"
    var USER_NEED_TO_BE_ADMIN = "You don't have permission to perform this action. Contact your administrator for assistance."
    /**
     * The long text loads from riq.client.info.duringFreeAcUsagePlottingIsSlower and its title
     * from riq.mobile.info.mapPlottingSlowerInFreeCredits.
     */
    var MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE = "During free credit usage, address-to-coordinate conversion is performed only for records on the current page to optimize credit usage, which may result in slower than usual map plotting."
    var MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE_TITLE = "Map plotting may be slower than usual during free credit usage"
    var ON_DEMAND_ADDRESS_CONVERSION_IN_PROGRESS = "On-demand address conversion is in progress"
    var UPDATE_NOW = "Update Now Here"
    var IGNORE = "Ignore"
    var APP_UPDATE_TITLE = "RouteIQ App is now available in Playstore"
    /**
     * The trailing \n leaves a line break at the end of the default. Both update texts load from
     * riq.client.instruction.updateContentCompulsary and
     * riq.client.instruction.updateContentNotCompulsary.
     */
    var APP_UPDATE_CONTENT_COMPULSORY = "Your version of RouteIQ is no longer supported.\n"
    var APP_UPDATE_CONTENT_NOT_COMPULSORY = "We recommend that you update RouteIQ to the Playstore version and enjoy our new and exciting features."
    /**
     * VIEWS_NOT_AVAILABLE and UNDEFINED are not assigned in getValues.
     */
    var VIEWS_NOT_AVAILABLE = "views not available here"
    var UNDEFINED = "Undefined"

    /**
     * MANAGE_YOUR_PRIVACY, EXPLORE_WAY_TO_INCREASE_PRIVACY and CUSTOMIZE_PRIVACY come from
     * riq.client.title.manageYourPrivacy, riq.client.description.exploreWayToincreasePrivacy and
     * riq.client.button.privacySettings.
     */
    var MANAGE_YOUR_PRIVACY = "Manage your privacy"
    var EXPLORE_WAY_TO_INCREASE_PRIVACY = "Explore ways to increase your account privacy."
    var CUSTOMIZE_PRIVACY = "Customize privacy settings"

    //------------- Explore Feature Related Strings -----------//
    var GOTO = "Go To"
    /**
     * MODULES has no getValues assignment. ALL_MODULES and NO_MODULES_FOUND read
     * riq.client.title.allModules and riq.client.info.emptyMessage_report.
     */
    var MODULES = "Modules"
    var EXPLORE_MIN_VIEW_SELECTION_LIMIT = "Select at least one module"
    /**
     * getMessage(EXPLORE_MAX_VIEW_SELECTION_LIMIT, "5") gives "Only 5 modules allowed to Explore".
     * The minimum text above holds no number.
     */
    var EXPLORE_MAX_VIEW_SELECTION_LIMIT = "Only {0} modules allowed to Explore"
    var ALL_MODULES = "All Modules"
    var NO_MODULES_FOUND = "No modules found"
    /**
     * AREA_LIMIT_KM and AREA_LIMIT_MI share both their default and the key
     * riq.client.instruction.unSupportedArea, so they stay equal unless a caller writes one of
     * them. With "100" and KM's literal the result reads "Explore supports an area of 100 sq. km
     * only. Zoom in on the map to explore".
     */
    var AREA_LIMIT_KM = "Explore supports an area of {0} sq. {1} only. Zoom in on the map to explore"
    var AREA_LIMIT_MI = "Explore supports an area of {0} sq. {1} only. Zoom in on the map to explore"
    var EXPLORE = "Explore"
    /**
     * getMessage(SINGLE_MODULE_EMPTY_MESSAGE, "Leads") gives "No Leads available in this map
     * area...". The multi-module text below has no placeholder.
     */
    var SINGLE_MODULE_EMPTY_MESSAGE = "No {0} available in this map area. Choose a different area on the map to Explore."
    var MULTIPLE_MODULES_EMPTY_MESSAGE = "No records from the selected modules are available in this map area. Choose a different area on the map to Explore."
    /**
     * The count comes first and the module second: "200" and "Leads" give "Only the closest 200
     * Leads from the map center are displayed". The multi-module variant takes only the count.
     */
    var EXPLORE_MAX_RECORDS_LIMIT_SINGLE_MODULE = "Only the closest {0} {1} from the map center are displayed"
    var EXPLORE_MAX_RECORDS_LIMIT_MULTIPLE_MODULES = "Only the closest {0} records from the map center are displayed"

    /**
     * AMPERSAND and ASTERISK are single symbols that getValues does not assign.
     */
    var AMPERSAND = "&"
    var ASTERISK = "*"


    //------------- Search Related Strings  ---------------//
    var FAVOURITE_PLACES = "Favourite Places"
    /**
     * RECENT and RECENT_SEARCHES come from riq.client.title.recent and
     * riq.client.title.recentSearches. FAVOURITE_PLACES above has no getValues assignment.
     */
    var RECENT = "Recent"
    var RECENT_SEARCHES = "Recents"

    //------------- Custom View Related Strings ----------------/
    var CUSTOM_VIEWS_TITLE_TEXT = "Select a custom view"
    /**
     * The category texts down to CATEGORY_OTHER_USERS_VIEWS are refreshed from riq.client.title
     * keys: favorites, pinned, createdByMe, sharedWithMe, publicViews and otherUsersViews.
     */
    var CATEGORY_FAVORITES = "Favorites"
    var CATEGORY_PINNED = "Pinned"
    var CATEGORY_CREATED_BY_ME = "Created By Me"
    var CATEGORY_SHARED_WITH_ME = "Shared With Me"
    var CATEGORY_PUBLIC_VIEWS = "Public Views"
    var CATEGORY_OTHER_USERS_VIEWS = "Other Users' Views"
    /**
     * getMessage(DISABLED_VIEW_TOAST, "All Leads") gives "All Leads view isn't integrated with
     * RouteIQ". Loaded from riq.view.viewDisabledInModule.
     */
    var DISABLED_VIEW_TOAST = "{0} view isn't integrated with RouteIQ"
    var SAVED_FILTERS_TITLE_TEXT = "Select a saved filter"
    var SAVED_ZOHO_CRM_FILTERS = "Saved Zoho CRM filters"
    var NO_SAVED_FILTERS = "You don't have any saved filters in Zoho CRM for this view."


    //--------- Labels and members for route completion state ------//

    var ROUTE_COMPLETION_STATE_COMPLETED = "Completed"
    /**
     * The completion state texts come from the riq.client.title keys completed,
     * completeInDifferentOrder, skipped, planned, incomplete and inProgress.
     */
    var ROUTE_COMPLETION_STATE_COMPLETED_ORDER_DIFFER = "Completed in different order"
    var ROUTE_COMPLETION_STATE_SKIPPED = "Skipped"
    var ROUTE_COMPLETION_STATE_PLANNED = "Planned"
    var ROUTE_COMPLETION_STATE_INCOMPLETE = "Incomplete"
    var ROUTE_COMPLETION_STATE_INPROGRESS = "In progress"

    //--------Labels- Check-in Check-out----------------//
    var CHECKOUT_BEFORE_CHECKIN_ALERT = "Check-out of stop {0} before checking in to this stop"
    /**
     * TODAYS_ROUTE_ONLY reads riq.route.checkin.onlyForTdyRoutes.
     * CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY further down has the same default and the same
     * key, so the two stay equal unless a caller writes one.
     */
    var ALREADY_CHECKED_IN = "This stop has already been checked-in"
    var TODAYS_ROUTE_ONLY = "Check-in/out is allowed for today's routes only"
    /**
     * RECORD_CHECKIN_SUCCESS puts {0} right after "at", while CHECKIN_SUCCESS puts it after
     * "stop", so "3" gives "Check-in at stop 3 is successful". Keys:
     * riq.client.info.recordCheckInSuccess and riq.client.info.checkInSuccess.
     */
    var RECORD_CHECKIN_SUCCESS = "Check-in at {0} is successful"
    var CHECKIN_SUCCESS = "Check-in at stop {0} is successful"
    var CHECKIN_NOT_ALLOWED_RANGE = "Check-in is allowed only within the configured radius of the stop location"
    /**
     * Shares the key riq.route.checkout.notInAllowedRange with CHECKOUT_STOP_FAIL_MESSAGE. Once
     * that key is present both fields hold the same text, whatever placeholders it carries.
     */
    var CHECKOUT_NOT_ALLOWED_RANGE = "Check-out is allowed only within the configured radius of the stop location"
    var ROUTE_SUMMARY = "Route Summary"
    var CHECKOUT = "Check-out"
    var CHECKIN = "Check-in"
    var ADD_NOTES = "Add Notes"
    var ADD_NEXT_STOP = "Add Next Stop"
    var OPEN_STOP_MEETING = "Open Stop Meeting"
    /**
     * The three check-in limits load from riq.route.checkin.onlyForInProgRoutes,
     * riq.client.warning.addressCheckInNotAllowed and
     * riq.client.addressCheckInOutNotSupportInStandardPlan.
     */
    var CHECKIN_ONLY_FORINPROGROUTES = "Check-in is allowed for in progress (started) routes only"
    var CHECKIN_ADDRESS_STOP = "Check-in/out isn't allowed for an address stop"
    var CHECKIN_OUT_ADDRESS_NOT_SUPPORTED_IN_CURRENT_EDITION = "Check-in/out isn't supported for address stops in your current edition. Upgrade to the Professional to use these features."

    //-------Labels- ROUTE RESTRICTION ALERT MESSAGES-------------------//
    var ROUTE_CANT_BE_UPDATED = "Routes can't be updated once it's been started"
    /**
     * The restriction texts here are fixed. Their keys mix the riq.route and riq.client.info
     * families: riq.route.startedRouteUpdateNotAllowed for ROUTE_CANT_BE_UPDATED and
     * riq.client.info.startPointCannotBeDeleted for this field.
     */
    var START_POINT_CANNOT_BE_DELETED_FLEXIBLE = "Start point can't be deleted in flexible routes"
    var END_POINT_CANNOT_BE_DELETED_FLEXIBLE = "End point can't be deleted in flexible routes"
    /**
     * The two DRT fields read riq.client.info.dstRouteCannotBeEdited and
     * riq.client.info.dstRouteCannotBedeleted. JSONObject matches names case-sensitively, so each
     * key must equal the JSON name exactly.
     */
    var DRT_ROUTE_CANT_BE_EDITED = "Routes generated via route distribution can't be edited"
    var DRT_ROUTE_CANT_BE_DELETED = "Routes generated via route distribution can't be deleted"
    var INPROGRESS_ROUTE_OWNER_CANT_BE_EDITED = "Route owner can't be edited in an in progress route"
    var PLANNED_ROUTE_ONLY_EDITED_WIZARD = "Only routes with status as planned can be edited in wizard"
    var ADD_TO_ROUTE_SUPPORT_ONLY_FOR_PLANNED = "Add to existing route is supported for planned routes only"
    var INPROGRESS_STOPS_CANT_BE_EDITED = "Visited stop and their details can't be edited in an in progress route."
    var ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED = "Past routes can't be edited"
    var INPROGRESS_START_END_POINT_CANT_BE_EDITED = "Start or end point can't be edited or deleted in an in progress route."
    /**
     * INPROGRESS_ROUTE_UPDATE_NOT_ALLOWED loads from riq.route.inprogressRouteUpdateNotAllowed and
     * STOP_INSERT_NOT_ALLOWED from riq.route.stopInsertNotAllowed.
     */
    var INPROGRESS_ROUTE_UPDATE_NOT_ALLOWED = "A started route's owner, start time and start point can't be edited."
    var STOP_INSERT_NOT_ALLOWED = "Insert stop option can be used in route with status as planned only"
    var ADD_STOP_NOT_ALLOWED_AFTER_DESTINATION_CHECKIN = "New stops cannot be added to a route after the end point has been checked-in"
    var ROUTE_FEATURES_ARE_NOT_AVAILABLE_FOR_THIS_PLAN = "Route features aren't available in this plan"

    //--------Lables - Auto check-in/out------------------------------//

    var AUTO_CHECK_IN_TITLE = "Check-in Successful"
    /**
     * AUTO_CHECK_IN_TITLE and AUTO_CHECK_IN_TITLE_FAILED load from
     * riq.client.info.automatedCheckInSuccessful and
     * riq.client.warning.automatedCheckInUnsuccessful.
     */
    var AUTO_CHECK_IN_TITLE_FAILED = "Check-in Unsuccessful"
    var ROUTE_NOT_STARTED = "Route Not Started"
    var START_AND_CHECKIN = "Start and Check-in"
    var CHECKIN_RESTRICTED = "Check-in Restricted"
    var YOU = "You"
    /**
     * getMessage(CHECKIN_RECORD_FAIL_MESSAGE, "350 m", "200 m") returns "You are 350 m from the
     * record location. Check-in is allowed only within 200 m from the record location.". Swapping
     * the arguments swaps the distances, because position alone decides the slot. Loaded from
     * riq.record.checkin.notInAllowedRange.
     */
    var CHECKIN_RECORD_FAIL_MESSAGE = "You are {0} from the record location. Check-in is allowed only within {1} from the record location."
    var CHECKIN_ROUTE_FAIL_MESSAGE = "You are {0} from the stop location. Check-in is allowed only within {1} from the stop location."
    var CHECKOUT_RESTRICTED = "Check-out Restricted"
    /**
     * This field and the origin and destination variants below take the same two distance
     * arguments in the same order. Each reads its own riq.route.checkin or riq.route.checkout key,
     * except that this one shares its key with CHECKOUT_NOT_ALLOWED_RANGE.
     */
    var CHECKOUT_STOP_FAIL_MESSAGE = "You are {0} from the stop location. Check-out is allowed only within {1} from the stop location."
    var ORIGIN_CHECKIN_FAIL_MESSAGE = "You are {0} from the Start point. Check-in is allowed only within {1} from the Start point."
    var ORIGIN_CHECKOUT_FAIL_MESSAGE = "You are {0} from the Start point. Check-out is allowed only within {1} from the Start point."
    var DESTINATION_CHECKIN_FAIL_MESSAGE = "You are {0} from the End point. Check-in is allowed only within {1} from the End point."
    var DESTINATION_CHECKOUT_FAIL_MESSAGE = "You are {0} from the End point. Check-out is allowed only within {1} from the End point."
    var ROUTE_START_RESTRICTED = "Route Start Restricted"
    /**
     * ROUTE_START_FAIL_MESSAGE and ROUTE_END_FAIL_MESSAGE follow the same two-distance pattern,
     * from riq.route.routeStartRestrictedInfo and riq.route.routeEndRestrictedInfo. Their titles
     * read riq.client.routeStartRestricted and riq.client.routeEndRestricted.
     */
    var ROUTE_START_FAIL_MESSAGE = "You are {0} from the Start point. Route start is allowed only within {1} from the start point."
    var ROUTE_END_RESTRICTED = "Route End Restricted"
    var ROUTE_END_FAIL_MESSAGE = "You are {0} from the End point. Route end is allowed only within {1} from the End point."
    /**
     * getMessage(CHECKIN_BEFORE_START_MESSAGE, "3", "Warehouse") gives "You're trying to check in
     * at Stop 3 (Warehouse) before starting the route. Would you like to start the route and
     * check-in?". Loaded from riq.client.description.startRouteAndCheckIn.
     */
    var CHECKIN_BEFORE_START_MESSAGE = "You're trying to check in at Stop {0} ({1}) before starting the route. Would you like to start the route and check-in?"
    /**
     * The origin and destination variants take only the point name, so "Warehouse" gives "...at
     * the Start point (Warehouse) before starting the route...". Their keys sit under
     * riq.client.description.planned.
     */
    var ORIGIN_CHECKIN_BEFORE_START_MESSAGE = "You're trying to check in at the Start point ({0}) before starting the route. Would you like to start the route and check-in?"
    var DESTINATION_CHECKIN_BEFORE_START_MESSAGE = "You're trying to check in at the End point ({0}) before starting the route. This will mark all remaining planned stops as skipped, and no new stops can be added."
    var DESTINATION_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE = "You're trying to check in at the End point ({0}) before starting the route. This will mark the Start point and all remaining planned stops as skipped, and no new stops can be added."
    /**
     * Takes stop number then name, like CHECKIN_BEFORE_START_MESSAGE. Loaded from
     * riq.client.description.planned.skipStartRouteStartCheckInButStopCheckIn.
     */
    var STOP_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE = "You're trying to check in at Stop {0} ({1}) before starting the route. This will mark the Start point as Skipped. Would you like to start the route and check-in?"
    var CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY = "Check-in/out is allowed for today's routes only"
    /**
     * Loaded from riq.client.description.inprogress.skipStartCheckInButStopCheckIn. It also takes
     * stop number then name: "2" and "Warehouse" give "...check in at Stop 2 (Warehouse) before
     * checking in at the Start point?...".
     */
    var ORIGIN_NOT_CHECKED_OUT_ALERT_MESSAGE = "Are you sure you want to check in at Stop {0} ({1}) before checking in at the Start point? This will mark the Start point as Skipped."
    var CHECK_IN_STOP = "Check-in stop"
    var START_CHECKIN_NOT_ALLOWED_AFTER_STOP_CHECKIN = "Start point cannot be checked-in if a stop is already checked-in for this route"
    /**
     * getMessage(CHECK_IN_AT, "Warehouse") gives "Check-in at Warehouse". Loaded from
     * riq.client.info.notifyCheckIn.
     */
    var CHECK_IN_AT = "Check-in at {0}"
    var END_POINT = "End Point"
    /**
     * Both End point confirmations load from riq.client.description.inprogress keys,
     * skipStartCheckInButEndCheckIn and EndCheckIn, and neither has a placeholder.
     */
    var DESTINATION_CHECKIN_WITHOUT_ORIGIN_CHECKIN_CONFIRM_MESSAGE = "Are you sure you want to check in at the End point? This will mark the Start point and all remaining planned stops as skipped, and no new stops can be added."
    var DESTINATION_CHECKIN_CONFIRM_MESSAGE = "Are you sure you want to check in at the End point? This will mark all remaining planned stops as skipped, and no new stops can be added."

    /**
     * COLOR_VIEW, COLOR_VIEWS_TITLE_TEXT and NO_COLOR_VIEW_TEXT come from
     * riq.client.title.colorView, riq.client.title.selectColorView and
     * riq.client.info.noColorViews.
     */
    var COLOR_VIEW = "Color View"
    var COLOR_VIEWS_TITLE_TEXT = "Select a Color View"
    var NO_COLOR_VIEW_TEXT = "No Color Views"

    /**
     * AFTER through IN_THE_NEXT load from riq.client.constants keys. The short texts below load
     * from the riq.constant keys h, min, capitalDays, capitalHours and capitalMins.
     */
    var AFTER = "After"
    var BEFORE = "Before"
    var IN_THE_LAST = "In the last"
    var IN_THE_NEXT = "In the next"
    var HOUR_SINLGE = "h"
    var MIN_SINLGE = "min"
    var DAYS = "Days"
    var HOURS = "Hours"
    var MINS = "Mins"


    //-----Labels------ Non-mappable summary --------------//
    var NON_MAPPABLE = "Non-mappable"
    /**
     * REASON and ACTION, like NON_MAPPABLE above, load from riq.client.title keys. The status
     * texts below mix riq.client.info, riq.nonMappable and riq.onDemandGeocode keys.
     */
    var REASON = "Reason"
    var ACTION = "Action"
    var EMPTY_ADDRESS = "Empty address fields"
    var INVALID_ADDRESS = "Invalid address"
    var ADDRESS_CONVERSION_NOT_STARTED = "Address conversion not started"
    var ADDRESS_CONVERSION_FAILED = "Address Conversion Failed"
    var ADDRESS_CONVERSION_PAUSED = "Address Conversion Paused"
    var ON_DEMAND_ADDRESS_CONVERSION = "On-demand Address Conversion"
    var RECORD_CREDITS_EXHAUSTED = "Record credits exhausted"
    var ADDRESS_CREDITS_EXHAUSTED = "Address Credits Exhausted"
    var WAIT_TILL_IT_COMPLETES = "Wait till it completes"
    var WAIT_FOR_ROUTEIQ_TO_TRY_AGAIN = "Wait for RouteIQ to try again"
    /**
     * BUY_RECORD_CREDITS loads from riq.client.info.buyRecordCredits and RECORD_CREDITS_EXHAUSTED
     * from riq.client.info.recordCreditsExhausted.
     */
    var BUY_RECORD_CREDITS = "Buy record credits"

    //----choose location on map string -//
    var CHOOSE_ON_MAP_SUPPORTED_FOR_ADDRESS_COORDINATES = "Choose on map is supported for address coordinates based field mapping."

    /**
     * NON_INTEGRATED_RECORD, NON_INTEGRATED_RECORDS and INTEGRATED_RECORDS come from
     * riq.client.title keys. NON_INTEGRATED_RECORDS_CANNOT_BE_ADDED_TO_ROUTES has no getValues
     * assignment.
     */
    var NON_INTEGRATED_RECORD = "Non-integrated record"
    var NON_INTEGRATED_RECORDS = "Non-integrated records"
    var INTEGRATED_RECORDS = "Integrated records"
    var NON_INTEGRATED_RECORDS_CANNOT_BE_ADDED_TO_ROUTES = "Non-integrated records cannot be added to routes"
    /**
     * RECORDS_NOT_SYNCED reads riq.client.info.recordSyncFailedOrInQueueGsList, and the next field
     * reads riq.client.info.recordNotPartOfIntegratedViewsGsList. The single-record texts below
     * use the same names without GsList.
     */
    var RECORDS_NOT_SYNCED = "These records are not available in RouteIQ as they are yet to be synced"
    var RECORDS_NOT_SYNCED_OR_NOT_PART_OF_INTEGRATED_VIEWS = "These records are not available in RouteIQ as they are either not yet synced or not part of any integrated views"
    var RECORD_NOT_PART_OF_INTEGRATED_VIEWS = "This record is not part of any integrated views"
    var RECORD_SYNC_FAILED_OR_IN_QUEUE = "This record is not available in RouteIQ. It may still be in the sync queue, or the sync may have failed. Try again later."
    var NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS = "This functionality is not supported for non-integrated records"
    /**
     * getMessage(FEATURE_NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS, NAVIGATE), with NAVIGATE at its
     * literal, gives "Navigate is not supported for non-integrated records".
     */
    var FEATURE_NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS = "{0} is not supported for non-integrated records"

    /**
     * OWNER includes the colon in its default. ROUTE_OWNER and FILTER_BY_ROUTE_OWNER read
     * riq.route.routeOwner and riq.client.title.filterByRouteOwner, and ROUTEIQ_USERS reads
     * riq.views.category.riqusers.
     */
    var OWNER = "Owner:"
    var ROUTE_OWNER = "Route Owner"
    var FILTER_BY_ROUTE_OWNER = "Filter by Route Owner"
    var ROUTEIQ_USERS = "RouteIQ Users"
    var SEARCH_NOT_SUPPORTED = "Search isn't supported when route owner filter is applied"

    /**
     * getMessage(OPEN_IN_INTEG_SERVICE, "Host") gives "Open in Host", and EDIT_IN_INTEG_SERVICE
     * gives "Edit in Host" the same way. Keys: riq.client.info.openInHost and
     * riq.client.title.editInHost.
     */
    var OPEN_IN_INTEG_SERVICE = "Open in {0}"
    var EDIT_IN_INTEG_SERVICE = "Edit in {0}"

    var TITLE_BIGIN = "Bigin"
    /**
     * TITLE_ZOHO_CRM shares the key riq.client.title.zohoCRM and its starting literal with
     * ZOHO_CRM further down.
     */
    var TITLE_ZOHO_CRM = "Zoho CRM"
    var TITLE_ROUTEIQ_PLANNER = "RouteIQ Planner"
    var TITLE_BIGIN_BY_ZOHO_CRM = "Bigin by Zoho CRM"
    /**
     * getMessage(ROUTEIQ_FOR_HOST_SERVICE, "Host") gives "RouteIQ for Host". Loaded from
     * riq.client.title.riqForHostService.
     */
    var ROUTEIQ_FOR_HOST_SERVICE = "RouteIQ for {0}"

    /**
     * CREATE_RECORD and NEARBY_RECORD each take one {0}, so "Leads" gives "Create Leads" and
     * "Nearby Leads". Keys: riq.client.button.createRecord and riq.client.button.nearByRecords.
     */
    var CREATE_RECORD = "Create {0}"
    var NEARBY_RECORD = "Nearby {0}"
    var EXPLORE_RECORDS = "Explore Records"
    var RECORD_CREATION_VIA_MAPSUPPORTED_ADDRESS_COORDINATES_MODULE = "Record Creation via map is supported only for modules integrated using Address Coordinates"
    /**
     * The long-press and tap-action texts read keys directly under riq.client with no title or
     * info segment, such as riq.client.longPressOnMapNotSupportedForThisModule.
     */
    var LONGPRESS_ACTION_DENIED_TEXT = "Long press actions on the map are not supported for this module"
    var LONGPRESS_ACTION_DENIED_TEXT_SELECTION = "Long press actions on the map are not supported while records are in selected state"
    var LONGPRESS_ACTION_DURING_ROUTE_CREATION = "Long press actions on the map are not supported during route creation"
    var TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE = "Tap actions on your current location are not supported for this module"
    var TAP_ACTIONS_ON_CURRENT_LOCATION_SELECTED_STATE = "Tap actions on your current location are disabled when records are in selected state. Unselect records and try again."
    var TAP_ACTIONS_ON_CURRENT_LOCATION_DURING_ROUTE_CREATION = "Tap actions on your current location are not supported during route creation"

    var END_ROUTE_WARNING_DESC = "You won\u2019t be able to check in if there are any stops remaining after the route has ended."


    /**
     * getMessage(ROUTE_AUTO_ENDS_AT, "A", "B", "C") returns "Route auto-closes at A (B, C)". With
     * only two arguments the loop stops after index 1, so the result is "Route auto-closes at A
     * (B, {2})". Loaded from riq.client.routeAutocloseBanner.
     */
    var ROUTE_AUTO_ENDS_AT = "Route auto-closes at {0} ({1}, {2})"
    var IMPORTANT_UPDATE = "Important Update"
    var ROUTE_DOESNT_AUTO_END_AFTER_LAST_CHECKOUT = "The route will no longer auto-close once the last stop is checked-out. Tap END to end the route after the desired destination is reached."
    /**
     * getMessage(ROUTE_NOT_ENDED_MANUALLY_DESC, "2 hours") gives "If not ended manually, the route
     * will auto-close 2 hours after the planned end time...". Loaded from
     * riq.client.routeAutoClosesIfNotEndedManually.
     */
    var ROUTE_NOT_ENDED_MANUALLY_DESC = "If not ended manually, the route will auto-close {0} after the planned end time, using the planned end point as the actual end point."
    var DONT_SHOW_AGAIN = "Don't show again"
    var OKAY = "Okay"

    //-------------– Visit Outcome –------------------//
    var FILL_VO_AND_CHECK_OUT_BEFORE_END = "Route cannot be ended until all mandatory Visit Outcome fields are filled and the current stop is checked out."
    /**
     * getMessage(REDIRECTING_IN, "3") gives "Redirecting in 3...". The dots are part of the text.
     */
    var REDIRECTING_IN = "Redirecting in {0}..."
    var VISIT_OUTCOME = "Visit Outcome"
    var VISIT_OUTCOME_SAVE_SUCCESS = "Visit Outcome has been saved successfully"
    /**
     * getMessage(VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS, "4") gives "Visit Outcome has been saved
     * and checked-out of Stop 4 successfully". Loaded from riq.client.info.voSavedAndSuccessfully.
     */
    var VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS = "Visit Outcome has been saved and checked-out of Stop {0} successfully"
    var MANDATORY_FIELD_NOT_BE_EMPTY = "Mandatory field cannot be empty"
    var ENTER_VALID_FIELD_VALUE = "Enter a valid field value"
    /**
     * getMessage(MAX_ALLOWED_CHARACTERS_LENGTH, "255") gives "Maximum allowed length is 255
     * characters". Loaded from riq.client.info.maximumAllowedLengthIs.
     */
    var MAX_ALLOWED_CHARACTERS_LENGTH = "Maximum allowed length is {0} characters"
    var BACK = "Back"

    var SAVE_AND_CHECKOUT = "Save & Check-out"

    /**
     * The value sits on the next line and is refreshed from
     * riq.client.error.checkoutFailedMandatoryVisitOutcome. "5" gives "...are not filled.
     * Redirecting in 5.".
     */
    var VISIT_OUTCOME_REDIRECTING_COUNTDOWN =
        "Check-out failed as mandatory visit outcome fields are not filled. Redirecting in {0}."

    var VISIT_OUTCOME_REDIRECT_SAVED =
        "Visit Outcome has been filled and validation will happen on stop check-out"

    /**
     * The \" escapes put literal double quotes around Check-out in the text. Loaded from
     * riq.client.info.visitOutcomeFilledTapCheckout.
     */
    var VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT =
        "Visit Outcome has been filled. Tap \"Check-out\" to validate and check-out of the stop."

    /**
     * The stop number fills {0} and the text after "Redirecting in" fills {1}. "2" and "3" give
     * "Check-in at stop 2 is successful. Redirecting in 3 to fill Visit Outcome.". Loaded from
     * riq.client.success.checkinRedirectToVisitOutcome.
     */
    var CHECK_IN_SUCCESS_VISIT_OUTCOME_REDIRECTING =
        "Check-in at stop {0} is successful. Redirecting in {1} to fill Visit Outcome."

    /**
     * {0} appears twice, so one argument fills both. With "X" the text reads "...was saved offline
     * in X and cannot be validated yet... sync X before checking out.".
     */
    var VISIT_OUTCOME_SAVED_OFFLINE_IN_ZOHO_CRM =
        "Visit Outcome was saved offline in {0} and cannot be validated yet. Connect to the internet and sync {0} before checking out."

    var ADD_ANOTHER_VO_ALERT_TITLE = "Add Another Visit Outcome?"
    /**
     * "10:30 AM" gives "A Visit Outcome was last added for this stop at 10:30 AM. Do you want to
     * add another?". Title, text and button load from riq.client.title.addAnotherVO,
     * riq.client.description.addAnotherVO and riq.client.button.addAnother.
     */
    var ADD_ANOTHER_VO_ALERT_DESC =
        "A Visit Outcome was last added for this stop at {0}. Do you want to add another?"
    var ADD_ANOTHER_VO_ALERT_YES = "Add Another"

    var VO_AFTER_CHECK_IN = "Visit Outcome can only be filled after stop check-in"
    var VO_BEFORE_CHECK_OUT = "Visit Outcome can only be filled before stop check-out"
    var VO_FOR_SKIPPED = "Visit Outcome isn't supported for skipped stops"
    /**
     * getMessage(VO_URL_EMPTY, "Form Link") gives "Visit Outcome cannot be opened because the
     * mapped URL field Form Link has no value".
     */
    var VO_URL_EMPTY =
        "Visit Outcome cannot be opened because the mapped URL field {0} has no value"
    var VO_NOT_SUPPPORTED_FOR_ADDRESS_STOPS = "Visit Outcome isn't supported for address stops"
    /**
     * Reads riq.client.title.zohoCRM, the same key as TITLE_ZOHO_CRM.
     */
    var ZOHO_CRM = "Zoho CRM"

    //-------------– Force Check-out Alert --------------------//
    var FORCE_CHECKOUT = "Force Check-out"
    /**
     * FORCE_CHECKOUT_ALERT_ADMIN_DESC is refreshed from
     * riq.client.description.forceCheckOutCurrentAdminUser.
     */
    var FORCE_CHECKOUT_ALERT_ADMIN_DESC =
        "Are you sure you want to forcefully check-out of this stop using your admin privileges?"
    /**
     * Mirrors CHECKIN_SUCCESS: "3" gives "Check-out at stop 3 is successful". Loaded from
     * riq.client.info.checkOutSuccess.
     */
    var CHECKOUT_SUCCESS = "Check-out at stop {0} is successful"
    var ROUTE_CHECKOUT_SUCCESS = ""
    /**
     * The {0} sits inside escaped double quotes, so "User 1" gives: This will forcefully check-out
     * "User 1" from this stop. Loaded from riq.client.description.forceCheckOutUser.
     * FORCE_CHECKOUT_SUCCESS below wraps its {0} the same way.
     */
    var FORCE_CHECKOUT_ALERT_DESC =
        "This will forcefully check-out \"{0}\" from this stop"
    var FORCE_CHECKOUT_SUCCESS = "\"{0}\" has been successfully checked-out of the stop"

    /**
     * The last field getValues assigns, from riq.client.info.mapNotAvailableTryAgain.
     */
    var MAP_NOT_SUPPORTED = "Maps aren't supported on this device. Use another device."

    // Loads each localized string by key; a field keeps its current value when the key has no message.
    fun getValues(resultJSONObject: JSONObject) {
        // This line must come first, because every getMessage(key) call below reads this field.
        // Without it they would search the previous JSON, or nothing on the first call. The object
        // stays in the field after getValues returns, so later single-argument getMessage calls
        // search it too.
        this.resultJSONObject = resultJSONObject

        // Pattern for every line below: getMessage returns a string or null, and ?.let runs the
        // assignment only for a string. A second getValues call with fewer keys therefore keeps
        // the texts from the first call instead of going back to the literals. For example, if the
        // first JSON sets DELETE and the second lacks its key, DELETE keeps the first text.
        getMessage("riq.client.button.apply")?.let { APPLY = it }
        getMessage("riq.client.button.delete")?.let { DELETE = it }
        getMessage("riq.client.button.clear")?.let { CLEAR = it }
        getMessage("riq.client.button.edit")?.let { EDIT = it }
        getMessage("riq.client.title.endRoute")?.let { END_ROUTE = it }
        getMessage("riq.client.button.add")?.let { ADD = it }
        getMessage("riq.client.button.update")?.let { UPDATE = it }
        getMessage("riq.client.button.rename")?.let { RENAME = it }
        getMessage("riq.client.button.done")?.let { DONE = it }
        getMessage("riq.client.button.cancel")?.let { CANCEL = it }
        getMessage("riq.client.button.save")?.let { SAVE = it }
        getMessage("riq.client.button.clearAll")?.let { CLEAR_ALL = it }
        // The lines are independent. A key that fails only logs and skips its own field, and the
        // following lines still run, so one bad entry does not stop the load.
        getMessage("riq.client.button.updateNow")?.let { UPDATE_NOW = it }
        getMessage("riq.client.button.ignore")?.let { IGNORE = it }
        getMessage("riq.client.title.time")?.let { TIME = it }
        getMessage("riq.client.title.date")?.let { DATE = it }
        getMessage("riq.client.button.home")?.let { HOME = it }
        getMessage("riq.client.button.work")?.let { WORK = it }
        getMessage("riq.client.button.replace")?.let { REPLACE = it }
        getMessage("riq.client.button.confirm")?.let { CONFIRM_LOCATION = it }
        getMessage("riq.client.button.more")?.let { MORE = it }
        getMessage("riq.client.button.loadMoreResults")?.let { LOAD_MORE_RESULTS = it }
        getMessage("riq.client.instruction.searchInModule")?.let { SEARCH_IN_MODULE_HINT = it }
        getMessage("riq.client.title.searchInstead")?.let { SEARCH_INSTEAD_FOR = it }
        getMessage("riq.client.button.addStop")?.let { ADD_STOP = it }
        getMessage("riq.client.button.create")?.let { CREATE = it }
        getMessage("riq.client.button.privacySettings")?.let { CUSTOMIZE_PRIVACY = it }
        getMessage("riq.client.warning.startTimeMandatory")?.let { START_TIME_MANDATORY = it }
        getMessage("riq.client.warning.stopPointMandatory")?.let { STOP_POINT_MANDATORY = it }
        getMessage("riq.client.warning.originMandatory")?.let { ROUTE_START_POINT_MANDATORY = it }
        getMessage("riq.client.warning.destinationMandatory")?.let { ROUTE_END_POINT_MANDATORY = it }
        getMessage("riq.client.warning.appointmentStartEndMandatory")?.let { APPOINTMENT_START_END_MANDATORY = it }
        getMessage("riq.client.warning.startEndPointMandatory")?.let { ROUTE_START_END_POINT_MANDATORY = it }
        getMessage("riq.client.warning.appointmentEndTimeAfterStartTime")?.let { INVALID_END_TIME = it }
        getMessage("riq.client.warning.appointmentEndTimeAfterRouteStartTime")?.let { INVALID_START_TIME = it }
        getMessage("riq.client.warning.setTimeForAllStops")?.let { SET_TIMING_FOR_ALL_STOPS = it }
        getMessage("riq.client.warning.currentLocationNotFound")?.let { LOCATION_NOT_FOUND = it }
        getMessage("riq.client.info.mockLocationDetectedDesc")?.let { MOCK_LOCATION_DETECTED_DESC = it }
        getMessage("riq.client.warning.currentLocationNotFoundNoLocationPermission")?.let { LOCATION_NOT_FOUND_PERMISSION = it }
        getMessage("riq.client.info.gettingYourCurrentLocation")?.let { GETTING_YOUR_CURRENT_LOCATION = it }
        getMessage("riq.client.instruction.locationNameMandatory")?.let { NAME_IS_MANDATORY = it }
        getMessage("riq.client.warning.favNameLocationMandatory")?.let { NAME_AND_LOCATION_MANDATORY = it }
        getMessage("riq.client.info.locationDetailsMandatory")?.let { SELECT_LOCATION = it }
        getMessage("riq.records.notPermittedFavouriteName")?.let { NAME_NOT_AVAILABLE = it }
        getMessage("riq.client.info.doSomeChangesToUpdate")?.let { DO_CHANGES = it }
        getMessage("riq.client.info.routeNotAvailable")?.let { ROUTES_NOT_FOUND = it }
        getMessage("riq.client.info.meetingTimeUpdated")?.let { DATETIME_EDIT_IN_MEETINGS = it }
        getMessage("riq.client.info.recordTimingsUpdatedForScheduledRoute")?.let { RECORD_TIMINGS_UPDATED_FOR_SCHEDULED_ROUTE = it }
        getMessage("riq.client.info.recordTimingsUpdatedForFlexibleRoute")?.let { RECORD_TIMINGS_UPDATED_FOR_FLEXIBLE_ROUTE = it }
        getMessage("riq.client.title.stopName")?.let { STOP_NAME = it }
        getMessage("riq.client.title.startPointName")?.let { START_POINT_NAME = it }
        getMessage("riq.client.title.endPointName")?.let { END_POINT_NAME = it }
        getMessage("riq.client.instruction.stopNameForAddressAsStop")?.let { STOP_NAME_INSTRUCTION_FOR_ADDRESS = it }
        getMessage("riq.client.instruction.stopNameForCoordinatesAsStop")?.let { STOP_NAME_INSTRUCTION_FOR_COORDINATES = it }
        getMessage("riq.client.title.currentLocation")?.let { CURRENT_LOCATION_STOP_TITLE = it }
        getMessage("riq.client.title.droppedPin")?.let { DROPPED_PIN_STOP_TITLE = it }
        getMessage("riq.client.title.nAccuracy")?.let { LOCATION_ACCURACY_SUBTEXT = it }
        getMessage("riq.client.title.addressStopSubtext")?.let { ADDRESS_STOP_SUBTEXT = it }
        getMessage("riq.client.title.places")?.let { PLACE_STOP_SUBTEXT = it }
        getMessage("riq.client.info.routeDeleted")?.let { ROUTE_DELETED = it }
        getMessage("riq.client.info.routeUpdated")?.let { ROUTE_UPDATED = it }
        getMessage("riq.client.info.routeNameUpdated")?.let { ROUTE_NAME_UPDATED = it }
        getMessage("riq.client.info.stopAdded")?.let { STOP_ADDED = it }
        getMessage("riq.client.info.stopUpdated")?.let { STOP_UPDATED = it }
        getMessage("riq.client.info.remove")?.let { REMOVE = it }
        getMessage("riq.client.info.locationAdded")?.let { LOCATION_ADDED = it }
        getMessage("riq.client.info.locationDeleted")?.let { LOCATION_DELETED = it }
        getMessage("riq.client.info.emptyMessage_nearBy")?.let { NEARBY_NO_RECS_FOUND = it }
        getMessage("riq.client.info.emptyMessage")?.let { YOU_DONT_HAVE_ANY_RECORD = it }
        getMessage("riq.client.info.emptyMessage_addOne")?.let { GO_AHEAD_ADD_ONE = it }
        getMessage("riq.route.stopsCountExceed")?.let { EXCEED_WAYPOINT_COUNT = it }
        getMessage("riq.client.info.allowedStopCount")?.let { ALLOWED_STOP_COUNT = it }
        getMessage("riq.client.info.emptyMessage_diary")?.let { EMPTY_MESSAGE_DIARY = it }
        getMessage("riq.plan.expiredOrg")?.let { EXPIRED_ORG = it }
        getMessage("riq.client.description.planRenewDescription")?.let { PLAN_EXPIRED_DONT_WORRY_DESC = it }
        getMessage("riq.client.description.upgradeProfessionalEdition")?.let { PROFESSIONAL_UPGRADE = it }
        getMessage("riq.client.title.renew")?.let { RENEW = it }
        getMessage("riq.client.title.availableCredits")?.let { AVAILABLE_CREDITS = it }
        getMessage("riq.client.title.availableThreshold")?.let { AVAILABLE_THRESHOLDS = it }
        getMessage("riq.client.title.addressCredits")?.let { ADDRESS_CREDITS = it }
        getMessage("riq.client.title.routeCredits")?.let { ROUTE_CREDITS = it }
        getMessage("riq.client.info.prepaidCreditsExhaustedNonAdmin")?.let { PREPAID_CREDITS_EXHAUSTED = it }
        getMessage("riq.client.info.prepaidBothCreditsExhaustedNonAdmin")?.let { PREPAID_ALL_CREDITS_EXHAUSTED = it }
        getMessage("riq.client.info.postpaidCreditsExhaustedNonAdmin")?.let { POSTPAID_CREDITS_EXHAUSTED = it }
        getMessage("riq.client.info.postpaidBothCreditsExhaustedNonAdmin")?.let { POSTPAID_ALL_CREDITS_EXHAUSTED = it }
        getMessage("riq.client.info.contactAdmin")?.let { CONTACT_ADMIN = it }
        getMessage("riq.client.info.contactSupport")?.let { CONTACT_SUPPORT = it }
        getMessage("riq.client.title.store")?.let { STORE = it }
        // Same key as ADDRESS_CREDITS a few lines up. Once that key is present,
        // ADDRESS_CREDITS_LINK holds the translated title instead of its starting literal.
        getMessage("riq.client.title.addressCredits")?.let { ADDRESS_CREDITS_LINK = it }
        getMessage("riq.mobile.info.prepaidCreditsExhaustedAdminAndroid")?.let { PREPAID_CREDIT_EXHAUSTED_ADMIN = it }
        getMessage("riq.mobile.info.postpaidCreditsExhaustedAdminAndroid")?.let { POSTPAID_CREDIT_EXHAUSTED_ADMIN = it }
        getMessage("riq.mobile.info.someRecordsAreNonMappable")?.let { SOME_RECORDS_ARE_NON_MAPPABLE = it }
        getMessage("riq.mobile.info.noRecordsAreNonMappable")?.let { ALL_RECORDS_ARE_NON_MAPPABLE = it }
        getMessage("riq.client.info.insufficientRouteCredits")?.let { INSUFFICIENT_ROUTE_CREDITS = it }
        getMessage("riq.extensionApi.userNeedToBeAdmin")?.let { USER_NEED_TO_BE_ADMIN = it }
        getMessage("riq.client.info.duringFreeAcUsagePlottingIsSlower")?.let { MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE = it }
        getMessage("riq.mobile.info.mapPlottingSlowerInFreeCredits")?.let { MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE_TITLE = it }
        getMessage("riq.mobile.info.onDemandConversionInProgress")?.let { ON_DEMAND_ADDRESS_CONVERSION_IN_PROGRESS = it }
        getMessage("riq.client.title.today")?.let { TODAY = it }
        getMessage("riq.client.title.yesterday")?.let { YESTERDAY = it }
        getMessage("riq.client.title.tomorrow")?.let { TOMORROW = it }
        getMessage("riq.client.title.selected")?.let { SELECTED = it }
        getMessage("riq.client.title.search")?.let { SEARCH = it }
        getMessage("riq.client.title.name")?.let { NAME = it }
        getMessage("riq.client.title.signout")?.let { SIGN_OUT = it }
        getMessage("riq.client.title.none")?.let { NONE = it }
        getMessage("riq.client.title.reports")?.let { REPORTS = it }
        getMessage("riq.client.title.nonMappableRecord")?.let { NON_MAPPABLE_RECORD = it }
        getMessage("riq.client.title.createRoute")?.let { CREATE_ROUTE = it }
        getMessage("riq.client.title.flexibleTiming")?.let { FLEXIBLE_TIMING = it }
        getMessage("riq.client.title.scheduledtiming")?.let { SCHEDULED_TIMING = it }
        getMessage("riq.client.title.startTime")?.let { START_TIME = it }
        getMessage("riq.client.title.endTime")?.let { END_TIME = it }
        getMessage("riq.client.title.itinerary")?.let { ITINERARY = it }
        getMessage("riq.client.title.start")?.let { START = it }
        getMessage("riq.client.title.end")?.let { END = it }
        getMessage("riq.client.title.newRouteName")?.let { NEW_ROUTE_NAME = it }
        getMessage("riq.client.title.renameRoute")?.let { RENAME_ROUTE = it }
        getMessage("riq.client.title.editRoute")?.let { EDIT_ROUTE = it }
        getMessage("riq.client.title.startLocation")?.let { START_LOCATION = it }
        getMessage("riq.client.title.endLocation")?.let { END_LOCATION = it }
        getMessage("riq.client.button.makeAsDefault")?.let { MARK_AS_DEFAULT = it }
        getMessage("riq.client.title.makeDefaultStart")?.let { MAKE_DEFAULT_START = it }
        getMessage("riq.client.title.makeDefaultEnd")?.let { MAKE_DEFAULT_END = it }
        getMessage("riq.client.title.removeDefaultStart")?.let { REMOVE_DEFAULT_START = it }
        getMessage("riq.client.title.removeDefaultEnd")?.let { REMOVE_DEFAULT_END = it }
        getMessage("riq.client.title.addressCoordinates")?.let { ADDRESS_COORDINATES = it }
        getMessage("riq.client.title.addNewAddress")?.let { ADD_NEW_ADDRESS = it }
        getMessage("riq.client.title.delete")?.let { DELETE_FAV_PLACE_TITLE = it }
        getMessage("riq.client.title.location")?.let { LOCATION = it }
        getMessage("riq.client.title.disabledViews")?.let { DISABLED_VIEWS = it }
        getMessage("riq.client.title.riqViews")?.let { ROUTEIQ_VIEWS = it }
        getMessage("riq.client.title.sortBy")?.let { RIQ_SORT_BY = it }
        getMessage("riq.client.info.sorted_recordDistance_currentLocation")?.let { SORT_BY_FROM_CURRENT_LOCATION = it }
        getMessage("riq.client.info.sorted_recordDistance_selectedRecord")?.let { SORT_BY_FROM_RECORD = it }
        getMessage("riq.client.title.nearMe")?.let { NEAR_ME = it }
        getMessage("riq.client.title.miles")?.let { MILES = it }
        getMessage("riq.constant.am")?.let { AM = it }
        getMessage("riq.constant.pm")?.let { PM = it }
        getMessage("riq.constant.mi")?.let { MI = it }
        getMessage("riq.constant.km")?.let { KM = it }
        getMessage("riq.constant.meter")?.let { METER = it }
        getMessage("riq.client.title.mile")?.let { MILE = it }
        getMessage("riq.client.description.moduleNearByRecord")?.let { NEAR_BY = it }
        getMessage("riq.client.title.distanceUnit")?.let { DISTANCE_UNIT_TXT = it }
        getMessage("riq.client.title.subscription")?.let { SUBSCRIPTION_TXT = it }
        getMessage("riq.client.title.trial")?.let { TRIAL = it }
        getMessage("riq.client.title.extendTrial")?.let { EXTEND_TRIAL = it }
        getMessage("riq.client.title.continue")?.let { CONTINUE = it }
        getMessage("riq.client.title.buyNow")?.let { BUY_NOW = it }
        getMessage("riq.client.title.upgradeNow")?.let { UPGRADE_NOW = it }
        getMessage("riq.client.title.records")?.let { RECORDS = it }
        getMessage("riq.client.title.recordsPerPage")?.let { RECORDS_PER_PAGE_TITLE = it }
        getMessage("riq.client.title.filterModuleByName")?.let { FILTER_MODULE_BY_NAME = it }
        getMessage("riq.client.instruction.searchModuleByName")?.let { SEARCH_MODULE_BY_NAME = it }
        getMessage("riq.client.title.manageYourPrivacy")?.let { MANAGE_YOUR_PRIVACY = it }
        getMessage("riq.client.description.updateFavLocation_replace")?.let { FAV_LOCATION_REPLACE = it }
        getMessage("riq.client.description.planExpiredView")?.let { PLAN_EXPIRED_VIEW = it }
        getMessage("riq.client.description.planEndsToday")?.let { PLAN_ENDS_TODAY = it }
        getMessage("riq.client.description.professionalPlanEndsToday")?.let { PROFESSIONAL_PLAN_ENDS_TODAY = it }
        getMessage("riq.client.description.wantToHopForLongerRide")?.let { WANT_TO_HOP_FOR_LONGER_RIDE = it }
        getMessage("riq.client.description.thanksForTryingRQ")?.let { THANKS_FOR_TRYING_RQ = it }
        getMessage("riq.client.description.planAlmostUpView")?.let { PLAN_ALMOST_UP_VIEW = it }
        getMessage("riq.client.description.exploreWayToincreasePrivacy")?.let { EXPLORE_WAY_TO_INCREASE_PRIVACY = it }
        getMessage("riq.client.instruction.enterCustomName")?.let { ENTER_CUSTOM_NAME = it }
        getMessage("riq.client.instruction.setTime")?.let { SET_TIME = it }
        getMessage("riq.client.info.chooseOnMap")?.let { CHOOSE_ON_MAP = it }
        getMessage("riq.client.instruction.selectAddressToAdd")?.let { SELECT_ADDRESS_TO_ADD = it }
        getMessage("riq.client.title.updateCoordinates")?.let { ADJUST_LOCATION = it }
        getMessage("riq.client.title.existingCoordinates")?.let { EXISTING_COORDINATES = it }
        getMessage("riq.client.info.addressUpdateSuccessful")?.let { ADDRESS_UPDATE_SUCCESSFUL = it }
        getMessage("riq.records.adjustLocation.restrictedDueToRadius")?.let { ADJUST_LOCATION_GEO_BOUND_RESTRICTED_RADIUS = it }
        getMessage("riq.client.description.chooseLocationToUpdateRecordsDesc")?.let { UPDATE_COORDINATES_DESC = it }
        getMessage("riq.client.description.onlyCurrentLocationToUpdateRecordsDesc")?.let { UPDATE_COORDINATES_GPS_DESC = it }
        getMessage("riq.client.info.adjustLocationSupportedAddressCoordinatesOnly")?.let { MODULE_ADDRESS_TYPE_NOT_COORDINATES = it }
        getMessage("riq.client.title.updateRecordAddress")?.let { RECORD_ADDRESS_ALERT_TITLE = it }
        getMessage("riq.client.description.nonMappableUpdateRecordAddressDescMobile")?.let { RECORD_ADDRESS_ALERT_DESC = it }
        getMessage("riq.client.description.updateRecordAddressDescMobile")?.let { RECORD_EXISTING_ADDRESS_ALERT_DESC = it }
        getMessage("riq.client.info.buyDisabledHostServiceIsNotPaid")?.let { BUY_DISABLE_HOST_SERVICE_IS_NOT_PAID = it }
        getMessage("riq.client.warning.routeNameMandatory")?.let { ROUTE_NAME_IS_MANDATORY = it }
        getMessage("riq.client.info.select")?.let { SELECT = it }
        getMessage("riq.client.title.addToRoute")?.let { ADD_TO_ROUTE = it }
        getMessage("riq.client.button.discard")?.let { DISCARD = it }
        getMessage("riq.client.title.filterBy")?.let { FILTER_BY = it }
        getMessage("riq.client.button.signInUsingZoho")?.let { SIGN_IN_USING_ZOHO = it }
        getMessage("riq.client.button.knowMore")?.let { KNOW_MORE = it }
        getMessage("riq.client.button.signUpForZohoCrm")?.let { SIGN_UP_FOR_ZCRM = it }
        getMessage("riq.client.info.copyInstallationLink")?.let { COPY_INSTALLATION_LINK = it }
        getMessage("riq.client.button.installNow")?.let { INSTALL_NOW = it }
        getMessage("riq.client.noUpcomingStopsToNavigate")?.let { NO_UPCOMING_STOPS_TO_NAVIGATE = it }
        getMessage("riq.client.button.navigate")?.let { NAVIGATE = it }
        getMessage("riq.client.title.navigateFollowingStops")?.let { NAVIGATE_FOLLOWING_STOPS = it }
        getMessage("riq.client.info.stops")?.let { STOPS = it }
        getMessage("riq.client.info.stop")?.let { STOP = it }
        getMessage("riq.client.title.visits")?.let { VISITS = it }
        getMessage("riq.client.info.eta")?.let { ETA_CONSTANT = it }
        getMessage("riq.client.info.duration")?.let { DURATION = it }
        getMessage("riq.client.title.address")?.let { ADDRESS = it }
        getMessage("riq.client.title.fullAddress")?.let { FULL_ADDRESS = it }
        getMessage("riq.client.title.startPoint")?.let { START_POINT = it }
        getMessage("riq.client.title.newStop")?.let { NEW_STOP = it }
        getMessage("riq.client.title.editStop")?.let { EDIT_STOP = it }
        getMessage("riq.client.instruction.selectEndPoint")?.let { SELECT_END_POINT = it }
        getMessage("riq.client.instruction.selectStartPoint")?.let { SELECT_START_POINT = it }
        getMessage("riq.client.title.appointmentDuration")?.let { APPOINTMENT_DURATION = it }
        getMessage("riq.client.title.appointmentTiming")?.let { APPOINTMENT_TIMING = it }
        getMessage("riq.client.info.startPointMatchesRouteStartFlexible")?.let { MEETING_TIMING_FLEXIBLE_ROUTE_NOTE = it }
        getMessage("riq.client.info.startPointMatchesRouteStartScheduledAndMeetingUpdated")?.let { MEETING_TIMING_SCHEDULED_ROUTE_NOTE = it }
        getMessage("riq.route.params.delay")?.let { DELAY = it }
        getMessage("riq.route.params.early")?.let { EARLY = it }
        getMessage("riq.client.info.onlyRouteOwnerCanPerformThisAction")?.let { ONLY_ROUTE_OWNER_CAN_PERFORM_ACTION = it }
        getMessage("riq.client.info.noRouteToDownload")?.let { NO_ROUTE_TO_DOWNLOAD = it }
        getMessage("riq.client.title.download")?.let { DOWNLOAD_ROUTE = it }
        getMessage("riq.client.title.pdf")?.let { EXPORT_AS_PDF = it }
        getMessage("riq.client.title.csv")?.let { EXPORT_AS_CSV = it }
        getMessage("riq.mobile.info.downloadCompletedCheckNotification")?.let { DOWNLOAD_COMPLETE = it }
        getMessage("riq.mobile.info.downloadCompletedToFolder")?.let { DOWNLOAD_COMPLETE_CHECK_DOWNLOADS = it }
        getMessage("riq.mobile.info.downloadFailed")?.let { DOWNLOAD_FAILED = it }
        getMessage("riq.mobile.info.downloadFailedNoFolder")?.let { DOWNLOADS_FOLDER_UNAVAILABLE = it }
        getMessage("riq.client.description.downloadNotifications")?.let { DOWNLOAD_NOTIFICATION_CHANNEL_DESC = it }
        getMessage("riq.mobile.info.enableStorageForDownload")?.let { STORAGE_PERMISSION_MSG = it }
        getMessage("riq.client.title.open")?.let { OPEN = it }
        getMessage("riq.client.title.share")?.let { SHARE = it }
        getMessage("riq.client.title.others")?.let { OTHERS = it }
        getMessage("riq.client.description.useCurrentLocation")?.let { USE_CURRENT_LOCATION = it }
        getMessage("riq.client.title.recordCredits")?.let { RECORD_CREDITS = it }
        getMessage("riq.client.info.available")?.let { AVAILABLE_SUFFIX = it }
        getMessage("riq.client.info.needed")?.let { NEEDED_SUFFIX = it }
        getMessage("riq.client.info.remainingDaysCount")?.let { REMAINING_DAYS_COUNT = it }
        getMessage("riq.client.title.appVersion")?.let { APP_CURRENT_VERSION = it }
        getMessage("riq.client.title.sendFeedback")?.let { SEND_FEEDBACK = it }
        getMessage("riq.client.title.privacy")?.let { PRIVACY = it }
        getMessage("riq.client.title.settings")?.let { SETTINGS = it }
        getMessage("riq.client.warning.navigationNotPossible")?.let { NO_LAT_LON_VALUES_TO_NAVIGATE = it }
        getMessage("riq.checkinout.error.nonMappable")?.let { NO_LAT_LON_VALUES_TO_CHECKIN = it }
        getMessage("riq.client.warning.callWarningMsg")?.let { CALL_PERMISSION_TITLE = it }
        getMessage("riq.client.warning.noInternetConnection")?.let { NO_INTERNET_CONNECTION = it }
        getMessage("riq.client.title.poorConnection")?.let { POOR_INTERNET_CONNECTION = it }
        getMessage("riq.client.warning.noCoordinateToSearchNearBy")?.let { NO_LAT_LNG_TO_SEARCH_NEARBY = it }
        getMessage("riq.client.warning.errorOccuredTryAgain")?.let { ERROR_OCCURED = it }
        getMessage("riq.client.warning.noApplicationFound")?.let { NO_APPLICATION_FOUND = it }
        getMessage("riq.client.title.email")?.let { EMAIL = it }
        getMessage("riq.client.title.Phone")?.let { PHONE = it }
        getMessage("riq.client.title.browser")?.let { BROWSER = it }
        getMessage("riq.client.title.googleMaps")?.let { GOOGLE_MAPS = it }
        getMessage("riq.client.into.navFollowingStopNotSupportedForWaze")?.let { WAZE_SINGLE_STOP_INFO = it }
        getMessage("riq.client.info.singleStopOnly")?.let { NOTE_SINGLE_POINT_NAVIGATION = it }
        getMessage("riq.client.title.navigationApp")?.let { NAVIGATION_APP_TXT = it }
        getMessage("riq.client.info.supportedAppIsRequired")?.let { SUPPORTED_APP_REQUIRED = it }
        getMessage("riq.client.description.sessionExpired")?.let { SESSION_EXPIRED = it }
        getMessage("riq.client.description.yetToInstallRouteIQWeb")?.let { NO_ORG_IN_RIQ = it }
        getMessage("riq.client.info.emptyMessage_noResultFound")?.let { NO_RESULTS_FOUND = it }
        getMessage("riq.client.info.emptyMessage_noUserFound")?.let { NO_USERS_FOUND = it }
        getMessage("riq.client.info.emptyMessage_module")?.let { EMPTY_MESSAGE_MODULE = it }
        getMessage("riq.client.info.showMore")?.let { SHOW_MORE = it }
        getMessage("riq.client.info.showLess")?.let { SHOW_LESS = it }
        getMessage("riq.client.info.emptyMessage_noRecordsSelected")?.let { NO_RECORDS_SELECTED = it }
        getMessage("riq.client.info.emptyMessage_noRecordsTOSelect")?.let { NO_RECORDS_TO_SELECT = it }
        getMessage("riq.client.info.selectAllNotSupported")?.let { SELECTED_RECORDS_NOT_SUPPORTED = it }
        getMessage("riq.client.warning.maxSigninLimitReached")?.let { MAX_SIGNIN_LIMIT_REACHED = it }
        getMessage("riq.client.info.nonMappableCannotBeSelected")?.let { NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED = it }
        getMessage("riq.client.info.nonIntegratedCannotBeSelected")?.let { NON_INTEGRATED_RECORD_CANNOT_BE_SELECTED = it }
        getMessage("riq.client.info.nonMappableCannotBeAdded")?.let { NON_MAPPABLE_RECORD_CANNOT_BE_ADDED = it }
        getMessage("riq.client.info.newUpdateAvailable")?.let { APP_UPDATE_TITLE = it }
        getMessage("riq.client.info.phoneNumberNotAvailable")?.let { PHONE_FIELD_NOT_AVAILABLE = it }
        getMessage("riq.client.info.recordCheckInIsDisabledForYourOrg")?.let { CHECKIN_FEATURE_NOT_AVAILABLE = it }
        getMessage("riq.client.info.stopRemoved")?.let { STOP_DELETED = it }
        getMessage("riq.client.instruction.selectAnyRoute")?.let { SELECT_ANY_ROUTE = it }
        getMessage("riq.client.constants.for")?.let { FOR = it }
        getMessage("riq.client.constants.at")?.let { AT = it }
        getMessage("riq.client.info.routeFeaturesNotAvailableInThisPlan")?.let { ROUTE_FEATURES_ARE_NOT_AVAILABLE_FOR_THIS_PLAN = it }
        getMessage("riq.client.description.extendTrial")?.let { PICK_A_PLAN_DESCRIPTION = it }
        getMessage("riq.client.description.paidUserOnlyCanUse")?.let { NO_ORG_IN_ZCRM_DESCRIPTION = it }
        getMessage("riq.client.description.noZcrmOrg")?.let { NO_ORG_IN_ZCRM = it }
        getMessage("riq.client.info.fetchAccountDetails")?.let { FETCHING_ACCOUNT_DETAILS = it }
        getMessage("riq.client.info.redirectingToStore")?.let { PLAYSTORE_REDIRECTION = it }
        getMessage("riq.client.info.HostRequiredToPerformActionRedirectingToStore")?.let { INSTALL_ZCRM_TO_DO_THIS_ACTION = it }
        getMessage("riq.client.info.HostRequiredToPerformActionRedirectingToStoreGeneric")?.let { INSTALL_ZCRM_TO_DO_THIS_ACTION_GENERIC = it }
        getMessage("riq.client.info.openInHost")?.let { OPEN_IN_INTEG_SERVICE = it }
        getMessage("riq.client.title.editInHost")?.let { EDIT_IN_INTEG_SERVICE = it }
        getMessage("riq.client.title.bigin")?.let { TITLE_BIGIN = it }
        getMessage("riq.client.title.zohoCRM")?.let { TITLE_ZOHO_CRM = it }
        getMessage("riq.client.title.riqPlanner")?.let { TITLE_ROUTEIQ_PLANNER = it }
        getMessage("riq.client.title.biginByZCRM")?.let { TITLE_BIGIN_BY_ZOHO_CRM = it }
        getMessage("riq.client.title.riqForHostService")?.let { ROUTEIQ_FOR_HOST_SERVICE = it }
        getMessage("riq.client.instruction.callPermision")?.let { CALL_PERMISSION_MSG = it }
        getMessage("riq.client.info.permissionNeeded")?.let { PERMISSION_NEEDED = it }
        getMessage("riq.client.description.installFromMarketPlace")?.let { NO_ORG_IN_RIQ_DESCRITION = it }
        getMessage("riq.client.instruction.updateContentCompulsary")?.let { APP_UPDATE_CONTENT_COMPULSORY = it }
        getMessage("riq.client.instruction.updateContentNotCompulsary")?.let { APP_UPDATE_CONTENT_NOT_COMPULSORY = it }
        getMessage("riq.client.instruction.turnOnLocationServices")?.let { LOCATION_PERMISSION_NEEDED = it }
        getMessage("riq.client.description.locationPermissionDesc")?.let { LOCATION_PERMISSION_NEEDED_DESC = it }
        getMessage("riq.mobile.instruction.enablePreciseLocationPermission")?.let { ENABLE_PRECISE_LOCATION = it }
        getMessage("riq.client.instruction.locationSearchPlaceholder")?.let { SEARCH_FOR_A_PLACE = it }
        getMessage("riq.client.instruction.selectValidLocation")?.let { SELECT_VALID_LOCATION = it }
        getMessage("riq.client.instruction.enterRouteNamePlaceHolder")?.let { ENTER_ROUTE_NAME = it }
        getMessage("riq.client.instruction.addEndPoint")?.let { ADD_END_POINT = it }
        getMessage("riq.client.instruction.addStartPoint")?.let { ADD_START_POINT = it }
        getMessage("riq.client.instruction.selectStop")?.let { SELECT_STOP = it }
        getMessage("riq.client.info.noStops")?.let { NO_STOPS = it }
        getMessage("riq.client.instruction.changeRouteOwner")?.let { CHANGE_ROUTE_OWNER = it }
        getMessage("riq.client.instruction.selectOwner")?.let { SELECT_OWNER = it }
        getMessage("riq.client.title.choosePhoneNumber")?.let { CHOOSE_PHONE_NUMBER = it }
        getMessage("riq.client.title.discardTitle")?.let { DISCARD_ALERT_TITLE = it }
        getMessage("riq.client.description.discardDescription")?.let { DISCARD_ALERT_MSG = it }
        getMessage("riq.client.description.deleteDescription")?.let { DELETE_WARNING = it }
        getMessage("riq.client.info.removeStop")?.let { DELETE_STOP_WARNING = it }
        getMessage("riq.client.info.doYouWantToEndRoute")?.let { END_ROUTE_WARNING = it }
        getMessage("riq.client.description.youWontBeAbleToCheckInToRemainingStops")?.let { END_ROUTE_DESCRIPTION = it }
        getMessage("riq.client.title.wantToExit")?.let { WANT_TO_EXIT = it }
        getMessage("riq.client.warning.signOutWarning")?.let { SIGN_OUT_TITLE = it }
        getMessage("riq.client.title.allowLocationAccessTitle")?.let { ALLOW_ACCESS_TO_YOUR_LOCATION = it }
        getMessage("riq.mobile.info.locationServiceIsDisabled")?.let { LOCATION_SERVICE_DISABLED = it }
        getMessage("riq.client.button.later")?.let { LOCATION_PERMISSION_DIALOG_LATER = it }
        getMessage("riq.client.button.yes")?.let { YES = it }
        getMessage("riq.client.button.no")?.let { NO = it }
        getMessage("riq.client.title.satellite")?.let { SATELLITE = it }
        getMessage("riq.client.title.street")?.let { STREET = it }
        getMessage("riq.client.title.helpResource")?.let { HELP_RESOURCES = it }
        getMessage("riq.client.title.trafficOverlay")?.let { TRAFFICOVERLAY = it }
        getMessage("riq.client.button.show")?.let { SHOW = it }
        getMessage("riq.client.button.hide")?.let { HIDE = it }
        getMessage("riq.client.title.chatWithExperts")?.let { CHATWITHOUREXPERTS = it }
        getMessage("riq.client.title.helpAndSupport")?.let { HELP_AND_SUPPORT = it }
        getMessage("riq.client.title.mapStyle")?.let { MAPSTYLE = it }
        getMessage("riq.client.title.mapSettings")?.let { MAPSETTINGS = it }
        getMessage("riq.route.checkin.haveTocheckOutInProgStop")?.let { CHECKOUT_BEFORE_CHECKIN_ALERT = it }
        getMessage("riq.route.checkin.alreadyCheckedIn")?.let { ALREADY_CHECKED_IN = it }
        getMessage("riq.route.checkin.onlyForTdyRoutes")?.let { TODAYS_ROUTE_ONLY = it }
        getMessage("riq.client.info.recordCheckInSuccess")?.let { RECORD_CHECKIN_SUCCESS = it }
        getMessage("riq.client.info.checkInSuccess")?.let { CHECKIN_SUCCESS = it }
        getMessage("riq.client.info.checkOutSuccess")?.let { CHECKOUT_SUCCESS = it }
        // The same key is read for CHECKIN_ROUTE_FAIL_MESSAGE later, so both fields match.
        getMessage("riq.route.checkin.notInAllowedRange")?.let { CHECKIN_NOT_ALLOWED_RANGE = it }
        getMessage("riq.route.checkout.notInAllowedRange")?.let { CHECKOUT_NOT_ALLOWED_RANGE = it }
        getMessage("riq.client.title.routeSummary")?.let { ROUTE_SUMMARY = it }
        getMessage("riq.client.title.checkOut")?.let { CHECKOUT = it }
        getMessage("riq.client.title.checkIn")?.let { CHECKIN = it }
        getMessage("riq.client.title.addNotes")?.let { ADD_NOTES = it }
        getMessage("riq.client.title.addNextStop")?.let { ADD_NEXT_STOP = it }
        getMessage("riq.route.checkin.onlyForInProgRoutes")?.let { CHECKIN_ONLY_FORINPROGROUTES = it }
        getMessage("riq.client.warning.addressCheckInNotAllowed")?.let { CHECKIN_ADDRESS_STOP = it }
        getMessage("riq.client.addressCheckInOutNotSupportInStandardPlan")?.let { CHECKIN_OUT_ADDRESS_NOT_SUPPORTED_IN_CURRENT_EDITION = it }
        getMessage("riq.route.startedRouteUpdateNotAllowed")?.let { ROUTE_CANT_BE_UPDATED = it }
        getMessage("riq.client.title.completed")?.let { ROUTE_COMPLETION_STATE_COMPLETED = it }
        getMessage("riq.client.title.completeInDifferentOrder")?.let { ROUTE_COMPLETION_STATE_COMPLETED_ORDER_DIFFER = it }
        getMessage("riq.client.title.planned")?.let { ROUTE_COMPLETION_STATE_PLANNED = it }
        getMessage("riq.client.title.skipped")?.let { ROUTE_COMPLETION_STATE_SKIPPED = it }
        getMessage("riq.client.title.incomplete")?.let { ROUTE_COMPLETION_STATE_INCOMPLETE = it }
        getMessage("riq.client.title.inProgress")?.let { ROUTE_COMPLETION_STATE_INPROGRESS = it }
        getMessage("riq.client.info.inProgressROwnerCantBeEdited")?.let { INPROGRESS_ROUTE_OWNER_CANT_BE_EDITED = it }
        getMessage("riq.client.info.inProgressStopsCantBeEdited")?.let { INPROGRESS_STOPS_CANT_BE_EDITED = it }
        getMessage("riq.client.info.onlyPlannedAndInProgressStopCanBeEdited")?.let { ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED = it }
        getMessage("riq.client.info.inProgressStartEndPointCantBeEditedOrDeleted")?.let { INPROGRESS_START_END_POINT_CANT_BE_EDITED = it }
        getMessage("riq.client.info.dstRouteCannotBeEdited")?.let { DRT_ROUTE_CANT_BE_EDITED = it }
        getMessage("riq.client.info.dstRouteCannotBedeleted")?.let { DRT_ROUTE_CANT_BE_DELETED = it }
        getMessage("riq.client.info.startPointCannotBeDeleted")?.let { START_POINT_CANNOT_BE_DELETED_FLEXIBLE = it }
        getMessage("riq.client.info.endPointCannotBeDeleted")?.let { END_POINT_CANNOT_BE_DELETED_FLEXIBLE = it }
        getMessage("riq.route.wizardUpdateNotAllowed")?.let { PLANNED_ROUTE_ONLY_EDITED_WIZARD = it }
        getMessage("riq.client.info.addToRouteSupportedOnlyForPlannedRoutes")?.let { ADD_TO_ROUTE_SUPPORT_ONLY_FOR_PLANNED = it }
        getMessage("riq.route.stopInsertNotAllowed")?.let { STOP_INSERT_NOT_ALLOWED = it }
        getMessage("riq.client.info.newStopsCantAddAfterEndCheckIn")?.let { ADD_STOP_NOT_ALLOWED_AFTER_DESTINATION_CHECKIN = it }
        getMessage("riq.route.inprogressRouteUpdateNotAllowed")?.let { INPROGRESS_ROUTE_UPDATE_NOT_ALLOWED = it }
        getMessage("riq.client.info.automatedCheckInSuccessful")?.let { AUTO_CHECK_IN_TITLE = it }
        getMessage("riq.client.warning.automatedCheckInUnsuccessful")?.let { AUTO_CHECK_IN_TITLE_FAILED = it }
        getMessage("riq.client.title.checkInRestricted")?.let { CHECKIN_RESTRICTED = it }
        getMessage("riq.client.title.you")?.let { YOU = it }
        getMessage("riq.record.checkin.notInAllowedRange")?.let { CHECKIN_RECORD_FAIL_MESSAGE = it }
        getMessage("riq.route.checkin.notInAllowedRange")?.let { CHECKIN_ROUTE_FAIL_MESSAGE = it }
        getMessage("riq.client.title.checkOutRestricted")?.let { CHECKOUT_RESTRICTED = it }
        getMessage("riq.route.checkout.notInAllowedRange")?.let { CHECKOUT_STOP_FAIL_MESSAGE = it }
        getMessage("riq.route.checkin.originCheck-inNotInAllowedRange")?.let { ORIGIN_CHECKIN_FAIL_MESSAGE = it }
        getMessage("riq.route.checkout.originCheck-outNotInAllowedRange")?.let { ORIGIN_CHECKOUT_FAIL_MESSAGE = it }
        getMessage("riq.route.checkin.destinationCheck-inNotInAllowedRange")?.let { DESTINATION_CHECKIN_FAIL_MESSAGE = it }
        getMessage("riq.route.checkout.destinationCheck-outNotInAllowedRange")?.let { DESTINATION_CHECKOUT_FAIL_MESSAGE = it }
        getMessage("riq.client.routeStartRestricted")?.let { ROUTE_START_RESTRICTED = it }
        getMessage("riq.route.routeStartRestrictedInfo")?.let { ROUTE_START_FAIL_MESSAGE = it }
        getMessage("riq.client.routeEndRestricted")?.let { ROUTE_END_RESTRICTED = it }
        getMessage("riq.route.routeEndRestrictedInfo")?.let { ROUTE_END_FAIL_MESSAGE = it }
        getMessage("riq.client.title.routeNotStarted")?.let { ROUTE_NOT_STARTED = it }
        getMessage("riq.client.title.startAndCheckIn")?.let { START_AND_CHECKIN = it }
        getMessage("riq.client.description.startRouteAndCheckIn")?.let { CHECKIN_BEFORE_START_MESSAGE = it }
        getMessage("riq.client.description.planned.skipStartRouteButStartCheckIn")?.let { ORIGIN_CHECKIN_BEFORE_START_MESSAGE = it }
        getMessage("riq.client.description.planned.skipStartRouteButEndCheckIn")?.let { DESTINATION_CHECKIN_BEFORE_START_MESSAGE = it }
        getMessage("riq.client.description.planned.skipStartRouteStartCheckInButEndCheckIn")?.let { DESTINATION_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE = it }
        getMessage("riq.client.description.planned.skipStartRouteStartCheckInButStopCheckIn")?.let { STOP_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE = it }
        getMessage("riq.route.checkin.onlyForTdyRoutes")?.let { CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY = it }
        getMessage("riq.client.description.inprogress.skipStartCheckInButStopCheckIn")?.let { ORIGIN_NOT_CHECKED_OUT_ALERT_MESSAGE = it }
        getMessage("riq.route.checkin.checkInStop")?.let { CHECK_IN_STOP = it }
        getMessage("riq.route.checkin.startCheckinNotAllowedAfterStopCheckin")?.let { START_CHECKIN_NOT_ALLOWED_AFTER_STOP_CHECKIN = it }
        getMessage("riq.client.info.notifyCheckIn")?.let { CHECK_IN_AT = it }
        getMessage("riq.client.title.endPoint")?.let { END_POINT = it }
        getMessage("riq.client.description.inprogress.skipStartCheckInButEndCheckIn")?.let { DESTINATION_CHECKIN_WITHOUT_ORIGIN_CHECKIN_CONFIRM_MESSAGE = it }
        getMessage("riq.client.description.inprogress.EndCheckIn")?.let { DESTINATION_CHECKIN_CONFIRM_MESSAGE = it }
        getMessage("riq.client.instruction.unSupportedArea")?.let { AREA_LIMIT_KM = it }
        getMessage("riq.client.instruction.unSupportedArea")?.let { AREA_LIMIT_MI = it }
        getMessage("riq.client.title.allModules")?.let { ALL_MODULES = it }
        getMessage("riq.client.title.explore")?.let { EXPLORE = it }
        getMessage("riq.client.title.goto")?.let { GOTO = it }
        getMessage("riq.client.instruction.atleastOneModuleToExplore")?.let { EXPLORE_MIN_VIEW_SELECTION_LIMIT = it }
        getMessage("riq.client.instruction.allowedModuleCountToExplore")?.let { EXPLORE_MAX_VIEW_SELECTION_LIMIT = it }
        getMessage("riq.client.info.emptyMessage_report")?.let { NO_MODULES_FOUND = it }
        getMessage("riq.client.info.emptyMessage_exploreSingleModule")?.let { SINGLE_MODULE_EMPTY_MESSAGE = it }
        getMessage("riq.client.info.emptyMessage_exploreMultipleModules")?.let { MULTIPLE_MODULES_EMPTY_MESSAGE = it }
        getMessage("riq.client.info.exploredMaxRecordsInSingleModule")?.let { EXPLORE_MAX_RECORDS_LIMIT_SINGLE_MODULE = it }
        getMessage("riq.client.info.exploredMaxRecordsInMultipleModules")?.let { EXPLORE_MAX_RECORDS_LIMIT_MULTIPLE_MODULES = it }
        getMessage("riq.client.title.recent")?.let { RECENT = it }
        getMessage("riq.client.title.recentSearches")?.let { RECENT_SEARCHES = it }
        getMessage("riq.client.title.moduleInformation")?.let { MODULE_INFORMATION_TITLE = it }
        getMessage("riq.client.title.riq")?.let { ROUTEIQ = it }
        getMessage("riq.client.title.addressInformation")?.let { ADDRESS_INFORMATION_TITLE = it }
        getMessage("riq.client.instruction.selectACustomView")?.let { CUSTOM_VIEWS_TITLE_TEXT = it }
        getMessage("riq.client.title.favorites")?.let { CATEGORY_FAVORITES = it }
        getMessage("riq.client.title.pinned")?.let { CATEGORY_PINNED = it }
        getMessage("riq.client.title.createdByMe")?.let { CATEGORY_CREATED_BY_ME = it }
        getMessage("riq.client.title.sharedWithMe")?.let { CATEGORY_SHARED_WITH_ME = it }
        getMessage("riq.client.title.publicViews")?.let { CATEGORY_PUBLIC_VIEWS = it }
        getMessage("riq.client.title.otherUsersViews")?.let { CATEGORY_OTHER_USERS_VIEWS = it }
        getMessage("riq.view.viewDisabledInModule")?.let { DISABLED_VIEW_TOAST = it }
        getMessage("riq.client.instruction.selectAFilter")?.let { SAVED_FILTERS_TITLE_TEXT = it }
        getMessage("riq.client.title.savedFilters")?.let { SAVED_ZOHO_CRM_FILTERS = it }
        getMessage("riq.client.info.emptyMessage_filter")?.let { NO_SAVED_FILTERS = it }
        getMessage("riq.client.title.colorView")?.let { COLOR_VIEW = it }
        getMessage("riq.client.title.selectColorView")?.let { COLOR_VIEWS_TITLE_TEXT = it }
        getMessage("riq.client.info.noColorViews")?.let { NO_COLOR_VIEW_TEXT = it }
        getMessage("riq.client.constants.after")?.let { AFTER = it }
        getMessage("riq.client.constants.before")?.let { BEFORE = it }
        getMessage("riq.client.constants.inTheLast")?.let { IN_THE_LAST = it }
        getMessage("riq.client.constants.inTheNext")?.let { IN_THE_NEXT = it }
        getMessage("riq.constant.h")?.let { HOUR_SINLGE = it }
        getMessage("riq.constant.min")?.let { MIN_SINLGE = it }
        getMessage("riq.constant.capitalDays")?.let { DAYS = it }
        getMessage("riq.constant.capitalHours")?.let { HOURS = it }
        getMessage("riq.constant.capitalMins")?.let { MINS = it }
        getMessage("riq.client.title.nonMappable")?.let { NON_MAPPABLE = it }
        getMessage("riq.client.title.reason")?.let { REASON = it }
        getMessage("riq.client.title.action")?.let { ACTION = it }
        getMessage("riq.client.info.emptyAddress")?.let { EMPTY_ADDRESS = it }
        getMessage("riq.client.info.invalidAddress")?.let { INVALID_ADDRESS = it }
        getMessage("riq.client.info.addressConversionNotStarted")?.let { ADDRESS_CONVERSION_NOT_STARTED = it }
        getMessage("riq.client.info.addressConversionFailed")?.let { ADDRESS_CONVERSION_FAILED = it }
        getMessage("riq.nonMappable.addressConversionPaused")?.let { ADDRESS_CONVERSION_PAUSED = it }
        getMessage("riq.onDemandGeocode.onDemandAddressConversion")?.let { ON_DEMAND_ADDRESS_CONVERSION = it }
        getMessage("riq.client.info.recordCreditsExhausted")?.let { RECORD_CREDITS_EXHAUSTED = it }
        getMessage("riq.nonMappable.addressCreditsExhausted")?.let { ADDRESS_CREDITS_EXHAUSTED = it }
        getMessage("riq.client.info.waitTillItCompletes")?.let { WAIT_TILL_IT_COMPLETES = it }
        getMessage("riq.client.info.waitFoRouteIQToTryAgain")?.let { WAIT_FOR_ROUTEIQ_TO_TRY_AGAIN = it }
        getMessage("riq.client.info.buyRecordCredits")?.let { BUY_RECORD_CREDITS = it }
        getMessage("client.info.chooseOnMapSupportedAddressCoordinatesOnly")?.let { CHOOSE_ON_MAP_SUPPORTED_FOR_ADDRESS_COORDINATES = it }
        getMessage("riq.client.title.nonIntegratedRecord")?.let { NON_INTEGRATED_RECORD = it }
        getMessage("riq.client.title.nonIntegratedRecords")?.let { NON_INTEGRATED_RECORDS = it }
        getMessage("riq.client.title.integratedRecords")?.let { INTEGRATED_RECORDS = it }
        getMessage("riq.client.info.recordSyncFailedOrInQueueGsList")?.let { RECORDS_NOT_SYNCED = it }
        getMessage("riq.client.info.recordNotPartOfIntegratedViewsGsList")?.let { RECORDS_NOT_SYNCED_OR_NOT_PART_OF_INTEGRATED_VIEWS = it }
        getMessage("riq.client.info.recordNotPartOfIntegratedViews")?.let { RECORD_NOT_PART_OF_INTEGRATED_VIEWS = it }
        getMessage("riq.client.info.recordSyncFailedOrInQueue")?.let { RECORD_SYNC_FAILED_OR_IN_QUEUE = it }
        getMessage("riq.client.info.notSupportedForNonIntegratedRecords")?.let { NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS = it }
        getMessage("riq.client.info.featureNotSupportedForNonIntegratedRecord")?.let { FEATURE_NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS = it }
        getMessage("riq.client.info.featureNotSupportedForModule")?.let { FEATURE_NOT_SUPPORTED_FOR_MODULE = it }
        getMessage("riq.client.title.owner")?.let { OWNER = it }
        getMessage("riq.route.routeOwner")?.let { ROUTE_OWNER = it }
        getMessage("riq.client.title.filterByRouteOwner")?.let { FILTER_BY_ROUTE_OWNER = it }
        getMessage("riq.views.category.riqusers")?.let { ROUTEIQ_USERS = it }
        getMessage("riq.client.info.searchIsntSupportedWhenRouteOwnerFilterIsApplied")?.let { SEARCH_NOT_SUPPORTED = it }
        getMessage("riq.client.button.createRecord")?.let { CREATE_RECORD = it }
        getMessage("riq.client.button.nearByRecords")?.let { NEARBY_RECORD = it }
        getMessage("riq.client.button.exploreRecords")?.let { EXPLORE_RECORDS = it }
        getMessage("riq.client.longPressOnMapNotSupportedForThisModule")?.let { LONGPRESS_ACTION_DENIED_TEXT = it }
        getMessage("riq.client.longPressOnMapNotSupportedWhenRecordsAreInSelectedState")?.let { LONGPRESS_ACTION_DENIED_TEXT_SELECTION = it }
        getMessage("riq.client.longPressActionsAreNotSupportedDuringRouteCreation")?.let { LONGPRESS_ACTION_DURING_ROUTE_CREATION = it }
        getMessage("riq.client.recordCreationViaMapSupportedAddressCoordinatesOnly")?.let { RECORD_CREATION_VIA_MAPSUPPORTED_ADDRESS_COORDINATES_MODULE = it }
        getMessage("riq.client.tapActionsOnCurrentLocationAreNotSupportedDuringRouteCreation")?.let { TAP_ACTIONS_ON_CURRENT_LOCATION_DURING_ROUTE_CREATION = it }
        getMessage("riq.client.tapActionsOnCurrentLocationNotSupportedForThisModule")?.let { TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE = it }
        getMessage("riq.client.tapActionsOnCurrentLocationNotSupportedWhenRecordsAreInSelectedState")?.let { TAP_ACTIONS_ON_CURRENT_LOCATION_SELECTED_STATE = it }
        getMessage("riq.client.title.openStopMeeting")?.let { OPEN_STOP_MEETING = it }
        getMessage("riq.client.title.openRouteMeeting")?.let { OPEN_ROUTE_MEETING = it }
        getMessage("riq.client.routeAutocloseBanner")?.let { ROUTE_AUTO_ENDS_AT = it }
        getMessage("riq.client.description.youWontBeAbleToCheckInToRemainingStops")?.let { END_ROUTE_WARNING_DESC = it }
        getMessage("riq.client.title.importantUpdate")?.let { IMPORTANT_UPDATE = it }
        getMessage("riq.client.routeDoesntAutoCloseAfterLastStopCheckOut")?.let { ROUTE_DOESNT_AUTO_END_AFTER_LAST_CHECKOUT = it }
        getMessage("riq.client.routeAutoClosesIfNotEndedManually")?.let { ROUTE_NOT_ENDED_MANUALLY_DESC = it }
        getMessage("riq.client.info.dontShowAgain")?.let { DONT_SHOW_AGAIN = it }
        getMessage("riq.client.info.okay")?.let { OKAY = it }
        getMessage("riq.client.info.fillVOToCheckOutCurrentStopAndEndRoute")?.let { FILL_VO_AND_CHECK_OUT_BEFORE_END = it }
        getMessage("riq.client.info.redirectingIn")?.let { REDIRECTING_IN = it }
        getMessage("riq.client.title.retry")?.let { RETRY = it }
        getMessage("riq.client.title.somethingWentWrong")?.let { RETRY_TITLE = it }
        getMessage("riq.client.description.connectionIssueOrTempProblem")?.let { RETRY_DESCRIPTION = it }
        getMessage("riq.client.title.poorOrNoConnection")?.let { POOR_INTERNET_CONNECTION_TITLE = it }
        getMessage("riq.client.description.poorOrNoConnection")?.let { POOR_INTERNET_CONNECTION_DESCRIPTION = it }
        getMessage("riq.client.title.visitOutcome")?.let { VISIT_OUTCOME = it }
        getMessage("riq.client.info.mandatoryCannotBeEmpty")?.let { MANDATORY_FIELD_NOT_BE_EMPTY = it }
        getMessage("riq.client.info.enterAValidFieldValue")?.let { ENTER_VALID_FIELD_VALUE = it }
        getMessage("riq.client.info.maximumAllowedLengthIs")?.let { MAX_ALLOWED_CHARACTERS_LENGTH = it }
        getMessage("riq.client.info.voSavedSuccessfully")?.let { VISIT_OUTCOME_SAVE_SUCCESS = it }
        getMessage("riq.client.info.voSavedAndSuccessfully")?.let { VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS = it }
        getMessage("riq.client.button.goBack")?.let { BACK = it }
        getMessage("riq.client.button.saveAndCheckOut")?.let { SAVE_AND_CHECKOUT = it }
        getMessage("riq.client.error.checkoutFailedMandatoryVisitOutcome")?.let { VISIT_OUTCOME_REDIRECTING_COUNTDOWN = it }
        getMessage("riq.client.info.visitOutcomeFilledValidationOnCheckout")?.let { VISIT_OUTCOME_REDIRECT_SAVED = it }
        getMessage("riq.client.info.visitOutcomeFilledTapCheckout")?.let { VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT = it }
        getMessage("riq.client.success.checkinRedirectToVisitOutcome")?.let { CHECK_IN_SUCCESS_VISIT_OUTCOME_REDIRECTING = it }
        getMessage("riq.client.warning.visitOutcomeSavedOfflineNotValidated")?.let { VISIT_OUTCOME_SAVED_OFFLINE_IN_ZOHO_CRM = it }
        getMessage("riq.client.title.addAnotherVO")?.let { ADD_ANOTHER_VO_ALERT_TITLE = it }
        getMessage("riq.client.description.addAnotherVO")?.let { ADD_ANOTHER_VO_ALERT_DESC = it }
        getMessage("riq.client.button.addAnother")?.let { ADD_ANOTHER_VO_ALERT_YES = it }
        getMessage("riq.client.info.voAfterCheckin")?.let { VO_AFTER_CHECK_IN = it }
        getMessage("riq.client.info.voBeforeCheckout")?.let { VO_BEFORE_CHECK_OUT = it }
        getMessage("riq.client.info.voForSkipped")?.let { VO_FOR_SKIPPED = it }
        getMessage("riq.client.info.voUrlEmpty")?.let { VO_URL_EMPTY = it }
        getMessage("riq.client.info.voNotSupportedAddressStops")?.let { VO_NOT_SUPPPORTED_FOR_ADDRESS_STOPS = it }
        getMessage("riq.client.title.zohoCRM")?.let { ZOHO_CRM = it }
        getMessage("riq.client.title.forceCheckOut")?.let { FORCE_CHECKOUT = it }
        getMessage("riq.client.info.forceCheckOutUserSuccess")?.let { FORCE_CHECKOUT_SUCCESS = it }
        getMessage("riq.client.description.forceCheckOutCurrentAdminUser")?.let { FORCE_CHECKOUT_ALERT_ADMIN_DESC = it }
        getMessage("riq.client.description.forceCheckOutUser")?.let { FORCE_CHECKOUT_ALERT_DESC = it }
        getMessage("riq.client.title.flexDisabledDueToCRMFreeEdition")?.let { ROUTEIQ_DISABLED = it }
        getMessage("riq.client.description.flexDisabledDueToCRMFreeEditionAdmin")?.let { ROUTEIQ_DISABLED_ADMIN_DESC = it }
        getMessage("riq.client.description.flexDisabledDueToCRMFreeEditionNonAdmin")?.let { ROUTEIQ_DISABLED_NON_ADMIN_DESC = it }
        getMessage("riq.client.info.riqPlanExpiredView")?.let { PLAN_SUBSCRIPTION_EXPIRED = it }
        getMessage("riq.client.description.planRenewDescription")?.let { PLAN_RENEW_DESC = it }
        getMessage("riq.client.title.endsToday")?.let { ENDS_TODAY = it }
        getMessage("riq.client.info.freeTrialExpired")?.let { YOUR_15_DAY_FREE_TRIAL_HAS_EXPIRED_TITLE = it }
        getMessage("riq.client.info.freeTrialExpiredView")?.let { YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE = it }
        getMessage("riq.client.info.freeTrialAlmostUp")?.let { YOUR_FREE_TRIAL_HAS_ALMOST_UP_TITLE = it }
        getMessage("riq.client.info.freeTrialEndsToday")?.let { YOUR_FREE_TRIAL_HAS_ENDS_TITLE = it }
        getMessage("riq.client.description.planExpiredView")?.let { PICK_A_PLAN = it }
        getMessage("riq.client.description.thanksForTryingRQProfessional")?.let { THANKS_FOR_TRYING_RQ_PROFESSIONAL = it }
        getMessage("riq.client.info.buyAddressCredits")?.let { BUY_ADDRESS_CREDITS = it }
        // getValues returns nothing to its caller. The only trace of keys it could not use is the
        // log output written by getMessage.
        getMessage("riq.client.info.mapNotAvailableTryAgain")?.let { MAP_NOT_SUPPORTED = it }
    }

    // Returns the string stored under the key in the result JSON, or null if it is missing or not a string
    fun getMessage(key: String?): String? {
        // The whole lookup sits in try, so any failure becomes null. A null resultJSONObject makes
        // the cast of null to String throw, a missing name makes JSONObject.get throw
        // JSONException, and a value that is not a String fails the cast. Such values include a
        // number, a nested object or JSONObject.NULL.
        return try {
            // get reads one top-level name, so the dots in a key such as riq.client.button.apply
            // are part of that name and do not walk into nested objects. Names match
            // case-sensitively. A null key cannot yield a string, so it also ends in the catch.
            resultJSONObject?.get(key) as String
        } catch (e: Exception) {
            // Each failed key writes one line under the RIQ_EXCEPTION tag with TAG and the
            // exception text. A JSON missing ten of the keys that getValues asks for produces ten
            // such lines per load.
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG - exception - $e --->")
            null
        }
    }

    /////////////////////////////////////// Strings Const Util Functions ////////////////////////////////////////

    fun getMessage(responseValue: String, param: String, vararg more: String): String = getMessage(responseValue, arrayOf(param, *more))

    // Replaces each "{i}" placeholder in the value with params[i]
    fun getMessage(responseValue: String, params: Array<String>): String {
        // Serves both formatting overloads. The vararg form above builds the array from its first
        // parameter followed by the rest, so getMessage(t, "a", "b") equals getMessage(t,
        // arrayOf("a", "b")). The text starts as responseValue and is rewritten once per index.
        var messageString = responseValue
        // Indices run from 0 to params.size - 1. With an empty array the loop does nothing and the
        // text comes back unchanged.
        for (index in params.indices) {
            // Passes run in index order on the already replaced text, so a parameter that itself
            // contains {1} is filled by the next pass: "{0}" with ["{1}", "x"] ends as "x".
            // Placeholders beyond the array length stay as written, and extra parameters are
            // ignored.
            messageString = messageString.replace("{$index}", params[index])
        }
        // Logs the finished text under TAG at level 0 on every call, so each formatted message
        // also shows up in the log.
        RouteIQLogger.log(0, TAG, "<--- i18N message $messageString --->")
        return messageString
    }

    /**
     * Does the same substitution as getMessage(responseValue, params), but takes varargs directly
     * and writes no log line. formatStringWithParams("{0} of {1}", "2", "5") returns "2 of 5".
     */
    fun formatStringWithParams(
        template: String,
        vararg params: String
    ): String {
        // Working copy. String.replace returns a new string and never changes the original, so
        // each pass assigns its result back here.
        var result = template

        // withIndex pairs each parameter with its position, so the first vararg fills {0}. With no
        // parameters the loop is skipped and the template comes back unchanged.
        for ((index, param) in params.withIndex()) {
            // Every occurrence of the placeholder is replaced. As in getMessage, text brought in
            // by an earlier parameter can be replaced again by a later pass.
            result = result.replace("{$index}", param)
        }
        // Placeholders with no matching parameter remain in the result, so "{0}/{1}" with only "3"
        // gives "3/{1}".
        return result
    }
}
