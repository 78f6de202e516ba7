package com.zoho.riq.util

import org.json.JSONObject

/**
 * Holds the app's user-visible English text. Every label is a private var, except TAG and
 * MAP_NOT_SUPPORTED, so other classes cannot read or change any other label directly. Each literal
 * is only the starting value for a new instance. Placeholders {0}, {1} and {2} are positional: the
 * first argument fills every {0}, the second every {1}, wherever they sit in the sentence.
 */
class RIQStringsConstants {

    val TAG = "RIQStringsConstants"

    private var resultJSONObject = JSONObject()

    //----------------Error Screen Constants--------------------//
    private var RETRY = "Retry"
    private var RETRY_TITLE = "Something went wrong"
    private var RETRY_DESCRIPTION = "This could be a connectivity issue or a temporary problem with RouteIQ. Try again, and send feedback if the issue persists."
    private var POOR_INTERNET_CONNECTION_TITLE = "Poor or no internet connection"
    private var POOR_INTERNET_CONNECTION_DESCRIPTION = "RouteIQ couldn't load due to poor or no internet connectivity. Check your connection and try again."

    //---------------Common Strings--------------------------//
    private var APPLY = "Apply"
    private var DELETE = "Delete"
    private var CLEAR = "Clear"
    private var CREATE = "Create"
    private var EDIT = "Edit"
    private var END_ROUTE = "End Route"
    private var ADD = "Add"
    private var UPDATE = "Update"
    private var RENAME = "Rename"
    private var OPEN_ROUTE_MEETING = "Open Route Meeting"
    private var DONE = "Done"
    private var CANCEL = "Cancel"
    private var SAVE = "Save"
    private var CLEAR_ALL = "Clear all"
    private var TIME = "Time"
    private var DATE = "Date"
    private var YES = "Yes"
    private var NO = "No"
    private var LOCATION_PERMISSION_DIALOG_LATER = "Later"
    private var HOME = "Home"
    private var WORK = "Work"
    private var REPLACE = "REPLACE"
    private var CONFIRM_LOCATION = "Confirm"
    private var MORE = "More"
    private var LOAD_MORE_RESULTS = "Load More Results"
    /**
     * {0} takes the module name. Passing "Leads" gives "Search in Leads".
     */
    private var SEARCH_IN_MODULE_HINT = "Search in {0}"
    private var SEARCH_INSTEAD_FOR = "Search instead for {0}"
    private var AND_MORE = "..&"
    private var USE_CURRENT_LOCATION = "Use Current Location"
    private var MARK_AS_DEFAULT = "Mark as Default"
    private var ADD_STOP = "Add Stop"
    private var ADD_TO_ROUTE = "Add to Route"
    private var NAVIGATE = "Navigate"
    private var NAVIGATE_FOLLOWING_STOPS = "Navigate Following Stops"
    private var NO_UPCOMING_STOPS_TO_NAVIGATE = "No planned stops remaining in this route to navigate"
    private var DISCARD = "Discard"
    private var SELECT = "Select"
    private var COPY_INSTALLATION_LINK = "Copy installation link"
    private var INSTALL_NOW = "Install now"
    private var SIGN_UP_FOR_ZCRM = "Sign up for Zoho CRM"
    private var SIGN_IN_USING_ZOHO = "Sign in using Zoho"
    private var KNOW_MORE = "Know more"
    /**
     * These are abbreviated distance suffixes. MILES and MILE further down are the full words,
     * with the singular and plural kept as separate fields.
     */
    private var MI = "mi"
    private var KM = "km"
    private var METER = "m"
    private var SHOW = "Show"
    private var HIDE = "Hide"
    private var SATELLITE = "Satellite"
    private var STREET = "Street"
    /**
     * Takes two arguments, with {0} before {1}. The generic variant below drops the {1} slot and
     * ends with a period, so pass it one argument only.
     */
    private var INSTALL_ZCRM_TO_DO_THIS_ACTION = "{0} application is required to perform this action({1}). Redirecting to the Store"
    private var INSTALL_ZCRM_TO_DO_THIS_ACTION_GENERIC = "{0} application is required to perform this action. Redirecting to the Store."
    private var CALL_PERMISSION_MSG = "Enable call permission in your phone's settings"
    private var PERMISSION_NEEDED = "Permission Needed"
    private var LOCATION_PERMISSION_NEEDED = "Turn on Location Services to allow RouteIQ to determine your location."
    /**
     * The \n\n starts a new paragraph, and the space after it becomes the first character of that
     * paragraph.
     */
    private var LOCATION_PERMISSION_NEEDED_DESC = "This will allow you to find, navigate and check-in/out from nearby Leads, Contacts, and other CRM records.\n\n Also ensure precise location is enabled for accurate functionality."
    private var ENABLE_PRECISE_LOCATION = "Enable the 'Precise Location' permission to ensure accurate functioning of location-based features, such as Check-in/out, Near Me, and more."
    private var NO_ORG_IN_RIQ_DESCRITION = "Install from Zoho Marketplace and setup RouteIQ"
    private var CHOOSE_PHONE_NUMBER = "Choose phone number"
    private var ENTER_CUSTOM_NAME = "Enter custom name"
    /**
     * The doubled single quotes around {1} only matter to a formatter that treats a single quote
     * as an escape, as java.text.MessageFormat does. There, '' prints one literal quote, so the
     * name still shows inside quotes after {1} is filled.
     */
    private var FAV_LOCATION_REPLACE = "A {0} with name ''{1}'' already exists, would you like to replace it ?"
    private var SELECT_ADDRESS_TO_ADD = "Select address to add"
    private var SEARCH_FOR_A_PLACE = "Search for a place or address"
    private var SELECT_VALID_LOCATION = "Please select a valid location"
    private var CHOOSE_ON_MAP = "Choose on map"
    private var ADJUST_LOCATION = "Adjust Location"
    private var EXISTING_COORDINATES = "Existing Coordinates"
    private var ADDRESS_UPDATE_SUCCESSFUL = "Address update successful"
    /**
     * {0} is placed right before "from the previous location", so it should carry its unit. For
     * example, "500 m" yields "...more than 500 m from the previous location."
     */
    private var ADJUST_LOCATION_GEO_BOUND_RESTRICTED_RADIUS = "Location coordinates cannot be updated if they are more than {0} from the previous location. Contact your admin."
    private var UPDATE_COORDINATES_GPS_DESC = "Your current location will be set as the new record location, as per your organization's settings"
    private var UPDATE_COORDINATES_DESC = "Choose the location/coordinate you want to update for the record on the map"
    private var MODULE_ADDRESS_TYPE_NOT_COORDINATES = "Adjust Location is supported only for modules integrated using Address Coordinates"
    private var RECORD_ADDRESS_ALERT_TITLE = "Do you want to update this record's address?"
    private var RECORD_ADDRESS_ALERT_DESC = "This will set the record's address coordinates with the selected location's coordinates for {0}"
    private var RECORD_EXISTING_ADDRESS_ALERT_DESC = "This will replace the record's existing address coordinates with the selected location's coordinates for {0}"
    private var BUY_DISABLE_HOST_SERVICE_IS_NOT_PAID = "Credits can only be purchased when your {0} organization is on a paid plan"
    private var ROUTE_NAME_IS_MANDATORY = "Route name is Mandatory"
    private var SET_TIME = "Set Time"
    private var CHANGE_ROUTE_OWNER = "Change Route owner"
    private var ENTER_ROUTE_NAME = "Enter Route Name"
    private var ADD_END_POINT = "Add end point"
    private var ADD_START_POINT = "Add start point"
    private var SELECT_STOP = "Select stop"
    private var SELECT_OWNER = "Select owner"
    private var NO_STOPS = "No Stops"
    private var STOPS = "Stops"
    private var STOP = "Stop"
    private var VISITS = "Visits"
    private var PERMISSION_DENIED = "Permission Denied"
    private var NO_LAT_LON_VALUES_TO_NAVIGATE = "Navigation isn't possible for a non-mappable record"
    private var NO_LAT_LON_VALUES_TO_CHECKIN = "Check-in is not supported for a non-mappable record"
    private var CALL_PERMISSION_TITLE = "You will not able to initiate calls."
    private var NO_INTERNET_CONNECTION = "No internet connection"
    private var POOR_INTERNET_CONNECTION = "Poor internet connection"
    private var ERROR_OCCURED = "An error occurred. Please try again later."
    private var SESSION_EXPIRED = "Your session has expired. Please sign in again to use RouteIQ."
    private var NO_APPLICATION_FOUND = "No application can handle this request."
    private var EMAIL = "Email"
    private var PHONE = "Phone"
    private var BROWSER = "Browser"
    private var SUPPORTED_APP_REQUIRED = "Unable to complete this action. A supported '{0}' app is required."
    private var NO_LAT_LNG_TO_SEARCH_NEARBY = "Record has no coordinate to search nearby."
    private var GOOGLE_MAPS = "Google Maps"
    private var NAVIGATION_APP_TXT = "Navigation App"
    private var WAZE_MAPS = "Waze Maps"
    private var WAZE_SINGLE_STOP_INFO = "This functionality isn\u2019t supported because your navigation app is set to Waze, and Waze doesn\u2019t support multi-stop routing."
    private var NOTE_SINGLE_POINT_NAVIGATION = "{0} is supported only for single-stop navigation."
    private var SELECT_LOCATION = "Location details are mandatory"
    private var NAME_IS_MANDATORY = "Name is mandatory"
    private var NAME_AND_LOCATION_MANDATORY = "Name and location details are mandatory"
    private var NAME_NOT_AVAILABLE = "The entered text '{0}' cannot be accepted for favorite place name. Try again with different name"
    private var START_TIME_MANDATORY = "Start Time is mandatory"
    private var STOP_POINT_MANDATORY = "Stop point is mandatory"
    private var ROUTE_START_POINT_MANDATORY = "Start point is mandatory"
    private var ROUTE_END_POINT_MANDATORY = "End point is mandatory"
    private var APPOINTMENT_START_END_MANDATORY = "Appointment start & end times are mandatory"
    private var ROUTE_START_END_POINT_MANDATORY = "Start and end points are mandatory"
    private var SET_TIMING_FOR_ALL_STOPS = "Set timing for all stops"
    private var LOCATION_NOT_FOUND = "Unable to capture current location due to GPS unavailability or poor network"
    private var LOCATION_NOT_FOUND_PERMISSION = "Unable to capture your current location to update the record. Enable location permissions and try again"
    private var GETTING_YOUR_CURRENT_LOCATION = "Getting your current location..."
    private var MOCK_LOCATION_DETECTED_DESC = "False GPS location is detected. Disable or remove the false GPS application."
    private var INVALID_START_TIME = "Appointment start time should be greater than Route start time"
    private var INVALID_END_TIME = "Appointment end time must be after start time"
    private var NO_ORG_IN_RIQ = "RouteIQ web extension not installed"
    private var TODAY = "Today"
    private var TOMORROW = "Tomorrow"
    private var YESTERDAY = "Yesterday"
    private var SEARCH = "Search"
    private var SELECTED = "Selected"
    private var NAME = "Name"
    private var SIGN_OUT = "Sign Out"
    private var NONE = "None"
    private var REPORTS = "Reports"
    private var FILTER_BY = "Filters"
    private var NEAR_BY = "Nearby"
    /**
     * {0} takes the plural item name. Passing "Meetings" gives "No Meetings scheduled".
     */
    private var EMPTY_MESSAGE_DIARY = "No {0} scheduled"
    private var DISABLED_VIEWS = "Disabled Views"
    private var ROUTEIQ_VIEWS = "RouteIQ Views"
    private var NEAR_ME = "Near me"
    private var MILES = "Miles"
    private var MILE = "Mile"
    /**
     * These are fixed English markers and do not follow the device locale.
     */
    private var AM = "AM"
    private var PM = "PM"
    private var RIQ_SORT_BY = "Sort by"
    private var SORT_BY_FROM_CURRENT_LOCATION = "Sorted based on record's distance from your current location"
    /**
     * Takes the name of the reference record as {0}. The message above has no slot because it
     * always refers to the current location.
     */
    private var SORT_BY_FROM_RECORD = "Sorted based on record's distance from {0}"
    private var NON_MAPPABLE_RECORD = "Non mappable record"
    private var RECORDS = "Records"
    private var RECORDS_PER_PAGE_TITLE = "Records per page"
    private var FILTER_MODULE_BY_NAME = "Filter {0} by name"
    private var SEARCH_MODULE_BY_NAME = "Search {0} by name"
    private var DELETE_FAV_PLACE_TITLE = "Delete {0}"
    private var LOCATION = "Location"
    private var START_LOCATION = "Start Location"
    private var END_LOCATION = "End Location"
    private var MAKE_DEFAULT_START = "Make Default Start"
    private var MAKE_DEFAULT_END = "Make Default 'End"
    private var REMOVE_DEFAULT_START = "Remove Default Start"
    private var REMOVE_DEFAULT_END = "Remove Default End"
    private var ADDRESS_COORDINATES = "Address Coordinates"
    private var ADD_NEW_ADDRESS = "Add a new address"
    private var OTHERS = "Others"
    private var CREATE_ROUTE = "Create Route"
    private var NEW_ROUTE_NAME = "New Route Name"
    private var RENAME_ROUTE = "Rename Route"
    private var EDIT_ROUTE = "Edit Route"
    private var FLEXIBLE_TIMING = "Flexible Timing"
    private var SCHEDULED_TIMING = "Scheduled Timing"
    private var START_TIME = "Start Time"
    private var ROUTE_START_TIME = "Route Start Time"
    private var START = "Start"
    private var END = "End"
    private var END_TIME = "End Time"
    private var ITINERARY = "Itinerary"
    private var START_POINT = "Start Point"
    private var NEW_STOP = "New Stop"
    private var EDIT_STOP = "Edit Stop"
    private var SELECT_END_POINT = "Select end point"
    private var SELECT_START_POINT = "Select start point"
    private var APPOINTMENT_DURATION = "Appointment Duration"
    private var APPOINTMENT_TIMING = "Appointment Timing"
    private var MEETING_TIMING_FLEXIBLE_ROUTE_NOTE = "The selected Meeting's timing will be updated as per route start time and duration"
    private var MEETING_TIMING_SCHEDULED_ROUTE_NOTE = "Start Point's From Time will always match the Route Start Time, and the selected Meeting's timing will be updated accordingly"
    private var DURATION = "Duration"
    private var ADDRESS = "Address"
    private var FULL_ADDRESS = "Full Address"
    private var TRIAL = "Trial"
    private var DISTANCE_UNIT_TXT = "Distance Unit"
    private var APP_CURRENT_VERSION = "App Version"
    private var RECORD_CREDITS = "Record Credits"
    /**
     * Takes the number of days. There is no singular form here, so 3 gives "3 days left".
     */
    private var REMAINING_DAYS_COUNT = "{0} days left"
    private var AVAILABLE_SUFFIX = "Available"
    private var NEEDED_SUFFIX = "Needed"

