package com.zoho.riq.main.view

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary
import com.zoho.maps.zmaps_bean.ZMapsBean
import com.zoho.maps.zmaps_bean.model.BoundingBoxPadding
import com.zoho.maps.zmaps_bean.model.CustomAnimation
import com.zoho.maps.zmaps_bean.model.ZMapsShape
import com.zoho.maps.zmaps_bean.model.ZMarker
import com.zoho.maps.zmaps_bean.routing.RouteObject
import com.zoho.maps.zmaps_bean.util.DrawingTool
import com.zoho.maps.zmaps_gmaps_sdk.ZMap
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsCallback
import com.zoho.maps.zmaps_gmaps_sdk.ZMapsListener
import com.zoho.riq.R
import com.zoho.riq.main.adapter.CustomBottomSheetBehaviour
import com.zoho.riq.main.interactor.MainMenuItemClickListener
import com.zoho.riq.main.interactor.MainView
import com.zoho.riq.main.presenter.MainPresenter
import com.zoho.riq.settings.view.RIQSettingsDialogFragment
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.CurrentLocationUtil
import com.zoho.riq.util.RIQAlertDialogUtil
import com.zoho.riq.util.RouteIQLogger
import java.util.ArrayList

class MainActivity : AppCompatActivity(), MainView, ZMapsCallback, ZMapsBean.DrawingToolListener,
        ZMapsListener.OnMarkerClickListener,
        ZMapsListener.OnMapLongPress, DrawingTool.DrawingToolBarTouchListener, ImageLoadingLibrary.PhotoFetchCallback,
        RIQAlertDialogUtil.onClickListener, ZMapsListener.OnCameraTouchListener, MainMenuItemClickListener {

	companion object {
		var isDiary: Boolean = false
		var dialog: AlertDialog? = null
		var bottomSheetBehavior: CustomBottomSheetBehaviour<View>? = null
		lateinit var zmapMap: ZMap
		private var TAG = MainActivity::class.java.simpleName

	}

	private var mainProgressBarFrame: FrameLayout? = null
	private var isLocationRequested = false
	private var lassoBtn: FloatingActionButton? = null
	private var curLocBtn: ImageView? = null
	private var isFromRoutesFrgmnt = false
	private var selectAllFab: FloatingActionButton? = null
	private var canvasAddedBool = false
	private var canvasParent: ViewGroup? = null
	private var drawingCanvas: DrawingTool? = null
	private var colorViewsFab: FloatingActionButton? = null

	private var lassoCount = 0
	private var mainProgressBar: ProgressBar? = null
	private lateinit var recDetailMarker: ZMarker

	fun setCenterForRecordDetails(zMarker: ZMarker, keepIcon: Boolean = false) {
		RouteIQLogger.log(
				Log.INFO,
				"RIQ_DATA",
				"<---setCenterForRecordDetails() out-> $zMarker ${MainPresenter.getSelectedModMenuItem().mainMenuItemName}"
		)

		// keepIcon, or a Diary marker opened from the routes fragment that already has an icon,
		// keeps its current icon. Every other marker gets an icon and size set here.
		if (keepIcon) {
			RouteIQLogger.log(
					Log.INFO,
					"RIQ_DATA",
					"<---setCenterForRecordDetails() keepIcon -> $zMarker"
			)
		} else if (isFromRoutesFrgmnt && isDiary && zMarker.getIcon() != null) {
			RouteIQLogger.log(
					Log.INFO,
					"RIQ_DATA",
					"<---setCenterForRecordDetails() else-> $zMarker ${MainPresenter.getSelectedModMenuItem().mainMenuItemName}"
			)
		} else {
			// A null result from isSelectedModuleExplore falls back to the same orange default as
			// the non-explore case.
			if (mainPresenter.isSelectedModuleExplore() != null) {//this condition is used to select the marker icon and color on record details based on the modules(Tracker or Diary) popup
				if (mainPresenter.isSelectedModuleExplore()!!) {
					explorePresenter.setSelectedMarkerIconBasedOnMapStyle(zMarker)
				}
				else {
					zMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
				}
			} else {
				zMarker.setIcon(R.drawable.rq_def_marker_orange, ZMarker.ZMarkerIconType.Drawable)
			}

			zMarker.setMarkerSize(
					resources.getDimension(R.dimen.marker_size_dimens).toInt()
			)
			RouteIQLogger.log(
					Log.INFO,
					"RIQ_DATA",
					"<---setCenterForRecordDetails() if -> $zMarker ${MainPresenter.getSelectedModMenuItem().mainMenuItemName}"
			)
		}

		updateMarker(zMarker)


		// Stored so the record-detail marker can be reached after this call returns.
		recDetailMarker = zMarker!!

		fitMarkerToHalfExpandedState(zMarker)
	}

	fun fitMarkerToHalfExpandedState(zMarker: ZMarker) {

		RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- N")
		// Dismisses the shared dialog before moving the camera, so it does not stay over the map
		// during the fit.
		if (dialog != null) {
			if (dialog != null)
				dialog!!.dismiss()
		}
		RouteIQLogger.log(
				0,
				"RIQ_DATA",
				"<--------fitMarkerToHalfExpandedState --------->"
		)
		// Fits with a bottom padding for the half-expanded sheet, then animates to the marker over
		// 1000 ms at the fixed marker zoom.
		fitToMarker(zMarker,  BoundingBoxPadding(
				getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
				getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
				getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
				getBottomPadding(55)
		)
		)
		animateToCenter(
				zMarker.lat,
				zMarker.lon,
				Constants.ZOOM_MARKER_ON_MAP.toInt(),
				CustomAnimation(1000)
		)
	}




	fun fitToRouteObjectBasedOnState(listOfRouteObjects: ArrayList<RouteObject>) {
		RouteIQLogger.log(0, "RIQ_DATA", "<---fitToMarkers ---- O")
		RouteIQLogger.log(
				0,
				"RIQ_DATA",
				"<---fitToRouteObjectBasedOnState > listOfRouteObjects - $listOfRouteObjects"
		)

		// Only the collapsed and half-expanded states refit; expanded, hidden or dragging leave
		// the camera unchanged. A null bottomSheetBehavior throws here.
		if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
			// When collapsed, only the peek height covers the map, so it is used as the bottom
			// padding.
			zmapMap.fitToRouteObjects(
					listOfRouteObjects,
					BoundingBoxPadding(
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
							bottomSheetBehavior!!.peekHeight
					),
					true
			)
		} else if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
			zmapMap.fitToRouteObjects(
					listOfRouteObjects,
					BoundingBoxPadding(
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_SMALL),
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_BIG),
							getMarkersPaddingInPixel(Constants.PADDING_PIXEL_MEDIUM),
							getBottomPadding( Constants.HALF_EXPAND_PADDING)
					),
					true
			)
		}
	}

	private fun lassoBtnAction() {
		canvasParent = findViewById(R.id.map_frame)
		drawingCanvas = DrawingTool(this, this)
		// Toggles the lasso: a second tap removes the canvas, the first adds it. The colour-views
		// button cannot be clicked while the canvas is on the map.
		if (canvasAddedBool) {
			lassoPresenter.removeDrawingCanvas()
			if (colorViewsFab != null) {
				colorViewsFab!!.isClickable = true
			}
		} else {
			if (canvasParent != null) {
				canvasParent!!.addView(drawingCanvas)
			}
			canvasAddedBool = true
			if (colorViewsFab != null) {
				colorViewsFab!!.isClickable = false
			}
		}
		interChangeLassoButtonColors(canvasAddedBool)
	}

	/**
	 * true gives a white icon on a primary-coloured background; false gives a grey icon on a white
	 * background.
	 */
	fun interChangeLassoButtonColors(checked: Boolean) {
		if (!checked) {
			if (lassoBtn != null)
				lassoBtn!!.setColorFilter(
						getApplicationContext().getColor(R.color.riqGreyDarkText),
						PorterDuff.Mode.SRC_IN
				)
			if (lassoBtn != null)
				lassoBtn!!.backgroundTintList =
						ColorStateList.valueOf(Color.WHITE);
		} else {
			if (lassoBtn != null)
				lassoBtn!!.setColorFilter(applicationContext.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
			if (lassoBtn != null)
				lassoBtn!!.backgroundTintList =
						ColorStateList.valueOf(applicationContext.getColor(R.color.colorPrimary));
		}
	}

	fun interChangeSelectAllFabColors(checked: Boolean) {
		if (!checked) {
			if (selectAllFab != null)
				selectAllFab!!.setColorFilter(
						getApplicationContext().getColor(R.color.riqGreyDarkText),
						PorterDuff.Mode.SRC_IN
				)
			if (selectAllFab != null)
				selectAllFab!!.backgroundTintList =
						ColorStateList.valueOf(Color.WHITE);
		} else {
			if (selectAllFab != null)
				selectAllFab!!.setColorFilter(applicationContext.getColor(R.color.white), PorterDuff.Mode.SRC_IN)
			if (selectAllFab != null)
				selectAllFab!!.backgroundTintList =
						ColorStateList.valueOf(applicationContext.getColor(R.color.colorPrimary));
		}
	}

	/**
	 * Converts the drawn screen points to map locations. A null list throws on the non-null
	 * assertion below.
	 */
	override fun onDrawingToolBarTouchEnded(screenCoordinatesArrayList: ArrayList<PointF>) {
		val locationArrayList = zmapMap.getLocationListFromScreenCoordinates(screenCoordinatesArrayList)


		// Build the lasso polygon from the drawn screen points
		val shape = ZMapsShape(Constants.LASSO_DRAWN_SHAPE_ID + "_" + lassoCount, ZMapsShape.ZMapsShapeType.POLYGON, locationArrayList!!)

		// Specify Styling for the shape
		shape.strokeWidth = 4.0f

		onShapeDrawn(shape)

		// Removes the canvas and clears the flag, so the next lasso tap adds a fresh canvas
		// instead of removing one.
		if (canvasParent != null) {
			canvasParent!!.removeView(drawingCanvas)
		}

		canvasAddedBool = false
		interChangeLassoButtonColors(canvasAddedBool)
	}


	private fun openSettingsDialog() {
		val settingsDialogFragment = RIQSettingsDialogFragment()
		// Shows the settings dialog only if none with this tag is already attached, so fast
		// repeated taps do not stack copies.
		if (supportFragmentManager.findFragmentByTag(settingsDialogFragment.TAG) == null) {
			settingsDialogFragment.show(supportFragmentManager, settingsDialogFragment.TAG)
		}
	}


	fun curLocBtnAction() {
		// Ignores taps while a location request is still pending, so repeated taps never start
		// overlapping requests.
		if (isLocationRequested) {
			return
		}
		RouteIQLogger.log(
				0,
				RouteIQLogger.RIQ_APP_FLOW,
				"<--- $TAG - <---removeMarker  in  curLocBtnAction () }"
		)

		// Clears any earlier location markers under both ids before the new fix arrives, so a
		// stale position is not shown beside the new one.
		zmapMap.hideCurrentLocation();
		zmapMap.removeMarker("CurrentLocationMarker")
		zmapMap.removeMarker(Constants.RIQ_CURRENT_LOCATION_ID)

		if (AppUtil.isLocationServiceEnabled(MainActivity.mainInstance)) {

			isLocationRequested = true

			// isLocationRequested is cleared in both callback branches, so a failed or null fix
			// does not lock the button for later taps.
			CurrentLocationUtil.getCurrentLocationAfterPermissionCheck (this) { location ->
				location?.let {
					isLocationRequested = false

					// Check for mock location
					if (CurrentLocationUtil.isMock(it)) {
						onMockLocationsDetected(it)
					} else {
						onNewLocationAvailable(it)
					}
				} ?: run {
					// Handle the error
					isLocationRequested = false
					onError("Failed to get Location")
				}
			}

		} else {
			// With location services off no request starts and the flag stays false, so the next
			// tap checks again.
			hideMapProgressBar()
			mainProgressBar?.visibility = View.GONE
			mainProgressBarFrame?.visibility = View.GONE
			showGpsLocationProviderDialog()
		}
	}


	private fun initCurLocBtn() {
		// The button is shown enabled only when both the location permission and the location
		// service are available.
		if (AppUtil.checkLocationPermissions(this) && AppUtil.isLocationServiceEnabled(mainInstance)) {
			updateColorLocationButtonColor(true)

		} else {
			updateColorLocationButtonColor(false)
		}
	}

	fun updateColorLocationButtonColor(enable: Boolean) {

		if (enable) {

			if (curLocBtn != null)
				curLocBtn!!.setColorFilter(
						getApplicationContext().getColor(R.color.colorPrimary),
						PorterDuff.Mode.SRC_IN
				);
		} else {
			if (curLocBtn != null)
				curLocBtn!!.setColorFilter(
						getApplicationContext().getColor(R.color.riqGreyDarkText),
						PorterDuff.Mode.SRC_IN
				);
		}

	}
}
