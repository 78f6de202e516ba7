/*
 * Models a conversation as a sealed type with two kinds, Chat and Call, which share the abstract
 * fields declared on the base. Chat also carries bot, unread and last-message details, and both
 * kinds can hold an optional Media record with timestamps, parties and a status. The toString
 * overrides serialize through the shared Gson instance. Chat and SalesIQMessage fall back to the
 * default toString when Gson throws, while Call lets the exception propagate.
 */
package com.zoho.livechat.android.modules.conversations.models

import com.zoho.livechat.android.modules.common.JsonParsingModule

/**
 * Because the class is sealed, a when over a SalesIQConversation that covers Chat and Call is
 * exhaustive without an else branch.
 */
sealed class SalesIQConversation {
    /**
     * Every shared field is nullable except queuePosition, which always has an Int value.
     */
    abstract val id: String?
    abstract val customConversationId: String?
    abstract val question: String?
    abstract val attenderId: String?
    abstract val attenderName: String?
    abstract val attenderEmail: String?
    abstract val departmentName: String?
    abstract val feedback: String?
    abstract val rating: String?
    abstract val queuePosition: Int
    abstract val media:Media?

    class Chat(
        override val id: String?,
        override val customConversationId: String?,
        override val question: String?,
        override val attenderId: String?,
        override val attenderName: String?,
        override val attenderEmail: String?,
        override val departmentName: String?,
        val isBotAttender: Boolean,
        val status: Status?,
        override val feedback: String?,
        override val rating: String?,
        val unreadCount: Int,
        override val queuePosition: Int,
        val lastSalesIQMessage: SalesIQMessage?,
        override val media: Media?
    ) : SalesIQConversation() {
        // Snapshot of one message kept as the chat's lastSalesIQMessage. Its status uses its own
        // enum, separate from the chat's status.
        class SalesIQMessage(
            val sender: String?,
            val text: String?,
            val type: String?,
            val senderId: String?,
            val time: Long?,
            val isRead: Boolean,
            val sentByVisitor: Boolean,
            val file: SalesIQFile?,
            val status: Status?
        ) {
            /**
             * Being a data class, two files with equal name, contentType, comment and size compare
             * equal and hash the same.
             */
            data class SalesIQFile(
                val name: String?,
                val contentType: String?,
                val comment: String?,
                val size: Long?
            )

            /**
             * Any Throwable from Gson makes the try yield null, and the elvis then falls back to
             * the default class-name-and-hash string.
             */
            override fun toString(): String {
                return try {
                    JsonParsingModule.gson.toJson(this)
                } catch (ignored: Throwable) {
                    null
                } ?: super.toString()
            }

            enum class Status {
                Sending,
                Uploading,
                Sent,
                Failure
            }
        }

        // Serializes the whole chat, nested lastSalesIQMessage and media included, with the same
        // fallback as the message.
        override fun toString(): String {
            return try {
                JsonParsingModule.gson.toJson(this)
            } catch (ignored: Throwable) {
                null
            } ?: super.toString()
        }

        // Includes TRIGGERED and PROACTIVE, which Call.Status lacks, so the two status types can't
        // be mapped one-to-one.
        enum class Status {
            WAITING,
            CONNECTED,
            MISSED,
            CLOSED,
            TRIGGERED,
            PROACTIVE
        }
    }

    /**
     * Unlike Chat, a Call has no bot flag, unread count or last message.
     */
    class Call(
        override val id: String?,
        override val customConversationId: String?,
        override val question: String?,
        override val attenderId: String?,
        override val attenderName: String?,
        override val attenderEmail: String?,
        override val departmentName: String?,
        val status: Status?,
        override val feedback: String?,
        override val rating: String?,
        override val queuePosition: Int,
        override val media: Media?
    ) : SalesIQConversation() {
        enum class Status {
            WAITING,
            CONNECTED,
            MISSED,
            CLOSED,
        }

        /**
         * Has no try/catch, so an exception from Gson reaches whoever calls toString, including
         * string templates and logging.
         */
        override fun toString(): String {
            return JsonParsingModule.gson.toJson(this)
        }
    }

    /**
     * A data class with all fields nullable, so equality compares every field, nulls included. The
     * timestamps are raw Long values.
     */
    data class Media(
        val id: String?,
        val endTime: Long?,
        val initiatedBy: UserType?,
        val pickupTime: Long?,
        val connectedTime: Long?,
        val status: Status?,
        val endedBy: UserType?,
        val type: String?,
        val createdTime: Long?,
    ) {
        /**
         * Records which side started the media session (initiatedBy) and which side ended it
         * (endedBy).
         */
        enum class UserType {
            VISITOR,
            OPERATOR,
        }

        /**
         * Holds one status per media record, which tracks only the latest state and keeps no
         * history.
         */
        enum class Status {
            ENDED,
            MISSED,
            CANCELLED,
            CONNECTED,
            INVITED,
            INITIATED,
            ACCEPTED
        }

    }
}
