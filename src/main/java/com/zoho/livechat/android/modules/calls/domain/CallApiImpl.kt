/*
 * Implements the call-event contract that the audio/video call layer invokes. It turns invites,
 * accepts, connects, ends, re-initiations and state changes into server updates through lazily
 * built use cases, activity-log entries through ZSIQAVCallHelper, and local "receivelivechat"
 * broadcasts that open or refresh chat screens. Ending a call branches on whether it is direct and
 * on the stored chat's type, reports the outcome through the end-call result callback, logs the
 * activity, and then clears cached outgoing-call flags. It also shows permission dialogs and sends
 * positive answers to system settings. The only mutable member is isAcceptTriggered, which blocks
 * overlapping accepts.
 */
package com.zoho.livechat.android.modules.calls.domain

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.appcompat.view.ContextThemeWrapper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.api.ApiResponseCallback
import com.zoho.livechat.android.api.CloseChat
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.constants.UrlUtil
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.brand.ui.helpers.BrandHelper
import com.zoho.livechat.android.modules.calls.data.model.MediaResponse
import com.zoho.livechat.android.modules.calls.data.repositories.CallsRepository
import com.zoho.livechat.android.modules.calls.domain.api.impl.MobilistenCallsApiImpl
import com.zoho.livechat.android.modules.calls.domain.api.impl.MobilistenCallsApisHelper
import com.zoho.livechat.android.modules.calls.domain.entities.MediaAction
import com.zoho.livechat.android.modules.calls.domain.usecases.CheckCallStatusUseCase
import com.zoho.livechat.android.modules.calls.domain.usecases.InitiateCallUseCase
import com.zoho.livechat.android.modules.calls.domain.usecases.UpdateCallActionUseCase
import com.zoho.livechat.android.modules.calls.domain.usecases.UpdateCallConnectedUseCase
import com.zoho.livechat.android.modules.calls.ui.result.enums.SalesIQCallAction
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.common.ui.lifecycle.SalesIQActivitiesManager
import com.zoho.livechat.android.modules.common.ui.result.entities.CallError
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError as SalesIQErrorEntity
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQResult as SalesIQUiResult
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.repositories.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.domain.usecases.MissConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.UpdateConversationUseCase
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.usecases.SendMessageUseCase
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.getColorAttribute
import com.zoho.salesiqembed.ktx.isNotNullAndEmpty
import com.zoho.salesiqembed.ktx.vibrateOneShot
import com.zoho.zsiqcore.av.contracts.ZSIQCallApi
import com.zoho.zsiqcore.av.listeners.AlertDialogType
import com.zoho.zsiqcore.av.listeners.ZSIQEventCompletionListener
import com.zoho.zsiqcore.av.model.ZSIQAVRtcpData
import com.zoho.zsiqcore.av.model.enumTypes.CallAction
import com.zoho.zsiqcore.av.model.enumTypes.CallState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Stateless apart from isAcceptTriggered and the lazy delegates. Every repository and use case is
 * created on first use, so building the object touches no application state.
 */
@Suppress("ConstPropertyName")
class CallApiImpl : ZSIQCallApi {

    companion object {
        private const val TAG = "CallApiImpl"
    }

    /**
     * Set to true just before the accept request and reset on every outcome. A second onAccept
     * that arrives while a request is pending logs its activity and then returns without sending
     * anything.
     */
    private var isAcceptTriggered: Boolean = false

    /**
     * The conversations and messages repositories read the application getter. Their first access
     * therefore needs MobilistenInitProvider to hold an application.
     */
    private val callsRepository: CallsRepository by lazy { CallsRepository.getInstance() }
    private val conversationsRepository: ConversationsRepository by lazy { ConversationsRepository.getInstance(application) }
    private val messagesRepository: MessagesRepository by lazy { MessagesRepository.getInstance(application) }
    private val conversationsLocalDataSource: ConversationsLocalDataSource by lazy { ConversationsLocalDataSource() }

    /**
     * Each use case shares the single lazily created repository instance above it, so every call
     * path talks to the same repositories.
     */
    private val initiateCallUseCase by lazy { InitiateCallUseCase(callsRepository) }
    private val updateCallActionUseCase by lazy { UpdateCallActionUseCase(callsRepository = callsRepository) }
    private val sendMessageUseCase by lazy { SendMessageUseCase(messagesRepository = messagesRepository) }
    private val missConversationUseCase by lazy { MissConversationUseCase(conversationsRepository = conversationsRepository) }
    private val updateConversationUseCase by lazy { UpdateConversationUseCase(conversationsRepository = conversationsRepository) }
    private val updateCallConnectedUseCase by lazy { UpdateCallConnectedUseCase(callsRepository = callsRepository) }
    private val checkCallStatusUseCase by lazy { CheckCallStatusUseCase(callsRepository = callsRepository) }

