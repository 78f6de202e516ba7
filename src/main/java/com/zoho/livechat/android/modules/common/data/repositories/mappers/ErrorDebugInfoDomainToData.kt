/*
 * Converts each domain-layer DebugInfoData variant into its matching remote DebugInfo entity. A
 * single when expression on the receiver's type builds one data entity per branch, carrying over a
 * stack trace, message or info.
 */
package com.zoho.livechat.android.modules.common.data.repositories.mappers

import com.zoho.livechat.android.modules.common.data.remote.entities.DebugInfo
import com.zoho.livechat.android.modules.common.domain.entities.DebugInfoData

fun DebugInfoData.toDataEntity(): DebugInfo {
    // The when is the return value and has no else branch, so it must cover every DebugInfoData
    // subtype; a new subtype fails to compile until a branch is added here.
    return when (this) {

        is DebugInfoData.EncryptedSharedPreferencesCreationFailed -> {
            DebugInfo.EncryptedSharedPreferencesCreationFailed(this.stackTrace)
        }

        is DebugInfoData.EncryptedSharedPreferencesMasterKeyCreationFailed -> {
            DebugInfo.EncryptedSharedPreferencesMasterKeyCreationFailed(this.stackTrace)
        }

        is DebugInfoData.EncryptedSharedPreferencesDeletionFailed -> {
            DebugInfo.EncryptedSharedPreferencesDeletionFailed(this.stackTrace)
        }

        is DebugInfoData.NullApplicationContext -> {
            DebugInfo.NullApplicationContext(this.stackTrace)
        }

        is DebugInfoData.NullApplicationContextFromAttachInfoData -> {
            // The source type's trailing Data is dropped in the target name.
            DebugInfo.NullApplicationContextFromAttachInfo(this.stackTrace)
        }

        is DebugInfoData.BotTriggerReceivedAfterTimedOut -> {
            // The info value crosses over only as its toString text.
            DebugInfo.BotTriggerReceivedAfterTimedOut(this.info.toString())
        }

        is DebugInfoData.BotTriggerWaitingTimedOut -> {
            DebugInfo.BotTriggerWaitingTimedOut(this.info.toString())
        }

        is DebugInfoData.LauncherException -> {
            // Nothing from the source reaches this entity.
            DebugInfo.LauncherException()
        }

        is DebugInfoData.NullScreenName -> {
            // Only the message is carried, not a stack trace.
            DebugInfo.NullScreenName(this.message)
        }

        is DebugInfoData.DeviceConfigException -> {
            DebugInfo.DeviceConfigException(this.stackTrace)
        }

        is DebugInfoData.VisitorFailureReRegistrationAcknowledged -> {
            DebugInfo.VisitorFailureReRegistrationAcknowledged(this.stackTrace)
        }

        is DebugInfoData.VisitorFailureGuestAcknowledged -> {
            DebugInfo.VisitorFailureGuestAcknowledged(this.stackTrace)
        }

    }

}