    private var SEND_FEEDBACK = "Send Feedback"
    private var PRIVACY = "Privacy"
    private var CHATWITHOUREXPERTS = "Chat With Our Experts"
    private var TRAFFICOVERLAY = "Traffic Overlay"
    private var HELP_RESOURCES = "Help Resources"
    private var SETTINGS = "Settings"
    private var MAPSTYLE = "Map Style"
    private var MAPSETTINGS = "Map Settings"
    private var HELP_AND_SUPPORT = "Help & Support"
    private var SUBSCRIPTION_TXT = "Subscription"
    private var EXTEND_TRIAL = "Extend Trial"
    private var CONTINUE = "Continue"
    private var BUY_NOW = "Buy Now"
    private var UPGRADE_NOW = "Upgrade Now"
    private var WANT_TO_EXIT = "Are you sure you want to exit?"
    private var SIGN_OUT_TITLE = "Do you wish to sign out?"
    private var PLAYSTORE_REDIRECTION = "Redirecting to store"
    private var DELETE_WARNING = "{0} will be deleted permanently. This action cannot be undone."
    private var DELETE_STOP_WARNING = "{0} will be removed from this Route"
    private var DISCARD_ALERT_TITLE = "Discard changes?"
    private var DISCARD_ALERT_MSG = "Any unsaved changes will be lost"
    private var END_ROUTE_WARNING = "Do you want to end this route?"
    private var END_ROUTE_DESCRIPTION = "You won't be able to check-in to the remaining stops after the route is ended."
    private var PLAN_ENDS_TODAY = "Hope you had a chance to take RouteIQ for a spin."
    private var PROFESSIONAL_PLAN_ENDS_TODAY = "Hope you had a chance to take RouteIQ's professional edition for a spin."
    private var WANT_TO_HOP_FOR_LONGER_RIDE = "Want to hop on for a longer ride?"
    private var THANKS_FOR_TRYING_RQ = "Thanks for trying out RouteIQ."
    private var THANKS_FOR_TRYING_RQ_PROFESSIONAL = "Thanks for trying out RouteIQ's professional edition."
    private var PLAN_ALMOST_UP_VIEW = "If you like what you see, we'd love to help you get onto the wagon!"
    private var PICK_A_PLAN_DESCRIPTION = "You may explore RouteIQ a bit longer with our trial extension before making up your mind."
    private var PICK_A_PLAN = "Don't worry, we'll help set you right up. Head onto our pricing page to pick a plan whenever you're ready!"
    private var YOUR_PLAN_HAS_EXPIRED_TITLE = "Your {0} plan has expired"
    private var EXPIRED_ORG = "Your {0} plan has expired. Please purchase to continue using RouteIQ."
    private var YOUR_FREE_TRIAL_HAS_ENDS_TITLE = "Your free trial ends today"
    private var YOUR_FREE_TRIAL_HAS_ALMOST_UP_TITLE = "Your free trial is almost over"
    private var YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE = "Your free trial has expired"
    /**
     * The day count comes from {0}, not from the field name. Passing 30 gives "Your 30-day free
     * trial has expired".
     */
    private var YOUR_15_DAY_FREE_TRIAL_HAS_EXPIRED_TITLE = "Your {0}-day free trial has expired"
    private var ENDS_TODAY = "Ends Today"
    private var PLAN_SUBSCRIPTION_EXPIRED = "Your RouteIQ subscription has expired."
    private var PLAN_RENEW_DESC = "Don't worry, we'll help set you right up. Renew to increase your field productivity with RouteIQ."
    private var ROUTEIQ_DISABLED = "RouteIQ is Disabled"
    /**
     * {0} appears twice and both take the first argument. One value passed as {0} ends up in both
     * places in the sentence.
     */
    private var ROUTEIQ_DISABLED_ADMIN_DESC = "RouteIQ has been disabled because your {0} organization was downgraded to the Free edition. Extend trial or purchase {0} to continue using RouteIQ."
    /**
     * Same single {0} as the admin variant above. Only the closing instruction differs between the
     * admin and non-admin wording.
     */
    private var ROUTEIQ_DISABLED_NON_ADMIN_DESC = "RouteIQ has been disabled because your {0} organization was downgraded to the Free edition. Contact your admin for assistance."
    private var BUY_ADDRESS_CREDITS = "Buy Address Credits"
    private var NO_ORG_IN_ZCRM_DESCRIPTION = "Only paid Zoho CRM users will be able to use RouteIQ"
    private var NO_ORG_IN_ZCRM = "You don\u2019t have a Zoho CRM account"
    private var FETCHING_ACCOUNT_DETAILS = "Fetching your account details..."
    private var NO_RESULTS_FOUND = "No records found"
    private var NO_USERS_FOUND = "No users found"
    private var EMPTY_MESSAGE_MODULE = "No {0} found"
    private var SHOW_MORE = "Show More"
    private var SHOW_LESS = "Show Less"
    private var MODULE_INFORMATION_TITLE = "{0} Information"
    private var ADDRESS_INFORMATION_TITLE = "Address"
    private var ROUTEIQ = "RouteIQ"
    private var NO_RECORDS_SELECTED = "No records selected"
    private var NO_RECORDS_TO_SELECT = "No records to select"
    /**
     * The 100 is part of the literal text, not a slot. If the pin selection limit changes, this
     * sentence has to be edited by hand.
     */
    private var SELECTED_RECORDS_NOT_SUPPORTED = "Select all pins isn't supported for more than 100 pins"
    private var DO_CHANGES = "No changes to update"
    private var MAX_SIGNIN_LIMIT_REACHED = "Maximum app sign-ins reached, review and remove from accounts web console."
    private var NON_MAPPABLE_RECORD_CANNOT_BE_SELECTED = "Non-mappable record cannot be selected"
    private var NON_INTEGRATED_RECORD_CANNOT_BE_SELECTED = "Non-integrated record cannot be selected"
    private var NON_MAPPABLE_RECORD_CANNOT_BE_ADDED = "Non mappable record cannot be added to Route"
    private var ROUTES_NOT_FOUND = "Route is not available"
    private var FEATURE_NOT_SUPPORTED_FOR_MODULE = "{0} feature is not supported for this module"
    private var LOCATION_ADDED = "Location Added"
    private var LOCATION_DELETED = "Location deleted"
    private var YOU_DONT_HAVE_ANY_RECORD = "You don't have any {0}."
    private var GO_AHEAD_ADD_ONE = "Go ahead add one."
    private var ALLOW_ACCESS_TO_YOUR_LOCATION = "Allow access to your location"
    private var LOCATION_SERVICE_DISABLED = "Location Permissions are disabled"
    private var NEARBY_NO_RECS_FOUND = "No results found nearby."
    private var ROUTE_DELETED = "Route deleted"
    private var ROUTE_UPDATED = "Route updated"
    private var ROUTE_NAME_UPDATED = "Route name updated"
    private var STOP_ADDED = "Stop Added"
    private var STOP_UPDATED = "Stop Updated"
    /**
     * {0} takes the module whose record also gets the new timing.
     */
    private var DATETIME_EDIT_IN_MEETINGS = "Note: Modified timing will be updated in the {0} record as well"
    /**
     * Used for scheduled routes, where the edited timing is applied as entered. The flexible-route
     * message below instead says timing follows route optimization and stop duration.
     */
    private var RECORD_TIMINGS_UPDATED_FOR_SCHEDULED_ROUTE = "{0} record's timing will be updated as per the modified timings above"
    private var RECORD_TIMINGS_UPDATED_FOR_FLEXIBLE_ROUTE = "{0} record's timing will be updated based on route optimization and stop duration"
    private var STOP_NAME = "Stop Name"
    private var START_POINT_NAME = "Start Point Name"
    private var END_POINT_NAME = "End Point Name"
    /**
     * {0} takes the label the user must fill in. For example, STOP_NAME's text gives "...provide a
     * meaningful Stop Name."
     */
    private var STOP_NAME_INSTRUCTION_FOR_ADDRESS = "As the above address text can't be stored, provide a meaningful {0}."
    /**
     * Has the same {0} slot as the address instruction above. Only the reason given in the
     * sentence differs.
     */
    private var STOP_NAME_INSTRUCTION_FOR_COORDINATES = "Provide a meaningful {0} for the location chosen on the map."
    private var CURRENT_LOCATION_STOP_TITLE = "Current Location"
    private var DROPPED_PIN_STOP_TITLE = "Dropped Pin"
    /**
     * {0} should include its unit. For example, "15 m" gives "15 m accuracy".
     */
    private var LOCATION_ACCURACY_SUBTEXT = "{0} accuracy"
    private var ADDRESS_STOP_SUBTEXT = "Address Stop"
    private var PLACE_STOP_SUBTEXT = "Places"
    /**
     * The limit in {0} counts the start and end points too. With {0}=10, only 8 stops can go
     * between the start and end points.
     */
    private var EXCEED_WAYPOINT_COUNT = "A maximum of {0} stops (including start and end point) are supported per route"
    /**
     * Takes one count. Unlike the message above, it does not state whether the start and end
     * points are included.
     */
    private var ALLOWED_STOP_COUNT = "Only {0} stops allowed per Route"
    private var REMOVE = "Remove"
    private var PHONE_FIELD_NOT_AVAILABLE = "Phone number is not available "
    private var CHECKIN_FEATURE_NOT_AVAILABLE = "Record check-in is disabled for your organization"
    private var STOP_DELETED = "Stop Removed"
    /**
     * The colon is already part of the text, with a space before it. Callers should append only
     * the value.
     */
    private var ETA_CONSTANT = "ETA :"
    private var SELECT_ANY_ROUTE = "Select any Route"
    /**
     * Lower case, unlike most labels here, because it is meant to go in the middle of a sentence.
     */
    private var DELAY = "delay"
    private var EARLY = "early"
    private var ONLY_ROUTE_OWNER_CAN_PERFORM_ACTION = "Only the route owner can perform this action"
    private var NO_ROUTE_TO_DOWNLOAD = "No route to download"
    private var DOWNLOAD_ROUTE = "Download"
    private var EXPORT_AS_PDF = "PDF"
    private var EXPORT_AS_CSV = "CSV"
    private var DOWNLOAD_COMPLETE = "Download completed. Check notification for details."
    private var DOWNLOAD_COMPLETE_CHECK_DOWNLOADS = "Download completed. Check Downloads folder in your device."
    private var DOWNLOAD_FAILED = "Download failed"
    private var DOWNLOADS_FOLDER_UNAVAILABLE = "Download failed as Downloads folder is unavailable"
    private var DOWNLOAD_NOTIFICATION_CHANNEL_DESC = "Notifications for completed downloads"
    private var STORAGE_PERMISSION_MSG = "Enable storage permission in settings to download files"
    private var OPEN = "Open"
    private var SHARE = "Share"
    private var FOR = "for"
    private var AT = "at"
    private var PLAN_EXPIRED_DONT_WORRY_DESC = "Don't worry, we'll help set you right up. Renew to increase your field productivity with RouteIQ."
    private var PLAN_EXPIRED_VIEW = "Don't worry, we'll help set you right up. Head over to our pricing page to pick a plan whenever you're ready!"
    private var PROFESSIONAL_UPGRADE = "Upgrade to the professional edition to boost your productivity."
    private var RENEW = "Renew"
    private var AVAILABLE_CREDITS = "Available Credits"
    private var AVAILABLE_THRESHOLDS = "Available Thresholds"
    private var ADDRESS_CREDITS = "Address Credits"
    private var ROUTE_CREDITS = "Route Credits"
    private var USER_CREDITS = "User Credits"
    /**
     * {0} takes a credit type label. Passing ROUTE_CREDITS' text gives "You've utilized all of
     * your Route Credits."
     */
    private var PREPAID_CREDITS_EXHAUSTED = "You've utilized all of your {0}."
    /**
     * Covers both credit types at once and takes no argument, unlike the single-type form above.
     */
    private var PREPAID_ALL_CREDITS_EXHAUSTED = "You've utilized both of your Address and Route Credits."
    /**
     * The 100% is fixed text. {0} names the credit type; for example, passing ADDRESS_CREDITS'
     * text gives "You've reached 100% of your Address Credits threshold."
     */
    private var POSTPAID_CREDITS_EXHAUSTED = "You've reached 100% of your {0} threshold."
    private var POSTPAID_ALL_CREDITS_EXHAUSTED = "You've reached 100% of both your Address and Route Credits threshold."
    private var CONTACT_ADMIN = "Contact your admin."
    private var CONTACT_SUPPORT = "Contact support."
    private var VISIT_STORE_LINK = "visit store"
    private var STORE = "Store"
    private var ADDRESS_CREDITS_LINK = "address_credits"
    /**
     * {0} takes the text that links to the place where more credits can be bought. The postpaid
     * variant below has the same slot.
     */
    private var PREPAID_CREDIT_EXHAUSTED_ADMIN = "Enable usage-based billing or visit {0} to purchase more."
    private var POSTPAID_CREDIT_EXHAUSTED_ADMIN = "Increase your monthly threshold or visit {0} to purchase more."
    private var SOME_RECORDS_ARE_NON_MAPPABLE = "Some records are missing address coordinates. Use {0}"
    private var ALL_RECORDS_ARE_NON_MAPPABLE = "No records have address coordinates. Use {0}"
    private var INSUFFICIENT_ROUTE_CREDITS = "Insufficient Route Credits"
    private var USER_NEED_TO_BE_ADMIN = "You don't have permission to perform this action. Contact your administrator for assistance."
    private var MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE = "During free credit usage, address-to-coordinate conversion is performed only for records on the current page to optimize credit usage, which may result in slower than usual map plotting."
    private var MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE_TITLE = "Map plotting may be slower than usual during free credit usage"
    private var ON_DEMAND_ADDRESS_CONVERSION_IN_PROGRESS = "On-demand address conversion is in progress"
    private var UPDATE_NOW = "Update Now Here"
    private var IGNORE = "Ignore"
    private var APP_UPDATE_TITLE = "RouteIQ App is now available in Playstore"
    /**
     * Ends with \n, so any text appended after this label starts on a new line.
     */
    private var APP_UPDATE_CONTENT_COMPULSORY = "Your version of RouteIQ is no longer supported.\n"
    private var APP_UPDATE_CONTENT_NOT_COMPULSORY = "We recommend that you update RouteIQ to the Playstore version and enjoy our new and exciting features."
    private var VIEWS_NOT_AVAILABLE = "views not available here"
    private var UNDEFINED = "Undefined"

