/*
 * Applies live chat push events to local storage and to the UI. Incoming text and attachment
 * messages become Room message entities. Each is stored, updates its conversation's latest
 * message, unread count and times, may raise an in-app notification, and ends with a refresh
 * broadcast to the chat screen. Text, attachment, single bot message, edit and delete handling all
 * run under the shared newMessageAndMessageOperations mutex, so they are applied one at a time.
 * Bot replies also pass through an unlimited channel, which one processor coroutine drains to mark
 * each message as typing for its delay. The other lifecycle events are launched on the application
 * coroutine scope and return to the caller at once, and one instance is shared through
 * getInstance.
 */
package com.zoho.livechat.android.modules.conversations.data.wms.handlers

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zoho.livechat.android.NotificationService
import com.zoho.livechat.android.R
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.commonpreferences.data.local.CommonPreferencesLocalDataSource
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.data.local.MessagesLocalDataSource
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.data.repository.mapper.getMessageRoomEntity
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toDomainEntity
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toRoomEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.notifications.ui.helpers.NotificationsHelper
import com.zoho.livechat.android.modules.triggers.domain.entities.ActionType
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.utils.AudioPlayer
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.asJsonObjectSafe
import com.zoho.salesiqembed.ktx.asStringSafe
import com.zoho.salesiqembed.ktx.fromJsonSafe
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.toLongOr
import com.zoho.salesiqembed.ktx.unEscapeHtml
import com.zoho.salesiqembed.ktx.vibrate
import java.util.Hashtable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * WmsConversationsEventsHandler - Singleton WMS event processor.
 */
class WmsConversationsEventsHandler private constructor() {

    // ==================== Properties ====================

    private val conversationsLocalDataSource by lazy { ConversationsLocalDataSource() }
    /**
     * Resolved on first access through application, so reading it before MobilistenInitProvider
     * holds an application throws from that getter's non-null assertion.
     */
    private val commonPreferencesLocalDataSource by lazy { CommonPreferencesLocalDataSource.getInstance(application) }
    /**
     * Shared by every handler below for message reads and writes, including the typing flag
     * toggled by the bot queue processor.
     */
    private val messagesLocalDataSource by lazy { MessagesLocalDataSource() }
    /**
     * One Gson reused for entity mapping and for parsing the display name and meta JSON strings
     * held on message entities.
     */
    private val gson by lazy { Gson() }
    /**
     * Only updateAsLastMessage uses it, to ask whether the feedback card has expired before
     * mapping the latest message.
     */
    private val messagesRepository by lazy { MessagesRepository.getInstance(application) }

    // ==================== Helpers ====================

    private val appScope get() = MobilistenCoroutine.applicationScope

    /**
     * Prefers chid over r_chat_id: a table with both yields chid's string form, and a table with
     * neither yields null, which callers pass on to LiveChatUtil.getChatid unchanged.
     */
    private fun getWmsChatId(messageTable: Hashtable<*, *>): String? {
        return when {
            messageTable["chid"] != null -> messageTable["chid"].toString()
            messageTable["r_chat_id"] != null -> messageTable["r_chat_id"].toString()
            else -> null
        }
    }

    // ==================== Typing indicator support ====================

    private var botMessagesTypingJob: Job? = null
    /**
     * Unbounded, so send in onBotMessage never suspends while the message mutex is held; each pair
     * carries the typing delay in milliseconds and the stored message.
     */
    private val botTypingMessageQueue by lazy { Channel<Pair<Long, MessageEntity>>(Channel.UNLIMITED) }
    /**
     * The single consumer of botTypingMessageQueue; startBotQueueProcessor launches a new one only
     * when this is null or no longer active.
     */
    private var queueProcessingJob: Job? = null
    /**
     * While set, the next text message is written together with this one in a single transaction.
     * It is cleared only when that transaction succeeds, so after a failed write the pair is tried
     * again with the following text message.
     */
    private var reOpenInfoMessage: MessageEntity? = null

    /**
     * Throws if the init provider has no application yet; every lazy data source and broadcast in
     * this class depends on it.
     */
    private val application get() = MobilistenInitProvider.application()!!
    /**
     * Nullable, unlike application; handleInAppMessageNotification returns early when it is null.
     */
    private val contentResolver get() = MobilistenInitProvider.application()?.contentResolver

    // ==================== WMS Message Handlers ====================

