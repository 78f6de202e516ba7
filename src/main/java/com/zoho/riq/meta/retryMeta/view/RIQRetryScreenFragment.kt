/*
 * Shows a full-screen retry dialog whose content is a Compose overlay with a title, a description
 * and retry, sign-out and feedback actions, each handed to a registered RetryScreenListener.
 * Callers build it through newInstance, which stores only the non-null texts in the arguments, and
 * onViewCreated reads them back, falling back to shared string constants. The listener must be set
 * through setListener before a button is pressed, or the callbacks are skipped. Retry first logs
 * network speed and type, then either shows a no-internet toast and keeps the dialog open, or
 * dismisses it and posts the retry callback.
 */
package com.zoho.riq.meta.retryMeta.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.zoho.riq.R
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.RIQNetworkUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.riq.util.toastutil.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RIQRetryScreenFragment : DialogFragment() {

    val retryFragmentTag = "RIQRetryScreenFragment"

    private var listener: RetryScreenListener? = null

    fun setListener(listener: RetryScreenListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen theme is applied here because setStyle only takes effect when called
        // before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.RiqFullScreenDialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(MATCH_PARENT, MATCH_PARENT)
            // The window is stretched to fill the screen and given a transparent background, so
            // only the inflated layout is drawn.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.retry_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val composeView = view.findViewById<ComposeView>(R.id.retry_compose_view)

        // A missing key falls back to the constant, which is the case whenever newInstance
        // received null for that text.
        val title =
            arguments?.getString(ARG_TITLE) ?: RIQStringsConstants.instance.RETRY_TITLE

        val description =
            arguments?.getString(ARG_DESCRIPTION)
                ?: RIQStringsConstants.instance.RETRY_DESCRIPTION

        composeView.setContent {
            RetryOverlayScreen(
                titleText = title,
                descriptionText = description,
                false,

                onRetry = {
                    RouteIQLogger.log(0, "RIQ_APP_FLOW", "   --->Retry button clicked in Retry Screen<---   ")

                        CoroutineScope(Dispatchers.Main).launch{
                            // This speed logging and connection-type lookup is launched on the
                            // main dispatcher and is not awaited, so the connectivity check below
                            // does not depend on its result.
                            val networkUtil = RIQNetworkUtil.getInstance(MainActivity.mainInstance)
                            networkUtil.checkSpeedAndAddlog()
                            RIQNetworkUtil.getInstance(MainActivity.mainInstance).getConnectedInternetType()
                        }

                        if (!RIQNetworkUtil.getInstance(requireActivity()).isConnectedToInternet()) {
                            ToastUtil.displayFailureMessageinShortDuration(RIQStringsConstants.instance.NO_INTERNET_CONNECTION)
                        } else {
                            // The listener is copied into a local before dismissing, and the
                            // callback is posted to the main looper so it runs only after the
                            // current click handling and the dismissal have returned.
                            val retryCallback = listener
                            dismissAllowingStateLoss()

                            // Post the callback to the main thread
                            Handler(Looper.getMainLooper()).post {
                                retryCallback?.onRetryClicked()
                            }
                        }
                },
                onSignOut = {
                    listener?.onSignOutClicked()
                },
                onSendFeedback = {
                    listener?.onSendFeedbackClicked()
                }
            )
        }
    }

    companion object {

        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"

        fun newInstance(
            title: String? = null,
            description: String? = null
        ): RIQRetryScreenFragment {
            val fragment = RIQRetryScreenFragment()

            val bundle = Bundle()
            // Null texts are left out of the bundle rather than stored, so onViewCreated sees no
            // value and uses its default.
            title?.let { bundle.putString(ARG_TITLE, it) }
            description?.let { bundle.putString(ARG_DESCRIPTION, it) }

            fragment.arguments = bundle
            return fragment
        }
    }
}