    /**
     * Re-evaluated on every access. It throws NullPointerException if the provider has not stored
     * an application yet.
     */
    private val application: Application
        get() = MobilistenInitProvider.application()!!

    /**
     * Coroutines launched here are not tied to any screen's lifecycle, so broadcasts and reply
     * sends can finish after the calling UI is gone.
     */
    private val applicationScope
        get() = MobilistenCoroutine.applicationScope

    /**
     * Adds no handling of its own and defers entirely to the interface's default implementation.
     */
    override suspend fun onHold(mediaId: String?, isOnHold: Boolean) {
        super.onHold(mediaId, isOnHold)
    }

    /**
     * Like onHold, this only forwards to the interface default.
     */
    override fun onTransferCall(context: Context?, mediaId: String?, isTransferCall: Boolean) {
        super.onTransferCall(context, mediaId, isTransferCall)
    }

    /**
     * The conversation id for the server update comes from ZSIQAVCallHelper's current call, not
     * from any argument. A null mediaId only logs.
     */
    override suspend fun onInvite(mediaId: String?) {
        Log.d(TAG, "onInvite: $mediaId")
        if (mediaId != null) {
            updateCallActionUseCase.invoke(
                action = CallAction.INVITE,
                conversationId = ZSIQAVCallHelper.getCurrentCallConversationId(),
                mediaId = mediaId
            ) ?: LiveChatUtil.log("onInvite: mediaId is null")
        } else {
            LiveChatUtil.log("onInvite: mediaId is null")
        }
        // Runs whether or not the invite was recorded, so the notify-status setting always follows
        // the current chat-enabled state.
        ZSIQAVCallHelper.updateConfigurations(
            isNotifySatus = LiveChatUtil.isChatEnabled()
        )
    }

    /**
     * The conversationId, isDirectCall and isTransferCall arguments are not used. The accept is
     * sent against the helper's current conversation id.
     */
    override suspend fun onAccept(mediaId: String?, conversationId: String?, isDirectCall: Boolean, isTransferCall: Boolean) {
        Log.d(TAG, "onAccept: $mediaId")

        // Logged before the guard so that repeated accepts are still recorded. For example, the
        // first call logs accept_in_progress=false, and a second call during the pending request
        // logs true and then stops at the next check.
        ZSIQAVCallHelper.updateCurrentCallActivity(
            action = MediaAction.AudioAccept,
            mediaId = mediaId,
            additionalData = JsonObject().apply {
                addProperty("accept_in_progress", isAcceptTriggered)
            }
        )

        if (isAcceptTriggered) return
        isAcceptTriggered = true

        if (mediaId != null) {
            val result = updateCallActionUseCase.invoke(
                action = CallAction.ACCEPT,
                conversationId = ZSIQAVCallHelper.getCurrentCallConversationId(),
                mediaId = mediaId
            )

            // The flag is cleared before RTCP starts, so a later accept is not blocked. RTCP
            // starts only when the success carries a MediaResponse. The else-if branch matches
            // every remaining case.
            if (result.isSuccess) {
                isAcceptTriggered = false
                result.data?.let {
                    initiateRTCP(it)
                }
            } else if (!result.isSuccess) {
                isAcceptTriggered = false
                // checkNotNull expects a failed result to carry an error. A failure without one
                // throws IllegalStateException here.
                ZSIQAVCallHelper.updateCallFailed(error = checkNotNull(result.error), methodName = CallAction.ACCEPT.name)
            }
        } else {
            isAcceptTriggered = false
            LiveChatUtil.log("onAccept: mediaId is null")
        }
    }

    /**
     * Combines the server's MediaResponse with the app label, package name and service URL.
     * Credential fields become null when rtcpCredential is absent, and app-to-app video is always
     * sent as disabled.
     */
    private fun initiateRTCP(response: MediaResponse) {
        val brandName = MobilistenUtil.getAppLabel()
        val packageName = application.packageName

        ZSIQAVCallHelper.initiateRTCP(
            data = ZSIQAVRtcpData(
                brand_name = brandName,
                package_id = packageName,
                client_otp = response.rtcpCredential?.clientOtp,
                conference_id = response.rtcpCredential?.conferenceKey,
                user_id = response.rtcpCredential?.userId,
                mediaId = response.mediaId,
                recording_type = response.recordingType,
                disable_apptoapp_video = true,
                livechat_rtcp_url = UrlUtil.getServiceUrl()
            )
        )
    }