    /**
     * Handles text message from WMS.
     */
    suspend fun onTextMessage(
        wmsChatId: String?,
        sender: String?,
        displayName: String?,
        isSecret: String?,
        message: Any?,
        messageId: String?,
        messageUID: String?,
        time: String?,
        isNewChat: Boolean?,
        addInfo: String?,
        meta: Any?,
        m: String?,
        wmsExtras: Hashtable<*, *>?
    ) {
        // Holding the shared message mutex keeps this handler from interleaving with the
        // attachment, bot, edit and delete handlers. Without it, two events could read the same
        // chat unread count and both write back the same count plus one.
        MobilistenCoroutine.MutexLock.newMessageAndMessageOperations.withLock {
            // The typing-off broadcast is sent before any parsing, so the indicator clears even
            // when no local chat is found below.
            val refreshIntent = Intent("receivelivechat").apply {
                putExtra("message", "ontyping")
                putExtra("typing", false)
            }
            LocalBroadcastManager.getInstance(application).sendBroadcast(refreshIntent)

            try {
                // The "38" entry of the addInfo JSON is read as a string and is used only as a
                // fallback key when the server chat id maps to no local chat.
                val acknowledgementKey =
                    JsonParser.parseString(addInfo).asJsonObjectSafe()?.get("38").asStringSafe()
                var chat = LiveChatUtil.getChat(LiveChatUtil.getChatid(wmsChatId))
                // Handles a message that arrives before its chat is known by the server id, by
                // locating the conversation through the acknowledgement key instead.
                if (chat == null) chat =
                    conversationsLocalDataSource.getChatFromAcknowledgementKey(acknowledgementKey)
                LiveChatUtil.log("Greetings test: $message $wmsChatId ${chat?.chid} $chat")
                // With no chat either way, the message is dropped without being stored and only
                // the launcher is refreshed.
                if (chat == null) {
                    LauncherUtil.refreshLauncher()
                    return@withLock
                }

                // Create Room entity directly from WMS data
                val messageEntity = getMessageRoomEntity(
                    wmsChatId = wmsChatId,
                    fallBackChatId = chat.chid,
                    chat = chat,
                    type = Message.Type.Text,
                    sender = sender,
                    displayName = displayName,
                    isSecret = isSecret,
                    message = message,
                    messageId = messageId,
                    messageUID = messageUID,
                    time = time,
                    isNewChat = isNewChat,
                    addInfo = addInfo,
                    meta = meta,
                    emailId = m,
                    wmsExtras = wmsExtras
                )

                // Convert to domain entity for notifications and latest message storage
                val messageEntityForLatest = messageEntity.toDomainEntity(application, gson)
                // Stays null unless the notification branch below runs, so a message that raises
                // no notification passes a null unread count to updateConversation.
                var unreadCount: Int? = null
                val pref = DeviceConfig.getPreferences()

                pref?.let {
                    // The default "id" keeps this non-null, so the branch depends on whether the
                    // stored proactive message id equals this message id, ignoring case. For
                    // example, a stored "M12" and a message id "m12" skip the notification and
                    // leave the stored id in place.
                    val chatId = it.getString("proactive_received_msgid", "id")
                    val canShowInAppNotification =
                        canShowInAppNotification(messageEntity, chat)
                    if (canShowInAppNotification && chatId != null && !chatId.equals(
                            messageEntity.messageId,
                            ignoreCase = true
                        )
                    ) {
                        val messageContent =
                            messageEntityForLatest.content?.unEscapeHtml() ?: ""
                        handleInAppMessageNotification(
                            messageEntity,
                            messageContent,
                            getNotificationPayloadTable(
                                message = message,
                                displayName = displayName,
                                sender = sender,
                                addInfo = addInfo,
                                meta = meta,
                                chid = wmsChatId,
                                msguid = messageUID,
                                lastMessageId = wmsExtras?.get("lmsguid")?.toString()
                            )
                        )
                        // Unread counting is skipped for chat statuses 3 and 4. Otherwise an agent
                        // message raises a count of 2 to 3, while a message from the visitor's own
                        // WMS id resets it to 0; the badge is raised by one in both cases.
                        if (chat.status != 4 && chat.status != 3) {
                            unreadCount =
                                if (messageEntity.sender != commonPreferencesLocalDataSource.visitorWmsId) {
                                    chat.unreadCount + 1
                                } else {
                                    0
                                }
                            LiveChatUtil.updateBadgeListener(NotificationsHelper.getBadgeCount() + 1)
                        }
                        // The stored proactive id is removed once a notification has gone out for
                        // a different message, so it can suppress at most the one matching message
                        // afterwards.
                        with(it.edit()) {
                            remove("proactive_received_msgid")
                            apply()
                        }
                    }
                }

                // Update database
                if (reOpenInfoMessage == null) {
                    // No pending reopen info message, so the text message is written on its own.
                    messagesLocalDataSource.updateMessage(messageEntity)
                } else {
                    // Writes the pending reopen info message and this message in one transaction,
                    // so neither is stored without the other.
                    val result = messagesLocalDataSource.updateMessagesWithTransaction(
                        reOpenInfoMessage!!,
                        messageEntity
                    )
                    if (result.isSuccess()) reOpenInfoMessage = null
                }

                // Update conversation
                chat.chid?.let {
                    // Queue position and average response time are passed as 0, alongside the new
                    // server time, latest message and unread count.
                    conversationsLocalDataSource.updateConversation(
                        it,
                        messageEntity.time.serverTime,
                        unreadCount = unreadCount,
                        latestMessage = messageEntityForLatest,
                        queuePosition = 0L,
                        averageResponseTime = 0L
                    )
                }

                // Also sends the endchattimer broadcast, keyed by the local chat id with no
                // acknowledgement key.
                sendRefreshBroadCast(chid = chat.chid, includeChatTimerEnd = true)
            } catch (t: Throwable) {
                // Any failure above is logged and swallowed, and the launcher refresh below still
                // runs, so one bad payload cannot stop later events from being handled.
                LiveChatUtil.log(t)
            }
            LauncherUtil.refreshLauncher()
        }
    }

