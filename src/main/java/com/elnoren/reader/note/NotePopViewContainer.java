/*
 * Hosts the note popups over the reading page and tracks the single selected note. A touch-down
 * selection opens either a NoteMenuLayer for NoteLayer notes or a TagEditor for other notes, cast
 * to TagLayer, inside one reusable BubblePopup. The container is their NoteMenuAction, so they can
 * close the popup or hide it around the note. It also places a highlight bitmap near a touch point
 * and clears the selection on a down touch in note style 0. setmNoteView must be called before
 * touches arrive, because onTouchEvent reads its style.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.note.BubblePopup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NotePopViewContainer extends RelativeLayout implements NoteMenuAction {
	/**
	 * Created in the constructor; onSelectionChanged empties it on every call.
	 */
	public List<NoteItem> noteList;
	
	private NoteItem selectedNote;
	
	/**
	 * Deselects the previous note and dismisses its popup before switching; null simply clears the
	 * selection. Opening a popup is left to onSelectionChanged.
	 */
	public void setSelectedNote(NoteItem selectedNote) {
		if (this.selectedNote != null) {
			this.selectedNote.deselect();
			this.selectedNote.setSelected(false);
			dismissPopup();
		}
		this.selectedNote = selectedNote;
		if (selectedNote != null) {
			this.selectedNote = selectedNote;
			this.selectedNote.select();
			this.selectedNote.setSelected(true);
		}
		
		
	}
	
	/**
	 * Given in dp and converted to pixels once in the constructor, so they hold pixel values from
	 * then on.
	 */
	private int minGap = 20;
	private int topThreshold = 30;
	private int bubbleHeight = 65;

	private Context context;
	private DynamicImageView highlightImage;
	
	private BubblePopup popup;
	private TagEditor tagEditor;
	private NoteMenuLayer menuLayer;
	
	private HashMap<Integer, Integer> colorMap;
	private int scale;

	/**
	 * selStart and selEnd are not read. With a selected note, touchDown opens the popup that fits
	 * its type and any other call dismisses it; without a selection nothing happens beyond
	 * clearing noteList.
	 */
	public void onSelectionChanged(int selStart, int selEnd, boolean touchDown) {
		if (noteList != null)
			noteList.clear();
		
		
		if (selectedNote == null) {
			return;
		}
		
		
		if (touchDown) {
			if (selectedNote instanceof NoteLayer) {
				showNoteMenu((NoteLayer)selectedNote);
			} else {
				showTagEditor((TagLayer)selectedNote);
			}
			
		} else {
			dismissPopup();
		}
	}

	/**
	 * Saves and drops any tag editor, so the next showTagEditor builds a fresh one. popup is
	 * nulled either way, so the next show creates a new BubblePopup.
	 */
	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
		}
		if (tagEditor != null) {
			tagEditor.saveTag();
			tagEditor = null;
		}
		
		popup = null;
	}
	
	/**
	 * A new menu layer is built on every call, with its layout picked by note mode: 1 or 4, 3 or
	 * 5, or any other value. Its touch listener returns true, so every touch on the menu is
	 * consumed there.
	 */
	public void showNoteMenu(NoteLayer noteItem) {
		if (noteItem.mode == 4 || noteItem.mode == 1) {
			menuLayer = new NoteMenuLayer(context,
					ResourceUtil.getResId(context, "layout", "book_note_menu_popup_high_light"));
		} else if (noteItem.mode == 3 || noteItem.mode == 5) {
			menuLayer = new NoteMenuLayer(context,
					ResourceUtil.getResId(context, "layout", "book_note_menu_popup_b"));
		} else {
			menuLayer = new NoteMenuLayer(context,
					ResourceUtil.getResId(context, "layout", "book_note_menu_popup_a"));
		}
		
		menuLayer.setLayer(noteItem);
		menuLayer.setNoteMenuAction(this);
		menuLayer.setColorMap(colorMap, scale);
		
		menuLayer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// A surviving popup is reused with the new content; both paths then get the same
		// background and arrow drawables.
		if (popup == null) {
			popup = new BubblePopup(this, menuLayer);
		} else {
			popup.setContent(menuLayer);
		}
		
		
		popup.setContentBackground(ResourceUtil.getResId(context, "drawable", "read_popup_content_bg_white"));
		popup.setArrowDrawable(ResourceUtil.getResId(context, "drawable", "read_popup_arrow_down_white"));
		
		popup.show(noteItem);
	}
	
	/**
	 * The editor survives between calls until dismissPopup saves and clears it; each call
	 * retargets it to the given tag.
	 */
	public void showTagEditor(TagLayer tag) {
		if (tagEditor == null) {
			tagEditor = new TagEditor(context);
			tagEditor.setNoteMenuAction(this);
		}
		
		tagEditor.setTarget(tag);
		
		if (popup == null)
			popup = new BubblePopup(this, tagEditor);
		else
			popup.setContent(tagEditor);
		popup.setContentBackground(ResourceUtil.getResId(context, "drawable", "read_popup_content_bg_white"));
		
		popup.setArrowDrawable(ResourceUtil.getResId(context, "drawable", "read_popup_arrow_down_white"));

		popup.show(tag);
	}
	
	public boolean isPopupShowing() {
		return popup != null && popup.isShowing();
	}
	
	/**
	 * Only builds the dialog, the caller shows it. OK discards the note and clears the selection,
	 * while Cancel just closes it.
	 */
	public Dialog createDeleteDialog(String msg, final NoteItem note) {
		Dialog d = new AlertDialog.Builder(context)
				.setTitle(ResourceUtil.getResId(context, "string", "note_alert"))
				.setMessage(msg)
				.setPositiveButton(ResourceUtil.getResId(context, "string", "note_ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								note.discard();
								setSelectedNote(null);
							}
						})
				.setNegativeButton(ResourceUtil.getResId(context, "string", "note_cancle"),
						null).create();
		return d;
	}
	
	/**
	 * Centers the image on x and clamps it to the edges. With width 200, x = 50 gives 50 - 100 <
	 * 0, so left stays 0; x = 500 with getRight() 550 gives 500 + 100 > 550, so left = 350. It
	 * sits above y by minGap unless that start falls within topThreshold, and then it goes below:
	 * with height 120, minGap 40, threshold 60 and y = 100, top is -20, -60 < 60, so top = 140.
	 */
	public void showHighlight(Bitmap bitmap, int x, int y) {
		highlightImage.setVisibility(View.VISIBLE);
		highlightImage.setImageBitmap(bitmap);

		int left = 0;
		if (x - highlightImage.getmWidth() / 2 >= 0) {
			if (x + highlightImage.getmWidth() / 2 > getRight()) {
				left = getRight() - highlightImage.getmWidth();
			} else {
				left = x - highlightImage.getmWidth() / 2;
			}
		}
		
		int top = y - highlightImage.getmHeight();
		if (top - minGap < topThreshold) {
			top = y + minGap;
		} else {
			top = y - minGap - highlightImage.getmHeight();
		}
		highlightImage.setPosition(left, top);
	}
	
	public void hideHighlight() {
		highlightImage.setVisibility(View.GONE);
	}
	
	private NoteView noteView;
	public NoteView getmNoteView() {
		return noteView;
	}

	public void setmNoteView(NoteView noteView) {
		this.noteView = noteView;
	}

	/**
	 * Converts the dp settings to pixels, then adds the highlight image as a child sized 140 by 64
	 * dp with 1 by 1 layout params; showHighlight positions it later through setPosition.
	 */
	public NotePopViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		minGap = DensityUtil.dpToPx(context, minGap);
		topThreshold = DensityUtil.dpToPx(context, topThreshold);
		bubbleHeight = DensityUtil.dpToPx(context, bubbleHeight);
		highlightImage = new DynamicImageView(this.context);
		highlightImage.setSize(DensityUtil.dpToPx(context, 140), DensityUtil.dpToPx(context, 64));
		highlightImage.setLayoutParams(new LayoutParams(1, 1));
		
		highlightImage.setBackgroundResource(ResourceUtil.getResId(context, "drawable", "note_zone_bitmap_bg"));
		highlightImage.setPadding(2, 2, 2, 2);
		addView(highlightImage);
		
		noteList = new LinkedList<NoteItem>();
	}
	
	public void setColorMap(HashMap<Integer, Integer> colorMap, int scale) {
		this.colorMap = colorMap;
		this.scale = scale;
	}
	
	/**
	 * In note style 0, a down touch while a note is selected only clears the selection and
	 * consumes the event; every other touch goes to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (noteView.noteStyle == 0) {
				if (selectedNote != null) {
					setSelectedNote(null);
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onMenuOpen(int mode) {
		
	}

	/**
	 * Acts only when a popup exists; setSelectedNote(null) then deselects the note and runs
	 * dismissPopup, which also saves any pending tag.
	 */
	@Override
	public void onMenuClose() {
		if (popup != null) {
			popup.dismiss();
			setSelectedNote(null);
		}
		
	}

	@Override
	public void onMenuModeChanged(int paint) {
		
	}

	@Override
	public void onMenuHideNote() {
		if (popup != null && selectedNote != null) {
			popup.hide((View)selectedNote);
		}
	}
}