    private var MANAGE_YOUR_PRIVACY = "Manage your privacy"
    private var EXPLORE_WAY_TO_INCREASE_PRIVACY = "Explore ways to increase your account privacy."
    private var CUSTOMIZE_PRIVACY = "Customize privacy settings"

    //------------- Explore Feature Related Strings -----------//
    private var GOTO = "Go To"
    private var MODULES = "Modules"
    private var EXPLORE_MIN_VIEW_SELECTION_LIMIT = "Select at least one module"
    /**
     * {0} takes the maximum number of modules. The lower bound in the message above is fixed at
     * one and has no slot.
     */
    private var EXPLORE_MAX_VIEW_SELECTION_LIMIT = "Only {0} modules allowed to Explore"
    private var ALL_MODULES = "All Modules"
    private var NO_MODULES_FOUND = "No modules found"
    /**
     * The text is identical to the MI variant below. The unit word comes only from {1}, and {0}
     * takes the area figure; with {0}=100 and {1}="km" the result is "...an area of 100 sq. km
     * only..."
     */
    private var AREA_LIMIT_KM = "Explore supports an area of {0} sq. {1} only. Zoom in on the map to explore"
    /**
     * Same text as the KM variant above. Choosing this key alone does not make the message show
     * miles, because the unit still has to be passed as {1}.
     */
    private var AREA_LIMIT_MI = "Explore supports an area of {0} sq. {1} only. Zoom in on the map to explore"
    private var EXPLORE = "Explore"
    private var SINGLE_MODULE_EMPTY_MESSAGE = "No {0} available in this map area. Choose a different area on the map to Explore."
    private var MULTIPLE_MODULES_EMPTY_MESSAGE = "No records from the selected modules are available in this map area. Choose a different area on the map to Explore."
    /**
     * {0} takes the count and {1} the module name, in that order. With {0}=50 and {1}="Leads" the
     * result is "Only the closest 50 Leads from the map center are displayed".
     */
    private var EXPLORE_MAX_RECORDS_LIMIT_SINGLE_MODULE = "Only the closest {0} {1} from the map center are displayed"
    /**
     * Takes only the count, because several modules are mixed here and no single module name fits.
     */
    private var EXPLORE_MAX_RECORDS_LIMIT_MULTIPLE_MODULES = "Only the closest {0} records from the map center are displayed"