    /**
     * Handles attachment message from WMS.
     */
    suspend fun onAttachmentMessage(
        wmsChatId: String?,
        sender: String?,
        displayName: String?,
        message: Any?,
        messageId: String?,
        messageUID: String?,
        time: String?,
        addInfo: String?,
        meta: Any?,
        m: String?,
        wmsExtras: Hashtable<*, *>?
    ) {
        MobilistenCoroutine.MutexLock.newMessageAndMessageOperations.withLock {
            LiveChatUtil.log("WmsDelay, onAttachmentMessage released inside lock")

            // No acknowledgement-key fallback here: when the server id maps to no local chat,
            // nothing is stored and only the launcher is refreshed.
            val chid = LiveChatUtil.getChatid(wmsChatId)
            val chat = LiveChatUtil.getChat(chid)

            // Create Room entity directly from WMS data
            val messageEntity = getMessageRoomEntity(
                wmsChatId = wmsChatId,
                fallBackChatId = chid,
                chat = chat,
                type = null,
                sender = sender,
                displayName = displayName,
                isSecret = "false",
                message = message,
                messageId = messageId,
                messageUID = messageUID,
                time = time,
                isNewChat = false,
                addInfo = addInfo,
                meta = meta,
                emailId = m,
                wmsExtras = wmsExtras
            )

            // Update conversation unread count and last message
            chat?.let { chatObj ->
                val unreadCount = if (messageEntity.sender?.startsWith("$") == false) {
                    // Only a non-null sender without a "$" prefix counts as unread. A "$" sender,
                    // or a null one (null compared to false is false), leaves the count null and
                    // the badge untouched.
                    val count = chatObj.unreadCount + 1
                    LiveChatUtil.updateBadgeListener(NotificationsHelper.getBadgeCount() + 1)
                    count
                } else {
                    null
                }

                // Convert to domain entity for latest message storage
                val messageEntityForLatest = messageEntity.toDomainEntity(application, gson)

                chid?.let {
                    // The conversation is updated before the notification check and before the
                    // message row is written.
                    conversationsLocalDataSource.updateConversation(
                        it,
                        messageEntity.time.serverTime,
                        unreadCount = unreadCount,
                        latestMessage = messageEntityForLatest,
                        queuePosition = 0L,
                        averageResponseTime = 0L
                    )
                }

                // Handle notification (parse displayName from JSON)
                val displayNameObject =
                    gson.fromJsonSafe(messageEntity.displayName, Message.DisplayName::class.java)
                // Runs before updateMessage below, so the existence check inside can only see a
                // row from an earlier event for the same message id.
                if (canShowInAppNotification(messageEntity, chatObj)) {
                    // Determine notification text based on message type
                    val notificationText = when (messageEntityForLatest.messageType) {
                        // The notification text follows the mapped domain type: Image and Video
                        // get their own strings, and every other type, Audio included, uses the
                        // shared-file string, each filled with the sender's display name text.
                        Message.Type.Image -> application.getString(R.string.livechat_notification_messages_shared_image, displayNameObject?.text)
                        Message.Type.Video -> application.getString(R.string.livechat_notification_messages_shared_video, displayNameObject?.text)
                        else -> application.getString(R.string.livechat_notification_messages_shared_file, displayNameObject?.text)
                    }
                    // The display name passed on is the entity's JSON string, not the raw
                    // argument, so the payload matches what was stored.
                    handleInAppMessageNotification(
                        messageEntity,
                        notificationText,
                        getNotificationPayloadTable(
                            message = message,
                            displayName = messageEntity.displayName,
                            sender = sender,
                            addInfo = addInfo,
                            meta = meta,
                            chid = wmsChatId,
                            msguid = messageUID,
                            lastMessageId = wmsExtras?.get("lmsguid")?.toString()
                        )
                    )
                }

                // Update database
                messagesLocalDataSource.updateMessage(messageEntity)

                // Refresh UI
                sendRefreshBroadCast(chid = chid, includeChatTimerEnd = true)
            }
            // Runs whether or not a local chat was found.
            LauncherUtil.refreshLauncher()
        }
    }

    /**
     * Builds notification payload table.
     */
    private fun getNotificationPayloadTable(
        message: Any?,
        displayName: String?,
        sender: String?,
        addInfo: String?,
        meta: Any?,
        chid: String?,
        msguid: String?,
        lastMessageId: String?,
    ): Hashtable<String, Any?> {
        // A Hashtable rejects null values, so each field is added only when present; an event
        // without a last message id simply has no lmsguid key.
        return Hashtable<String, Any?>().apply {
            if (message != null) put("msg", message)
            if (addInfo != null) put("addInfo", addInfo)
            if (displayName != null) put("dname", displayName)
            if (meta != null) put("meta", meta)
            if (chid != null) put("chid", chid)
            if (sender != null) put("sender", sender)
            if (lastMessageId != null) put("lmsguid", lastMessageId)
            if (msguid != null) put("msguid", msguid)
        }
    }

    // ==================== Bot Message Handling ====================

    /**
     * Handles bot messages from WMS.
     */
    @JvmOverloads
    fun onBotMessages(
        messageTables: List<Map<String, Any?>>,
        wmsChatId: String? = null,
        chatId: String? = null,
        isTrigger: Boolean = false,
        actionType: ActionType? = null,
        isInvokedFromCancellation: Boolean = false,
        onCompletion: (() -> Unit)? = null
    ) {
        // Cancelling the previous batch fires that job's completion handler with a cancellation
        // cause, so its completion step still runs for the older messages.
        botMessagesTypingJob?.cancel()
        // A mutable box shared by the processing job and its completion step, so the completion
        // step sees any count the processing step records.
        val unReadCountWhenInvoked = Ref.IntRef()
        val newJob = appScope.launch {
            processBotMessages(
                messageTables,
                wmsChatId,
                chatId,
                isTrigger,
                actionType,
                isInvokedFromCancellation,
                onCompletion,
                unReadCountWhenInvoked
            )
        }
        // A call made from cancellation is neither tracked nor given a completion handler, so a
        // later call cannot cancel it and no second completion step is launched for it.
        if (!isInvokedFromCancellation) {
            botMessagesTypingJob = newJob
            // The handler gets null on normal completion and the cause otherwise. It is not a
            // suspending context, so the suspending completion step is launched as a new
            // coroutine.
            botMessagesTypingJob?.invokeOnCompletion {
                appScope.launch {
                    onBotMessagesCompleted(
                        it,
                        chatId,
                        messageTables,
                        wmsChatId,
                        isTrigger,
                        onCompletion,
                        unReadCountWhenInvoked
                    )
                }
            }
        }
    }

    /**
     * Runs inside the job that onBotMessages launches and tracks, and receives the same IntRef
     * that is later handed to onBotMessagesCompleted.
     */
    private suspend fun processBotMessages(
        messageTables: List<Map<String, Any?>>,
        wmsChatId: String?,
        chatId: String?,
        isTrigger: Boolean,
        actionType: ActionType?,
        isInvokedFromCancellation: Boolean,
        onCompletion: (() -> Unit)?,
        unReadCountWhenInvoked: Ref.IntRef
    ) {

    }

