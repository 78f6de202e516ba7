package com.zoho.riq.settings.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.zoho.apptics.feedback.AppticsLogs
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.main.view.MainActivity
import com.zoho.riq.util.AppUtil
import com.zoho.riq.util.AppticsUtil
import com.zoho.riq.util.Constants
import com.zoho.riq.util.RIQDeeplinkIntent
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger
import com.zoho.salesiqembed.ZohoSalesIQ

/**
 * Fragment that displays Help and Support options to the user.
 * It orchestrates opening Help docs, chatting with experts (via SalesIQ),
 * and sending feedback.
 *
 * This fragment is part of the `com.zoho.riq.settings.view` package.
 */
class RIQHelpAndSupportFragment : DialogFragment() {
    val TAG = "RIQHelpAndSupportFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates the help and support layout.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return The fragment view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val rootView: View = inflater.inflate(R.layout.riq_help_and_support_layout, container, false)
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this, rootView, true, true)
        initViews(rootView)
        return rootView
    }

    /**
     * Initializes the views within the help and support layout and sets up listeners.
     *
     * @param view The root fragment view.
     */
    fun initViews(view: View) {
        val helpResourcesLayout = view.findViewById<View>(R.id.help_resource_layout)
        val resourcesTxt = view.findViewById<TextView>(R.id.help_resources_tv)
        val chatWithOurExpertsLayout = view.findViewById<RelativeLayout>(R.id.chat_with_our_experts_layout)
        val chatTv = view.findViewById<TextView>(R.id.chat_with_our_experts_tv)
        val nChatCounts = view.findViewById<TextView>(R.id.chat_with_our_experts_count)
        val sendFeedbackLayout = view.findViewById<RelativeLayout>(R.id.send_feedback_layout)
        val sendFeedbackTxt = view.findViewById<TextView>(R.id.send_feedback_tv)
        val headerTxt = view.findViewById<TextView>(R.id.toolbarTxt)
        val backBtn = view.findViewById<ImageView>(R.id.closeBtn)

        // headerTxt and chatTv are used without a null check, so both ids must exist in the
        // layout. The other two texts are set only when their views are found.
        headerTxt.text = RIQStringsConstants.getInstance().HELP_AND_SUPPORT
        chatTv.text = RIQStringsConstants.getInstance().CHATWITHOUREXPERTS
        resourcesTxt?.text = RIQStringsConstants.getInstance().HELP_RESOURCES
        sendFeedbackTxt?.text = RIQStringsConstants.getInstance().SEND_FEEDBACK

        helpResourcesLayout?.setOnClickListener {
            RouteIQLogger.log(
                0,
                "RIQ_VIEW_ONCLICK",
                "<--- $TAG - helpResource clicked --->",
            )
            val HELP_RESOURCES_WEB_REDIRECT_URL =
                Uri.parse(Constants.HELP_RESOURCES_REDIRECT_URL_LINK)
            RIQDeeplinkIntent.getInstance().loadWebPageIntent(HELP_RESOURCES_WEB_REDIRECT_URL)
        }

        // Display initial chat count or hide if zero
        if (ZohoLiveChat.Notification.getBadgeCount() > 0) {
            // Only a positive count is shown; zero or less hides the badge. For example, 3 shows
            // the text "3".
            nChatCounts.visibility = View.VISIBLE
            nChatCounts.text = "" + ZohoLiveChat.Notification.getBadgeCount()
        } else {
            nChatCounts?.visibility = View.GONE
            // On zero, the main screen's indicator is also cleared. A positive starting count
            // leaves it as it was until the listener reports a change.
            MainActivity.getMainInstance().chatNotificationView?.visibility = View.GONE
        }

        // Update chat count notification in real-time
        ZohoLiveChat.Notification.setListener { count ->
            if (count > 0) {
                // The listener updates both this dialog's badge and MainActivity's
                // chatNotificationView, so the two indicators agree on every count change while
                // this view exists.
                MainActivity.getMainInstance().chatNotificationView?.visibility = View.VISIBLE
                nChatCounts.visibility = View.VISIBLE
                nChatCounts.text = "" + count
            } else {
                MainActivity.getMainInstance().chatNotificationView?.visibility = View.GONE
                nChatCounts.visibility = View.GONE
            }
        }

        chatWithOurExpertsLayout?.setOnClickListener {
            ZohoSalesIQ.present()
            // The local badge hides as soon as the chat opens. It returns only if the listener
            // later reports a count above zero.
            nChatCounts?.visibility = View.GONE
        }

        sendFeedbackLayout?.setOnClickListener {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_ONCLICK,
                " --->$TAG<---  sendFeedbackLayout() onclick ",
            )

            // Attach log file to Apptics if initialized
            if (RouteIQLogger.logFile != null) {
                // Trimming has to happen before addLogFile so Apptics receives at most
                // LOG_FILE_SIZE_LIMIT_IN_MB, keeping the newest entries. getLogFile is read again
                // at each step and assumed non-null between calls.
                AppUtil.trimFileToRetainLast_N_MbsOfData(
                    RouteIQLogger.logFile!!,
                    Constants.LOG_FILE_SIZE_LIMIT_IN_MB,
                ) // Keeps only the last LOG_FILE_SIZE_LIMIT_IN_MB of the log file
                AppticsLogs.addLogFile(RouteIQLogger.logFile!!)
                // The logcat check only chooses the log message. The file is attached either way.
                if (RouteIQLogger.isLogcatAvailable()) {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_ONCLICK,
                        " --->$TAG<--- logcat available, logs being attached ",
                    )
                } else {
                    RouteIQLogger.log(
                        0,
                        RouteIQLogger.RIQ_ONCLICK,
                        " --->$TAG<--- logcat unavailable (OEM ROM restriction) ",
                    )
                }
            } else {
                RouteIQLogger.log(
                    0,
                    RouteIQLogger.RIQ_ONCLICK,
                    " --->$TAG<--- log file not initialized ",
                )
            }
            // Feedback opens whether or not a log file was attached.
            AppticsUtil.openFeedback(requireActivity())
        }

        backBtn.setOnClickListener {
            RouteIQLogger.log(
                0,
                RouteIQLogger.RIQ_ONCLICK,
                " --->$TAG<---  backBtn()  onClick > ",
            )
            dismiss()
        }
    }

    /**
     * Provides the custom theme for this dialog fragment.
     *
     * @return The theme resource ID.
     */
    override fun getTheme(): Int {
        // DialogFragment applies this style when it builds the dialog.
        return R.style.DialogFragmentTheme
    }

    override fun onDestroyView() {
        // Keep only the main screen's indicator updated once this view is gone.
        ZohoLiveChat.Notification.setListener { count ->
            MainActivity.getMainInstance().chatNotificationView?.visibility =
                if (count > 0) View.VISIBLE else View.GONE
        }
        super.onDestroyView()
    }
}
