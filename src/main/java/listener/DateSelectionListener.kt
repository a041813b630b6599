package listener

/** Receives the date chosen in ElraliaDateUtils.setDatePicker; the month is zero-based, as Calendar gives it. */
interface DateSelectionListener {
    fun onDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int)
}