    /**
     * Launched from the tracked job's completion handler, with that job's cause as it, null when
     * processing ran to the end.
     */
    private suspend fun onBotMessagesCompleted(
        it: Throwable?,
        chatId: String?,
        messageTables: List<Map<String, Any?>>,
        wmsChatId: String?,
        isTrigger: Boolean,
        onCompletion: (() -> Unit)?,
        unReadCountWhenInvoked: Ref.IntRef
    ) {
    }

    /**
     * Handles single bot message from WMS.
     */
    @Suppress("Unused")
    suspend fun onBotMessage(
        wmsChatId: String?,
        sender: String?,
        displayName: String?,
        isSecret: String?,
        message: Any?,
        messageId: String?,
        messageUID: String?,
        time: String?,
        isNewChat: Boolean?,
        addInfo: String?,
        meta: Any?,
        m: String?,
        wmsExtras: Hashtable<*, *>?
    ) {
        // Shares the message mutex with the text and attachment handlers, so a bot message cannot
        // be stored between their read and write of the same chat.
        MobilistenCoroutine.MutexLock.newMessageAndMessageOperations.withLock {
            // Chat lookup matches onTextMessage: server chat id first, then the "38"
            // acknowledgement key from addInfo, except that a missing chat still lets the message
            // be stored with a null fallback id.
            val acknowledgementKey =
                JsonParser.parseString(addInfo).asJsonObjectSafe()?.get("38").asStringSafe()
            val chat = LiveChatUtil.getChat(LiveChatUtil.getChatid(wmsChatId))
                ?: conversationsLocalDataSource.getChatFromAcknowledgementKey(acknowledgementKey)

            // Create Room entity directly from WMS data
            val messageEntity = getMessageRoomEntity(
                wmsChatId = wmsChatId,
                fallBackChatId = chat?.chid,
                chat = chat,
                type = null,
                sender = sender,
                displayName = displayName,
                isSecret = isSecret,
                message = message,
                messageId = messageId,
                messageUID = messageUID,
                time = time,
                isNewChat = isNewChat,
                addInfo = addInfo,
                meta = meta,
                emailId = m,
                wmsExtras = wmsExtras
            ).copy(isTyping = false)
            // Skip messages that are already stored
            val isAlreadyAvailable =
                messagesLocalDataSource.isMessageExists(messageEntity.chatId, messageEntity.messageId)
            // A message id already stored for the chat returns early, so a redelivered bot message
            // is neither written again nor queued for a second typing animation.
            if (isAlreadyAvailable.data == true) return@withLock
            // The entity is stored with isTyping false; the queue processor sets the typing flag
            // and later clears it.
            messagesLocalDataSource.updateMessage(messageEntity)

            // Check for typing indicator
            val typingSeconds = gson.fromJsonSafe(messageEntity.meta, Message.Meta::class.java)?.typingDelay ?: DefaultBotTypingSeconds
            // Seconds become milliseconds: a meta typingDelay of 5 queues 5000, and missing or
            // unparsable meta falls back to 3 seconds, which is 3000.
            botTypingMessageQueue.send(typingSeconds * 1000 to messageEntity)
            // Called after every send, and returns at once when the processor is already running,
            // so at most one consumer drains the queue through this path.
            startBotQueueProcessor()
        }
    }

    /**
     * Public so other code can restart draining. A job that is still active is left alone; only a
     * missing or finished job is replaced.
     */
    fun startBotQueueProcessor() {
        queueProcessingJob?.let {
            if (it.isActive) return
        }
        // Messages are handled strictly one after another, so delays add up. Two queued 3000 ms
        // messages keep the second in typing state until about 6 seconds after the first began.
        // The loop suspends on an empty channel, so the job stays active while idle.
        queueProcessingJob = appScope.launch {
            // Marks each queued message as typing for its delay, then clears the typing status
            for ((delayVal, msg) in botTypingMessageQueue) {
                // Typing is switched on only when the message reaches the head of the queue, not
                // when it is stored.
                messagesLocalDataSource.updateMessageTypingStatus(msg.chatId, msg.messageId, true)
                delay(delayVal)
                // Null rather than false is written once the delay has passed.
                messagesLocalDataSource.updateMessageTypingStatus(msg.chatId, msg.messageId, null)
            }
        }
    }

    // ==================== Chat Lifecycle Events ====================

    /**
     * Handles new chat creation from WMS.
     */
    fun onNewChat(chatHashTable: Hashtable<String, Any?>?) {
        // Returns at once; the work runs later on the application scope and does not take the
        // message mutex here, and any exception it throws does not reach the caller.
        appScope.launch {
            processNewChat(chatHashTable)
        }
    }

    private suspend fun processNewChat(chatHashTable: Hashtable<String, Any?>?) {
    }

    /**
     * Handles chat pickup by support representative.
     */
    fun onChatPickup(messageTable: Hashtable<String, Any?>) {
        // Same pattern as onNewChat: launched on the application scope, with no result or
        // exception returned to the caller.
        appScope.launch {
            processChatPickup(messageTable)
        }
    }

    private suspend fun processChatPickup(messageTable: Hashtable<String, Any?>) {
    }

    /**
     * Handles chat missed event.
     */
    fun onChatMissed(messageTable: Hashtable<String, Any?>) {
        // Launched on the application scope; this public overload takes the raw table, unlike the
        // private onChatMissed below, which takes a chat id and a parsed message.
        appScope.launch {
            processChatMissed(messageTable)
        }
    }

    private suspend fun processChatMissed(messageTable: Hashtable<String, Any?>) {
    }

    /**
     * Handles chat joined event.
     */
    fun onChatJoined(messageTable: Hashtable<String, Any?>) {
        appScope.launch {
            processChatJoined(messageTable)
        }
    }

    private suspend fun processChatJoined(messageTable: Hashtable<String, Any?>) {
    }

    /**
     * Handles conversation transfer event.
     */
    fun onConversationTransferred(messageTable: Hashtable<String, Any?>) {
        appScope.launch {
            processConversationTransferred(messageTable)
        }
    }

