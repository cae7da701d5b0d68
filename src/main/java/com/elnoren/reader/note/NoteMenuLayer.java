/*
 * Builds the note editing menu shown inside a popup. It inflates a caller-chosen layout into this
 * LinearLayout, finds its buttons, panels and radio groups by resource name, and wires one click
 * listener and two checked-change listeners to them. setLayer must run before any button is
 * clicked, because every handler works on the stored layer. The button row and the color or
 * line-size panel swap places with paired slide animations. Delete, hide and close requests go
 * back to the owner through the NoteMenuAction given to setNoteMenuAction, while color and
 * pen-width choices are written straight to the layer and mirrored in the radio buttons.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.reader.R;
import com.elnoren.util.AppUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.HashMap;

/**
 * A view lookup may come back null when the inflated layout lacks that id, which is why most uses
 * below are null-checked; the layouts the container chooses need not hold the same widgets.
 */
public class NoteMenuLayer extends LinearLayout {

	private Button colorButton;
	private Button editLinkButton;
	private Button deleteButton;
	private View menuButtons;
	private View colorPanel;
	private View linePanel;
	private View lineSelectPanel;
	private Button lineSizeButton;
	private Button backButton;
	
	/**
	 * The note being edited, set by setLayer; the click handlers, setColor and setLineSize use it
	 * without a null check.
	 */
	private NoteLayer layer;
	
	
	private RadioButton redRadio;
	private RadioButton greenRadio;
	private RadioButton yellowRadio;
	private RadioButton blueRadio;
	private RadioButton purpleRadio;
	private RadioGroup colorGroup;

	private RadioButton lineSize1Radio;
	private RadioButton lineSize2Radio;
	private RadioButton lineSize3Radio;
	private RadioGroup lineSizeGroup;
	
	private NoteMenuAction menuAction;
	
	/**
	 * Four shared translations measured in fractions of the view's own width: in from the right (1
	 * to 0), out to the left (0 to -1), in from the left (-1 to 0) and out to the right (0 to 1).
	 * Durations are set before each start and listeners are replaced on each show, so a later call
	 * overrides the listener set by an earlier one.
	 */
	private Animation enterSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
	private Animation exitSlideLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
	private Animation enterSlideFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
	private Animation exitSlideRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
	
