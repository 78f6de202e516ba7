package com.zoho.riq.main.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.zoho.accounts.zohoaccounts.IAMOAuth2SDK
import com.zoho.accounts.zohoaccounts.UserData
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.routes.routeUtil.RoutesUtil
import com.zoho.riq.routes.view.RIQRoutesFragment
import com.zoho.riq.routes.visitOutcomeRedirecto.MainActivityIntentUtil
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackHandler
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackMeta
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.SharedPrefUtil
import com.zoho.riq.util.toastutil.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Main screen activity. It hosts the map and receives map, drawing-tool, menu, photo-fetch and
 * alert-dialog callbacks.
 */
class MainActivity : AppCompatActivity(), MainView, ZMapsCallback,
    ZMapsBean.DrawingToolListener, ZMapsListener.OnMarkerClickListener, ZMapsListener.OnMapLongPress,
    DrawingTool.DrawingToolBarTouchListener, MainMenuItemClickListener,
    ImageLoadingLibrary.PhotoFetchCallback,
    RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener {

    private var addToRoute: ConstraintLayout? = null
    private var createRoute: ConstraintLayout? = null
    private var modulesMenuTextView: TextView? = null
    private var modulesMenuImageView: ImageView? = null
    private var filtersMenuTextView: TextView? = null
    private var textviewCTAaddToRoute: TextView? = null

    private var isNearMe = false
    private var isNearby = false
    private var nearMeUnit: String? = null

    private var TAG: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The presenter must exist before initStringConstantsFromPref is called below.
        mainPresenter = MainPresenter(this, this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //Avoiding rotating the screen.
        // Both flags start false on every creation, including recreation.
        isNearMe = false
        isNearby = false
        // The string constants are restored only when a saved copy exists; otherwise they are left
        // unchanged.
        if (SharedPrefUtil.getString(Constants.RIQ_UI_TEXT_IN_PREF) != null) {

            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_APP_FLOW,
                "   --->" + TAG + "<--- " + "initStringConstantsFromPref() ---> "
            )
            mainPresenter.initStringConstantsFromPref()
        }
        // nearMeUnit stays null when no distance unit has been saved.
        if (SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT) != null)
            nearMeUnit = SharedPrefUtil.getString(Constants.PREF_DISTANCE_UNIT)

        setContentView(R.layout.riq_main_activity_zmap)
        EdgeToEdgeHelper.setUpEdgeToEdge(
            this,
            apiRequiredForEdgeToEdge = true,
        )
        // The !! throws if the theme supplies no action bar.
        supportActionBar!!.hide()
        // Set before any button-styling call, because showBothButtons and
        // showCreateRouteButtonOnly read colours and drawables through mainInstance.
        mainInstance = this
        AppticsUtil.disableShakeForFeedback()
        AppticsUtil.checkAndShowVersionAlert(this)
        portalCheck()
        initViews()
        initMapViews()
        loadPrivacyWindow()
        MainActivityIntentUtil.handleIntent(this, intent)  // Handles intent when app launched from killed state
        // Keys are built as prefix + "_" + name, and the view name is scoped per module: with
        // module id 42 it is read from prefix + "_42_" + LAST_VISITED_VIEW_NAME_KEY. The menu
        // labels are restored only when a module name was saved.
        if (SharedPrefUtil.getString(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY) != null) {

            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - set menu name from pref --->" + SharedPrefUtil.getString(
                    AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY

                ) + "--->"
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - set menu name from pref --->" + SharedPrefUtil.getLong(
                    AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY

                ) + "--->"
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - set menu name from pref --->" + SharedPrefUtil.getString(
                    AppUtil.getPrefDefaultKey() + "_" +
                            SharedPrefUtil.getLong(
                                (AppUtil.getPrefDefaultKey()).toString() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY
                            ).toString() + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY

                ) + "--->"
            )

            modulesMenuTextView?.let {
                it.text = SharedPrefUtil.getString(
                    AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_NAME_KEY
                )
            }
            modulesMenuImageView?.let {
                it.setImageResource(
                    MainPresenter.modulesMetaPresenter.getIconForModule(
                        SharedPrefUtil.getLong(AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY)
                    )
                )
            }

            filtersMenuTextView?.let {
                it.text = SharedPrefUtil.getString(
                    AppUtil.getPrefDefaultKey() + "_" + SharedPrefUtil.getLong(
                        AppUtil.getPrefDefaultKey() + "_" + Constants.LAST_VISITED_MODULE_ID_KEY
                    ).toString() + "_" + Constants.LAST_VISITED_VIEW_NAME_KEY
                )
            }
        }

        // The block only logs. It is dispatched to the main thread, so it runs after onCreate
        // returns.
        CoroutineScope(Dispatchers.Main).launch {

            if (SharedPrefUtil.getBoolean(
                    AppUtil.getPrefDefaultKey() + "_" + Constants.PREF_ZOWNERS_GET_COMPLETED
                )
            ) {

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FLOW,
                    "   --->" + TAG + "<--- " + "zowners() API call completed"
                )

            }

            if (SharedPrefUtil.getBoolean(
                    AppUtil.getPrefDefaultKey() + "_" + Constants.PREF_ZROLES_GET_COMPLETED
                )
            ) {

                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_API_FLOW,
                    "   --->" + TAG + "<--- " + "zroles() API call completed"
                )

            }
        }
        // A failure from the accounts SDK is logged so that activity creation still completes.
        // With no current user, no photo is requested. The result arrives through the
        // PhotoFetchCallback implemented by this class.
        try {
            val currentUser: UserData? =
                IAMOAuth2SDK.getInstance(this)
                    .getCurrentUser()
            currentUser?.getPhoto(this, this)
        } catch (e: Exception) {

            RouteIQLogger.log(
                4,
                RouteIQLogger.RIQ_EXCEPTION,
                "   --->" + TAG + "<--- " + "IAMOAuth2SDK getCurrentUser() - exception -  " + e + "--->"
            )
        }
        // Tied to this activity's lifecycle and enabled from the start, so every back press is
        // routed to handleBackPress.
        onBackPressedDispatcher.addCallback(
            this /* lifecycle owner */,
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    // Handle the back button event
                    handleBackPress()
                }
            })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls see this one rather than the launch
        // intent.
        setIntent(intent)
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " -DP From deepnlink intent onNewIntent  received  ------------>"
        )
        MainActivityIntentUtil.handleIntent(this, intent)
    }

    /**
     * Handles a visit-outcome redirect callback URI, falling back to a pending
     * callback when the URI carries none.
     */
    private fun handleVORedirectCallback(uri: Uri?) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - handleVORedirectCallback > called with URI: " + uri + " --->"
        )
        val meta: VORedirectCallbackMeta? = VORedirectCallbackHandler.parseCallbackUri(uri)

        if (meta != null) {
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - handleVORedirectCallback > VO redirect callback detected in URI --->" + meta.isCheckoutFlow
            )
            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - handleVORedirectCallback > parsed from URI > routeId: " + meta.routeID + ", stopId: " + meta.stopID + "--->"
            )

            //consume pending callback if present
            VORedirectCallbackHandler.consumePendingCallback()

            // The URI's meta takes precedence, and the value returned by consumePendingCallback
            // above is ignored in this branch.
            if (meta.isCheckoutFlow) {
                ToastUtil.displayWarningMessage(
                    RIQStringsConstants.getInstance().VISIT_OUTCOME_REDIRECT_SAVED_CHECKOUT
                )
            }
            triggerRouteReloadForVORedirect(meta)
            // Return so the pending fallback below is not also applied; each call triggers at most
            // one reload.
            return
        }

        // Fallback: consume pending callback if present
        val pendingMeta: VORedirectCallbackMeta? = VORedirectCallbackHandler.consumePendingCallback()
        // With no meta in the URI and none pending, this call does nothing.
        if (pendingMeta != null) {

            RouteIQLogger.log(
                0,
                "RIQ_DATA",
                "<--- " + TAG + " - handleVORedirectCallback > consumed pending callback > routeId: " + pendingMeta.routeID + ", stopId: " + pendingMeta.stopID + " --->"
            )
            triggerRouteReloadForVORedirect(pendingMeta)
        }

    }

    /**
     * Reloads only when a routes fragment instance exists; otherwise the reload is just logged and
     * nothing here retries it. Exceptions are logged and not rethrown.
     */
    private fun triggerRouteReloadForVORedirect(meta: VORedirectCallbackMeta) {
        RouteIQLogger.log(
            0,
            "RIQ_DATA",
            "<--- " + TAG + " - triggerRouteReloadForVORedirect > routeId: " + meta.routeID + ", stopId: " + meta.stopID + ", stopPosition: " + meta.stopPosition + " , isCheckoutFlow : " + meta.isCheckoutFlow + "--->"
        )
        try {
            val routesFragment: RIQRoutesFragment? = RIQRoutesFragment.routesFragmentInstance
            if (routesFragment != null) {
                routesFragment.routesPresenter.loadingRoutesDetailsList()
            } else {

                RouteIQLogger.log(
                    0,
                    "RIQ_DATA",
                    "<--- " + TAG + " - triggerRouteReloadForVORedirect > routes fragment not found, reload deferred --->"
                )
            }
        } catch (e: Exception) {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_EXCEPTION,
                "<--- " + TAG + " - triggerRouteReloadForVORedirect > exception: " + e.message + " --->"
            )
        }

    }

    /**
     * Lays the two buttons out as a horizontal chain, add_to_route then create_route, each with
     * width 0 and weight 0.5 so they split the space evenly. For example, 1000px of free width
     * gives each button 500px. Both views must be non-null here, since casting a null layoutParams
     * to the non-null type throws.
     */
    fun showBothButtons() {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<-- " + TAG + "  -> showBothButtons() called -->"
        )

        // Make both buttons visible
        createRoute?.visibility = View.VISIBLE
        addToRoute?.visibility = View.VISIBLE

        // Layout params for "Add to route" button (start from parent, end to create_route)
        val addToRouteParams = addToRoute?.layoutParams as ConstraintLayout.LayoutParams
        addToRouteParams.startToStart =
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
        addToRouteParams.endToStart = com.zoho.riq.R.id.create_route
        // Assigning layoutParams requests a new layout; it is assigned again after the weight and
        // width change so those changes apply too.
        addToRoute?.layoutParams = addToRouteParams
        addToRouteParams.horizontalWeight = 0.5f
        addToRouteParams.width = 0
        addToRoute?.layoutParams = addToRouteParams

        // Layout params for "Create route" button (start from add_to_route, end to parent)
        val createRouteParams = createRoute?.layoutParams as ConstraintLayout.LayoutParams
        createRouteParams.startToEnd = com.zoho.riq.R.id.add_to_route
        createRouteParams.endToEnd =
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
        createRoute?.layoutParams = createRouteParams
        createRouteParams.horizontalWeight = 0.5f
        createRouteParams.width = 0
        createRoute?.layoutParams = createRouteParams

        // Eligibility changes only the colours. Both buttons remain visible and laid out the same
        // either way.
        val isEligible: Boolean = RoutesUtil.shouldAllowRouteAction(false)
        val createRouteEligibilityDisabledColor = mainInstance.getColor(R.color.createRoutebgColor)
        val createRouteSuccessEligibleBackgroundColor = mainInstance.getColor(R.color.riqBlueHighlight)


        if (isEligible) {
            createRoute?.backgroundTintList = null
            createRoute?.background = ContextCompat.getDrawable(
                mainInstance,
                R.drawable.riq_create_routebg
            )
            createRoute?.backgroundTintList =
                ColorStateList.valueOf(createRouteSuccessEligibleBackgroundColor)

            addToRoute?.backgroundTintList = null
            // The stroke is 1.5dp converted to whole pixels: density 2.0 gives 3px, and density
            // 3.0 gives 4.5, truncated to 4px. The safe cast skips the stroke and fill when the
            // background is not a GradientDrawable.
            with(addToRoute?.background as? GradientDrawable) {
                this?.setStroke(
                    (1.5f * resources.displayMetrics.density).toInt(),
                    createRouteSuccessEligibleBackgroundColor
                )
                this?.setColor(ContextCompat.getColor(mainInstance, R.color.white))
            }
            textviewCTAaddToRoute?.setTextColor(createRouteSuccessEligibleBackgroundColor)
            textviewCTAaddToRoute?.let { textview ->
                TextViewCompat.setCompoundDrawableTintList(
                    textview,
                    ColorStateList.valueOf(createRouteSuccessEligibleBackgroundColor)
                )
            }
        } else {
            createRoute?.background = ContextCompat.getDrawable(
                mainInstance,
                R.drawable.riq_create_routebg
            )
            createRoute?.backgroundTintList =
                ColorStateList.valueOf(createRouteEligibilityDisabledColor)

            addToRoute?.backgroundTintList = null
            with(addToRoute?.background as? GradientDrawable) {
                this?.setStroke(
                    (1.5f * resources.displayMetrics.density).toInt(),
                    createRouteEligibilityDisabledColor
                )
                this?.setColor(ContextCompat.getColor(mainInstance, R.color.white))
            }
            textviewCTAaddToRoute?.setTextColor(createRouteEligibilityDisabledColor)
            textviewCTAaddToRoute?.let { textview ->
                TextViewCompat.setCompoundDrawableTintList(
                    textview,
                    ColorStateList.valueOf(createRouteEligibilityDisabledColor)
                )
            }
        }
        // Alpha is reset to fully opaque and visibility is reasserted after styling, whatever
        // state the buttons were in before.
        createRoute?.alpha = 1f
        addToRoute?.alpha = 1f
        createRoute?.visibility = View.VISIBLE
        addToRoute?.visibility = View.VISIBLE
    }

    /**
     * Hides add_to_route (GONE, so it takes no space) and centres create_route by pinning both
     * edges to the parent with wrap-content width. Eligibility selects the tint, as in
     * showBothButtons.
     */
    fun showCreateRouteButtonOnly() {
        RouteIQLogger.log(
            0,
            RouteIQLogger.RIQ_APP_FLOW,
            "<-- " + TAG + "  -> showCreateRouteButtonOnly() called -->"
        )

        addToRoute?.visibility = View.GONE

        // Make "Create route" button visible
        createRoute?.visibility = View.VISIBLE

        // wrap content and centered horizontally to parent
        val createRouteParams = createRoute?.layoutParams as ConstraintLayout.LayoutParams
        createRouteParams.startToStart =
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
        createRouteParams.endToEnd =
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID

        createRoute?.layoutParams = createRouteParams
        createRouteParams.width =
            androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT
        createRoute?.layoutParams = createRouteParams

        val isEligible: Boolean = RoutesUtil.shouldAllowRouteAction(false)
        val createRouteEligibilityDisabledColor = mainInstance.getColor(R.color.createRoutebgColor)
        val createRouteSuccessEligibleBackgroundColor = mainInstance.getColor(R.color.riqBlueHighlight)
        if (isEligible) {
            createRoute?.backgroundTintList = null
            createRoute?.background = ContextCompat.getDrawable(
                mainInstance,
                R.drawable.riq_create_routebg
            )
            createRoute?.backgroundTintList =
                ColorStateList.valueOf(createRouteSuccessEligibleBackgroundColor)
        } else {
            createRoute?.background = ContextCompat.getDrawable(
                mainInstance,
                R.drawable.riq_create_routebg
            )
            createRoute?.backgroundTintList =
                ColorStateList.valueOf(createRouteEligibilityDisabledColor)
            createRoute?.alpha = 1f
        }
    }

}