    private var AMPERSAND = "&"
    private var ASTERISK = "*"


    //------------- Search Related Strings  ---------------//
    private var FAVOURITE_PLACES = "Favourite Places"
    private var RECENT = "Recent"
    private var RECENT_SEARCHES = "Recents"

    //------------- Custom View Related Strings ----------------/
    private var CUSTOM_VIEWS_TITLE_TEXT = "Select a custom view"
    private var CATEGORY_FAVORITES = "Favorites"
    private var CATEGORY_PINNED = "Pinned"
    private var CATEGORY_CREATED_BY_ME = "Created By Me"
    private var CATEGORY_SHARED_WITH_ME = "Shared With Me"
    private var CATEGORY_PUBLIC_VIEWS = "Public Views"
    private var CATEGORY_OTHER_USERS_VIEWS = "Other Users' Views"
    private var DISABLED_VIEW_TOAST = "{0} view isn't integrated with RouteIQ"
    private var SAVED_FILTERS_TITLE_TEXT = "Select a saved filter"
    private var SAVED_ZOHO_CRM_FILTERS = "Saved Zoho CRM filters"
    private var NO_SAVED_FILTERS = "You don't have any saved filters in Zoho CRM for this view."


    //--------- Labels and members for route completion state ------//

    private var ROUTE_COMPLETION_STATE_COMPLETED = "Completed"
    private var ROUTE_COMPLETION_STATE_COMPLETED_ORDER_DIFFER = "Completed in different order"
    private var ROUTE_COMPLETION_STATE_SKIPPED = "Skipped"
    private var ROUTE_COMPLETION_STATE_PLANNED = "Planned"
    private var ROUTE_COMPLETION_STATE_INCOMPLETE = "Incomplete"
    private var ROUTE_COMPLETION_STATE_INPROGRESS = "In progress"

