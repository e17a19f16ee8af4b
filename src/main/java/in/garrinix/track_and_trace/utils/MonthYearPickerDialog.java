/*
 * Shows a month NumberPicker and a year NumberPicker in an AlertDialog and reports the chosen pair
 * through a DatePickerDialog listener. year and month live in fields so that setYearMonth works
 * before the dialog exists. onCreateDialog copies the fields into the pickers, and Ok reads the
 * pickers back.
 */
package in.garrinix.track_and_trace.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Picks a month of a year. The listener's onDateSet gets a null DatePicker, the year, the month as
 * 1 to 12 (not Calendar's 0 to 11) and day 1. Starts at the current month unless setYearMonth
 * (same 1 to 12 month) says otherwise; that may be called right after show().
 */
public class MonthYearPickerDialog extends DialogFragment {
    /**
     * The lowest selectable year; NumberPicker clamps any preset year below it up to this value.
     */
    private static final int FIRST_YEAR = 2018;

    private DatePickerDialog.OnDateSetListener listener;
    private int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Calendar counts months from 0, so adding 1 turns January into 1.
     */
    private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    private NumberPicker monthPicker, yearPicker;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setYearMonth(int year, int month) {
        this.year = year;
        this.month = month;
        // Before onCreateDialog the pickers are null, so only the fields change. Afterwards the
        // pickers are set directly, but yearPicker's maximum is not widened, so a later year is
        // clamped.
        if (monthPicker != null) {
            monthPicker.setValue(month);
            yearPicker.setValue(year);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        monthPicker = new NumberPicker(requireContext());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        String[] names = new String[12];
        // getShortMonths can return 13 entries, so only the first 12 are copied to match the
        // picker values 1 to 12.
        System.arraycopy(new DateFormatSymbols().getShortMonths(), 0, names, 0, 12);
        monthPicker.setDisplayedValues(names);
        monthPicker.setValue(month);
        yearPicker = new NumberPicker(requireContext());
        yearPicker.setMinValue(FIRST_YEAR);
        // The upper bound is at least the preset year, so a preset year after the current one
        // stays selectable.
        yearPicker.setMaxValue(Math.max(year, Calendar.getInstance().get(Calendar.YEAR)));
        yearPicker.setValue(year);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(monthPicker);
        layout.addView(yearPicker);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Select Month")
                .setView(layout)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, Ok just closes the dialog; Cancel never calls back.
                        if (listener != null)
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
