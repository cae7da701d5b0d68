/*
 * Hosts a popup of catalog pages in a GestureViewFlipper, with an EpubSelectBar of tabs above it.
 * A tab click flips to the page whose index is stored in that tab's tag, and each flipper page
 * change moves the bar's highlight, which keeps the two in step. The popup takes five sixths of
 * the screen width and the full height. changeStyle dims the activity window to half alpha, and
 * dismiss restores full alpha. The context must be an Activity that implements ReaderCallback.
 */
package com.elnoren.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderCallback;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class EpubReadCatalogPopupWindow extends PopupWindow {
	private Context mContext;
	private ReaderCallback readerListener;
	private BookReaderInfo mBookReaderInfo;
	private GestureViewFlipper gvfCatalogs;
	private LinearLayout llContainer;
	private ImageButton ibtnBack;
	private EpubSelectBar selectBar;
	private View root;
	private View dividerLineView;

	/**
	 * The width and height are always set from the display metrics in the constructor below,
	 * whatever values are passed.
	 */
	public EpubReadCatalogPopupWindow(Context context, int layoutId) {
		this(context, layoutId, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	@SuppressLint("WrongViewCast")
	public EpubReadCatalogPopupWindow(Context context, int layoutId, int width, int height) {
		super(context);
		mContext = context;
		this.readerListener = (ReaderCallback)mContext;
		this.mBookReaderInfo = readerListener.getBookReaderInfo();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(layoutId, null);
		setContentView(root);
		// Focusable and outside-touchable with a transparent background drawable, so touches
		// outside the popup and the back key dismiss it.
		setFocusable(true);
		setClippingEnabled(true);
		setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setOutsideTouchable(true);
		
		DisplayMetrics dm = DensityUtil.getDisplayMetrics(context);
		
		gvfCatalogs = (GestureViewFlipper) root.findViewById(R.id.gvf_read_catalog_lists);
		llContainer = (LinearLayout) root.findViewById(R.id.llContainer);
		ibtnBack = (ImageButton) root.findViewById(R.id.ibtn_read_catalog_back);
		selectBar = (EpubSelectBar) root.findViewById(R.id.read_catalog_select_bar);
		dividerLineView = root.findViewById(R.id.dividerLineView);
		selectBar.setSelectedViewOnClickListener(selectedViewOnClickListener);
		selectBar.setSelectedDrawable(new ColorDrawable(this.mContext.getResources().getColor(R.color.epub_seekbar_blue)));
		gvfCatalogs.setPageChangeListener(pageChangedListener);
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				EpubReadCatalogPopupWindow.this.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// Tapping the container also dismisses the popup, just as the back button does.
		llContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				EpubReadCatalogPopupWindow.this.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// Integer math multiplies before dividing: a 1080 px wide screen gives 5400 / 6 = 900 px.
		setWidth((dm.widthPixels * 5/6));
		setHeight(dm.heightPixels);
		changeTheme();
	}
	
	/**
	 * 换肤之后修改背景及分割线颜色
	 */
	public void changeTheme(){
		// 白色
		if (mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			// White uses a drawable resource while the other themes use plain colors. A background
			// that matches no branch keeps the previous styling.
			root.setBackgroundResource(R.drawable.reader_toolbar_bottom_bg);
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(R.color.divider_line_color));
		// 夜间
		} else if(mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			root.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_bg_color));
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(R.color.listView_night_divider_color));
		// 淡黄色
		} else if(mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			root.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(R.color.divider_line_color));
		// 绿色
		} else if(mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			root.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
			dividerLineView.setBackgroundColor(mContext.getResources().getColor(R.color.divider_line_color));
		}
	}
	
	private EpubSelectBar.SelectedViewOnClickListener selectedViewOnClickListener = new EpubSelectBar.SelectedViewOnClickListener() {
		@Override
		public void onClick(View view) {
			NBSActionInstrumentation.onClickEventEnter(view, this);
			// Each tab must carry an Integer tag equal to its page index. A missing tag fails when
			// unboxed, and a tag of another type fails the cast.
			Integer key = (Integer) view.getTag();
			gvfCatalogs.setCurrentItem(key, true);
			NBSActionInstrumentation.onClickEventExit();
		}

		@Override
		public void moveAnimationOver() {

		}
	};

	private GestureViewFlipper.OnViewFlipperPageChangeListener pageChangedListener = new GestureViewFlipper.OnViewFlipperPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			NBSActionInstrumentation.onPageSelectedEnter(position, this);
			// Moves the select bar highlight to the page the flipper now shows, whether the change
			// came from a tab or elsewhere.
			selectBar.changeSelectedView(position);
			NBSActionInstrumentation.onPageSelectedExit();
		}
	};
	
	/**
	 * Must be called separately after showing the popup. It casts the context to Activity and sets
	 * the whole window's alpha to 0.5 behind the popup.
	 */
	public void changeStyle() {
		changeTheme();
		WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();  
		lp.alpha = 0.5f;  
		// 设置菜单界面高度（完全展示悬浮窗口）
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        ((Activity)mContext).getWindow().setAttributes(lp);  
	}	
	
	@Override  
    public void dismiss() {  
        super.dismiss();
        
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();  
		// 回复
		lp.alpha = 1f;
		// 回复原本高度
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        ((Activity)mContext).getWindow().setAttributes(lp);
    }	
	
	/**
	 * Pages are appended in call order, so the view added n-th is the page a tab tagged n selects.
	 */
	public void addCatalogView(View view, String title) {
		gvfCatalogs.addView(view);
	}
	
	public void removeAllViews() {
		gvfCatalogs.removeAllViews();
	}
	
	public void hiddenBtnBack() {
		ibtnBack.setVisibility(View.GONE);
	}
	
	public void showBtnBack() {
		ibtnBack.setVisibility(View.VISIBLE);
	}	
}