    //--------Labels- Check-in Check-out----------------//
    private var CHECKOUT_BEFORE_CHECKIN_ALERT = "Check-out of stop {0} before checking in to this stop"
    private var ALREADY_CHECKED_IN = "This stop has already been checked-in"
    private var TODAYS_ROUTE_ONLY = "Check-in/out is allowed for today's routes only"
    /**
     * Names the place with {0}. CHECKIN_SUCCESS below uses "stop {0}" instead, so pass it the stop
     * number.
     */
    private var RECORD_CHECKIN_SUCCESS = "Check-in at {0} is successful"
    private var CHECKIN_SUCCESS = "Check-in at stop {0} is successful"
    private var CHECKIN_NOT_ALLOWED_RANGE = "Check-in is allowed only within the configured radius of the stop location"
    private var CHECKOUT_NOT_ALLOWED_RANGE = "Check-out is allowed only within the configured radius of the stop location"
    private var ROUTE_SUMMARY = "Route Summary"
    private var CHECKOUT = "Check-out"
    private var CHECKIN = "Check-in"
    private var ADD_NOTES = "Add Notes"
    private var ADD_NEXT_STOP = "Add Next Stop"
    private var OPEN_STOP_MEETING = "Open Stop Meeting"
    private var CHECKIN_ONLY_FORINPROGROUTES = "Check-in is allowed for in progress (started) routes only"
    private var CHECKIN_ADDRESS_STOP = "Check-in/out isn't allowed for an address stop"
    private var CHECKIN_OUT_ADDRESS_NOT_SUPPORTED_IN_CURRENT_EDITION = "Check-in/out isn't supported for address stops in your current edition. Upgrade to the Professional to use these features."

