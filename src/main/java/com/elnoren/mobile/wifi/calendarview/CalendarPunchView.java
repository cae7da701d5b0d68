/*
 * Shows a horizontally scrolling series of month pages, one per month between a start and an end
 * year and month, with a weekday header painted into the top padding. The adapter maps each
 * position to a year and month and rebuilds a DefaultCalendarView page for it, passing in the
 * current selection. scrollTo and scrollToDate use the inverse mapping to turn a date into a
 * position. Taps on a page update the stored selection and are forwarded to the listener, while
 * month changes from the layout manager are forwarded as day 1. The item count is cached in the
 * view tag and must be cleared, as setRange does, whenever the range changes.
 */
package com.elnoren.mobile.wifi.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 日历打卡控制界面
 */
public final class CalendarPunchView extends RecyclerView {
    private static final String TAG = "CalendarPunchView";

    /**
     * Horizontal and not reversed. This layout manager also delivers the month-change callback
     * registered in scrollToDate.
     */
    private final CalendarLayoutManager layoutManager = new CalendarLayoutManager(getContext().getApplicationContext(),
            LinearLayoutManager.HORIZONTAL,
            false);
    private CalendarAdapter adapter;
    /**
     * 选中的年月日
     */
    private int selectedYear = CalendarUtils.getCurrentYear();
    /**
     * Together with selectedYear, these default to today and are handed to each page as it is
     * bound.
     */
    private int selectedMonth = CalendarUtils.getCurrentMonth();
    private int selectedDay = CalendarUtils.getCurrentDay();
    /**
     * Hard bounds applied only to years read from XML attributes; setRange does not apply them.
     */
    public static final int MIN_YEAR = 2015;
    public static final int MAX_YEAR = 2095;
    /**
     * 缺省的年月范围
     */
    private int minYear = MIN_YEAR, maxYear = MAX_YEAR, startMonth = Calendar.JANUARY + 1,
            endMonth = Calendar.DECEMBER + 1;
    private OnCalendarChangeListener listener;
    /**
     * 页头文字笔刷
     */
    private Paint textPaint;
    /**
     * 背景笔刷
     */
    private Paint backgroundPaint;
    /**
     * 页头笔刷
     */
    private Paint headerPaint;
    /**
     * 页头笔刷颜色
     */
    private int headerColor = Color.WHITE;
    /**
     * 文字大小
     */
    private float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, getResources().getDisplayMetrics());
    /**
     * Header labels, drawn only when exactly seven are supplied. Index 0 sits in the leftmost
     * column, the column BaseCalendarView fills with Sunday.
     */
    private CharSequence[] weekNames;
    /**
     * 字体颜色
     */
    private int textColor = Color.BLACK;

    public CalendarPunchView(@NonNull Context context) {
        this(context, null);
    }

    public CalendarPunchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The default header height is 30dp converted to pixels, and an attribute may replace it.
        float headerHeight = 30 * getResources().getDisplayMetrics().density;
        TypedArray attributes = null;
        try {
            attributes = context.obtainStyledAttributes(attrs, R.styleable.CalendarPunchView);
            selectedDay = attributes.getInt(10, selectedDay);
            minYear = attributes.getInt(6, minYear);
            maxYear = attributes.getInt(4, maxYear);
            // Years from attributes that fall outside 2015 to 2095 are pulled back to those
            // bounds; for example, a minYear of 2010 becomes 2015.
            if (minYear <= MIN_YEAR) {
                minYear = MIN_YEAR;
            }
            if (maxYear >= MAX_YEAR) {
                maxYear = MAX_YEAR;
            }
            // Months are not checked here. A startMonth below 1 or an endMonth above 12 makes
            // getItemCount fall back to 1 and makes scrollTo throw.
            startMonth = attributes.getInt(7, startMonth);
            endMonth = attributes.getInt(5, endMonth);
            headerHeight = attributes.getDimension(17, headerHeight);
            textColor = attributes.getColor(18, textColor);
            textSize = attributes.getDimension(19, textSize);
            headerColor = attributes.getColor(15, headerColor);
            weekNames = attributes.getTextArray(20);
        } catch (Exception e) {
            // A failure while reading is only logged, and fields keep whatever values were read
            // before it.
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (attributes != null) {
                attributes.recycle();
            }
        }
        // The top padding reserves space for the weekday header drawn in onDraw. Gestures that
        // start in that area are dropped in dispatchTouchEvent.
        setPadding(getPaddingLeft(), (int) (getPaddingTop() + headerHeight), getPaddingRight(), getPaddingBottom());

        // The paints are built after the attributes are read, so they use the styled colour and
        // size.
        initPaints();
        setupRecycler();
    }

    private void setupRecycler() {
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);
        // With no off-screen view cache, a page that scrolls away is recycled and bound again
        // through onBindViewHolder, which rebuilds it with the current selection.
        setItemViewCacheSize(0);
        adapter = new CalendarAdapter();
        setAdapter(adapter);
    }

    private void initPaints() {
        textPaint = createPaint(textColor, textSize);
        headerPaint = createPaint(headerColor, textSize);
        backgroundPaint = createPaint(Color.WHITE, textSize);
    }

    /**
     * Centre alignment lets onDraw pass a column centre directly as the x coordinate.
     */
    private Paint createPaint(int color, float textSize) {
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setFakeBoldText(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        return textPaint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline sits a third of the font height below the header midpoint, which puts the
        // glyphs close to the vertical centre.
        final float y = (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 3;
        // Integer division gives each of the 7 header columns a whole number of pixels, and the
        // labels are centred within them.
        final int weekCellWidth = getWidth() / 7;
        // 绘制表头背景
        final float headerTop = getPaddingTop() / 2f;
        // The header band covers the whole top padding, from 0 to getPaddingTop, in the header
        // colour.
        canvas.drawRect(0, 0, getWidth(), getPaddingTop(), headerPaint);

        if (weekNames != null && weekNames.length == 7) {
            // 绘制表头中的日历文字
            for (int weekCode = 0; weekCode < 7; weekCode++) {
                float x = weekCellWidth * weekCode + weekCellWidth / 2f;
                switch (weekCode) {
                    case 0:
                        canvas.drawText((String) weekNames[0], x, headerTop + y, textPaint);
                        break;
                    case 1:
                        canvas.drawText((String) weekNames[1], x, headerTop + y, textPaint);
                        break;
                    case 2:
                        canvas.drawText((String) weekNames[2], x, headerTop + y, textPaint);
                        break;
                    case 3:
                        canvas.drawText((String) weekNames[3], x, headerTop + y, textPaint);
                        break;
                    case 4:
                        canvas.drawText((String) weekNames[4], x, headerTop + y, textPaint);
                        break;
                    case 5:
                        canvas.drawText((String) weekNames[5], x, headerTop + y, textPaint);
                        break;
                    case 6:
                        canvas.drawText((String) weekNames[6], x, headerTop + y, textPaint);
                        break;
                }
            }
        }
        // RecyclerView draws its children after onDraw, so this white fill lies beneath the month
        // pages and only shows where they leave gaps.
        canvas.drawRect(0, getPaddingTop(), getWidth(), getHeight(), backgroundPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 顶部的高度为头部高度
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() <= getPaddingTop()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 滚动到当天
     */
    public void scrollToToday() {
        final int currentYear = CalendarUtils.getCurrentYear();
        final int currentMonth = CalendarUtils.getCurrentMonth();
        final int currentDay = CalendarUtils.getCurrentDay();
        scrollToDate(currentYear, currentMonth, currentDay);
    }

    /**
     * 将日历平滑滚动到指定的月份
     */
    @Override
    public void scrollTo(int year, @IntRange(from = 1, to = 12) int month) {
        // 参数不合法时抛出异常
        if (getAdapter() == null || maxYear < minYear || startMonth < 1 || endMonth > 12) {
            throw new RuntimeException("初始化参数错误");
        }
        // 判断年月范围
        if (year == minYear) {
            smoothScrollToPosition(month - startMonth);
        } else {
            int offPosition = (year - minYear) * 12 - startMonth + month;
            smoothScrollToPosition(offPosition);
        }
    }

    /**
     * 将日历跳转到指定的日期位置
     */
    public void scrollToDate(int year, @IntRange(from = 1, to = 12) int month, int day) {
        // 判断年月范围
        if (maxYear < minYear || startMonth < 1 || endMonth > 12) {
            throw new RuntimeException("初始化参数错误");
        }
        // The new selection is stored before the jump, so the pages rebound by
        // notifyDataSetChanged mark the chosen day.
        this.selectedDay = day;
        this.selectedYear = year;
        this.selectedMonth = month;
        if (year == minYear) {
            // Jumps without animation and aligns the page with the start edge.
            layoutManager.scrollToPositionWithOffset(month - startMonth, 0);
        } else {
            int offPosition = (year - minYear) * 12 - startMonth + month;
            layoutManager.scrollToPositionWithOffset(offPosition, 0);
        }
        adapter.notifyDataSetChanged();
        // The month-change callback is registered here rather than in the constructor, and each
        // call sets it again.
        layoutManager.setMonthChangeListener((calendarView, newState, position, end, fromScroll) ->
                notifyMonthChanged(calendarView, newState, position, end, fromScroll));
    }

    /**
     * Only the page's year and month are used; newState, the position and the two flags are
     * ignored.
     */
    private void notifyMonthChanged(BaseCalendarView calendarView, int newState, int firstVisibleItemPosition,
                                    boolean end, boolean fromScroll) {
        final List<CalendarModel> modelList = calendarView.getModelList();
        if (modelList == null || modelList.size() == 0) {
            return;
        }
        // Year and month come from the page's middle cell, which always belongs to the displayed
        // month.
        final int year = calendarView.getYear();
        final int month = calendarView.getMonth();
        final Calendar calendar = CalendarUtils.getCalendar();
        // Day 1 keeps a long current day from rolling a short month forward.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        final int monthDayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (listener != null) {
            // This goes straight to the outer listener with isClick false, so the stored selection
            // does not change.
            listener.onCalendarSelect(year, month, 1, monthDayCount, false, false);
        }
    }

    /**
     * 设置日历范围
     *
     * @param startYear  开始年份
     * @param startMonth 开始月份
     * @param endYear    结束年份
     * @param endMonth   结束月份
     */
    public void setRange(int startYear, @IntRange(from = 1, to = 12) int startMonth, int endYear, @IntRange(from = 1, to = 12) int endMonth) {
        // The new range is neither clamped nor validated. Clearing the tag drops the cached item
        // count, so getItemCount recomputes it on the refresh that follows.
        this.minYear = startYear;
        this.maxYear = endYear;
        this.startMonth = startMonth;
        this.endMonth = endMonth;
        setTag(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取当前选中的日期，毫秒值
     */
    public long getSelectDate() {
        // Uses the last tapped or scrolled-to date, or today if neither has happened.
        return CalendarUtils.getTimeMillis(selectedYear, selectedMonth, selectedDay);
    }

    /**
     * 设置标记方案
     *
     * @param schemeModels 标记符集合
     */
    public void setScheme(List<? extends CalendarModel.SchemeModel> schemeModels) {
        try {
            // Only the first visible page receives schemes. Pages bound later are rebuilt by
            // buildMonth with fresh models, so schemes must be set again for them.
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition < 0) {
                return;
            }
            final View itemView = layoutManager.findViewByPosition(firstVisibleItemPosition);
            if (!(itemView instanceof BaseCalendarView)) {
                return;
            }
            final BaseCalendarView calendarView = (BaseCalendarView) itemView;
            final List<CalendarModel> modelList = calendarView.getModelList();
            if (modelList == null || modelList.size() == 0) {
                return;
            }
            //循环查找指定日期
            if (!CollectionUtils.isEmpty(schemeModels)) {
                for (CalendarModel.SchemeModel scheme : schemeModels) {
                    for (CalendarModel model : modelList) {
                        // A model takes a scheme when the model's key is a prefix of the scheme's
                        // key. If several schemes match the same model, the last one in the list
                        // wins.
                        if (scheme.getKey().startsWith(model.getKey())) {
                            model.setSchemeModel(scheme);
                        }
                    }
                }
            }
            // 更新标记后进行重绘
            calendarView.postInvalidate();
        } catch (Exception e) {
            // The failure is logged, and any schemes applied before it remain.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 日历滚动监听
     */
    public void setOnCalendarChangeListener(OnCalendarChangeListener listener) {
        this.listener = listener;
    }

    public class CalendarAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every page is a DefaultCalendarView built with the application context and sized to
            // fill the recycler.
            BaseCalendarView customizeCalendar = new DefaultCalendarView(getContext().getApplicationContext());
            // Only taps change the stored selection, but every event, tap or not, goes on to the
            // outer listener.
            customizeCalendar.setOnCalendarChangeListener((year, month, day, monthDayCount, isClick, isBefore) -> {
                if (isClick) {
                    selectedYear = year;
                    selectedMonth = month;
                    selectedDay = day;
                }
                if (listener != null) {
                    listener.onCalendarSelect(year, month, day, monthDayCount, isClick, isBefore);
                }
            });
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            customizeCalendar.setLayoutParams(params);
            return new PunchViewHolder(customizeCalendar);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            //位置-数量
            DefaultCalendarView calendarView = (DefaultCalendarView) holder.itemView;
            // The selection is set first because buildMonth reads it while flagging cells.
            calendarView.setSelectedDate(selectedYear, selectedMonth, selectedDay);
            // Inverse of the position formula in scrollTo. Example with minYear 2015 and
            // startMonth 1: position 14 gives 15 / 12 = 1 and 15 % 12 = 3, which is March 2016.
            // Position 11 leaves remainder 0, which becomes December 2015.
            int monthCount = (startMonth + position) / 12;
            int month = (position + startMonth) % 12;
            int year = minYear + monthCount;

            if (month == 0) {
                month = 12;
                year -= 1;
            }
            calendarView.buildMonth(year, month);
        }

        @Override
        public int getItemCount() {
            // The count is computed once and cached in the view tag. setRange clears the cached
            // value.
            if (getTag() != null) {
                return (int) getTag();
            }
            // Invalid ranges yield a single page and are not cached, so the count is recomputed on
            // each call.
            if (maxYear < minYear) {
                return 1;
            }
            if (startMonth < 1) {
                return 1;
            }
            if (endMonth > 12) {
                return 1;
            }
            // Counts the months left in the first year, then whole middle years, then months of
            // the last year. Example: January 2015 to December 2095 gives 12 + 79 * 12 + 12 = 972,
            // and March to August within one year gives 10 - 12 + 8 = 6.
            final int value = (12 - startMonth + 1) + ((maxYear - minYear - 1) * 12) + endMonth;
            setTag(value);
            return value;
        }

    }

    private final class PunchViewHolder extends RecyclerView.ViewHolder {

        private PunchViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * isClick is true for a tap on a cell and false for a month change from scrolling. isBefore
     * comes from the tapped model and is false for month changes.
     */
    public interface OnCalendarChangeListener {
        void onCalendarSelect(int year, int month, int day, int monthDayCount, boolean isClick, boolean isBefore);
    }
}