    /**
     * Returns an empty string when the use case yields no data or no status, so callers never
     * receive null.
     */
    override suspend fun checkStatus(mediaId: String?): String {
        val result = checkCallStatusUseCase.invoke(mediaId)
        return result.data?.status.orEmpty()
    }

    override suspend fun connectSocket() {
        Log.d(TAG, "connectSocket: ")
        LDChatConfig.connectToWMS()
    }

    /**
     * The socket is put on hold only while the app is in the background, so a visible chat UI
     * keeps its connection after a call.
     */
    override fun disConnectSocket() {
        Log.d(TAG, "disConnectSocket: ")
        if (!SalesIQActivitiesManager.isAppInForeground()) {
            LiveChatAdapter.hold()
        }
    }

    /**
     * The server is told about the connection only when mediaId is present, but the AudioConnect
     * activity is logged in every case, with a possibly null mediaId.
     */
    override suspend fun onCallConnected(mediaId: String?) {
        Log.d(TAG, "onCallConnected: $mediaId")
        if (mediaId != null) {
            updateCallConnectedUseCase.invoke(mediaId) ?: LiveChatUtil.log("onCallConnected: mediaId is null")
        } else {
            LiveChatUtil.log("onCallConnected: mediaId is null")
        }

        ZSIQAVCallHelper.updateCurrentCallActivity(
            action = MediaAction.AudioConnect,
            mediaId = mediaId
        )
    }

    /**
     * The steps run in order: branch-specific server work, activity logging, then cache reset.
     * Because the branches suspend until their requests finish, the outgoing-call flags stay set
     * until the server has answered. A fresh close-chat callback is created on each call.
     */
    override suspend fun onCallEnded(callAction: CallAction?, mediaId: String?, isDirectCall: Boolean, conversationId: String?, isTransferCall: Boolean, isAutoReject: Boolean, throwable: Throwable?) {
        Log.d(TAG, "onCallEnded: $mediaId $isDirectCall $callAction $conversationId")

        // Used only on the direct non-chat path, where closing a conversation reports through it.
        val closeChatCallback = createCloseChatCallback()

        if (isDirectCall) {
            handleDirectCallEnd(callAction, mediaId, conversationId, closeChatCallback)
        } else {
            handleRegularCallEnd(callAction, conversationId, mediaId)
        }

        updateCallActivity(callAction, mediaId, isDirectCall, conversationId, throwable)
        resetCallState(callAction, mediaId, conversationId)
    }

    /**
     * Each of the three callbacks reports to the end-call result callback. The conversation id
     * saved in onSuccess is reused by onComplete. onComplete passes UnknownError's code and
     * message as explicit values, so the result becomes a DynamicError carrying them rather than
     * UnknownError itself.
     */
    private fun createCloseChatCallback() = object : ApiResponseCallback<String> {
        var conversationId: String? = null

        override fun onError(chatId: String?, errorCode: Int, errorMessage: String?) {
            invokeEndCallResultCallbackIfNeeded(isSuccess = false, errorCode = errorCode, errorMessage = errorMessage)
        }

        override fun onSuccess(conversationID: String?) {
            this.conversationId = conversationID
            invokeEndCallResultCallbackIfNeeded(isSuccess = true, conversationId = conversationID)
        }

        override fun onComplete() {
            invokeEndCallResultCallbackIfNeeded(
                isSuccess = false,
                conversationId = conversationId,
                errorCode = SalesIQError.UnknownError.code,
                errorMessage = SalesIQError.UnknownError.message
            )
        }
    }

    /**
     * The chat is read from local storage. Only a Chat-type conversation goes through the
     * media-action path. Any other type, or a missing chat, goes to the conversation close and
     * miss path.
     */
    private suspend fun handleDirectCallEnd(callAction: CallAction?, mediaId: String?, conversationId: String?, closeChatCallback: ApiResponseCallback<String>) {
        val chat = conversationsLocalDataSource.getChatFromConversationId(conversationId = conversationId)

        when (chat?.type) {
            SalesIQChat.Type.Chat -> handleChatCallEnd(callAction, conversationId, mediaId)
            else -> handleNonChatCallEnd(callAction, conversationId, closeChatCallback)
        }
    }

