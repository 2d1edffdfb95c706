// Stand-in for com.twinkle94.monthyearpicker.picker.YearMonthPickerDialog (month-year picker), written from the app's calls.
package com.twinkle94.monthyearpicker.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A dialog with a month and a year wheel, starting at the current month; OK calls
 * {@link OnDateSetListener#onYearMonthSet(int, int)} with the month 0-based (0 = January).
 */
public class YearMonthPickerDialog {

    public interface OnDateSetListener {
        void onYearMonthSet(int year, int month);
    }

    private static final int YEARS_AROUND = 50;

    private final AlertDialog dialog;

    public YearMonthPickerDialog(Context context, final OnDateSetListener listener, int theme) {
        Calendar now = Calendar.getInstance();
        final NumberPicker month = new NumberPicker(context);
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        month.setValue(now.get(Calendar.MONTH));
        final NumberPicker year = new NumberPicker(context);
        year.setMinValue(now.get(Calendar.YEAR) - YEARS_AROUND);
        year.setMaxValue(now.get(Calendar.YEAR) + YEARS_AROUND);
        year.setValue(now.get(Calendar.YEAR));
        year.setWrapSelectorWheel(false);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(month);
        wheels.addView(year);
        dialog = new AlertDialog.Builder(context, theme)
                .setView(wheels)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onYearMonthSet(year.getValue(), month.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
