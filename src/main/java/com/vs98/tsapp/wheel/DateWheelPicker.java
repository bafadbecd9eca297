/*
 * Lays out three wheels for year, month and day and keeps the chosen date in one Calendar, which
 * the wheels only mirror. Wheel indices are offsets: the year index is the year minus 1900, and
 * month and day indices are the value minus one. Each change listener writes the new value into
 * the Calendar and reports the full date to the OnChangeListener. It then pushes the Calendar's
 * values back to the wheels and resizes the day wheel to the month's length. onMeasure repeats
 * that push, so the wheels show the Calendar's date, which starts as today.
 */
package com.vs98.tsapp.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.vs98.tsapp.wheel.adapters.NumericWheelAdapter;

import java.util.Calendar;

/******************************************************************************
 * Description : 日期滚动选择器
 ******************************************************************************/

public class DateWheelPicker extends LinearLayout {
    private Context context;
    private Calendar calendar;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private NumericWheelAdapter yearAdapter;
    private NumericWheelAdapter monthAdapter;
    private NumericWheelAdapter dayAdapter;
    private OnChangeListener changeListener;

    public DateWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With a weight sum of 5 and three children of weight 1, each wheel gets a fifth of the
        // spare width and the remaining two fifths stay unassigned, with the wheels centred by the
        // gravity.
        setWeightSum(5);
        setGravity(Gravity.CENTER);
        this.context = context;
        calendar = Calendar.getInstance();
        yearWheel = new WheelView(context);
        LayoutParams yearParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        yearParams.weight = 1;
        yearWheel.setLayoutParams(yearParams);

        monthWheel = new WheelView(context);
        LayoutParams monthParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        monthParams.weight = 1;
        monthWheel.setLayoutParams(monthParams);

        dayWheel = new WheelView(context);
        LayoutParams dayParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        dayParams.weight = 1;
        dayWheel.setLayoutParams(dayParams);

        // Years span 1900 to 9999, which is why setYear and the year listener convert with an
        // offset of 1900.
        yearAdapter = new NumericWheelAdapter(context, 1900, 9999, "\u5e74");
        yearWheel.setViewAdapter(yearAdapter);

        monthAdapter = new NumericWheelAdapter(context, 1, 12, "\u6708");
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCyclic(true);

        // The Calendar starts at the current time, so the day wheel's first range is the length of
        // the current month, e.g. 1 to 30 in April.
        int daysInMonth = calendar.getActualMaximum(Calendar.DATE);
        dayAdapter = new NumericWheelAdapter(context, 1, daysInMonth, "\u65e5");
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCyclic(true);

        yearWheel.addChangingListener(yearChangedListener);
        monthWheel.addChangingListener(monthChangedListener);
        dayWheel.addChangingListener(dayChangedListener);

        addView(yearWheel);
        addView(monthWheel);
        addView(dayWheel);
    }

    public int getDay() {
        return calendar.get(Calendar.DATE);
    }

    public int getDayOfWeek() {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getMonth() {
        // Calendar的方法得到的月份从0开始
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass pushes the Calendar's date into the wheels, so the picker first
        // appears on today's date.
        setYear(getYear());
        setMonth(getMonth());
        setDay(getDay());
    }

    public void setDay(int day) {
        dayWheel.setCurrentItem(day - 1);// wheelview默认从0开始
    }

    public void setMonth(int month) {
        monthWheel.setCurrentItem(month - 1);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;

    }

    /** Sets a calendar field, keeping the day within the length of the month it lands in. */
    private void setKeepingDay(int field, int value) {
        // Setting day 1 first keeps the field change from overflowing: with day 31 and the month
        // moved to index 1 in 2021, the maximum is 28, so the day becomes min(31, 28) = 28.
        int day = getDay();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(field, value);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));
    }

    public void setYear(int year) {
        yearWheel.setCurrentItem(year - 1900);
    }

    public static interface OnChangeListener {
        void onDateChanged(int year, int month, int day, int dayOfWeek);
    }

    private OnValueChangedListener yearChangedListener = new OnValueChangedListener() {

        // A wheel index of 121 means the year 2021; the listener receives the clamped date, not
        // the raw wheel position.
        @Override
        public void onValueChanged(WheelView picker, int oldVal, int newVal) {
            // 2020-02-29 set to 2021 becomes 2021-02-28 rather than rolling over into March.
            setKeepingDay(Calendar.YEAR, newVal + 1900);
            yearAdapter.setCurrentIndex(newVal);
            yearWheel.setViewAdapter(yearAdapter);
            // The listener fires before the month and day wheels are resynced, but it reads the
            // already clamped Calendar, so it sees 2021-02-28 rather than an invalid day.
            if (changeListener != null)
                changeListener.onDateChanged(getYear(), getMonth(), getDay(),getDayOfWeek());

            // Sync the month and day wheels with the calendar's current values.
            setMonth(getMonth());
            setDay(getDay());

            // A year change can add or drop February 29, so the day range is recomputed from the
            // new month's length.
            dayAdapter.setRange(1, calendar.getActualMaximum(Calendar.DATE));
            dayWheel.setViewAdapter(dayAdapter);
        }

    };
    private OnValueChangedListener monthChangedListener = new OnValueChangedListener() {

        @Override
        public void onValueChanged(WheelView picker, int oldVal, int newVal) {
            // Wheel index 0..11 equals Calendar.MONTH directly. Jan 31, 2021 moved to February
            // becomes Feb 28.
            setKeepingDay(Calendar.MONTH, newVal + 1 - 1);// wheelview默认从0开始
            if (changeListener != null)
                changeListener.onDateChanged(getYear(), getMonth(), getDay(),
                        getDayOfWeek());
            monthAdapter.setCurrentIndex(newVal);
            monthWheel.setViewAdapter(monthAdapter);
            // Sync the month and day wheels with the calendar's current values.
            setMonth(getMonth());
            setDay(getDay());

            // Months differ in length, e.g. moving from January to April shrinks the day wheel
            // from 31 to 30 entries.
            dayAdapter.setRange(1, calendar.getActualMaximum(Calendar.DATE));
            dayWheel.setViewAdapter(dayAdapter);
        }

    };
    private OnValueChangedListener dayChangedListener = new OnValueChangedListener() {

        @Override
        public void onValueChanged(WheelView picker, int oldVal, int newVal) {
            // Because the day wheel's range tracks the current month, newVal + 1 stays between 1
            // and the month's length and the Calendar does not roll into the next month.
            calendar.set(Calendar.DAY_OF_MONTH, newVal + 1);// wheelview默认从0开始
            if (changeListener != null)
                changeListener.onDateChanged(getYear(), getMonth(), getDay(),
                        getDayOfWeek());

            dayAdapter.setCurrentIndex(newVal);
            dayAdapter.setRange(1, calendar.getActualMaximum(Calendar.DATE));
            dayWheel.setViewAdapter(dayAdapter);

        }
    };
}
