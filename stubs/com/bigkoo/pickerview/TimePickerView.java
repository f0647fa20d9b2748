// Stand-in for PickerView's TimePickerView (old builder API): a small working replacement with only
// the members the app calls. show() opens the platform DatePickerDialog within the range given;
// setting a date calls the select listener. The label, divider and text-size options style the
// library's own wheels and have no counterpart on the platform picker.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private final Builder mBuilder;
    private Calendar mDate;

    private TimePickerView(Builder builder) {
        mBuilder = builder;
        mDate = builder.mDate != null ? (Calendar) builder.mDate.clone() : Calendar.getInstance();
    }

    /** The app only asks for year, month and day, which is what the platform picker shows. */
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** Opens the picker on the last chosen date; v is handed back to the listener. */
    public void show(final View v) {
        DatePickerDialog dialog = new DatePickerDialog(mBuilder.mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mDate.set(year, month, dayOfMonth);
                if (mBuilder.mListener != null) {
                    mBuilder.mListener.onTimeSelect(mDate.getTime(), v);
                }
            }
        }, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
        if (mBuilder.mStartDate != null) {
            dialog.getDatePicker().setMinDate(mBuilder.mStartDate.getTimeInMillis());
        }
        if (mBuilder.mEndDate != null) {
            dialog.getDatePicker().setMaxDate(mBuilder.mEndDate.getTimeInMillis());
        }
        dialog.show();
    }

    public static class Builder {
        private final Context mContext;
        private final OnTimeSelectListener mListener;
        private Calendar mDate;
        private Calendar mStartDate;
        private Calendar mEndDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        public Builder setType(Type type) {
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins,
                                String seconds) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        /** The date the picker opens on. */
        public Builder setDate(Calendar date) {
            mDate = date;
            return this;
        }

        /** The first and last dates that can be chosen. */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            mStartDate = startDate;
            mEndDate = endDate;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