	/**
	 * Dispatches by comparing the clicked view's id with ids resolved by name at click time, so
	 * one listener serves every layout the constructor may inflate.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The enter and exit instrumentation calls bracket the handler body and must stay
			// paired.
			NBSActionInstrumentation.onClickEventEnter(v, this);
			int id = v.getId();
			if (ResourceUtil.getResId(v.getContext(), "id", "ibtn_note_color") == id) {
				showColorPanel(layer, v);
			} else if (ResourceUtil.getResId(v.getContext(), "id", "ibtn_line_size") == id) {
				showLinePanel(layer, v);
			} else if (ResourceUtil.getResId(v.getContext(), "id", "ibtn_del_note") == id) {
				// Discards the layer and then asks the owner to close the menu.
				deleteNote((NoteItem)layer);
			} else if (ResourceUtil.getResId(v.getContext(), "id", "ibtn_edit_link") == id) {
				showLinkDialog(layer);
			} else if (ResourceUtil.getResId(v.getContext(), "id", "btn_note_menu_back") == id){
				showMenuButtons();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	public static final int MODE_COLOR = 1;
	public static final int MODE_LINE_SIZE = 2;
	
	/**
	 * Maps each color radio to a fixed color int; the same five values are the cases in
	 * setRadioCheckByColor, so a new color has to be added in both places.
	 */
	private RadioGroup.OnCheckedChangeListener colorCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			if (checkId == ResourceUtil.getResId(group.getContext(), "id", "rb_note_color_red")) {
				setColor(-2130771968);
			} else if (checkId == ResourceUtil.getResId(group.getContext(), "id", "rb_note_color_grn")) {
				setColor(-2143944893);
			} else if (checkId == ResourceUtil.getResId(group.getContext(), "id", "rb_note_color_yel")) {
				setColor(-2130706688);
			} else if (checkId == ResourceUtil.getResId(group.getContext(), "id", "rb_note_color_blue")) {
				setColor(-2147483393);
			} else if (checkId == ResourceUtil.getResId(group.getContext(), "id", "rb_note_color_purple")) {
				setColor(-2132763137);
			}
		}
	};

	/**
	 * Widths 2, 5 and 10 belong to the three size radios and match the cases in
	 * setRadioCheckByLineSize.
	 */
	private RadioGroup.OnCheckedChangeListener lineSizeCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			if (checkId == ResourceUtil.getResId(group.getContext(), "id", "rb_note_line_size1")) {
				setLineSize(2);
			} else if (checkId == ResourceUtil.getResId(group.getContext(), "id", "rb_note_line_size2")) {
				setLineSize(5);
			} else if (checkId == ResourceUtil.getResId(group.getContext(), "id", "rb_note_line_size3")) {
				setLineSize(10);
			}
		}
	};
	
	/**
	 * Writes the color to the layer first and then checks the matching radio. When called from the
	 * check listener that radio is already checked, so setChecked(true) changes nothing and no
	 * second change event follows.
	 */
	public void setColor(int color) {
		layer.setColor(color);
		if (colorGroup != null)
			setRadioCheckByColor(color);
	}
	
	/**
	 * Same order as setColor, but with no group check here; it relies on the per-radio null checks
	 * inside setRadioCheckByLineSize.
	 */
	public void setLineSize(int size) {
		layer.setPenWidth(size);
		setRadioCheckByLineSize(size);
	}
	
	/**
	 * Checks the radio whose listener value equals color. Any other value leaves the current check
	 * as it is, so a layer color outside the five listed keeps whatever radio was checked before.
	 */
	public void setRadioCheckByColor(int color) {
		switch (color) {
        case -2147483393:
        	if (blueRadio != null)
    			blueRadio.setChecked(true);
            break;
        case -2143944893:
        	if (greenRadio != null)
        		greenRadio.setChecked(true);
            break;
        case -2132763137:
        	if (purpleRadio != null)
        		purpleRadio.setChecked(true);
            break;
        case -2130771968:
        	if (redRadio != null)
        		redRadio.setChecked(true);
            break;
        case -2130706688:
        	if (yellowRadio != null)
        		yellowRadio.setChecked(true);
            break;
        default:
            break;
        }
	}
	
	/**
	 * Same scheme for widths: 2, 5 and 10 select radios one to three, and any other width, such as
	 * 3, checks nothing new.
	 */
	public void setRadioCheckByLineSize(int lineSize) {
		switch (lineSize) {
        case 2:
        	if (lineSize1Radio != null)
        		lineSize1Radio.setChecked(true);
            break;
        case 5:
        	if (lineSize2Radio != null)
        		lineSize2Radio.setChecked(true);
            break;
        case 10:
        	if (lineSize3Radio != null)
        		lineSize3Radio.setChecked(true);
            break;
        default:
            break;
        }
	}
	
	/**
	 * Kept so that showLinkDialog can refuse to open a second dialog while this one is showing.
	 */
	private NoteDialog linkDialog;
	/**
	 * The color map and scale are only stored here, to be passed to each new link dialog.
	 */
	private HashMap<Integer, Integer> colorMap;
	private int scale;
	
	/**
	 * Called once from the constructor; widgets the inflated layout does not provide are skipped.
	 */
	private void bindListeners() {
		if (colorButton != null)
			colorButton.setOnClickListener(buttonClickListener);
		
		if (lineSizeButton != null)
			lineSizeButton.setOnClickListener(buttonClickListener);
		
		if (deleteButton != null) {
			deleteButton.setOnClickListener(buttonClickListener);
		}
		
		if (editLinkButton != null) {
			editLinkButton.setOnClickListener(buttonClickListener);
		}
		
		if (backButton != null) {
			backButton.setOnClickListener(buttonClickListener);
		}
		
		if (colorGroup != null)
			colorGroup.setOnCheckedChangeListener(colorCheckListener);
		
		if (lineSizeGroup != null)
			lineSizeGroup.setOnCheckedChangeListener(lineSizeCheckListener);
	}
	
	/**
	 * The layout is inflated with this view as its attached root, so the lookups below search the
	 * inflated children. setWillNotDraw(false) keeps onDraw enabled for this layout.
	 */
	public NoteMenuLayer(Context context, int layout) {
		super(context);
		this.setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(layout, this);
		
		menuButtons = content.findViewById(ResourceUtil.getResId(context, "id", "note_menu_btns"));
		
		colorButton = (Button)content.findViewById(ResourceUtil.getResId(context, "id", "ibtn_note_color"));
		lineSizeButton = (Button)content.findViewById(ResourceUtil.getResId(context, "id", "ibtn_line_size"));
		deleteButton = (Button)content.findViewById(ResourceUtil.getResId(context, "id", "ibtn_del_note"));
		editLinkButton = (Button)content.findViewById(ResourceUtil.getResId(context, "id", "ibtn_edit_link"));
		
		lineSelectPanel = content.findViewById(ResourceUtil.getResId(context, "id", "note_select_line_color_size"));
		colorPanel = content.findViewById(ResourceUtil.getResId(context, "id", "book_note_menu_color"));
		linePanel = content.findViewById(ResourceUtil.getResId(context, "id", "book_note_menu_line"));
		
		backButton = (Button)content.findViewById(ResourceUtil.getResId(context, "id", "btn_note_menu_back"));
		
		colorGroup = (RadioGroup) content.findViewById(ResourceUtil.getResId(context, "id", "rg_note_color"));
		redRadio = (RadioButton) content.findViewById(ResourceUtil.getResId(context, "id", "rb_note_color_red"));
		greenRadio = (RadioButton) content.findViewById(ResourceUtil.getResId(context, "id", "rb_note_color_grn"));
		yellowRadio = (RadioButton) content.findViewById(ResourceUtil.getResId(context, "id", "rb_note_color_yel"));
		blueRadio = (RadioButton) content.findViewById(ResourceUtil.getResId(context, "id", "rb_note_color_blue"));
		purpleRadio = (RadioButton) content.findViewById(ResourceUtil.getResId(context, "id", "rb_note_color_purple"));
		lineSizeGroup = (RadioGroup) content.findViewById(ResourceUtil.getResId(context, "id", "rg_note_line_size"));
		lineSize1Radio = (RadioButton) content.findViewById(ResourceUtil.getResId(context, "id", "rb_note_line_size1"));
		lineSize2Radio = (RadioButton) content.findViewById(ResourceUtil.getResId(context, "id", "rb_note_line_size2"));
		lineSize3Radio = (RadioButton) content.findViewById(ResourceUtil.getResId(context, "id", "rb_note_line_size3"));
		
		// Listeners are bound last, after every field has been looked up.
		bindListeners();
	}
	
	/**
	 * Returns early while an earlier dialog is still showing, so repeated taps do not stack
	 * dialogs. The dialog edits the layer's NoteLink; confirm commits the layer position only when
	 * the dialog reports changed text, and both buttons dismiss it.
	 */
	private void showLinkDialog(final NoteLayer noteLayer) {
		if (linkDialog != null && linkDialog.isShowing())
			return;
		final NoteLink link = noteLayer.getmNoteLink();
		linkDialog = new NoteDialog(getContext(), ResourceUtil.getResId(getContext(), "style", "MyDialog"));
		linkDialog.setColorMap(colorMap, scale);
		linkDialog.setNoteLink(link);
		linkDialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (linkDialog.isTextChanged()) {
					noteLayer.commitPosition();
				}
				linkDialog.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		linkDialog.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				linkDialog.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		linkDialog.setCanceledOnTouchOutside(true);
		linkDialog.show();
		
		DialogManager.getInstance().register(linkDialog);
	}

	/**
	 * Discards the note and then, if an owner is set, lets it close the popup;
	 * NotePopViewContainer also clears the selection at that point.
	 */
	private void deleteNote(NoteItem note) {
		note.discard();
		if (menuAction != null)
			menuAction.onMenuClose();
	}
	
	/**
	 * Reverses the panel opening: the button row slides back in from the left while the panel
	 * slides out to the right. The panel is set GONE only when its slide ends, so it stays visible
	 * while moving, and the owner's onMenuHideNote runs once more at that moment.
	 */
	private void showMenuButtons() {
		menuButtons.setVisibility(View.VISIBLE);
		exitSlideRight.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				lineSelectPanel.setVisibility(View.GONE);
				if (menuAction != null) {
					menuAction.onMenuHideNote();
				}
			}
		});
		enterSlideFromLeft.setDuration(400);
		exitSlideRight.setDuration(400);
		menuButtons.startAnimation(enterSlideFromLeft);
		lineSelectPanel.startAnimation(exitSlideRight);
	}
	
	/**
	 * Returns without change when no layer is set. Otherwise it shows the panel with the color
	 * group and without the line group, hides the soft keyboard and tells the owner to hide around
	 * the note. The panel then slides in from the right while the button row slides out to the
	 * left, and the row becomes GONE only after its slide ends.
	 */
	private void showColorPanel(NoteItem noteItem, View button) {
		if (noteItem == null) {
			return;
		}
		
		lineSelectPanel.setVisibility(View.VISIBLE);
		
		colorPanel.setVisibility(View.VISIBLE);
		linePanel.setVisibility(View.GONE);
		
		AppUtil.hideKeyboard(getContext());
		
		if (menuAction != null) {
			menuAction.onMenuHideNote();
		}
		
		exitSlideLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				menuButtons.setVisibility(View.GONE);
			}
		});
		exitSlideLeft.setDuration(400);
		enterSlideIn.setDuration(400);
		lineSelectPanel.startAnimation(enterSlideIn);
		menuButtons.startAnimation(exitSlideLeft);
	}

	/**
	 * Works like showColorPanel, but with the line group visible instead of the color group, and
	 * the soft keyboard is shown rather than hidden.
	 */
	private void showLinePanel(NoteItem noteItem, View button) {
		if (noteItem == null) {
			return;
		}
		
		lineSelectPanel.setVisibility(View.VISIBLE);
		
		colorPanel.setVisibility(View.GONE);
		linePanel.setVisibility(View.VISIBLE);
		
		if (menuAction != null) {
			menuAction.onMenuHideNote();
		}
		
		AppUtil.showKeyboard(getContext());
		
		exitSlideLeft.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				menuButtons.setVisibility(View.GONE);
			}
		});
		exitSlideLeft.setDuration(400);
		enterSlideIn.setDuration(400);
		lineSelectPanel.startAnimation(enterSlideIn);
		menuButtons.startAnimation(exitSlideLeft);
	}
	
	public NoteLayer getLayer() {
		return layer;
	}
	
	/**
	 * 设置菜单操作的笔记层，并同步颜色和线宽选项
	 * @param layer
	 */
	public void setLayer(NoteLayer layer) {
		this.layer = layer;
		setRadioCheckByColor(layer.getColor());
		setRadioCheckByLineSize(layer.getPenWidth());
		
		// Mode 6 shows the edit-link button and hides the line-size button, and every other mode
		// does the reverse. The mode 6 branch uses editLinkButton without a null check, so any
		// layout used for that mode must contain it.
		if (layer.mode == 6) {
			editLinkButton.setVisibility(View.VISIBLE);
			if (lineSizeButton != null)
				lineSizeButton.setVisibility(View.GONE);
		} else {
			if (editLinkButton != null)
				editLinkButton.setVisibility(View.GONE);
			if (lineSizeButton != null)
				lineSizeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Not applied to this view; the values are only handed on to the link dialog.
	 */
	public void setColorMap(HashMap<Integer, Integer> colorMap, int scale) {
		this.colorMap = colorMap;
		this.scale = scale;
	}

	/**
	 * The owner gets the close and hide-note callbacks; while it is null, those callbacks are
	 * skipped.
	 */
	public void setNoteMenuAction(NoteMenuAction nativeMenuAction) {
		menuAction = nativeMenuAction;
	}
}
