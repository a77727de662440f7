/*
 * The setters only store values, and each show call builds a fresh platform DatePickerDialog from
 * them. The stored 1-based month is turned into the dialog's 0-based one on the way in and back on
 * the way out. The range bounds are kept as Calendars and are applied as the minimum and maximum
 * date only when they have been set.
 */
package com.brirono.fileprovider.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;

/**
 * 日期选择对话框。Months are 1-based in and out, e.g. setSelectedItem(2024, 3, 5) opens on
 * 5 March, and the listener gets "2024", "03", "05".
 */
public class DatePicker {

    private Activity activity;
    private Calendar rangeStart;
    private Calendar rangeEnd;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private OnDatePickListener onDatePickListener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setRangeStart(int year, int month, int day) {
        rangeStart = toCalendar(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        rangeEnd = toCalendar(year, month, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnDatePickListener onDatePickListener) {
        this.onDatePickListener = onDatePickListener;
    }

    public void show() {
        // DatePickerDialog months are 0-based.
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                // Without a listener the picked date is dropped.
                if (onDatePickListener != null) {
                    onDatePickListener.onDatePicked(String.valueOf(year),
                            twoDigits(month + 1), twoDigits(dayOfMonth));
                }
            }
        }, selectedYear, selectedMonth - 1, selectedDay);
        if (rangeStart != null) {
            dialog.getDatePicker().setMinDate(rangeStart.getTimeInMillis());
        }
        if (rangeEnd != null) {
            dialog.getDatePicker().setMaxDate(rangeEnd.getTimeInMillis());
        }
        dialog.show();
    }

    private static Calendar toCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear resets every field, including the time, so the bound is that day's start in local
        // time. month - 1 is needed because Calendar months are 0-based: (2024, 3, 5) becomes 5
        // March at 00:00.
        calendar.set(year, month - 1, day);
        return calendar;
    }

    private static String twoDigits(int value) {
        // Pads single digits: 3 gives "03", and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public interface OnDatePickListener {
        void onDatePicked(String year, String month, String day);
    }
}
