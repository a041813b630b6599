/*
 * Date helpers: millisYearsFromNow shifts the current time by whole years, and setDatePicker shows
 * a Material date picker preselected from a day-first date string and limited to dates up to
 * today. It reports the chosen day through DateSelectionListener. The selection and the result
 * both go through one UTC calendar, so the picked day matches the UTC milliseconds the picker
 * works with.
 */
package de.elralia.android.model.utils

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import de.elralia.android.R
import listener.DateSelectionListener
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object ElraliaDateUtils {

    /**
     * Returns the date in Millis n years from the current date.
     *
     * @param years number of years from today.
     */
    fun millisYearsFromNow(years: Int): Long {
        val currentDate = Calendar.getInstance()
        currentDate.time = Date()
        // A negative years value moves backwards in time.
        currentDate.add(Calendar.YEAR, years)

        return currentDate.time.time
    }

    fun setDatePicker(
        dateOfBirth: String,
        context: Context,
        listener: DateSelectionListener,
        onDismiss: (() -> Unit)? = null,
        childFragmentManager: FragmentManager,
    ) {
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)

        val calen = MaterialDatePicker.todayInUtcMilliseconds()

        val cal = Calendar.getInstance()
        val today = cal.timeInMillis
        // Calendar months are zero-based, so this lower bound is 1 February 1900, in the default
        // time zone and at the current time of day.
        cal.set(1900, 1, 1)
        val startMonth = cal.timeInMillis
        val constraints = CalendarConstraints.Builder().setStart(startMonth).setEnd(today).setOpenAt(calen).build()

        // Any text other than the hint is read as dd.MM.yyyy: "24.12.1990" gives year 1990, month
        // 11 (zero-based) and day 24. Text of another shape throws here.
        if (dateOfBirth != context.getString(R.string.dob_hint)) {
            year = dateOfBirth.substring(6).toInt()
            month = dateOfBirth.substring(3, 5).toInt() - 1
            day = dateOfBirth.substring(0, 2).toInt()
        }

        val utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // clear() zeroes the time fields, so the selection is midnight UTC of that day.
        utcCalendar.clear()
        utcCalendar.set(year, month, day)
        val calenI: Long = utcCalendar.timeInMillis
        val picker = MaterialDatePicker.Builder.datePicker().setSelection(calenI)
            .setPositiveButtonText(context.getString(android.R.string.ok))
            .setNegativeButtonText(context.getString(android.R.string.cancel)).setTheme(R.style.DatePickerDialogTheme)

        picker.setCalendarConstraints(constraints)
        val datePicker = picker.build()

        val listenerFun: (Long) -> Unit = {
            utcCalendar.timeInMillis = it
            listener.onDateSet(
                utcCalendar[Calendar.YEAR],
                utcCalendar[Calendar.MONTH],
                utcCalendar[Calendar.DAY_OF_MONTH],
            )
        }

        datePicker.addOnPositiveButtonClickListener { listenerFun(it) }

        datePicker.addOnDismissListener {
            onDismiss?.invoke()
        }

        datePicker.show(childFragmentManager, "TAG")
    }
}