    //-------Labels- ROUTE RESTRICTION ALERT MESSAGES-------------------//
    private var ROUTE_CANT_BE_UPDATED = "Routes can't be updated once it's been started"
    private var START_POINT_CANNOT_BE_DELETED_FLEXIBLE = "Start point can't be deleted in flexible routes"
    private var END_POINT_CANNOT_BE_DELETED_FLEXIBLE = "End point can't be deleted in flexible routes"
    private var DRT_ROUTE_CANT_BE_EDITED = "Routes generated via route distribution can't be edited"
    private var DRT_ROUTE_CANT_BE_DELETED = "Routes generated via route distribution can't be deleted"
    private var INPROGRESS_ROUTE_OWNER_CANT_BE_EDITED = "Route owner can't be edited in an in progress route"
    private var PLANNED_ROUTE_ONLY_EDITED_WIZARD = "Only routes with status as planned can be edited in wizard"
    private var ADD_TO_ROUTE_SUPPORT_ONLY_FOR_PLANNED = "Add to existing route is supported for planned routes only"
    private var INPROGRESS_STOPS_CANT_BE_EDITED = "Visited stop and their details can't be edited in an in progress route."
    private var ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED = "Past routes can't be edited"
    private var INPROGRESS_START_END_POINT_CANT_BE_EDITED = "Start or end point can't be edited or deleted in an in progress route."
    private var INPROGRESS_ROUTE_UPDATE_NOT_ALLOWED = "A started route's owner, start time and start point can't be edited."
    private var STOP_INSERT_NOT_ALLOWED = "Insert stop option can be used in route with status as planned only"
    private var ADD_STOP_NOT_ALLOWED_AFTER_DESTINATION_CHECKIN = "New stops cannot be added to a route after the end point has been checked-in"
    private var ROUTE_FEATURES_ARE_NOT_AVAILABLE_FOR_THIS_PLAN = "Route features aren't available in this plan"

    //--------Lables - Auto check-in/out------------------------------//

    private var AUTO_CHECK_IN_TITLE = "Check-in Successful"
    private var AUTO_CHECK_IN_TITLE_FAILED = "Check-in Unsuccessful"
    private var ROUTE_NOT_STARTED = "Route Not Started"
    private var START_AND_CHECKIN = "Start and Check-in"
    private var CHECKIN_RESTRICTED = "Check-in Restricted"
    private var YOU = "You"
    /**
     * {0} takes the user's current distance and {1} the allowed radius, both with units. With
     * {0}="250 m" and {1}="100 m" the result is "You are 250 m from the record location. Check-in
     * is allowed only within 100 m..."
     */
    private var CHECKIN_RECORD_FAIL_MESSAGE = "You are {0} from the record location. Check-in is allowed only within {1} from the record location."
    /**
     * Same argument order as the record message above, distance first and radius second. The stop,
     * start point, end point and route start/end variants below follow the same order.
     */
    private var CHECKIN_ROUTE_FAIL_MESSAGE = "You are {0} from the stop location. Check-in is allowed only within {1} from the stop location."
    private var CHECKOUT_RESTRICTED = "Check-out Restricted"
    private var CHECKOUT_STOP_FAIL_MESSAGE = "You are {0} from the stop location. Check-out is allowed only within {1} from the stop location."
    private var ORIGIN_CHECKIN_FAIL_MESSAGE = "You are {0} from the Start point. Check-in is allowed only within {1} from the Start point."
    private var ORIGIN_CHECKOUT_FAIL_MESSAGE = "You are {0} from the Start point. Check-out is allowed only within {1} from the Start point."
    private var DESTINATION_CHECKIN_FAIL_MESSAGE = "You are {0} from the End point. Check-in is allowed only within {1} from the End point."
    private var DESTINATION_CHECKOUT_FAIL_MESSAGE = "You are {0} from the End point. Check-out is allowed only within {1} from the End point."
    private var ROUTE_START_RESTRICTED = "Route Start Restricted"
    private var ROUTE_START_FAIL_MESSAGE = "You are {0} from the Start point. Route start is allowed only within {1} from the start point."
    private var ROUTE_END_RESTRICTED = "Route End Restricted"
    private var ROUTE_END_FAIL_MESSAGE = "You are {0} from the End point. Route end is allowed only within {1} from the End point."
    /**
     * {0} takes the stop number and {1} takes the value shown in parentheses after it. With {0}=3
     * the result reads "check in at Stop 3 (...)".
     */
    private var CHECKIN_BEFORE_START_MESSAGE = "You're trying to check in at Stop {0} ({1}) before starting the route. Would you like to start the route and check-in?"
    /**
     * Only one slot, which is the value shown in parentheses after "Start point".
     */
    private var ORIGIN_CHECKIN_BEFORE_START_MESSAGE = "You're trying to check in at the Start point ({0}) before starting the route. Would you like to start the route and check-in?"
    /**
     * One slot for the parenthesised value. Choose the variant below when the start point will
     * also be skipped.
     */
    private var DESTINATION_CHECKIN_BEFORE_START_MESSAGE = "You're trying to check in at the End point ({0}) before starting the route. This will mark all remaining planned stops as skipped, and no new stops can be added."
    private var DESTINATION_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE = "You're trying to check in at the End point ({0}) before starting the route. This will mark the Start point and all remaining planned stops as skipped, and no new stops can be added."
    /**
     * Same two slots as the plain before-start message, with the stop number first. This variant
     * also warns that the start point will be marked as skipped.
     */
    private var STOP_CHECKIN_BEFORE_START_WITH_ORIGIN_SKIP_MESSAGE = "You're trying to check in at Stop {0} ({1}) before starting the route. This will mark the Start point as Skipped. Would you like to start the route and check-in?"
    /**
     * The wording is identical to TODAYS_ROUTE_ONLY above, but the two are separate fields.
     * Editing one does not change the other.
     */
    private var CHECKIN_OUT_ALLOWED_FOR_TODAYS_ROUTES_ONLY = "Check-in/out is allowed for today's routes only"
    /**
     * Uses the same two slots as the messages above: {0} is the stop number and {1} is the
     * parenthesised value.
     */
    private var ORIGIN_NOT_CHECKED_OUT_ALERT_MESSAGE = "Are you sure you want to check in at Stop {0} ({1}) before checking in at the Start point? This will mark the Start point as Skipped."
    private var CHECK_IN_STOP = "Check-in stop"
    private var START_CHECKIN_NOT_ALLOWED_AFTER_STOP_CHECKIN = "Start point cannot be checked-in if a stop is already checked-in for this route"
    private var CHECK_IN_AT = "Check-in at {0}"
    private var END_POINT = "End Point"
    private var DESTINATION_CHECKIN_WITHOUT_ORIGIN_CHECKIN_CONFIRM_MESSAGE = "Are you sure you want to check in at the End point? This will mark the Start point and all remaining planned stops as skipped, and no new stops can be added."
    private var DESTINATION_CHECKIN_CONFIRM_MESSAGE = "Are you sure you want to check in at the End point? This will mark all remaining planned stops as skipped, and no new stops can be added."