    /**
     * Only END and CANCEL are sent, and only with a mediaId. For any other action, or a null
     * mediaId, nothing is reported to the end-call result callback.
     */
    private suspend fun handleChatCallEnd(callAction: CallAction?, conversationId: String?, mediaId: String?) {
        when (callAction) {
            CallAction.END -> {
                if (mediaId != null) {
                    val mediaResult = updateCallActionUseCase.invoke(
                        action = CallAction.END,
                        conversationId = ZSIQAVCallHelper.getCurrentCallConversationId(),
                        mediaId = mediaId
                    )
                    invokeEndCallResultCallbackIfNeeded(mediaResult, conversationId)
                }
            }

            CallAction.CANCEL -> {
                if (mediaId != null) {
                    val mediaResult = updateCallActionUseCase.invoke(
                        action = CallAction.CANCEL,
                        conversationId = ZSIQAVCallHelper.getCurrentCallConversationId(),
                        mediaId = mediaId
                    )
                    invokeEndCallResultCallbackIfNeeded(mediaResult, conversationId)
                }
            }

            else -> LiveChatUtil.log("onCallEnded: conversationId is null")
        }
    }

    /**
     * END closes the conversation. CANCEL misses it as an agent session. Every other action,
     * including MISS, REJECT and null, misses it without that flag. A null conversationId only
     * logs and reports no result.
     */
    private suspend fun handleNonChatCallEnd(callAction: CallAction?, conversationId: String?, closeChatCallback: ApiResponseCallback<String>) {
        if (conversationId != null) {
            when (callAction) {
                CallAction.END -> closeChat(conversationId, closeChatCallback)
                CallAction.CANCEL -> {
                    val result = missConversationUseCase.invoke(conversationId, isAgentSession = true)
                    if (!result.isSuccess) {
                        // A null error maps to GeneralError. The error is only used, however,
                        // after the checkNotNull on the next statement.
                        val errorData = result.error?.let {
                            SalesIQErrorEntity.getErrorData(it, SalesIQErrorEntity.Module.Conversations)
                        } ?: SalesIQErrorEntity.GeneralError
                        val error = checkNotNull(result.error)

                        when (errorData) {
                            // If the conversation is already connected it cannot be missed, so it
                            // is closed instead. Any other failure is published as a CANCEL action
                            // error.
                            SalesIQErrorEntity.Conversations.ConnectedChatCannotBeMissed -> closeChat(conversationId, closeChatCallback)
                            else -> MobilistenCallsApisHelper.updateCallError(CallError.ActionFailed(SalesIQCallAction.CANCEL, error.message))
                        }
                    }

                    // Runs after any fallback close. In that case the result callback first
                    // receives the close outcome, then this failed miss result.
                    invokeEndChatCallResultCallbackIfNeeded(result, conversationId)
                }

                else -> {
                    // This plain miss has no agent-session flag. Its failures are published as
                    // MISS action errors, not CANCEL.
                    val result = missConversationUseCase.invoke(conversationId)
                    if (!result.isSuccess) {
                        val errorData = result.error?.let {
                            SalesIQErrorEntity.getErrorData(it, SalesIQErrorEntity.Module.Conversations)
                        } ?: SalesIQErrorEntity.GeneralError
                        val error = checkNotNull(result.error)

                        when (errorData) {
                            SalesIQErrorEntity.Conversations.ConnectedChatCannotBeMissed -> closeChat(conversationId, closeChatCallback)
                            else -> MobilistenCallsApisHelper.updateCallError(CallError.ActionFailed(SalesIQCallAction.MISS, error.message))
                        }
                    }

                    invokeEndChatCallResultCallbackIfNeeded(result, conversationId)
                }
            }
        } else {
            LiveChatUtil.log("onCallEnded: conversationId is null")
        }
    }

    /**
     * Blocks the caller until CloseChat reports through any of its three callbacks. Every callback
     * is forwarded to closeChatCallback.
     */
    private suspend fun closeChat(conversationId: String?, closeChatCallback: ApiResponseCallback<String>) {
        // Forwards the close chat outcome to the given callback and resumes once the request finishes
        suspendCoroutine<Unit> { cont ->
            var isResumed = false
            CloseChat().request(conversationId, object : ApiResponseCallback<String> {
                override fun onSuccess(conversationID: String?) {
                    closeChatCallback.onSuccess(conversationID)
                    if (!isResumed) { isResumed = true; cont.resume(Unit) }
                }

                override fun onError(chatId: String?, errorCode: Int, errorMessage: String?) {
                    closeChatCallback.onError(chatId, errorCode, errorMessage)
                    if (!isResumed) { isResumed = true; cont.resume(Unit) }
                }

                override fun onComplete() {
                    closeChatCallback.onComplete()
                    if (!isResumed) { isResumed = true; cont.resume(Unit) }
                }
            })
        }
    }

