/*
 * A button that shows a date and opens a date-picker dialog when tapped. lastKnownDate holds the
 * committed value, which starts as tomorrow, and the button text shows it as MM/dd/yyyy. Every
 * constructor runs setupButton, which builds the picker and dialog once; each tap resets cal to
 * lastKnownDate and shows the dialog. Apply only raises selectedNewDate, and onDismiss then either
 * commits the picker's date or rolls the picker back, so cancelling leaves the date unchanged.
 */
package com.common.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.common.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateButton extends Button implements View.OnClickListener, DialogInterface.OnDismissListener {

    private AlertDialog alert;
    private DatePicker datePicker;
    private Calendar cal;
    private DateFormat dateFormatter;
    private Date lastKnownDate;
    private OnClickListener listener;

    private boolean selectedNewDate;

    public DateButton(Context context) {

        super(context);
        setupButton();
    }

    public DateButton(Context context, AttributeSet attrs) {

        super(context, attrs);
        setupButton();
    }

    public DateButton(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        setupButton();
    }

    @SuppressLint("SimpleDateFormat")
    private void setupButton() {

        // Set the click listener
        super.setOnClickListener(this);

        selectedNewDate = false;
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
        Date now = new Date();
        cal = Calendar.getInstance();
        cal.setTime(now);
        // Adding one day rolls over month and year ends, so a month's last day gives the first of
        // the next month as the default.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        lastKnownDate = (cal.getTime());

        // Setup the date picker
        datePicker = new DatePicker(getContext());
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Hides the calendar view so the picker shows only its year, month and day fields
            // inside the dialog.
            datePicker.setCalendarViewShown(false);
        }

        // Update the text displayed
        updateDate();

        // Setup the dialog
        createDialog();
    }

    private void createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.select_move_in_date));
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        builder.setView(datePicker);
        builder.setPositiveButton(getResources().getString(R.string.apply), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Sets only a flag; onDismiss reads it after the dialog closes, so Apply and
                // Cancel share one commit path.
                selectedNewDate = true;
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), null);
        alert = builder.create();
        alert.setOnDismissListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {

        // Stores the listener rather than replacing the internal one, so a tap always opens the
        // dialog before this listener is called.
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if(selectedNewDate) {
            // Only year, month and day change; the other fields in cal keep the values from
            // lastKnownDate set in onClick.
            cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            lastKnownDate = cal.getTime();
            updateDate();
        }
        else {
            // On cancel the picker is reset to the committed date, so the next opening does not
            // show an abandoned choice.
            cal.setTime(lastKnownDate);
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        }
        // Cleared so that a later dismissal without Apply counts as a cancel.
        selectedNewDate = false;
    }

    private void updateDate() {

        cal.setTime(lastKnownDate);
        setText(dateFormatter.format(cal.getTime()));
    }

    @Override
    public void onClick(View v) {

        cal.setTime(lastKnownDate);
        alert.show();

        if(listener != null) {
            listener.onClick(v);
        }
    }

    public Date getDate() {

        return lastKnownDate;
    }
}