    private suspend fun processConversationTransferred(messageTable: Hashtable<String, Any?>) {
    }

    /**
     * Handles info messages (operation-based messages).
     */
    fun onInfoMessage(messageTable: Hashtable<String, Any?>, wmsChatId: String?) {
        // The argument order is swapped when handing off: the chat id comes first for
        // processInfoMessage.
        appScope.launch {
            processInfoMessage(wmsChatId, messageTable)
        }
    }

    private suspend fun processInfoMessage(wmsChatId: String?, messageTable: Hashtable<String, Any?>) {
    }

    /**
     * Updates the conversation for a media info message, except for the end of a call.
     */
    private suspend fun onMediaInfoMessage(chat: SalesIQChat?, message: Message) {
        // Skipped only when the chat is a call and the operation is CallEnd. A CallEnd on a
        // non-call chat, or any other operation on a call chat, still raises the unread count by
        // one.
        chat?.let {
            if (it.type != SalesIQChat.Type.Call || message.infoMessage?.operation != Message.InfoMessage.Operation.CallEnd) {
                conversationsLocalDataSource.updateConversation(it.chid, message.serverTime, unreadCount = it.unreadCount + 1)
            }
        }
    }

    /**
     * A null chat is ignored; otherwise the unread count rises by one and the message server time
     * is passed as the new time.
     */
    private suspend fun onScreenSharing(chat: SalesIQChat?, message: Message) {
        chat?.let {
            conversationsLocalDataSource.updateConversation(it.chid, message.serverTime, unreadCount = it.unreadCount + 1)
        }
    }

    /**
     * The operation user is compared with the anonymous id before the status check, but the early
     * return below applies first either way.
     */
    private fun onChatReopened(chat: SalesIQChat?, message: Message, messageEntity: MessageEntity?) {
        val annonymousId = message.infoMessage?.operationUser?.id == LiveChatUtil.getAnnonID()
        // A chat already at status 2 is left untouched and no broadcast is sent.
        if (chat?.status == 2) return
        if (!annonymousId) {
            // The passed chat object is changed in memory and then written through
            // CursorUtility.syncConversation, so the caller's instance also reflects the reopen.
            chat?.status = 2
            chat?.lastmsgtime = message.serverTime
            chat?.attenderName = message.infoMessage?.operationUser?.name?.trim()
            chat?.attenderid = message.infoMessage?.operationUser?.id?.trim()
            CursorUtility.syncConversation(chat)
            // Asks for the connected-to banner and no end-timer broadcast. The banner only appears
            // when messageEntity carries a display name and this chat is the one currently open.
            sendRefreshBroadCast(
                chid = chat?.chid,
                acknowledgementKey = chat?.convID,
                messageEntity = messageEntity,
                includeChatTimerEnd = false,
                showConnectedToBanner = true,
                addStartTimer = false
            )
        }
    }

    /**
     * Only the conversation time moves; unread count and attender fields are not passed.
     */
    private suspend fun onChatMissed(chatId: String?, message: Message) {
        chatId?.let {
            conversationsLocalDataSource.updateConversation(it,message.serverTime)
        }
    }

    /**
     * A null chat passes a null unread count, so only the time, typing status and attender fields
     * are given values.
     */
    private suspend fun onTransferChat(chatId: String?, chat: SalesIQChat?, message: Message) {
        chatId?.let {
            conversationsLocalDataSource.updateConversation(
                it,
                message.serverTime,
                chatTypingStatus = false,
                unreadCount = chat?.unreadCount?.plus(1),
                attenderName = message.infoMessage?.operationUser?.name?.trim(),
                attenderid = message.infoMessage?.operationUser?.id,
                attenderImageId = message.infoMessage?.operationUser?.imageFileKey
            )
        }
    }

    /**
     * The chat monitor join mode only raises the unread count and time. Every other mode replaces
     * the attender name, id and image key instead.
     */
    private suspend fun onChatParticipantUpdate(chatId: String?, message: Message, chat: SalesIQChat?) {
        if (chatId == null) return
        if (message.infoMessage?.mode == Message.InfoMessage.Mode.ChatMonitorJoin.value) {
            conversationsLocalDataSource.updateConversation(
                chatId,
                unreadCount = chat?.unreadCount?.plus(1),
                lastMessageTime = message.serverTime
            )
            return
        }

        conversationsLocalDataSource.updateConversation(
            chatId,
            message.serverTime,
            attenderName = message.infoMessage?.operationUser?.name?.trim(),
            attenderid = message.infoMessage?.operationUser?.id,
            attenderImageId = message.infoMessage?.operationUser?.imageFileKey
        )
    }

    /**
     * Queue position and average response time are read from the top-level table first and then
     * from a nested msg table.
     */
    private suspend fun onForwardSupport(chatId: String?, messageTable: Hashtable<String, Any?>, message: Message) {
        if (chatId == null) return
        val currentPosition = messageTable["current_position"]?: onForwardSupportGetMessageTable(messageTable)?.get("current_position")
        // A value missing in both places becomes the string "null", which toLongOr turns into -1;
        // a current_position of "4" becomes 4.
        val currentPositionLong = currentPosition.toString().toLongOr(-1L)
        val averageResponsePosition = messageTable["average_response_time"]?:onForwardSupportGetMessageTable(messageTable)?.get("average_response_time")
        val averageResponsePositionLong = averageResponsePosition.toString().toLongOr(-1L)
        // Queue details are written before the conversation time is updated.
        conversationsLocalDataSource.updateChatQueueDetails(chatId,currentPositionLong,averageResponsePositionLong)
        conversationsLocalDataSource.updateConversation(chatId,message.serverTime)
    }