    private var COLOR_VIEW = "Color View"
    private var COLOR_VIEWS_TITLE_TEXT = "Select a Color View"
    private var NO_COLOR_VIEW_TEXT = "No Color Views"

    private var AFTER = "After"
    private var BEFORE = "Before"
    private var IN_THE_LAST = "In the last"
    private var IN_THE_NEXT = "In the next"
    /**
     * These are short unit forms, separate from the capitalised DAYS, HOURS and MINS below.
     */
    private var HOUR_SINLGE = "h"
    private var MIN_SINLGE = "min"
    private var DAYS = "Days"
    private var HOURS = "Hours"
    private var MINS = "Mins"


    //-----Labels------ Non-mappable summary --------------//
    private var NON_MAPPABLE = "Non-mappable"
    private var REASON = "Reason"
    private var ACTION = "Action"
    private var EMPTY_ADDRESS = "Empty address fields"
    private var INVALID_ADDRESS = "Invalid address"
    private var ADDRESS_CONVERSION_NOT_STARTED = "Address conversion not started"
    private var ADDRESS_CONVERSION_FAILED = "Address Conversion Failed"
    private var ADDRESS_CONVERSION_PAUSED = "Address Conversion Paused"
    private var ON_DEMAND_ADDRESS_CONVERSION = "On-demand Address Conversion"
    private var RECORD_CREDITS_EXHAUSTED = "Record credits exhausted"
    private var ADDRESS_CREDITS_EXHAUSTED = "Address Credits Exhausted"
    private var WAIT_TILL_IT_COMPLETES = "Wait till it completes"
    private var WAIT_FOR_ROUTEIQ_TO_TRY_AGAIN = "Wait for RouteIQ to try again"
    private var BUY_RECORD_CREDITS = "Buy record credits"

    //----choose location on map string -//
    private var CHOOSE_ON_MAP_SUPPORTED_FOR_ADDRESS_COORDINATES = "Choose on map is supported for address coordinates based field mapping."

    private var NON_INTEGRATED_RECORD = "Non-integrated record"
    private var NON_INTEGRATED_RECORDS = "Non-integrated records"
    private var INTEGRATED_RECORDS = "Integrated records"
    private var NON_INTEGRATED_RECORDS_CANNOT_BE_ADDED_TO_ROUTES = "Non-integrated records cannot be added to routes"
    private var RECORDS_NOT_SYNCED = "These records are not available in RouteIQ as they are yet to be synced"
    private var RECORDS_NOT_SYNCED_OR_NOT_PART_OF_INTEGRATED_VIEWS = "These records are not available in RouteIQ as they are either not yet synced or not part of any integrated views"
    private var RECORD_NOT_PART_OF_INTEGRATED_VIEWS = "This record is not part of any integrated views"
    private var RECORD_SYNC_FAILED_OR_IN_QUEUE = "This record is not available in RouteIQ. It may still be in the sync queue, or the sync may have failed. Try again later."
    private var NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS = "This functionality is not supported for non-integrated records"
    private var FEATURE_NOT_SUPPORTED_FOR_NON_INTEGRATED_RECORDS = "{0} is not supported for non-integrated records"

    private var OWNER = "Owner:"
    private var ROUTE_OWNER = "Route Owner"
    private var FILTER_BY_ROUTE_OWNER = "Filter by Route Owner"
    private var ROUTEIQ_USERS = "RouteIQ Users"
    private var SEARCH_NOT_SUPPORTED = "Search isn't supported when route owner filter is applied"

    private var OPEN_IN_INTEG_SERVICE = "Open in {0}"
    private var EDIT_IN_INTEG_SERVICE = "Edit in {0}"

    private var TITLE_BIGIN = "Bigin"
    private var TITLE_ZOHO_CRM = "Zoho CRM"
    private var TITLE_ROUTEIQ_PLANNER = "RouteIQ Planner"
    private var TITLE_BIGIN_BY_ZOHO_CRM = "Bigin by Zoho CRM"
    private var ROUTEIQ_FOR_HOST_SERVICE = "RouteIQ for {0}"

