/*
 * Holds a set of conversation attributes, all nullable. The constructor is private, so instances
 * come only from the nested Builder. toBuilder copies every field back into a new Builder, so a
 * caller can change some values and build a fresh instance while the original stays as it was. Any
 * field that is never set on the builder reaches the built object as null.
 */
package com.zoho.salesiq.core.modules.conversations.models

import com.zoho.livechat.android.SIQDepartment

class SalesIQConversationAttributes private constructor(
    val name: String?,
    val additionalInfo: String?,
    val displayPicture: Any?,
    val departments: List<SIQDepartment>?,
    @Deprecated(
        "Secret fields in conversation attributes are deprecated. " +
        "Implement SalesIQChatListener.getSecretFields() and register via " +
        "ZohoSalesIQ.Chat.setListener() in Application.onCreate() instead. " +
        "This field is unreliable in deferred chat, reopen, and restored flows " +
        "and will be removed in a future version.",
        ReplaceWith("ZohoSalesIQ.Chat.setListener()")
    )
    val customSecretFields: Map<String, String>?
) {
    /**
     * Assigns references rather than copying them, so the departments list and the secret-field
     * map are shared between this instance and the returned builder.
     */
    fun toBuilder(): Builder {
        return Builder().apply {
            this.name = this@SalesIQConversationAttributes.name
            this.additionalInfo = this@SalesIQConversationAttributes.additionalInfo
            this.displayPicture = this@SalesIQConversationAttributes.displayPicture
            this.departments = this@SalesIQConversationAttributes.departments
            this.customSecretFields = this@SalesIQConversationAttributes.customSecretFields
        }
    }
    
    /**
     * The fields are internal so that toBuilder can assign them directly. The setters take only
     * non-null values, so once a field is set, the public API cannot clear it back to null.
     */
    class Builder {
        @JvmField internal var name: String? = null
        @JvmField internal var additionalInfo: String? = null
        @JvmField internal var displayPicture: Any? = null
        @JvmField internal var departments: List<SIQDepartment>? = null
        @JvmField internal var customSecretFields: Map<String, String>? = null
        
        fun setName(name: String) = apply { this.name = name }
        fun setAdditionalInfo(additionalInfo: String) = apply { this.additionalInfo = additionalInfo }
        /**
         * Accepts any object; nothing here checks what kind of picture value is passed.
         */
        fun setDisplayPicture(displayPicture: Any) = apply { this.displayPicture = displayPicture }
        fun setDepartments(departments: List<SIQDepartment>) = apply { this.departments = departments }
        @Deprecated(
            "Implement SalesIQChatListener.getSecretFields() and register via " +
            "ZohoSalesIQ.Chat.setListener() in Application.onCreate() instead.",
            ReplaceWith("ZohoSalesIQ.Chat.setListener()")
        )
        fun setCustomSecretFields(customSecretFields: Map<String, String>) = apply { this.customSecretFields = customSecretFields }
        /**
         * Each call makes a new instance from the builder's current values, so one builder can be
         * reused to build several variants.
         */
        fun build() = SalesIQConversationAttributes(name, additionalInfo, displayPicture, departments, customSecretFields)
    }
}
