/*
 * On-screen digit pad: nine keys in a 3x3 grid above a bottom row of hide, a tenth digit key and
 * delete, separated by one-pixel grey dividers. Each randomizeKeys call gives the ten digit keys a
 * fresh random order of 0-9. A tap reports the key's current label to the KeyboardListener, so the
 * listener gets the digit shown, not a position. Delete calls onDelete, and the hide key hides the
 * whole view unless setHideButton replaces its handler.
 */
package net.drarara.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 数字随机键盘
 * 
 */
public class NumberKeyboardView extends LinearLayout {

	/** 按键数字集合 */
	private List<TextView> keyViews = new ArrayList<TextView>();
	/** 隐藏按钮 */
	private TextView leftBtn;

	/**
	 * Shared by the outer column and every row, and drawn one pixel thick by its intrinsic size.
	 */
	private ShapeDrawable dividerDrawable;
	/**
	 * One params object is reused for every key and row, each with weight 1, so keys split a row
	 * equally and rows split the height equally.
	 */
	private LinearLayout.LayoutParams buttonParams;

	/** 监听器 */
	private KeyboardListener keyboardListener;

	public interface KeyboardListener {
		/** 数字点击监听器 */
		public void onNumberClick(String s);

		/** 删除监听器 */
		public void onDelete();
	}

	public NumberKeyboardView(Context context) {
		super(context);
		buildLayout();
	}

	public NumberKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildLayout();
	}

	private TextView createKey(String txt) {

		TextView key = new TextView(getContext());

		key.setText(txt);

		key.setGravity(Gravity.CENTER);

		key.setClickable(true);
		key.setTextSize(26);
		// Each key gets its own StateListDrawable, since getClickStyle builds a new one on every
		// call.
		key.setBackgroundDrawable(getClickStyle());

		return key;
	}

	private void initDrawables() {
		dividerDrawable = new ShapeDrawable();
		dividerDrawable.getPaint().setColor(Color.parseColor("#CCCCCC"));
		dividerDrawable.setIntrinsicHeight(1);
		dividerDrawable.setIntrinsicWidth(1);

		buttonParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
	}

	private Drawable getClickStyle() {
		StateListDrawable stateBgDrawable = new StateListDrawable();
		GradientDrawable pressDrawable = new GradientDrawable();
		pressDrawable.setColor(Color.parseColor("#d7dadb"));
		pressDrawable.setShape(GradientDrawable.RECTANGLE);
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setColor(Color.WHITE);
		normalDrawable.setShape(GradientDrawable.RECTANGLE);
		stateBgDrawable.addState(new int[] { android.R.attr.state_pressed },
				pressDrawable);
		// The empty state set matches any state, so it must be added after the pressed entry or it
		// would always win.
		stateBgDrawable.addState(new int[] {}, normalDrawable);
		return stateBgDrawable;
	}

	/** 生成0-9的随机数组 */
	private int[] getRandomNum() {
		Random r = new Random();
		// n starts as all zeros, so a nonzero draw is kept only if it is not already in n; a zero
		// draw is kept once by leaving the slot at 0. Example: draws 0, 0, 7 leave 0 in n[0],
		// reject the second 0, and put 7 in n[1].
		int n[] = new int[10];

		boolean flag = true;
		boolean flag0 = true;// 控制0 ，0只能出现一次
		for (int i = 0; i < 10; i++) {
			flag = true;
			while (flag) {
				int num = r.nextInt(10);
				if (num == 0 && flag0) {
					// 数组初始值为0，0直接占用当前位置
					flag = false;
					flag0 = false;
				}
				boolean unused = false;
				for (int j = 0; j < n.length; j++) {
					// 遍历填充数组
					if (num == n[j]) {
						// 若产生的数之前被使用过 则跳出遍历 继续循环产生随机数
						unused = false;
						break;
					}
					unused = true;
				}
				if (unused) {
					// 随机数没使用过，填充数组
					n[i] = num;
					break;
				}
			}

		}

		return n;
	}

	/** 初始化布局 */
	protected void buildLayout() {

		// Clearing keyViews keeps indexes 0-9 lined up with the keys added below, which
		// randomizeKeys depends on.
		keyViews.clear();

		initDrawables();

		// 竖向摆放
		this.setOrientation(LinearLayout.VERTICAL);

		// 添加分隔线
		this.setDividerDrawable(dividerDrawable);
		this.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING
				| LinearLayout.SHOW_DIVIDER_MIDDLE
				| LinearLayout.SHOW_DIVIDER_END);

		// 生成9宫格
		for (int i = 0; i < 3; i++) {
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setDividerDrawable(dividerDrawable);
			layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			for (int j = 0; j < 3; j++) {
				// These labels are placeholders; randomizeKeys overwrites all ten at the end of
				// buildLayout.
				TextView key = createKey("" + j);
				keyViews.add(key);
				layout.addView(key, buttonParams);
			}
			this.addView(layout, buttonParams);
		}

		// 添加底部按钮
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setDividerDrawable(dividerDrawable);
		layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		leftBtn = createKey("隐藏");
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Hides this keyboard view itself, not a separate window.
				setVisibility(View.GONE);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		layout.addView(leftBtn, buttonParams);
		TextView zeroKey = createKey("0");
		layout.addView(zeroKey, buttonParams);
		// Added after the nine grid keys, so this bottom key is index 9 and also gets a random
		// digit.
		keyViews.add(zeroKey);

		TextView delKey = createKey("删除");
		delKey.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (keyboardListener != null) {
					keyboardListener.onDelete();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		layout.addView(delKey, buttonParams);

		this.addView(layout, buttonParams);

		this.randomizeKeys();
	}

	public void setHideButton(String btnName, OnClickListener listener) {
		leftBtn.setText(btnName);
		leftBtn.setOnClickListener(listener);
	}

	/**
	 * 随机改变键盘数字
	 */
	public void randomizeKeys() {
		int[] ns = getRandomNum();

		for (int i = 0; i < ns.length; i++) {
			// Listeners are replaced on every call. Each reads its key's label at tap time, so the
			// digit sent matches what is shown.
			keyViews.get(i).setText(String.valueOf(ns[i]));
			keyViews.get(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (keyboardListener != null) {
						keyboardListener.onNumberClick(((TextView) v)
								.getText().toString());
					}
					NBSActionInstrumentation.onClickEventExit();
				}

			});
		}

	}

	public void setOnNumberKeyboardListener(KeyboardListener listener) {
		this.keyboardListener = listener;
	}

}
