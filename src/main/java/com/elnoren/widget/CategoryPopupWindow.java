/*
 * Shows the book's table of contents in a popup list and jumps the reader to the chosen entry. The
 * constructor sizes the content view to the window height minus 60 dp. initViews themes the list
 * for day or night mode, passes colors to the MuluAdapter, scrolls to the adapter's current item,
 * and routes item clicks to the ReaderCallback. setMuluAdapter and setReadMode must be called
 * before initViews, and setReaderListener before any click.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.BasePopupWindow;
import com.elnoren.reader.bookreader.ReaderCallback;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.util.AppUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 目录
 * 
 */
public class CategoryPopupWindow extends BasePopupWindow {

	private Context mContext;
	private ReaderCallback actionListener;
	/**
	 * Supplies entries and the current item; initViews dereferences it.
	 */
	private MuluAdapter muluAdapter = null;
	// 0 为日间模式，1 为夜间模式
	private int mReadMode = 0;

	public CategoryPopupWindow(Context context, View parent, View view) {
		super(parent, view);

		mContext = context;
		setMode(1);
		setOffsetY(20);

		// If dipToPx gives 180 px for 60 dp, a 1920 px window yields a 1740 px tall list, full
		// width.
		int catalogHeight = mQAWindow.getWindowHeight() 
				- DensityUtil.dipToPx(context, 60.0F);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, catalogHeight));
	}

	@Override
	public void initViews() {
		super.initViews();
		ListView view = (ListView) mPopubView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "Cataloglist"));

		ColorDrawable drawable;
		// Mode 1 uses the night divider color and selector drawable; any other value uses the day
		// pair.
		if (mReadMode == 1) {
			drawable = new ColorDrawable(mContext.getResources().getColor(
					ResourceUtil.getResourceId(mContext, "color",
							"read_set_line_color_night")));
			view.setDivider(drawable);
			view.setSelector(ResourceUtil.getDrawableByName(mContext, "read_catalog_selector_night"));
		} else {
			drawable = new ColorDrawable(mContext.getResources().getColor(
					ResourceUtil.getResourceId(mContext, "color",
							"read_set_line_color")));
			view.setDivider(drawable);
			view.setSelector(ResourceUtil.getDrawableByName(mContext, "read_catalog_selector"));
		}
		view.setDividerHeight(1);

		// A fixed grey (0x666666) is passed along with the theme text color and both blues; the
		// adapter decides where each is used.
		int black = Color.rgb(0x66, 0x66, 0x66);
		int color = mContext.getResources().getColor(
				ResourceUtil.getResourceId(mContext, "color",
						"read_set_text_color")); // 字体颜色
		int normal_color = mContext
				.getResources().getColor(
						ResourceUtil.getResourceId(mContext, "color",
								"normal_blue"));
		int night_color = mContext
				.getResources().getColor(
						ResourceUtil.getResourceId(mContext, "color",
								"night_blue"));
		muluAdapter.setColors(color, normal_color, black, night_color);
		muluAdapter.setPageNoColors(color, black);
		view.setAdapter(muluAdapter);
		// Scrolls so the adapter's current entry is visible when the popup opens.
		view.setSelection(muluAdapter.getCurMenuItem());
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				NBSActionInstrumentation.onItemClickEnter(itemView, pos, this);
				// pos indexes mfilelist. Only page type and number go into the PageInfo, with no
				// page record. The popup is dismissed after the jump request, and AppUtil is
				// notified.
				int type = muluAdapter.mfilelist.get(pos).getPageType();
				int pageno = muluAdapter.mfilelist.get(pos).getPageNo();
				PageInfo info = new PageInfo(type, pageno);
				actionListener.goToPage(info);
				dismiss();
				AppUtil.onCatalogItemChosen(mContext);
				NBSActionInstrumentation.onItemClickExit();
			}
		});
	}

	public void setReaderListener(ReaderCallback listener) {
		actionListener = listener;
	}

	public void setMuluAdapter(MuluAdapter adapter) {
		muluAdapter = adapter;
	}

	public void setReadMode(int mode) {
		mReadMode = mode;
	}
}
