/*
 * Asks DataRepository to extend the trial and passes itself as the callback. On success it pops
 * the fragment's parent back stack, closing the plan-expiry screen, and logs the response. On
 * failure it only logs the error code.
 */
package com.zoho.riq.main.presenter

import androidx.fragment.app.Fragment
import com.zoho.riq.data.DataRepository
import com.zoho.riq.data.DataSource
import com.zoho.riq.main.interactor.RIQPlanExpiryPresenterView
import com.zoho.riq.retrofitUtils.ApiErrorCodes
import com.zoho.riq.util.RouteIQLogger

class RIQPlanExpiryPresenter(
    var riqPlanExpiryFragment: Fragment
) :
    RIQPlanExpiryPresenterView, DataSource.GetExtendTrialCallBack {
    private var dataRepository: DataRepository

    init {
        // The repository is created once per presenter and reused for every extendTrial call.
        dataRepository = DataRepository()
    }


    override fun extendTrial() {
        dataRepository.getExtendTrial(this)
    }

    override fun fetchExtendTrialSuccessCallback(response: String) {
        // The back stack is popped before logging, so the screen closes even when the response is
        // empty.
        riqPlanExpiryFragment.parentFragmentManager.popBackStack()
        RouteIQLogger.log(
            0,
            "fetchExtendTrialSuccessCallback --> response",
            response.toString()
        )

    }

    override fun fetchExtendTrialFailureCallback(apiErrorCode: ApiErrorCodes) {
        RouteIQLogger.log(
            0,
            "fetchExtendTrialFailureCallback ---> apiErrorCode ",
            apiErrorCode.toString()
        )
    }

}
