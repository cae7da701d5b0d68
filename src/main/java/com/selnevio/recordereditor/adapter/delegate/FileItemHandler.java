/*
 * Renders file-like note rows in a RecyclerView. Each row shows an icon chosen from the item's
 * type or file extension, the file name, and a formatted size when that size is positive.
 * isSupported accepts items by their file type, and createViewHolder inflates the image layout
 * into a FileViewHolder. bindViewHolder resets the reused holder, then wires row clicks, the edit
 * field, the drag handle, the remove button and the checkbox according to the adapter status. User
 * actions reach the NoteItemListener with positions read from view tags written during binding,
 * and getFileIcon and formatSize are private helpers used only by bindViewHolder.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.listener.FocusChangeWatcher;
import com.selnevio.recordereditor.listener.NoteItemListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class FileItemHandler implements ItemHandler {

    private VoiceNoteItem.Type type;
    private Context context;
    /**
     * May be null; every callback checks it before calling, so rows still bind without a listener.
     */
    private NoteItemListener listener;

    public FileItemHandler(Context context, VoiceNoteItem.Type type, NoteItemListener listener) {
        this.type = type;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        // Returns the value of the constructor's Type, which is the same for every row this
        // handler binds.
        return type.getValue();
    }

    @Override
    public boolean isSupported(List<VoiceNoteItem> dataSet, int position) {
        // Matches on the item's getFileType, not on the handler's own type. It is true for eight
        // types (DOCUMENT, OTHER, VOICE, SUBJECT, TEST_LIBRARY, ELNOREN_NOTE, NEW_NOTE,
        // ELNOREN_BOOKS) and false for any other; position must be a valid index into dataSet.
        return dataSet.get(position).getFileType() == VoiceNoteItem.Type.DOCUMENT ||
                dataSet.get(position).getFileType() == VoiceNoteItem.Type.OTHER ||
                dataSet.get(position).getFileType() == VoiceNoteItem.Type.VOICE ||
                dataSet.get(position).getFileType() == VoiceNoteItem.Type.SUBJECT ||
                dataSet.get(position).getFileType() == VoiceNoteItem.Type.TEST_LIBRARY ||
                dataSet.get(position).getFileType() == VoiceNoteItem.Type.ELNOREN_NOTE ||
                dataSet.get(position).getFileType() == VoiceNoteItem.Type.NEW_NOTE ||
                dataSet.get(position).getFileType() == VoiceNoteItem.Type.ELNOREN_BOOKS;

    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.noteitem_image, parent, false);
        return new FileViewHolder(view);
    }



    /**
     * Caches the row's views, found once at creation, so each bind reuses them.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        EditText editText;
        ImageView imageView;
        TextView sizeText;
        TextView nameText;
        View dragButton;
        View removeButton;
        CheckBox checkBox;

        public FileViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            editText = (EditText) itemView.findViewById(R.id.edit_mode_et);
            imageView = (ImageView) itemView.findViewById(R.id.image_item);
            sizeText = (TextView) itemView.findViewById(R.id.file_size_tv);
            nameText = (TextView) itemView.findViewById(R.id.file_name_tv);
            dragButton = itemView.findViewById(R.id.drag_btn);
            removeButton = itemView.findViewById(R.id.remove_btn);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }

    }

    /**
     * Picks the largest unit the size strictly exceeds and truncates by integer division. So 1024
     * gives "1024B", 1536 gives "1K", and 5,000,000 divided by 1,048,576 is 4.77, which truncates
     * to "4M".
     */
    private String formatSize(long size) {
        if (size > 1024L * 1024L * 1024L) {
            int gb = (int) (size / (1024L * 1024L * 1024L));
            return gb + "G";
        } else if (size > 1024L * 1024L) {
            int mb = (int) (size / (1024L * 1024L));
            return mb + "M";
        } else if (size > 1024L) {
            int kb = (int) (size / 1024L);
            return kb + "K";
        } else {
            int b = (int) size;
            return b + "B";
        }
    }

    @Override
    public void bindViewHolder(List<VoiceNoteItem> dataSet, int position, RecyclerView.ViewHolder holder, VoiceNoteItemAdapter.Status status) {
        VoiceNoteItem item = dataSet.get(position);
        FileViewHolder viewHolder = (FileViewHolder) holder;
        // Holders are reused, so every bind first hides the edit field, drag and remove buttons
        // and checkbox, and clears the remove click handler; the status branch then shows only
        // what it needs.
        viewHolder.editText.setVisibility(View.GONE);
        viewHolder.dragButton.setVisibility(View.GONE);
        viewHolder.removeButton.setVisibility(View.GONE);
        viewHolder.removeButton.setOnClickListener(null);
        viewHolder.checkBox.setVisibility(View.GONE);

        // When a key arrives, the key handler reads the position back from this tag, so it reports
        // the position of the latest bind.
        viewHolder.editText.setTag(R.id.tag_pos, position);

        viewHolder.editText.setTag(R.id.tag_item, item);
        if (status == VoiceNoteItemAdapter.Status.EDITING) {
            viewHolder.editText.setVisibility(View.VISIBLE);
            // In EDITING, a tap on the row passes the view and its tagged position to onItemClick.
            viewHolder.rootView.setTag(position);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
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

            // 先移除已挂上的焦点监听，再挂新的
            if (viewHolder.editText.getTag(R.id.tag_et_focus_watcher) instanceof FocusChangeWatcher) {
                viewHolder.editText.setOnFocusChangeListener(null);
            }

            viewHolder.editText.setFocusable(true);
            viewHolder.editText.setFocusableInTouchMode(true);

            // A new watcher is created on every bind and remembered in a tag, which the check
            // above reads on the next bind.
            FocusChangeWatcher focusWatcher = new FocusChangeWatcher(viewHolder.editText, listener);
            viewHolder.editText.setOnFocusChangeListener(focusWatcher);
            viewHolder.editText.setTag(R.id.tag_et_focus_watcher, focusWatcher);
            // When the listener reports this position as the focused one, focus is restored to
            // this row's edit field, so focus survives a rebind.
            if (listener != null && listener.getFocusedPosition() == position) {
                viewHolder.editText.setFocusable(true);
                viewHolder.editText.setFocusableInTouchMode(true);
                viewHolder.editText.requestFocus();
                viewHolder.editText.requestFocusFromTouch();
            }

        } else if (status == VoiceNoteItemAdapter.Status.DRAGING_EDITING) {
            viewHolder.dragButton.setVisibility(View.VISIBLE);
            viewHolder.dragButton.setTag(viewHolder);
            // On ACTION_DOWN, the handle passes the holder stored on it to onDragStart; returning
            // false leaves the touch unconsumed for the rest of the gesture.
            viewHolder.dragButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                        if (listener != null) {
                            listener.onDragStart(holder);
                        }
                    }
                    return false;
                }
            });
            // Drag mode drops any row click handler that EDITING, VIEW or CHOOSE may have set on
            // this reused holder.
            viewHolder.rootView.setOnClickListener(null);
            viewHolder.removeButton.setVisibility(View.VISIBLE);
            // The remove button carries its bound position, which the click handler passes to
            // onRemoveClick.
            viewHolder.removeButton.setTag(position);
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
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
            // VIEW and CHOOSE both send a row tap to onItemSelected with the tagged position; they
            // differ only in whether the checkbox is shown.
            viewHolder.rootView.setTag(position);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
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
        } else if (status == VoiceNoteItemAdapter.Status.CHOOSE) {
            viewHolder.rootView.setTag(position);
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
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
            // The checkbox is shown only here; the resets at the top hide it again when the
            // holder is rebound in another status.
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        // 删除键和回车键交给监听器处理
        viewHolder.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are acted on: DEL and ENTER are each reported with
                // Type.IMAGE and consumed, while their key-up events and all other keys return
                // false.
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

        // Glide loads the drawable resource id chosen by getFileIcon into the icon view.
        Glide.with(context).load(getFileIcon(item.getFileName(), item.getSuffix(), item.getFileType())).into(viewHolder.imageView);
        // A size of zero or below hides the size label rather than showing "0B".
        if (item.getFileSize() > 0) {
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setText(formatSize(item.getFileSize()));
        } else {
            viewHolder.sizeText.setVisibility(View.GONE);
        }
        viewHolder.nameText.setText(item.getFileName());

        // Returning "" for every change replaces each insertion with nothing, so input never adds
        // text to the field.
        viewHolder.editText.setFilters(new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        return "";
                    }
                }
        });
    }

    /**
     * Type is checked first: VOICE, VIDEO, FOLDER and five other types each map to a fixed
     * drawable. Otherwise the extension comes from suffix when it is non-null, or else from the
     * text after the last dot of name, lowercased. For example, name "Report.Final.PDF" with a
     * null suffix yields "pdf" and the PDF icon.
     */
    private int getFileIcon(String name, String suffix, VoiceNoteItem.Type type) {
        if (type == VoiceNoteItem.Type.VOICE) {
            return R.drawable.cloud_audio;
        } else if (type == VoiceNoteItem.Type.VIDEO) {
            return R.drawable.cloud_video;
        } else if (type == VoiceNoteItem.Type.FOLDER) {
            return R.drawable.folder;
        } else if (type == VoiceNoteItem.Type.ELNOREN_NOTE) {
            return R.drawable.cxbj_icon;
        } else if (type == VoiceNoteItem.Type.NEW_NOTE) {
            return R.drawable.lbbj_icon;
        } else if (type == VoiceNoteItem.Type.TEST_LIBRARY) {
            return R.drawable.tklj_icon;
        } else if (type == VoiceNoteItem.Type.SUBJECT) {
            return R.drawable.cx_zt;
        } else if (type == VoiceNoteItem.Type.ELNOREN_BOOKS) {
            return R.drawable.cx_ts;
        }
        // "null" here is a plain string that matches none of the checks below, so an item with no
        // suffix and no dot in its name gets the default icon.
        String expName = "null";
        if (suffix != null) {
            expName = suffix.toLowerCase();
        } else if (name.contains(".")) {
            expName = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        }

        // Comparisons use the lowercased extension, so "DOCX" and "docx" both map to the Word
        // icon.
        if ("doc".equals(expName) || "docx".equals(expName)) {
            return R.drawable.cloud_word;
        }

        if ("txt".equals(expName)) {
            return R.drawable.cloud_txt;
        }

        if ("pdf".equals(expName)) {
            return R.drawable.cloud_pdf;
        }

        if ("xls".equals(expName) || "xlsx".equals(expName)) {
            return R.drawable.cloud_excel;
        }

        if ("ppt".equals(expName) || "pptx".equals(expName)) {
            return R.drawable.cloud_ppt;
        }

        if ("jpg".equals(expName) || "bmp".equals(expName) || "gif".equals(expName) || "jpeg".equals(expName)) {
            return R.drawable.cloud_picture;
        }

        if ("mp3".equals(expName) || "amr".equals(expName) || "m4a".equals(expName)) {
            return R.drawable.cloud_audio;
        }

        if ("mp4".equals(expName) || "rmvb".equals(expName) || "avi".equals(expName) || "mov".equals(expName)) {
            return R.drawable.cloud_video;
        }

        if ("zip".equals(expName) || "rar".equals(expName) || "7z".equals(expName)) {
            return R.drawable.cloud_rar;
        }

        // Any extension not listed above falls through to the default icon, including the empty
        // one produced by a name that ends in a dot.
        return R.drawable.cloud_default;
    }


}
