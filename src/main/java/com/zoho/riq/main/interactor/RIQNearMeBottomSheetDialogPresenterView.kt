package com.zoho.riq.main.interactor

/**
 * Exposes the near me seekbar's current radius as an Int.
 */
interface RIQNearMeBottomSheetDialogPresenterView {
    /**
     * To get near me seekbar radius value
     */
    fun getNearMeRadiusValue(): Int
}
