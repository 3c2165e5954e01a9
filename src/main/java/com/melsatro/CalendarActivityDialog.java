package com.melsatro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melsatro.widgets.CustomCalendar;

import java.util.Calendar;

/**
 * Date picker shown as a dialog. Extras: isFrom (returned as given), initialDate, minDate and
 * maxDate (Calendar, each may be absent). A picked day is returned as selectedDate with result
 * CALENDAR_RESULT_OK, which callers also use as the request code.
 */
public class CalendarActivityDialog extends AppCompatActivity {

    public static final int CALENDAR_RESULT_OK = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar);

        final boolean isFrom = getIntent().getBooleanExtra("isFrom", true);
        Calendar initialDate = (Calendar) getIntent().getSerializableExtra("initialDate");
        Calendar minDate = (Calendar) getIntent().getSerializableExtra("minDate");
        Calendar maxDate = (Calendar) getIntent().getSerializableExtra("maxDate");

        // Without an initial date the picker opens on today.
        if (initialDate == null)
            initialDate = Calendar.getInstance();

        CustomCalendar calendar = (CustomCalendar) findViewById(R.id.calendar);
        calendar.setValues(initialDate.getTimeInMillis(),
                minDate != null ? minDate.getTimeInMillis() : null,
                maxDate != null ? maxDate.getTimeInMillis() : null);

        calendar.setNewDateListener(new CustomCalendar.CalendarCallback() {
            @Override
            public void onSelectedChange(Calendar date) {
                Intent data = new Intent();
                data.putExtra("selectedDate", date);
                data.putExtra("isFrom", isFrom);
                setResult(CALENDAR_RESULT_OK, data);
                finish();
            }
        });
    }
}
