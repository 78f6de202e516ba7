/*
 * Turns a failed SalesIQResult into a fixed SalesIQError that pairs a numeric error code with an
 * Android string resource for the message. The caller picks a Module, and getErrorData compares
 * the result's code only with that module's entries. A code that none of them matches falls
 * through to getGeneralError. That method returns TooManyRequestsError for code 1023 and otherwise
 * the module's General entry. Every error is a singleton data object grouped under a holder object
 * per module, so the same code can mean different errors in different modules.
 */
package com.zoho.livechat.android.modules.common.ui.entities

import androidx.annotation.StringRes
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.result.SalesIQResult

/**
 * Each subclass fixes one code and one string resource id. Code -1 is shared by GeneralError and
 * by every module's General entry.
 */
sealed class SalesIQError(val code: Int,@StringRes val stringResourceId: Int) {

    companion object {
        /**
         * Extension on SalesIQResult.Error, reached through the companion. Module defaults to
         * General, and then no module-specific entry is tried. Within each module's when, the
         * first branch whose code equals the value wins. Adding an entry therefore means adding
         * both the object and a branch here, because an object without a branch here cannot come
         * back from this method.
         */
        fun SalesIQResult.Error.getErrorData(module: Module = Module.General): SalesIQError {
            // A null code becomes -1. Example: null code with Module.Conversations matches no
            // Conversations branch, so getGeneralError gets -1, which is not 1023, and
            // Conversations.General is returned.
            val code = this.code ?: GeneralError.code
            return when (module) {
                Module.Conversations -> when (code) {
                    Conversations.CannotCreateNewConversationAsEmbedIsOffline.code -> Conversations.CannotCreateNewConversationAsEmbedIsOffline
                    Conversations.LeaveAsMissedConversationEmbedOnline.code -> Conversations.LeaveAsMissedConversationEmbedOnline
                    // Code 1017 here gives the Conversations entry. The same 1017 under
                    // Module.KnowledgeBase gives KnowledgeBase.ResourceLimitReachedForCurrentPlan
                    // instead.
                    Conversations.ResourceLimitReachedForCurrentPlan.code -> Conversations.ResourceLimitReachedForCurrentPlan
                    Conversations.AccessDeniedToInitiateChat.code -> Conversations.AccessDeniedToInitiateChat
                    Conversations.ChatOperationNotAvailableForThisOperator.code -> Conversations.ChatOperationNotAvailableForThisOperator
                    Conversations.OperatorNotPresentInTheDepartment.code -> Conversations.OperatorNotPresentInTheDepartment
                    Conversations.EmailFieldIsMandatory.code -> Conversations.EmailFieldIsMandatory
                    Conversations.MentionedDepartmentIsNotMappedToApp.code -> Conversations.MentionedDepartmentIsNotMappedToApp
                    Conversations.NameFieldIsMandatory.code -> Conversations.NameFieldIsMandatory
                    Conversations.PhoneFieldIsMandatory.code -> Conversations.PhoneFieldIsMandatory
                    Conversations.ConversationDeleted.code -> Conversations.ConversationDeleted
                    Conversations.AlreadyEnded.code -> Conversations.AlreadyEnded
                    Conversations.UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours.code -> Conversations.UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours
                    Conversations.ConversationAlreadyCreated.code -> Conversations.ConversationAlreadyCreated
                    Conversations.ConnectedChatCannotBeMissed.code -> Conversations.ConnectedChatCannotBeMissed
                    Conversations.InvalidCustomSecretFieldsProvided.code -> Conversations.InvalidCustomSecretFieldsProvided
                    Conversations.VisitorEmailIsEmpty.code -> Conversations.VisitorEmailIsEmpty
                    else -> getGeneralError(module, code)
                }
                // Codes are only compared within the chosen module. For example, 6001 under
                // Messages matches nothing and yields Messages.General, not
                // Conversations.AlreadyEnded.
                Module.Messages -> {
                    when(code){
                        Messages.FileContentTypeNotSupported.code -> Messages.FileContentTypeNotSupported
                        Messages.FileUploadSizeLimitExceeded.code -> Messages.FileUploadSizeLimitExceeded
                        Messages.FileFormatNotSupported.code -> Messages.FileFormatNotSupported
                        Messages.MessageSendingFailedUnableToSendEmptyMessage.code -> Messages.MessageSendingFailedUnableToSendEmptyMessage
                        Messages.InvalidFileType.code -> Messages.InvalidFileType
                        Messages.SessionUnavailable.code -> Messages.SessionUnavailable
                        Messages.MobileSessionUnavailable.code -> Messages.MobileSessionUnavailable
                        Messages.FormContextCompleted.code -> Messages.FormContextCompleted
                        Messages.FormContextInvalidDataType.code -> Messages.FormContextInvalidDataType
                        Messages.OngoingContextNotFound.code -> Messages.OngoingContextNotFound
                        Messages.FormContextCompletedButDepartmentStatusDiffers.code -> Messages.FormContextCompletedButDepartmentStatusDiffers
                        Messages.NoConversationDetailsFoundForGivenId.code -> Messages.NoConversationDetailsFoundForGivenId
                        Messages.MessageAlreadyDelivered.code -> Messages.MessageAlreadyDelivered
                        else -> getGeneralError(module, code)
                    }
                }
                // Only code 712 is recognised here. A code of 1023 still yields
                // TooManyRequestsError through the fallback.
                Module.Trigger -> {
                    when(code){
                        Trigger.TriggerNotAvailable.code -> Trigger.TriggerNotAvailable
                        else -> getGeneralError(module,code)
                    }
                }
                // Three codes are matched here. Every other code goes to the fallback, which
                // returns KnowledgeBase.General unless the code is 1023.
                Module.KnowledgeBase -> {
                    when(code){
                        KnowledgeBase.InvalidResource.code -> KnowledgeBase.InvalidResource
                        KnowledgeBase.LanguageNotEnabled.code -> KnowledgeBase.LanguageNotEnabled
                        KnowledgeBase.ResourceLimitReachedForCurrentPlan.code -> KnowledgeBase.ResourceLimitReachedForCurrentPlan
                        else -> getGeneralError(module,code)
                    }
                }
                // No lookup is done for General, so only 1023 yields a specific error. Any other
                // code, including a null one, gives GeneralError.
                Module.General -> getGeneralError(module,code)
            }
        }

        // Too many requests takes precedence over the module's own fallback error
        private fun getGeneralError(module: Module, errorCode: Int): SalesIQError{
            if(errorCode == TooManyRequestsError.code) return TooManyRequestsError
            // This when has no else branch and is used as a value. Adding a Module constant
            // therefore stops compilation until it is handled here and in getErrorData.
            return when(module){
                Module.Conversations -> Conversations.General
                Module.Messages -> Messages.General
                Module.Trigger -> Trigger.General
                Module.KnowledgeBase -> KnowledgeBase.General
                Module.General -> GeneralError
            }
        }
    }

