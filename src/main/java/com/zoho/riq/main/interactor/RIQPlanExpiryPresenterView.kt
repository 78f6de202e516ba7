package com.zoho.riq.main.interactor

/**
 * Presenter action invoked to extend the trial period.
 */
interface RIQPlanExpiryPresenterView {
    /**
     * To extend trial period
     */
    fun extendTrial()
}