    /**
     * END and every other action, including a null one, go to the server unchanged with the
     * helper's current conversation id. Without a mediaId, no request is made and no result is
     * reported.
     */
    private suspend fun handleRegularCallEnd(action: CallAction?, conversationId: String?, mediaId: String?) {
        when (action) {
            CallAction.END -> {
                if (mediaId != null) {
                    val endResult = updateCallActionUseCase.invoke(
                        action = CallAction.END,
                        conversationId = ZSIQAVCallHelper.getCurrentCallConversationId(),
                        mediaId = mediaId
                    )
                    invokeEndCallResultCallbackIfNeeded(endResult, conversationId)
                }
            }

            else -> {
                if (mediaId != null) {
                    val otherResult = updateCallActionUseCase.invoke(
                        action = action,
                        conversationId = ZSIQAVCallHelper.getCurrentCallConversationId(),
                        mediaId = mediaId
                    )
                    invokeEndCallResultCallbackIfNeeded(otherResult, conversationId)
                }
            }
        }
    }

    /**
     * Only END, CANCEL, MISS and REJECT produce an entry. For example, REJECT on a direct call
     * with mediaId "m1" and conversation "c1" logs AudioReject with is_direct_call=true and
     * conversation_id "c1". Error fields are added only when a throwable is given.
     */
    private fun updateCallActivity(callAction: CallAction?, mediaId: String?, isDirectCall: Boolean, conversationId: String?, throwable: Throwable?) {
        val mediaAction = when (callAction) {
            CallAction.END -> MediaAction.AudioEnd
            CallAction.CANCEL -> MediaAction.AudioCancel
            CallAction.MISS -> MediaAction.AudioMiss
            CallAction.REJECT -> MediaAction.AudioReject
            else -> {
                LiveChatUtil.log("onCallEnded: callAction is null")
                null
            }
        }

        if (mediaAction != null && mediaId != null) {
            ZSIQAVCallHelper.updateCurrentCallActivity(
                action = mediaAction,
                mediaId = mediaId,
                additionalData = JsonObject().apply {
                    addProperty("is_direct_call", isDirectCall)
                    conversationId?.let { addProperty("conversation_id", it) }
                    throwable?.let {
                        addProperty("error_message", it.message)
                        addProperty("error_stack_trace", it.stackTraceToString())
                    }
                }
            )
        }
    }

    /**
     * The invitation is cleared only when the ended call is the cached invitation and the action
     * is MISS. A null mediaId matches a null cached id as well.
     */
    private fun resetCallState(callAction: CallAction?, mediaId: String?, conversationId: String?) {
        if (SalesIQCache.instance.callInvitationMediaId == mediaId && callAction == CallAction.MISS) {
            ZSIQAVCallHelper.updateCurrentCallActivity(
                action = MediaAction.AudioInvitationCleared,
                mediaId = mediaId
            )
        }
        // The state-change callback is sent with a null CallState and the ending action, and only
        // when the call had a conversation.
        if (conversationId != null) {
            MobilistenCallsApiImpl.sendCallStateChangeCallback(null, callAction)
        }
        // These four fields are cleared after every ending, whatever its action or outcome, so the
        // next call starts from a clean outgoing-UI state.
        SalesIQCache.instance.callInvitationMediaId = null
        SalesIQCache.instance.isOutgoingCallUIShown = false
        SalesIQCache.instance.isOutgoingCallUICleared = false
        SalesIQCache.instance.waitingForOutgoingCallUI = false
    }

    /**
     * A success is reported only when isSuccess is true and the conversation exists locally.
     * Otherwise a present code and message produce a DynamicError, and anything else produces
     * UnknownError. For example, a successful END for a conversation "c1" that is not stored
     * locally, with no error, is reported as an UnknownError failure. It is internal so the
     * close-chat callback object can call it.
     */
    internal fun invokeEndCallResultCallbackIfNeeded(
        isSuccess: Boolean,
        conversationId: String? = null,
        errorCode: Int? = null,
        errorMessage: String? = null
    ) {
        val chat = conversationId?.let { conversationsLocalDataSource.getChatFromConversationId(it) }
        val result = when {
            isSuccess && chat != null -> SalesIQUiResult.success(ConversationsHelper.mapToSalesIQConversation(chat))
            (errorCode != null && errorMessage != null) -> SalesIQUiResult.failure(SalesIQError.DynamicError(errorCode, errorMessage))
            else -> SalesIQUiResult.failure(SalesIQError.UnknownError)
        }
        ZSIQAVCallHelper.invokeEndCallResultCallback(result)
    }

