/*
 * Renders ContentItems into a ListView: items of type 1 become editable text rows, and all others
 * become image rows. It tracks the focused item and the caret inside it, so that after edits,
 * inserts, deletes or mode changes it can scroll back and refocus the right editor. focusPending,
 * when set, stops getView from focusing a row and makes restoreFocus do nothing. The focus methods
 * look up the list child at item position + 1 − first visible position. If that row is not laid
 * out yet, they call setSelection and retry after 100 ms, repeating until it is laid out or the
 * context is finishing.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.widget.ContentImageViewNew;
import com.elnoren.mobile.note.widget.ContentTextViewNew;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteContentAdapter extends BaseAdapter implements ContentTextViewNew.OnContentChangedListener {
    private ContentItems contentItems;
    private Context context;
    private ContentItemListener contentItemListener;
    private ListView listView;
    /**
     * Set by callers and consumed once by the delayed scroll in insertImages.
     */
    private boolean scrollPending = false;
    private boolean editMode = true;
    private Handler handler = new Handler();
    /**
     * Item index of the text row last touched or focused. It is where getView puts focus and where
     * insertImages splices images.
     */
    private int focusedPosition = 0;
    /**
     * Caret offset inside the text of focusedPosition.
     */
    private int cursorPosition = 0;
    private PreEditListener preEditListener;
    /**
     * While true, getView clears focus on every text row and restoreFocus returns early; touching
     * a row or any focus method clears it.
     */
    private boolean focusPending = false;

    public NoteContentAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * @return the contentItems
     */
    public ContentItems getContentItems() {
        return contentItems;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * @param contentItems the contentItems to set
     */
    public void setContentItems(ContentItems contentItems) {
        this.contentItems = contentItems;
    }

    public void setFocusPending(boolean focusPending) {
        this.focusPending = focusPending;
    }

    public boolean isFocusPending() {
        return focusPending;
    }

    @Override
    public int getCount() {
        return contentItems == null ? 0 : contentItems.size();
    }

    @Override
    public Object getItem(int index) {
        return contentItems == null ? null : contentItems.get(index);
    }

    public void setPreEditListener(PreEditListener preEditListener) {
        this.preEditListener = preEditListener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Text rows are always built new rather than recycled, so each bind gets fresh listeners
        // for its own position. Image rows reuse convertView only when it is already an image
        // view.
        if (contentItems.getContentType(position) == 1) {
            convertView = new ContentTextViewNew(context);
            final ContentTextViewNew textView = (ContentTextViewNew) convertView;
            NoteText text = (NoteText) contentItems.get(position);
            textView.setPosition(position);
            textView.setEditMode(editMode);
            if (text != null) {
                textView.setNoteText(text);
            }
            if (!focusPending && position == focusedPosition) {
                // The caret is clamped to the text length; for example, a caret of 15 on a
                // 10-character text becomes 10.
                if (cursorPosition > text.getText().length()) {
                    cursorPosition = text.getText().length();
                }
                textView.editText.requestFocus();
                textView.editText.setSelection(cursorPosition);
            } else {
                textView.editText.clearFocus();
            }
            // The selection is read 10 ms after the touch so it reflects where the tap moved the
            // caret. Returning false lets the EditText still handle the touch itself.
            textView.editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    focusPending = false;
                    if (preEditListener != null) {
                        preEditListener.onPreEdit();
                    }
                    focusedPosition = position;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cursorPosition = textView.editText.getSelectionStart();
                        }
                    }, 10);
                    return false;
                }
            });
            textView.setContentItemListener(contentItemListener);
            textView.setOnTextContentChangedListener(this);
        } else {
            if (convertView == null || !(convertView instanceof ContentImageViewNew)) {
                convertView = new ContentImageViewNew(context);
            }
            ContentImageViewNew imageView = (ContentImageViewNew) convertView;
            NoteImage image = (NoteImage) contentItems.get(position);
            imageView.setEditMode(editMode);
            if (image != null) {
                imageView.setNoteImage(image);
            }
            imageView.setPosition(position);
            imageView.setContentItemListener(contentItemListener);
        }
        return convertView;
    }

    public void setScrollPending(boolean scrollPending) {
        this.scrollPending = scrollPending;
    }

    public void insertImages(final NoteImage... imgs) {
        // Assumes the focused item is a NoteText, because of the cast below. The scroll target
        // advances by 2 for each inserted image.
        int insertPosition = focusedPosition;
        NoteText noteText = (NoteText) contentItems.get(focusedPosition);
        String text = noteText.getText();
        int len = text.length();
        int cursorPos = cursorPosition;
        StringBuilder sb = new StringBuilder();
        for (NoteImage img : imgs) {
            sb.append(img.getString());
            insertPosition += 2;
        }
        // Example: with text "ab\ncd" and caret 3, the character before the caret is '\n'. The
        // text becomes "abcd" with caret 2, so the images go between "ab" and "cd".
        if (cursorPos > 0) { // drop a line break right before the cursor
            char lastChar = text.charAt(cursorPos - 1);
            if (lastChar == '\n') {
                String oldString = text.substring(0, cursorPos - 1);
                String lastString = text.substring(cursorPos, text.length());
                text = oldString.concat(lastString);
                --cursorPos;
            }
        }
        String newText;
        // At caret 0 the image strings are simply put in front of the whole text.
        if (cursorPos == 0) {
            newText = sb.toString().concat(text.substring(cursorPos, text.length()));
        } else {
            newText = text.substring(0, cursorPos).concat(sb.toString())
                    .concat(text.substring(cursorPos, text.length()));
        }
        noteText.setText(newText);
        contentItems.updateItems();
        notifyDataSetChanged();
        if (contentItemListener != null) {
            contentItemListener.onItemsChanged();
        }
        // For example, focused item 0 with two images gives 4.
        final int position = insertPosition;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With scrollPending set, the scroll goes to two items before the target from its
                // tail, and the flag is reset so it applies only once.
                if (scrollPending) {
                    scrollToPosition(position - 2, true);
                    scrollPending = false;
                } else {
                    scrollToPosition(position, false);
                }
            }
        }, 100);
    }

    /**
     * The caret is placed at the end of the previous item's text, which must be a NoteText.
     * Deleting item 0 passes −1, which the scroll method maps to the last item.
     */
    public void deleteItem(final int position) {
        ContentItems contentItems = getContentItems();
        int cursor = 0;
        if (position > 0) {
            NoteText lastItem = (NoteText) contentItems.get(position - 1);
            if (lastItem != null && !TextUtils.isEmpty(lastItem.getText())) {
                cursor = lastItem.getText().length();
            }
        }
        contentItems.remove(position);
        contentItems.updateItems();
        setContentItems(contentItems);
        notifyDataSetChanged();
        focusPending = false;
        if (contentItemListener != null) {
            contentItemListener.onItemsChanged();
        }
        final int finalCursor = cursor;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToPositionAtCursor(position - 1, finalCursor);
            }
        }, 100);
    }

    /**
     * Removes every note image that matches none of the given items. Images are walked from the
     * end so removal does not shift the ones still to be checked.
     */
    public void syncImages(List<ImageItem> imageItems) {
        ContentItems contentItems = getContentItems();
        List<NoteImage> imgs = contentItems.getNoteImages();
        boolean find = false;
        for (int i = imgs.size() - 1; i >= 0; i--) {
            NoteImage noteImage = imgs.get(i);
            for (ImageItem imageItem : imageItems) {
                // Because && binds tighter than ||, a match on a non-empty local path or a match
                // on a non-empty URL is enough to keep the image.
                if (!TextUtils.isEmpty(imageItem.getImagePath()) &&
                        TextUtils.equals(imageItem.getImagePath(), noteImage.getLocalPath()) ||
                        !TextUtils.isEmpty(imageItem.getImgUrl()) &&
                                TextUtils.equals(imageItem.getImgUrl(), noteImage.getImgUrl())) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                contentItems.remove(imgs.get(i));
            }
            // find is reset for each image, so one match does not carry over to the next image.
            find = false;
        }
        contentItems.updateItems();
        setContentItems(contentItems);
        notifyDataSetChanged();
        if (contentItemListener != null) {
            contentItemListener.onItemsChanged();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(getCount() - 1, true);
            }
        }, 100);

    }

    public void scrollToPosition(int position, boolean positionFromTail) {
        scrollAndFocus(position, positionFromTail, false);
    }

    public void scrollToPositionAndSelect(int position, boolean positionFromTail, String message) {
        scrollAndFocusWithText(position, positionFromTail, false, message);
    }

    /**
     * A negative position means the last item. An empty adapter makes it return without doing
     * anything.
     */
    public void scrollAndFocus(int position, final boolean positionFromTail, final boolean doForceShowCursor) {
        if (ActivityUtils.isFinishing(context)) {
            return;
        }
        if (position < 0) {
            position = getCount() - 1;
        }
        if (position < 0) {
            return;
        }
        focusPending = false;
        if (preEditListener != null) {
            preEditListener.onPreEdit();
        }
        focusedPosition = position;
        // The child index is the item position plus one, relative to the first visible row.
        View fv = listView.getChildAt(position + 1 - listView.getFirstVisiblePosition());
        if (fv == null) {
            listView.setSelection(position + 1);
            final int finalPosition = position;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollAndFocus(finalPosition, positionFromTail, doForceShowCursor);
                }
            }, 100);
            return;
        }
        if (fv instanceof ContentTextViewNew) {
            ContentTextViewNew tv = (ContentTextViewNew) fv;
            tv.focusEditor(positionFromTail, doForceShowCursor);
            // From the tail, the caret is taken as the full text length; otherwise it is the
            // editor's current selection start.
            if (positionFromTail) {
                cursorPosition = tv.editText.getText().length();
            } else {
                cursorPosition = tv.editText.getSelectionStart();
            }
        }
    }

    /**
     * The cursorPosition parameter shadows the field, which is why the field is written through
     * this.
     */
    public void scrollToPositionAtCursor(int position, final int cursorPosition) {
        if (ActivityUtils.isFinishing(context)) {
            return;
        }
        if (position < 0) {
            position = getCount() - 1;
        }
        if (position < 0) {
            return;
        }
        focusPending = false;
        if (preEditListener != null) {
            preEditListener.onPreEdit();
        }
        focusedPosition = position;
        View fv = listView.getChildAt(position - listView.getFirstVisiblePosition() + 1);
        if (fv == null) {
            listView.setSelection(position + 1);
            final int finalPosition = position;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToPositionAtCursor(finalPosition, cursorPosition);
                }
            }, 100);
            return;
        }
        if (fv instanceof ContentTextViewNew) {
            ContentTextViewNew tv = (ContentTextViewNew) fv;
            tv.focusEditorAt(cursorPosition);
            this.cursorPosition = cursorPosition;

        }
    }

    /**
     * Works like scrollAndFocus, but the message is passed to focusEditorUnlessVoice and carried
     * through each retry.
     */
    public void scrollAndFocusWithText(int position, final boolean positionFromTail,
                                       final boolean doForceShowCursor, final String message) {
        if (ActivityUtils.isFinishing(context)) {
            return;
        }
        if (position < 0) {
            position = getCount() - 1;
        }
        if (position < 0) {
            return;
        }
        focusPending = false;
        if (preEditListener != null) {
            preEditListener.onPreEdit();
        }
        focusedPosition = position;
        final int pos = position;
        View fv = listView.getChildAt(position - listView.getFirstVisiblePosition() + 1);
        if (fv == null) {
            listView.setSelection(position + 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollAndFocusWithText(pos, positionFromTail, doForceShowCursor, message);
                }
            }, 100);
            return;
        }
        if (fv instanceof ContentTextViewNew) {
            ContentTextViewNew tv = (ContentTextViewNew) fv;
            tv.focusEditorUnlessVoice(positionFromTail, doForceShowCursor, message);
            if (positionFromTail) {
                cursorPosition = tv.editText.getText().length();
            } else {
                cursorPosition = tv.editText.getSelectionStart();
            }
        }
    }

    /**
     * Refocuses the stored focusedPosition at the stored caret. If the row is not laid out, the
     * retry goes through scrollToPositionAtCursor and reads cursorPosition when it runs.
     */
    public void restoreFocus() {
        if (ActivityUtils.isFinishing(context)) {
            return;
        }
        if (focusPending) {
            return;
        }
        if (focusedPosition < 0) {
            focusedPosition = getCount() - 1;
        }
        if (focusedPosition < 0) {
            return;
        }
        focusPending = false;
        if (preEditListener != null) {
            preEditListener.onPreEdit();
        }
        View fv = listView.getChildAt(focusedPosition - listView.getFirstVisiblePosition() + 1);
        if (fv == null) {
            listView.setSelection(focusedPosition + 1);
            final int finalPosition = focusedPosition;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToPositionAtCursor(finalPosition, cursorPosition);
                }
            }, 100);
            return;
        }
        if (fv instanceof ContentTextViewNew) {
            ContentTextViewNew tv = (ContentTextViewNew) fv;
            tv.focusEditorAt(cursorPosition);
        }
    }


    public void setContentItemListener(ContentItemListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    /**
     * Rebinds every row in the new mode. After 100 ms it scrolls to the end of the last item, but
     * only if edit mode is still on at that time.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NoteContentAdapter.this.editMode) {
                    scrollToPosition(getCount() - 1, true);
                }
            }
        }, 100);
    }

    public void setEditModeAndScrollTo(boolean editMode, int position) {
        this.editMode = editMode;
        notifyDataSetChanged();
        // A negative position is turned into the last item now, before the delay, using the count
        // at call time.
        final int pos = position < 0 ? getCount() - 1 : position;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NoteContentAdapter.this.editMode) {
                    scrollToPosition(pos, true);
                }
            }
        }, 100);
    }

    /**
     * Collects every image's local path when the tapped image has one, otherwise every image's
     * URL, and renumbers each image by its index. The matching entry becomes the start index,
     * unless position is 0 or more, in which case position wins. If the tapped image has neither a
     * path nor a URL, the list stays empty.
     */
    public void showImageViewer(int position, NoteImage noteImage) {
        List<NoteImage> imageList = getContentItems().getNoteImages();
        ArrayList<String> noteImageUrls = new ArrayList<>();
        int targetPosition = 0;
        for (int i = 0; i < imageList.size(); i++) {
            NoteImage img = imageList.get(i);
            img.setPosition(i);
            String targetImg = noteImage.getLocalPath();
            String currentImg = img.getLocalPath();
            if (!TextUtils.isEmpty(targetImg)) {
                if (!TextUtils.isEmpty(currentImg) && targetImg.equals(currentImg)) {
                    targetPosition = i;
                }
                noteImageUrls.add(currentImg);
            } else {
                targetImg = noteImage.getImgUrl();
                currentImg = img.getImgUrl();
                if (!TextUtils.isEmpty(targetImg)) {
                    if (!TextUtils.isEmpty(currentImg) && targetImg.equals(currentImg)) {
                        targetPosition = i;
                    }
                    noteImageUrls.add(currentImg);
                }
            }
        }
        if (position >= 0) {
            targetPosition = position;
        }
        TopicImageViewerActivity.start(context, noteImageUrls, targetPosition, true);
    }

    /**
     * Called by a text row when its text changes. It writes the text into the model and then
     * settles the caret. For example, a stored caret of 12 with new text "hello" drops to 5 before
     * the live selection is read.
     */
    @Override
    public void onContentChanged(String contentText, int position) {
        NoteText text = (NoteText) contentItems.get(position);
        text.setText(contentText);
        // The caret is read from the editor row when it is laid out, else kept within the text.
        cursorPosition = Math.min(cursorPosition, contentText.length());
        View fv = listView == null ? null
                : listView.getChildAt(position + 1 - listView.getFirstVisiblePosition());
        if (fv instanceof ContentTextViewNew
                && ((ContentTextViewNew) fv).editText.getSelectionStart() >= 0) {
            cursorPosition = ((ContentTextViewNew) fv).editText.getSelectionStart();
        }
        contentItems.updateItems();
    }

    public int getFocusedPosition() {
        return focusedPosition;
    }

    /**
     * Called before the adapter moves focus or the user touches an editor.
     */
    public interface PreEditListener {
        void onPreEdit();
    }
}
