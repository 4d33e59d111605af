/*
 * Stand-in for CalendarCellDecorator of the maker's fork of Square's android-times-square, which
 * cannot be had: CalendarPickerView hands it every day cell with that cell's date.
 */
package com.squareup.timessquare;

import java.util.Date;

public interface CalendarCellDecorator {
    void decorate(CalendarCellView cellView, Date date);
}
