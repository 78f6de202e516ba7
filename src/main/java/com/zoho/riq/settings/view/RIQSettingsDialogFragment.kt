/*
 * Shows the settings dialog with the user's profile, plan or trial status, credit counts, chat
 * badge, app update link and links to sub-screens, and handles sign-out. onCreateView builds the
 * views in initViews, then starts a settings refresh and a plan fetch whose callback,
 * fetchPlanSuccessCallback, fills the plan views through setPlanInViews. A users fetch runs only
 * when no cached users JSON exists, and its success callback writes that cache and the user fields
 * in AppUtil. The progress bar, payment URL and plan ID live in the companion object, so every
 * instance and other classes share them. Sign-out runs through the alert-dialog callbacks, and
 * onDestroyView and onDestroy re-point the chat badge listener and refresh the near-me units.
 */
package com.zoho.riq.settings.view

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.riq.R
import com.zoho.riq.RouteIQApp
import com.zoho.riq.data.DataParser
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.data.PlanAPI
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.main.view.RIQRecordsListFragment
import com.zoho.riq.meta.PlanMeta.model.AddOnCreditType
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.meta.riqSettingsMeta.model.SettingsMeta
import com.zoho.riq.meta.usersMeta.model.UsersMeta
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.routes.interactor.RIQSafeClickListener
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.CreditsBannerManager
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.PlanUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil

import java.util.TimeZone

/**
 * Besides being a dialog, the class is the callback target for the plan fetch, the users fetch and
 * the sign-out confirmation dialog, so those results arrive in the override methods below.
 */
