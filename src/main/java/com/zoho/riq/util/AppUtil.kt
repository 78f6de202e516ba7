/*
 * Gathers app-wide helpers in one singleton: session and account values kept in SharedPrefUtil and
 * read afresh on every access, the logout chain, number and text formatting, location permission
 * checks and map viewport math. Logout goes through the IAM SDK, then logoutShowLoginScreen wipes
 * the token, preferences and log file, unregisters the SalesIQ visitor and opens LoginActivity
 * however that call ends. getScreenHeightAndWidth feeds getBoundingBox, whose four corners come in
 * a fixed order that getBoundingBoxArea, checkAreaChange and convertCoordinateBoundsToBBoxJsonObj
 * index into. Many helpers reach MainActivity.getMainInstance() or RouteIQApp.appGlobalInstance,
 * so those must already be set up.
 */
package com.zoho.riq.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.LayerDrawable
import android.icu.text.DecimalFormat
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Environment
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowMetrics
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.SphericalUtil
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.IAMToken
import com.zoho.livechat.android.listeners.UnRegisterListener
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.signinActivities.view.LoginActivity
import com.zoho.salesiqembed.ZohoSalesIQ

import java.io.File
import java.io.RandomAccessFile
import java.util.Date

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow

import org.json.JSONObject

object AppUtil {
    private var applicationName: String? = null

    /**
     * Filled lazily by getVersion; it stays null while the package lookup fails, so the lookup is
     * retried on the next call.
     */
    internal var appVersion: String? = null

    /**
     * Each preference-backed property below reads or writes SharedPrefUtil on every access with no
     * in-memory copy; the !! on the String ones throws NullPointerException if getString ever
     * returns null instead of the default.
     */
    var userName: String
        get() = SharedPrefUtil.getString(Constants.PREF_KEY_USER_NAME, "")!!
        set(userName) = SharedPrefUtil.put(Constants.PREF_KEY_USER_NAME, userName)

    var emailAddress: String
        get() = SharedPrefUtil.getString(Constants.PREF_KEY_EMAIL_ADDRESS, "")!!
        set(emailAddress) = SharedPrefUtil.put(Constants.PREF_KEY_EMAIL_ADDRESS, emailAddress)

    var userLocale: String
        get() = SharedPrefUtil.getString(Constants.PREF_KEY_USER_LOCALE, "")!!
        set(userLocale) = SharedPrefUtil.put(Constants.PREF_KEY_USER_LOCALE, userLocale)

    var userID: String
        get() = SharedPrefUtil.getString(Constants.KEY_USER_ID, "")!!
        set(userID) = SharedPrefUtil.put(Constants.KEY_USER_ID, userID)

    var isAdminUser: Boolean
        get() = SharedPrefUtil.getBoolean("riq_user_admin_bool", false)
        set(isAdminUser) = SharedPrefUtil.put("riq_user_admin_bool", isAdminUser)

    var isAdminEnable: Boolean
        get() = SharedPrefUtil.getBoolean("riq_user_admin_enable_bool", false)
        set(isAdminEnable) = SharedPrefUtil.put("riq_user_admin_enable_bool", isAdminEnable)

    var isCRMPaid: Boolean
        get() = SharedPrefUtil.getBoolean("is_CRM_Paid_key_bool_pref", false)
        set(isCRMPaid) = SharedPrefUtil.put("is_CRM_Paid_key_bool_pref", isCRMPaid)

    var isStoreAccessAllowed: Boolean
        get() = SharedPrefUtil.getBoolean("is_store_access_enabled_pref", false)
        set(isStoreAccessEnabled) = SharedPrefUtil.put("is_store_access_enabled_pref", isStoreAccessEnabled)

    var zuId: String
        get() = SharedPrefUtil.getString(Constants.KEY_ZUID, "")!!
        set(zuId) = SharedPrefUtil.put(Constants.KEY_ZUID, zuId)

    @JvmName("zuIdAccessor") fun getZuId() = zuId
    @JvmName("isAdminUserAccessor") fun isAdminUser() = isAdminUser
    @JvmName("isCRMPaidAccessor") fun isCRMPaid() = isCRMPaid

    var zcrmOrgId: String
        get() = SharedPrefUtil.getString(Constants.ZCRM_ORG_ID_IN_PREF, "")!!
        set(zcrmId) = SharedPrefUtil.put(Constants.ZCRM_ORG_ID_IN_PREF, zcrmId)