    /**
     * Returns the nested msg table only when msg is a Hashtable; any other type or a missing msg
     * gives null, and the safe-call chain above then yields null.
     */
    private fun onForwardSupportGetMessageTable(messageTable: Hashtable<String, Any?>): Hashtable<String, Any?>? {
        return if ((messageTable["msg"])is Hashtable<*, *>) {
            return messageTable["msg"] as? Hashtable<String, Any?>
        } else {
            null
        }
    }

    /**
     * Clears the typing status and raises the unread count by one from the passed chat; a null
     * chat gives a null count.
     */
    private suspend fun onJoinSupport(chatId: String?, chat: SalesIQChat?, message: Message) {
        chatId?.let {
            conversationsLocalDataSource.updateConversation(
                chatId = it,
                chatTypingStatus = false,
                unreadCount = chat?.unreadCount?.plus(1),
                lastMessageTime = message.serverTime,
                attenderName = message.infoMessage?.operationUser?.name?.trim(),
                attenderid = message.infoMessage?.operationUser?.id,
                attenderImageId = message.infoMessage?.operationUser?.imageFileKey
            )
        }
    }

    /**
     * Only the unread count and the time change; attender fields are kept as they were.
     */
    private suspend fun onSupportRepresentativeAdded(chatId: String?, chat: SalesIQChat?, message: Message) {
        chatId?.let {
            conversationsLocalDataSource.updateConversation(
                chatId = it,
                unreadCount = chat?.unreadCount?.plus(1),
                lastMessageTime = message .serverTime
            )
        }
    }

    /**
     * The update is keyed by message.chatId, while the re-read below uses salesIQChat.chid.
     */
    private suspend fun onChatTransferAccept(salesIQChat: SalesIQChat?, message: Message, attenderEmail: String? = null) {
        if (salesIQChat == null) return
        val chatId = message.chatId
        // Update database
        conversationsLocalDataSource.updateConversation(
            chatId,
            message.serverTime,
            chatTypingStatus = false,
            unreadCount = salesIQChat.unreadCount + 1,
            attenderName = message.infoMessage?.operationUser?.name?.trim(),
            attenderEmail = attenderEmail,
            attenderid = message.infoMessage?.operationUser?.id,
            attenderImageId = message.infoMessage?.operationUser?.imageFileKey,
            latestMessage = message,
            queuePosition = 0L,
            averageResponseTime = 0L,
            deptId = message.infoMessage?.department?.id,
            deptName = message.infoMessage?.department?.name,
        )

        // Read back after the update, so the call data built below carries the new attender and
        // department.
        val chat = conversationsLocalDataSource.getChat(salesIQChat.chid)
        val currentCallConversationId = ZSIQAVCallHelper.getCurrentCallConversationId()
        // Call user data is refreshed only when a call is active for the visitor id stored on this
        // chat.
        if (currentCallConversationId != null && currentCallConversationId == chat?.visitorid) {
            ZSIQAVCallHelper.updateUserData(
                additionalInfo = ZSIQAVCallHelper.getAdditionalInfo(
                    ConversationsHelper.getAttributes(chat?.convID),
                    chat
                )
            )
        }
    }

    /**
     * Launched on the application scope and returns at once.
     */
    fun onAppRequestLogs(messageTable: Hashtable<String, Any?>) {
        appScope.launch {
            processAppRequestLogs(messageTable)
        }
    }

    private suspend fun processAppRequestLogs(messageTable: Hashtable<String, Any?>) {
    }

    /**
     * Handles message read status from WMS.
     */
    fun onMessageRead(messageTable: Hashtable<String, Any?>) {
        // Launched on the application scope; no message mutex is taken here.
        appScope.launch {
            processMessageRead(messageTable)
        }
    }

    private suspend fun processMessageRead(messageTable: Hashtable<String, Any?>) {
    }

    fun onMessageEdited(messageTable: Hashtable<String, Any?>) {
        appScope.launch {
            // Edits take the same mutex as new messages, so an edit cannot be applied between
            // another handler's read and write of the same row.
            MobilistenCoroutine.MutexLock.newMessageAndMessageOperations.withLock {
                val wmsChatId = getWmsChatId(messageTable)
                val chid = LiveChatUtil.getChatid(wmsChatId)
                // A missing msguid becomes the string "null". Percent signs become underscores,
                // the same normalisation onMessageDeleted uses before its lookup.
                val messageUID = messageTable["msguid"].toString().replace("%", "_")
                val messageEntity = messagesLocalDataSource.getMessage(null,chid,wmsChatId,messageUID).data
                val message = messageEntity?.toDomainEntity(application, gson)

                var messageChanged = false
                // The edit payload is expected as a list whose first element is a table, which
                // itself holds a msg table with the new msg, comment and time.
                val commentArray = messageTable["msg"] as? List<*>
                val commentString = commentArray?.getOrNull(0) as Hashtable<*, *>?
                val updatedComment = commentString?.get("msg") as? Hashtable<*, *>

                // The payload is parsed before this check, but nothing is written unless both the
                // local chat and the stored message exist.
                if (chid == null || message == null) return@withLock

                // Only Text messages take new content; messageChanged is set when it differs from
                // the stored content.
                val updatedContent = if (message.messageType == Message.Type.Text) {
                    (updatedComment?.get("msg") as? String)?.also { messageChanged = it != message.content }
                } else {
                    null
                }
                // Image, Video, File and Audio messages take an edited comment instead of content.
                val isAttachment = message.messageType == Message.Type.Image ||
                        message.messageType == Message.Type.Video ||
                        message.messageType == Message.Type.File ||
                        message.messageType == Message.Type.Audio
                val updatedCommentText = if (isAttachment) {
                    updatedComment?.get("comment")?.toString()?.also { messageChanged = it != message.comment }
                } else {
                    null
                }
                // A missing edit time is stored as -1.
                val editedTime = updatedComment?.get("time")?.toString().toLongOr(-1L)

                // Update entity.
                val updatedMessage = message.copy(
                    content = updatedContent,
                    comment = updatedCommentText,
                    isEdited = true,
                    editedTime = editedTime
                )

                // Persist the edit, then notify.
                val visitorWmsId = commonPreferencesLocalDataSource.visitorWmsId
                // The edit is persisted only when the visitor WMS id is known, since toRoomEntity
                // needs it.
                if (visitorWmsId != null) {
                    val updatedMessageEntity = updatedMessage.toRoomEntity(gson, visitorWmsId)
                    messagesLocalDataSource.updateMessage(updatedMessageEntity)
                }

                // A notification is raised only for an actual change. It uses the row read before
                // this update and the raw event table, and is flagged as not a new message.
                if (messageChanged && messageEntity != null) {
                    val displayMessage = updatedMessage.content ?: updatedMessage.comment
                    handleInAppMessageNotification(
                        messageEntity,
                        displayMessage?.unEscapeHtml() ?: "",
                        messageTable,
                        false
                    )
                }
            }
        }
    }

