/*
 * Shows a row of white text buttons above a chat message view, paged five at a time with left and
 * right arrows. Callers create buttons with createButton, which only appends them to the items
 * list, then call layoutPage to fill the row for the current page and showAt to place the popup.
 * pageIndex and items are shared by layoutPage and the arrow clicks in onClick, which change the
 * page and lay it out again. The arrow view under the row has its left margin recomputed on each
 * showAt so it points at the message.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天工具条
 */
@NBSInstrumented
public class ChatToolbarWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Page size used by layoutPage for the page count, the start index and the end index of each
     * page.
     */
    private static final int ITEMS_PER_PAGE = 5;   // 每页最多显示5个

    private View toolbarView;
    private ViewGroup contentLayout;
    private View arrowView;

    private ViewGroup itemsLayout;
    private ImageView leftArrow;
    private ImageView rightArrow;

    /**
     * Buttons in creation order; page p shows indexes p*5 up to, but not including, p*5+5.
     */
    private List<View> items = new ArrayList<>();
    /**
     * Zero-based page being shown; only the arrow clicks in onClick change it.
     */
    private int pageIndex = 0;

    private ViewGroup.MarginLayoutParams itemParams;
    private ViewGroup.MarginLayoutParams dividerParams;

    private int itemPadding;

    /**
     * Passes a null content view and focusable=true to PopupWindow, then sets the inflated toolbar
     * as content, so the views below can be looked up from it.
     */
    public ChatToolbarWindow(Context context) {
        super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        toolbarView = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_for_chat, null);
        setContentView(toolbarView);

        contentLayout = (ViewGroup) toolbarView.findViewById(R.id.rlContent);
        arrowView = toolbarView.findViewById(R.id.vArrow);

        itemsLayout = (ViewGroup) toolbarView.findViewById(R.id.llItems);
        leftArrow = (ImageView) toolbarView.findViewById(R.id.ivLeftArrow);
        rightArrow = (ImageView) toolbarView.findViewById(R.id.ivRightArrow);

        itemParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Dividers are one pixel wide and as tall as the row.
        dividerParams = new ViewGroup.MarginLayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);

        itemPadding = DensityUtils.dp2px(context, 11);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    /**
     * Measures the unshown popup, positions it centred above owner and aligns the arrow; isSender
     * shifts both by a 5dp padding, e.g. owner width 200, padding 10, popup 100 gives offsetX
     * (200+10-100)/2=55 for a sender and (200-10-100)/2=45 otherwise.
     */
    public void showAt(View owner, boolean isSender) {
        // 1. 测量popwindow的大小
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs give the popup's natural size, needed because it has not been laid out
        // yet.
        toolbarView.measure(widthMeasureSpec, heightMeasureSpec);
        int totalWidth = toolbarView.getMeasuredWidth();
        int totalHeight = toolbarView.getMeasuredHeight();

        // 2. 获取owner在屏幕上的位置
        int[] location = new int[2];
        owner.getLocationInWindow(location);
        int screenWidth = DensityUtils.getScreenWidth(owner.getContext());
        int marginLeft = location[0];

        int padding = DensityUtils.dp2px(owner.getContext(), 5);
        int offsetX = isSender ? (owner.getWidth() + padding - totalWidth) / 2 :
                (owner.getWidth() - padding - totalWidth) / 2;

        // 3. 计算箭头的位置
        int anchorX = (owner.getWidth() - padding) / 2 - totalWidth / 2 + marginLeft;
        if (isSender) {
            anchorX += padding;
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        arrowView.measure(spec, spec);
        // Starts with the arrow centred under the popup.
        int arrowMarginLeft = totalWidth / 2 - arrowView.getMeasuredWidth() / 2;
        if (anchorX >= 0) {
            int layoutRight = anchorX + totalWidth;
            // If the popup would pass the right screen edge, the arrow moves right by the
            // overflow, e.g. anchorX 300, width 200, screen 450 gives +50.
            if (layoutRight > screenWidth) {
                arrowMarginLeft += layoutRight - screenWidth;
            }
        } else {
            // A negative anchorX moves the arrow left by the same amount.
            arrowMarginLeft += anchorX;
        }
        // 设置箭头marginleft
        ViewGroup.MarginLayoutParams arrowParams = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
        // The layout params are changed in place before showAsDropDown, so the new margin is used
        // when the popup is laid out.
        arrowParams.leftMargin = arrowMarginLeft;

        // 4. 显示
        showAsDropDown(owner, offsetX,
                -totalHeight - owner.getHeight() - DensityUtils.dp2px(owner.getContext(), 6));
    }

    /**
     * The button is only added to items; layoutPage must be called to put it in the row.
     */
    public Button createButton(final int textResId, final View.OnClickListener clickListener) {
        Button button = new Button(getContentView().getContext());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText(textResId);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(14);
        button.setMaxLines(1);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Dismisses the popup before running the caller's listener; a null listener just
                // dismisses.
                if (isShowing())
                    dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        items.add(button);

        return button;
    }

    /**
     * Rebuilds the row for pageIndex: left arrow and divider, the page's items with dividers
     * between them, then divider and right arrow.
     */
    public void layoutPage() {
        // A width above zero means the popup has been laid out before; it is fixed as the content
        // width so later pages keep the first page's width.
        int popWidth = contentLayout.getWidth();
        if (popWidth > 0) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            p.width = popWidth;
            contentLayout.setLayoutParams(p);
        }
        itemsLayout.removeAllViews();

        // Page count rounds up, e.g. 12 items gives 11/5+1=3; with no items Java's truncating
        // division gives 0+1=1 page.
        int pages = ((items.size() - 1) / ITEMS_PER_PAGE) + 1;   // 总页数
        int start = pageIndex * ITEMS_PER_PAGE;   // 计算这一页的起始索引

        // The last page may be short, e.g. page 2 of 12 items covers indexes 10 and 11.
        int end = Math.min(start + ITEMS_PER_PAGE, items.size());
        // 左箭头
        if (pageIndex > 0) {
            leftArrow.setVisibility(View.VISIBLE);
            addDivider();
        } else {
            leftArrow.setVisibility(View.GONE);

        }
        for (int index = start; index < end; index++) {
            View view = items.get(index);
            // Padding is reset on every layout, removing any extra padding a later page added
            // earlier.
            view.setPadding(itemPadding, 0, itemPadding, 0);
            itemsLayout.addView(view, itemParams);

            // 添加分割线
            if (index < end - 1) {
                addDivider();
            }
        }
        // 右箭头
        if (pageIndex < (pages - 1)) {
            addDivider();
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }

        //让popwindow宽度和第一页相同
        if (pageIndex > 0 && popWidth > 0) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentLayout.measure(widthMeasureSpec, heightMeasureSpec);
            int width = contentLayout.getMeasuredWidth();

            // Spreads the width difference as extra side padding per item, e.g. fixed width 500,
            // natural width 420 and 2 items give 80/2/2=20 pixels on each side; a wider page gives
            // negative extra padding.
            if (width != popWidth) {
                int paddingHorizontal = (popWidth - width) / (end - start) / 2;
                for (int index = start; index < end; index++) {
                    View view = items.get(index);
                    view.setPadding(itemPadding + paddingHorizontal, 0, itemPadding + paddingHorizontal, 0);
                }
            }
        }
    }

    private void addDivider() {
        View divider = new View(getContentView().getContext());
        divider.setBackgroundColor(Color.WHITE);
        itemsLayout.addView(divider, dividerParams);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The arrows are visible only when a previous or next page exists, which keeps pageIndex
        // within 0 to pages-1.
        if (v == leftArrow) {
            pageIndex--;
            layoutPage();
        } else if (v == rightArrow) {
            pageIndex++;
            layoutPage();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
