package com.quatelix.ihealthkeeper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.quatelix.ihealthkeeper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog with a date picker and a 24-hour time picker (layout common_datetime). It starts at the
 * given time, shows the chosen time as its title, and on "设置" writes the time, as
 * "yyyy年MM月dd日 HH:mm", into the text view and to the listener.
 */
public class DateTimePickDialogUtil implements OnDateChangedListener, OnTimeChangedListener {

    /** Told the chosen time when the user confirms. */
    public interface OnDateChgedListener {
        void onDateChged(String dateTime);
    }

    private final Activity activity;
    private final String initDateTime;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;
    private String dateTime;
    private OnDateChgedListener onDateChgedListener;

    /**
     * @param activity     the activity the dialog belongs to
     * @param initDateTime the time to start at, as "yyyy年MM月dd日 HH:mm"; now when it is empty or
     *                     in another format
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public void setOnDateChgedListener(OnDateChgedListener listener) {
        this.onDateChgedListener = listener;
    }

    /** Reads a picker time; TransfUtil.formatHealthInputTime(long) writes one. */
    private SimpleDateFormat getFormat() {
        return new SimpleDateFormat(DateStyle.YYYY_MM_DD_HH_MM_CN.getValue(), Locale.getDefault());
    }

    private Calendar getInitCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (initDateTime != null && initDateTime.length() > 0) {
            try {
                calendar.setTime(getFormat().parse(initDateTime));
            } catch (ParseException e) {
                LogUtil.e("DateTimePickDialogUtil: not a picker time " + initDateTime);
            }
        }
        return calendar;
    }

    /**
     * Builds and shows the dialog.
     *
     * @param inputDate gets the chosen time when the user confirms
     * @return the dialog shown
     */
    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(
                R.layout.common_datetime, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);

        Calendar calendar = getInitCalendar();
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);
        dateTime = TransfUtil.formatHealthInputTime(calendar.getTimeInMillis());

        ad = new AlertDialog.Builder(activity)
                .setTitle(dateTime)
                .setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputDate.setText(dateTime);
                        if (onDateChgedListener != null) {
                            onDateChgedListener.onDateChged(dateTime);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return ad;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateChanged(null, 0, 0, 0);
    }

    /** Reads both pickers into dateTime and shows it as the title. */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        dateTime = TransfUtil.formatHealthInputTime(calendar.getTimeInMillis());
        if (ad != null) {
            ad.setTitle(dateTime);
        }
    }
}
