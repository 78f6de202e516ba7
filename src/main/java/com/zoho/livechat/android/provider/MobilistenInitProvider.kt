/*
 * Captures the process's Application when Android creates this ContentProvider, before any
 * activity, and starts the SDK's background startup work, calls-API setup and activity-callback
 * registration. The companion object holds static Application references that application() reads
 * in a fixed fallback order. It also holds the init entry points, which keep one initialisation
 * coroutine at a time by cancelling the previous job before launching a new one. The provider
 * serves no data: every query and update method returns null or zero.
 */
package com.zoho.livechat.android.provider

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.zoho.commons.InitConfig
import com.zoho.commons.OnInitCompleteListener
import com.zoho.livechat.android.R
import com.zoho.livechat.android.constants.UrlUtil
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.listeners.InitListener
import com.zoho.livechat.android.modules.authentication.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.authentication.ui.managers.AuthenticationManager
import com.zoho.livechat.android.modules.authentication.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.modules.calls.domain.initializers.MobilistenCallsAPIsInitializer
import com.zoho.livechat.android.modules.calls.domain.initializers.MobilistenCallsInitializer
import com.zoho.livechat.android.modules.common.ui.lifecycle.SalesIQActivitiesManager
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.core.ui.helpers.MobilistenHelper
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNotNullAndEmpty
import com.zoho.salesiqembed.ktx.isNull
import com.zoho.salesiqembed.models.SalesIQConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MobilistenInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Uses the application context cast to Application, falling back to the context itself; if
        // neither is an Application, _application stays null and later lookups rely on the other
        // fallbacks.
        _application = context?.applicationContext as? Application ?: context as? Application
        // The debug-log flag comes from a boolean resource and defaults to false when no
        // application was resolved.
        SalesIQCache.debug_logs =  application()?.resources?.getBoolean(R.bool.zsiq_internal_api_for_testing_print_debug_logs) ?: false
        if (application() != null) {
            // The two startup tasks run as separate coroutines with no ordering between them.
            MobilistenCoroutine.applicationScope.launch {
                MobilistenHelper.onCreateTaskOne()
            }
            MobilistenCoroutine.applicationScope.launch {
                MobilistenHelper.onCreateTaskTwo()
            }
        }
        // Calls-API setup and activity-callback registration happen only when an Application was
        // resolved here; init() repeats the calls-API step with its own context.
        _application?.let { application ->
            MobilistenCallsAPIsInitializer.initializeIfNot(application)
            SalesIQActivitiesManager.tryRegisterCallbacks(application)
        }
        return false
    }

    companion object {
        /**
         * Holds the latest init coroutine so that an overlapping init() call can detect it and
         * cancel it.
         */
        private var initialisationJob: Job? = null

        /**
         * Last-resort Application, written only while the provider has not captured one.
         */
        private var _secondaryApplication: Application? = null
        private var _application: Application? = null

        @JvmStatic
        fun application(): Application? {
            // Read once, so the null check and the returned value see the same reference even if
            // the field changes meanwhile.
            val currentApplication = _application
            synchronized(logLock) {
                // A stack trace is built only when the provider reference is missing, to record
                // which call path reached here.
                val trace = if (currentApplication.isNull()) Log.getStackTraceString(Throwable()) else null
                // Reports the missing provider application once, when the manager already holds one
                if (currentApplication.isNull() && logDataToServer) {
                    // logDataToServer is cleared only inside this branch, so while the manager has
                    // no direct application every later call checks again.
                    if (applicationManager?.directApplication.isNotNull()) {
                        logDataToServer = false
                        MobilistenCoroutine.applicationScope.launch {
                            logServerDataContentProvider(trace)
                        }
                    }
                }
            }
            // Fallback order is provider application, then the manager's application, then the
            // secondary one; e.g. with _application null and no manager, the value set by
            // setApplicationIfAbsent is returned.
            return currentApplication ?: applicationManager?.application ?: _secondaryApplication
        }

        @JvmStatic
        fun directApplication(): Application? = _application

        @JvmStatic
        fun setApplicationIfAbsent(application: Application?) {
            // Never overwrites _application; while it is null, each call replaces the previous
            // secondary value.
            if (application != null && _application == null) {
                _secondaryApplication = application
            }
        }

        @JvmStatic
        @JvmOverloads
        fun init(
            context: Application,
            appKey: String,
            accessKey: String,
            `auth`: SalesIQAuth?,
            activity: Activity?,
            onInitCompleteListener: OnInitCompleteListener?,
            initListener: InitListener?,
            initConfig: InitConfig?,
            userId: String? = null,
        ) {
            LiveChatUtil.log("MultipleInit - init called")
            // Gives application() a fallback before the database setup runs.
            setApplicationIfAbsent(application = context)
            ZohoLDContentProvider.initialiseDatabaseIfNot(context = context)
            // An init() call while the previous job is still active reports a
            // ConcurrentInitialisation failure to both listener types before that job is
            // cancelled.
            if (initialisationJob?.isActive == true) {
                LiveChatUtil.triggerInitListener(false, SalesIQError.ConcurrentInitialisation.code, SalesIQError.ConcurrentInitialisation.message, null)
                MobilistenHelper.triggerOnInitCompleteListener(false, null)
            }
            // Cancelling a finished or null job does nothing.
            initialisationJob?.cancel()
            initialisationJob = MobilistenCoroutine.initialisationMainScope.launch {
                initialiseSdk(
                    authScope = `auth`,
                    appKey = appKey,
                    accessKey = accessKey,
                    context = context,
                    activity = activity,
                    onInitCompleteListener = onInitCompleteListener,
                    initListener = initListener,
                    userId = userId,
                    initConfig = initConfig
                )
            }.apply {
                // Runs on success, failure or cancellation; it is null on success and a
                // CancellationException when a newer init() superseded this job.
                invokeOnCompletion {
                    onInitCompleted(exception = it)
                }
            }
            MobilistenCallsAPIsInitializer.initializeIfNot(application = _application ?: context)
            MobilistenCallsInitializer.initializeIfNot(application = _application ?: context, initConfig = initConfig)
        }

        /**
         * Shared by application() and attachInfo so that the one-shot log flag is checked and
         * cleared atomically.
         */
        private val logLock = Any()
        private var logDataToServer = true

        @JvmStatic
        var applicationManager: SalesIQApplicationManager? = null
            private set


        /**
         * Stored data is cleared when forceClearData is set, or when both saved keys exist and
         * either differs from the new ones. Logging out replaces clearing when isLogOutRequired is
         * true. The new keys are saved in every case, on the IO dispatcher.
         */
        suspend fun validateAndSaveCredentials(
            appKey: String,
            accessKey: String,
            context: Application,
            forceClearData: Boolean = false,
            isLogOutRequired: Boolean
        ) {
            val savedAppKey = MobilistenUtil.getAppKey()
            val savedAccessKey = MobilistenUtil.getAccessKey()
            if (forceClearData || (savedAppKey.isNotNull() && savedAccessKey.isNotNull() && isKeyDiffers(appKey = appKey, accessKey = accessKey))) {
                if ( isLogOutRequired ) {
                    AuthenticationManager.logOut()
                } else {
                    withContext(Dispatchers.IO) {
                        clearCredentialData(context = context)
                    }
                }
            }
            withContext(Dispatchers.IO) {
                saveCredentials(appKey, accessKey)
            }
        }

        /**
         * Matches data-center codes case-insensitively, e.g. "Eu" selects EU; null or an unknown
         * code leaves the current data center unchanged.
         */
        fun applyDataCenterToSDK(dataCenter: String?) {
            when {
                "eu".equals(dataCenter, ignoreCase = true) -> {
                    UrlUtil.setDataCenter(UrlUtil.DataCenter.EU)
                }
                "cn".equals(dataCenter, ignoreCase = true) -> {
                    UrlUtil.setDataCenter(UrlUtil.DataCenter.CN)
                }
                "in".equals(dataCenter, ignoreCase = true) -> {
                    UrlUtil.setDataCenter(UrlUtil.DataCenter.IN)
                }
                "au".equals(dataCenter, ignoreCase = true) -> {
                    UrlUtil.setDataCenter(UrlUtil.DataCenter.AU)
                }
                "jp".equals(dataCenter, ignoreCase = true) -> {
                    UrlUtil.setDataCenter(UrlUtil.DataCenter.JP)
                }
                "ca".equals(dataCenter, ignoreCase = true) -> {
                    UrlUtil.setDataCenter(UrlUtil.DataCenter.CA)
                }
                "sa".equals(dataCenter, ignoreCase = true) -> {
                    UrlUtil.setDataCenter(UrlUtil.DataCenter.SA)
                }
                "uae".equals(dataCenter, ignoreCase = true) -> {
                    UrlUtil.setDataCenter(UrlUtil.DataCenter.UAE)
                }
            }
        }

        /**
         * The expected auth class is SalesIQJWTAuth when a refresh token exists, otherwise null,
         * and it is compared with the runtime class of salesIQAuth. For example, a stored token
         * with a null auth gives SalesIQJWTAuth vs null, so the type is changed.
         */
        fun isAuthenticationTypeChanged(salesIQAuth: SalesIQAuth?, userId: String?): Boolean {
            val refreshTokenExists = AuthenticationManager.isRefreshTokenExists()
            var isAuthTypeChanged = (if (refreshTokenExists) SalesIQJWTAuth::class.java else null) != salesIQAuth?.javaClass
            if (isAuthTypeChanged.not()) {
                isAuthTypeChanged = if (salesIQAuth is SalesIQJWTAuth) {
                    refreshTokenExists.not()
                } else {
                    userId.isNotNullAndEmpty() && userId != LiveChatUtil.getCVUID()
                }
            }
            // A change is reported only when an Android channel is already stored.
            return LiveChatUtil.getAndroidChannel().isNotNull() && isAuthTypeChanged
        }

        fun isKeyDiffers( appKey: String, accessKey: String ): Boolean {
            val savedAppKey = MobilistenUtil.getAppKey()
            val savedAccessKey = MobilistenUtil.getAccessKey()
            // Case-insensitive, so "abc" and "ABC" match; a null saved key never equals a non-null
            // argument and therefore counts as different.
            return appKey.equals(savedAppKey, ignoreCase = true).not() || accessKey.equals(savedAccessKey, ignoreCase = true).not()
        }

        @JvmStatic
        @JvmName("init")
        fun init(
            context: Application,
            configuration: SalesIQConfiguration,
            activity: Activity?,
            onInitCompleteListener: OnInitCompleteListener?,
            initListener: InitListener?,
            initConfig: InitConfig?,
        ) {
            init(
                context = context,
                appKey = configuration.appKey,
                accessKey = configuration.accessKey,
                `auth` = configuration.auth,
                activity = activity,
                onInitCompleteListener = onInitCompleteListener,
                initListener = initListener,
                initConfig = initConfig,
                userId = configuration.userId
            )
        }

    }

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        // Uses the same lock as application(); the task is launched only when the framework passes
        // a null context and the manager already holds a direct application.
        synchronized(logLock) {
            if (context == null) {
                if (ZohoSalesIQ.getApplicationManager()?.directApplication.isNotNull()) {
                    MobilistenCoroutine.applicationScope.launch {
                        attachInfoTask(info = info)
                    }
                }
            }
        }
        // super.attachInfo runs in every case, so the framework still calls onCreate.
        super.attachInfo(context, info)
    }

    /**
     * Data operations are inert: insert, query and getType return null, and update and delete
     * report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri?  = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? {
        return null
    }
}