    fun onMessageDeleted(messageTable: Hashtable<String, Any?>) {
        appScope.launch {
            // Deletes take the shared message mutex as well, keeping them ordered with new
            // messages and edits.
            MobilistenCoroutine.MutexLock.newMessageAndMessageOperations.withLock {
                val wmsChatId = getWmsChatId(messageTable)
                val chid = LiveChatUtil.getChatid(wmsChatId)
                val messageUID = messageTable["msguid"]?.toString()?.replace("%", "_")
                val messageId = messageTable["msgid"]?.toString()

                // Without a local chat id or a message UID, nothing is changed.
                if (chid == null || messageUID == null) return@withLock

                // The event time is used both as the conversation time and as the deletion time
                // below, and a missing time becomes -1.
                val messageTime = messageTable["time"].toString().toLongOr(-1L)
                // Read before the row is marked deleted, so the check below can tell whether it
                // was already deleted.
                val message = messagesLocalDataSource.getMessage(null,chid,wmsChatId,messageUID,messageId).data?.toDomainEntity(application, gson)
                conversationsLocalDataSource.updateConversation(chid,messageTime)
                // The isdeleted value is passed to the local data source as true only when its
                // string form is "true", ignoring case; anything else, including a missing key, is
                // false.
                messagesLocalDataSource.updateMessageAsDeleted(chid,messageUID,"${messageTable["isdeleted"]}".toBoolean(),messageTime)

                // Called with the raw msgid, which may be null when the event lacks it.
                AudioPlayer.onAudioMessageDeleted(messageId)

                // Skip the notification if the message was already deleted before this event.
                if (message?.isDeleted == true) return@withLock
                // Re-read after the update, so the notification entity carries the deleted flag
                // that insertPushNotification records.
                val messageEntity = messagesLocalDataSource.getMessage(null,chid,wmsChatId,messageUID,messageId).data
                messageEntity?.let {
                    handleInAppMessageNotification(
                        it,
                        application.getString(R.string.mobilisten_this_message_has_been_deleted),
                        messageTable,
                        false
                    )
                }
            }
        }
    }

    // ==================== Helper Methods ====================

    //region Helper functions

    /**
     * Handles in-app message notification for WMS messages.
     *
     * @param messageEntity The WMS message entity
     * @param displayMessage The formatted message text
     * @param rawHashData The original Hashtable from WMS (for chid/acknowledgement_key extraction)
     * @param isNewMessage Whether this is a new message (true) or an edit or deletion notification (false)
     */
    private fun handleInAppMessageNotification(
        messageEntity: MessageEntity,
        displayMessage: String,
        rawHashData: Hashtable<String, Any?>,
        isNewMessage: Boolean = true
    ) {
        // Returns without notifying when in-app notifications are off, when the message belongs to
        // the chat now open, when there is no content resolver, or when the visitor sent it.
        if (!LiveChatUtil.canShowInAppNotification() || DeviceConfig.getLiveChatID() == messageEntity.chatId || contentResolver == null || messageEntity.sender == commonPreferencesLocalDataSource.visitorWmsId) return
        // The notification row is stored first, with the edited and deleted flags taken from the
        // entity.
        CursorUtility.insertPushNotification(
            contentResolver = contentResolver!!,
            chatId = messageEntity.chatId,
            sender = messageEntity.sender,
            senderName = gson.fromJsonSafe(messageEntity.displayName, Message.DisplayName::class.java)?.text,
            messageType = ZohoLDContract.NOTTYPE.WMS,
            messageThreadUid = null,
            messageUid = messageEntity.messageUID,
            messageText = displayMessage,
            displayMessage = null,
            intentExtras = null,
            messageTime = messageEntity.time.serverTime,
            isEdited = messageEntity.isEdited == true,
            isDeleted = messageEntity.isDeleted == true
        )

        // The shown notification gets the same sender name and text as the stored row.
        NotificationService.createNotification(
            application,
            messageEntity.chatId,
            messageEntity.acknowledgementKey,
            gson.fromJsonSafe(messageEntity.displayName, Message.DisplayName::class.java)?.text,
            displayMessage,
            rawHashData.containsKey("chid").let {
                // A table without chid gets the entity's acknowledgement key added. This changes
                // the caller's table as well as the payload passed here.
                if (it) {
                    rawHashData
                } else {
                    rawHashData.put("acknowledgement_key", messageEntity.acknowledgementKey)
                    rawHashData
                }
            },
            messageEntity.time.serverTime,
            true,
            isNewMessage
        )
    }

