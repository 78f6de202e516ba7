package com.zoho.riq.util

import com.zoho.riq.meta.PlanMeta.model.PlanMeta

/**
 * Shows the credits-exhausted alert banner after each plan fetch while address or route credits
 * are exhausted (the flags PlanMetaParser stores), and hides it once they are not.
 */
class CreditsBannerManager {

    companion object {
        // True while the credits-exhausted alert banner has been shown for the current state.
        var creditsBannerShown = false
    }

    fun checkForCredits(planMeta: PlanMeta) {
        if (AppUtil.recordCreditsExhaused || AppUtil.routeCreditsExhausted) {
            RIQBannerUtil.showCreditExhaustedBanner(planMeta)
        } else {
            RIQBannerUtil.hideExhaustedBanner()
            creditsBannerShown = false
        }
    }
}