    /**
     * Fallback for Module.General, and the source of the -1 used when the result carries no code.
     */
    data object GeneralError: SalesIQError(-1, R.string.mobilisten_general_failure_error)

    /**
     * The holder objects only group the data objects under a module name. They are not
     * SalesIQError subtypes themselves.
     */
    object Conversations{
        data object General: SalesIQError(-1, R.string.mobilisten_conversation_general_error)
        data object CannotCreateNewConversationAsEmbedIsOffline: SalesIQError(1421, R.string.siq_info_brand_went_offline)
        data object LeaveAsMissedConversationEmbedOnline: SalesIQError(1420, R.string.siq_info_brand_back_to_online)
        data object ResourceLimitReachedForCurrentPlan: SalesIQError( 1017, R.string.mobilisten_conversation_error_resource_limit_reached)
        data object AccessDeniedToInitiateChat: SalesIQError(6130, R.string.mobilisten_conversation_error_access_denied_to_initiate_chat)
        data object ChatOperationNotAvailableForThisOperator: SalesIQError(6119, R.string.mobilisten_conversation_error_operation_not_available_for_mentioned_operator)
        /**
         * Shows the same message as code 6119, so these two entries differ only in their code.
         */
        data object OperatorNotPresentInTheDepartment: SalesIQError(6016, R.string.mobilisten_conversation_error_operation_not_available_for_mentioned_operator)
        data object EmailFieldIsMandatory: SalesIQError(6074, R.string.mobilisten_conversation_error_email_field_is_mandatory)
        data object MentionedDepartmentIsNotMappedToApp: SalesIQError(6077, R.string.mobilisten_conversation_error_mentioned_department_is_not_mapped_to_the_brand)
        data object NameFieldIsMandatory: SalesIQError(6073, R.string.mobilisten_conversation_error_name_field_is_mandatory)
        data object PhoneFieldIsMandatory: SalesIQError(6075, R.string.mobilisten_conversation_error_phone_number_field_is_mandatory)
        data object ConversationDeleted: SalesIQError(6045, R.string.mobilisten_conversation_deleted)
        /**
         * This entry and several below pass -1 as stringResourceId, so that value must be checked
         * before it is used to look up a string.
         */
        data object AlreadyEnded: SalesIQError(6001, -1)
        data object AlreadyEndedOrConversationIdIsInvalid: SalesIQError(6021, -1)
        data object UnableToCreateConversationSinceTheEmbedIsHiddenOutsideTheBusinessHours: SalesIQError(6150, R.string.mobilisten_conversation_error_invalid_chat_user_id)
        data object ConversationAlreadyCreated: SalesIQError(6500, -1)
        data object ConnectedChatCannotBeMissed: SalesIQError(6095, -1)
        data object InvalidCustomSecretFieldsProvided: SalesIQError(6221, R.string.mobilisten_conversation_error_invalid_custom_secret_fields_provided)
        data object VisitorEmailIsEmpty: SalesIQError(6066, R.string.mobilisten_conversation_error_visitor_email_is_empty)
    }
    object Messages{
        /**
         * Messages fallback. Every unmatched message code ends here, as does a null code, except
         * 1023.
         */
        data object General: SalesIQError(-1, R.string.mobilisten_unable_to_load_message_transcript)
        data object FileContentTypeNotSupported:SalesIQError(1066, R.string.mobilisten_message_sending_failed_file_not_supported)
        data object FileUploadSizeLimitExceeded:SalesIQError(1027, R.string.mobilisten_file_upload_size_limit_exceeded)
        data object FileFormatNotSupported:SalesIQError(1065, R.string.mobilisten_message_sending_failed_file_not_supported)
        data object MessageSendingFailed: SalesIQError(-1, R.string.mobilisten_message_sending_failed)
        data object MessageSendingFailedUnableToSendEmptyMessage: SalesIQError(6089, R.string.mobilisten_message_sending_failed_unable_to_send_empty_message)
        data object InvalidFileType:SalesIQError(1028, R.string.mobilisten_message_sending_failed_file_not_supported)
        data object SessionUnavailable:SalesIQError(6400, R.string.mobilisten_message_sending_failed_session_unavailable)
        data object MobileSessionUnavailable:SalesIQError(6402, R.string.mobilisten_message_sending_failed_mobile_session_unavailable)
        /**
         * The four form-context entries reuse the general failure message while keeping distinct
         * codes for callers to compare.
         */
        data object FormContextCompleted:SalesIQError(16001,  R.string.mobilisten_general_failure_error)
        data object FormContextInvalidDataType:SalesIQError(1007, R.string.mobilisten_general_failure_error)
        data object OngoingContextNotFound:SalesIQError(16000, R.string.mobilisten_general_failure_error)
        data object FormContextCompletedButDepartmentStatusDiffers:SalesIQError(16101, R.string.mobilisten_general_failure_error)
        data object NoConversationDetailsFoundForGivenId: SalesIQError(6128, R.string.mobilisten_conversation_general_error)
        data object MessageAlreadyDelivered: SalesIQError(6405, R.string.mobilisten_message_sending_failed)
    }