    /**
     * Nullable unlike its neighbours: the getter passes the value through without !!, and
     * assigning null stores the text "null" because toString on a null reference yields that
     * string.
     */
    var onDemandGeocoding: String?
        get() = SharedPrefUtil.getString(Constants.ON_DEMAND_GEOCODING_KEY, "")
        set(onDemandGeocoding) = SharedPrefUtil.put(Constants.ON_DEMAND_GEOCODING_KEY, onDemandGeocoding.toString())

    var recordCreditsExhaused: Boolean
        get() {
            return SharedPrefUtil.getBoolean(
                Constants.RECORD_CREDITS_EXHAUSTED_PREF,
                false
            )
        }
        set(set) {
        SharedPrefUtil.put(Constants.RECORD_CREDITS_EXHAUSTED_PREF, set)
    }

    var routeCreditsExhausted: Boolean
        get() {
            return SharedPrefUtil.getBoolean(
                Constants.ROUTE_CREDITS_EXHAUSTED_PREF,
                false
            )
        }
        set(set) {
        SharedPrefUtil.put(Constants.ROUTE_CREDITS_EXHAUSTED_PREF, set)
    }

    var planID: String
        get() {
            return SharedPrefUtil.getString(
                Constants.PLAN_ID_PREF,
                ""
            )!!
        }
        set(planID) {
        SharedPrefUtil.put(Constants.PLAN_ID_PREF, planID)
    }

    /**
     * Falls back to Constants.BASE_SERVICE_NAME_DEF rather than an empty string when nothing has
     * been stored.
     */
    var baseServiceName: String
        get() = SharedPrefUtil.getString(
            Constants.BASE_SERVICE_NAME_KEY,
            Constants.BASE_SERVICE_NAME_DEF
        )!!
        set(baseServiceName) {
            SharedPrefUtil.put(Constants.BASE_SERVICE_NAME_KEY, baseServiceName)
        }

    var baseServiceOrgID: String
        get() {
            return SharedPrefUtil.getString(Constants.BASE_SERVICE_ORG_ID_KEY, "")!!
        }
        set(baseServiceOrgID) {
            SharedPrefUtil.put(Constants.BASE_SERVICE_ORG_ID_KEY, baseServiceOrgID)
        }

    var TAG = AppUtil::class.java.simpleName;

    var localTransformedURL: String? = null

    /**
     * Holds the last listener handed to changeParticularTextColorInTV; the span built there calls
     * the listener captured from that call's parameter, not this field.
     */
    var listener: textViewOnClickListener? = null
    /**
     * Asks the IAM SDK, bound to the application instance, to transform domain and returns its
     * result, or null when the SDK gives none; localTransformedURL is not touched here.
     */
    fun getSSOTransformedUrl(domain: String): String? {
        var transformedUrl: String? = null

        val transformedURLFromLocal = IAMOAuth2SDK.getInstance(RouteIQApp.appGlobalInstance).transformURL(domain)
        if (transformedURLFromLocal != null) {
            transformedUrl = transformedURLFromLocal
            RouteIQLogger.log(0,RouteIQLogger.RIQ_TEMP_LOGS , "---> getSSOTransformedUrl  -> $transformedUrl" )
            return transformedUrl
        } else
            RouteIQLogger.log(0,RouteIQLogger.RIQ_TEMP_LOGS , "---> getSSOTransformedUrl null }" )
        return null
    }

    /**
     * Builds a per-user key from zuId, an underscore and the portal value stored under zuId + "_"
     * + PORTAL_CHOSE; for zuId "123" and a stored value "p1" the result is "123_p1".
     */
    fun getPrefDefaultKey(): String {
        return AppUtil.zuId + "_" + SharedPrefUtil.getString(
            AppUtil.zuId + "_" + Constants.PORTAL_CHOSE
        )
    }

    fun setAuthToken(authKey: String) {
        SharedPrefUtil.put(Constants.KEY_AUTHTOKEN, authKey)
    }

