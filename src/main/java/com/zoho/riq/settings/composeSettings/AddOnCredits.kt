/*
 * Pairs a list of add-on credits with a flag marking whether billing is postpaid.
 */
package com.zoho.riq.settings.composeSettings

import com.zoho.riq.meta.PlanMeta.model.AddOnCredit

data class AddOnCredits(val addOns: List<AddOnCredit>, val isPostpaid: Boolean)
{
}
