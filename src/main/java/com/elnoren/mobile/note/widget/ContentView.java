/*
 * Lays out a note's ordered items as a vertical stack of child views, adding a text child or an
 * image child for each text or image item. The held ContentItems list is the model.
 * getContentItems copies edited text from the text children back into it. Inserting, removing or
 * replacing images changes the items, and rebuildViews then rebuilds every child, reusing views
 * from the previous pass. Focus moves are posted about 100 ms after a rebuild. They record
 * currentIndex, pendingOffset and scrollOnFocus, so a later switch into edit mode can put the
 * caret back.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.gartetor.common.ImageItem;
import com.gartetor.common.PreviewResult;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class ContentView extends LinearLayout{
	
	/**
	 * Edit state pushed to every text and image child on each toggle; children created during a
	 * later rebuild take it when they are made.
	 */
	private boolean editMode = false;
	
	private ContentItems contentItems;
	private ContentTextView.OnContentTouchListener contentTouchListener;
	/**
	 * Remembered so children created by later rebuilds get the same color that setBackgroundColor
	 * gave the existing ones.
	 */
	private int backgroundColor = Color.TRANSPARENT;
	private Handler handler;
	private ContentItemListener contentItemListener;
	private boolean addRecentImage = false;
	/**
	 * Reuse pools filled by collectChildViews before each rebuild: text views are taken from the
	 * front in child order, image views are matched by their NoteImage.
	 */
	private List<ContentImageView> imageViews;
	private List<ContentTextView> textViews;
	/**
	 * Index of the last child asked to take focus; setIsEdit restores the caret there when
	 * pendingOffset is nonzero.
	 */
	public int currentIndex = 0;
	public boolean scrollOnFocus = true;
	/**
	 * Caret offset set by setPendingOffsetAt and reset to 0 by the other focus methods, so a
	 * nonzero value means the last focus move was an offset restore.
	 */
	public int pendingOffset = 0;
	
	/**
	 * Stores the NoteImage records created when a preview result replaces an image.
	 */
	private NoteImageDao noteImageHelper;

	public ContentView(Context context) {
		super(context);
		initView();
	}

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		handler = new Handler();
		imageViews = new ArrayList<>();
		textViews = new LinkedList<>();
		setOrientation(LinearLayout.VERTICAL);
		noteImageHelper=NoteImageDao.getInstance(getContext());
		// Clicks and long clicks on the container itself go to the item listener; without a
		// listener a long click reports itself unhandled.
		setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				if (contentItemListener != null) {
					return contentItemListener.onContentLongClick();
				}
				return false;
			}
		});
		
		setOnClickListener (new OnClickListener () {

			@Override
			public void onClick(View arg0) {
				if (contentItemListener != null) {
					contentItemListener.onContentClick();
				}
			}
		});
	}
	
	public void setOnContentTouchListener(ContentTextView.OnContentTouchListener listener) {
		this.contentTouchListener = listener;
	}
	
	/**
	 * Skips super, so the container keeps its own background and only the current children are
	 * recolored.
	 */
	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChildAt(i).setBackgroundColor(backgroundColor);
		}
	}
	
	public void setAddRecentImage(boolean recent) {
		addRecentImage = recent;
	}
	
	public boolean isEditMode() {
		return editMode;
	}
	
	/**
	 * Returns at once when the mode is unchanged, so the focus step only runs on a real switch. On
	 * entering edit mode, a stored pendingOffset puts the caret at that offset in child
	 * currentIndex; otherwise the last child is focused with the keyboard.
	 */
	public void setIsEdit(boolean isEdit) {
		if (editMode == isEdit) {
			return;
		}
		editMode = isEdit;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView instanceof ContentTextView) {
				((ContentTextView) childView).setEditMode(isEdit);
			}
			if (childView instanceof ContentImageView) {
				((ContentImageView) childView).setEditMode(isEdit);
			}
		}
		if (isEdit) {
			if (pendingOffset != 0) {
				setPendingOffsetAt(currentIndex, pendingOffset);
			} else {
				focusItem(childCount - 1, true);
			}
		}
	}
	
	/**
	 * Same toggle as setIsEdit, but entering edit mode always focuses the last child with the
	 * keyboard and hands it placeText, ignoring any pending offset.
	 */
	public void setEditModeWithText(boolean isEdit, String placeText) {
		if (editMode == isEdit) {
			return;
		}
		editMode = isEdit;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView instanceof ContentTextView) {
				((ContentTextView) childView).setEditMode(isEdit);
			}
			if (childView instanceof ContentImageView) {
				((ContentImageView) childView).setEditMode(isEdit);
			}
		}
		if (isEdit) {
			focusItemWithText(childCount - 1, true, placeText);
		}
	}
	
	/**
	 * Like setEditModeWithText, except that focusStart picks the first child without the keyboard
	 * instead of the last child with it.
	 */
	public void setEditModeWithTextAt(boolean isEdit, String placeText, boolean focusStart) {
		if (editMode == isEdit) {
			return;
		}
		editMode = isEdit;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView instanceof ContentTextView) {
				((ContentTextView) childView).setEditMode(isEdit);
			}
			if (childView instanceof ContentImageView) {
				((ContentImageView) childView).setEditMode(isEdit);
			}
		}
		if (isEdit) {
			if (focusStart) {
				focusItemWithText(0, false, placeText);
			} else {
				focusItemWithText(childCount - 1, true, placeText);
			}
		}
	}
	
	/**
	 * In edit mode, writes each text child's current text into its NoteText before returning the
	 * same list, relying on child i matching item i from the last rebuild; outside edit mode the
	 * items are returned as they are.
	 */
	public ContentItems getContentItems() {
		if (editMode) {
			ContentTextView previousTextView = null;
			for (int i = 0; i < contentItems.size(); i++) {
				// Type 1 items are text and type 2 items are images, matching the casts here and
				// in rebuildViews.
				if (contentItems.getContentType(i) == 1) {
					NoteText noteText = (NoteText) contentItems.get(i);
					ContentTextView textView = (ContentTextView) getChildAt(i);
					if (textView != null) {
						if (previousTextView == textView) {
							return contentItems;
						}
						noteText.setText(textView.getText());
						previousTextView = textView;
					}
				}
			}
		}
		return contentItems;
	}
	
	public void setContentItems(ContentItems items) {
		bindContentItems(items, 0);
	}
	/**
	 * Keeps the given list itself as the model and rebuilds the children from it at once.
	 */
	public void bindContentItems(ContentItems items, int attachmentCount) {
		this.contentItems= items;
		rebuildViews(attachmentCount);
	}
	public void setAttachmentCount(int attachmentCount) {
		rebuildViews(attachmentCount);
	}
	/**
	 * Does nothing while the hosting activity is finishing. Otherwise the old children go into the
	 * pools and are removed, then one child is added per item in order so children and items stay
	 * index-aligned. attachmentCount only sets the minimum height of a note made of a single text
	 * item: 100dp with attachments, 140dp without, and 0 in every other case.
	 */
	public void rebuildViews(int attachmentCount) {
		if (ActivityUtils.isActivityFinishing(getContext())) {
			return;
		}
		// The pools must be filled before removeAllViews, because afterwards getChildAt no longer
		// sees the old children.
		collectChildViews();
		removeAllViews();
		if (contentItems == null) {
			return;
		}
		for (int i = 0; i < contentItems.size(); i++) {
			int contentType = contentItems.getContentType(i);
			if (contentType == 1) {
				int minHeight = 0;
				if (contentItems.size() == 1) {
					if (attachmentCount != 0){
						minHeight=DensityUtils.dp2px(getContext(), 100.0f);
					}else {
						minHeight=DensityUtils.dp2px(getContext(), 140.0f);
					}
				}
				addTextView((NoteText) contentItems.get(i), minHeight);
			} else if (contentType == 2) {
				addImageView((NoteImage) contentItems.get(i));
			}
		}
		// Listeners are set after all children are added, so reused views get the current
		// listeners as well as new ones.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ContentTextView) {
				ContentTextView contentTextView = (ContentTextView) child;
				contentTextView.setContentItemListener(contentItemListener);
				contentTextView.setOnContentTouchListener(contentTouchListener);
			}
			if (child instanceof ContentImageView) {
				ContentImageView contentTextView = (ContentImageView) child;
				contentTextView.setContentItemListener(contentItemListener);
			}
		}
	}
	/**
	 * Looks only at the first text child and then stops. Its minimum height changes only when the
	 * note is a single item and that text child sits at index 0: 100dp with attachments, otherwise
	 * minHeight. With two items, for example, nothing is changed.
	 */
	public void setFirstTextMinHeight(int minHeight, int attachmentCount) {
		if (ActivityUtils.isActivityFinishing(getContext())) {
			return;
		}
		if (contentItems == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ContentTextView) {
				int defaultMinHeight = 0;
				if (contentItems.size() == 1) {
					if (i == 0) {
						if (attachmentCount != 0){
							defaultMinHeight=DensityUtils.dp2px(getContext(), 100.0f);
						}else {
							defaultMinHeight=minHeight;
						}
						((ContentTextView) child).setMinHeight(defaultMinHeight);
					}
				}
				break;
			}
		}
	}
	public void refresh() {
		rebuildViews(0);
	}
	/**
	 * Takes the oldest pooled text view if there is one, else makes a new one with the current
	 * edit mode and background. Either way it gets the item, its index (the child count before
	 * adding) as position, and the minimum height.
	 */
	private void addTextView(NoteText nt, int minHeight) {
		if (nt == null) {
			return;
		}
		ContentTextView contentTextView = null;
		if (!textViews.isEmpty()) {
			contentTextView = textViews.remove(0);
		} else {
			contentTextView = new ContentTextView(getContext());
			contentTextView.setEditMode(editMode);
			contentTextView.setBackgroundColor(backgroundColor);
		}
		contentTextView.setNoteText(nt);
		contentTextView.setPosition(getChildCount());
		contentTextView.setMinHeight(minHeight);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(contentTextView, params);
	}
	/**
	 * Reuses a pooled image view only when it holds an equal NoteImage and has no parent. A reused
	 * view keeps its own NoteImage object, edit mode and color, and only its position is updated.
	 */
	private void addImageView(NoteImage ni) {
		if (ni == null) {
			return;
		}
		ContentImageView contentImageView = findDetachedImageView(ni);
		if (contentImageView == null) {
			contentImageView = new ContentImageView(getContext());
			contentImageView.setNoteImage(ni);
			contentImageView.setEditMode(editMode);
			contentImageView.setBackgroundColor(backgroundColor);
		}
		contentImageView.setPosition(getChildCount());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(contentImageView, params);
	}
	/**
	 * Inserts the images' string forms into the text of the focused text child, or of the last
	 * text child when none is focused. It then copies the text back, runs updateItems on the list
	 * and rebuilds the children before posting a focus move.
	 */
	public void insertImages( NoteImage ... images) {
		int focusedTextViewIndex = 0;
		ContentTextView focusedTextView = null;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof ContentTextView) {
				focusedTextViewIndex = i;
				focusedTextView = (ContentTextView) view;
				if (focusedTextView.isFocused()) {
					break;
				}
			}
		}
		if (focusedTextView == null) {
			return;
		}
		EditText editText = focusedTextView.getEditText();
		String text = editText.getText().toString();
		// The caret defaults to the end of the text unless the EditText itself has focus.
		int selectionStart = text.length();
		if (editText.isFocused()) {
			selectionStart = editText.getSelectionStart();
		}
		Editable editable = editText.getText();
		StringBuilder builder = new StringBuilder();
		for (NoteImage ni : images) {
			builder.append(ni.getString());
			// Each image moves the later focus target two children on. For example, with the text
			// child at index 0 and two images, index becomes 4.
			focusedTextViewIndex += 2;
		}
		// A newline just before the caret is dropped so the inserted text takes its place. For
		// example, with text "ab\n" and caret 3, the newline goes and the insert happens at 2.
		if (selectionStart > 0 && text.charAt(selectionStart - 1) == '\n') {
			editable.delete(selectionStart - 1, selectionStart);
			selectionStart--;
		}
		editable.insert(selectionStart, builder.toString());
		final int index = focusedTextViewIndex;
		refreshItems();
		if (contentItemListener != null) {
			contentItemListener.onContentChanged();
		}
		// The delay lets the rebuilt children exist first. With addRecentImage set, the child two
		// before index gets focus with the keyboard and the flag is cleared; otherwise index is
		// focused without it.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (addRecentImage) {
					focusItem(index - 2, true);
					addRecentImage = false;
				} else {
					focusItem(index, false);
				}
			}
		}, 100);
	}
	/**
	 * Walks the items from last to first, so removing or replacing at i never shifts an item still
	 * to be visited. An entry with no result, or with opt 0, that matches the image's local path
	 * or URL ends the scan and keeps the image. An entry whose result position equals this image's
	 * position and whose result path or URL matches applies its opt. Finally the list is updated
	 * and rebound, and the listener is told.
	 */
	public void syncImagesWithPreview(List<ImageItem> selectedPaths) {
		ContentItems items = getContentItems();
		List<NoteImage> images = items.getNoteImages();
		int position = images.size();
		for (int i = items.size() - 1; i >= 0; i--) {
			Parcelable item = items.get(i);
			if (item instanceof NoteImage) {
				// position is this image's index among the note's images; with three images, the
				// ones met are numbered 2, then 1, then 0.
				position--;
				NoteImage ni = (NoteImage) item;
				// Only a matching preview result with opt 1 removes the image; opt 2 replaces it.
				boolean removed = false;
				Iterator<ImageItem> iterator = selectedPaths.iterator();
				while (iterator.hasNext()) {
					ImageItem path = iterator.next();
					PreviewResult previewResult = path.getResult();
					if (previewResult == null) {
						if (!TextUtils.isEmpty(path.getImagePath()) 
								&& TextUtils.equals(path.getImagePath(), ni.getLocalPath())) {
							break;
						} else if (!TextUtils.isEmpty(path.getImgUrl()) 
								&& TextUtils.equals(path.getImgUrl(), ni.getImgUrl())) {
							break;
						}
						continue;
					} 
					if (previewResult.getPosition() == position) {
						if (previewResult.getOpt() == 0) {
							if (!TextUtils.isEmpty(path.getImagePath()) 
									&& TextUtils.equals(path.getImagePath(), ni.getLocalPath())) {
								break;
							} else if (!TextUtils.isEmpty(path.getImgUrl()) 
									&& TextUtils.equals(path.getImgUrl(), ni.getImgUrl())) {
								break;
							}
							continue;
						}
						if (!TextUtils.isEmpty(previewResult.getImagePath()) 
								&& TextUtils.equals(previewResult.getImagePath(), ni.getLocalPath())) {
							if (previewResult.getOpt() == 1) {
								removed = true;
								break;
							} else if (previewResult.getOpt() == 2) {
								// The replacement takes the entry's local path, a code made of a
								// random UUID plus the path's extension (".jpg" for "a/b.jpg"),
								// and an empty URL. It is stored through the DAO and put back at
								// the same index.
								items.remove(i);
								NoteImage newImage = new NoteImage();
								String localPath = path.getImagePath();
								newImage.setLocalPath(localPath);
								newImage.setUploadOriginal(path.isUploadOriginal());
								newImage.setCode(UUID.randomUUID().toString() 
										+ localPath.substring(localPath.lastIndexOf(".")));
								newImage.setImgUrl("");
								noteImageHelper.insert(newImage);
								items.add(i, newImage);
							}
							break;
						} else if (!TextUtils.isEmpty(previewResult.getUrl()) 
								&& TextUtils.equals(previewResult.getUrl(), ni.getImgUrl())) {
							if (previewResult.getOpt() == 1) {
								removed = true;
								break;
								
							} else if (previewResult.getOpt() == 2) {
								items.remove(i);
								NoteImage newImage = new NoteImage();
								String localPath = path.getImagePath();
								newImage.setLocalPath(localPath);
								newImage.setUploadOriginal(path.isUploadOriginal());
								newImage.setCode(UUID.randomUUID().toString()
										+ localPath.substring(localPath.lastIndexOf(".")));
								newImage.setImgUrl("");
								noteImageHelper.insert(newImage);
								items.add(i, newImage);
							}
							break;
						}
					} 
				}
				if (removed) {
					items.remove(i);
				}
			}
		}
		items.updateItems();
		setContentItems(items);
		if (contentItemListener != null) {
			contentItemListener.onContentChanged();
		}
	}
	
	/**
	 * Copies edited text into the items, runs updateItems on them and rebuilds the children from
	 * the result.
	 */
	public void refreshItems() {
		ContentItems items = getContentItems();
		items.updateItems();
		setContentItems(items);
	}
	/**
	 * Removes the item at index, then after 100 ms puts the caret in the child before it, at the
	 * length of that item's text. The item before index must be a NoteText because of the cast.
	 * For index 0 the offset is 0, and position -1 is mapped to the last child by
	 * setPendingOffsetAt.
	 */
	public void removeItemAt( final int index) {
		ContentItems items = getContentItems();
		final int offset;
		if (index > 0) {
			NoteText noteText = (NoteText) items.get(index - 1);
			if (noteText != null && !android.text.TextUtils.isEmpty(noteText.getText())) {
				offset = noteText.getText().length();
			} else {
				offset = 0;
			}
		} else {
			offset = 0;
		}
		items.remove(index);
		items.updateItems();
		setContentItems(items);
		if (contentItemListener != null) {
			contentItemListener.onContentChanged();
		}
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setPendingOffsetAt(index - 1, offset);
			}
		}, 100);
	}
	/**
	 * Builds the viewer's list from all images in order and numbers each image by its index. It
	 * opens the viewer at position, or, when position is negative, at the index of the image
	 * matching ni.
	 */
	public void openImageViewer(int position, NoteImage ni) {
		ContentItems items = getContentItems();
		List<NoteImage> images = items.getNoteImages();
		ArrayList<String> imgUrls = new ArrayList<>();
		int selectedItemPosition = 0;
		for (int i = 0; i < images.size(); i++) {
			NoteImage image = images.get(i);
			image.setPosition(i);
			String path = ni.getLocalPath();
			String imgPath = image.getLocalPath();
			// When ni has a local path, every image's non-empty local path goes into new File;
			// an image without one falls back to its URL.
			if (!TextUtils.isEmpty(path)) {
				if (!TextUtils.isEmpty(imgPath) && path.equals(imgPath)) {
					selectedItemPosition = i;
				}
				File localFile = TextUtils.isEmpty(imgPath) ? null : new File(imgPath);
				if (localFile == null || !localFile.exists()) {
					if (!TextUtils.isEmpty(image.getImgUrl())) {
						imgUrls.add(image.getImgUrl());
					} else {
						imgUrls.add(imgPath);
					}
				} else {
					imgUrls.add(imgPath);
				}
			} else {
				// Without a local path on ni, images are matched by URL and added only when ni's
				// URL is non-empty, so the list can come out empty.
				String url = ni.getImgUrl();
				String imgUrl = image.getImgUrl();
				if (!TextUtils.isEmpty(url)) {
					if (!TextUtils.isEmpty(imgUrl) && url.equals(imgUrl)) {
						selectedItemPosition = i;
					}
					imgUrls.add(imgUrl);
				}
			}
		}
		if (position < 0){
			position = selectedItemPosition;
		}
		TopicImageViewerActivity.start(getContext(), imgUrls, position, true);
	}
	
	// Keeps the current child views so they can be reused when the views are rebuilt.
	private void collectChildViews() {
		imageViews.clear();
		textViews.clear();
		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			if (childView instanceof ContentImageView) {
				ContentImageView imageView = (ContentImageView) childView;
				imageViews.add(imageView);
			} else if (childView instanceof ContentTextView) {
				ContentTextView textView = (ContentTextView) childView;
				textViews.add(textView);
			}
		}
	}
	
	/**
	 * Returns the first pooled view with an equal NoteImage and no parent. The view stays in the
	 * pool, so the parent check stops a view already re-added in this pass from being used twice.
	 */
	private ContentImageView findDetachedImageView(NoteImage image) {
		Iterator<ContentImageView> iterator = imageViews.iterator();
		while (iterator.hasNext()) {
			ContentImageView imageView = iterator.next();
			if (image.equals(imageView.getNoteImage()) && imageView.getParent() == null) {
				return imageView;
			}
		}
		return null;
	}
	
	public void focusItem(int position, boolean withKeyboard) {
		focusItemAt(position, withKeyboard, false);
	}
	
	public void focusItemWithText(int position, boolean withKeyboard, String placeText) {
		focusItemWithTextAt(position, withKeyboard, false, placeText);
	}

	/**
	 * A negative position means the last child. With no children, an out-of-range index or a
	 * finishing activity, nothing changes. Otherwise currentIndex and scrollOnFocus are recorded
	 * and pendingOffset is cleared, even for an image child, which takes no focus.
	 */
	public void focusItemAt(int position, boolean withKeyboard, boolean focusStart) {
		if (ActivityUtils.isActivityFinishing(getContext())) {
			return;
		}
		if (position < 0) {
			position = getChildCount() - 1;
		}
		if (position < 0) {
			return;
		}
		View child = getChildAt(position);
		if (child == null) {
			return;
		}
		currentIndex = position;
		scrollOnFocus = withKeyboard;
		pendingOffset = 0;
		if (child instanceof ContentTextView) {
			ContentTextView contentTextView = (ContentTextView) child;
			contentTextView.focusEditor(withKeyboard, focusStart);
		}
	}

	/**
	 * Follows the same position rules as focusItemAt, but keeps offset as pendingOffset and turns
	 * off scrollOnFocus; only a text child moves its caret.
	 */
	public void setPendingOffsetAt(int position, int offset) {
		if (ActivityUtils.isActivityFinishing(getContext())) {
			return;
		}
		if (position < 0) {
			position = getChildCount() - 1;
		}
		if (position < 0) {
			return;
		}
		View child = getChildAt(position);
		if (child == null) {
			return;
		}
		currentIndex = position;
		pendingOffset = offset;
		scrollOnFocus = false;
		if (child instanceof ContentTextView) {
			((ContentTextView) child).focusEditorAt(offset);
		}
	}

	/**
	 * Same as focusItemAt, but hands placeText to the text child's focus call.
	 */
	public void focusItemWithTextAt(int position, boolean withKeyboard, boolean focusStart, String placeText) {
		if (ActivityUtils.isActivityFinishing(getContext())) {
			return;
		}
		if (position < 0) {
			position = getChildCount() - 1;
		}
		if (position < 0) {
			return;
		}
		View child = getChildAt(position);
		if (child == null) {
			return;
		}
		currentIndex = position;
		scrollOnFocus = withKeyboard;
		pendingOffset = 0;
		if (child instanceof ContentTextView) {
			ContentTextView contentTextView = (ContentTextView) child;
			contentTextView.focusEditorUnlessVoice(withKeyboard, focusStart, placeText);
		}
	}
	
	public void setContentItemListener(ContentItemListener listener) {
		contentItemListener = listener;
	}
	/**
	 * Joins every child's toString, each followed by a semicolon.
	 */
	@Override
	public String toString() {
		StringBuilder strbuilder = new StringBuilder();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			strbuilder.append(child.toString());
			strbuilder.append(";");
		}
		return strbuilder.toString();
	}
}
