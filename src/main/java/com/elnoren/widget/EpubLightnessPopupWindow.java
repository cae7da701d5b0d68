/*
 * Shows a popup with a brightness seek bar and four background-color choices: white, yellow, green
 * and night. Every seek bar progress change is forwarded to the ReaderCallback context as a
 * LightnessSeekBar button event carrying the progress value. Clicking a color marks that control
 * selected, recolors the panel and its brightness icons, and reports a palette id with the color
 * to the optional onColorSelectChanged listener. changeTheme sets the same selection from the
 * reader's current background color. This popup does not write the reader settings itself.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.ReaderCallback;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class EpubLightnessPopupWindow extends PopupWindow implements View.OnClickListener{
	private Context mContext;
	private View light_adjust_view;
	private SeekBar sbLightness;
	private TextView whiteTv;
	private TextView yellowTv;
	private TextView greenTv;
	private ImageButton blackIbn; 
	private ImageView lowDarkIv;	// 暗光图标
	private ImageView highBrightIv; // 亮光图标
	private ReaderCallback actionListener;
	private BookReaderInfo mBookReaderInfo;
	private onColorSelectChanged mOnColorSelectChanged;

	/**
	 * The context must implement ReaderCallback. The popup is not focusable, so it does not take
	 * focus from the window below; it spans the full width and wraps its content height.
	 */
	public EpubLightnessPopupWindow(Context context, int layoutId) {
		super(context);
		mContext = context;
		this.actionListener = (ReaderCallback)mContext;
		this.mBookReaderInfo = actionListener.getBookReaderInfo();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(layoutId, null);
		setContentView(root);  
		setFocusable(false);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		light_adjust_view = root.findViewById(R.id.light_adjust_view);
		sbLightness = (SeekBar) root.findViewById(R.id.sb_light_adjust);
		whiteTv = (TextView) root.findViewById(R.id.tv_white);
		yellowTv = (TextView) root.findViewById(R.id.tv_yellow);
		greenTv = (TextView) root.findViewById(R.id.tv_green);
		blackIbn = (ImageButton) root.findViewById(R.id.ib_dark);
		lowDarkIv = (ImageView) root.findViewById(R.id.lum_dark);
		highBrightIv = (ImageView) root.findViewById(R.id.lum_light);
		sbLightness.setOnSeekBarChangeListener(mLightnessSBListener);
		// The max is set before the progress so stored values up to 255 are not clamped. With the
		// default max of 100, a stored lightness of 200 would show as 100.
		sbLightness.setMax(255);
		// The listener is already attached, so this initial setProgress can forward the stored
		// lightness to the callback.
		sbLightness.setProgress(mBookReaderInfo.readerSettings.getLightness());
		setThumbTheme();
		whiteTv.setOnClickListener(this);
		yellowTv.setOnClickListener(this);
		greenTv.setOnClickListener(this);
		blackIbn.setOnClickListener(this);
		// Marks the control matching the current background as selected when the popup opens.
		changeTheme();
	}
	
	/**
	 * 改变主题
	 */
	public void changeTheme(){
		// 白色
		if (mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			// A background matching none of the four colors leaves the selection, panel color and
			// icons as they were.
			setWhite();
		// 夜间
		} else if(mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			setDark();
		// 黄色
		} else if(mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			setYellow();
		// 绿色
		} else if(mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			setGreen();
		}
	}
	
	/**
	 * 设置主题样式为白色
	 */
	private void setWhite(){
		// Each of the four setters selects exactly one control and clears the other three, so only
		// one choice is ever shown as selected.
		whiteTv.setSelected(true);
		yellowTv.setSelected(false);
		greenTv.setSelected(false);
		blackIbn.setSelected(false);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		setDarkIcon();
	}
	
	/**
	 * 设置主题样式为黄色
	 */
	private void setYellow(){
		whiteTv.setSelected(false);
		yellowTv.setSelected(true);
		greenTv.setSelected(false);
		blackIbn.setSelected(false);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
		setDarkIcon();
	}
	
	/**
	 * 设置主题样式为绿色
	 */
	private void setGreen(){
		whiteTv.setSelected(false);
		yellowTv.setSelected(false);
		greenTv.setSelected(true);
		blackIbn.setSelected(false);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
		setDarkIcon();
	}
	
	/**
	 * 设置主题样式为夜间
	 */
	private void setDark(){
		whiteTv.setSelected(false);
		yellowTv.setSelected(false);
		greenTv.setSelected(false);
		blackIbn.setSelected(true);
		light_adjust_view.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_bg_color));
		// Only the night style uses the light icon pair; the other three styles use the dark pair.
		setWhiteIcon();
	}
	
	private void setThumbTheme(){
		
		
	}
	
	/**
	 * 设置背景为夜间时的 明暗调节图标
	 */
	private void setWhiteIcon(){
		lowDarkIv.setImageResource(R.drawable.low_white);
		highBrightIv.setImageResource(R.drawable.high_bright);
	}
	
	/**
	 * 设置背景为白色时的 明暗调节图标
	 */
	private void setDarkIcon(){
		lowDarkIv.setImageResource(R.drawable.lightness_dark);
		highBrightIv.setImageResource(R.drawable.lightness_bright);
	}
	
	private SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The fromUser flag is ignored, so changes made in code are forwarded just like drags.
			actionListener.onClickButton(EnumReaderButton.LightnessSeekBar, seekBar, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
        
	 };

	public void setOnColorSelectChanged(onColorSelectChanged mOnColorSelectChanged) {
		this.mOnColorSelectChanged = mOnColorSelectChanged;
	}

	public interface onColorSelectChanged {
		void onColorSelectChanged(int paletteId,int color);
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Views are matched by identity. Palette id 1 is sent only for night and 0 for the other
		// three colors. The panel is restyled even when no listener is set.
		if(view == whiteTv){
			setWhite();

			if (mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(0,mContext.getResources().getColor(R.color.color_f5f6f8));
			}

		} else if(view == blackIbn){
			setDark();

			if (mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(1,mContext.getResources().getColor(R.color.epub_black_bg_color));
			}

		} else if(view == greenTv){
			setGreen();

			if (mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(0,mContext.getResources().getColor(R.color.color_add0b2));
			}

		} else if(view == yellowTv){
			setYellow();

			if (mOnColorSelectChanged != null){
				mOnColorSelectChanged.onColorSelectChanged(0,mContext.getResources().getColor(R.color.color_faf3e3));
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}
}
