/*
 * Binds rows of the five quick-tag types TASK, DOUBT, FAVOUR, UNFAVOUR and KEYPOINT to a layout
 * with an icon, a caption, an EditText that accepts no input, and drag and remove buttons. The
 * adapter calls isSupported, getViewType, createViewHolder and bindViewHolder in that order. Each
 * bind first hides the optional views and clears their listeners, because holders are reused. It
 * then shows the EditText and row clicks in EDITING, or the drag handle and remove button in
 * DRAGING_EDITING; any other status leaves them hidden. Last, it picks the caption and icon from
 * the item type and tints the icon white.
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

public class QuickTagDelegate implements ItemHandler {
    private VoiceNoteItem.Type type;
    private Context context;
    private NoteItemListener listener;

    public QuickTagDelegate(Context context, VoiceNoteItem.Type type, NoteItemListener noteItemListener) {
        this.type = type;
        this.context = context;
        this.listener = noteItemListener;
    }

    @Override
    public int getViewType() {
        return type.getValue();
    }

    @Override
    public boolean isSupported(List<VoiceNoteItem> dataList, int pos) {
        // Each comparison fetches the item at pos again. An out-of-range position throws from
        // List.get.
        return dataList.get(pos).getFileType() == VoiceNoteItem.Type.TASK ||
                dataList.get(pos).getFileType() == VoiceNoteItem.Type.DOUBT ||
                dataList.get(pos).getFileType() == VoiceNoteItem.Type.FAVOUR ||
                dataList.get(pos).getFileType() == VoiceNoteItem.Type.UNFAVOUR ||
                dataList.get(pos).getFileType() == VoiceNoteItem.Type.KEYPOINT;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.noteitem_quick_tag, parent, false);
        return new QuickTagHolder(view);
    }

    private String formatSize(long size) {
        String result;
        long K = 1024;
        long M = K * 1024;
        long G = M * 1024;
        if (size > G) {
            result = (int) (size / G) + "G";
        } else if (size > M) {
            result = (int) (size / M) + "M";
        } else if (size > K) {
            result = (int) (size / K) + "K";
        } else {
            result = (int) size + "B";
        }
        return result;
    }

    @Override
    public void bindViewHolder(List<VoiceNoteItem> dataList, final int pos, RecyclerView.ViewHolder holder, VoiceNoteItemAdapter.Status curStatus) {
        VoiceNoteItem item = dataList.get(pos);
        QuickTagHolder quickTagHolder = (QuickTagHolder) holder;

        // 第一步，先隐藏所有可选元素
        // 编辑框
        quickTagHolder.editText.setVisibility(View.GONE);

        // 拖动按钮
        quickTagHolder.dragButton.setVisibility(View.GONE);

        // 根节点
        quickTagHolder.rootView.setOnClickListener(null);

        // 删除按钮
        quickTagHolder.removeButton.setVisibility(View.GONE);
        // Hiding the button alone would leave the old listener in place, still carrying the
        // position from its earlier bind.
        quickTagHolder.removeButton.setOnClickListener(null);

        // 这样写主要用于onKey事件
        quickTagHolder.editText.setTag(R.id.tag_pos, pos);
        // The key listener reads these tags instead of the bind parameters, so a reused holder
        // sends the row it is currently showing.
        quickTagHolder.editText.setTag(R.id.tag_item, item);

        if (curStatus == VoiceNoteItemAdapter.Status.EDITING) {
            // show et
            quickTagHolder.editText.setVisibility(View.VISIBLE);

            // The watcher left by an earlier EDITING bind is detached; the tag records whether one
            // was set.
            if(quickTagHolder.editText.getTag(R.id.tag_et_focus_watcher) instanceof FocusChangeWatcher){
                quickTagHolder.editText.setOnFocusChangeListener(null);
            }

            quickTagHolder.editText.setFocusable(true);
            quickTagHolder.editText.setFocusableInTouchMode(true);
            // A new watcher is stored under its own tag so the next bind can remove it.
            FocusChangeWatcher focusChangeWatcher = new FocusChangeWatcher(quickTagHolder.editText,listener);
            quickTagHolder.editText.setOnFocusChangeListener(focusChangeWatcher);
            quickTagHolder.editText.setTag(R.id.tag_et_focus_watcher,focusChangeWatcher);

            // Focus is requested only for the row the listener reports as focused, and only after
            // the new watcher is attached.
            if ((listener != null) && (listener.getFocusedPosition() == pos)) {
                quickTagHolder.editText.setFocusable(true);
                quickTagHolder.editText.setFocusableInTouchMode(true);
                quickTagHolder.editText.requestFocus();
                quickTagHolder.editText.requestFocusFromTouch();
            }

            // The click handler reads the position from this tag and forwards the clicked view
            // with it to onItemClick.
            quickTagHolder.rootView.setTag(pos);
            quickTagHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    int itemPos = (int) view.getTag();
                    if (listener != null) {
                        listener.onItemClick(view, itemPos);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (curStatus == VoiceNoteItemAdapter.Status.DRAGING_EDITING) {

            quickTagHolder.dragButton.setVisibility(View.VISIBLE);
            // The holder itself is tagged, so the touch handler can pass it to onDragStart, which
            // receives the holder rather than a position.
            quickTagHolder.dragButton.setTag(quickTagHolder);
            quickTagHolder.dragButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only ACTION_DOWN starts a drag. Returning false leaves the touch for other
                    // handlers. The listener is not cleared in other statuses, but the button is
                    // hidden then.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
                        if (listener != null) {
                            listener.onDragStart(holder);
                        }
                    }

                    return false;
                }
            });

            // 为removal button提供点击删除事件
            quickTagHolder.removeButton.setVisibility(View.VISIBLE);
            // Each DRAGING_EDITING bind overwrites this tag, so a remove click reports the current
            // row.
            quickTagHolder.removeButton.setTag(pos);
            quickTagHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    int itemPos = (int) view.getTag();
                    if (listener != null) {
                        listener.onRemoveClick(itemPos);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Installed in every status. DEL and ENTER key-downs are consumed whether or not the
        // listener is null, and all other keys return false.
        quickTagHolder.editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                int pos = (int) view.getTag(R.id.tag_pos);
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            if (listener != null) {
                                listener.onKeyPressed(VoiceNoteItem.Type.IMAGE, KeyEvent.KEYCODE_DEL, pos);
                            }
                            return true;
                        case KeyEvent.KEYCODE_ENTER:
                            if (listener != null) {
                                listener.onKeyPressed(VoiceNoteItem.Type.IMAGE, KeyEvent.KEYCODE_ENTER, pos);
                            }
                            return true;
                        default:
                            break;
                    }
                }

                return false;
            }
        });

        // A star-icon load still pending from an earlier key-point bind of this holder is
        // cancelled, so it cannot replace the icon set below.
        Glide.clear(quickTagHolder.imageView);
        // Exactly one branch matches each of the five supported types, setting a fixed caption and
        // its icon; the KEYPOINT branch also sets the star drawable directly, so the icon shows
        // while the Glide load runs.
        if (item.getFileType() == VoiceNoteItem.Type.KEYPOINT) {
            quickTagHolder.contentText.setText("此处标记为重点");
            Glide.with(context)
                    .load(R.mipmap.star_icon)
                    .into(quickTagHolder.imageView);
            quickTagHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.star_icon));
        } else if (item.getFileType() == VoiceNoteItem.Type.FAVOUR) {
            quickTagHolder.contentText.setText("此处点赞");
            quickTagHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.thumb_up_icon));
        } else if (item.getFileType() == VoiceNoteItem.Type.UNFAVOUR) {
            quickTagHolder.contentText.setText("此处点踩");
            quickTagHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.thumb_down));
        } else if (item.getFileType() == VoiceNoteItem.Type.DOUBT) {
            quickTagHolder.contentText.setText("此处有疑问");
            quickTagHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.question_icon));
        } else if (item.getFileType() == VoiceNoteItem.Type.TASK) {
            quickTagHolder.contentText.setText("此处有任务");
            quickTagHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.task_icon));
        }
        // The tint is applied after every branch, so each icon is drawn white whatever its source
        // colours.
        quickTagHolder.imageView.setColorFilter(context.getResources().getColor(R.color.white));
        // 屏蔽所有输入
        quickTagHolder.editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                // An empty result discards every insertion, so the field only takes focus and key
                // events.
                return "";
            }
        }});

    }

    public class QuickTagHolder extends RecyclerView.ViewHolder {
        View rootView;
        EditText editText;
        ImageView imageView;
        TextView contentText;
        View dragButton;
        View removeButton;

        /**
         * Views are looked up once here, and each bind reuses these fields.
         */
        public QuickTagHolder(View root) {
            super(root);
            rootView = root.findViewById(R.id.root_view);
            editText = (EditText) root.findViewById(R.id.edit_mode_et);
            imageView = (ImageView) root.findViewById(R.id.image_item);
            contentText = (TextView) root.findViewById(R.id.content_tv);
            dragButton = root.findViewById(R.id.drag_btn);
            removeButton = root.findViewById(R.id.remove_btn);
        }
    }
}