    /**
     * Adapts a conversation use-case result by passing on its success flag and error code and
     * message.
     */
    private fun invokeEndChatCallResultCallbackIfNeeded(result: SalesIQResult<Unit>, conversationId: String? = null) {
        invokeEndCallResultCallbackIfNeeded(
            isSuccess = result.isSuccess,
            conversationId = conversationId,
            errorCode = result.error?.code,
            errorMessage = result.error?.message
        )
    }

    /**
     * Same adaptation for media-action results. Any MediaResponse payload is dropped; only success
     * and error matter.
     */
    private fun invokeEndCallResultCallbackIfNeeded(result: SalesIQResult<MediaResponse>, conversationId: String? = null) {
        invokeEndCallResultCallbackIfNeeded(
            isSuccess = result.isSuccess,
            conversationId = conversationId,
            errorCode = result.error?.code,
            errorMessage = result.error?.message
        )
    }

    /**
     * The current activity is captured before the coroutine starts, so the screen present at the
     * tap is used. A null conversationId opens the conversation list. The context argument is only
     * logged.
     */
    override fun onReplyMessageAction(context: Context, conversationId: String?, mediaId: String?, message: String?) {
        Log.d(TAG, "onReplyMessageAction: $context $message $conversationId $mediaId")

        val currentActivity = SalesIQApplicationManager.getCurrentActivity()
        if (conversationId != null) {
            applicationScope.launch {
                // Only chat conversations are opened directly; others fall back to the conversation list
                var replyConversationId: String? = conversationId
                val chat = conversationsLocalDataSource.getChatFromConversationId(conversationId)
                if (chat?.type != SalesIQChat.Type.Chat) {
                    replyConversationId = null
                }
                // The original chat is still passed, so a reply message can be sent even when the
                // list opens instead of that conversation.
                handleReplyMessageAction(currentActivity, replyConversationId, chat, message)
            }
        } else {
            ConversationsHelper.open(currentActivity, null, true)
        }
    }

    /**
     * Inspects the previous activity, not the current one. An open ChatActivity showing a
     * different chid is finished and reopened on the target. Either way, a broadcast asks the chat
     * window to show the keyboard. Without a ChatActivity, the target opens only if a current
     * activity exists.
     */
    private suspend fun handleReplyMessageAction(currentActivity: Activity?, conversationId: String?, chat: SalesIQChat?, message: String?) {
        val previousActivity = SalesIQActivitiesManager.getInstance().previousActivity
        if (previousActivity is ChatActivity) {
            val chatId = previousActivity.chatId ?: previousActivity.salesIQChat?.chid
            if (chatId != chat?.chid) {
                previousActivity.finish()
                ConversationsHelper.open(currentActivity, conversationId, true)
            }
            val broadCastIntent = Intent("receivelivechat").apply {
                putExtra("message", "show_keyboard_in_chat_window")
            }
            LocalBroadcastManager.getInstance(application).sendBroadcast(broadCastIntent)
        } else {
            currentActivity?.let {
                ConversationsHelper.open(it, conversationId, true)
            }
        }

        // A null or empty message skips sending, so opening the chat is the only effect.
        if (message?.isNotEmpty() == true) {
            sendReplyMessageIfPossible(chat, message)
        }
    }

    /**
     * A single server-time string serves as both the message id and the chat time. Sending also
     * needs a visitor id, so a chat without one sends nothing.
     */
    private suspend fun sendReplyMessageIfPossible(chat: SalesIQChat?, message: String?) {
        if (chat != null) {
            val time = LDChatConfig.getServerTime().toString()
            val visitorId = chat.visitorid

            if (message.isNotNullAndEmpty() && visitorId != null) {
                sendMessageUseCase.invoke(
                    id = chat.convID,
                    accountName = chat.chid,
                    visitorId = visitorId,
                    messageId = time,
                    chatTime = time,
                    chatMessage = message,
                )
            }
        } else {
            LiveChatUtil.log("onReplyMessageAction: chat is null")
        }
    }

    /**
     * A dialog appears only when a message is produced. Recording consent, direct-call-end alerts
     * and unmatched permission data are resolved without one.
     */
    override fun showAlertDialog(context: Context, alertDialogType: AlertDialogType, data: Any?, listener: ZSIQEventCompletionListener<Boolean>) {
        Log.d(TAG, "showPermissionDialog: $alertDialogType $data")

        val themedContext = ContextThemeWrapper(context, ZohoSalesIQ.getStyleForCurrentThemeMode())
        val permissionMessage = getAlertDialogMessage(alertDialogType, data, themedContext, listener)

        permissionMessage?.let {
            displayAlertDialog(themedContext, it, alertDialogType, listener)
        }
    }