class RIQSettingsDialogFragment : DialogFragment(), DataSource.GetPlanCallBack,DataSource.GetUsersViewCallBack,
    RIQAlertDialogUtil.onClickListener {
    val TAG = "RIQSettingsDialogFragment"

    lateinit var recCreditsTV: TextView
    lateinit var recCreditsCountTV : TextView
    var planSubscriptionTV : TextView? = null
    var paidTV : TextView? = null
    var trialLayout : RelativeLayout? = null
    var trialPlanlayout : RelativeLayout? = null
    var buyNowTV : TextView? = null
    var trialTV : TextView? = null
    var daysLeftTV : TextView? = null
    var closeIV :  ImageView? = null
    var favPlaceTV : TextView? = null
    var favPlaceViewLine : View? = null
    var appCurrentVersionTV : TextView? = null
    lateinit var versionLayout : RelativeLayout
    /**
     * Filled by setPlanInViews. It stays null until the first plan fetch succeeds, and the
     * available-credits click reads it to decide whether it can open the credits screen.
     */
    var currentPlanMeta : PlanMeta? = null

    companion object {

        /**
         * Holds the single instance that getInstance hands out. It is created lazily and reused
         * afterwards, so later calls return the same fragment object, whose views are rebuilt on
         * each onCreateView.
         */
        private var settingsFragmentInstance: RIQSettingsDialogFragment? = null
        lateinit var alertDialogBuilder: AlertDialog.Builder
        /**
         * Read by the buy-now click in setPlanInViews when it builds the page URI. Nothing in this
         * class assigns it.
         */
        var paymentURL : String? = null
        /**
         * Assigned in initViews to the progress bar in the current dialog's layout. The static
         * helpers below and the sign-out guard read it, and it is null before the first initViews.
         */
        var settingsProgressBar : ProgressBar? = null
        /**
         * Overwritten with the fetched plan's ID in setPlanInViews. The trial branch there then
         * compares it against fixed IDs to change or hide the buy button.
         */
        var planID : String? = AppUtil.userName
        /**
         * Returns the cached instance, creating it on the first call only, so every caller shares
         * one fragment.
         */
        fun getInstance() : RIQSettingsDialogFragment{
            if (settingsFragmentInstance == null) {
                settingsFragmentInstance = RIQSettingsDialogFragment()
            }
            return settingsFragmentInstance!!
        }


        /**
         * Does nothing when no dialog has yet set settingsProgressBar. Otherwise it makes the bar
         * visible, which also blocks the logout row's confirmation in initViews.
         */
        fun showProgressBar(){
            settingsProgressBar?.let {
                it.visibility = View.VISIBLE
            }
        }
        /**
         * Uses INVISIBLE rather than GONE, so the bar keeps its layout space and the rows around
         * it do not shift.
         */
        fun hideProgressBar(){
            settingsProgressBar?.let {
                it.visibility = View.INVISIBLE
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window calls use `!!`, so this throws if the fragment has no dialog, for example
        // when it is added as a plain fragment.
        val view = inflater.inflate(R.layout.riq_settings_dialog_fragment, container, false)
        dialog?.window!!.setBackgroundDrawableResource(R.drawable.riq_bg_icon)
        dialog?.window!!.setGravity(Gravity.CENTER)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        // initViews must run before the plan fetch starts. setPlanInViews writes to the lateinit
        // recCreditsTV and recCreditsCountTV, which only initViews assigns.
        initViews(view)
        refreshSettingsinBG()
        PlanAPI().getPlan(this)
        return view
    }

    /**
     * Asks DataRepository for the distance-unit settings. Both callbacks only log, so nothing on
     * this screen reads the result directly.
     */
    fun refreshSettingsinBG(){

        DataRepository().getMetricSystem(object : DataSource.GetDistanceUnitCallBack {
            override fun fetchDistanceUnitSuccessCallback(settingsMeta: SettingsMeta) {
                RouteIQLogger.log(0,"RIQ_FLOW_LOGS",  " fetchDistanceUnitSuccessCallback Settings API called in Settings onclick ")

            }

            override fun fetchDistanceUnitFailureCallback(apiErrorCode: ApiErrorCodes) {
                RouteIQLogger.log(0,"RIQ_FLOW_LOGS",  "fetchDistanceUnitFailureCallback ")

            }

        })
    }


    @SuppressLint("ClickableViewAccessibility")
    fun initViews(view: View) {

        val favPlaceLayout = view.findViewById<RelativeLayout>(R.id.fav_place_layout)
        val helpAndSupportLayout = view.findViewById<RelativeLayout>(R.id.help_and_support_layout)
        val mapSettingsLayout =view.findViewById<RelativeLayout>(R.id.map_setting_layout)
        val privacyLayout = view.findViewById<RelativeLayout>(R.id.privacy_layout)
        val logoutLayout = view.findViewById<RelativeLayout>(R.id.logout_layout)
        val signOutTV = view.findViewById<TextView>(R.id.sign_out_tv)
        val mapsSettingsPlaceTV = view.findViewById<TextView>(R.id.maps_settings_place_tv)
        val subscriptionLayout = view.findViewById<RelativeLayout>(R.id.subscription_layout)
        val subscriptionIdViewLine = view.findViewById<View>(R.id.subscription_id_view_line)
        val subscriptionTxt = view.findViewById<TextView>(R.id.subscription_txt)
        val recCreditsLayout = view.findViewById<RelativeLayout>(R.id.rec_credits_layout)
        recCreditsTV = view.findViewById(R.id.rec_credits_tv)
        val availableCreditsLayout = view.findViewById<RelativeLayout>(R.id.available_credits_layout)
        val availableCreditsTV = view.findViewById<TextView>(R.id.available_credits_tv)
        val appVersionTxt = view.findViewById<TextView>(R.id.app_version_txt)
        val privacyTV = view.findViewById<TextView>(R.id.privacy_tv)
        val helpSupportTV = view.findViewById<TextView>(R.id.help_support_tv)
        val settingsUserName = view.findViewById<TextView>(R.id.settings_user_name)
        val settingsUserEmailAddress = view.findViewById<TextView>(R.id.settings_user_email_address)
        val settingsUserImgView = view.findViewById<ImageView>(R.id.settings_user_img_view)
        val chatWithOurExpertsNotification = view.findViewById<View>(R.id.chat_with_our_experts_notification)
        versionLayout = view.findViewById(R.id.version_layout)

        closeIV = view.findViewById(R.id.close_icon)
        recCreditsCountTV = view.findViewById(R.id.rec_credits_count)
        planSubscriptionTV = view.findViewById(R.id.plan_subscription_tv)
        paidTV = view.findViewById(R.id.paid_tv)
        trialLayout = view.findViewById(R.id.trial_layout)
        trialPlanlayout = view.findViewById(R.id.trial_and_plan_layout)
        daysLeftTV = view.findViewById(R.id.days_left_tv)
        buyNowTV = view.findViewById(R.id.buy_now_tv)
        trialTV = view.findViewById(R.id.trial_tv)

        favPlaceTV = view.findViewById(R.id.fav_place_tv)
        favPlaceViewLine = view.findViewById(R.id.fav_place_view_line)
        settingsProgressBar = view.findViewById(R.id.settings_progress_bar)
        // The favourite-places row and its divider are shown only when the modules presenter knows
        // a module ID for favourite places. The row title comes from that module's name.
        if(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES) != null) {
            val modulesMeta = MainPresenter.modulesMetaPresenter.getModuleFor(
                MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES))
            favPlaceTV?.text = modulesMeta?.moduleName
            favPlaceLayout.visibility =View.VISIBLE
            favPlaceViewLine?.visibility = View.VISIBLE
        }else {
            favPlaceViewLine?.visibility = View.GONE
            favPlaceLayout.visibility = View.GONE
        }

        settingsUserName.text = AppUtil.userName
        settingsUserEmailAddress.text = AppUtil.emailAddress

        signOutTV.text = RIQStringsConstants.getInstance().SIGN_OUT
        mapsSettingsPlaceTV.text = RIQStringsConstants.getInstance().MAPSETTINGS
        subscriptionTxt.text = RIQStringsConstants.getInstance().SUBSCRIPTION_TXT
        recCreditsTV.text = RIQStringsConstants.getInstance().RECORD_CREDITS
        availableCreditsTV.text = RIQStringsConstants.getInstance().AVAILABLE_CREDITS
        // On the flex plan the subscription and record-credits rows and the divider are hidden,
        // and only the available-credits row is shown. Every other plan shows the subscription
        // row.
        if(AppUtil.planID == Constants.FLEX_PLAN_ID){
            subscriptionLayout.visibility = View.GONE
            recCreditsLayout.visibility = View.GONE
            subscriptionIdViewLine.visibility = View.GONE
            availableCreditsLayout.visibility = View.VISIBLE
        }else{
            subscriptionLayout.visibility = View.VISIBLE
            subscriptionIdViewLine.visibility = View.VISIBLE
            // record credits row is hidden for these plans
            if(AppUtil.planID == "740104" || AppUtil.planID == "740106"){
                recCreditsLayout.visibility = View.GONE
            }else{
                recCreditsLayout.visibility = View.VISIBLE
            }
        }


        appVersionTxt.text = RIQStringsConstants.getInstance().APP_CURRENT_VERSION
        privacyTV.text = RIQStringsConstants.getInstance().PRIVACY
        helpSupportTV.text = RIQStringsConstants.getInstance().HELP_AND_SUPPORT
        appCurrentVersionTV = view.findViewById(R.id.app_current_version_tv)

        // Sets the help row's dot and MainActivity's dot from the current unread count. The
        // listener below then keeps both dots in step as the count changes.
        if(ZohoLiveChat.Notification.getBadgeCount() > 0){
            chatWithOurExpertsNotification.visibility = View.VISIBLE
            MainActivity.mainInstance.chatNotificationView?.visibility = View.VISIBLE
        }else {
            chatWithOurExpertsNotification?.visibility = View.GONE
            MainActivity.mainInstance.chatNotificationView?.visibility = View.GONE
        }


        // This listener captures this dialog's dot view. onDestroyView replaces it so the SDK no
        // longer holds that view.
        ZohoLiveChat.Notification.setListener { count: Int ->
            if (count > 0) {
                MainActivity.mainInstance.chatNotificationView?.visibility = View.VISIBLE
                chatWithOurExpertsNotification?.visibility = View.VISIBLE
            } else {
                MainActivity.mainInstance.chatNotificationView?.visibility = View.GONE
                chatWithOurExpertsNotification?.visibility = View.GONE
            }

        }

        privacyLayout.setOnClickListener {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->"+TAG+"<---  privacyLayout()  Onclick()   ")
            AppticsUtil.openAnalyticsSettings(requireActivity())
        }

        helpAndSupportLayout.setOnClickListener {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->${TAG}<---  initViews() helpAndSupportLayout()  onClick --->")

            try {
                val helpAndSupportFragment = RIQHelpAndSupportFragment()
                helpAndSupportFragment.show(parentFragmentManager,helpAndSupportFragment.TAG)

                // The dot is hidden only after the help screen was shown without an exception. A
                // failure is logged and the dot stays.
                chatWithOurExpertsNotification?.visibility = View.GONE
            }catch (e:Exception){
                RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION,  " --->${TAG}<---  helpAndSupportLayout() onclick exception - $e ---> ")
            }

            }
        mapSettingsLayout.setOnClickListener {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->${TAG}<---  initViews() helpAndSupportLayout()  onClick --->")

            try {
                val mapSettingsFragment = RIQMapSettingsFragment()
                mapSettingsFragment.show(parentFragmentManager,mapSettingsFragment.TAG)
            }catch (e:Exception){
                RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION,  " --->${TAG}<---  helpAndSupportLayout() onclick exception - $e ---> ")
            }

        }
        favPlaceLayout.setOnClickListener {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->${TAG}<---  initViews() favPlaceLayout()  onClick --->")

            try {
                val favPlaceFragment = RIQFavouritePlaceFragment()
                val bundle = Bundle()
                // The `!!` throws when no favourite-places module ID exists. The catch below turns
                // that into a log line instead of a crash.
                bundle.putLong(Constants.MODULE_ID_KEY,MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)!!)
                bundle.putString(Constants.MODULE_NAME_KEY, MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.modulesMetaPresenter.getModId(Constants.DEF_MOD_ID_FAVOURITE_PLACES)!!)?.moduleName)
                favPlaceFragment.arguments = bundle
                favPlaceFragment.show(parentFragmentManager,favPlaceFragment.TAG)
            }catch (e:Exception){
                RouteIQLogger.log(0,RouteIQLogger.RIQ_EXCEPTION,  " --->${TAG}<---  favPlaceLayout() onclick exception - $e ---> ")
            }

        }

        // Uses the setOnCLick extension, so the tap goes through RIQSafeClickListener with its
        // default interval. The dialog is offered only when the progress bar exists and is not
        // visible, so taps after sign-out has started are ignored.
        logoutLayout.setOnCLick {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->${TAG}<--- signOutBtn clicked --->")
            if(settingsProgressBar != null && settingsProgressBar!!.visibility != View.VISIBLE){
                val alertDialog = RIQAlertDialogUtil.getInstance(MainActivity.mainInstance)
                // Passing this fragment as the listener routes the user's choice to
                // onPositiveBtnClick or onNegativeBtnClick below.
                alertDialog.showAlertDialog(this,RIQStringsConstants.getInstance().SIGN_OUT_TITLE,RIQStringsConstants.getInstance().SIGN_OUT,RIQStringsConstants.getInstance().CANCEL,null,false)
            }


        }

        availableCreditsLayout.setOnClickListener {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->${TAG}<--- recordCreditsTV clicked --->")
            // Copied into a local so the null check and the Parcelable cast act on one value, even
            // if setPlanInViews replaces the field meanwhile.
            val planMeta = currentPlanMeta
            if(planMeta != null){
                RouteIQLogger.log(0,TAG, "currentPlanMeta is not null - > planMeta -> $planMeta")
                val openIntent = Intent(MainActivity.mainInstance,AvailableCreditsActivity::class.java)
                // The credits activity receives the plan under the extra key "extra_plan_meta", so
                // any reader of that extra must use the same key.
                openIntent.putExtra("extra_plan_meta",planMeta as Parcelable)
                MainActivity.mainInstance.startActivity(openIntent)
            }else{
                RouteIQLogger.log(0,TAG, "currentPlanMeta is null, cannot open AvailableCreditsActivity")
            }
        }

        if(MainActivity.mainInstance.photoBitmap != null) {
            settingsUserImgView?.let {
                it.setImageBitmap(MainActivity.mainInstance.photoBitmap)
            }
        }

        closeIV!!.setOnClickListener {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->${TAG}<--- closeIV clicked --->")
            dialog?.dismiss()
        }

        // This is a local lookup of the same view id as the field appCurrentVersionTV. The success
        // listener below captures this local.
        val appCurrentVersionTV = view.findViewById<TextView>(R.id.app_current_version_tv)
        val appUpdateTV: TextView = view.findViewById(R.id.app_update_tv)
        appUpdateTV.text = RIQStringsConstants.getInstance().UPDATE
        appCurrentVersionTV.text = AppUtil.getVersion()
        appCurrentVersionTV?.visibility = View.VISIBLE
        // By default the current version is shown and the update row is hidden. Only a successful
        // check that reports UPDATE_AVAILABLE reveals the update link and hides the version text.
        versionLayout.visibility = View.GONE


        // Exceptions thrown while creating the update manager or requesting the info are caught
        // and logged. A failed asynchronous task has no failure listener here, so the default
        // version view stays.
        try {
            val appUpdateManager = AppUpdateManagerFactory.create(requireActivity())
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UPDATE_AVAILABLE) {
                    appUpdateTV.visibility = View.VISIBLE
                    versionLayout.visibility = View.VISIBLE
                    appUpdateTV.text = RIQStringsConstants.getInstance().UPDATE
                    appCurrentVersionTV.visibility = View.INVISIBLE
                    appUpdateTV.setOnClickListener {
                        RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->${TAG}<--- appUpdateTV clicked --->")
                        val uri = Uri.parse(Constants.RIQ_APP_PLAY_STORE_URL)
                        RIQDeeplinkIntent.getInstance().loadWebPageIntent(uri)
                    }
                }
            }


        } catch (ex: Exception) {
            RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->"+TAG+"<--- appUpdateManager SecurityException " + ex.message + "--->")
        }



        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,  " --->"+TAG+"<--- " + SharedPrefUtil.getString(AppUtil.getPrefDefaultKey()))
        // Reads the chosen portal for this user. Users are fetched only when a portal is set and
        // no users JSON is cached under the default key plus RIQ_USER_IN_PREF.
        // fetchUsersViewSuccessCallback writes that key, so later openings skip the fetch.
        val solID = (SharedPrefUtil.getString(AppUtil.zuId + "_" + Constants.PORTAL_CHOSE))
        if (solID?.isNotEmpty() == true && SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + Constants.RIQ_USER_IN_PREF) == null) {
            DataRepository().fetchUsers(
                this,
                Constants.FROM_INDEX_COUNT,
                Constants.USERS_TO_INDEX_COUNT,
                Constants.RIQ_USERS_TYPE_CURRENT_USER
            )
        }
    }


    /**
     * Runs when the sign-out confirmation is accepted. When offline it shows a toast and returns
     * without touching state. Otherwise it shows the shared progress bar before removing the user,
     * which also blocks further logout taps.
     */
    override fun onPositiveBtnClick(dialogInterface: DialogInterface, message: String) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->"+TAG+"<---signOutBtn onPositiveBtnClick clicked --->")
        if (!RIQNetworkUtil.getInstance(requireActivity()).isConnectedToInternet()) {
            ToastUtil.displayFailureMessageinShortDuration(RIQStringsConstants.getInstance().NO_INTERNET_CONNECTION)
            return
        }
        showProgressBar()
        AppUtil.removeIAMUser(RouteIQApp.getAppGlobalInstance())

    }

    /**
     * Cancelling only closes the confirmation dialog. The settings dialog stays open and nothing
     * else changes.
     */
    override fun onNegativeBtnClick(dialogInterface: DialogInterface, message: String) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_ONCLICK,  " --->"+TAG+"<---signOutBtn onNegativeBtnClick clicked --->")

        dialogInterface.dismiss()
    }

    /**
     * Sizes the window on each start to 94% of the screen width and 70% of its height, using
     * integer maths. For example, 1080×2400 px gives 1080 − 6480/100 = 1080 − 64 = 1016 wide and
     * 2400 − 720 = 1680 high.
     */
    override fun onStart() {
        super.onStart()
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels - metrics.widthPixels * 6 / 100
        val height = metrics.heightPixels - metrics.heightPixels * 30 / 100
        dialog?.let {
            it.window?.setLayout(width,height)
        }

    }

    /**
     * Replaces MainPresenter.usersMeta with the fetched list. The loop calls the DateTimeUtil
     * setters for each user in turn, so the last user's time-zone values are the ones left set. An
     * empty list leaves those values unchanged.
     */
    override fun fetchUsersViewSuccessCallback(users: ArrayList<UsersMeta>) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,  " --->"+TAG+"<---fetchUsersViewSuccessCallback() --->")
        MainPresenter.usersMeta = users
        val usersMetaSize = MainPresenter.usersMeta.size
        for (index in 0 until usersMetaSize) {
            TimeZone.getTimeZone(users[index].userTZId)
            DateTimeUtil.setUserTimeZone(users[index].uset_tz_offset_hm.toString())
            DateTimeUtil.setUserTimeZoneID(users[index].userTZId.toString())
            DateTimeUtil.setUserTimeZoneHM(users[index].uset_tz_offset_hm.toString())
        }

        // The first user in the list supplies AppUtil's ID, display name and admin flag. An empty
        // list leaves all three unchanged.
        if (MainPresenter.usersMeta.isNotEmpty()) {
            AppUtil.userID = MainPresenter.usersMeta[0].userID.toString()
            AppUtil.userName = MainPresenter.usersMeta[0].user_displayName.toString()
            AppUtil.isAdminUser = MainPresenter.usersMeta[0].isAdmin
        }
        val usersMetaJson = DataParser.getUsersMetaAsJSON(MainPresenter.usersMeta)
        // Stores the list as JSON under the same key that initViews checks. This cache is what
        // stops initViews from fetching the users again.
        SharedPrefUtil.put(AppUtil.getPrefDefaultKey() + "_" + Constants.RIQ_USER_IN_PREF, usersMetaJson.toString())
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,  " --->"+TAG+"<---fetchUsersViewSuccessCallback() > usersMetaJson $usersMetaJson--->")

    }

    override fun fetchUsersViewFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,  " --->"+TAG+"<---fetchUsersViewFailureCallback() > apiErrorCode - $apiErrorCode --->")
    }


    override fun fetchPlanSuccessCallback(planMeta: PlanMeta) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,  " --->"+TAG+"<---fetchPlanSuccessCallback() > planMeta  ")
        // The plan response arrives asynchronously, so the views are filled only while the dialog
        // exists and is showing. A response that comes after dismissal updates nothing, including
        // currentPlanMeta and planID.
        if (dialog != null && dialog!!.isShowing) {
            setPlanInViews(planMeta)
        }
    }

    override fun fetchPlanFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(0,RouteIQLogger.RIQ_APP_FLOW,  " --->"+TAG+"<---fetchPlanFailureCallback() > apiErrorCode - $apiErrorCode --->")
    }
    /**
     * Stores the plan for the credits screen and updates the shared planID. It writes supported
     * features and max stops to preferences when present, then fills the credit and plan views and
     * may trigger the credits banner.
     */
    fun setPlanInViews(planMeta: PlanMeta){
        currentPlanMeta = planMeta
        val planName : String? = planMeta.planName
        val isPaid : Boolean = planMeta.paid
        val isTrialEnabled = planMeta.trialEnabled
        RouteIQLogger.log(0,TAG,  "setPlanInViews() > planName -> $planName , isPaid -> $isPaid , isTrialEnabled -> $isTrialEnabled  ")
        // Reads available prepaid credits from the ADDRESS_CREDITS add-on entry. A missing entry
        // or a null total gives 0.
        val recCreditsUnits = planMeta.addOnCredits[AddOnCreditType.ADDRESS_CREDITS]?.totalPrepaidAvailableCredits ?: 0
        val recCreditsCountStr = recCreditsUnits.toString()
        val planRemainingDays : Int? = planMeta.planRemainingDays
        planID = planMeta.planId


        if(planMeta.supportedFeatures!=null)
            PlanUtil.updateSupportedFeatureinPreference(planMeta.supportedFeatures!!)

        if(planMeta.maxStopsPerRoute != null)
            PlanUtil.setMaxStopsPerRouteConfiginPreference(planMeta.maxStopsPerRoute!!)

        recCreditsTV.visibility = View.VISIBLE
        recCreditsCountTV.visibility = View.VISIBLE
        planSubscriptionTV?.visibility = View.GONE
        // The count is formatted by AppUtil's two-decimal formatter and followed by the available
        // suffix. Green or red colouring is chosen just below.
        recCreditsCountTV.text = AppUtil.getFormatedNumberTwoDecimalPlaces(recCreditsCountStr.toLong()) + " " + RIQStringsConstants.getInstance().AVAILABLE_SUFFIX
        if(recCreditsCountStr > "0"){
            recCreditsCountTV.setTextColor(resources.getColor(R.color.riq_green_color, null))

        }else{
            recCreditsCountTV.setTextColor(resources.getColor(R.color.riq_red_color, null))

        }


        // The trial branch takes priority over the paid flag. A plan with the trial enabled shows
        // the trial layout even when it is also paid, and a plan that is neither leaves both
        // layouts as they were.
        if(isTrialEnabled){
            RouteIQLogger.log(0,"TAG",  "Trial enabled flow > planName -> $planName , planRemainingDays -> $planRemainingDays ")
            paidTV?.visibility = View.GONE
            trialLayout?.visibility = View.VISIBLE
            trialPlanlayout?.visibility = View.VISIBLE
            trialTV?.text = "$planName" + " " + RIQStringsConstants.getInstance().TRIAL
            // More than one remaining day shows the count message, for example 5 days shows that
            // message with "5". A value of 1, 0, a negative number or null all show the ends-today
            // text.
            if (planRemainingDays != null) {
                if (planRemainingDays > 1) {
                    daysLeftTV?.text = RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().REMAINING_DAYS_COUNT, planMeta.planRemainingDays.toString())
                }else{
                    RouteIQLogger.log(0,"TAG",  "Trial enabled flow > planName -> $planName , planRemainingDays -> $planRemainingDays , setting ENDS_TODAY text ")
                    // one day or less remaining
                    daysLeftTV?.text = RIQStringsConstants.getInstance().ENDS_TODAY
                }
            }else{
                RouteIQLogger.log(0,"TAG",  "Trial enabled flow > planName -> $planName , planRemainingDays -> $planRemainingDays , setting ENDS_TODAY text ")
                daysLeftTV?.text = RIQStringsConstants.getInstance().ENDS_TODAY
            }
            // for paid plans the buy button either turns into an upgrade button or is hidden, by plan ID
            buyNowTV?.text = RIQStringsConstants.getInstance().BUY_NOW
            // Entries with no matching case keep BUY_NOW. A hidden button is never made visible
            // again in this method, even if a later plan response differs.
            when{
                (isPaid && planID == "740105") || (isPaid && planID == "740106") -> buyNowTV?.text = RIQStringsConstants.getInstance().UPGRADE_NOW
                (isPaid && planID == "740103") || (isPaid && planID == "740104") -> buyNowTV?.visibility = View.GONE

            }
            buyNowTV?.setOnClickListener {
                RouteIQLogger.log(0,TAG,  "buyNowTV  click-->${planMeta.paymentsUrl} ")
                // The page opened comes from the companion's paymentURL. planMeta.paymentsUrl is
                // only written to the log.
                val uri = Uri.parse(paymentURL.toString())
                RIQDeeplinkIntent.getInstance().loadWebPageIntent(uri)

            }
        }else if(isPaid){
            RouteIQLogger.log(0,TAG,  "isPaid  flow-->$isPaid , planName -> $planName ")
            paidTV?.visibility = View.VISIBLE
            paidTV?.text = "$planName"
            trialLayout?.visibility = View.GONE
            trialPlanlayout?.visibility = View.GONE
        }

        // show credits banner if credits are exhausted
        if ((AppUtil.routeCreditsExhausted || AppUtil.recordCreditsExhaused) && 
            !CreditsBannerManager.creditsBannerShown) {
            RouteIQLogger.log(0, TAG,
                "Credits exhausted for plan ${planMeta.planName}, showing banner")
            CreditsBannerManager().checkForCredits(planMeta)
        }

    }

    /**
     * Shows the existing dialog object if there is one. It does nothing before the fragment has
     * created its dialog.
     */
    fun showDialog() {
        dialog?.show()
    }


    /**
     * Looks up whatever fragment currently sits in MainActivity's records bottom-sheet frame. The
     * result may be null or a fragment of another type.
     */
    fun getRecordListingFragment(): Fragment? {
        return MainActivity.mainInstance.supportFragmentManager.findFragmentById(R.id.records_listing_bottom_sheet_frame)
    }

    override fun onDestroyView() {
        // Keeps MainActivity's dot in step without holding this dialog's views.
        ZohoLiveChat.Notification.setListener { count: Int ->
            MainActivity.mainInstance.chatNotificationView?.visibility = if (count > 0) View.VISIBLE else View.GONE
        }
        super.onDestroyView()
    }

    /**
     * When the records list is in the bottom sheet and the stored distance unit differs from
     * MainActivity.nearMeUnit, the near-me units are refreshed. An exception from that refresh is
     * logged so it cannot break the dialog's teardown.
     */
    override fun onDestroy() {

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->"+TAG+"<---  onDestroy() > ")
        if(getRecordListingFragment() != null &&  getRecordListingFragment() is RIQRecordsListFragment){
            if(MainActivity.nearMeUnit != SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)){
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->"+TAG+"<---  updateUnitsInNearMe() > ")

                try{
                    MainActivity.mainPresenter.updateUnitsInNearMe()

                }catch (e:Exception){
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->"+TAG+"<--- onDestroy() ~  updateUnitsInNearMe() >  >  "+ e.message + " --->")
                }

            }


        }

        super.onDestroy()
    }

    /**
     * Wraps doClick in RIQSafeClickListener with the given interval, which defaults to 1200 ms.
     * Only the logout row uses it.
     */
    private fun View.setOnCLick(intervalMillis: Long = 1200L, doClick: (View) -> Unit) {
        setOnClickListener(RIQSafeClickListener(intervalMillis, doClick))
    }

}
