/*
 * Holds the near-me radius picked in the bottom sheet. getNearMeRadiusValue returns it and throws
 * NullPointerException if nearMeRadiusValueChoosen has not been set yet.
 */
package com.zoho.riq.main.presenter

import com.zoho.riq.main.interactor.RIQNearMeBottomSheetDialogPresenterView
import com.zoho.riq.main.view.NearMeBottomSheetDialogFragment

class RIQNearMeBottomSheetDialogPresenter(
    var nearMeBottomSheetDialogFragment: NearMeBottomSheetDialogFragment
) : RIQNearMeBottomSheetDialogPresenterView {

    val TAG = "RIQNearMeBottomSheetDialogPresenter"
    var nearMeRadiusValueChoosen: Int? = null


    override fun getNearMeRadiusValue(): Int {
        return nearMeRadiusValueChoosen!!
    }


}
