/*
 * Binds one row type of a note list, for items whose file type is VIDEO: it inflates a thumbnail
 * row and, on each bind, resets the row's controls and then sets them up for the adapter's current
 * Status (editing, drag-editing, viewing or choosing). The position and the item are stored as
 * view tags at bind time, and the click, touch, key and focus listeners read those tags when
 * events fire, so a recycled holder reports its current row. Each user action goes to the shared
 * NoteItemListener, and every call first checks that the listener is not null.
 */
package com.selnevio.recordereditor.adapter.delegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter.Status;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.listener.FocusChangeWatcher;
import com.selnevio.recordereditor.listener.NoteItemListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.List;

public class ImageNoteDelegate implements ItemHandler {

    private Context context;
    /**
     * Supplied by the caller and returned unchanged by getViewType; isSupported does not consult
     * it.
     */
    private VoiceNoteItem.Type viewType;
    private NoteItemListener listener;

    public ImageNoteDelegate(Context context, VoiceNoteItem.Type viewType, NoteItemListener listener) {
        this.viewType = viewType;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return viewType.getValue();
    }

    @Override
    public boolean isSupported(List<VoiceNoteItem> items, int pos) {
        // A position is claimed only when that item's file type is VIDEO.
        return items.get(pos).getFileType() == VoiceNoteItem.Type.VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // The parent supplies the layout parameters, but the row is not attached here because
        // RecyclerView adds it itself.
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.noteitem_image, parent, false));
    }

    /**
     * Picks the largest unit the size strictly exceeds and truncates with integer division. For
     * example, 1536 bytes is above 1024, so 1536/1024 = 1 gives "1K". Exactly 1024 bytes is not
     * above 1024, so it prints as "1024B".
     */
    private String formatSize(long sizeByByte) {
        if (sizeByByte > 1024 * 1024 * 1024) { //G
            return (int) (sizeByByte / (1024 * 1024 * 1024)) + "G";
        }
        if (sizeByByte > 1024 * 1024) { //M
            return (int) (sizeByByte / (1024 * 1024)) + "M";
        }
        if (sizeByByte > 1024) { //K
            return (int) (sizeByByte / 1024) + "K";
        }
        return (int) sizeByByte + "B";
    }

    @Override
    public void bindViewHolder(List<VoiceNoteItem> items, int pos, RecyclerView.ViewHolder holder, Status status) {
        VoiceNoteItem item = items.get(pos);
        final ImageViewHolder iHolder = (ImageViewHolder) holder;

        // Holders are recycled, so each control that some status reveals is hidden first, and each
        // status branch below turns on only the ones it needs.
        iHolder.editModeEditText.setVisibility(View.GONE);
        iHolder.dragButton.setVisibility(View.GONE);
        iHolder.imageMask.setVisibility(View.GONE);
        iHolder.removeButton.setVisibility(View.GONE);
        iHolder.checkBox.setVisibility(View.GONE);

        // These tags are refreshed on every bind, and the focus watcher, the text watcher and the
        // key listener look them up when events fire instead of capturing the values from bind
        // time.
        iHolder.editModeEditText.setTag(R.id.tag_pos, pos);
        iHolder.editModeEditText.setTag(R.id.tag_item, item);

        if (status == Status.EDITING) {
            iHolder.editModeEditText.setVisibility(View.VISIBLE);
            // The click listener reads the position from this tag, so it reports the current row
            // even after the holder is rebound.
            iHolder.rootView.setTag(pos);
            iHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int pos = (int) v.getTag();
                    if (listener != null)
                        listener.onItemClick(v, pos);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // Any watcher from an earlier bind is detached before a new one is attached, and the
            // tag records the attached watcher so the next bind can find it.
            Object obj = iHolder.editModeEditText.getTag(R.id.tag_et_focus_watcher);
            if (obj instanceof FocusChangeWatcher) {
                iHolder.editModeEditText.setOnFocusChangeListener(null);
            }
            iHolder.editModeEditText.setFocusable(true);
            iHolder.editModeEditText.setFocusableInTouchMode(true);

            FocusChangeWatcher focusChangeWatcher = new FocusChangeWatcher(iHolder.editModeEditText, listener);
            iHolder.editModeEditText.setOnFocusChangeListener(focusChangeWatcher);
            iHolder.editModeEditText.setTag(R.id.tag_et_focus_watcher, focusChangeWatcher);

            // Only the row whose position matches the listener's focused position requests focus,
            // so focus lands on the same row again after the list is rebound.
            if (listener != null) {
                int focusedPos = listener.getFocusedPosition();
                if (focusedPos == pos) {
                    iHolder.editModeEditText.setFocusable(true);
                    iHolder.editModeEditText.setFocusableInTouchMode(true);
                    iHolder.editModeEditText.requestFocus();
                    iHolder.editModeEditText.requestFocusFromTouch();
                }
            }

            // The upload overlay shows only while the item has no fileUrl. A statu of 0 shows the
            // tip, 1 shows the progress bar filled to getUploadPercent, and 2 shows the error tip.
            // Any other statu, or a non-null fileUrl, hides the mask.
            if (item.getStatu() == 0 && item.getFileUrl() == null) {
                iHolder.imageMask.setVisibility(View.VISIBLE);
                iHolder.imageTip.setVisibility(View.VISIBLE);
                iHolder.imageProgress.setVisibility(View.GONE);
                iHolder.imageErrorTip.setVisibility(View.GONE);
            } else if (item.getStatu() == 1 && item.getFileUrl() == null) {
                iHolder.imageMask.setVisibility(View.VISIBLE);
                iHolder.imageTip.setVisibility(View.GONE);
                iHolder.imageProgress.setVisibility(View.VISIBLE);
                iHolder.imageProgress.setProgress(item.getUploadPercent());
                iHolder.imageErrorTip.setVisibility(View.GONE);
            } else if (item.getStatu() == 2 && item.getFileUrl() == null) {
                iHolder.imageMask.setVisibility(View.VISIBLE);
                iHolder.imageTip.setVisibility(View.GONE);
                iHolder.imageProgress.setVisibility(View.GONE);
                iHolder.imageErrorTip.setVisibility(View.VISIBLE);
            } else {
                // 其它状态，照片已有。
                iHolder.imageMask.setVisibility(View.GONE);
            }
        } else if (status == Status.DRAGING_EDITING) {
            iHolder.dragButton.setVisibility(View.VISIBLE);
            // The handle carries its own holder as a tag, so the touch listener can pass that
            // exact holder to onDragStart.
            iHolder.dragButton.setTag(iHolder);
            iHolder.dragButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)v.getTag();
                        if (listener != null) {
                            listener.onDragStart(holder);
                        }
                    }
                    // Returning false leaves the touch unconsumed, and only ACTION_DOWN triggers
                    // onDragStart.
                    return false;
                }
            });

            iHolder.removeButton.setVisibility(View.VISIBLE);
            // Uses the same tag pattern as the row: the click reads the position at event time and
            // asks the listener to remove it.
            iHolder.removeButton.setTag(pos);
            iHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int pos = (int) v.getTag();

                    if (listener != null)
                        listener.onRemoveClick(pos);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Clearing the row click stops taps in this mode from reaching the onItemClick or
            // onItemSelected handler left by an earlier bind.
            iHolder.rootView.setOnClickListener(null);
        } else if (status == Status.VIEW) {
            iHolder.rootView.setTag(pos);
            // In VIEW and CHOOSE a row tap is reported as onItemSelected rather than onItemClick.
            iHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int pos = (int) v.getTag();

                    if (listener != null)
                        listener.onItemSelected(pos);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (status == Status.CHOOSE) {
            iHolder.rootView.setTag(pos);
            iHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int pos = (int) v.getTag();

                    if (listener != null)
                        listener.onItemSelected(pos);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The checkbox mirrors item.isPlaying() on every bind, so the chosen state lives in
            // the item rather than in the recycled CheckBox.
            if (item.isPlaying()) {
                iHolder.checkBox.setChecked(true);
            } else {
                iHolder.checkBox.setChecked(false);
            }
            iHolder.checkBox.setVisibility(View.VISIBLE);
        }

        // Attached in every status. On ACTION_DOWN of DEL or ENTER it reports the key with type
        // IMAGE and the tagged position, then consumes the event. Other keys and ACTION_UP events
        // pass through.
        iHolder.editModeEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //you can get the clicked item pos here
                int pos = (int) v.getTag(R.id.tag_pos);

                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    if (listener != null) {
                        listener.onKeyPressed(VoiceNoteItem.Type.IMAGE, KeyEvent.KEYCODE_DEL, pos);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (listener != null) {
                        listener.onKeyPressed(VoiceNoteItem.Type.IMAGE, KeyEvent.KEYCODE_ENTER, pos);
                    }
                    return true;
                }
                return false;
            }
        });

        // The local thumbnail is loaded only if its path is set and the file exists; otherwise the
        // cloud_video drawable is shown. An exception while loading is printed, and the view keeps
        // whatever image it already had.
        if (item.getLocalThumbFileUrl() != null) {
            try {
                File file = new File(item.getLocalThumbFileUrl());
                if (file.exists())
                    Glide
                            .with(context)
                            .load(file)
                            .into(iHolder.imageView);
                else {
                    Glide
                            .with(context)
                            .load(R.drawable.cloud_video)
                            .into(iHolder.imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Glide
                    .with(context)
                    .load(R.drawable.cloud_video)
                    .into(iHolder.imageView);
        }

        // A size of -1 is shown as a dash, and any other value goes through formatSize.
        if (item.getFileSize() == -1) {
            iHolder.fileSizeText.setText("-");
        } else {
            iHolder.fileSizeText.setText(formatSize(item.getFileSize()));
        }
        iHolder.fileNameText.setText(item.getFileName());

        //过滤所有输入的字符
        iHolder.editModeEditText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning an empty string for every edit rejects all typed or pasted characters,
                // so the field's text never changes, while it can still take focus and receive DEL
                // and ENTER keys.
                return "";
            }
        }});

    }

    /**
     * Looks up each row control once at construction so every bind can reuse them; an id that is
     * missing from the inflated layout leaves its field null.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        EditText editModeEditText;
        ImageView imageView;
        TextView fileSizeText;
        TextView fileNameText;
        View dragButton;
        View imageMask, removeButton;
        ProgressBar imageProgress;
        TextView imageTip, imageErrorTip;
        CheckBox checkBox;

        public ImageViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.root_view);
            editModeEditText = itemView.findViewById(R.id.edit_mode_et);
            imageView = itemView.findViewById(R.id.image_item);
            fileSizeText = itemView.findViewById(R.id.file_size_tv);
            fileNameText = itemView.findViewById(R.id.file_name_tv);
            dragButton = itemView.findViewById(R.id.drag_btn);
            imageMask = itemView.findViewById(R.id.image_mask);
            imageProgress = itemView.findViewById(R.id.image_progress);
            imageTip = itemView.findViewById(R.id.image_tip);
            imageErrorTip = itemView.findViewById(R.id.image_error_tip);
            removeButton = itemView.findViewById(R.id.remove_btn);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
