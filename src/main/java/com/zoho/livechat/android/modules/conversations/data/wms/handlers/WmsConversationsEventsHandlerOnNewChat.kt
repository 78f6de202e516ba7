/*
 * Handles a new-chat event while holding the conversationAndMessage lock. It reads the chat fields
 * from the table and looks for a stored chat, first by ack key as conversation id and then by
 * chid. If one is found, its row is updated through the content resolver and messages kept under
 * "temp_chid" are moved to the new ids. Otherwise a new SalesIQChat is built and synced. Both
 * paths may delete the trigger chat and end with a refresh broadcast, and the chat queue and
 * waiting timer branches are chosen from "module" and "queue_type".
 */
package com.zoho.livechat.android.modules.conversations.data.wms.handlers

import android.content.ContentValues
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.config.LDChatConfig
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.toIntOrZero
import com.zoho.salesiqembed.ktx.toLongOrZero
import java.util.Hashtable
import kotlin.text.equals
import kotlinx.coroutines.sync.withLock

internal suspend fun WmsConversationsEventsHandler.onNewChat(chatHashTable: Hashtable<String, Any?>?) {
    MobilistenCoroutine.MutexLock.conversationAndMessage.withLock {
        // A null table does nothing; the lock is simply released.
        if (chatHashTable != null) {
            val chatId = chatHashTable["chid"]?.toString()
            // A missing "intime" becomes the string "null" before the conversion.
            val lastmsgtime = chatHashTable["intime"].toString().toLongOrZero()
            val question = chatHashTable["question"]?.toString()
            val status = (chatHashTable["chat_status"] as? Hashtable<String, Any?>)?.get("state").toIntOrZero()
            val deptId = chatHashTable["department_id"]?.toString()
            val visitId = chatHashTable["visit_id"]?.toString()
            val rChatId = chatHashTable["wms_chat_id"]?.toString()
            val visitorId = chatHashTable["conversation_id"]?.toString()
            val ackKey = chatHashTable["ack_key"]?.toString()
            val values = ContentValues()
            val chat = LiveChatUtil.getChatFromConvID(ackKey) ?: LiveChatUtil.getChat(chatId)
            // If "type" is missing or from returns null, the chat defaults to Chat.
            val type = chatHashTable["type"]?.toString()?.let { SalesIQChat.Type.from(it) } ?: SalesIQChat.Type.Chat

            // A found chat with a null chid still goes to the else branch and creates a new chat.
            if (chat != null && chatId.isNotNull()) {
                values.put("DEPTID", deptId)
                values.put("VISITID", visitId)
                // When the stored status is 2, only DEPTID and VISITID are written; the ids and
                // status are kept.
                if (chat.status != 2) {
                    values.put("CHATID", chatId)
                    values.put("RCHATID", rChatId)
                    values.put("VISITORID", visitorId)
                    values.put("STATUS", status)
                }
                // && binds tighter than ||, so either module "chat_queue" or a "queue_type" of
                // "chat" selects the queue branch; for example, module "addvisitor" with
                // queue_type "chat" takes this branch, not the timer one.
                if (chatHashTable["module"].toString().equals("chat_queue", ignoreCase = true)
                    || chatHashTable.containsKey("queue_type") && chatHashTable["queue_type"].toString().equals("chat", ignoreCase = true)
                ) {
                    MobilistenUtil.updateChatQueueDetails(chatId, chatHashTable)
                } else if (chatHashTable["module"].toString().equals("addvisitor", ignoreCase = true) && LiveChatUtil.getChatWaitingTime() > 0) {
                    values.put("WAITING_TIMER_START_TIME", LDChatConfig.getServerTime())
                }
                // The row is matched on the found chat's CONVID, not on chid.
                application.contentResolver?.update(ZohoLDContract.ChatConversation.contenturi, values, "CONVID=?", arrayOf(chat.convID))
                // If the live chat screen shows this chat's old chid, it is pointed at the new
                // chid.
                if (DeviceConfig.getChatUILive() && DeviceConfig.getLiveChatID() == chat.chid) {
                    DeviceConfig.setChatUILive(true, chatId)
                }

                // Uses the same status-2 guard as the id columns, so message ids move only when
                // the row's ids were changed.
                if (chat.status != 2 && rChatId != null) {
                    messagesRepository.updateChatId("temp_chid", chatId, rChatId)
                }

                if (LiveChatUtil.isMultipleChatsDisabled() && LiveChatUtil.isTriggerChatAvailable()) {
                    LiveChatUtil.deleteTriggerChat()
                }

                sendRefreshBroadCast(chatId, chatId = rChatId)
            } else {
                val wmsChat =
                    if (!ackKey.isNullOrEmpty()) SalesIQChat(ackKey, chatId, visitorId, lastmsgtime, status, type)
                    else SalesIQChat(chatId, visitorId, lastmsgtime, status, type)
                // The ack-key constructor is used only for a non-empty ack key; otherwise the chat
                // is built from chid.
                wmsChat.rchatid = rChatId
                wmsChat.visitid = visitId
                wmsChat.question = question
                // Overwrites the "intime" value given to the constructor with the current server
                // time.
                wmsChat.lastmsgtime = LDChatConfig.getServerTime()
                if (chatHashTable["module"].toString().equals("chat_queue", ignoreCase = true)
                    || chatHashTable.containsKey("queue_type") && chatHashTable["queue_type"].toString().equals("chat", ignoreCase = true)
                ) {
                    // Queue data is attached only for a positive current_position, and in that
                    // case the chat is synced here and again below.
                    if (chatHashTable["current_position"].toIntOrZero() > 0) {
                        wmsChat.queueData = chatHashTable
                        CursorUtility.syncConversation(wmsChat)
                    }
                } else if (chatHashTable["module"].toString().equals("addvisitor", ignoreCase = true) && LiveChatUtil.getChatWaitingTime() > 0) {
                    wmsChat.waitingTimerStartTime = LDChatConfig.getServerTime()
                }
                CursorUtility.syncConversation(wmsChat)

                if (LiveChatUtil.isMultipleChatsDisabled() && LiveChatUtil.isTriggerChatAvailable()) {
                    LiveChatUtil.deleteTriggerChat()
                }
                // The free-chat toast is requested only when the new chat cannot show a queue.
                sendRefreshBroadCast(chatId, showFreeChatToast = !wmsChat.canShowQueue())
                DepartmentsUtil.clearTriggerDepartments(wmsChat.convID)
            }
        }
    }
}