    /**
     * Sends a refresh broadcast to the chat UI.
     * @param chid Chat ID; falls back to the chat ID of [messageEntity].
     * @param acknowledgementKey Acknowledgement key, if known.
     * @param messageEntity If new message, else null.
     * @param includeChatTimerEnd Also broadcast the chat timer end event.
     * @param showConnectedToBanner Show banner that says user has been connected to {attender}.
     * @param r_chid WMS chat ID, if known.
     * @param addStartTimer Ask the UI to start the waiting timer.
     */
    private fun sendRefreshBroadCast(
        chid: String?,
        acknowledgementKey: String? = null,
        messageEntity: MessageEntity? = null,
        includeChatTimerEnd: Boolean = false,
        showConnectedToBanner: Boolean = false,
        r_chid: String? = null,
        addStartTimer: Boolean = false
    ) {
        // Always sends refreshchat; extras are added only for values that are present.
        LocalBroadcastManager.getInstance(application)
            .sendBroadcast(Intent("receivelivechat").apply {
                putExtra("message", "refreshchat")
                if (r_chid != null) putExtra("rchid", r_chid)
                if (acknowledgementKey != null) putExtra(
                    "acknowledgement_key",
                    acknowledgementKey
                )
                (chid ?: messageEntity?.chatId)?.let {
                    // The chat id comes from chid, or from the entity when chid is null; when both
                    // are missing, no chid extra is sent.
                    putExtra("chid", it)
                }

                if (addStartTimer) {
                    putExtra("StartWaitingTimer", true)
                }

                // The banner, with a vibration, is shown only when requested, when the entity has
                // a display name, and when chid is the chat currently open.
                if (showConnectedToBanner && messageEntity?.displayName.isNotNull() && chid != null && DeviceConfig.getLiveChatID() == chid) {
                    application.vibrate(longArrayOf(0, 120, 1000, 0))
                    putExtra("show_connected_to_banner", true)
                    val agent = gson.fromJsonSafe(messageEntity?.displayName, Message.DisplayName::class.java)
                    putExtra("attender_name", agent?.text)
                }
            })
        // The second broadcast uses the chat_id key rather than chid, and puts the acknowledgement
        // key even when it is null.
        if (includeChatTimerEnd) LocalBroadcastManager.getInstance(application)
            .sendBroadcast(Intent("receivelivechat").apply {
                putExtra("chat_id", chid)
                putExtra("acknowledgement_key", acknowledgementKey)
                putExtra("message", "endchattimer")
            })
    }

    /**
     * Checks if an in-app notification can be shown for a WMS message.
     *
     * @param messageEntity The message entity to check
     * @param salesIQChat The chat conversation entity
     * @param checkIsMessageExistInDatabase Whether an already stored message blocks the notification
     * @return `true` if notification can be shown, `false` otherwise
     */
    private suspend fun canShowInAppNotification(
        messageEntity: MessageEntity,
        salesIQChat: SalesIQChat,
        checkIsMessageExistInDatabase: Boolean = true
    ): Boolean {
        // Requires a non-null sender without a "$" prefix, a chat other than the one now open, and
        // no notification already shown for this chat at this server time.
        val canShow = messageEntity.sender?.startsWith("$") == false &&
                salesIQChat.chid != DeviceConfig.getLiveChatID() &&
                !LiveChatUtil.isNotificationShown(messageEntity.chatId, messageEntity.time.serverTime)

        if (!canShow) return false

        // Callers can pass false to skip the database lookup; every call in this class keeps the
        // default true.
        if (!checkIsMessageExistInDatabase) return true

        val isMessageExist =
            messagesLocalDataSource.isMessageExists(messageEntity.chatId, messageEntity.messageId)
        // A failed lookup, where data is null, counts as not stored, so it allows the
        // notification.
        val notExistInDatabase = isMessageExist.data != true
        return notExistInDatabase
    }

    /**
     * Marks the chat as typing whenever the message is a bot message, and maps the latest message
     * with the current feedback-card expiry flag.
     */
    private suspend fun updateAsLastMessage(messageEntity: MessageEntity) {
        conversationsLocalDataSource.updateConversation(
            chatId = messageEntity.chatId,
            lastMessageTime = messageEntity.time.serverTime,
            chatTypingStatus = messageEntity.isBot,
            latestMessage = messageEntity.toDomainEntity(
                application,
                gson,
                isFeedbackCardExpired = messagesRepository.isFeedbackCardExpired()
            )
        )
        // Passes no entity, so this refresh never shows the connected-to banner; it also sends the
        // end-timer broadcast.
        sendRefreshBroadCast(
            chid = messageEntity.chatId,
            acknowledgementKey = messageEntity.acknowledgementKey,
            messageEntity = null,
            includeChatTimerEnd = true
        )
    }
    //endregion

    fun onVisitorDetailsChange(messageTable: Hashtable<String, Any?>) {
        // Launched on the application scope and returns at once.
        appScope.launch {
            processVisitorDetailsChange(messageTable)
        }
    }

    private suspend fun processVisitorDetailsChange(messageTable: Hashtable<String, Any?>) {

    }

    // ==================== Nested Types ====================

    private enum class InfoMessageModule(val value: String) {
        /**
         * Each value holds a server string; Media's is upper case while the rest are lower case.
         */
        AcceptTransfer("acctranschat"),
        AddSupportRepresentative("addsupportrep"),
        AcceptForward("acceptforward"),
        ForwardSupport("forwardsupport"),
        JoinSupport("joinsupport"),
        TransferChat("transchat"),
        ReOpen("reopen"),
        Missed("missed"),
        UpdateChatParticipant("updatechatparticipant"),
        ScreenSharing("desktopsharing"),
        Media("MEDIA")
    }

    // ==================== Singleton ====================

    companion object {
        /**
         * Created on the first getInstance call and kept for the life of the process.
         */
        private var instance: WmsConversationsEventsHandler? = null
        private val lock = Any()
        /**
         * Used when a bot message's meta has no typingDelay or fails to parse, giving a 3000 ms
         * typing period.
         */
        private const val DefaultBotTypingSeconds = 3L

        @JvmStatic
        fun getInstance(): WmsConversationsEventsHandler {
            // Every call takes the lock, even after the instance exists, so two threads calling at
            // the same time cannot create two handlers.
            return synchronized(lock) {
                instance ?: WmsConversationsEventsHandler().also { instance = it }
            }
        }
    }
}
