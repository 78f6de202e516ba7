/*
 * Converts between epoch seconds or milliseconds, Calendar objects and display strings, reading
 * most wall-clock values in a user time zone held by this object. setUserTimeZone builds that zone
 * from an offset suffix and also makes it the JVM default, so code that later uses
 * TimeZone.getDefault or builds a SimpleDateFormat sees the same zone; until it is called,
 * getUserTimeZone falls back to the device default. init picks a language from the stored user
 * profile and sets the default Locale, which every SimpleDateFormat built without an explicit
 * locale then uses. Helpers build a fresh formatter per call from patterns in Constants, and the
 * relative-day helpers compare against LocalDate.now() and return words from RIQStringsConstants.
 * Many parsing methods let ParseException propagate, while the relative-day, VO and
 * user-preference formatters catch errors and return a fallback string.
 */
package com.zoho.riq.util

import android.content.Context
import android.content.res.Resources
import android.text.format.DateFormat
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataParser
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import java.sql.Time
import java.text.Format
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateTimeUtil {
    val TAG = "DateTimeUtil"
    /**
     * Set by setUserTimeZone; while null, getUserTimeZone returns the JVM default zone.
     */
    private var userTZ : TimeZone? = null
    /**
     * Stored only as given and never used to build userTZ, so it can name a different zone than
     * the one getUserTimeZone returns.
     */
    private var userTZID : String? = null

    /**
     * Offset text kept apart from userTZ; setting one does not update the other.
     */
    private var userTZHM : String? = null
    /**
     * Built once when the object loads and never given a zone or locale later, so it keeps the
     * defaults of that moment even after init or setUserTimeZone change them.
     */
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Scratch calendar that getCurrentTimeinHoursMins and getCurrentTimeInSeconds replace before
     * every read, so it carries nothing between calls.
     */
    private var calenderInstance : Calendar? = null
    private var miliSeconds :Long = 0
    /**
     * Never reset, so an init call that skips the profile lookup keeps the language found by an
     * earlier call.
     */
    private var lang : String ?= null

    /**
     * Reads the language of the stored user profile when a portal choice exists for the current
     * user, makes it the default Locale, and applies that locale to the main activity's resource
     * configuration.
     */
    fun init(){
        // The key joins the user's zuId with the portal-choice constant; an empty or missing value
        // skips the profile lookup.
        var prefDISPORTAL_CHOSE =      SharedPrefUtil.getString(AppUtil.zuId+"_"+Constants.PORTAL_CHOSE)
        if (!prefDISPORTAL_CHOSE.isNullOrEmpty())
        {
        var prefRiqUserInPref =SharedPrefUtil.getString(AppUtil.getPrefDefaultKey()+"_"+Constants.RIQ_USER_IN_PREF)
            if (prefRiqUserInPref != null) {
                // Only the first parsed entry is read, cast to UsersMeta, to take its lang.
                val userMetaObject = DataParser.parseUserMeta(prefRiqUserInPref.toString())
                lang = (userMetaObject.get(0) as UsersMeta).lang
                RouteIQLogger.log(0, "DateTimeUtil","<---init() lang $lang,  ${Locale.getDefault()}---> ")
            }
        }


        val current = MainActivity.mainPresenter.mainActivity as Context
        RouteIQLogger.log(0, "DateTimeUtil","<---init() lang $lang,  ${Locale.getDefault()}---> ")
        if (lang != null){
            // forLanguageTag turns a tag such as "fr" or "en-US" into a Locale; as the default, it
            // changes month and day names and AM/PM markers in every formatter built later without
            // an explicit locale.
            Locale.setDefault(Locale.forLanguageTag(lang!!))
        }
        val locale = Locale.getDefault()


        RouteIQLogger.log(0, "DateTimeUtil","<---init() after set , getLocale $locale  ---> ")


        // The activity's configuration takes the chosen locale, and a configuration context is
        // built from it.
        val config = current.resources.configuration
        config.setLocale(locale)
        current.createConfigurationContext(config)


    }

    /**
     * setUserTimeZone writes the same zone into the JVM default, so both branches agree once a
     * user offset is set.
     */
    fun getUserTimeZone(): TimeZone{
        return userTZ?:TimeZone.getDefault()
    }

   /**
    * The argument is appended to "GMT", so "+05:30" gives the custom zone GMT+05:30;
    * TimeZone.getTimeZone returns plain GMT for text it cannot read. Making it the JVM default
    * affects every later Calendar, SimpleDateFormat and LocalDate.now() in the process.
    */
   fun setUserTimeZone(userTimeZoneHm : String){
      userTZ =  TimeZone.getTimeZone("GMT"+userTimeZoneHm)

       TimeZone.setDefault(userTZ)
    }

    fun setUserTimeZoneID(userTimeZoneID : String){
        userTZID = userTimeZoneID
    }

    /**
     * Falls back to the JVM default id and logs it; after setUserTimeZone("+05:30") that fallback
     * is "GMT+05:30" rather than a region id.
     */
    fun getUserTimeZoneID(): String{
        return userTZID?:run {
            RouteIQLogger.log(0,"loadCreateRouteFragment","<--- $TAG getTimezone() from device ${TimeZone.getDefault().id} } ---> ")

            TimeZone.getDefault().id
        }
    }

    fun setUserTimeZoneHM(userTimeZoneHm : String){
        userTZHM =  userTimeZoneHm
    }

    /**
     * When no offset was set, toString on the null field returns the four-letter text "null", not
     * null.
     */
    fun getUserTimeZoneHM(): String{
        return userTZHM.toString()
    }


    /**
     * Reads hour and minute in the user zone and prints them through LocalTime in 12-hour form, so
     * 14:05 becomes 02:05 PM; the formatter uses the default locale, so the AM/PM marker follows
     * init's language.
     */
    fun getCurrentTimeinHoursMins():String{
        calenderInstance = Calendar.getInstance(getUserTimeZone())
        val hours = getHourOfDayFromCalender(calenderInstance!!)
        val minutes = getMinsFromCalender(calenderInstance!!)
        // This zero-padded 24-hour text is only logged; the returned value is formattedTime.
        val timeString = String.format("%02d:%02d", hours, minutes)
        RouteIQLogger.log(0,"DateTimeUtil","<--- $TAG - getCurrentTimeinHoursMins() --> timeString : $timeString --->")

        val time = LocalTime.of(hours, minutes)
        val formatter = DateTimeFormatter.ofPattern("hh:mm a")
        val formattedTime = time.format(formatter)

        RouteIQLogger.log(0,"DateTimeUtil","<--- $TAG - getCurrentTimeinHoursMins() --> formattedTime : $formattedTime --->")

        return formattedTime
    }

    /**
     * The zone does not affect timeInMillis, so this is plain epoch seconds, truncated:
     * 1700000000999 ms gives 1700000000.
     */
    fun getCurrentTimeInSeconds() :Long{
        calenderInstance = Calendar.getInstance(getUserTimeZone())
        miliSeconds = calenderInstance?.timeInMillis!!
        return getSecondsFromMillis(miliSeconds)
    }

    /**
     * The zone set on the calendar does not travel with its Date, so the printed wall time comes
     * from the formatter's zone, the JVM default, which setUserTimeZone keeps equal to the user
     * zone.
     */
    fun getFormatterTimeFromSeconds(seconds:Long) :String{
        val milis = getMillisecondsFromSecond(seconds)
      val calenderInstance = setCalenderMillis(milis)
        calenderInstance.timeZone = getUserTimeZone()
        val dateTimeFormat = getDateTimePattern(Constants.TIME_FORMAT)
        return (dateTimeFormat.format(calenderInstance.time))
    }

    /**
     * Both formatters share the default zone, so the text changes layout only and its wall time is
     * not shifted.
     */
    fun convertTimeToDate(start_date : String) :String{
        val date = getDateTimePattern(Constants.DATETIME_FORMAT).parse(start_date)
        val dateformat = getDateTimePattern(Constants.DATE_AND_TIME_FORMAT).format(date)
        return dateformat
    }

    /**
     * Starts from now in the user zone and replaces only hour and minute; seconds and millis keep
     * their current values, so at 10:00:30 with 9 and 15 the result is today's 09:15:30, returned
     * in epoch seconds.
     */
    fun convertHourMinToSeconds(hourOfDay : Int, minute: Int): Long{
        val calenderInstance = getCalenderInstance()
        calenderInstance.timeZone= getUserTimeZone()
        calenderInstance.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calenderInstance.set(Calendar.MINUTE, minute)
        return  getSecondsFromCalender(calenderInstance)
    }

    /**
     * Whole hours and leftover minutes, with seconds dropped: 3725 gives 1 hour and 2 min, 3600
     * gives only the hour part, and 59 gives 0 min. Null input returns a single space.
     */
    fun convertToHours(totalSecs: Long?): String {
        if(totalSecs != null) {
            val hours = totalSecs / 3600
            val minutes = (totalSecs % 3600) / 60
            return if (hours.toInt() == 0){
                  "$minutes" + " " + Constants.MIN
            }else{
                if (minutes >= 1) {
                    "$hours" + " " + Constants.HOUR + " " + "$minutes" + " " + Constants.MIN
                } else {
                    "$hours" + " " + Constants.HOUR
                }
            }
        }else {
            return " "
        }
    }
      /**
       * Examples: 0 gives "0", 120 gives 2 with the HOURS label and a trailing space, 45 gives 45
       * with MIN_SINLGE, and 135 gives 2 with HOUR_SINLGE, then 15 and MIN_SINLGE, separated by
       * spaces.
       */
      fun getHourMinFromMinutes(totalMinutes : Int) : String{
          val hours = totalMinutes / 60
          val minutes = totalMinutes % 60
          val min = RIQStringsConstants.getInstance().MIN_SINLGE

          return if(hours == 0&& minutes == 0)
          {
              "0"
          } else if(hours != 0&& minutes == 0)
          {
              "$hours${RIQStringsConstants.getInstance().HOURS} "
          } else if(hours == 0&& minutes != 0)
          {
              "$minutes${RIQStringsConstants.getInstance().MIN_SINLGE}"
          }
          else {
              "$hours${RIQStringsConstants.getInstance().HOUR_SINLGE} $minutes $min"
          }
      }

    /**
     * Reads the text in the default locale and JVM default zone and returns epoch millis;
     * unparseable text throws ParseException.
     */
    fun getMilliSecondsFromDate(date: String,pattern:String):Long{
        val convertedDate= SimpleDateFormat(pattern).parse(date)

        return convertedDate.time
    }

    /**
     * Unlike getMilliSecondsFromDate, the text is read as wall time in the user zone and the
     * result is in seconds.
     */
    fun getSecondsFromDate(date: String,pattern:String):Long{
        val dateFormat = SimpleDateFormat(pattern).apply {
            timeZone = getUserTimeZone() // Show date in user's reference timezone
        }
        return getSecondsFromMillis(dateFormat.parse(date).time)
    }

    fun getDateTimeFromNewDateTimeString(dateTime:String):Date{
        val newDateFormat = getDateTimePattern(Constants.API_DATETIME_FORMAT)
        // Text without an offset is read as user-zone time; an offset parsed by the pattern itself
        // takes precedence over this zone.
        newDateFormat.timeZone = getUserTimeZone() // Show date in user's reference timezone
        return newDateFormat.parse(dateTime)
    }

    /**
     * Goes through the shared dateTimeFormat field, so "yyyy-MM-dd HH:mm" text is read in the zone
     * that was default when the object loaded.
     */
    @Throws(ParseException::class)
    fun getDateTimeFromNewDateTimeFromString(dateTime:String):Date{
        return dateTimeFormat.parse(dateTime)
    }

    /**
     * seconds must not be null; it is multiplied by THOUSAND and printed in API_DATETIME_FORMAT in
     * the user zone, the output format addMinutesToDate also relies on.
     */
    fun getFormattedDateFromSeconds(seconds:Long?):String{
        val newDateFormat = getDateTimePattern(Constants.API_DATETIME_FORMAT)

        newDateFormat.timeZone = getUserTimeZone()

        return((newDateFormat.format(Date(seconds!! * Constants.THOUSAND))))

    }

    /**
     * Formats the seconds, parses that text back with the same pattern and zone and formats it
     * again, yielding API_DATETIME_FORMAT text in the user zone.
     */
    fun getFormattedDateInUserTimezone(seconds:Long?):String{
        val newDateFormat = SimpleDateFormat(Constants.API_DATETIME_FORMAT)

        newDateFormat.timeZone = getUserTimeZone()
        return((newDateFormat.format(newDateFormat.parse(getFormattedDateFromSeconds(seconds)))))

    }

    /**
     * Returns the two-digit month, "01" to "12", as seen in the user zone; Locale.ENGLISH keeps
     * the digits ASCII whatever the default locale is.
     */
    fun getMonthIntFromDateTimeString(dateTime:String):String{
        val dfDate = SimpleDateFormat("MM", Locale.ENGLISH)

            dfDate.timeZone = getUserTimeZone()

        return dfDate.format(getDateTimeFromNewDateTimeString(dateTime))

    }

    /**
     * Re-formats DATETIME_FORMAT text to the caller's pattern in the default zone and locale; a
     * null dateTime throws when parsed.
     */
    fun getFormattedDateTimeFromApiDate(dateTime:String?,pattern:String):String{
        var datetime = getDateTimePattern(Constants.DATETIME_FORMAT).parse(dateTime)
        return getDateTimePattern(pattern).format(datetime)
    }
    @Throws(ParseException::class)
    fun getFormattedDateFromApiDate(dateTime:String?,pattern:String):String{
        // Same as the method above but for DATE_FORMAT input, so no time part is read.
        var datetime = getDateTimePattern(Constants.DATE_FORMAT).parse(dateTime)
        return getDateTimePattern(pattern).format(datetime)
    }
    fun getFormattedTime(hr: Int,min :Int): String{
        // java.sql.Time places this hour and minute on the epoch day in the default zone; only the
        // time part is printed with TIME_FORMAT before its markers are swapped.
        val time = Time(hr,min,0)
        val time_am_pm = (getDateTimePattern(Constants.TIME_FORMAT) as Format).format(time)
        return convertTimeStringToUpperCase(time_am_pm)
    }

    /**
     * String.replace is case-sensitive, so only lowercase "am" and "pm" are swapped for the
     * localized markers; uppercase markers pass unchanged.
     */
    fun convertTimeStringToUpperCase(time: String):String{
       return time.replace("am", RIQStringsConstants.getInstance().AM)
            .replace("pm", RIQStringsConstants.getInstance().PM)
    }

    /**
     * Each call builds a new formatter with the current default locale and JVM default zone;
     * callers set a zone on it when they need user time.
     */
    fun getDateTimePattern(pattern: String): SimpleDateFormat {
        return SimpleDateFormat(pattern)
    }

    /**
     * Returns 0 to 23, unlike getHoursFromCalender, whose 12-hour field runs 0 to 11.
     */
    fun getHourOfDayFromCalender(calendar: Calendar): Int{
        return  calendar.get(Calendar.HOUR_OF_DAY)
    }

    fun getHoursFromCalender(calendar: Calendar): Int{
        return  calendar.get(Calendar.HOUR)
    }

    /** Returns number of minutes from calender object.*/
    fun getMinsFromCalender(calendar: Calendar):Int{
        return  calendar.get(Calendar.MINUTE)
    }

    fun getMillisFromCalender(calendar: Calendar): Long{
        return calendar.timeInMillis
    }

    fun getSecondsFromCalender(calendar: Calendar) :Long {
        return getSecondsFromMillis(getMillisFromCalender(calendar))
    }

    fun getMillisecondsFromSecond(seconds:Long):Long{
        return seconds*Constants.THOUSAND
    }

    /**
     * Integer division truncates toward zero: 1999 ms gives 1 s, and -1 ms gives 0.
     */
    fun getSecondsFromMillis(millis:Long):Long{
        return millis/ Constants.THOUSAND
    }

    /**
     * index is a zero-based Calendar month, 0 for January; the day is set to 1 first so the month
     * change cannot roll over, as day 31 would into a 30-day month.
     */
    fun getMonthName(index:Int):String{

        val dateTimePattern = getDateTimePattern(Constants.MONTH_FORMAT).apply {
            timeZone = getUserTimeZone()
        }
        val calender = getCalenderInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.MONTH, index)
        }
        return (dateTimePattern.format(calender.time))
    }
    /**
     * monthOfYear is zero-based; the formatter receives the epoch millis as a Number, which
     * SimpleDateFormat accepts.
     */
    fun getMonthNameNew(year: Int, monthOfYear: Int, date: Int):String{
        val calender = getCalenderInstance().apply {
            set(year,monthOfYear,date)
        }

        val dateTimePattern = getDateTimePattern(Constants.MONTH_FORMAT).apply {
            timeZone = getUserTimeZone()
        }
        return (dateTimePattern.format(calender.timeInMillis))
    }

    fun getDate(calender: Calendar):Int{
        return calender.get(Calendar.DATE)
    }

    /**
     * Moves today in the user zone by amount days, negative for the past, and returns
     * formattedDate text for that day.
     */
    fun updateDate(amount: Int): String {
        val calender = getCalenderInstance()
        calender.add(Calendar.DAY_OF_MONTH, amount)
        return formattedDate(calender)
    }
    
    fun getMonth(calender: Calendar):Int{
        return calender.get(Calendar.MONTH)
    }

    fun getYear(calender: Calendar):Int{
        return calender.get(Calendar.YEAR)
    }

    fun formattedDate(calender: Calendar):String{
        // Joins weekday text, day of month, month name and year, separated as "<weekday>, <day>
        // <month>, <year>".
        return (""+getCurrentDay(calender)+", "+getDate(calender)+" "+getMonthName(calender.get(Calendar.MONTH))+", "+getYear(calender))
    }
    fun formattedDateWithoutDay(calender: Calendar):String{
        // The month is numeric and shifted by one because Calendar months start at 0, so index 2
        // prints as 3.
        return (""+getDate(calender)+" "+(getMonth(calender)+1)+", "+getYear(calender))

    }

    /**
     * Fresh calendar at the current instant in the user zone; the calendar-based helpers that need
     * today start here.
     */
    fun getCalenderInstance(): Calendar{
        return Calendar.getInstance(getUserTimeZone())
    }

    /**
     * Returns a user-zone calendar moved to the given epoch millis.
     */
    fun setCalenderMillis(milliseconds : Long) : Calendar{
        return getCalenderInstance().let {
            it.timeInMillis=milliseconds
             it
        }
    }

    @Throws(ParseException::class)
    fun getFormattedDate(dateString:String) : String{
        // Prints the day part, the localized AT word and the TIME_FORMAT time of DATETIME_FORMAT
        // text, all in the default zone.
        val date = getDateTimePattern(Constants.DATETIME_FORMAT).parse(dateString)

        val formattedDay = getDateTimePattern(Constants.REC_DETAILS_PAGE_DAY_FORMAT ).format(date)
        val time = getDateTimePattern(Constants.TIME_FORMAT).format(date)
        val formattedDate= ("$formattedDay ${RIQStringsConstants.getInstance().AT} $time")
        RouteIQLogger.log(0,"DateTimeUtil","<--- $TAG - getFormattedDate() --> formattedDate : $formattedDate --->")

        return formattedDate
    }

    fun getFormattedDateWithoutTime(dateString:String,pattern:String) : String{
        val date = getDateTimePattern(Constants.DATE_FORMAT).parse(dateString)

        val format = getDateTimePattern(pattern).format(date)

        return format
    }

    fun getFormattedNumber(number:String?):String{
        // Text is turned into a Double and printed with the default locale's grouping and decimal
        // marks; non-numeric text throws NumberFormatException, and null reaches format as a null
        // object, which it rejects.
        var formattedString : String = NumberFormat.getNumberInstance().format(number?.toDouble())
        return formattedString.toString()
    }

    /**
     * Month name and day of month one day ahead in the user zone; getYesterday mirrors it with
     * minus one.
     */
    fun getTomorrow():String{
        val calender = getCalenderInstance()
        calender.add(Calendar.DAY_OF_MONTH, 1)
        return "${getMonthName(calender.get(Calendar.MONTH))} ${getDate(calender)}"
    }

    fun getYesterday():String{
        val calender = getCalenderInstance()
        calender.add(Calendar.DAY_OF_MONTH, -1)
        return "${getMonthName(calender.get(Calendar.MONTH))} ${getDate(calender)}"
    }

    fun getDateTimeFromCalender(cal : Calendar) :Date{
        return cal.time
    }

    /**
     * selectedMonth is zero-based and only drives the weekday and month name, while day and year
     * print straight from the arguments; these formatters keep the JVM default zone.
     */
    fun setSelectedDateTV(selectedYear: Int, selectedMonth: Int, selectedDay: Int):String{
        val day_format = getDateTimePattern(Constants.DAY_FORMAT)
        val month_format = getDateTimePattern(Constants.MONTH_FORMAT)
        val calender = getCalenderInstance().apply {
            set(selectedYear, selectedMonth, selectedDay)
        }
        val selectedDate = "${day_format.format(calender.time)}, ${selectedDay} ${month_format.format(calender.time)}, ${selectedYear}"
        RouteIQLogger.log(0,"TEMP_LOGS","<--- $TAG - DIARY -TTT-->routeStartDateTV setSelectedDateTV selectedDate ${selectedDate} --->")

        return selectedDate
    }

    fun getCurrentDay(calendar: Calendar): String {
        val dateTimePattern = getDateTimePattern(Constants.DAY_FORMAT).apply {
            timeZone = getUserTimeZone()
        }
        val currentDay = dateTimePattern.format(getDateTimeFromCalender(calendar))
        return currentDay
    }

    /**
     * Dash-separated and unpadded, with the month shifted to one-based: day 5 of month index 2
     * gives "5-3-" followed by the year.
     */
    fun getDateMonthYear(calendar: Calendar): String{
        return ""+calendar.get(Calendar.DAY_OF_MONTH)+
                "-"+
                (calendar.get(Calendar.MONTH)+1)+
                "-"+
                calendar.get(Calendar.YEAR)
    }

    /**
     * The weekday and month name come from year, monthOfYear and date, while dayOfMonth is printed
     * as given and is not checked against date.
     */
    fun getFormattedDayFromDate(dayOfMonth: Int, monthOfYear: Int, year: Int, date :Int): String{
        val dayDateTimePattern = getDateTimePattern(Constants.DAY_FORMAT)
        val monthDateTimePattern = getDateTimePattern(Constants.MONTH_FORMAT)
        dayDateTimePattern.timeZone = getUserTimeZone()
        val calender = getCalenderInstance().apply {
            set(year, monthOfYear, date)
        }
        val dayAndMonth= ("${dayDateTimePattern.format(calender.timeInMillis)}, $dayOfMonth ${monthDateTimePattern.format(calender.timeInMillis)}, $year")
        return dayAndMonth
    }

    /**
     * Uses the default zone; null or unparseable text throws.
     */
    fun parseDateString(dateTime: String?, pattern: String): Date {
        return getDateTimePattern(pattern).parse(dateTime)
    }

    fun getFormattedDateFromTime(selectedStartDate: String, startHours: Int, startMins: Int): Date{
        // Hour and minute are joined without zero padding, so 9 and 5 become "9:5" before parsing
        // with API_DATE_FORMAT.
        return parseDateString(selectedStartDate + " " + startHours + ":" + startMins, Constants.API_DATE_FORMAT)
    }

    /**
     * Reads API text in the user zone, adds minutes with day and month carry-over, and prints it
     * back via getFormattedDateFromSeconds; a null date becomes the text "null" and fails to
     * parse.
     */
    fun addMinutesToDate(date :String?,minutes : Int):String{
        val calendar = getCalenderInstance()
        calendar.time = getDateTimeFromNewDateTimeString(date.toString())
        calendar.add(Calendar.MINUTE,minutes)
        val time : Long= (calendar.timeInMillis/Constants.THOUSAND)
        return getFormattedDateFromSeconds(time)
    }

    /**
     * Converts between any two patterns in the default locale and JVM default zone; unparseable
     * input throws ParseException.
     */
    fun formatAnyDateTime(inputDate :String,inputFormat:String, outputFormat : String):String{
        RouteIQLogger.log(0,"DateTimePickerDialog","3 selectedDate- formatAnyDateTime 3 is ->: $inputDate")
        val inputDateFormat = SimpleDateFormat(inputFormat,  Locale.getDefault())
        val date = inputDateFormat.parse(inputDate)
        // Define the output format
        val outputDateFormat = SimpleDateFormat(outputFormat,  Locale.getDefault())

        return outputDateFormat.format(date)
    }

    fun getMillisecondsFromDate(inputDate :String, inputFormat : String):Long{

        // Locale.ENGLISH reads month and day names in the input as English whatever the app
        // language; the zone is the JVM default.
        val dateFormat= SimpleDateFormat(inputFormat, Locale.ENGLISH)
        val formattedDate= dateFormat.parse(inputDate)

      return  formattedDate.time
    }

    /**
     * Needs ISO text with an offset, as OffsetDateTime.parse requires; the date is taken in that
     * offset and compared with today in the JVM default zone, and other dates print with
     * Constants.DAY.
     */
    fun getDayLabel(dateString: String): String {
        val date = OffsetDateTime.parse(dateString).toLocalDate()
        val today = LocalDate.now()

        return when (date) {
            today -> RIQStringsConstants.getInstance().TODAY
            today.plusDays(1) -> RIQStringsConstants.getInstance().TOMORROW
            today.minusDays(1) -> RIQStringsConstants.getInstance().YESTERDAY
            else -> date.format(DateTimeFormatter.ofPattern(Constants.DAY))
        }
    }

    fun getDateTimeWithRelativeDay(dateString: String): String {
        return try {
            // The elvis return leaves the whole method, giving back the original text when no
            // pattern matches.
            val parsedDate = parseDateTimeString(dateString) ?: return dateString
            // The instant is reduced to its calendar date in the user zone before comparing with
            // today.
            val dateCalendar = getCalenderInstance().apply { time = parsedDate }
            val dateLocalDate = LocalDate.of(
                dateCalendar.get(Calendar.YEAR),
                dateCalendar.get(Calendar.MONTH) + 1,
                dateCalendar.get(Calendar.DAY_OF_MONTH)
            )
            val today = LocalDate.now()
            val timeOfDay = getDateTimePattern(Constants.TIME_FORMAT).apply {
                timeZone = getUserTimeZone()
            }.format(parsedDate)
            when (dateLocalDate) {
                today -> "${RIQStringsConstants.getInstance().TODAY}, $timeOfDay"
                today.plusDays(1) -> "${RIQStringsConstants.getInstance().TOMORROW}, $timeOfDay"
                today.minusDays(1) -> "${RIQStringsConstants.getInstance().YESTERDAY}, $timeOfDay"
                else -> {
                    // The short weekday and month names follow the default locale.
                    val formatter = DateTimeFormatter.ofPattern("EEE, dd MMM")
                    "${dateLocalDate.format(formatter)} ${RIQStringsConstants.getInstance().AT} $timeOfDay"
                }
            }
        } catch (e: Exception) {
            RouteIQLogger.log(0, "DateTimeUtil", "<--- $TAG - getDateTimeWithRelativeDay() error: ${e.message} --->")
            dateString
        }
    }

    /**
     * Parses a date-time string, first with patterns that carry an offset,
     * then with patterns without one, read in the user's time zone.
     * Returns null when no pattern matches.
     */
    private fun parseDateTimeString(dateString: String): Date? {
        // Patterns with an offset are tried first, so text carrying an offset is placed by that
        // offset instead of being read as user-zone time.
        val formatWithOffset = listOf(
            Constants.API_DATETIME_FORMAT,
            "yyyy-MM-dd HH:mm:ssXXX"
        )
        val formatWithoutOffset = listOf(
            Constants.DATETIME_FORMAT,
            "yyyy-MM-dd HH:mm:ss"
        )
        for (pattern in formatWithOffset) {
            try {
                // Non-lenient parsing rejects out-of-range fields such as month 13 instead of
                // rolling them over; parse throws on a mismatch, so the catch is what moves on to
                // the next pattern.
                val parsed = getDateTimePattern(pattern).apply { isLenient = false }.parse(dateString)
                if (parsed != null) return parsed
            } catch (e: Exception) { /* try next */ }
        }
        for (pattern in formatWithoutOffset) {
            try {
                val parsed = getDateTimePattern(pattern).apply {
                    isLenient = false
                    // These patterns carry no offset, so the user zone set here decides the
                    // instant.
                    timeZone = getUserTimeZone()
                }.parse(dateString)
                if (parsed != null) return parsed
            } catch (e: Exception) { /* try next */ }
        }
        return null
    }

    /**
     * Accepts a plain DATE_FORMAT date or, failing that, any pattern of parseDateTimeString, and
     * labels it today, tomorrow or yesterday against LocalDate.now(); other dates print weekday,
     * day, short month and year.
     */
    fun getDateWithRelativeDay(dateString: String): String {
        return try {
            val parsedDate = LocalDate.now()
            val dateLocalDate = try {
                LocalDate.parse(
                    dateString,
                    DateTimeFormatter.ofPattern(Constants.DATE_FORMAT)
                )
            } catch (e: Exception) {
                // Not a plain date; fall back to the date-time patterns
                val fromDateTime = parseDateTimeString(dateString) ?: return dateString
                // Date-time input is reduced to its calendar date in the user zone.
                val cal = getCalenderInstance().apply { time = fromDateTime }
                LocalDate.of(
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH)
                )
            }

            when (dateLocalDate) {
                parsedDate -> RIQStringsConstants.getInstance().TODAY
                parsedDate.plusDays(1) -> RIQStringsConstants.getInstance().TOMORROW
                parsedDate.minusDays(1) -> RIQStringsConstants.getInstance().YESTERDAY
                else -> {
                    val formatter = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy")
                    dateLocalDate.format(formatter)

                }
            }
        }catch (e: Exception){
            RouteIQLogger.log(0, "DateTimeUtil", "<--- $TAG - getDateWithRelativeDay() parse error: ${e.message} --->")
            dateString
        }
    }




     /**
      * Empty input or the literal text "null" gives an empty string, as does any parse error;
      * otherwise both formatters use the user zone, so the wall time is carried over unchanged
      * into the output pattern.
      */
     fun formattedDateTimTextForVO(dateTimeStr:String):String{
          RouteIQLogger.log(0, "FormDateTimeRow", "Formatting date-time string: $dateTimeStr")
        try {
            if(dateTimeStr == "null" || dateTimeStr.isEmpty())
            {
                return ""
            }else
            {

                val format = getDateTimePattern(Constants.DATETIME_FORMAT).apply {
                    timeZone = getUserTimeZone()
                }
                val parsed = format.parse(dateTimeStr)
                val formatted = if (parsed != null) {
                    val outputFormat = getDateTimePattern(Constants.DATETIME_OUTPUT_FORMAT_DD_MMM_YYYY_HH_MM_A).apply {
                        timeZone = getUserTimeZone()
                    }
                    RouteIQLogger.log(0, "FormDateTimeRow", "Formatting date-time string output: ${outputFormat.format(parsed)}")
                    outputFormat.format(parsed)
                } else {
                    ""
                }

                return  formatted
            }
        }catch (e:Exception){
            RouteIQLogger.log(0, "FormDateTimeRow", "Error formatting date-time string: ${e.message}")
            return ""

        }
    }

    /**
     * Date-only variant: DATE_FORMAT in, DATE_OUTPUT_FORMAT_DD_MMM_YYYY out, both in the user
     * zone, with an empty string on any exception.
     */
    fun formatDateStringForVO(dateStr: String) : String{
        try{
            val format = getDateTimePattern(Constants.DATE_FORMAT).apply {
                timeZone = getUserTimeZone()
            }
            val parsed = format.parse(dateStr)
            val formatted = if (parsed != null) {

                val outputFormat = getDateTimePattern(Constants.DATE_OUTPUT_FORMAT_DD_MMM_YYYY).apply {
                    timeZone = getUserTimeZone()
                }
                RouteIQLogger.log(0, "FormDateTimeRow", "Error formatting date string: ${outputFormat.format(parsed)}")
                outputFormat.format(parsed)
            } else {
                ""
            }

            return  formatted
        }catch (e: Exception){
            return ""
        }
    }




    /**
     * Converts epoch milliseconds to a "time, d MMMM yyyy" string.
     * Uses the system locale, the device's 24h/12h setting and the default time zone.
     */
    fun convertToUserPrefTimeDate(epochMillis: Long): String {
        return try {
            // Uses the first locale of the system configuration rather than the default set by
            // init, and the JVM default zone rather than getUserTimeZone.
            val locale = Resources.getSystem().configuration.locales[0] ?: Locale.getDefault()
            val timeZone = TimeZone.getDefault()
            // The device 24-hour setting is read through the application context; if that throws,
            // an uppercase H in the locale's short time pattern means 24-hour.
            val is24Hour = try {
                val context = RouteIQApp.appGlobalInstance as Context
                DateFormat.is24HourFormat(context)
            } catch (e: Exception) {
                val timeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale) as? SimpleDateFormat
                (timeFormat?.toPattern() ?: "").contains("H")
            }
            
            val pattern = if (is24Hour) "HH:mm, d MMMM yyyy" else "hh:mm a, d MMMM yyyy"
            val formatter = SimpleDateFormat(pattern, locale)
            formatter.timeZone = timeZone
            
            // Use fixed AM/PM markers for the 12-hour pattern
            if (!is24Hour) {
                // Fixed English markers keep AM and PM in Latin letters whatever the locale, so
                // 14:05 prints as "02:05 PM" followed by day, month name and year.
                val symbols = formatter.dateFormatSymbols
                symbols.amPmStrings = arrayOf("AM", "PM")
                formatter.dateFormatSymbols = symbols
            }
            
            formatter.format(Date(epochMillis))
        } catch (e: Exception) {
            // Any failure is logged and yields an empty string.
            RouteIQLogger.log(0, "RIQ_EXCEPTION", "<--- $TAG convertToUserPrefTimeDate error: ${e.message} --->")
            ""
        }
    }
}