    /**
     * The !! makes a null argument throw NullPointerException before anything is stored;
     * didAppLoggedInFinished reads the same flag back, defaulting to false.
     */
    fun setAppLoggedInFinished(isAppLogedin: Boolean?) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_TEMP_LOGS , " --->$TAG<--- " + " setAppLoggedInFinished() ~ isAppLogedin $isAppLogedin " )
        SharedPrefUtil.put(Constants.IS_APP_LOGIN_DONE,isAppLogedin!!)
    }

   /**
    * Blanks both the KEY_AUTHTOKEN entry and the "zrAuthKey" entry by writing empty strings rather
    * than removing the keys.
    */
   internal fun clearAuthtoken() {
        SharedPrefUtil.put(Constants.KEY_AUTHTOKEN, "")
       SharedPrefUtil.put("zrAuthKey", "")
    }

    fun didAppLoggedInFinished(): Boolean {
        return SharedPrefUtil.getBoolean(Constants.IS_APP_LOGIN_DONE,false)
    }

    /**
     * Unlike checkAndLogout, always goes through the SDK logout; local data is wiped only on
     * success, while failure just hides MainActivity's progress bar and leaves the stored session
     * as it was.
     */
    fun removeIAMUser(context: Context) {
        IAMOAuth2SDK.getInstance(context).logoutAndRemoveCurrentUser(object : IAMOAuth2SDK.OnLogoutListener {
            override fun onLogoutSuccess() {
                RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW , " --->$TAG<--- " + " removeIAMUser() ~ logoutAndRemoveCurrentUser onLogoutSuccess() " )
                logoutShowLoginScreen(context)
            }

            override fun onLogoutFailed() {
                RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW , " --->$TAG<--- " + " removeIAMUser() ~ logoutAndRemoveCurrentUser onLogoutFailed() " )
                MainActivity.getMainInstance().hideProgressBar()

            }
        })
    }

     /**
      * Returns null on every path; the outcome arrives only through the logout callbacks. If no
      * user is stored for zuId, local state is wiped directly without an SDK logout.
      */
     fun checkAndLogout(context: Context): IAMToken? {
        var iamToken: IAMToken? = null

        if (IAMOAuth2SDK.getInstance(context).getUser(AppUtil.zuId) == null) { // No user are there
            RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW , " --->$TAG<--- " + " logoutShowLoginScreen() ~ no user () " )
            logoutShowLoginScreen(context)
        } else {
            if (IAMOAuth2SDK.getInstance(context).getUser(AppUtil.zuId) != null) {
                IAMOAuth2SDK.getInstance(context).logoutAndRemoveCurrentUser(object : IAMOAuth2SDK.OnLogoutListener {
                    override fun onLogoutSuccess() {
                        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW , " --->$TAG<--- " + " checkAndLogout() ~ logoutAndRemoveCurrentUser onLogoutSuccess() " )
                        logoutShowLoginScreen(context)
                    }

                    override fun onLogoutFailed() {
                        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW , " --->$TAG<--- " + " checkAndLogout() ~ logoutAndRemoveCurrentUser onLogoutFailed() " )
                        MainActivity.getMainInstance().hideProgressBar()
                    }
                })
            }
        }
        return iamToken
    }

    /**
     * Runs synchronously up to the SalesIQ call; the login screen appears only from that call's
     * callback, after the token, preferences and log file have already been cleared.
     */
    fun logoutShowLoginScreen(context: Context) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_LOGIN_OUT_FLOW , " --->$TAG<--- " + " logoutShowLoginScreen()  " )
        clearAuthtoken()
        SharedPrefUtil.clearSharedPreferences()
        RouteIQLogger.clearLogFile()
        unregisterSalesIQVisitorAndShowLoginScreen(context)
    }

    /**
     * Both callbacks open the login screen, so a SalesIQ failure never stops the logout; the
     * failure is only logged.
     */
    private fun unregisterSalesIQVisitorAndShowLoginScreen(context: Context) {
        ZohoSalesIQ.unregisterVisitor(context, object : UnRegisterListener {
            override fun onSuccess() {
                RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW , " --->$TAG<--- " + " ZohoSalesIQ.unregisterVisitor() ~ onSuccess() - showing login activity..." )
                showLoginActivity(context)
            }

            override fun onFailure(code: Int, message: String?) {
                RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW , " --->$TAG<--- " + " ZohoSalesIQ.unregisterVisitor() ~ onFailure() - error message: $message - showing login activity..." )
                showLoginActivity(context)
            }
        })
    }

    /**
     * Starts the activity from the application instance rather than the given context, which only
     * serves to build the Intent; FLAG_ACTIVITY_NEW_TASK is what permits a start from a
     * non-activity context.
     */
    fun showLoginActivity(context: Context) {
        val loginIntent = Intent(context, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK discards the existing task, so Back cannot return to
        // screens of the logged-out session.
        loginIntent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        RouteIQApp.appGlobalInstance.startActivity(loginIntent)
        RIQSettingsDialogFragment.hideProgressBar()
    }

    /**
     * Caches versionName in appVersion after the first successful lookup of this app's own
     * package.
     */
    fun getVersion():String?{
        if (appVersion == null) {
            try {
                appVersion = RouteIQApp.appGlobalInstance.getPackageManager().getPackageInfo(RouteIQApp.appGlobalInstance.getPackageName(), 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return appVersion
    }

    fun getAppName(): String? {
        if (applicationName == null) {
            val applicationInfo: ApplicationInfo = RouteIQApp.appGlobalInstance.getApplicationInfo()
            val stringId = applicationInfo.labelRes
            // labelRes is 0 when the manifest label is literal text, so nonLocalizedLabel is used;
            // otherwise the string resource is resolved. The result is cached in applicationName.
            applicationName = if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else RouteIQApp.appGlobalInstance.getString(stringId)
        }
        return applicationName
    }



    /**
     * Implemented by callers of changeParticularTextColorInTV; highLightedTVOnclick runs when the
     * highlighted part of the text is tapped.
     */
    interface textViewOnClickListener {
        fun highLightedTVOnclick()
    }

    /**
     * The !! throws NullPointerException if no input method service is returned; no flags are
     * passed. showKeyboard below works the same way.
     */
    fun hideKeyboard(view: View, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.showSoftInput(view, 0)
    }

    /**
     * Only MEDIA_MOUNTED counts as writable, while isExternalStorageReadable below also accepts
     * MEDIA_MOUNTED_READ_ONLY.
     */
    fun isExternalStorageWritable(): Boolean {
        val state: String = Environment.getExternalStorageState()
        return if (Environment.MEDIA_MOUNTED == state) {
            true
        } else false
    }

    fun isExternalStorageReadable(): Boolean {
        val state: String = Environment.getExternalStorageState()
        return if (Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state) {
            true
        } else false
    }

    /**
     * Walks folder depth-first and prints each file's bare name, not its path, to standard output;
     * directories themselves are not printed. listFiles returns null for a non-directory or on an
     * I/O error, and the !! then throws.
     */
    fun listFilesForFolder(folder: File) {
        for (fileEntry in folder.listFiles()!!) {
            if (fileEntry.isDirectory()) {
                listFilesForFolder(fileEntry)
            } else {
                val filePath: String = fileEntry.getName()
                println(filePath)
            }
        }
    }

    /**
     * Deletes file only when its age, now minus lastModified in milliseconds, exceeds the fixed
     * threshold below; the Boolean from delete is ignored. A missing file reports lastModified 0,
     * so its age is the whole epoch time and delete is simply attempted.
     */
    fun deleteFile(file: File) {
        val currentDate = Date()
        val lastModifiedTime = file.lastModified()
        if (currentDate.time - lastModifiedTime > 3519401984L) file.delete()
    }

    /**
     * Makes the first occurrence of textToBeHighlighted in content clickable and coloured
     * riqBlueHighlight without underline; content "Tap here now" with "here" gives start 4, end 8.
     * If the text is absent, indexOf gives -1 and setSpan throws IndexOutOfBoundsException.
     */
    fun changeParticularTextColorInTV(listener: textViewOnClickListener, textView: TextView, content: String, textToBeHighlighted: String) {
        this.listener = listener
        var clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(v: View) {
                listener.highLightedTVOnclick()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.setColor(RouteIQApp.appGlobalInstance.resources.getColor(R.color.riqBlueHighlight, null))
                ds.setUnderlineText(false)
            }
        }
        val clickableText: String = textToBeHighlighted
        val start: Int = content.indexOf(clickableText)
        val end: Int = start + clickableText.length
        val mSpannableString = SpannableString(content)
        mSpannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.setText(mSpannableString)
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // colour hides the tint shown while the span is pressed.
        textView.setMovementMethod(LinkMovementMethod.getInstance())
        textView.highlightColor = Color.TRANSPARENT
    }

    /**
     * Abbreviates a count with a one-letter suffix per power of a thousand, using abs so the sign
     * is handled apart. 1500 gives base 3, order 1, 1.5 and "1.5K"; 2000 has no fraction and gives
     * "2K"; -1500 gives "-1.5K". Below 1000, such as 999, digits are grouped instead. Zero makes
     * log10 negative infinity, whose Int conversion is Int.MIN_VALUE, so it also takes the grouped
     * branch as "0".
     */
    fun getFormatedNumber(nm: Long): String {
        val suffix = charArrayOf(' ', 'K', 'M', 'B', 'T', 'P', 'E')

        val value = nm
        var numValue = value.toLong()
        val isNegative = numValue < 0

        val base = floor(Math.log10(abs(value.toDouble())).toInt().toDouble()).toInt()
        val order = base / 3
        // A Long tops out near 9.2e18, so base is at most 18 and order at most 6 ('E'); order < 7
        // therefore holds for every Long.
        if (base >= 3 && order < 7) {
            val absNum = abs(numValue.toDouble())
            val power = order * 3
            val tmp = absNum / 10.0.pow(power.toDouble())
            // tmp and this expression divide the same numbers, so this is just the fractional part
            // of the scaled value; zero selects the "#0" pattern, anything else "#0.0".
            val expectedValue = (absNum / 10.0.pow(power.toDouble())) - tmp.toInt()
            return if (expectedValue == 0.0) {
                if (isNegative) "-" + DecimalFormat("#0").format(absNum / 10.0.pow(power.toDouble())) + suffix[order] else DecimalFormat("#0").format(
                    absNum / 10.0.pow(
                        power.toDouble()
                    )
                ) + suffix[order]
            } else {
                if (isNegative) "-" + DecimalFormat("#0.0").format(absNum / 10.0.pow(power.toDouble())) + suffix[order] else DecimalFormat("#0.0").format(
                    absNum / 10.0.pow(
                        power.toDouble()
                    )
                ) + suffix[order]
            }
        } else {
            // Negative values below 1000 are negated, formatted with grouping and re-prefixed with
            // "-", so -512 gives "-512".
            if (isNegative) {
                numValue = -numValue
                return "-" + DecimalFormat("#,##0").format(numValue)
            }
            return DecimalFormat("#,##0").format(numValue)
        }
    }

    /**
     * Same suffixes as getFormatedNumber but keeps up to two decimals: 1234567 gives floorVal 6,
     * order 2, res 1.23 and "1.23M"; 2000 gives res 2.0 and "2K". There is no abs here, so a
     * negative nm makes log10 NaN, which converts to 0, and the value prints grouped, -1500 as
     * "-1,500". Zero likewise ends grouped as "0".
     */
    fun getFormatedNumberTwoDecimalPlaces(nm: Long): String {
        val charString = charArrayOf(' ', 'K', 'M', 'B', 'T', 'P', 'E')
        val valueD = nm.toDouble()
        val floorVal: Int = floor(Math.log10(valueD)).toInt()
        val order: Int = floorVal / 3
        return if (floorVal >= 3 && order < 7) {
            val divisiblePow: Double = order * 3.0
            // Scales by 10^(order*3), multiplies by 100, rounds to a whole number and divides
            // back, keeping at most two decimals; "#0.##" then drops trailing zeros, so 1.50
            // prints as "1.5".
            val res: Double = Math.round((valueD / 10.0.pow(divisiblePow)) * 100.0) / 100.0
            if (res % 1.0 == 0.0) {
                DecimalFormat("#0").format(res) + charString.get(order)
            } else {
                DecimalFormat("#0.##").format(res) + charString.get(order)
            }
        } else {
            DecimalFormat("#,##0").format(nm)
        }
    }

     /**
      * Produces the app name, the fixed Android tag, then "(Android <SDK_INT>;<MANUFACTURER>
      * <MODEL>)" with no space before the parenthesis; a null app name appears as the text "null"
      * through toString.
      */
     fun getUserAgent(): String {
        return AppUtil.getAppName().toString() + " Android/1.7.0" + "(Android " + Build.VERSION.SDK_INT + ";" + Build.MANUFACTURER + " " + Build.MODEL + ")"
    }

     /**
      * Any unitConstant other than Constants.km gets the miles label.
      */
     fun getUnitText(radiusValue: String, unitConstant: String): String {
        return if (unitConstant == Constants.km) {
            "$radiusValue ${RIQStringsConstants.getInstance().KM}"
        } else {
            "$radiusValue ${RIQStringsConstants.getInstance().MI}"
        }
     }

    /**
     * Picks a window-coordinate rectangle inside the visible map: y from 3% of screen height down
     * to 5% of height above the bottom sheet swipe bar, x from 5% of width to 2.7% of width left
     * of the settings button. On a 1000x2000 screen with the bar at y 1500 and the button at x 900
     * that is x 50..873, y 60..1400. A null settings button leaves its location at 0, 0.
     */
    fun getBoundingBox(): ArrayList<LatLng> {
        val screenWidthHeight = getScreenHeightAndWidth()
        val screenHeight = screenWidthHeight.first
        val screenWidth = screenWidthHeight.second

        val locationBottomSheet = intArrayOf(0, 0)
        val locationSettingsIcon = intArrayOf(0, 0)

        MainActivity.getMainInstance().bottomsheetSwipeBar.getLocationInWindow(locationBottomSheet)
        MainActivity.getMainInstance().getSettingsBtn()?.getLocationInWindow(locationSettingsIcon)

        val yCord1 = (screenHeight * 3) / 100
        val yCord2 = (locationBottomSheet[1] - ((screenHeight * 5) / 100))
        val xCord1 = (screenWidth * 5) / 100
        val xCord2 = (locationSettingsIcon[0] - ((screenWidth * 2.7) / 100)).toInt()

        val topLeftWindowPoint = Point(xCord2, yCord1)
        val downRightWindowPoint = Point(xCord1, yCord2)
        val downLeftWindowPoint = Point(xCord2, yCord2)
        val topRightWindowPoint = Point(xCord1, yCord1)

        // Casts the map's projection to the Google Maps Projection type so fromScreenLocation can
        // turn window points into coordinates.
        val projection: Projection = (MainActivity.getZmapMap().projection) as Projection

        // The list built below holds corners in screen order (xCord1, yCord1), (xCord2, yCord1),
        // (xCord2, yCord2), (xCord1, yCord2), a clockwise walk; on an unrotated map index 1 is the
        // north-east corner and index 3 the south-west one, which
        // convertCoordinateBoundsToBBoxJsonObj relies on.
        val topLeftLatLng = projection.fromScreenLocation(downRightWindowPoint)
        val downRightLatLng = projection.fromScreenLocation(topLeftWindowPoint)
        val downLeftLatLng = projection.fromScreenLocation(downLeftWindowPoint)
        val topRightLatLng = projection.fromScreenLocation(topRightWindowPoint)
        val latLngsQuad = ArrayList<LatLng>()
        latLngsQuad.add(topRightLatLng)
        latLngsQuad.add(downRightLatLng)
        latLngsQuad.add(downLeftLatLng)
        latLngsQuad.add(topLeftLatLng)
        return latLngsQuad
    }

    /**
     * SphericalUtil.computeArea treats the list as a closed polygon on the earth's surface and
     * returns square metres, so the corners must follow a walk around the edge as getBoundingBox
     * produces; that value is divided by 1000 before being returned.
     */
    fun getBoundingBoxArea(coordinateBounds : ArrayList<LatLng>):Double{
            val m2: Double = SphericalUtil.computeArea(coordinateBounds)
            val km2: Double = m2 / 1000
            return km2
    }

    /**
     * Compares new and old boxes by how far corner 3 moved, as a percentage of the mean of two
     * sides of the new box, edge 0-3 and edge 3-2. With sides 1000 m and 600 m the mean is 800 m,
     * a 200 m shift gives 25%, and true is returned once that reaches
     * Constants.AREA_CHANGE_DIFF_LIMIT. Both lists need at least four corners or indexing throws.
     */
    fun checkAreaChange(coordinateBounds : ArrayList<LatLng>, oldCoordinateBounds : ArrayList<LatLng>):Boolean{
        val resultSide1 = FloatArray(1)
        val resultSide3 = FloatArray(1)
        Location.distanceBetween(coordinateBounds[0].latitude,coordinateBounds[0].longitude,coordinateBounds[3].latitude,coordinateBounds[3].longitude,resultSide1);
        Location.distanceBetween(coordinateBounds[3].latitude,coordinateBounds[3].longitude,coordinateBounds[2].latitude, coordinateBounds[2].longitude, resultSide3)
        val side1 = resultSide1[0]
        val side3 = resultSide3[0]
        val sideValue = (side1+side3)/2
        val resultChange = FloatArray(1)
        Location.distanceBetween(oldCoordinateBounds[3].latitude, oldCoordinateBounds[3].longitude, coordinateBounds[3].latitude, coordinateBounds[3].longitude, resultChange)
        val change = resultChange[0]
        // Float division does not throw: a zero mean side gives Infinity for any movement, hence
        // true, and NaN for none, hence false.
        val percentOfChange = (change/sideValue)*100
        if(percentOfChange>= Constants.AREA_CHANGE_DIFF_LIMIT){
            return true
        }else{
            return false
        }
    }

    /**
     * Takes the maxima from corner 1 and the minima from corner 3, matching getBoundingBox's order
     * where those are the north-east and south-west corners on an unrotated map.
     */
    fun convertCoordinateBoundsToBBoxJsonObj(coordinateBounds: ArrayList<LatLng>):JSONObject{
        val bBoxRequest = JSONObject()
        bBoxRequest.put(Constants.MAX_LAT, coordinateBounds[1].latitude)
        bBoxRequest.put(Constants.MAX_LON, coordinateBounds[1].longitude)
        bBoxRequest.put(Constants.MIN_LAT, coordinateBounds[3].latitude)
        bBoxRequest.put(Constants.MIN_LON, coordinateBounds[3].longitude)
        return bBoxRequest
    }

    /**
     * Returns height first, then width. From API 30 it measures the current window bounds; on
     * older versions it reads the default display's metrics.
     */
    fun getScreenHeightAndWidth():Pair<Int,Int>{
        var displayHeight:Int
        var displayWidth:Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics: WindowMetrics = MainActivity.getMainInstance().windowManager.currentWindowMetrics
            displayHeight = windowMetrics.bounds.height()
            displayWidth = windowMetrics.bounds.width()
        } else {
            val displayMetrics = android.util.DisplayMetrics()
            MainActivity.getMainInstance().windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayHeight = displayMetrics.heightPixels
            displayWidth = displayMetrics.widthPixels
        }
        return Pair(displayHeight,displayWidth)
    }

     /**
      * Divides by densityDpi / 160 (DENSITY_DEFAULT); at 480 dpi the ratio is 3, so 300 px gives
      * 100 dp.
      */
     fun convertPixelsToDp(px: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        val dp = px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return dp
    }

    /**
     * Renders at the drawable's intrinsic size; a drawable without one reports -1, and
     * createBitmap throws IllegalArgumentException for a width or height that is not positive.
     */
    fun layerDrawableToBitmapConverter(layerDrawable: LayerDrawable): Bitmap {
        val width = layerDrawable.intrinsicWidth
        val height = layerDrawable.intrinsicHeight

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        // Bounds must be set before draw so the layers fill the whole bitmap rather than whatever
        // bounds they held before.
        layerDrawable.setBounds(0, 0, canvas.width, canvas.height)
        layerDrawable.draw(canvas)

        return bitmap
    }

    /**
     * Requires both fine and coarse grants; with only approximate location granted the result is
     * false.
     */
    fun checkLocationPermissions(context: Context): Boolean {
        val fineLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        return (fineLocationPermission == PackageManager.PERMISSION_GRANTED) && (coarseLocationPermission == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    fun isLocationServiceEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Does nothing when both permissions are granted. Otherwise LOCATION_REQUESTED separates a
     * first request, where no rationale is due yet, from a later call where neither permission
     * wants a rationale; the latter is answered with the settings dialog instead of another
     * request. The request's result arrives in MainActivity tagged with
     * locationPermissionRequestCode.
     */
    fun checkAndRequestLocationPermissions(context: Context, locationPermissionRequestCode: Int) {
        if (!checkLocationPermissions(context)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.getMainInstance(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.getMainInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) &&
                SharedPrefUtil.getBoolean(Constants.LOCATION_REQUESTED,false)
            ) {
                RIQAlertDialogUtil().openSettingsToAskPermission(MainActivity.getMainInstance(), RIQStringsConstants.getInstance().LOCATION_SERVICE_DISABLED, RIQStringsConstants.getInstance().ENABLE_PRECISE_LOCATION)
            } else {
                // The flag is stored before requesting so that the next call can recognise a
                // repeat.
                SharedPrefUtil.put(Constants.LOCATION_REQUESTED, true)
                ActivityCompat.requestPermissions(
                    MainActivity.getMainInstance(),
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    locationPermissionRequestCode
                )
            }
        }
    }

    /**
     * Fills the inflated dialog layout's title and description with the location texts, then
     * passes those texts to openSettingsToAskPermission of the shared RIQAlertDialogUtil instance.
     */
    fun showGpsLocationProviderDialog(activity: Activity){
        RouteIQLogger.log(0, TAG,"showGpsLocationProviderDialog()-----checkLocationProvider   --> show alert" )
        val riqAlertDialog = activity.layoutInflater.inflate(R.layout.riq_location_alert_dialog, null)
        val alertTitle = riqAlertDialog.findViewById<TextView>(R.id.title)
        val alertDescription = riqAlertDialog.findViewById<TextView>(R.id.description)
        alertTitle.text = RIQStringsConstants.getInstance().LOCATION_SERVICE_DISABLED
        alertDescription.text = RIQStringsConstants.getInstance().ENABLE_PRECISE_LOCATION
        RouteIQLogger.log(0, TAG,"RIQAlertDialogUtil.openSettingsToAskPermission() ----> LOCATION PERMISSION SETTINGS DIALOG <--------")
        RIQAlertDialogUtil.getInstance(activity)
            .openSettingsToAskPermission(activity, alertTitle.text.toString(), alertDescription.text.toString())

    }

    /**
     * Keeps only the tail of the file, targetSizeInMb * 999000 bytes: with 50 that is 49,950,000
     * bytes, so a 60,000,000-byte file has its last 49,950,000 bytes copied to the start and is
     * cut to that length. Files at or under the target return before the file is opened.
     */
    fun trimFileToRetainLast_N_MbsOfData(file: File, targetSizeInMb: Int) {
        val fileSize = file.length()
        val fileSize_50MBs = (targetSizeInMb *999000).toLong()
        val offset = fileSize - fileSize_50MBs

        if (fileSize <= fileSize_50MBs) {
            return
        }

        val raf = RandomAccessFile(file, "rw")
        raf.seek(offset)
        // The whole retained tail is read into one array, so memory use equals the target size.
        val bytes = ByteArray((fileSize - offset).toInt())
        raf.read(bytes)
        raf.seek(0)
        raf.write(bytes)
        // setLength drops the bytes left past the copied tail.
        raf.setLength((fileSize - offset))
        raf.close()
    }

    /**
     * Fits the map to shapeList only when the bottom sheet is collapsed or half expanded; other
     * states leave the map alone. Collapsed uses the sheet's peek height as the last padding
     * value, half expanded uses HALF_EXPAND_PADDING percent of screen height. The !! throws if
     * MainActivity.bottomSheetBehavior is null.
     */
    fun fitToShapesBasedOnState(shapeList: ArrayList<ZMapsShape>) {
        if(MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED){
            MainActivity.mapUtil.fitToShapesIn1000Ms(shapeList,BoundingBoxPadding(getMarkersPaddingInPixel(
                Constants.PADDING_PIXEL_SMALL),getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
                getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),MainActivity.bottomSheetBehavior!!.peekHeight))
        }else if(MainActivity.bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED){
            MainActivity.mapUtil.fitToShapesIn1000Ms(shapeList,BoundingBoxPadding(getMarkersPaddingInPixel(
                Constants.PADDING_PIXEL_SMALL),getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
                getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),getBottomPadding(
                    Constants.HALF_EXPAND_PADDING)))
        }
    }

    /**
     * Maps a Constants padding code to a dimension resource that getDimension returns in pixels,
     * truncated to Int; any unknown code gives 0.
     */
    fun getMarkersPaddingInPixel(paddingValue: Int):Int{
        return when (paddingValue) {
            Constants.PADDING_PIXEL_SMALL -> {
                MainActivity.getMainInstance().getResources().getDimension(R.dimen.padding_pixeled_small).toInt()
            }

            Constants.PADDING_PIXEL_MEDIUM -> {
                MainActivity.getMainInstance().getResources().getDimension(R.dimen.padding_pixeled_big).toInt()
            }

            Constants.PADDING_PIXEL_BIG -> {
                MainActivity.getMainInstance().getResources().getDimension(R.dimen.padding_pixeled_big).toInt()
            }

            Constants.ROUTE_LINE_WIDTH -> {
                MainActivity.getMainInstance().getResources().getDimension(R.dimen.padding_pixeled_route_width).toInt()
            }
            Constants.PADDING_CRITERIA_PAGE_HEIGHT -> {
                MainActivity.getMainInstance().getResources().getDimension(R.dimen.padding_criteria_page_height).toInt()
            }
            else -> {
                0
            }
        }
    }

    /**
     * Integer arithmetic truncates: height 2000 at 40 gives 800, and 2001 at 33 gives 660.
     */
    fun getBottomPadding(percent:Int):Int{
        val height = MainActivity.getMainInstance().getResources().getDisplayMetrics().heightPixels
        return (height * percent)/100
    }
    /**
     * A member extension, so it is callable only inside AppUtil or in a scope with AppUtil as
     * receiver. A 30-character string becomes its first 25 characters plus "...", 28 in all;
     * strings of 25 or fewer come back unchanged.
     */
    fun String.truncateToMaxLength(maxLength: Int = 25): String {
        return if (length > maxLength) take(maxLength) + "..." else this
    }
}
