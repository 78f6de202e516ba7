/*
 * Declares the sign-in and onboarding steps that RIQLoginActivityPresenter implements for
 * LoginActivity.
 */
package com.zoho.riq.signinActivities.interactor

interface RIQLoginActivityPresenterView {

    fun login()

    fun loadActivity(className: Class<*>)

    fun loadNOPortalFragment(isZCRMUSER: Boolean, redirectUrl: String?)

    fun loadWebPageIntent()

    fun portalChosenCheckforOnBoard()

    fun byPassSSL()
}