    private var CREATE_RECORD = "Create {0}"
    private var NEARBY_RECORD = "Nearby {0}"
    private var EXPLORE_RECORDS = "Explore Records"
    private var RECORD_CREATION_VIA_MAPSUPPORTED_ADDRESS_COORDINATES_MODULE = "Record Creation via map is supported only for modules integrated using Address Coordinates"
    private var LONGPRESS_ACTION_DENIED_TEXT = "Long press actions on the map are not supported for this module"
    private var LONGPRESS_ACTION_DENIED_TEXT_SELECTION = "Long press actions on the map are not supported while records are in selected state"
    private var LONGPRESS_ACTION_DURING_ROUTE_CREATION = "Long press actions on the map are not supported during route creation"
    private var TAP_ACTIONS_ON_CURRENT_LOCATION_MODULE = "Tap actions on your current location are not supported for this module"
    private var TAP_ACTIONS_ON_CURRENT_LOCATION_SELECTED_STATE = "Tap actions on your current location are disabled when records are in selected state. Unselect records and try again."
    private var TAP_ACTIONS_ON_CURRENT_LOCATION_DURING_ROUTE_CREATION = "Tap actions on your current location are not supported during route creation"

    private var END_ROUTE_WARNING_DESC = "You won\u2019t be able to check in if there are any stops remaining after the route has ended."


    /**
     * Takes three arguments in order. {0} goes before the parentheses, and {1} and {2} go inside
     * them, separated by a comma.
     */
    private var ROUTE_AUTO_ENDS_AT = "Route auto-closes at {0} ({1}, {2})"
    private var IMPORTANT_UPDATE = "Important Update"
    private var ROUTE_DOESNT_AUTO_END_AFTER_LAST_CHECKOUT = "The route will no longer auto-close once the last stop is checked-out. Tap END to end the route after the desired destination is reached."
    /**
     * {0} sits right after "auto-close", so it should be a duration with its unit, for example "2
     * hours".
     */
    private var ROUTE_NOT_ENDED_MANUALLY_DESC = "If not ended manually, the route will auto-close {0} after the planned end time, using the planned end point as the actual end point."
    private var DONT_SHOW_AGAIN = "Don't show again"
    private var OKAY = "Okay"

    //-------------– Visit Outcome –------------------//
    private var FILL_VO_AND_CHECK_OUT_BEFORE_END = "Route cannot be ended until all mandatory Visit Outcome fields are filled and the current stop is checked out."
    private var REDIRECTING_IN = "Redirecting in {0}..."
    private var VISIT_OUTCOME = "Visit Outcome"
    private var VISIT_OUTCOME_SAVE_SUCCESS = "Visit Outcome has been saved successfully"
    private var VISIT_OUTCOME_SAVE_AND_CHECKOUT_SUCCESS = "Visit Outcome has been saved and checked-out of Stop {0} successfully"
    private var MANDATORY_FIELD_NOT_BE_EMPTY = "Mandatory field cannot be empty"
    private var ENTER_VALID_FIELD_VALUE = "Enter a valid field value"
    /**
     * {0} takes the character limit. With {0}=255 the result is "Maximum allowed length is 255
     * characters".
     */
    private var MAX_ALLOWED_CHARACTERS_LENGTH = "Maximum allowed length is {0} characters"
    private var BACK = "Back"

    private var SAVE_AND_CHECKOUT = "Save & Check-out"

    /**
     * The countdown goes in {0}, the same slot that REDIRECTING_IN uses.
     */
    private var VISIT_OUTCOME_REDIRECTING_COUNTDOWN =
        "Check-out failed as mandatory visit outcome fields are not filled. Redirecting in {0}."

    private var VISIT_OUTCOME_REDIRECT_SAVED =
        "Visit Outcome has been filled and validation will happen on stop check-out"

    /**
     * The escaped double quotes appear in the output as literal quotation marks around Check-out.
     */
    private var VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT =
        "Visit Outcome has been filled. Tap \"Check-out\" to validate and check-out of the stop."

    /**
     * {0} takes the stop number and {1} the countdown. With {0}=3 and {1}="5 seconds" the result
     * is "Check-in at stop 3 is successful. Redirecting in 5 seconds to fill Visit Outcome."
     */
    private var CHECK_IN_SUCCESS_VISIT_OUTCOME_REDIRECTING =
        "Check-in at stop {0} is successful. Redirecting in {1} to fill Visit Outcome."

    /**
     * {0} is used twice in this sentence, so a single argument fills both the "saved offline in"
     * slot and the "sync" slot.
     */
    private var VISIT_OUTCOME_SAVED_OFFLINE_IN_ZOHO_CRM =
        "Visit Outcome was saved offline in {0} and cannot be validated yet. Connect to the internet and sync {0} before checking out."

    private var ADD_ANOTHER_VO_ALERT_TITLE = "Add Another Visit Outcome?"
    /**
     * {0} takes the time the last Visit Outcome was added. It is inserted as is, with no
     * formatting applied here.
     */
    private var ADD_ANOTHER_VO_ALERT_DESC =
        "A Visit Outcome was last added for this stop at {0}. Do you want to add another?"
    private var ADD_ANOTHER_VO_ALERT_YES = "Add Another"

    private var VO_AFTER_CHECK_IN = "Visit Outcome can only be filled after stop check-in"
    private var VO_BEFORE_CHECK_OUT = "Visit Outcome can only be filled before stop check-out"
    private var VO_FOR_SKIPPED = "Visit Outcome isn't supported for skipped stops"
    /**
     * {0} takes the name of the mapped URL field that has no value.
     */
    private var VO_URL_EMPTY =
        "Visit Outcome cannot be opened because the mapped URL field {0} has no value"
    private var VO_NOT_SUPPPORTED_FOR_ADDRESS_STOPS = "Visit Outcome isn't supported for address stops"
    private var ZOHO_CRM = "Zoho CRM"

    //-------------– Force Check-out Alert --------------------//
    private var FORCE_CHECKOUT = "Force Check-out"
    private var FORCE_CHECKOUT_ALERT_ADMIN_DESC =
        "Are you sure you want to forcefully check-out of this stop using your admin privileges?"
    private var CHECKOUT_SUCCESS = "Check-out at stop {0} is successful"
    /**
     * The escaped quotes print around whatever fills {0}. The success message below uses the same
     * quoting.
     */
    private var FORCE_CHECKOUT_ALERT_DESC =
        "This will forcefully check-out \"{0}\" from this stop"
    private var FORCE_CHECKOUT_SUCCESS = "\"{0}\" has been successfully checked-out of the stop"

    /**
     * This is the one label that is public, so outside code can read it and also reassign it.
     * Because RIQStringsConstants is a class and not an object, the caller needs an instance, and
     * a change made through one instance does not reach another.
     */
    var MAP_NOT_SUPPORTED = "Maps aren't supported on this device. Use another device."
}
