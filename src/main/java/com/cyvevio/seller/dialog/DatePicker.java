/*
 * Shows a bottom-anchored dialog with three cyclic wheels for year, month and day, with years
 * spanning MIN_YEAR to the current year. init builds the wheels, preselects today and ties the
 * year and month wheels to updateDays, which rebuilds the day wheel with that month's length.
 * Confirm rejects a date later than now with a toast; otherwise it dismisses the dialog and
 * reports the choice. setDate moves the wheels to a given date.
 */
package com.cyvevio.seller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvevio.seller.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DatePicker extends Dialog {


    WheelView year;
    WheelView month;
    WheelView day;
    Button cancle;
    Button confirm;
    String[] stepsArray;

    /**
     * Year-wheel position 0 is MIN_YEAR, so year MIN_YEAR + 40 sits at position 40. The year
     * adapter, the confirm handler and updateDays all use this offset.
     */
    int MIN_YEAR = 1960;

    public DatePicker(Context context, int themeResId) {
        super(context, themeResId);
        init(false);
    }

    public DatePicker(Context context) {
        super(context, R.style.DialogTheme1);
        init(false);
    }

    /**
     * Receives the confirmed date; while it is null, confirm only dismisses the dialog.
     */
    OnClickListener listener;

    protected DatePicker(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(false);
    }

    /**
     * Called from every constructor after super. When limit is true the day wheel and its label
     * are hidden; every constructor passes false.
     */
    private void init(boolean limit) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimation);

        year = (WheelView) findViewById(R.id.picker_year);
        month = (WheelView) findViewById(R.id.picker_month);
        day = (WheelView) findViewById(R.id.picker_day);
        cancle = (Button) findViewById(R.id.picker_cancel);
        confirm = (Button) findViewById(R.id.picker_confirm);

        if (limit) {
            day.setVisibility(View.GONE);
            findViewById(R.id.day_label).setVisibility(View.GONE);
        }
        year.setCyclic(true);
        month.setCyclic(true);
        day.setCyclic(true);
        year.setVisibleItems(3);
        month.setVisibleItems(3);
        day.setVisibleItems(3);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar ca = Calendar.getInstance();
                // Month positions match Calendar's zero-based months, and day positions need +1.
                // The time of day stays at the moment of the click, so today passes the check
                // below and tomorrow fails it.
                ca.set(MIN_YEAR + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1);

                if (ca.getTimeInMillis() > System.currentTimeMillis()) {
                    Toast.makeText(getContext(), R.string.future_time, Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();
                    if (listener != null) {
                        // The reported month is 1-based, unlike the Calendar month used above:
                        // position 0 becomes 1.
                        listener.onClick(
                                MIN_YEAR + year.getCurrentItem(),
                                month.getCurrentItem() + 1,
                                day.getCurrentItem() + 1
                        );
                    }
                }
            }
        });
        Calendar ca = Calendar.getInstance();
        int y = ca.get(Calendar.YEAR);

        DateNumericAdapter yearAdapter = new DateNumericAdapter(getContext(), MIN_YEAR, y);
        yearAdapter.setItemHeight(50);
        yearAdapter.setUnSelectTextColor(0xff2d3437);
        yearAdapter.setSelectTextColor(0xff00ce44);
        year.setAdapter(yearAdapter);
        // Today's year is the last position of the year adapter.
        year.setCurrentItem(y - MIN_YEAR);


        DateNumericAdapter monthAdapter = new DateNumericAdapter(getContext(), 1, 12);
        int curMonth = ca.get(Calendar.MONTH);
        monthAdapter.setItemHeight(50);
        monthAdapter.setUnSelectTextColor(0xff2d3437);
        monthAdapter.setSelectTextColor(0xff00ce44);
        month.setAdapter(monthAdapter);
        month.setCurrentItem(curMonth);

        // This local name shadows the listener field only from here on; the confirm handler above
        // still reads the field.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day);
            }
        };

        year.setOnWheelChangedListener(listener);
        month.setOnWheelChangedListener(listener);

        //设置天的显示
        updateDays(year, month, day);
        // updateDays has to run first, so the day adapter holds this month's length before today's
        // position (day of month minus 1) is selected.
        day.setCurrentItem(ca.get(Calendar.DAY_OF_MONTH) - 1);

    }

     /**
      * Sets the day to 1 before the year and month so the date cannot roll over. With today the
      * 31st and February selected, a 31st of February would normalise into March and report 31
      * days instead of 28 or 29.
      */
     void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, MIN_YEAR + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        DateNumericAdapter dayAdapter = new DateNumericAdapter(getContext(), 1, maxDays);
        dayAdapter.setItemHeight(50);
        dayAdapter.setUnSelectTextColor(0xff2d3437);
        dayAdapter.setSelectTextColor(0xff00ce44);
        day.setAdapter(dayAdapter);
        // Keeps the old day if it still exists: position 30 (day 31) moving to a 30-day month
        // gives min(30, 31) = 30, so position 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * Reads the timestamp's year, month and day in the default time zone; the year position counts
     * from 1960. Exceptions are printed, and any wheels already moved stay where they are.
     */
    public void setDate(long dateLong) {

        try {
            Date date=new Date(dateLong);
            Calendar ca=Calendar.getInstance();
            ca.setTime(date);

            int y=ca.get(Calendar.YEAR);
            int m=ca.get(Calendar.MONTH);
            int d=ca.get(Calendar.DAY_OF_MONTH);

            year.setCurrentItem(y-1960);
            month.setCurrentItem(m);
            day.setCurrentItem(d-1);
        } catch (Exception e) {

            e.printStackTrace();
        }


    }public void setDate(String dateString) {
        // The string must match yyyy-MM-dd; on a parse failure the exception is printed and no
        // wheel moves.
        SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date date=f.parse(dateString);

            Calendar ca=Calendar.getInstance();
            ca.setTime(date);

            int y=ca.get(Calendar.YEAR);
            int m=ca.get(Calendar.MONTH);
            int d=ca.get(Calendar.DAY_OF_MONTH);

            year.setCurrentItem(y-1960);
            month.setCurrentItem(m);
            day.setCurrentItem(d-1);
        } catch (Exception e) {

            e.printStackTrace();
        }


    }
    /**
     * Replaces any earlier listener.
     */
    public void setOnClickListener(OnClickListener lis){
        this.listener = lis;
    }

    public interface OnClickListener{

        void onClick(int year,int month,int day);
    }

    private class StringAdapter extends ArrayWheelAdapter<String> {

        /**
         * Constructor
         */
        public StringAdapter(Context context, String[] items) {

            super(context, items);
        }

        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

    }

    /**
     * Number adapter used by all three wheels, drawing its items at 20sp.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {

        /**
         * Constructor
         *
         * @param context  the current context
         * @param minValue the wheel min value
         * @param maxValue the wheel max value
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue) {

            super(context, minValue, maxValue);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

}
