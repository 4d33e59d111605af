/*
 * Stand-in for CalendarPickerView of the maker's fork of Square's android-times-square, which
 * cannot be had. It shows every month of the init range, one under the other in a scrolling list,
 * each a title and its weeks of day cells starting on the preferred first day of the week (kept in
 * shared preferences, Calendar.SUNDAY 1 or Calendar.MONDAY 2). It keeps one selected day, runs the
 * decorators over every day cell on each validateAndUpdate, hands a tapped day to the cell click
 * interceptor first, and gives its listener the day-of-week row it labels the weeks with.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarPickerView extends ScrollView {

    public enum SelectionMode { SINGLE }

    public interface Listener {
        void onDowRowCreated(CalendarRowView dowRow);
    }

    public interface DateSelectableFilter {
        boolean isDateSelectable(Date date);
    }

    public interface OnInvalidDateSelectedListener {
        void onInvalidDateSelected(Date date);
    }

    /** Returns true when it has handled the tap, so the day is not selected. */
    public interface CellClickInterceptor {
        boolean onCellClicked(Date date);
    }

    private static final String PREFS = "timessquare";
    private static final String FIRST_DAY_OF_WEEK = "preferredFirstDayOfWeek";
    private static final int SELECTED_COLOUR = Color.argb(255, 214, 230, 250);

    private final LinearLayout months;
    /** Each day cell of the shown months with its day, at midnight. */
    private final Map<CalendarCellView, Date> cells = new LinkedHashMap<>();
    private Calendar firstMonth;
    private Date minDate;
    private Date maxDate;
    private Date selectedDate;
    private List<CalendarCellDecorator> decorators = Collections.emptyList();
    private Listener listener;
    private DateSelectableFilter dateSelectableFilter;
    private OnInvalidDateSelectedListener invalidDateListener;
    private CellClickInterceptor cellClickInterceptor;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        months = new LinearLayout(context);
        months.setOrientation(LinearLayout.VERTICAL);
        addView(months, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static int getPreferredFirstDayOfWeek(Context context) {
        return prefs(context).getInt(FIRST_DAY_OF_WEEK, Calendar.SUNDAY);
    }

    public static void setPreferredFirstDayOfWeek(Context context, int firstDayOfWeek) {
        prefs(context).edit().putInt(FIRST_DAY_OF_WEEK, firstDayOfWeek).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDecorators(List<CalendarCellDecorator> decorators) {
        this.decorators = decorators;
    }

    public void setDateSelectableFilter(DateSelectableFilter dateSelectableFilter) {
        this.dateSelectableFilter = dateSelectableFilter;
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener invalidDateListener) {
        this.invalidDateListener = invalidDateListener;
    }

    public void setCellClickInterceptor(CellClickInterceptor cellClickInterceptor) {
        this.cellClickInterceptor = cellClickInterceptor;
    }

    /**
     * Shows the months from minDate's to the one holding the last moment before maxDate, with no
     * day selected. Days before minDate's day or from maxDate on cannot be selected.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        this.minDate = startOfDay(minDate).getTime();
        this.maxDate = maxDate;
        selectedDate = null;
        months.removeAllViews();
        cells.clear();

        int firstDayOfWeek = getPreferredFirstDayOfWeek(getContext());
        firstMonth = startOfDay(minDate);
        firstMonth.set(Calendar.DAY_OF_MONTH, 1);
        Calendar month = (Calendar) firstMonth.clone();
        while (month.getTimeInMillis() < maxDate.getTime()) {
            months.addView(monthView(month, firstDayOfWeek));
            month.add(Calendar.MONTH, 1);
        }

        CalendarRowView dowRow = new CalendarRowView(getContext());
        dowRow.setIsDowRow(true);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getContext());
            name.setText(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
            dowRow.addView(name);
        }
        // Posted, so the listener runs once the picker is in a window and its screen is built.
        if (listener != null) {
            post(() -> listener.onDowRowCreated(dowRow));
        }
        return new FluentInitializer();
    }

    private View monthView(Calendar month, int firstDayOfWeek) {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(getContext());
        title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 16, 0, 8);
        view.addView(title);

        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        // A week is added while it still holds a day of this month.
        while (day.before(month) || day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
            CalendarRowView week = new CalendarRowView(getContext());
            for (int i = 0; i < 7; i++) {
                CalendarCellView cell = new CalendarCellView(getContext());
                if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                    Date date = day.getTime();
                    cells.put(cell, date);
                    cell.setOnClickListener(v -> cellClicked(date));
                } else {
                    cell.setVisibility(INVISIBLE);
                }
                week.addView(cell);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            view.addView(week);
        }
        return view;
    }

    public class FluentInitializer {
        /** Single selection is the only mode here. */
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            Date day = startOfDay(date).getTime();
            if (inRange(day)) {
                selectedDate = day;
            }
            return this;
        }
    }

    /** Redraws every day cell: its day number and selection, then what the decorators add. */
    public void validateAndUpdate() {
        for (Map.Entry<CalendarCellView, Date> entry : cells.entrySet()) {
            CalendarCellView cell = entry.getKey();
            Date date = entry.getValue();
            cell.setBackgroundColor(date.equals(selectedDate) ? SELECTED_COLOUR : Color.TRANSPARENT);
            cell.setDay(new SimpleDateFormat("d").format(date));
            for (CalendarCellDecorator decorator : decorators) {
                // Each gets its own copy, which it may change.
                decorator.decorate(cell, new Date(date.getTime()));
            }
        }
    }

    /** Scrolls so that the month holding the date is at the top. */
    public void scrollToDate(Date date) {
        Calendar day = startOfDay(date);
        int index = (day.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
                + day.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH);
        if (index >= 0 && index < months.getChildCount()) {
            View month = months.getChildAt(index);
            // Posted, so it runs after the months have been laid out.
            post(() -> scrollTo(0, month.getTop()));
        }
    }

    private void cellClicked(Date date) {
        if (cellClickInterceptor != null && cellClickInterceptor.onCellClicked(new Date(date.getTime()))) {
            return;
        }
        if (!inRange(date) || (dateSelectableFilter != null && !dateSelectableFilter.isDateSelectable(new Date(date.getTime())))) {
            if (invalidDateListener != null) {
                invalidDateListener.onInvalidDateSelected(new Date(date.getTime()));
            }
            return;
        }
        selectedDate = date;
        validateAndUpdate();
    }

    private boolean inRange(Date day) {
        return !day.before(minDate) && day.before(maxDate);
    }

    private static Calendar startOfDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
