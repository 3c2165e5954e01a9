/*
 * Month-view date picker built from an inflated grid of 6 weeks by 7 day cells. currentMonthCal
 * decides which month is drawn, and selectedDate decides which day is highlighted. An optional
 * min/max range and a list of allowed days decide which cells are enabled. updateView redraws all
 * 42 cells and gives each enabled cell a DateItemTag with its time and colors; clicks and the
 * optional touch highlight read that tag. Arrow buttons and horizontal swipes move the month by
 * one and redraw. setNewDateListener should be called before a cell can be tapped, because
 * selectedDate calls the listener without a check.
 */
package com.melsatro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melsatro.R;
import com.melsatro.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CustomCalendar extends LinearLayout {

    private ImageButton _previous;
    private ImageButton _next;
    private TextView _title;

    /**
     * Day to highlight; updateView compares only its year, month and day of month with the
     * displayed month.
     */
    private Calendar selectedDate;
    /**
     * Month on screen; updateView reads only its month and year, and the arrows and swipes shift
     * it one month at a time.
     */
    private Calendar currentMonthCal;
    /**
     * Epoch milliseconds, each cast to long in dateInList; null or empty allows every day inside
     * the min/max range.
     */
    private List validDates;
    /**
     * Lower bound with its time fields zeroed by setMinDate; null means no lower bound.
     */
    private Calendar minDate;
    /**
     * Upper bound with its time fields zeroed by setMaxDate; null means no upper bound.
     */
    private Calendar maxDate;
    private CalendarCallback _handler;
    /**
     * Guards changeOnTouch so the 42 touch listeners are attached only once.
     */
    private boolean _setChangeOnTouch = false;

    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor's preview the grid is not inflated and no listeners are set.
        if (!isInEditMode()) {
            init();
        }
    }

    /**
     * Adds a press highlight to every cell. The highlight reads each cell's tag at event time, so
     * it follows whatever the latest updateView stored.
     */
    public void changeOnTouch() {
        // Registra una sola vez el resaltado de las celdas mientras se pulsan
        if (!_setChangeOnTouch) {
            for (int weeks = 1; weeks <= 6; weeks++) {
                for (int day = 1; day <= 7; day++) {
                    final TextView view = getTextElement(day, weeks);
                    view.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only cells with a tag, meaning valid dates, are highlighted. On
                            // release the colors saved in the tag are restored.
                            if (v.getTag() != null) {
                                // On press the cell shows white text on the accent color, the same
                                // look as the selected day.
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    TextView textview = (TextView) v;
                                    textview.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                                    textview.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                    // Colors set by updateView for this cell, so the release
                                    // restores them whether or not it was the selected day.
                                    DateItemTag cellTag = (DateItemTag) v.getTag();
                                    TextView textview = (TextView) v;
                                    textview.setTextColor(cellTag.textColor);
                                    textview.setBackgroundColor(cellTag.backgroundColor);
                                }
                            }
                            // Returning false leaves the event unconsumed, so the click listener
                            // from init still runs and selects the date.
                            return false;
                        }
                    });

                }
            }
            _setChangeOnTouch = true;
        }
    }

    private void init() {
        // Inflates view_calendar into this view; all the findViewById lookups below depend on it
        // running first.
        View.inflate(getContext(), R.layout.view_calendar, this);

        _setChangeOnTouch = false;

        _previous = findViewById(R.id.calendar_previous);
        _next = findViewById(R.id.calendar_next);

        _title = findViewById(R.id.calendar_title);

        // Both start at the current time, so the first draw shows this month with today selected.
        selectedDate = Calendar.getInstance();
        currentMonthCal = Calendar.getInstance();

        _next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveRight();
            }
        });

        _previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveLeft();
            }
        });

        // One click listener per cell; cells left without a tag by updateView are ignored.
        for (int weeks = 1; weeks <= 6; weeks++) {
            for (int day = 1; day <= 7; day++) {
                TextView view = getTextElement(day, weeks);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DateItemTag cellTag = (DateItemTag) v.getTag();
                        if (cellTag != null)
                            selectedDate(cellTag.dateTime);
                    }
                });
            }
        }

        // First draw, which fills every cell and its tag.
        updateView();
    }

    /**
     * Method to switch the calendar to the following month.
     */
    private void moveRight() {
        // Calendar.add carries into the year, so December plus one month shows January of the next
        // year.
        currentMonthCal.add(Calendar.MONTH, 1);
        updateView();
    }

    /**
     * Method to switch the calendar to the previous month.
     */
    private void moveLeft() {
        // January minus one month gives December of the previous year.
        currentMonthCal.add(Calendar.MONTH, -1);
        updateView();
    }

    /**
     * Touch X positions, in pixels, at the start and end of a swipe.
     */
    private float x1, x2;
    /**
     * Minimum horizontal travel in pixels, compared against MotionEvent.getX values.
     */
    static final int MIN_DISTANCE = 150;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                // The down event is consumed so that the up event of the swipe reaches this view.
                return true;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                float deltaX = x2 - x1;

                // A horizontal swipe changes the month
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    if (x2 > x1) {
                        moveLeft();
                    } else {
                        moveRight();
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void updateView() {

        // Month name and year in Spanish, for example the full month name followed by a four-digit
        // year.
        String month = new SimpleDateFormat("MMMM yyyy", new Locale("es", "ES")).format(currentMonthCal.getTime());

        _title.setText(month);

        // Get the current month, as 0-11
        int currentMonth = currentMonthCal.get(Calendar.MONTH);

        // If the actual date of the calendar is on the current instance, we get the date, otherwise
        // we set the impossible date 0
        int actualDate = 0;
        // The day number is kept only when the selected date falls in the displayed month and
        // year; otherwise 0 matches no cell.
        if (currentMonth == selectedDate.get(Calendar.MONTH) && currentMonthCal.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR)) {
            actualDate = selectedDate.get(Calendar.DATE);
        }

        // Get the first day of month
        Calendar cellDate = DateUtils.getDateFromMilis(currentMonthCal.getTimeInMillis());
        // Starts from day 1 of the displayed month, using a separate Calendar so currentMonthCal
        // is not changed.
        cellDate.set(Calendar.DAY_OF_MONTH, 1);

        // The first day of the week starts always on Sunday
        // We need to go back to Sunday if the first day is another day
        if (cellDate.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY) {
            // We substract the difference with the first day
            int daysToSunday = (Calendar.SUNDAY - cellDate.get(Calendar.DAY_OF_WEEK));
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. If day 1 is a Wednesday (4), then
            // 1 - 4 = -3, which moves back to the preceding Sunday in the previous month.
            cellDate.add(Calendar.DAY_OF_MONTH, daysToSunday);
        }


        // 42 consecutive days from that Sunday fill the grid, and cellDate moves forward one day
        // per cell. Days from the previous and next months fill the first and last rows.
        for (int weeks = 1; weeks <= 6; weeks++) {
            for (int day = 1; day <= 7; day++) {

                // Day of month only, so cells from the neighboring months show their own numbers.
                int date = cellDate.get(Calendar.DATE);

                TextView view = getTextElement(day, weeks);
                view.setText(String.valueOf(date));

                int monthOfCell = cellDate.get(Calendar.MONTH);

                boolean validDate;

                // Change color every new update
                view.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
                // After these two calls the cell has no background at all, which removes a
                // highlight left from the previous draw.
                view.setBackground(null);

                // A day is enabled only if it is inside the min/max range and, when a list is set,
                // also in validDates.
                validDate = (validRange(cellDate) && dateInList(cellDate));

                // A fresh tag each draw holds this cell's millis for the click handler, plus the
                // colors the touch handler restores.
                DateItemTag cellTag = new DateItemTag();
                cellTag.dateTime = cellDate.getTimeInMillis();
                view.setTag(cellTag);
                view.setEnabled(true);

                //If the date is equal to the current month and
                // the valid date is true. Otherwise, show gray
                if (validDate && monthOfCell == currentMonth) {
                    //Different color for selected date
                    if (date == actualDate) {

                        // Selected day: white on the accent color. It is stored in the tag so a
                        // press and release keep it highlighted.
                        cellTag.textColor = ContextCompat.getColor(getContext(), android.R.color.white);
                        cellTag.backgroundColor = ContextCompat.getColor(getContext(), R.color.colorAccent);
                        view.setTextColor(cellTag.textColor);
                        view.setBackgroundColor(cellTag.backgroundColor);

                    } else {

                        // Other enabled days of this month: the normal day color with no
                        // background.
                        cellTag.textColor = ContextCompat.getColor(getContext(), R.color.calendar_days);
                        // No background for this cell.
                        cellTag.backgroundColor = Color.TRANSPARENT;
                        view.setTextColor(cellTag.textColor);

                    }
                } else if (!validDate) {
                    // Disabled days in any month are grayed out. With their tag removed, click and
                    // touch do nothing for them.
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
                    view.setTextColor(ContextCompat.getColor(getContext(), R.color.calendar_days_inactive_current_month));
                    view.setTag(null);
                    view.setEnabled(false);
                } else {
                    // Enabled days of the neighboring months get the inactive color but stay
                    // tappable. Tapping one selects that date without changing the displayed
                    // month.
                    cellTag.textColor = ContextCompat.getColor(getContext(), R.color.calendar_days_inactive);
                    cellTag.backgroundColor = Color.TRANSPARENT;
                    view.setTextColor(cellTag.textColor);
                }
                cellDate.add(Calendar.DATE, 1);
            }
        }
    }

    private boolean dateInList(Calendar date) {
        // With no list set, or an empty one, no extra restriction applies.
        if (validDates == null || validDates.size() == 0) return true;
        for (Object tempValidDate : validDates) {

            // Entries are matched by year, month and day, so their time of day is ignored.
            Calendar valid = DateUtils.getDateFromMilis((long) tempValidDate);
            if (valid.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                    valid.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                    valid.get(Calendar.DATE) == date.get(Calendar.DATE))
                return true;

        }
        return false;
    }

    private boolean sameDate(Calendar firstDate, Calendar secondDate) {
        // Compares calendar days and ignores the time of day.
        return firstDate.get(Calendar.YEAR) == secondDate.get(Calendar.YEAR) &&
                firstDate.get(Calendar.MONTH) == secondDate.get(Calendar.MONTH) &&
                firstDate.get(Calendar.DATE) == secondDate.get(Calendar.DATE);
    }

    private boolean validRange(Calendar date) {
        // A bound on the same day always passes. For example, with maxDate at 00:00 of day X and a
        // cell at 10:00 of day X, before() alone would reject the cell, but sameDate keeps it.
        if (minDate != null && !sameDate(minDate, date)) {
            if (this.minDate.after(date))
                return false;
        }

        if (maxDate != null && !sameDate(this.maxDate, date)) {
            if (this.maxDate.before(date))
                return false;
        }

        return true;
    }

    /**
     * Callback method
     */
    private void selectedDate(long date) {
        // Stores the tapped cell's time as the new selection and passes it to the listener. The
        // grid itself is not redrawn in this method.
        selectedDate = DateUtils.getDateFromMilis(date);

        _handler.onSelectedChange(selectedDate);

    }

    /**
     * Finds cell views by resource name, for example week 2, day 3 → calendar_cell_2_3. Any index
     * outside 1–7 or 1–6 returns null. Locale.ROOT keeps the digits ASCII.
     */
    private TextView getTextElement(int day, int weeks) {
        if ((day >= 1 && day <= 7) && (weeks >= 1 && weeks <= 6)) {
            String id = String.format(Locale.ROOT, "calendar_cell_%d_%d", weeks, day);

            return findViewById(
                    this.getResources().getIdentifier(
                            id,
                            "id",
                            getContext().getApplicationInfo().packageName));
        }
        return null;
    }

    public Calendar getMinDate() {
        return minDate;
    }

    private void setMinDate(long minDate) {
        // Only reachable through setValues; the time fields are zeroed after conversion.
        this.minDate = DateUtils.getDateFromMilis(minDate);
        this.minDate.set(Calendar.HOUR, 0);
        this.minDate.set(Calendar.MINUTE, 0);
        this.minDate.set(Calendar.SECOND, 0);
        this.minDate.set(Calendar.MILLISECOND, 0);

    }

    public Calendar getMaxDate() {
        return maxDate;
    }

    private void setMaxDate(long maxDate) {
        // Only reachable through setValues; it is treated like the min bound.
        this.maxDate = DateUtils.getDateFromMilis(maxDate);
        this.maxDate.set(Calendar.HOUR, 0);
        this.maxDate.set(Calendar.MINUTE, 0);
        this.maxDate.set(Calendar.SECOND, 0);
        this.maxDate.set(Calendar.MILLISECOND, 0);

    }

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public List<Long> getValidDates() {
        return validDates;
    }

    /**
     * Redraws at once, so cells change as soon as the list is replaced.
     */
    public void setValidDates(List<Long> validDates) {
        this.validDates = validDates;
        updateView();
    }

    public Calendar getSelectedDate() {
        return selectedDate;
    }

    /**
     * A null minDate or maxDate keeps the earlier bound. Both the selection and the displayed
     * month jump to actualDate, then the grid redraws.
     */
    public void setValues(long actualDate, Long minDate, Long maxDate) {

        if (minDate != null) this.setMinDate(minDate);
        if (maxDate != null) this.setMaxDate(maxDate);

        this.selectedDate = DateUtils.getDateFromMilis(actualDate);
        this.currentMonthCal = DateUtils.getDateFromMilis(actualDate);

        this.updateView();
    }

    public void setNewDateListener(CalendarCallback callback) {
        this._handler = callback;
    }

    /**
     * The resource is applied to both the title bar and the weekday-names row.
     */
    public void setHeaderBackground(int id) {
        View top_container = findViewById(R.id.calendar_header);
        top_container.setBackgroundResource(id);
        View bottom_container = findViewById(R.id.calendar_header_days);
        bottom_container.setBackgroundResource(id);
    }

    /**
     * id is a color resource. The arrow images change only when it equals calendar_title.
     */
    public void setHeaderTextColor(int id) {
        int color = ContextCompat.getColor(getContext(), id);

        _title.setTextColor(color);
        ((TextView) findViewById(R.id.calendar_title_1)).setTextColor(color);
        ((TextView) findViewById(R.id.calendar_title_2)).setTextColor(color);
        ((TextView) findViewById(R.id.calendar_title_3)).setTextColor(color);
        ((TextView) findViewById(R.id.calendar_title_4)).setTextColor(color);
        ((TextView) findViewById(R.id.calendar_title_5)).setTextColor(color);
        ((TextView) findViewById(R.id.calendar_title_6)).setTextColor(color);
        ((TextView) findViewById(R.id.calendar_title_7)).setTextColor(color);
        if (id == R.color.calendar_title) {
            _next.setImageResource(R.drawable.calendar_next_turquesa);
            _previous.setImageResource(R.drawable.calendar_previous_turquesa);
        }
    }


    /**
     * Per-cell tag: the cell's time in millis and the text and background colors its touch handler
     * restores on release.
     */
    public class DateItemTag {
        long dateTime;
        int textColor;
        int backgroundColor;
    }

    /**
     * Receives the new selection each time an enabled cell is clicked.
     */
    public interface CalendarCallback {
        void onSelectedChange(Calendar date);
    }

}
