package com.elnoren.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reader.document.bookCatelog;

import java.util.List;

/**
 * The legacy reader's catalogue rows (CategoryPopupWindow): each entry's title and page number,
 * the current chapter's title in its own colour.
 */
public class MuluAdapter extends BaseAdapter {

    private final Context context;
    public List<bookCatelog> mfilelist;
    private final int curMenuItem;
    private int titleColor;
    private int currentColor;
    private int pageNoColor;

    /** curMenuItem: the index of the chapter being read. */
    public MuluAdapter(Context context, List<bookCatelog> list, int curMenuItem) {
        this.context = context;
        this.mfilelist = list;
        this.curMenuItem = curMenuItem;
    }

    /** The colours of a title, of the current chapter's title (day), of a sub-entry and of the current one at night. */
    public void setColors(int titleColor, int currentColor, int subColor, int currentNightColor) {
        this.titleColor = titleColor;
        this.currentColor = currentColor;
    }

    public void setPageNoColors(int pageNoColor, int subPageNoColor) {
        this.pageNoColor = pageNoColor;
    }

    public int getCurMenuItem() {
        return curMenuItem;
    }

    @Override
    public int getCount() {
        return mfilelist == null ? 0 : mfilelist.size();
    }

    @Override
    public bookCatelog getItem(int position) {
        return mfilelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(context));
        }
        bookCatelog item = mfilelist.get(position);
        TextView title = (TextView) row.getChildAt(0);
        TextView pageNo = (TextView) row.getChildAt(1);
        title.setText(item.title);
        title.setTextColor(position == curMenuItem ? currentColor : titleColor);
        pageNo.setText(String.valueOf(item.getPageNo()));
        pageNo.setTextColor(pageNoColor);
        return row;
    }
}
