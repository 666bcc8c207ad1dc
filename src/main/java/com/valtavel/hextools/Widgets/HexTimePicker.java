/*
 * Lets the user pick a time of day that is passed in and out as minutes since midnight. The "data"
 * extra seeds the picker, with -1 keeping its default time. "24Hr" selects the clock style, and
 * "LockMins" disables the minute spinner. On OK, hour*60+minute is returned under "data", with
 * "label" echoed back. API level M and above use the getHour and setHour family; older levels use
 * the deprecated current-hour calls.
 */
package com.valtavel.hextools.Widgets;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavel.hextools.R;

import java.lang.reflect.Field;

/**
 * Activity to provide time picker.
 */
public class HexTimePicker extends AppCompatActivity {

    TimePicker timePicker;
    Button okbtn;
    int time;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_picker);
        okbtn = findViewById(R.id.okbtn);
        timePicker = findViewById(R.id.timePicker);
        timePicker.setIs24HourView(getIntent().getBooleanExtra("24Hr", false));
        time = getIntent().getIntExtra("data", -1);


        // The seed value is split into hour and minute; 615 becomes 615/60 = 10 hours and 615%60 =
        // 15 minutes, showing 10:15.
        if (time != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setMinute(time % 60);
                timePicker.setHour(time / 60);
            } else {
                timePicker.setCurrentMinute(time % 60);
                timePicker.setCurrentHour(time / 60);
            }
        }
        if (getIntent().getBooleanExtra("LockMins", false)) {
            try {
                // The minute spinner is found through the platform's internal id class by
                // reflection. If that class or field is absent, the exception is printed and the
                // minutes stay editable.
                Class<?> clazz = Class.forName("com.android.internal.R$id");
                clazz.getField("timePicker");
                Field minuteField = clazz.getField("minute");

                NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(minuteField.getInt(null));
                mMinuteSpinner.setEnabled(false);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus makes a spinner commit a value still being typed into it before
                // the hour and minute are read.
                timePicker.clearFocus();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // For example, 14:05 gives 14*60 + 5 = 845.
                    time = timePicker.getHour() * 60 + timePicker.getMinute();
                } else {
                    time = timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute();
                }
                Intent intent = new Intent();
                intent.putExtra("data", time);
                intent.putExtra("label", getIntent().getStringExtra("label"));
                setResult(RESULT_OK, intent);
                supportFinishAfterTransition();
            }
        });
    }
}