    /**
     * CALL builds text from the requested permissions. RECORDING_CONSENT and DIRECT_CALL_END_ALERT
     * answer the listener themselves and return null. Every other type, including null, gets the
     * floating-window text.
     */
    private fun getAlertDialogMessage(alertDialogType: AlertDialogType?, data: Any?, context: Context, listener: ZSIQEventCompletionListener<Boolean>): String? {
        return when (alertDialogType) {
            AlertDialogType.CALL -> getCallPermissionMessage(data, context, listener)
            AlertDialogType.RECORDING_CONSENT -> {
                ZSIQAVCallHelper.showCallRecordingConsentIfNeeded(context) { isAccepted ->
                    listener.onResult(isAccepted)
                }
                null
            }

            AlertDialogType.DIRECT_CALL_END_ALERT -> {
                listener.onResult(true)
                null
            }

            else -> context.getString(R.string.siq_permission_call_floating_window)
        }
    }

    /**
     * For example, [RECORD_AUDIO, BLUETOOTH_CONNECT] yields the combined text, [RECORD_AUDIO] the
     * audio text, and [CAMERA] logs and answers false. Data that is not a list returns null
     * without calling the listener.
     */
    private fun getCallPermissionMessage(data: Any?, context: Context, listener: ZSIQEventCompletionListener<Boolean>): String? {
        if (data is List<*>) {
            return when {
                data.contains(Manifest.permission.RECORD_AUDIO) && data.contains(Manifest.permission.BLUETOOTH_CONNECT) -> {
                    context.getString(R.string.siq_permission_call_record_audio_and_bluetooth_connect)
                }

                data.contains(Manifest.permission.RECORD_AUDIO) -> {
                    context.getString(R.string.siq_permission_call_record_audio)
                }

                data.contains(Manifest.permission.BLUETOOTH_CONNECT) -> {
                    context.getString(R.string.siq_permission_call_bluetooth_connect)
                }

                else -> {
                    LiveChatUtil.log("Calls: Permission not found")
                    listener.onResult(false)
                    null
                }
            }
        }
        return null
    }

    /**
     * The positive handler runs before the dialog is dismissed. The negative button only reports
     * false to the listener. Both buttons take the theme's accent colour from the themed context.
     */
    private fun displayAlertDialog(context: Context, message: String, alertDialogType: AlertDialogType?, listener: ZSIQEventCompletionListener<Boolean>) {
        MobilistenAlertDialog.display(
            context = context,
            title = null,
            message = message,
            topButtonText = context.getString(R.string.livechat_permission_positive),
            topButtonClickListener = { dialog, _ ->
                handlePositiveButtonClick(context, alertDialogType, listener)
                dialog.dismiss()
            },
            topButtonColor = context.getColorAttribute(colorAttributeId = androidx.appcompat.R.attr.colorAccent),
            bottomButtonText = context.getString(R.string.siq_permission_negative_button_text),
            bottomButtonClickListener = { _, _ -> listener.onResult(false) },
            bottomButtonColor = context.getColorAttribute(colorAttributeId = androidx.appcompat.R.attr.colorAccent),
            isMessage = false
        )
    }

