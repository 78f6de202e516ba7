package com.zoho.riq.util

import android.net.Uri
import com.zoho.riq.main.model.Records
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.meta.PlanMeta.model.PlanMeta
import com.zoho.riq.meta.modulesMeta.model.ModulesMeta
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.cmpToastUtil.BannerConfig
import com.zoho.riq.util.cmpToastUtil.BannerStyle
import com.zoho.riq.util.cmpToastUtil.BannerToastManager
import com.zoho.riq.util.toastutil.ToastUtil

/**
 * All banners share the single bannerUtil manager and are told apart by the ID_ constants below.
 */
object RIQBannerUtil {

	private const val TAG = "RIQBannerUtil"

	private const val ID_ON_DEMAND_PROGRESS = "onDemandProgress"
	private const val ID_ON_DEMAND_INFO = "onDemand"
	private const val ID_ALERT_CREDITS = "alert_credits"
	private const val ID_NO_RECORDS = "warning_no_records"
	private const val ID_SOME_RECORDS = "warning_some_records"

	val bannerUtil = BannerToastManager()

	fun showOnDemandGeocodeBanner(selectedModule: ModulesMeta?) {

		// A null module, or one whose addressTypes lists neither structured nor unstructured, is
		// not geocodable.
		val isGeocodableModule =
			selectedModule?.addressTypes?.contains(Constants.UN_STRUCTURED) == true ||
					(selectedModule != null && selectedModule.addressTypes?.contains(Constants.STRUCTURED) == true)

		RouteIQLogger.log(
			0, TAG,
			"showOnDemandGeocodeBanner: onDemandGeocoding=${AppUtil.onDemandGeocoding}, " +
					"recordCreditsExhaused=${AppUtil.recordCreditsExhaused}, isGeocodableModule=$isGeocodableModule"
		)

		// The setting is held as a string and must equal "true" exactly.
		if (AppUtil.onDemandGeocoding == "true"
			&& !AppUtil.recordCreditsExhaused
			&& isGeocodableModule
		) {
			// Any banner at all, whatever its id, suppresses the on-demand banner, so it never
			// stacks on top of another.
			val hasActiveBanner = bannerUtil.currentBannerConfig.value != null
			RouteIQLogger.log(
				0, TAG,
				"showOnDemandGeocodeBanner: hasActiveBanner=$hasActiveBanner"
			)
			if (hasActiveBanner) return

			val profile = AppUtil.planID
			val plan = MainActivity.mainPresenter.mcurrentPlanMeta
			val isFlexTrial = (plan?.trialEnabled == true)

			RouteIQLogger.log(
				0, TAG,
				"showOnDemandGeocodeBanner: planID=$profile, trialEnabled=$isFlexTrial"
			)

			// Only a FLEX plan on trial gets the INFO banner. Every other plan gets the PROGRESS
			// banner.
			if (profile == Constants.FLEX_PLAN_ID && isFlexTrial) {
				RouteIQLogger.log(0, TAG, "<--- showOnDemandGeocodeBanner FLEX + trial → INFO banner")
				bannerUtil.showBanner(
					BannerConfig(
						id = ID_ON_DEMAND_INFO,
						message = RIQStringsConstants.instance.MAP_PLOTTING_SLOWER_DURING_FREE_CREDIT_USAGE_TITLE,
						style = BannerStyle.INFO,
						isDismissable = true,
					)
				)
			} else {
				RouteIQLogger.log(0, TAG, "<--- showOnDemandGeocodeBanner → PROGRESS banner")
				bannerUtil.showBanner(
					BannerConfig(
						id = ID_ON_DEMAND_PROGRESS,
						message = RIQStringsConstants.instance.ON_DEMAND_ADDRESS_CONVERSION_IN_PROGRESS,
						style = BannerStyle.PROGRESS,
						isDismissable = true,
					)
				)
			}
		} else {
			RouteIQLogger.log(
				0, TAG,
				"showOnDemandGeocodeBanner: conditions not met → skipping"
			)
		}
	}

