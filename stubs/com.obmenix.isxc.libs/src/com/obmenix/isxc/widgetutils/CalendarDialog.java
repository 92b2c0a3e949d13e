/*
 * Stand-in for the client widget library's CalendarDialog: a small dialog
 * that shows a month calendar to pick a date from.
 */
package com.obmenix.isxc.widgetutils;

import java.util.Calendar;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;

public class CalendarDialog extends Dialog {

    private Point location;
    private Calendar date;
    private DateTime calendar;

    public CalendarDialog(Shell parent) {
        super(parent);
    }

    /**
     * Shows the calendar at the location (display coordinates) on the given day.
     *
     * @return the Calendar of the day chosen with OK (at midnight), or the given one when cancelled
     */
    public Object open(Point location, Calendar initial) {
        this.location = location;
        this.date = initial;
        open();
        return date;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        calendar = new DateTime(area, SWT.CALENDAR | SWT.BORDER);
        calendar.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return area;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        return location;
    }

    @Override
    protected void okPressed() {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        date = chosen;
        super.okPressed();
    }
}
