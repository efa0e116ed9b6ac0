/*
 * Shows a DatePickerDialog set to the day, month and year given to the constructor. When a date is
 * picked it is written into the target TextView as dd-MM-yyyy. The no-argument constructor leaves
 * the view null.
 */
package com.velderen.customComponents;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

/**
 * A date picker opened on the given day (month 0-based) that writes the picked date into the
 * view as dd-MM-yyyy.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private TextView dateView;
    private int day;
    private int month;
    private int year;

    public DatePickerDialogFragment() {
    }

    public DatePickerDialogFragment(TextView dateView, int day, int month, int year) {
        this.dateView = dateView;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(requireActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is 0-based, hence the +1; day 5 with month 2 prints as 05-03.
        // Locale.US keeps the digits ASCII.
        dateView.setText(String.format(Locale.US, "%02d-%02d-%04d", dayOfMonth, month + 1, year));
    }
}
