/*
 * Decides whether the user may rename, edit, reorder, delete or add to a route or one of its
 * stops. It bases each decision on the route's distributionID, its completion status value and,
 * for stop checks, the stop's origin and destination flags and its check-in status. Callers ask
 * one check method before acting and get back a Boolean. On most refusals the method has already
 * shown a failure toast through ToastUtil, so the caller needs only the returned value. The class
 * keeps no state across calls, and a non-null distributionID is tested before status in every
 * method that reads it.
 */
package com.zoho.riq.routes.routeUtil

import com.zoho.riq.main.model.Records
import com.zoho.riq.routes.model.RouteObject
import com.zoho.riq.routes.model.RouteStatus
import com.zoho.riq.routes.model.StopStatus
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.toastutil.ToastUtil

class RouteEditableUtil{
    val TAG = "RIQRoutesPresenter"

    /**
     * The route counts as flexible only when routeType equals Constants.FLEXIBLE.
     */
    fun isFlexibleRoute(routeObj: RouteObject): Boolean {
        return routeObj.routeType == Constants.FLEXIBLE
    }

    /**
     * Both this and isPlannedRoute also require a null distributionID, so a distributed route in
     * progress returns false here.
     */
    fun isInProgressRoute(routeObj: RouteObject): Boolean {
        return routeObj.routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value && routeObj.distributionID == null
    }

    fun isPlannedRoute(routeObj: RouteObject): Boolean {
        return routeObj.routeObjCompletionStatus == RouteStatus.PLANNED.value && routeObj.distributionID == null
    }

    /**
     * With a null routeObj both status comparisons see null. The right operand, read without a
     * safe call, is only evaluated after a status has matched.
     */
    fun isPlannedOrInprogressRoute(routeObj: RouteObject?): Boolean {
        return (routeObj?.routeObjCompletionStatus == RouteStatus.PLANNED.value || routeObj?.routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value) && routeObj.distributionID == null
    }

