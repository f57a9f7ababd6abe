package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date on three wheels (year, month, day) within a range of years. Confirm reports the
 * picked day, at 00:00 local time, to the OnWheelListener.
 */
public class DateTimePicker extends WheelPicker {

    /**
     * Which wheels are shown.
     */
    public enum Mode {
        YEAR_MONTH_DAY
    }

    private Mode mode = Mode.YEAR_MONTH_DAY;
    private int startYear;
    private int endYear;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private OnWheelListener<Date> onWheelListener;

    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    /**
     * Starts with the current year as the whole range and today selected.
     */
    public DateTimePicker(Activity activity) {
        super(activity);
        Calendar today = Calendar.getInstance();
        startYear = endYear = today.get(Calendar.YEAR);
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * The first and last year offered, both included.
     */
    public void setRange(int startYear, int endYear) {
        this.startYear = Math.min(startYear, endYear);
        this.endYear = Math.max(startYear, endYear);
    }

    /**
     * month is 1-based (1 = January). Values outside the range are moved to its nearest end.
     */
    public void setSelectedDate(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnWheelListener(OnWheelListener<Date> onWheelListener) {
        this.onWheelListener = onWheelListener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        yearWheel = makeWheel();
        monthWheel = makeWheel();
        dayWheel = makeWheel();
        layout.addView(yearWheel);
        layout.addView(monthWheel);
        layout.addView(dayWheel);

        int year = Math.max(startYear, Math.min(endYear, selectedYear));
        String[] years = new String[endYear - startYear + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = (startYear + i) + "年";
        }
        setWheelItems(yearWheel, years, year - startYear);

        String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = (i + 1) + "月";
        }
        setWheelItems(monthWheel, months, Math.max(1, Math.min(12, selectedMonth)) - 1);
        fillDays(selectedDay);

        NumberPicker.OnValueChangeListener refreshDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The month or the year changed: its number of days may differ.
                fillDays(dayWheel.getValue() + 1);
            }
        };
        yearWheel.setOnValueChangedListener(refreshDays);
        monthWheel.setOnValueChangedListener(refreshDays);
        return layout;
    }

    private void fillDays(int day) {
        int count = daysInMonth(startYear + yearWheel.getValue(), monthWheel.getValue() + 1);
        String[] days = new String[count];
        for (int i = 0; i < count; i++) {
            days[i] = (i + 1) + "日";
        }
        setWheelItems(dayWheel, days, Math.max(1, Math.min(count, day)) - 1);
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onSubmit() {
        selectedYear = startYear + yearWheel.getValue();
        selectedMonth = monthWheel.getValue() + 1;
        selectedDay = dayWheel.getValue() + 1;
        if (onWheelListener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(selectedYear, selectedMonth - 1, selectedDay);
            onWheelListener.onSubmit(c.getTime());
        }
    }
}