	fun hideOnDemandGeocodeBanner() {
		RouteIQLogger.log(0, TAG, "<--- hideOnDemandGeocodeBanner check ")
		// Both ids are hidden because which one was shown depended on the plan at show time.
		bannerUtil.hideBanner(ID_ON_DEMAND_PROGRESS)
		bannerUtil.hideBanner(ID_ON_DEMAND_INFO)
		RouteIQLogger.log(0, TAG, "<--- hideOnDemandGeocodeBanner")
	}

	fun hideExhaustedBanner() {
		bannerUtil.hideBanner(ID_ALERT_CREDITS)
		RouteIQLogger.log(0, TAG, "hideCreditsExhaustedBanners: hiding no-records and some-records banners")
	}

	/**
	 * Counts records whose nonMappableReason is Constants.RECORD_CREDITS_EXHAUSTED (FLEX plan only).
	 * If at least half of the records have this credit issue → show a warning:
	 * ALL RECORDS variant when every record is affected, otherwise SOME RECORDS variant.
	 * Fewer than half → hide the warnings.
	 */
	fun checkRecordsForNonMappable(records: ArrayList<Records>) {

		val planID = AppUtil.planID
		// Other plans clear the warnings and on-demand banners and return before counting, so they
		// never trigger a plan re-fetch.
		if (planID != Constants.FLEX_PLAN_ID) {
			hideCreditsExhaustedWarning()
			hideOnDemandGeocodeBanner()
			return
		}

		val nonMappableDueToNoCredits = records.count { record ->
			record.nonMappableReason == Constants.RECORD_CREDITS_EXHAUSTED
		}
		val mcurrentPlanMeta = MainActivity.mainPresenter.mcurrentPlanMeta

		// A warning needs at least one affected record, loaded plan meta with trial enabled, and a
		// paid CRM. Anything else hides both warning variants.
		if (nonMappableDueToNoCredits > 0 && mcurrentPlanMeta != null && mcurrentPlanMeta.trialEnabled && AppUtil.isCRMPaid()) {
			RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "nonMappableDueToNoCredits=$nonMappableDueToNoCredits out of ${records.size} records")
			// Doubling avoids integer division: 3 of 6 affected gives 6 >= 6 and shows a warning,
			// while 2 of 5 gives 4 < 5 and hides both. An empty list never gets here because the
			// count must be above zero.
			if (nonMappableDueToNoCredits * 2 >= records.size) {
				// This is true only when every record is affected, as in 6 of 6. Otherwise the
				// SOME RECORDS variant is used.
				val allRecords = records.size == nonMappableDueToNoCredits
				showCreditsExhaustedWarning(allRecords)
			} else {
				// Not enough records affected — hide both
				RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "only few records are non mappable")
				hideCreditsExhaustedWarning()
			}
		} else {
			RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "nonMappableDueToNoCredits=$nonMappableDueToNoCredits — conditions not met → hiding banner")
			hideCreditsExhaustedWarning()
		}

		RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "checkRecordsForNonMappable: nonMappableDueToNoCredits=$nonMappableDueToNoCredits, recordCreditsExhaused=${AppUtil.recordCreditsExhaused}")

		// If records are non-mappable due to credits but the exhausted flag or the credits banner
		// is not set yet, re-fetch the plan data to refresh the credit status.
		if ((!AppUtil.recordCreditsExhaused || !CreditsBannerManager.creditsBannerShown) && nonMappableDueToNoCredits > 0) {
			RouteIQLogger.log(0, "RIQ_FLOW_LOGS", "Records are non-mappable due to credits but recordCreditsExhaused flag is false → re-fetching plan data to update credit status")
			MainActivity.mainPresenter.fetchPlanApi()
		}
	}

	/**
	 * Hides both credits-exhausted warning banners (ALL RECORDS and SOME RECORDS).
	 */
	fun hideCreditsExhaustedWarning() {
		bannerUtil.hideBanner(ID_NO_RECORDS)
		bannerUtil.hideBanner(ID_SOME_RECORDS)
		RouteIQLogger.log(0, TAG, "<--- hideCreditsExhaustedWarning")
	}

	/**
	 * Shows a credits-exhausted warning banner, unless other banners are already showing.
	 *
	 * @param allRecords true  → ALL RECORDS variant
	 *                   false → SOME RECORDS variant
	 */
	fun showCreditsExhaustedWarning(allRecords: Boolean) {
		val bannerStackCount = getBannerStackCount()
		// This checks whether either warning id is already present, so the stack count below can
		// tell this util's banners from others.
		val hasOurBanner = bannerUtil.hasBanner(ID_NO_RECORDS) || bannerUtil.hasBanner(ID_SOME_RECORDS)

		// Another module's banner takes precedence. If one of this util's own warnings is already
		// up, the new variant replaces it.
		if (bannerStackCount > 0 && !hasOurBanner) {
			RouteIQLogger.log(0, TAG, "showCreditsExhaustedWarning: other banners active ($bannerStackCount), skipping")
            return
        }
		if (allRecords) showNoRecordsBanner() else showSomeRecordsBanner()
		RouteIQLogger.log(0, TAG, "showCreditsExhaustedWarning allRecords=$allRecords")
	}

	/**
	 * ALL RECORDS variant:
	 * Style: WARNING (persistent: false), Buy Now button and address credits link
	 */
	fun showNoRecordsBanner() {
		// Both warning ids are cleared first, so at most one of the ALL and SOME variants is on
		// screen.
		hideCreditsExhaustedWarning()
		val s = RIQStringsConstants.instance
		bannerUtil.showBanner(
			BannerConfig(
				id = ID_NO_RECORDS,
				message = s.ALL_RECORDS_ARE_NON_MAPPABLE,
				style = BannerStyle.WARNING,
				isDismissable = true,
				actionLabel = s.BUY_NOW,
				onAction = { buyNowWithPermissionCheck() },
				linkLabel = s.ADDRESS_CREDITS,
				onLinkClick = { openAddressCreditsHelpUrl() },
			)
		)
		RouteIQLogger.log(0, TAG, "showNoRecordsBanner")
	}

	/**
	 * SOME RECORDS variant:
	 * Style: WARNING (persistent: true), Buy Now button and address credits link
	 */
	fun showSomeRecordsBanner() {
		// Unlike the ALL variant, this one is persistent.
		hideCreditsExhaustedWarning()
		val s = RIQStringsConstants.instance
		bannerUtil.showBanner(
			BannerConfig(
				id = ID_SOME_RECORDS,
				message = s.SOME_RECORDS_ARE_NON_MAPPABLE,
				style = BannerStyle.WARNING,
				isDismissable = false,
				actionLabel = s.BUY_NOW,
				onAction = { buyNowWithPermissionCheck() },
				linkLabel = s.ADDRESS_CREDITS,
				onLinkClick = { openAddressCreditsHelpUrl() },
			)
		)
		RouteIQLogger.log(0, TAG, "showSomeRecordsBanner")
	}

	/**
	 * Credits Exhausted Alert Banner (persistent: true), FLEX plan only.
	 *
	 * The message covers every combination of (address, route) exhausted flags,
	 * including the case where BOTH have run out.
	 *
	 * Links:
	 *   Admin + postPaid=true                    → Store link, taps buyNowWithPermissionCheck
	 *   Admin + postPaid=false + RIQ/CRM unpaid  → Contact Support (no link)
	 *   Admin + postPaid=false otherwise         → Store link, taps buyNowWithPermissionCheck
	 *   Non-admin                                → Contact your administrator (no link)
	 */
	fun showCreditExhaustedBanner(plan: PlanMeta) {
		// For other plans, both the warnings and the credits alert are hidden.
		val profile = AppUtil.planID
		if (profile != Constants.FLEX_PLAN_ID) {
			hideCreditsExhaustedWarning()
			hideExhaustedBanner()
			return
		}

		val addressCreditsExhausted = AppUtil.recordCreditsExhaused
		val routeCreditsExhausted = AppUtil.routeCreditsExhausted
		val isAdmin = isUserAdmin()
		val postPaidEnabled = plan.postpaidConfig?.isEnabled
		val crmIsPaid = AppUtil.isCRMPaid()
		val riqIsPaid = plan.paid

		RouteIQLogger.log(0, TAG, "showCreditExhaustedBanner: postPaidEnabled=$postPaidEnabled")
		RouteIQLogger.log(0, TAG, "showCreditExhaustedBanner: addressCreditsExhausted=$addressCreditsExhausted, routeCreditsExhausted=$routeCreditsExhausted, isAdmin=$isAdmin, postPaidEnabled=$postPaidEnabled, crmIsPaid=$crmIsPaid , riqIsPaid=$riqIsPaid")
		if (profile == Constants.FLEX_PLAN_ID) {
			// A missing postpaid config counts as prepaid.
			val bannerText = buildBannerText(addressCreditsExhausted, routeCreditsExhausted, isAdmin, postPaidEnabled ?: false , riqIsPaid , crmIsPaid)
			RouteIQLogger.log(0, TAG, "Showing credit exhausted banner: message=${bannerText.message}, linkLabel=${bannerText.linkLabel}")

			// Set before showing. checkRecordsForNonMappable reads this flag to decide whether to
			// re-fetch plan data.
			CreditsBannerManager.creditsBannerShown = true
			bannerUtil.showBanner(
				BannerConfig(
					id = ID_ALERT_CREDITS,
					message = bannerText.message,
					style = BannerStyle.ALERT,
					isDismissable = false,
					linkLabel = bannerText.linkLabel,
					onLinkClick = if (bannerText.linkLabel != null) ::buyNowWithPermissionCheck else null,
				)
			)
		} else {
			RouteIQLogger.log(0, TAG, "showCreditExhaustedBanner: plan is NOT FLEX → skipping banner display")
		}
	}

	/**
	 * linkLabel decides both whether a link is drawn and whether the alert banner gets a tap
	 * action.
	 */
	data class BannerText(
		val message: String,
		val linkLabel: String? = null, // null → no link shown
	)

	/**
	 * Builds the full banner message (and optional link label) based on two concerns:
	 *
	 * 1. Which credit type(s) are exhausted.
	 * 2. What the user CAN DO about it (role × postPaidConfig × subscription).
	 *
	 * Message building:
	 *   BASE:  both exhausted + postpaid → POSTPAID_ALL_CREDITS_EXHAUSTED
	 *          both exhausted + prepaid  → PREPAID_ALL_CREDITS_EXHAUSTED
	 *          single (addr or route)    → POSTPAID_CREDITS_EXHAUSTED / PREPAID_CREDITS_EXHAUSTED
	 *                                      filled with ADDRESS_CREDITS or ROUTE_CREDITS
	 *   SUFFIX:
	 *          admin+postpaid                 → POSTPAID_CREDIT_EXHAUSTED_ADMIN + Store Link
	 *          admin+prepaid+RIQ/CRM unpaid   → CONTACT_SUPPORT                 + no link
	 *          admin+prepaid otherwise        → PREPAID_CREDIT_EXHAUSTED_ADMIN  + Store Link
	 *          non-admin                      → CONTACT_ADMIN                   + no link
	 */
	internal fun buildBannerText(
		addressCreditsExhausted: Boolean,
		routeCreditsExhausted: Boolean,
		isAdmin: Boolean,
		postPaidEnabled: Boolean,
		paid: Boolean,
		crmIsPaid: Boolean
	): BannerText {
		val s = RIQStringsConstants.instance
		val bothExhausted = addressCreditsExhausted && routeCreditsExhausted

		// ── Base message ──────────────────────────────────────────────────────
		val baseMsg = when {
			bothExhausted -> if (postPaidEnabled)
				s.POSTPAID_ALL_CREDITS_EXHAUSTED
			else
				s.PREPAID_ALL_CREDITS_EXHAUSTED
			else -> {
				// Outside the both-exhausted case, the address label wins whenever address credits
				// are exhausted. Otherwise the route label is used.
				val creditTypeLabel = if (addressCreditsExhausted)
					s.ADDRESS_CREDITS
				else
					s.ROUTE_CREDITS
				s.getMessage(
					if (postPaidEnabled) s.POSTPAID_CREDITS_EXHAUSTED
					else s.PREPAID_CREDITS_EXHAUSTED,
					creditTypeLabel
				)
			}
		}

		// ── Suffix: role × config × subscription ────────────────────────
		var suffix: String?
		val linkLabel:String?

		RouteIQLogger.log(0, TAG, "buildBannerText: isAdmin=$isAdmin, postPaidEnabled=$postPaidEnabled, paid=$paid, crmIsPaid=$crmIsPaid")

		if (isAdmin) {
			// Branches are checked in order. A postpaid admin gets the store link even when the
			// RIQ plan and CRM are both unpaid.
			when {
				//postpaid - admin
				postPaidEnabled -> {
					RouteIQLogger.log(0, TAG, "Admin user with postpaid enabled → showing POSTPAID_CREDIT_EXHAUSTED_ADMIN with store link")
					suffix = s.POSTPAID_CREDIT_EXHAUSTED_ADMIN
					linkLabel = s.STORE
				}

				//riq and crm both unpaid
				!paid && !crmIsPaid -> {
					RouteIQLogger.log(0, TAG, "Admin user with postpaid NOT enabled and unpaid CRM (trial-trial) → showing CONTACT_SUPPORT with no link")
					suffix = s.CONTACT_SUPPORT
					linkLabel = null
				}

				//rest admin
				else -> {
					RouteIQLogger.log(0, TAG, "Admin user with postpaid NOT enabled but paid CRM → showing PREPAID_CREDIT_EXHAUSTED_ADMIN with store link")
					suffix = s.PREPAID_CREDIT_EXHAUSTED_ADMIN
					linkLabel = s.STORE
				}
			}
		} else {
			suffix = s.CONTACT_ADMIN
			linkLabel = null
		}

		/**
		 * The message is the base text, one space, then the role suffix.
		 */
		val fullMessage = "$baseMsg $suffix"
		return BannerText(message = fullMessage, linkLabel = linkLabel)
	}

	private fun isUserAdmin(): Boolean {
		RouteIQLogger.log(0, TAG, "Checking if user is admin: profileName=${AppUtil.isAdminUser()}")
        return  AppUtil.isAdminUser()
    }

	private fun buyNow() {
		val paymentUrl = Uri.parse(RIQSettingsDialogFragment.paymentURL.toString())
		RIQDeeplinkIntent.getInstance().loadWebPageIntent(paymentUrl)
	}

	/**
	 * Every Buy Now and Store tap comes through here. Without store access the user sees a failure
	 * toast, and no page opens.
	 */
	private fun buyNowWithPermissionCheck() {
		if (AppUtil.isStoreAccessAllowed) {
			buyNow()
		} else {
			RouteIQLogger.log(0, TAG, "buyNowWithPermissionCheck: storeAccessAllowed=false → showing permission error")
			ToastUtil.displayFailureMessage(RIQStringsConstants.instance.USER_NEED_TO_BE_ADMIN)
		}
	}

	private fun openAddressCreditsHelpUrl() {
		val helpUrl = Uri.parse(Constants.ADDRESS_CREDITS_URL)
		RIQDeeplinkIntent.getInstance().loadWebPageIntent(helpUrl)
	}

	fun getBannerStackCount(): Int {
		val count = bannerUtil.bannerCount
		RouteIQLogger.log(0, TAG, "Current banner stack count: $count")
		return count
	}
}
