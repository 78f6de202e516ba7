/*
 * Starts a conversation through the repository and returns the repository's result unchanged. For
 * audio conversations, it also brings the shared SalesIQCache call-UI flags in line with the
 * outcome. On success, it reports any outgoing-call UI change recorded while the request was in
 * flight to ZSIQAVCallHelper, then resets that flag. On failure, it clears all three flags so a
 * later call starts fresh.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import com.zoho.livechat.android.modules.calls.domain.ZSIQAVCallHelper
import com.zoho.livechat.android.modules.calls.domain.entities.MediaAction
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.ConversationType
import com.zoho.livechat.android.modules.conversations.domain.repositories.BaseConversationsRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.SalesIQCache
import com.zoho.zsiqcore.av.listeners.ZSIQAVStartCallListener

internal class StartNewConversationUseCase(
    private val conversationsRepository: BaseConversationsRepository
) {
    /**
     * Suspends until the repository finishes. Callers learn success or failure only from the
     * returned SalesIQResult.
     */
    suspend operator fun invoke(
        acknowledgementKey: String?,
        question: String?,
        departmentId: String?,
        type: ConversationType = ConversationType.Chat,
        isTriggeredChat: Boolean,
        isBot: Boolean,
        attenderEmail: String?,
        attenderId: String?,
        pageTitle: String?,
        questionEntity: Message? = null,
        zsiqavStartCallListener: ZSIQAVStartCallListener? = null,
        onCreatingConversation: (() -> Unit)? = null
    ): SalesIQResult<Unit> {
        // The arguments are positional, so their order here must follow the repository's signature
        // rather than this method's own parameter order.
        val result = conversationsRepository.startConversation(acknowledgementKey, question, departmentId, type, isTriggeredChat, isBot, pageTitle, attenderEmail, attenderId,questionEntity, zsiqavStartCallListener, onCreatingConversation)
        if (result.isSuccess) {
            result.data
            if (type == ConversationType.Audio) {
                // Each flag is reset right after it is reported, so a shown or cleared event
                // reaches the call activity once per flag set.
                if (SalesIQCache.instance.isOutgoingCallUIShown) {
                    ZSIQAVCallHelper.updateCurrentCallActivity(MediaAction.AudioOutgoingUIShown)
                    SalesIQCache.instance.isOutgoingCallUIShown = false
                }
                if (SalesIQCache.instance.isOutgoingCallUICleared) {
                    ZSIQAVCallHelper.updateCurrentCallActivity(MediaAction.AudioOutgoingUICleared)
                    SalesIQCache.instance.isOutgoingCallUICleared = false
                }
            }
        }
        // Only audio conversations touch the cache here, so a failed chat start leaves any call-UI
        // flags as they were.
        if (!result.isSuccess) {
            result.error
            if (type == ConversationType.Audio) {
                SalesIQCache.instance.waitingForOutgoingCallUI = false
                SalesIQCache.instance.isOutgoingCallUIShown = false
                SalesIQCache.instance.isOutgoingCallUICleared = false
            }
        }
        return result
    }
}
