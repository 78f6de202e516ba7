package com.zoho.riq.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.zoho.riq.RouteIQApp
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.routes.visitOutcomeRedirecto.VORedirectCallbackMeta
import com.zoho.riq.util.enumfiles.IntegServiceAppTarget
import com.zoho.riq.util.toastutil.ToastUtil
import java.util.Timer
import java.util.TimerTask

/**
 * Holds no per-call state besides TAG, so the one shared instance from getInstance serves every
 * caller.
 */
class RIQDeeplinkIntent
{
    val TAG: String = "RIQDeeplinkIntent"

    companion object {

        private var instance: RIQDeeplinkIntent? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): RIQDeeplinkIntent {
            if (instance == null) {
                instance = RIQDeeplinkIntent()
            }

            return instance!!
        }
    }

    fun redirectToCrmAppWithMeta(
        moduleName: String,
        crmRecordId: Long?,
        crmOperation: CRMOperation,
        voRedirectMeta: VORedirectCallbackMeta,
        layoutId: String? = null,
        fillDataJson: String? = null
    ) {
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, " ---> $TAG redirectToCrmAppWithMeta - action -> ${crmOperation.value}, module -> $moduleName, meta -> routeId:${voRedirectMeta.routeID}, stopId:${voRedirectMeta.stopID} ")

        RouteIQLogger.log(0, "TAG", "redirectToCrmAppWithMeta() > meta: ${voRedirectMeta.toJsonString()}")

        RouteIQLogger.log(0, "TAG", "redirectToCrmAppWithMeta() > meta fillDataJson ->: $fillDataJson")

        // Taken before the try block so the ActivityNotFoundException handler can log the same
        // action.
        val action = crmOperation.value

        try {
            if (AppUtil.zuId.isEmpty() || AppUtil.zcrmOrgId.isEmpty()) {
                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- redirectToCrmAppWithMeta() > zuId or zcrmOrgId is empty")
                return
            }

            val callbackQueryParams = voRedirectMeta.toCallbackQueryParams()
            val callbackUri = "zriq://?$callbackQueryParams"
            val callbackUriQueryParam = "crmActionCallbackUri=$callbackUri"

            when (crmOperation) {
                CRMOperation.ADD -> {
                    // ADD carries no record_id because no record exists yet.
                    var finalDeeplinkURI = "zohocrm://?zuid=${AppUtil.zuId}&zgid=${AppUtil.zcrmOrgId}&module=$moduleName&operation=$action"

                    // Optional parameters go in a fixed order, layoutId and then dataJSON, and
                    // each is skipped when null or empty. The callback parameter always comes
                    // last.
                    if (! layoutId.isNullOrEmpty()) {
                        finalDeeplinkURI = "$finalDeeplinkURI&layoutId=$layoutId"
                    }

                    if (! fillDataJson.isNullOrEmpty()) {
                        finalDeeplinkURI = "$finalDeeplinkURI&dataJSON=$fillDataJson"
                    }

                    // add callback url parameter :: crmActionCallbackUri
                    finalDeeplinkURI = "$finalDeeplinkURI&$callbackUriQueryParam"

                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- redirectToCrmAppWithMeta() > ADD Deeplink -> $finalDeeplinkURI")

                    val deeplinkIntentAdd = Intent(Intent.ACTION_VIEW, Uri.parse(finalDeeplinkURI))
                    // ADD and EDIT combine NEW_TASK with REORDER_TO_FRONT, whereas VIEW uses
                    // NEW_TASK alone.
                    deeplinkIntentAdd.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Starting an activity from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK, otherwise Android rejects the call with a runtime
                    // exception.
                    RouteIQApp.getAppGlobalInstance().startActivity(deeplinkIntentAdd)
                }

                CRMOperation.EDIT -> {
                    // EDIT and VIEW both need a record id to build record_id. Without one, the
                    // call ends after a log line and the user sees nothing.
                    if (crmRecordId == null) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- redirectToCrmAppWithMeta() > EDIT - crmRecordId is null")
                        return
                    }

                    var finalDeeplinkURI = "zohocrm://?zuid=${AppUtil.zuId}&zgid=${AppUtil.zcrmOrgId}&module=$moduleName&record_id=$crmRecordId&operation=$action"

                    // add callback url parameter :: crmActionCallbackUri
                    finalDeeplinkURI = "$finalDeeplinkURI&$callbackUriQueryParam"

                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- redirectToCrmAppWithMeta() > EDIT Deeplink -> $finalDeeplinkURI")

                    val deeplinkIntentEdit = Intent(Intent.ACTION_VIEW, Uri.parse(finalDeeplinkURI))
                    deeplinkIntentEdit.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
                    RouteIQApp.getAppGlobalInstance().startActivity(deeplinkIntentEdit)
                }

                CRMOperation.VIEW -> {
                    if (crmRecordId == null) {
                        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- redirectToCrmAppWithMeta() > VIEW - crmRecordId is null")
                        return
                    }

                    // viewing a record carries no callback parameter
                    val finalDeeplinkURI = "zohocrm://?zuid=${AppUtil.zuId}&zgid=${AppUtil.zcrmOrgId}&module=$moduleName&record_id=$crmRecordId&operation=$action"

                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- redirectToCrmAppWithMeta() > VIEW Deeplink -> $finalDeeplinkURI")

                    val deeplinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(finalDeeplinkURI))
                    deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    RouteIQApp.getAppGlobalInstance().startActivity(deeplinkIntent)
                }

                else -> {
                    // Any other CRMOperation only logs here, with no launch and no toast.
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<--- redirectToCrmAppWithMeta() > unsupported operation: $action")
                }
            }
        } catch (anfe: ActivityNotFoundException) {
            // Only ActivityNotFoundException is handled. The toast names the ZOHO_CRM and
            // VISIT_OUTCOME strings, and a store redirect follows.
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->$TAG<--- redirectToCrmAppWithMeta exception - action -> $action ")

            val redirectionMessage = RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().INSTALL_ZCRM_TO_DO_THIS_ACTION, arrayOf(RIQStringsConstants.getInstance().ZOHO_CRM, RIQStringsConstants.getInstance().VISIT_OUTCOME))
            redirectToStoreForCRMApp(redirectionMessage)
        }

    }

    // Passes its arguments unchanged to rredirectToIntegServiceApp.
    fun redirectToCrmApp(
        crmModuleName: String?,
        crmRecordId: Long?,
        crmOperation: CRMOperation,
        email: String?,
        editUrlOrJsonString: String?
    ) {
            rredirectToIntegServiceApp(crmModuleName, crmRecordId, crmOperation, email, editUrlOrJsonString)
    }


    // Branches on the operation's string value. ADD launches only when editUrlOrJsonString is
    // non-empty, because that value becomes dataJSON. Every other operation needs crmRecordId.
    // BIGIN targets use parent_module and parent_record_id, while CRM targets use module and
    // record_id. A target matching neither launches nothing. Unlike redirectToCrmAppWithMeta, no
    // callback parameter is added, and the org id comes from baseServiceOrgID.
    fun rredirectToIntegServiceApp(
        crmModuleName: String?,
        crmRecordId: Long?,
        crmOperation: CRMOperation,
        email: String?,
        editUrlOrJsonString: String?
    ) {
        RouteIQLogger.log(
            0,
            "TAG",
            "rredirectToIntegServiceApp() > " +
                    "action: " + crmOperation.value +
                    ", module: " + crmModuleName +
                    ", recordId: " + crmRecordId
        )

        // The target is resolved on each call, so a change of base service applies to the next
        // call. The scheme string is joined directly before "zuid=", so it must already end with
        // its query separator.
        val target = IntegServiceAppTarget.resolveFromBaseService()
        val schemeTarget = target.getScheme()

        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, " ---> redirectToIntegServiceApp - action -> ${crmOperation.value}, check target ->  ${target.serviceName}  ==  ${IntegServiceAppTarget.BIGIN.serviceName} ")
        RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_DATA, " ---> redirectToIntegServiceApp - action -> ${crmOperation.value}, check target -> ${target.serviceName}  ==  ${IntegServiceAppTarget.CRM.serviceName} ")
        val action = crmOperation.value

        try {
            // these redirection functionalities are supported only for Bigin and ZohoCRM
            // all others are ignored!!
            when (action) {
                CRMOperation.ADD.value -> {
                    // Missing ids, a null module or empty dataJSON all end the ADD path silently.
                    if (AppUtil.zuId != "" && AppUtil.baseServiceOrgID != "" && crmModuleName != null) {
                        // Example for a BIGIN target with module M and data D: scheme +
                        // "zuid=Z&zgid=O&parent_module=M&operation=A&dataJSON=D".
                        if (!editUrlOrJsonString.isNullOrEmpty()) { // Bigin && CRM | Create with jsonData without callback
                            if (target.serviceName == IntegServiceAppTarget.BIGIN.serviceName) { // Bigin
                                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---  redirectToIntegServiceApp() >  Deeplink to ${target.getAppName()} -> $schemeTarget" + "zuid=${AppUtil.zuId}&zgid=" + AppUtil.baseServiceOrgID + "&parent_module=$crmModuleName&operation=${action}&dataJSON=${editUrlOrJsonString}")
                                // The Intent copy constructor wraps the inner intent, and the
                                // outer copy is the one that gets flags and is started.
                                val deeplinkIntentAddBigin: Intent = Intent(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                            schemeTarget + "zuid=${AppUtil.zuId}&zgid=" + AppUtil.baseServiceOrgID + "&parent_module=$crmModuleName&operation=${action}&dataJSON=${editUrlOrJsonString}"
                                        )
                                    )
                                )
                                deeplinkIntentAddBigin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                RouteIQApp.getAppGlobalInstance().startActivity(deeplinkIntentAddBigin)
                            } else if (target.serviceName == IntegServiceAppTarget.CRM.serviceName) { // ZohoCRM
                                RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---  redirectToIntegServiceApp() >  Deeplink to ${target.getAppName()} -> $schemeTarget" + "zuid=${AppUtil.zuId}&zgid=" + AppUtil.baseServiceOrgID + "&module=$crmModuleName&operation=${action}&dataJSON=${editUrlOrJsonString}")
                                val deeplinkIntentAdd: Intent = Intent(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                            schemeTarget + "zuid=${AppUtil.zuId}&zgid=" + AppUtil.baseServiceOrgID + "&module=$crmModuleName&operation=${action}&dataJSON=${editUrlOrJsonString}"
                                        )
                                    )
                                )
                                deeplinkIntentAdd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                RouteIQApp.getAppGlobalInstance().startActivity(deeplinkIntentAdd)
                            }
                        }
                    }
                }

                else -> {
                    // This line is logged before the checks below, so it appears even when no
                    // launch follows. It always shows the module and record_id form.
                    RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---  redirectToIntegServiceApp() >  Deeplink to ${target.getAppName()} -> $schemeTarget" + "zuid=${AppUtil.zuId}&zgid=" + AppUtil.baseServiceOrgID + "&module=$crmModuleName&record_id=$crmRecordId&operation=${action}")
                    // Every non-ADD operation shares this URI shape and differs only in
                    // operation=A. Example for a CRM target with module M and record 42: scheme +
                    // "zuid=Z&zgid=O&module=M&record_id=42&operation=A".
                    if (AppUtil.zuId != "" && AppUtil.baseServiceOrgID != "" && crmModuleName != null && crmRecordId != null) {
                        if (target.serviceName == IntegServiceAppTarget.BIGIN.serviceName) { // Bigin
                            RouteIQLogger.log(0, RouteIQLogger.RIQ_APP_FLOW, " --->$TAG<---  redirectToIntegServiceApp() >  Deeplink to ${target.getAppName()} -> $schemeTarget" + "zuid=${AppUtil.zuId}&zgid=" + AppUtil.baseServiceOrgID + "&parent_module=$crmModuleName&parent_record_id=$crmRecordId&operation=${action}")
                            val deeplinkIntent: Intent = Intent(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        schemeTarget + "zuid=${AppUtil.zuId}&zgid=" + AppUtil.baseServiceOrgID + "&parent_module=$crmModuleName&parent_record_id=$crmRecordId&operation=${action}"
                                    )
                                )
                            )
                            // Non-ADD launches use NEW_TASK alone, without REORDER_TO_FRONT.
                            deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            RouteIQApp.getAppGlobalInstance().startActivity(deeplinkIntent)
                        } else if (target.serviceName == IntegServiceAppTarget.CRM.serviceName) { // ZohoCRM
                            val deeplinkIntent: Intent = Intent(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        schemeTarget + "zuid=${AppUtil.zuId}&zgid=" + AppUtil.baseServiceOrgID + "&module=$crmModuleName&record_id=$crmRecordId&operation=${action}"
                                    )
                                )
                            )
                            deeplinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            RouteIQApp.getAppGlobalInstance().startActivity(deeplinkIntent)
                        }
                    }
                }
            }
        } catch (anfe: ActivityNotFoundException) {

            // The fallbacks below compare the enum, whereas the try block compared string values.
            // The first matching branch wins, so EDIT with a null value and SEND_MAIL with a null
            // email fall through to the generic install message.
            RouteIQLogger.log(0, RouteIQLogger.RIQ_EXCEPTION, " --->$TAG<--- redirectToIntegServiceApp exception - action -> ${action}, target -> ${target.serviceName} , ${AppUtil.baseServiceName}")

            // the supporting app is not present in the device
            // 1. Edit with a URL -> open it in the browser
            // 2. Send mail with an address -> open a mail app
            // 3. otherwise -> show a toast asking to install the app and redirect to its store page
            if (crmOperation == CRMOperation.EDIT && editUrlOrJsonString != null) {
                loadBrowserIntent(editUrlOrJsonString)
            } else if (crmOperation == CRMOperation.SEND_MAIL && email != null) {
                loadEmailBrowserIntent(email)
            } else if (crmOperation == CRMOperation.CHECK_IN) {
                // CHECK_IN names AppUtil.baseServiceName, whereas the other branches name
                // target.getAppName().
                val redirectionMessage = RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().INSTALL_ZCRM_TO_DO_THIS_ACTION, arrayOf(AppUtil.baseServiceName, RIQStringsConstants.getInstance().CHECKIN))
                redirectToStoreForIntegServiceApp(redirectionMessage)
            } else if (crmOperation == CRMOperation.VIEW_NOTES) {
                val redirectionMessage = RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().INSTALL_ZCRM_TO_DO_THIS_ACTION, arrayOf(target.getAppName(), RIQStringsConstants.getInstance().ADD_NOTES))
                redirectToStoreForIntegServiceApp(redirectionMessage)
            } else if (crmOperation == CRMOperation.ADD) {
                // The message names the module of the menu item currently selected in
                // MainPresenter. If there is no selected id or no module for it, neither a toast
                // nor a store redirect happens.
                if (MainPresenter.selectedModMenuItem.mainMenuItemID != null && MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!) != null) {
                    val redirectionMessage = RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().INSTALL_ZCRM_TO_DO_THIS_ACTION, arrayOf(target.getAppName(), RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().CREATE_RECORD, arrayOf(MainPresenter.modulesMetaPresenter.getModuleFor(MainPresenter.selectedModMenuItem.mainMenuItemID!!)?.moduleName.toString()))))
                    redirectToStoreForIntegServiceApp(redirectionMessage)
                }
            } else {
                val redirectionMessage = RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().INSTALL_ZCRM_TO_DO_THIS_ACTION_GENERIC, arrayOf(target.getAppName()))
                redirectToStoreForIntegServiceApp(redirectionMessage)
            }
        }
    }

    // Posting through a main-looper Handler lets the toast show no matter which thread calls this.
    // Each call creates its own Timer, and the store page opens from that Timer's background
    // thread.
    fun redirectToStoreForCRMApp(toastActionMessage: String) {

        Handler(Looper.getMainLooper()).post {
            ToastUtil.displayWarningMessage(toastActionMessage)
        }

        val delay = Constants.REDIRECTION_DELAY_IN_SECONDS.toLong()
        val timer = Timer()

        // open the store page once the toast has been shown
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread, which is why loadWebPageIntent posts its failure toast
                // to the main looper.
                loadWebPageIntent(Uri.parse(Constants.CRM_APP_PLAY_STORE_URL))
            }
        }, delay)
    }

    // Works like redirectToStoreForCRMApp, but the store URL comes from the target resolved when
    // this method is called. The TimerTask captures that target.
    fun redirectToStoreForIntegServiceApp(toastActionMessage: String) {
        val target = IntegServiceAppTarget.resolveFromBaseService()

        Handler(Looper.getMainLooper()).post {
            ToastUtil.displayWarningMessage(toastActionMessage)
        }

        val delay = Constants.REDIRECTION_DELAY_IN_SECONDS.toLong()
        val timer = Timer()

        // open the store page once the toast has been shown
        timer.schedule(object : TimerTask() {
            override fun run() {
                loadWebPageIntent(Uri.parse(target.getPlayStoreUrl()))
            }
        }, delay)
    }

    // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail addresses. The
    // failure toast is shown on the caller's thread, not posted.
    fun loadEmailBrowserIntent(email: String) {
        try {
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse("mailto:$email")
            val chooserIntent = Intent.createChooser(emailIntent, "Send mail")
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            RouteIQApp.getAppGlobalInstance().startActivity(chooserIntent)
        } catch (anfe: ActivityNotFoundException) {
            ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().SUPPORTED_APP_REQUIRED, arrayOf(RIQStringsConstants.getInstance().EMAIL)))
            anfe.printStackTrace()
        }
    }

    // Reached from the delayed store redirects. It replaces any existing flags with NEW_TASK alone
    // so the launch works from the application context.
    fun loadWebPageIntent(redirectURI: Uri) {
        try {
            val targetPageIntent = Intent(Intent.ACTION_VIEW, redirectURI)
            targetPageIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            RouteIQApp.getAppGlobalInstance().startActivity(targetPageIntent)
        } catch (anfe: ActivityNotFoundException) {
            Handler(Looper.getMainLooper()).post {
                ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().SUPPORTED_APP_REQUIRED, arrayOf(RIQStringsConstants.getInstance().BROWSER)))
            }
            anfe.printStackTrace()
        }
    }

    // ACTION_CALL dials straight away, with no dialer step, and needs the CALL_PHONE permission to
    // be granted. Uri.encode escapes the number, so a '#' becomes %23 and is not read as a URI
    // fragment.
    fun loadCallIntent(phoneNumber: String) {
        try {
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.data = Uri.parse("tel:" + Uri.encode(phoneNumber))
            callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            RouteIQApp.getAppGlobalInstance().startActivity(callIntent)
        } catch (anfe: ActivityNotFoundException) {
            ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().SUPPORTED_APP_REQUIRED, arrayOf(RIQStringsConstants.getInstance().PHONE)))
        }
    }

    // Serves as the EDIT fallback, opening editUrlOrJsonString as a URL. A missing browser gives a
    // toast on the caller's thread.
    fun loadBrowserIntent(websiteUrl: String) {
        try {
            val siteIntent = Intent(Intent.ACTION_VIEW)
            siteIntent.data = Uri.parse(websiteUrl)
            siteIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            RouteIQApp.getAppGlobalInstance().startActivity(siteIntent)
        } catch (anfe: ActivityNotFoundException) {
            ToastUtil.displayWarningMessage(RIQStringsConstants.getInstance().getMessage(RIQStringsConstants.getInstance().SUPPORTED_APP_REQUIRED, arrayOf(RIQStringsConstants.getInstance().BROWSER)))
        }
    }
}
