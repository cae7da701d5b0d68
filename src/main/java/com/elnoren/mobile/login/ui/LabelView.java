/*
 * A vertical LinearLayout that lays out tag labels in horizontal rows wrapped to the screen width,
 * optionally followed by a text input. setLabels rebuilds every child on each call and carries
 * over the previous input text and focus. LabelItemListener decides how each label looks and
 * receives label clicks, submitted input, text changes and backspace on an empty field. Only the
 * two-argument constructor sets orientation, screen width and spacing, so the one-argument
 * constructor leaves them at their defaults.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 标签组。
 * 功能包括：<br/>
 * - 显示一组已添加标签<br/>
 * - 显示输入框<br/>
 */
public class LabelView extends LinearLayout {
    /**
     * Must be an Activity, because getScreenWidth casts it.
     */
    private Context context;
    private EditText inputView;
    private LabelItemListener listener;

    /**
     * Used as each label's left margin and as a reserve at the end of each row.
     */
    private int itemSpacing; // 模拟margin
    private int screenWidth;

    public LabelView(Context context) {
        super(context);
        this.context = context;
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Throws ClassCastException if the view is inflated with a non-Activity context.
        screenWidth = getScreenWidth();
        itemSpacing = DensityUtil.dp2px(context, 5.0F);
    }

    /**
     * 设置标签列表，同时输入框
     */
    public void setLabels(List<PersonGroup> labelList, boolean showInputView, boolean hasDel) {
        String inputHisVal = "";
        boolean isHasFocus = false;
        // Text and focus are read before removeAllViews so the new input view can restore them.
        if (getChildCount() > 0) {
            inputHisVal = getEditTextVal();
            isHasFocus = (inputView != null) ? inputView.isFocused() : false;
            removeAllViews();
        }
        LinearLayout linearLayout = null;
        LayoutParams entryParentLp = null;
        // While true, the next label starts a new row.
        boolean flag = true;
        int everyLineTotalW = 0;
        int index = 0;
        // Rows are filled greedily: a row always takes its first label, and further labels are
        // added while the running width plus a trailing spacing fits in the screen width.
        while (index < labelList.size()) {
            if (flag) {
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                entryParentLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A raw pixel value, not converted from dp.
                entryParentLp.topMargin = 10;
            }
            View entryView = createLabelItem(index, labelList.get(index).getName(), hasDel);
            LayoutParams lpE = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpE.leftMargin = itemSpacing;
            // Example: a label measuring 100 px with itemSpacing 10 adds 110 to the row.
            int entryW = measureWidth(entryView) + lpE.leftMargin;
            everyLineTotalW += entryW;
            // Example: screenWidth 1080, itemSpacing 10, and a row at 1000 that gains a 110 px
            // label gives 1110 + 10 > 1080, so the row is closed.
            if (!flag && everyLineTotalW + itemSpacing > screenWidth) {
                // 当前行放不下，换行后重新处理该标签
                flag = true;
                everyLineTotalW = 0;
                // A label wider than the screen is placed alone on the next, empty row.
                addView(linearLayout, entryParentLp);
                // The two steps cancel out, so the same label is handled again on the new row. The
                // view built in this pass is discarded and a fresh one is inflated.
                index--;
                ++index;
            } else {
                flag = false;
                linearLayout.addView(entryView, lpE);
                ++index;
            }
        }

        // Adds the last, partly filled row. linearLayout stays null only when labelList is empty.
        if (linearLayout != null) {
            addView(linearLayout, entryParentLp);
        }

        if (showInputView) {
            //添加编辑框
            addInputView(inputHisVal, isHasFocus);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (linearLayout != null) {
                // everyLineTotalW holds the last row's width. Example: 800 + 305 = 1105 > 1080
                // puts the input on its own line with topMargin 15.
                everyLineTotalW += 305;//设置输入框最小305
                if (everyLineTotalW <= screenWidth) {

                    linearLayout.addView(inputView, lp);

                } else {

                    if (linearLayout != null) {
                        lp.topMargin = 15;
                    }
                    addView(inputView, lp);

                }
            } else {
                addView(inputView, lp);
            }
        }
    }

    /**
     * 创建标签项
     */
    private View createLabelItem(final int index, String label, boolean hasDel) {
        View entry = LayoutInflater.from(context).inflate(R.layout.labelitemview, null);
        TextView labelTv = (TextView) entry;
        // isItemSelected is queried as each item is built, so selection must be settled before
        // setLabels is called.
        if (listener != null && listener.isItemSelected(index)) {
            labelTv.setTextColor(Color.WHITE);
            labelTv.setBackgroundResource(R.drawable.bg_rect_0099ff);
            if (hasDel) {
                labelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_mark_del, 0);
            }
        } else {
            labelTv.setTextColor(Color.parseColor("#666666"));
            labelTv.setBackgroundResource(R.drawable.bg_rect_white);
            labelTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        labelTv.setText(label);
        // The final index lets the click report the label's position in labelList.
        entry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onItemClick(index);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return entry;
    }

    /**
     * 添加输入框
     */
    private void addInputView(String inputHisVal, final boolean isHasFocus) {
        inputView = (EditText) LayoutInflater.from(context).inflate(R.layout.labelinputview, null);
        // From setLabels this is never null, because it is either "" or getEditTextVal's non-null
        // result. The cursor is placed at the end.
        if (inputHisVal != null) {
            inputView.setText(inputHisVal);
            inputView.setSelection(inputHisVal.length());
        }
        if (isHasFocus) {
            inputView.requestFocus();
        }
        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Fires onBackspaceOnEmpty only on the key-up of DEL with an empty field. Every
                // path returns false, so default key handling still runs.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    String inputValue = inputView.getText().toString();
                    if (!StringUtils.isEmpty(inputValue)) {
                        return false;
                    }
                    if (listener != null) {
                        listener.onBackspaceOnEmpty();
                    }
                }
                return false;
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // On Done, non-empty text is submitted and the field is cleared either way.
                // Clearing also triggers afterTextChanged, so onInputChanged receives "".
                if (id == EditorInfo.IME_ACTION_DONE) {
                    String inputValue = v.getText().toString();
                    if (listener != null && !StringUtils.isEmpty(inputValue)) {
                        listener.onInputSubmit(inputValue);
                    }
                    inputView.setText("");
                }
                return false;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (listener != null) {
                    listener.onInputChanged(editable.toString());
                }
            }
        });
    }

    private int measureWidth(View view) {
        // UNSPECIFIED specs measure the unattached view at its natural width, with no parent
        // limit.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    private int getScreenWidth() {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * 获取输入框的内容
     */
    public String getEditTextVal() {
        // Returns "" before any input view has been created.
        return inputView != null ? inputView.getText().toString() : "";
    }

    public void setItemOperateListener(LabelItemListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it and register through
     * setItemOperateListener.
     */
    interface LabelItemListener {
        void onItemClick(int index);

        /**
         * 空输入框时点了backspace删除键
         */
        void onBackspaceOnEmpty();

        /**
         * 处理输入框内容，例如创建新标签
         */
        void onInputSubmit(String inputValue);

        void onInputChanged(String inputValue);

        boolean isItemSelected(int i);
    }
}
