/*
 * Defines a closed set of configuration options, each a subclass holding one value: a Boolean flag
 * with its own default, a nullable duration in milliseconds, or an orientation string. Because the
 * class is sealed, a when over SalesIQConfig can cover every option without an else branch.
 */
package com.zoho.salesiq.core.config

internal sealed class SalesIQConfig {
    class IncludeVisitorInfoWithDisplayFields(val enabled: Boolean = true) : SalesIQConfig()
    class BinaryRating(val enabled: Boolean = false) : SalesIQConfig()
    class FallbackDepartmentsOnReopenIfOffline(val enabled: Boolean = false) : SalesIQConfig()
    class ReplyEnabled(val enabled: Boolean = true) : SalesIQConfig()
    class BypassCreditCardMaskingConsent(val enabled: Boolean = false) : SalesIQConfig()
    /**
     * millis has no default, so callers must pass a value, though null is accepted.
     */
    class FeedbackCardsDeletionExpiryDuration(val millis: Long?) : SalesIQConfig()
    class StopAVLibraryInitialization(val enabled: Boolean = false) : SalesIQConfig()
    class JwtExpiryReductionDuration(val millis: Long?) : SalesIQConfig()
    class UseCustomTransferInfoMessage(val enabled: Boolean = false) : SalesIQConfig()
    /**
     * Defaults to "horizontal" when no orientation is given.
     */
    class CarouselCardOrientation(val orientation: String = "horizontal") : SalesIQConfig()
    class CarouselCardImageVisibility(val enabled: Boolean = true) : SalesIQConfig()
}
