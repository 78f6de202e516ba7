/*
 * Dialog that lets the user pick the diary date and applies it to the shared state on
 * MainActivity.mainInstance. It opens on the date held in mYear, mMonth and mDay. Each picker
 * change or tap on Today is recorded in selectedYear, selectedMonth and selectedDay. On Done the
 * choice is written back, the range count is reset and diary records are fetched for the date.
 * Cancel dismisses without touching shared state.
 */
package com.zoho.riq.main.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zoho.riq.EdgeToEdgeHelper
import com.zoho.riq.R
import com.zoho.riq.util.Constants
import com.zoho.riq.util.DateTimeUtil
import com.zoho.riq.util.RIQStringsConstants
import com.zoho.riq.util.RouteIQLogger

class RIQDatePickerDialogFragment : DialogFragment(), DatePicker.OnDateChangedListener {
    val TAG = "RIQDatePickerDialogFragment"
    public var cancel: TextView? = null
    public var done: TextView? = null
    public var dateTV: TextView? = null
    public var todayTv: TextView? = null
    /**
     * These stay null until the user changes the date or taps Today. Done updates the stored date
     * only when selectedDay is set.
     */
    var selectedYear: Int? = null
    var selectedMonth: Int? = null
    var selectedDay: Int? = null
    /**
     * Read once when the fragment is created, so the picker opens on the last confirmed date. The
     * month is zero-based, like DatePicker's.
     */
    var yearCount: Int = MainActivity.mainInstance.mYear
    var monthCount: Int = MainActivity.mainInstance.mMonth
    var dayCount: Int = MainActivity.mainInstance.mDay


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.riq_custom_datepicker_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.setUpEdgeToEdgeForBottomsheetDialogFragment(this,
            view,
            statusBarLightText = true,
            navigationBarLightText = true)
        initViews(view)
    }

    fun initViews(v: View) {
        cancel = v.findViewById<TextView>(R.id.cancel)
        done = v.findViewById<TextView>(R.id.done)
        dateTV = v.findViewById<TextView>(R.id.date)
        todayTv = v.findViewById(R.id.todayTV)
        cancel?.apply {
            text = RIQStringsConstants.getInstance().CANCEL
        }
        done?.apply {
            text = RIQStringsConstants.getInstance().DONE
        }
        todayTv?.apply {
            text = RIQStringsConstants.getInstance().TODAY
        }
        AlertDialog.Builder(requireContext(), R.style.CustomAlertDialogTheme)
            .setView(v)
        val picker = v.findViewById<View>(R.id.datePicker1) as DatePicker
        // The header shows the activity's default date text, not the picker's value, and it does
        // not follow picker changes.
        dateTV!!.text = MainActivity.mainInstance.defSelectedDate!!
        // Passing this registers onDateChanged as the picker's listener.
        picker.init(yearCount, monthCount, dayCount, this)

        done!!.setOnClickListener {
            // Without a new selection, the shared date fields keep their old values, but records
            // are still fetched for the current date.
            if (selectedDay != null) {
                // DatePicker months are zero-based, so the API form adds one. Choosing 5 March
                // gives selectedMonth 2 and API month 3. The display text, c and mMonth keep the
                // 2.
                MainActivity.mainInstance.currentlySelectedDate = MainActivity.mainInstance.getDayMonthInApiFormat(selectedYear!!, selectedMonth!!+1, selectedDay!!)
                MainActivity.mainInstance.selectedDate = DateTimeUtil.setSelectedDateTV(selectedYear!!, selectedMonth!!, selectedDay!!)
                MainActivity.mainInstance.c[selectedYear!!, selectedMonth!!] = selectedDay!!
                MainActivity.mainInstance.mYear = selectedYear!!
                MainActivity.mainInstance.mMonth = selectedMonth!!
                MainActivity.mainInstance.mDay = selectedDay!!

                MainActivity.mainInstance.count = 0
            }
            // Derived from currentlySelectedDate with Constants.DATE_FORMAT. That value must
            // already be set, even when no new date was picked.
            MainActivity.mainInstance.selectedDateInMillis = DateTimeUtil.getMilliSecondsFromDate(
                MainActivity.mainInstance.currentlySelectedDate!!,
                Constants.DATE_FORMAT)
            RouteIQLogger.log(0, "TEMP_LOGS", "<--- $TAG - DIARY ---> currentlySelectedDate ${MainActivity.mainInstance.currentlySelectedDate} --->")
            //handling range
            MainActivity.mainPresenter.resetRangeCount()
            MainActivity.mainPresenter.fetchDiaryRecords(MainActivity.mainInstance.currentlySelectedDate!!)
            MainActivity.mainInstance.isToday(MainActivity.mainInstance.selectedDate!!)
            dismiss()
        }

        cancel!!.setOnClickListener {
            dismiss()
        }

        // Moves the picker to the current date and stores that date directly as the selection. The
        // blue highlight marks Today as active until onDateChanged turns it grey again.
        todayTv!!.setOnClickListener {
            todayTv!!.setTextColor(MainActivity.mainInstance.getColor(R.color.riqBlueHighlight))
            val calendar = DateTimeUtil.getCalenderInstance()
            val month: Int = DateTimeUtil.getMonth(calendar)
            val date: Int = DateTimeUtil.getDate(calendar)
            val year: Int = DateTimeUtil.getYear(calendar)

            picker.init(year, month, date, this)

            selectedYear = year
            selectedMonth = month
            selectedDay = date

        }
    }

    /**
     * Any change the user makes overrides a Today selection and clears its highlight. The month
     * arrives zero-based.
     */
    override fun onDateChanged(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        todayTv!!.setTextColor(MainActivity.mainInstance.getColor(R.color.riqGreyDarkText))
        selectedYear = year
        selectedMonth = monthOfYear
        selectedDay = dayOfMonth
    }
}
