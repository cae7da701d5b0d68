/*
 * Binds image and canvas note items into a recycler list, choosing which controls to show from the
 * adapter's status. createViewHolder inflates the image row and caches its child views in
 * ImageViewHolder. bindViewHolder first hides the optional controls and clears the remove handler,
 * then turns on only what the current status needs: a focus-and-key EditText and upload mask in
 * EDITING, drag and remove buttons in DRAGING_EDITING, a selection click in VIEW, and a checkbox
 * in CHOOSE. Positions reach the click, touch and key callbacks through view tags, and each user
 * action is forwarded to the shared NoteItemListener when it is not null.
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
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.listener.FocusChangeWatcher;
import com.selnevio.recordereditor.listener.NoteItemListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.List;

public class ImageItemDelegate implements ItemHandler {

    private Context context;
    private NoteItemListener listener;
    /**
     * View type this delegate reports. It is fixed at construction, so one delegate reports a
     * single value even though isSupported accepts two item kinds.
     */
    private VoiceNoteItem.Type type;

    public ImageItemDelegate(Context context, VoiceNoteItem.Type type, NoteItemListener listener) {
        this.type = type;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return type.getValue();
    }

    @Override
    public boolean isSupported(List<VoiceNoteItem> datas, int pos) {
        // Accepts both IMAGE and CANVAS items, so both share one row layout and one binding path.
        return datas.get(pos).getFileType() == VoiceNoteItem.Type.IMAGE || datas.get(pos).getFileType() == VoiceNoteItem.Type.CANVAS;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.noteitem_image, parent, false));
    }

    /**
     * 转成文本大小
     *
     * @param length 字节大小
     */
    private String formatSize(long length) {
        // Picks the largest unit the byte count strictly exceeds and truncates by integer
        // division. For example, 1536 becomes 1536/1024 = 1, giving "1K". Exactly 1024 fails the >
        // test and stays "1024B". No rounding or decimals are kept.
        String result = null;
        int sub_string = 0;
        if (length > 1073741824) {
            sub_string = (int) ((length / 1073741824));
            result = sub_string + "G";
        } else if (length > 1048576) {
            sub_string = (int) ((length / 1048576));
            result = sub_string + "M";
        } else if (length > 1024) {
            sub_string = (int) ((length / 1024));
            result = sub_string + "K";
        } else {
            sub_string = (int) length;
            result = sub_string + "B";
        }
        return result;
    }

    @Override
    public void bindViewHolder(List<VoiceNoteItem> datas, int pos, RecyclerView.ViewHolder viewHolder, VoiceNoteItemAdapter.Status status) {
        VoiceNoteItem voiceNoteItem = datas.get(pos);
        ImageViewHolder holder = (ImageViewHolder) viewHolder;

        // Recycled holders keep whatever an earlier bind left, so every optional control is hidden
        // and the remove handler dropped before the status branches re-enable only their own
        // parts.
        holder.editText.setVisibility(View.GONE);
        holder.dragButton.setVisibility(View.GONE);
        holder.imageMask.setVisibility(View.GONE);
        holder.removeButton.setVisibility(View.GONE);
        holder.removeButton.setOnClickListener(null);
        holder.checkBox.setVisibility(View.GONE);

        // Position and item ride on the EditText's tags so the key listener and focus watcher read
        // the values from this bind, not from a row the holder showed before.
        holder.editText.setTag(R.id.tag_pos, pos);
        holder.editText.setTag(R.id.tag_item, voiceNoteItem);

        if (status == VoiceNoteItemAdapter.Status.EDITING) {
            holder.editText.setVisibility(View.VISIBLE);

            // The position is read back from the tag inside the click handler rather than
            // captured, as in the other handlers here.
            holder.rootView.setTag(pos);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int pos = (int) v.getTag();
                    if (listener != null) {
                        listener.onItemClick(v, pos);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // A new FocusChangeWatcher is built for this EditText and listener on each bind and
            // kept under its own tag, replacing the watcher left from the previous item.
            if (holder.editText.getTag(R.id.tag_et_focus_watcher) instanceof FocusChangeWatcher) {
                holder.editText.setOnFocusChangeListener(null);
            }
            holder.editText.setFocusable(true);
            holder.editText.setFocusableInTouchMode(true);
            FocusChangeWatcher watcher = new FocusChangeWatcher(holder.editText, listener);
            holder.editText.setOnFocusChangeListener(watcher);
            holder.editText.setTag(R.id.tag_et_focus_watcher, watcher);

            // Restores focus after rebinding: if the listener reports this row as the focused one,
            // the EditText asks for focus both normally and as from touch.
            if (listener != null && listener.getFocusedPosition() == pos) {
                holder.editText.setFocusable(true);
                holder.editText.setFocusableInTouchMode(true);
                holder.editText.requestFocus();
                holder.editText.requestFocusFromTouch();
            }
            // Upload state is shown only while the item has no remote URL. Status 0 shows the tip,
            // 1 shows the progress bar filled to getUploadPercent(), and 2 shows the error text.
            // Once a URL exists, or for any other status value, the mask is hidden.
            if (voiceNoteItem.getStatu() == 0 && voiceNoteItem.getFileUrl() == null) {
                holder.imageMask.setVisibility(View.VISIBLE);
                holder.tipText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.errorTipText.setVisibility(View.GONE);
            } else if (voiceNoteItem.getStatu() == 1 && voiceNoteItem.getFileUrl() == null) {
                holder.imageMask.setVisibility(View.VISIBLE);
                holder.tipText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(voiceNoteItem.getUploadPercent());
                holder.errorTipText.setVisibility(View.GONE);
            } else if (voiceNoteItem.getStatu() == 2 && voiceNoteItem.getFileUrl() == null) {
                holder.imageMask.setVisibility(View.VISIBLE);
                holder.tipText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.errorTipText.setVisibility(View.VISIBLE);
            } else {
                holder.imageMask.setVisibility(View.GONE);
            }
        } else if (status == VoiceNoteItemAdapter.Status.DRAGING_EDITING) {
            holder.dragButton.setVisibility(View.VISIBLE);
            // The holder is stored on the drag button so the touch handler can hand the exact
            // ViewHolder to onDragStart.
            holder.dragButton.setTag(holder);
            holder.dragButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                        if (listener != null) {
                            //开始拖拽
                            listener.onDragStart(holder);
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the view's other touch
                    // handling still runs after a drag start is reported.
                    return false;
                }
            });

            // Row clicks are switched off while dragging, so a tap does not trigger item actions.
            holder.rootView.setOnClickListener(null);

            holder.removeButton.setVisibility(View.VISIBLE);
            // The remove button carries this bind's position, which onRemoveClick receives.
            holder.removeButton.setTag(pos);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int pos = (int) v.getTag();
                    if (listener != null) {
                        listener.onRemoveClick(pos);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        } else if (status == VoiceNoteItemAdapter.Status.VIEW) {
            // In VIEW mode a row tap reports the position as a selection through onItemSelected.
            holder.rootView.setTag(pos);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int pos = (int) v.getTag();
                    if (listener != null) {
                        listener.onItemSelected(pos);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }else if(status == VoiceNoteItemAdapter.Status.CHOOSE){
            holder.rootView.setTag(pos);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    int pos = (int) v.getTag();
                    if (listener != null) {
                        listener.onItemSelected(pos);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The checkbox mirrors the item's isPlaying() flag, which this mode uses as its
            // checked state.
            if (voiceNoteItem.isPlaying()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        // Set in every status. DEL and ENTER on key down are consumed and forwarded with the IMAGE
        // type and the tagged position. Every other key, and the key-up of DEL or ENTER, returns
        // false and goes on to default handling.
        holder.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int pos = (int) v.getTag(R.id.tag_pos);
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (listener != null) {
                            listener.onKeyPressed(VoiceNoteItem.Type.IMAGE, KeyEvent.KEYCODE_DEL, pos);
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (listener != null) {
                            listener.onKeyPressed(VoiceNoteItem.Type.IMAGE, KeyEvent.KEYCODE_ENTER, pos);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // When the item has a local file, the local thumbnail is tried first and the remote URL is
        // only the fallback. If there is neither a thumbnail nor a URL, the view is left empty.
        Glide.clear(holder.imageView);
        // A local file path takes priority. The thumbnail path is handled inside try because new
        // File throws NullPointerException on a null path. Any exception only prints its trace,
        // leaving the view cleared.
        if (voiceNoteItem.getLocalFileUrl() != null) {
            //先看看是否有压缩文件
            try {
                File thumbFile = new File(voiceNoteItem.getLocalThumbFileUrl());
                if (thumbFile.exists()) {
                    Glide.with(context).load(thumbFile).into(holder.imageView);
                } else if (voiceNoteItem.getFileUrl() != null) {
                    // Remote loads go through GlideUrl so a fixed User-Agent header is sent with
                    // the request.
                    GlideUrl glideUrl = new GlideUrl(voiceNoteItem.getFileUrl(), new LazyHeaders.Builder().addHeader("User-Agent", "SampleNoteApp").build());
                    Glide.with(context).load(glideUrl).into(holder.imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (voiceNoteItem.getFileUrl() != null) {
            GlideUrl glideUrl = new GlideUrl(voiceNoteItem.getFileUrl(), new LazyHeaders.Builder().addHeader("User-Agent", "SampleNoteApp").build());
            Glide.with(context).load(glideUrl).into(holder.imageView);
        }

        // A size of 0 hides the size label instead of showing "0B".
        if (voiceNoteItem.getFileSize() != 0) {
            holder.fileSizeText.setText(formatSize(voiceNoteItem.getFileSize()));
            holder.fileSizeText.setVisibility(View.VISIBLE);
        } else {
            holder.fileSizeText.setVisibility(View.GONE);
        }

        holder.fileNameText.setText(voiceNoteItem.getFileName());

        // The EditText only takes focus and key events; typed text is discarded
        holder.editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return "";
            }
        }});

    }


    /**
     * Inner holder that looks up each child view once at creation, so binds only change
     * properties. The ids come from the noteitem_image layout.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        EditText editText;
        ImageView imageView;
        TextView fileSizeText;
        TextView fileNameText;
        View removeButton;
        View dragButton;
        View imageMask;
        ProgressBar progressBar;
        TextView tipText;
        TextView errorTipText;
        CheckBox checkBox;

        public ImageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            editText = (EditText) itemView.findViewById(R.id.edit_mode_et);
            imageView = (ImageView) itemView.findViewById(R.id.image_item);
            fileSizeText = (TextView) itemView.findViewById(R.id.file_size_tv);
            fileNameText = (TextView) itemView.findViewById(R.id.file_name_tv);
            dragButton = itemView.findViewById(R.id.drag_btn);
            imageMask = itemView.findViewById(R.id.image_mask);
            progressBar = (ProgressBar) itemView.findViewById(R.id.image_progress);
            tipText = (TextView) itemView.findViewById(R.id.image_tip);
            errorTipText = (TextView) itemView.findViewById(R.id.image_error_tip);
            removeButton = itemView.findViewById(R.id.remove_btn);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