    /**
     * Handles delete of the route endpoints.
     * When the origin is deleted user should not be allowed to delete else toast will be displayed
     * When the destination is deleted user should not be allowed to delete else toast will be displayed
     */
    fun handleOriginDestinationDeleteAction(stopRecord: Records) {
        // Origin is tested before destination, so a record flagged as both gets only the
        // start-point message. The method only shows a toast; refusing the delete is left to the
        // caller, as handleStopDeletable does by returning false right after.
        if (stopRecord.isOrigin) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.START_POINT_CANNOT_BE_DELETED_FLEXIBLE)
            return
        }
        if (stopRecord.isDestination) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.END_POINT_CANNOT_BE_DELETED_FLEXIBLE)
            return
        }
    }

    fun isDistributedRoute(routeObj: RouteObject): Boolean {
        return routeObj.distributionID != null
    }

    /**
     *Handles route rename actions only allowed for planned and inprogress routes
     */
    fun routeRenamableAction(routeObj: RouteObject): Boolean {
        // Distributed and non-distributed routes are treated alike once the status is planned or
        // in progress; only the refusal message differs. For example, a distributed route in
        // progress returns true with no toast, while a completed non-distributed route shows the
        // ONLY_PLANNED message and returns false.
        val isDRT = routeObj.distributionID != null
        val isActiveAndRouteAction = (routeObj.routeObjCompletionStatus == RouteStatus.PLANNED.value || routeObj.routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value)
        if (isDRT) {
            if (!isActiveAndRouteAction) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DRT_ROUTE_CANT_BE_EDITED)
                return false
            }
        } else {
            if (!isActiveAndRouteAction) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED)
                return false
            }
        }
        return isActiveAndRouteAction
    }

    /**
     *Handles route Edit actions only allowed for planned non-DRT routes
     */
    fun routeEditableAction(routeObj: RouteObject): Boolean {
        // Only a planned, non-distributed route returns true.
        val isDRT = routeObj.distributionID != null
        val routeStatus = routeObj.routeObjCompletionStatus
        val canUpdateRouteStatus = routeObj.routeObjCompletionStatus == RouteStatus.PLANNED.value

        if (isDRT) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DRT_ROUTE_CANT_BE_EDITED)
            return false
        }
        // An in-progress route gets the wizard message rather than the generic one.
        if (routeStatus == RouteStatus.IN_PROGRESS.value) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.PLANNED_ROUTE_ONLY_EDITED_WIZARD)
            return false
        }
        if (routeStatus == RouteStatus.COMPLETED.value || routeStatus == RouteStatus.COMPLETED_DIFF_ORDER.value || routeStatus == RouteStatus.IN_COMPLETE.value || routeStatus == RouteStatus.SKIPPED.value) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED)
            return false
        }
        // A status outside the listed values reaches here with no toast and returns false, because
        // canUpdateRouteStatus is true only for PLANNED.
        return canUpdateRouteStatus
    }

    /**
     *Handles route delete actions; shows a toast and returns true for DRT routes
     */
    fun routeDeletableAction(routeObj: RouteObject): Boolean {
        // The result is true exactly when the route has a distribution id, after the
        // cannot-be-deleted toast. A non-distributed route returns false with no toast, which is
        // the reverse sense of the other checks.
        val isDRT = routeObj.distributionID != null
        if (isDRT) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DRT_ROUTE_CANT_BE_DELETED)
        }
        return isDRT
    }

    /**
     *Handles route change stop order actions only allowed for planned non-DRT routes
     */
    fun routeStopSwapAction(routeObj: RouteObject): Boolean {
        // This follows the same order and messages as routeEditableAction, so only planned
        // non-distributed routes pass.
        val routeStatus = routeObj.routeObjCompletionStatus
        val isDRT = routeObj.distributionID != null
        val canUpdateRouteStatus = routeObj.routeObjCompletionStatus == RouteStatus.PLANNED.value

        if (isDRT) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DRT_ROUTE_CANT_BE_EDITED)
            return false
        }
        if (routeStatus == RouteStatus.IN_PROGRESS.value) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.PLANNED_ROUTE_ONLY_EDITED_WIZARD)
            return false
        }
        if (routeStatus == RouteStatus.COMPLETED.value || routeStatus == RouteStatus.COMPLETED_DIFF_ORDER.value || routeStatus == RouteStatus.IN_COMPLETE.value || routeStatus == RouteStatus.SKIPPED.value) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED)
            return false
        }
        return canUpdateRouteStatus
    }

    /**
     * This accepts only planned non-distributed routes; an in-progress route gets the
     * update-not-allowed message.
     */
    fun handleAddStartPointAction(routeObj: RouteObject): Boolean {

        val routeStatus = routeObj.routeObjCompletionStatus
        val canUpdateRouteStatus = routeObj.routeObjCompletionStatus == RouteStatus.PLANNED.value

        if (routeObj.distributionID != null) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DRT_ROUTE_CANT_BE_EDITED)
            return false
        }
        if (routeStatus == RouteStatus.IN_PROGRESS.value) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INPROGRESS_ROUTE_UPDATE_NOT_ALLOWED)
            return false
        }
        if (routeStatus == RouteStatus.COMPLETED.value || routeStatus == RouteStatus.COMPLETED_DIFF_ORDER.value || routeStatus == RouteStatus.IN_COMPLETE.value || routeStatus == RouteStatus.SKIPPED.value) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED)
            return false
        }
        return canUpdateRouteStatus
    }

    /**
     * Unlike adding a start point, an in-progress route is accepted here. Any other status,
     * including an unrecognised one, is refused with a toast.
     */
    fun handleAddEndPointAction(routeObj: RouteObject): Boolean {
        val isDRT = routeObj.distributionID != null
        val canUpdateRouteStatus = (routeObj.routeObjCompletionStatus == RouteStatus.PLANNED.value || routeObj.routeObjCompletionStatus == RouteStatus.IN_PROGRESS.value)
        if (isDRT) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DRT_ROUTE_CANT_BE_EDITED)
            return false
        }
        if (!canUpdateRouteStatus) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED)
            return false
        }
        return canUpdateRouteStatus
    }


    /**
     * Only planned non-distributed routes pass; an in-progress route gets the stop-insert message.
     */
    fun handleAddNextStopAction(routeObj: RouteObject): Boolean {
        val isDRT = routeObj.distributionID != null
        val routeStatus = routeObj.routeObjCompletionStatus
        val canUpdateRouteStatus = routeObj.routeObjCompletionStatus == RouteStatus.PLANNED.value
        if (isDRT) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DRT_ROUTE_CANT_BE_EDITED)
            return false
        }
        if (routeStatus == RouteStatus.IN_PROGRESS.value) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.STOP_INSERT_NOT_ALLOWED)
            return false
        }
        if (routeStatus == RouteStatus.COMPLETED.value || routeStatus == RouteStatus.COMPLETED_DIFF_ORDER.value || routeStatus == RouteStatus.IN_COMPLETE.value || routeStatus == RouteStatus.SKIPPED.value) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED)
            return false
        }
        return canUpdateRouteStatus
    }

    /**
     * Rules for adding stop:
     * 1. DRT route stop cannot be added.
     * 2. Stop can only be added for planned and in progress routes.
     * 3. After destination check-in stop cannot be added.
     * 4. Toast will be shown to the user based on the above condition validation.
     * 5. return true if an AddStop is possible for the route else false.
     *
     * For displaying the stopAdd button, use this method with showToast false.
     */
    fun routeAddStopAction(routeObj: RouteObject?, showToast:Boolean = true): Boolean {
        // With a null routeObj, isDRT is false, routeStatus and the destination status are null,
        // and the when falls to the final branch. That branch returns
        // isPlannedOrInprogressRoute(null), which is false, with no toast.
        val isDRT            = routeObj?.distributionID != null
        val routeStatus      = routeObj?.routeObjCompletionStatus
        val canUpdateStatus  = isPlannedOrInprogressRoute(routeObj)
        val destCheckinStatus = routeObj?.destination?.checkinStatus
        // A destination counts as checked in whenever its status is present and not PLANNED; a
        // null status counts as not checked in.
        val isDestCheckined = destCheckinStatus != null && destCheckinStatus != StopStatus.PLANNED.value
        // Checks run as distribution, then destination check-in, then status. A planned route
        // whose destination is already checked in is therefore refused.
        return when {
            isDRT -> {
                if(showToast){ ToastUtil.displayFailureMessage( RIQStringsConstants.instance.DRT_ROUTE_CANT_BE_EDITED) }
                false
            }
            else -> if (isDestCheckined) {
                if(showToast){ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ADD_STOP_NOT_ALLOWED_AFTER_DESTINATION_CHECKIN)}
                false
            } else if(routeStatus == RouteStatus.PLANNED.value || routeStatus == RouteStatus.PLANNED.value) {
                true
            } else if (routeStatus == RouteStatus.COMPLETED.value ||
                routeStatus == RouteStatus.COMPLETED_DIFF_ORDER.value ||
                routeStatus == RouteStatus.IN_COMPLETE.value ||
                routeStatus == RouteStatus.SKIPPED.value) {
                if(showToast){ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED)}
                false
            } else {
               // An in-progress route lands here and gets true from canUpdateStatus, while an
               // unrecognised status gets false without a toast.
               canUpdateStatus
            }
        }
    }

    /**
     * canUpdateRouteStatus is computed once up front and serves as the fallback answer for stop
     * states that no branch names.
     */
    fun handleStopEditable(routeObj: RouteObject, stopObj: Records): Boolean {
        val routeStatus = routeObj.routeObjCompletionStatus
        val checkinStatus = stopObj.checkinStatus
        val isDRT = routeObj.distributionID != null
        val canUpdateRouteStatus = isPlannedOrInprogressRoute(routeObj)
        if (isDRT) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DRT_ROUTE_CANT_BE_EDITED)
            return false
        }
        // On a planned route every stop, origin included, is editable.
        if (routeStatus == RouteStatus.PLANNED.value) {
            return true
        } else if (routeStatus == RouteStatus.IN_PROGRESS.value) {
            // On an in-progress route the origin is refused, a planned stop is accepted, and the
            // destination is accepted whatever its check-in status.
            if (stopObj.isOrigin) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INPROGRESS_ROUTE_UPDATE_NOT_ALLOWED)
                return false
            } else if (checkinStatus == StopStatus.PLANNED.value) {
                return true
            }
            if (stopObj.isDestination) {
                return true
            }
            // A stop that is in progress or visited is refused. Any other stop status returns
            // canUpdateRouteStatus, which is true here because the route is in progress and not
            // distributed.
            if (checkinStatus == StopStatus.IN_PROGRESS.value || checkinStatus == StopStatus.VISITED.value || checkinStatus == StopStatus.VISITED_DIFF_ORDER.value) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INPROGRESS_STOPS_CANT_BE_EDITED)
                return false
            } else {
                return canUpdateRouteStatus
            }
        } else if (routeStatus == RouteStatus.COMPLETED.value || routeStatus == RouteStatus.COMPLETED_DIFF_ORDER.value || routeStatus == RouteStatus.IN_COMPLETE.value || routeStatus == RouteStatus.SKIPPED.value) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED)
            return false
        } else {
            // An unrecognised route status shows the cannot-be-updated toast and returns false,
            // since isPlannedOrInprogressRoute is false for it.
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ROUTE_CANT_BE_UPDATED)
            return canUpdateRouteStatus
        }
    }

    fun handleStopDeletable(routeObj: RouteObject, stopRecord: Records): Boolean {
        val routeStatus = routeObj.routeObjCompletionStatus
        val checkinStatus = stopRecord.checkinStatus
        val isDRT = routeObj.distributionID != null
        val canUpdateRouteStatus = isPlannedOrInprogressRoute(routeObj)
        if (isDRT) {
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.DRT_ROUTE_CANT_BE_EDITED)
            return false
        }
        // On a planned route, origin and destination may not be deleted only when the route is
        // flexible. On other route types they fall through to the check-in test.
        return if (routeStatus == RouteStatus.PLANNED.value) {
            if (stopRecord.isOrigin || stopRecord.isDestination) {
                //Editable flexible route.
                if (routeObj.routeType == Constants.FLEXIBLE) {
                    handleOriginDestinationDeleteAction(stopRecord)
                    return false
                }
            }
            // For a planned non-distributed route canUpdateRouteStatus is true, so this yields
            // true whatever the stop's check-in status.
            if (checkinStatus == StopStatus.PLANNED.value) true else canUpdateRouteStatus
        } else if (routeStatus == RouteStatus.IN_PROGRESS.value) {
            // On an in-progress route the origin is refused and the destination is accepted before
            // check-in status is examined.
            if (stopRecord.isOrigin) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INPROGRESS_ROUTE_UPDATE_NOT_ALLOWED)
                return false
            } else if (stopRecord.isDestination) {
                return true
            }
            // Unlike handleStopEditable, an unlisted stop status is refused here with the
            // ONLY_PLANNED message rather than falling back to canUpdateRouteStatus. For example,
            // a visited stop gets the in-progress-stops message and false.
            if (checkinStatus == StopStatus.PLANNED.value) {
                true
            } else if (checkinStatus == StopStatus.IN_PROGRESS.value || checkinStatus == StopStatus.VISITED.value || checkinStatus == StopStatus.VISITED_DIFF_ORDER.value) {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.INPROGRESS_STOPS_CANT_BE_EDITED)
                return false
            } else {
                ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED)
                return false
            }
        } else if (routeStatus == RouteStatus.COMPLETED.value || routeStatus == RouteStatus.COMPLETED_DIFF_ORDER.value || routeStatus == RouteStatus.IN_COMPLETE.value || routeStatus == RouteStatus.SKIPPED.value) {
            // Finished, incomplete and skipped routes refuse every stop delete.
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ONLY_PLANNED_AND_INPROGRESS_STOP_CAN_BE_EDITED)
            return false
        } else {
            // As in handleStopEditable, an unrecognised route status shows the toast and returns
            // false.
            ToastUtil.displayFailureMessage(RIQStringsConstants.instance.ROUTE_CANT_BE_UPDATED)
            return canUpdateRouteStatus
        }
    }
}
