/*
 * Renders list entries flagged isTeachData as document rows, each showing a thumbnail or file-type
 * icon and a checkbox. isForPosition claims an entry when that flag is true, onCreateViewHolder
 * inflates the row, and onBindViewHolder fills it from the entry's nested data object and wires
 * two taps. Tapping the thumbnail opens a viewer chosen by fileType. Tapping the row reports the
 * toggled selection and the row position to the SelectionListener given at construction. Selection
 * state lives only in the entry's isSeleced key, which this class reads but never writes.
 */
package com.selnevio.recordereditor.syncClass.row;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selnevio.util.ClickThrottle;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.ViewImageActivity;
import com.selnevio.recordereditor.ViewSourceWebActivity;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.syncClass.adapter.RecordAdapter;

import java.util.ArrayList;

public class DocumentRowDelegate implements RowDelegate {

    private Context context;
    /**
     * View type 5; the other row delegates use 1 to 4, so each delegate yields a distinct type.
     */
    public static int viewType = 5;

    private String userId;

    /**
     * Receives selection toggles from row taps; when it is null, tapping the row has no effect.
     */
    private RecordAdapter.SelectionListener selectionCallback;

    public DocumentRowDelegate(Context context, String userId, RecordAdapter.SelectionListener selectionCallback) {
        this.context = context;
        this.userId = userId;
        this.selectionCallback = selectionCallback;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public boolean isForPosition(JSONArray listOfChats, int position) {
        final JSONObject data = listOfChats.getJSONObject(position);
        // containsKey guards the unboxing of getBoolean, so an entry without isTeachData is
        // declined instead of failing.
        return data.containsKey("isTeachData") && data.getBoolean("isTeachData");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new DocumentViewHolder(LayoutInflater.from(context).inflate(R.layout.ease_row_received_document, parent, false));
    }

    @Override
    public void onBindViewHolder(final JSONArray jsonArray, final int position, RecyclerView.ViewHolder holder) {
        JSONObject jsonObject = jsonArray.getJSONObject(position);
        // The row's fields sit under the nested data object, not on the entry itself; when it is
        // absent nothing is bound and the recycled holder keeps its previous content.
        final JSONObject data = jsonObject.getJSONObject("data");
        DocumentViewHolder documentViewHolder = (DocumentViewHolder) holder;
        if (data != null) {
            // fileType 2 is treated as an image: the thumbnail is the file itself, fetched from
            // fileUrl with a custom User-Agent header. Every other type shows a bundled icon
            // chosen by getFileIcon.
            if (data.getIntValue("fileType") == 2){
                GlideUrl glideUrl = new GlideUrl(data.getString("fileUrl"), new LazyHeaders.Builder()
                        .addHeader("User-Agent", "ExampleApp").build());
                Glide.with(context).load(glideUrl).into(documentViewHolder.documentImage);
            }else {
                Glide.with(context).load(getFileIcon(data.getString("fileName"), VoiceNoteItem.Type.getTypeEnum(data.getIntValue("fileType"))))
                        .into(documentViewHolder.documentImage);
            }

            // Both branches set the checkbox because holders are recycled; without the else
            // branch, a reused row could keep another entry's tick.
            if (data.containsKey("isSeleced") && data.getBoolean("isSeleced")) {
                documentViewHolder.checkBox.setChecked(true);
            }else {
                documentViewHolder.checkBox.setChecked(false);
            }

            documentViewHolder.documentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignore rapid repeated taps
                    if (!ClickThrottle.isFastClick()){
                        // Uses the same fileType split as the thumbnail. An image goes to the
                        // image viewer as a one-item list opened at index 0; anything else goes to
                        // the web viewer with url, title and resId extras.
                        if (data.getIntValue("fileType") == 2){
                            ArrayList<String> list = new ArrayList<>();
                            list.add(data.getString("fileUrl"));
                            Intent intent = new Intent(context, ViewImageActivity.class);
                            intent.putStringArrayListExtra("images", list);
                            intent.putExtra("current", 0);
                            context.startActivity(intent);
                        }else {
                            Intent intent = new Intent(context, ViewSourceWebActivity.class);
                            intent.putExtra("url", data.getString("fileUrl"));
                            intent.putExtra("title", data.getString("fileName"));
                            intent.putExtra("resId", data.getString("resId"));
                            context.startActivity(intent);
                        }
                    }
                }
            });

            // The position is stored as a tag at bind time and read back on click, so the callback
            // gets the position this holder was last bound to.
            documentViewHolder.rootView.setTag(position);
            documentViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    // Toggle the current selection state
                    boolean isSelected = true;
                    if (data.containsKey("isSeleced") && data.getBoolean("isSeleced")) {
                        isSelected = false;
                    }
                    if (selectionCallback != null) {
                        selectionCallback.onSelected(isSelected, position);
                    }
                }
            });
        }
    }

    /**
     * Picks a drawable for a non-image entry. A mapped type wins regardless of the file name;
     * otherwise the lowercased text after the last dot decides. For example, "Plan.v2.DOCX" yields
     * "docx" and the word icon, and "notes." yields an empty suffix that falls to cloud_default.
     */
    private int getFileIcon(String fileName, VoiceNoteItem.Type type) {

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

        // Placeholder suffix kept when the name is empty or has no dot; it matches none of the
        // extensions below, so such names get cloud_default.
        String suffixName = "null";
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            suffixName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        }

        if ("doc".equals(suffixName) || "docx".equals(suffixName)) {
            return R.drawable.cloud_word;
        } else if ("txt".equals(suffixName)) {
            return R.drawable.cloud_txt;
        } else if ("pdf".equals(suffixName)) {
            return R.drawable.cloud_pdf;
        } else if ("xls".equals(suffixName) || "xlsx".equals(suffixName)) {
            return R.drawable.cloud_excel;
        } else if ("ppt".equals(suffixName) || "pptx".equals(suffixName)) {
            return R.drawable.cloud_ppt;
        } else if ("jpg".equals(suffixName) || "bmp".equals(suffixName)
                || "gif".equals(suffixName) || "jpeg".equals(suffixName)) {
            return R.drawable.cloud_picture;
        } else if ("mp3".equals(suffixName) || "amr".equals(suffixName)
                || "m4a".equals(suffixName)) {
            return R.drawable.cloud_audio;
        } else if ("mp4".equals(suffixName) || "rmvb".equals(suffixName)
                || "avi".equals(suffixName) || "mov".equals(suffixName)) {
            return R.drawable.cloud_video;
        } else if ("zip".equals(suffixName) || "rar".equals(suffixName)
                || "7z".equals(suffixName)) {
            return R.drawable.cloud_rar;
        } else {
            return R.drawable.cloud_default;
        }
    }


    /**
     * Holds the row's views, looked up once when the layout is inflated so binding does not search
     * the hierarchy again.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView userHead;
        TextView contentText;
        TextView userIdText;
        ImageView documentImage;
        CheckBox checkBox;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            userHead = itemView.findViewById(R.id.iv_userhead);
            contentText = itemView.findViewById(R.id.tv_chatcontent);
            userIdText = itemView.findViewById(R.id.tv_userid);
            documentImage = itemView.findViewById(R.id.document_image);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
