package com.valtavel.hextools.Widgets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavel.hextools.R;

import java.util.Calendar;

/**
 * Activity to provide date picker.
 */
public class HexDatePicker extends AppCompatActivity {

    DatePicker datePicker;
    Button okbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.date_picker);
        okbtn = findViewById(R.id.okbtn);
        datePicker = findViewById(R.id.datePicker);
        // "millis" is the day to show, -1 or absent meaning today.
        long millis = getIntent().getLongExtra("millis", -1);
        Calendar calendar = Calendar.getInstance();
        if (millis != -1) {
            calendar.setTimeInMillis(millis);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits a value still being typed before it is read.
                datePicker.clearFocus();
                // Returned as the start of the picked day in local time, in the form of "millis".
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                Intent intent = new Intent();
                intent.putExtra("millis", picked.getTimeInMillis());
                intent.putExtra("label", getIntent().getStringExtra("label"));
                setResult(RESULT_OK, intent);
                supportFinishAfterTransition();
            }
        });
    }
}
