/*
 * Handles a read event for one message, holding the newMessageAndMessageOperations lock so the
 * update runs one at a time with other holders of that lock. It resolves the chat id from the
 * nested "msg" table, marks the message and the conversation's last message as read, then sends a
 * refresh broadcast.
 */
package com.zoho.livechat.android.modules.conversations.data.wms.handlers

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toRoomEntity
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.salesiqembed.ktx.isNotNull
import java.util.Hashtable
import kotlinx.coroutines.sync.withLock

internal suspend fun WmsConversationsEventsHandler.onMessageRead(messageTable: Hashtable<String, Any?>) {
    MobilistenCoroutine.MutexLock.newMessageAndMessageOperations.withLock {
        val msgTable = messageTable["msg"] as? Hashtable<String, Any?>
        val chatId = msgTable?.let { getWmsChatId(it) }
        val chatID = LiveChatUtil.getChatid(chatId)
        val wmsChat = getConversationsLocalDataSource().getChat(chatID)
        val msg = messageTable.toRoomEntity(chatId)
        val msguid = msgTable?.get("msguid")
        // The refresh broadcast below is sent even when the chat id or msguid is missing and
        // nothing was updated.
        if (chatID.isNotNull() && msguid.isNotNull()) {
            // Every "%" in the msguid is replaced with "_" before the stored message is matched.
            getMessagesLocalDataSource().updateReadStatus(chatID!!, null, msguid.toString().replace("%", "_"), true)
            getConversationsLocalDataSource().updateConversation(
                chatID,
                lastMessage = wmsChat?.lastMessage?.copy(isRead = true)
            )
        }
        sendRefreshBroadCast(msg.chatId)
    }
}
