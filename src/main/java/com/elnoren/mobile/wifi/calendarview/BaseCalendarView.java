/*
 * Draws one month as a fixed grid of 6 rows by 7 columns and turns taps on that grid into date
 * selections. buildMonth fills the 42 CalendarModel cells, taking the leading and trailing cells
 * from the neighbouring months, and then requests a redraw. onDraw walks the same cells row by row
 * and passes each one to the three abstract draw methods that subclasses implement. Touches go
 * through a GestureDetector that maps a point to a cell index, marks that cell pressed, keeps it
 * in the view tag and reports it to the listener on tap-up. setSelectedDate must come before
 * buildMonth, because the selected flag is only set while the cells are being built.
 */
package com.elnoren.mobile.wifi.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseCalendarView extends View {
    /**
     * Both counts are floats, so the width and height divisions below run in floating point before
     * any truncation.
     */
    private static final float ROW_COUNT = 6;
    private static final float COLUMN_COUNT = 7;
    /**
     * Number of days in the built month, which is passed to the listener with each tap. It stays 0
     * until buildMonth runs.
     */
    private int monthDayCount = 0;
    private CalendarPunchView.OnCalendarChangeListener listener;
    /**
     * Only buildMonth reads these, to flag the matching cell, so changing them has no visible
     * effect until the month is rebuilt.
     */
    private int selectedYear, selectedMonth, selectedDay;
    /**
     * After buildMonth this holds exactly 42 cells in row-major order from the top-left cell.
     * Subclasses and CalendarPunchView.setScheme read and change these models directly.
     */
    protected final ArrayList<CalendarModel> models = new ArrayList<>();
    /**
     * The pressed cell lives in the view tag from onDown until onSingleTapUp or onScroll, so at
     * most one cell is pressed at a time.
     */
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // 取消上次选择
            if (getTag() != null) {
                // A press left over from a gesture that ended without a tap is released here
                // before the new cell is looked up.
                CalendarModel lastModel = (CalendarModel) getTag();
                lastModel.setPress(false);
                setTag(null);
            }
            // Example: with width 700 and x 350, col is 3.5; with height 600 and y 250, row is 2,
            // so position is (int) (14 + 3.5) = 17. A touch on the right edge gives col 7, which
            // is clamped to the last column.
            float col = e.getX() / (getWidth() / COLUMN_COUNT);
            col = col >= 7 ? COLUMN_COUNT - 1 : col;
            // Row is not clamped, so a touch at the very bottom yields row 6, and the range check
            // below rejects it.
            float row = (int) ((int) e.getY() / (getHeight() / ROW_COUNT));
            int position = (int) (row * 7 + col);
            // A point outside the 42 cells, or any touch before buildMonth has filled the list,
            // leaves no cell pressed.
            if (position < 0 || position >= models.size()) {
                return super.onDown(e);
            }
            CalendarModel clickModel = models.get(position);
            clickModel.setPress(true);
            setTag(clickModel);
            // The redraw lets drawBackground show the pressed state.
            postInvalidate();
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Object tag = getTag();
            if (tag != null) {
                CalendarModel calendarModel = (CalendarModel) tag;
                calendarModel.setPress(false);
                postInvalidate();
                int year = calendarModel.getYear();
                int month = calendarModel.getMonth();
                int day = calendarModel.getDay();
                // A disabled date still loses its pressed look but is never reported. A reported
                // tap is flagged as a click, which makes CalendarPunchView store it as the
                // selection.
                if (!CalendarUtils.isDisabledDate(year, month, day) && listener != null) {
                    listener.onCalendarSelect(year, month, day, monthDayCount, true, calendarModel.isBefore());
                }
                // Clearing the tag ends the gesture, so a later onScroll finds nothing to cancel.
                setTag(null);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A vertical drag of more than 10 pixels cancels the press. Only then is the cell
            // under the current touch point recomputed.
            if (Math.abs(distanceY) > 10 && getTag() != null) {
                CalendarModel lastModel = (CalendarModel) getTag();
                lastModel.setPress(false);
                float col = e2.getX() / (getWidth() / COLUMN_COUNT);
                col = col >= 7 ? COLUMN_COUNT - 1 : col;
                float row = (int) ((int) e2.getY() / (getHeight() / ROW_COUNT));
                int position = (int) (row * 7 + col);
                // If the finger is still over the pressed cell, the tag is kept, so onSingleTapUp
                // can still report that cell even though it has lost its pressed look.
                if (position > 0 && position < models.size()) {
                    CalendarModel currModel = models.get(position);
                    if (lastModel != currModel) {
                        setTag(null);
                        postInvalidate();
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    });

    public BaseCalendarView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch events are refused and never reach the detector. Single-pointer events are
        // always consumed, so the detector sees the full down, move and up sequence.
        if (event.getPointerCount() > 1) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before buildMonth has run.
        if (models.isEmpty()) {
            return;
        }
        // Cell sizes are truncated to whole pixels, so up to six pixels may stay empty at the
        // right and bottom edges.
        int itemWidth = (int) (getWidth() / COLUMN_COUNT);
        int itemHeight = (int) (getHeight() / ROW_COUNT);
        int sequence = 0;
        for (int row = 0; row < ROW_COUNT; row++) {
            for (int col = 0; col < COLUMN_COUNT; col++) {
                if (sequence >= COLUMN_COUNT * ROW_COUNT) {
                    return;
                }
                CalendarModel model = models.get(sequence);
                int left = itemWidth * col;
                int top = itemHeight * row;
                int centerX = left + itemWidth / 2;
                int centerY = top + itemHeight / 2;
                drawBackground(canvas, model, itemWidth, itemHeight, centerX, centerY);
                drawText(canvas, model, left, top, centerX, centerY);
                // Only cells flagged with a scheme get the extra decoration.
                if (model.isSchemes()) {
                    drawScheme(canvas, model, left, top, itemWidth, itemHeight);
                }
                sequence += 1;
            }
        }
    }

    /**
     * Must be called before buildMonth. CalendarPunchView.onBindViewHolder does this each time it
     * binds a page.
     */
    final void setSelectedDate(int selectedYear, int selectedMonth, int selectedDay) {
        this.selectedYear = selectedYear;
        this.selectedMonth = selectedMonth;
        this.selectedDay = selectedDay;
    }

    final void buildMonth(int year, int month) {
        // Day 1 is set so that a current day such as 31 cannot roll a shorter target month into
        // the next one before the maximum is read.
        Calendar cal = CalendarUtils.getCalendar();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month - 1);
        monthDayCount = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK counts Sunday as 1, so weekDay is 0 for a month that starts on Sunday. It
        // equals the number of leading cells taken from the previous month, which makes column 0
        // Sunday.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int dayNum = CalendarUtils.getDaysInMonth(year, month);
        calendar.set(year, month - 1, dayNum);
        // 上个月
        int preYear;
        int preMonth;
        int preMonthDayCount;
        // 下个月
        int nextMonth;
        int nextYear;
        // January and December wrap the year. preMonthDayCount stays 0 when there are no leading
        // cells, since no previous-month day is shown then.
        if (month == 1) {
            preYear = year - 1;
            preMonth = 12;
            preMonthDayCount = weekDay == 0 ? 0 : CalendarUtils.getDaysInMonth(preYear, preMonth);
            nextYear = year;
            nextMonth = month + 1;
        } else if (month == 12) {
            preYear = year;
            preMonth = month - 1;
            preMonthDayCount = weekDay == 0 ? 0 : CalendarUtils.getDaysInMonth(preYear, preMonth);
            nextYear = year + 1;
            nextMonth = 1;
        } else {
            preYear = year;
            preMonth = month - 1;
            preMonthDayCount = weekDay == 0 ? 0 : CalendarUtils.getDaysInMonth(preYear, preMonth);
            nextYear = year;
            nextMonth = month + 1;
        }
        models.clear();
        int curYear = CalendarUtils.getCurrentYear();
        int curMonth = CalendarUtils.getCurrentMonth();
        int curDay = CalendarUtils.getCurrentDay();
        int day, _year, _month;
        int nexDay = 1;
        // Example: a 31-day month starting on Wednesday after a 30-day month has weekDay 3. Cells
        // 0 to 2 hold 28, 29 and 30, cells 3 to 33 hold 1 to 31, and cells 34 to 41 hold 1 to 8 of
        // the next month.
        for (int i = 0; i < ROW_COUNT * COLUMN_COUNT; i++) {
            CalendarModel model = new CalendarModel();
            if (i < weekDay) {
                day = preMonthDayCount - weekDay + 1 + i;
                _year = preYear;
                _month = preMonth;
                model.setCurMonth(false);
            } else if (i >= dayNum + weekDay) {
                model.setCurMonth(false);
                day = nexDay;
                _year = nextYear;
                _month = nextMonth;
                nexDay++;
            } else {
                _year = year;
                _month = month;
                day = i - weekDay + 1;
                model.setCurMonth(true);
            }
            model.setYear(_year);
            model.setMonth(_month);
            model.setDay(day);
            CalendarUtils.initDate(model);
            // Today and the selection are matched on year, month and day, so a leading or trailing
            // cell from a neighbouring month can be flagged too.
            if (_year == curYear && _month == curMonth && day == curDay) model.setToady(true);
            if (_year == selectedYear && _month == selectedMonth && day == selectedDay) {
                model.setSelect(true);
            }
            models.add(model);
        }
        // The redraw is scheduled only after all 42 fresh cells are in place.
        postInvalidate();
    }

    /**
     * 绘制背景
     */
    protected abstract void drawBackground(Canvas canvas, CalendarModel model, int itemWidth, int itemHeight, int centerX, int centerY);

    /**
     * 绘制日期文字
     */
    protected abstract void drawText(Canvas canvas, CalendarModel model, int originX, int originY, int centerX, int centerY);

    /**
     * 绘制签到提示
     */
    protected abstract void drawScheme(Canvas canvas, CalendarModel model, int originX, int originY, int itemWidth, int itemHeight);

    /**
     * Returns the live list rather than a copy, so changes made by callers, as in setScheme, show
     * on the next draw.
     */
    public List<CalendarModel> getModelList() {
        return models;
    }


    /**
     * Index 21 of the 42 cells always lies inside the built month, because there are at most 6
     * leading cells and every month has at least 28 days. The list must be filled first, or get
     * throws.
     */
    public int getYear() {
        int size = models.size();
        return models.get(size / 2).getYear();
    }

    public int getMonth() {
        int size = models.size();
        return models.get(size / 2).getMonth();
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setOnCalendarChangeListener(CalendarPunchView.OnCalendarChangeListener listener) {
        this.listener = listener;
    }
}