    /**
     * CALL opens this app's details settings. A new-task flag is set because the context may not
     * be an activity. The microphone status is then logged, reflecting the permission state at the
     * moment settings is launched.
     */
    private fun handlePositiveButtonClick(context: Context, alertDialogType: AlertDialogType?, listener: ZSIQEventCompletionListener<Boolean>) {
        when (alertDialogType) {
            AlertDialogType.CALL -> {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", context.packageName, null)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
                updateMediaPermissionsActivity(context)
                listener.onResult(true)
            }

            // Opens the overlay-permission screen for this package and reports true at once,
            // without waiting for the user's choice.
            AlertDialogType.DISPLAY_OVER_OTHER_APP -> {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    android.net.Uri.parse("package:" + context.packageName)
                )
                context.startActivity(intent)
                listener.onResult(true)
            }

            // Consent is shown through the helper, and the listener gets the user's answer rather
            // than an immediate true.
            AlertDialogType.RECORDING_CONSENT -> {
                ZSIQAVCallHelper.showCallRecordingConsentIfNeeded(context) { isAccepted ->
                    listener.onResult(isAccepted)
                }
            }

            AlertDialogType.DIRECT_CALL_END_ALERT -> {
                listener.onResult(true)
            }

            else -> {
            }
        }
    }

    /**
     * Does nothing when the package name is unavailable. Only RECORD_AUDIO is checked, and its
     * grant state becomes an allowed or blocked activity entry.
     */
    private fun updateMediaPermissionsActivity(context: Context) {
        val packageName = MobilistenUtil.getPackageName()

        if (packageName != null) {
            val permissions = listOf(Manifest.permission.RECORD_AUDIO)

            for (permission in permissions) {
                when (permission) {
                    Manifest.permission.RECORD_AUDIO -> {
                        val isPermissionGranted = context.packageManager?.checkPermission(
                            Manifest.permission.RECORD_AUDIO,
                            packageName
                        ) == PackageManager.PERMISSION_GRANTED

                        if (isPermissionGranted) {
                            ZSIQAVCallHelper.updateCurrentCallActivity(action = MediaAction.AudioMicPermissionAllowed)
                        } else {
                            ZSIQAVCallHelper.updateCurrentCallActivity(action = MediaAction.AudioMicPermissionBlocked)
                        }
                    }

                    else -> LiveChatUtil.log("Calls: Permission not found(positive_button)")
                }
            }
        }
    }

    /**
     * When a local chat exists, it clears that chat's expiry, reloads it, and broadcasts its ids
     * so chat screens refresh. It then starts a direct call or an RTCP-SDK call with the reloaded
     * chat, which may be null.
     */
    override suspend fun onReInitiateCall(isDirectCall: Boolean, conversationId: String?) {
        super.onReInitiateCall(isDirectCall, conversationId)
        var chat = conversationsLocalDataSource.getChatFromConversationId(conversationId)
        val chat_id: String? = chat?.chid

        if (chat_id != null) {
            updateConversationUseCase.invoke(
                chatId = chat_id,
                isInvalidConversation = null,
                chatExpiryTime = 0,
                expiryIn = 0
            )

            // The reloaded chat replaces the local copy, so later steps see null if the reload
            // finds nothing.
            chat = withContext(Dispatchers.IO) {
                LiveChatUtil.getChat(chat?.chid)
            }

            val intent: Intent = Intent("receivelivechat")

            // chid is sent under both the "chid" and "chat_id" keys.
            chat?.chid?.let { chid ->
                intent.putExtra("chid", chid)
                intent.putExtra("chat_id", chid)
            }

            val convId: String? = chat?.convID

            if (convId != null) {
                intent.putExtra("acknowledgement_key", convId)
            }

            LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
        }

        // A direct call starts from the chat's conversation and department ids. The department
        // also decides the brand call-app status.
        if (isDirectCall) {
            val conversationIdFromChat = chat?.convID
            val deptId = chat?.deptid
            val brandAppStatus = BrandHelper.getCallAppStatus(chat?.deptid)
            ZSIQAVCallHelper.startCallWithSalesIQ(conversationIdFromChat, null, deptId, brandAppStatus, true)
        } else {
            val result = ZSIQAVCallHelper.initiateCallWithSalesIQRtcpSDK(application = application, salesIQChat = chat, isPreview = false)

            // On success, the SDK listener is handed to the call use case. checkNotNull throws
            // IllegalStateException when the chat or its visitor id is missing.
            if (result.isSuccess) {
                val listener = result.data
                val visitorId = chat?.visitorid
                val agentName = chat?.attenderName
                initiateCallUseCase.invoke(
                    visitorID = checkNotNull(visitorId),
                    agentName = agentName,
                    avCallListener = listener
                )
            } else if (!result.isSuccess && checkNotNull(result.error) == SalesIQError.NoInternet) {
                val message = application.getString(R.string.livechat_common_nointernet)
                ZSIQAVCallHelper.updateInfoMessage(message)
            }
        }
    }

    /**
     * Three independent effects follow. The state callback is posted on the main scope, a 20 ms
     * vibration plays on CONNECTED or RECONNECTING when an application exists, and a refresh
     * broadcast goes out from the application scope.
     */
    override fun onStateChange(callState: CallState) {
        super.onStateChange(callState)

        LiveChatUtil.log("onStateChange: $callState")

        MobilistenCoroutine.applicationMainScope.launch {
            MobilistenCallsApiImpl.sendCallStateChangeCallback(callState, null)
        }
        if (callState == CallState.CONNECTED || callState == CallState.RECONNECTING) {
            MobilistenInitProvider.application()?.let {
                it.vibrateOneShot(20L)
            }
        }

        applicationScope.launch {
            val intent = Intent("receivelivechat").apply {
                putExtra("message", "refreshchat")
                // The lookup uses the helper's current conversation id. If no chat is found, the
                // refresh is still broadcast without chid or conversation_id.
                conversationsLocalDataSource.getChatFromConversationId(ZSIQAVCallHelper.getCurrentCallConversationId())?.let { chat ->
                    putExtra("chid", chat.chid)
                    putExtra("conversation_id", chat.convID)
                }
            }
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent)
        }
    }
}