    /**
     * The Trigger fallback has code -1 like the other General entries, so code alone does not tell
     * them apart; compare the objects instead.
     */
    object Trigger{
        data object General: SalesIQError(-1, R.string.siq_trigger_general_error)
        data object TriggerNotAvailable: SalesIQError(712, R.string.siq_trigger_not_available)
    }
    object KnowledgeBase{
        data object General: SalesIQError(-1, R.string.mobilisten_articles_general_error)
        data object InvalidResource: SalesIQError(1019, R.string.mobilisten_article_has_been_deleted_or_disabled)
        data object InvalidCategoryId: SalesIQError(17001, R.string.mobilisten_article_invalid_category_id)
        data object InvalidLanguageCode: SalesIQError(6102, R.string.mobilisten_articles_invalid_language_code)
        data object InvalidLanguageCode1: SalesIQError(1015, R.string.mobilisten_articles_invalid_language_code)
        data object InvalidArticleLanguageId :SalesIQError(18008, R.string.mobilisten_articles_invalid_language_code)
        /**
         * Shares code 18008 with the entry above, so code alone cannot tell these two apart.
         */
        data object InvalidLanguageId :SalesIQError(18008, R.string.mobilisten_articles_invalid_language_code)
        data object UnsupportedArticleLanguageCode :SalesIQError(18009, R.string.mobilisten_articles_invalid_language_code)
        data object LanguageNotEnabled :SalesIQError(18013, R.string.mobilisten_article_categories_language_not_enabled)
        data object InvalidParamProvided :SalesIQError(6136, R.string.mobilisten_article_invalid_param)
        data object InvalidDepartmentId :SalesIQError(1025, R.string.mobilisten_article_categories_invalid_department_id)
        /**
         * Has the same code, 1017, and the same message as
         * Conversations.ResourceLimitReachedForCurrentPlan. Which object is returned depends only
         * on the module passed to getErrorData.
         */
        data object ResourceLimitReachedForCurrentPlan :SalesIQError(1017, R.string.mobilisten_conversation_error_resource_limit_reached)
    }
    /**
     * getGeneralError checks for this before the module fallback, so code 1023 yields this object
     * in every module, even with Module.General.
     */
    data object TooManyRequestsError: SalesIQError(1023, R.string.siq_too_many_requests_error)
    /**
     * Chooses which group of codes getErrorData searches, since the error code itself carries no
     * module.
     */
    enum class Module{
        Conversations,
        Messages,
        Trigger,
        KnowledgeBase,
        General
    }
}
