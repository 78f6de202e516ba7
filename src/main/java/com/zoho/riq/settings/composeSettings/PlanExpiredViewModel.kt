package com.zoho.riq.settings.composeSettings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.enumfiles.IntegServiceAppTarget
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for managing the state of the Plan Expired screen
 * Handles plan details, user interactions, and state management
 */
class PlanExpiredViewModel : ViewModel() {
    
    // Private mutable state flow for internal state management
    private val _uiState = MutableStateFlow(PlanExpiredUiState())
    
    // Public immutable state flow for UI observation
    val uiState: StateFlow<PlanExpiredUiState> = _uiState.asStateFlow()
    
    /**
     * Initialize the ViewModel with plan data
     * @param planMeta The plan metadata object
     * @param userProfile Boolean indicating if user is admin (true) or non-admin (false)
     */
    fun initializeState(planMeta: PlanMeta?, userProfile: Boolean?) {
        RouteIQLogger.log(0, "PlanExpiredViewModel", 
            "Initializing state with PlanMeta: $planMeta and User Profile: $userProfile")
        
        // Each call starts a new coroutine, and the state it ends with replaces whatever an
        // earlier call set.
        viewModelScope.launch {
            try {
                // The error is cleared while loading, so a stale message never shows next to fresh
                // content.
                _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
                
                // Generate content based on plan type and user profile
                val titleText = generateContentTitle(planMeta)
                val descriptionText = generateContentDescription(planMeta, userProfile)
                val showExtendTrialButton = shouldShowExtendTrialButton(planMeta)
                val primaryButtonText = getPrimaryButtonText(planMeta)
                val secondaryButtonText = getSecondaryButtonText(planMeta)
                
                // A fresh state object rather than a copy, so every field is rebuilt from this
                // plan and nothing carries over.
                _uiState.value = PlanExpiredUiState(
                    titleText = titleText,
                    descriptionText = descriptionText,
                    showExtendTrialButton = showExtendTrialButton,
                    primaryButtonText = primaryButtonText,
                    secondaryButtonText = secondaryButtonText,
                    isLoading = false,
                    errorMessage = null
                )
                
            } catch (e: Exception) {
                // Copy keeps the previous title, description and button texts; only the loading
                // flag and the error change.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "Failed to load plan information"
                )
            }
        }
    }
    
    /**
     * Generate appropriate title text based on plan and user state
     */
    private fun generateContentTitle(planMeta: PlanMeta?): String {
        val defaultTitle = RIQStringsConstants.getInstance().PLAN_SUBSCRIPTION_EXPIRED
        
        // With no plan the title matches the previously paid case.
        if (planMeta == null) return defaultTitle
        
        // Branch order decides the title: a flex plan wins even if it also supports extended
        // trial, and extended trial wins over previously paid.
        return when {
            // Flex plan - RouteIQ disabled
            planMeta.planId == Constants.FLEX_PLAN_ID -> RIQStringsConstants.getInstance().ROUTEIQ_DISABLED
            
            // Extended trial supported
            planMeta.isExtentedTrialSupported -> {
                // Only "{0}" is filled here, so the template must use index 0 for the day count.
                formatStringWithParams(RIQStringsConstants.getInstance().YOUR_15_DAY_FREE_TRIAL_HAS_EXPIRED_TITLE, "15")
            }
            
            // Previously paid
            planMeta.isPreviouslyPaid -> RIQStringsConstants.getInstance().PLAN_SUBSCRIPTION_EXPIRED
            
            // Regular trial expired
            else -> {
                RouteIQLogger.log(0, "PlanExpiredViewModel",
                    "Generating title for expired trial - Plan ID: ${planMeta.planId}, " +
                    "Extended Trial Supported: ${planMeta.isExtentedTrialSupported}, " +
                    "Previously Paid: ${planMeta.isPreviouslyPaid}"
                )
                RIQStringsConstants.getInstance().YOUR_FREE_TRIAL_HAS_EXPIRED_TITLE
            }
        }
    }
    
    /**
     * Generate appropriate description text based on plan and user state
     */
    private fun generateContentDescription(planMeta: PlanMeta?, userProfile: Boolean?): String {
        val defaultDescription = RIQStringsConstants.getInstance().PICK_A_PLAN
        IntegServiceAppTarget.resolveFromBaseService()
        
        // With no plan the description matches the regular expired-trial case.
        if (planMeta == null) return defaultDescription
        
        return when {
            // Flex plan - RouteIQ disabled
            planMeta.planId == Constants.FLEX_PLAN_ID -> {
                AppUtil.zcrmOrgId
                val serviceName = RouteIQServiceConfig.getShared().getServiceDisplayName()
                val target = IntegServiceAppTarget.resolveFromBaseService()
                RouteIQLogger.log(0, "PlanExpiredViewModel",
                    "Generating description for Flex plan - User Profile: $userProfile, Service Name: $serviceName")
                RouteIQLogger.log(0, "PlanExpiredViewModel",
                    "Generating description for Flex plan - User Profile: $userProfile, Service Name: ${target.getAppName()}")
                // A null profile is treated as non-admin.
                if (userProfile == true) formatStringWithParams(
                    RIQStringsConstants.getInstance().ROUTEIQ_DISABLED_ADMIN_DESC,
                    target.getAppName()
                )
                else formatStringWithParams(
                    RIQStringsConstants.getInstance().ROUTEIQ_DISABLED_NON_ADMIN_DESC,
                    target.getAppName()
                )
            }
            
            // Extended trial supported
            planMeta.isExtentedTrialSupported -> {
                "${RIQStringsConstants.getInstance().PICK_A_PLAN}\n${RIQStringsConstants.getInstance().PICK_A_PLAN_DESCRIPTION}"
            }
            
            // Previously paid
            planMeta.isPreviouslyPaid -> RIQStringsConstants.getInstance().PLAN_RENEW_DESC
            
            // Regular trial expired
            else -> defaultDescription
        }
    }
    
    /**
     * Determine if the extend trial button should be shown
     */
    private fun shouldShowExtendTrialButton(planMeta: PlanMeta?): Boolean {
        // No plan means no extend trial button.
        return planMeta?.isExtentedTrialSupported == true
    }
    
    /**
     * Get the appropriate text for the primary button
     */
    private fun getPrimaryButtonText(planMeta: PlanMeta?): String {
        return when {
            // Null plan or a false flag both give the buy now label.
            planMeta?.isPreviouslyPaid == true -> RIQStringsConstants.getInstance().RENEW
            else -> RIQStringsConstants.getInstance().BUY_NOW
        }
    }
    
    /**
     * Get the appropriate text for the secondary button
     */
    private fun getSecondaryButtonText(planMeta: PlanMeta?): String {
        // This text is the same for every plan; showExtendTrialButton alone decides whether it
        // appears.
        return RIQStringsConstants.getInstance().EXTEND_TRIAL
    }
    
    /**
     * Handle buy now button click
     */
    fun onBuyNowClicked() {
    }
    
    /**
     * Handle extend trial button click
     */
    fun onExtendTrialClicked() {
    }
    
    /**
     * Handle sign out button click
     */
    fun onSignOutClicked() {
    }
    
    /**
     * Helper function to format strings with parameters
     */
    private fun formatStringWithParams(template: String, vararg params: String): String {
        var result = template
        // Replacements run in index order on the growing result, so a placeholder inside an
        // earlier value is filled too: "{0}" with ("a{1}", "b") gives "ab". A placeholder with no
        // matching parameter stays in the text as is.
        params.forEachIndexed { index, param ->
            result = result.replace("{$index}", param)
        }
        return result
    }
    
    /**
     * Clear any error messages
     */
    fun clearError() {
        // Copy keeps every other field, including isLoading.
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }
    
    /**
     * Set loading state
     */
    fun setLoading(isLoading: Boolean) {
        // Only the flag changes; content and error stay as they are.
        _uiState.value = _uiState.value.copy(isLoading = isLoading)
    }
    
    /**
     * Data class representing the UI state for the Plan Expired screen
     */
    data class PlanExpiredUiState(
        val titleText: String = "",
        val descriptionText: String = "",
        val showExtendTrialButton: Boolean = false,
        val primaryButtonText: String = "",
        val secondaryButtonText: String = "",
        val isLoading: Boolean = false,
        val errorMessage: String? = null
    )
}
