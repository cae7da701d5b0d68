/*
 * Binds a list of NoteInfo records to RecyclerView rows showing author, time, title, a
 * whitespace-free abstract, a type badge, counters, avatar and attachment previews.
 * onBindViewHolder first resets the views that only some notes use and then fills them from the
 * note, because holders are recycled between positions. Attachment previews come from the note's
 * JSON objectvalue, parsed into PreviewItem entries that feed up to three image slots and one file
 * row; getFileIcon picks that row's icon and formatFileSize prints its size. A status 1 note gets
 * an upload tap that sets status 4 in the list and in NoteDataManager, rebinds the row and calls
 * UploadService.syncNote.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selnevio.util.ClickThrottle;
import com.selnevio.util.RoundCornerTransform;
import com.selnevio.util.TimeUtils;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.service.UploadService;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteInfoAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Held by reference, not copied: clear() empties the caller's list and the upload tap replaces
     * entries in it in place.
     */
    private List< NoteInfo> noteList;

    /**
     * May be null; row taps are then ignored.
     */
    private ItemClickListener itemClickListener;

    public NoteInfoAdapter(Context context, List noteList, ItemClickListener it) {
        this.context = context;
        this.noteList = noteList;
        this.itemClickListener = it;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout; viewType is not consulted.
        return new NoteViewHolder(LayoutInflater.from(context).inflate(R.layout.note_info_item_layout, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoteInfo item = noteList.get(position);
        NoteViewHolder viewHolder = (NoteViewHolder) holder;
        // The position is stored on the row so a listener that receives only the View can find
        // which note was tapped.
        viewHolder.rootView.setTag(position);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if( itemClickListener!=null ){
                    itemClickListener.onItemClick(view);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // This reset, and the later ones for the gallery and the three image slots, undo state a
        // previous bind may have left on a recycled holder; later branches turn these views back
        // on only for notes that need them.
        viewHolder.uploadProgress.setVisibility(View.GONE);
        viewHolder.statusLayout.setOnClickListener(null);
        viewHolder.sourceLayout.setVisibility(View.GONE);
        viewHolder.userNameView.setText(item.getUsername());
        // When both times are set, updateTime is written second and wins. Only status 2 notes go
        // through TimeUtils.toLocalTime; other notes show the stored string as is.
        if (!TextUtils.isEmpty(item.getCreateTime())) {
            if( item.getStatu()==2 ){
                viewHolder.timeView.setText(TimeUtils.toLocalTime(item.getCreateTime()));
            }
            else {
                viewHolder.timeView.setText(item.getCreateTime());
            }
        }
        if (!TextUtils.isEmpty(item.getUpdateTime())) {
            if( item.getStatu()==2 ) {
                viewHolder.timeView.setText(TimeUtils.toLocalTime(item.getUpdateTime()));
            }
            else{
                viewHolder.timeView.setText(item.getUpdateTime());
            }

        }
        viewHolder.titleView.setText(item.getTitle());
        if (!TextUtils.isEmpty(item.getAbstractText())) {
            // The pattern removes every tab, carriage return, line feed and other whitespace, so
            // "a b" on one line followed by "c" on the next becomes "abc". If nothing is left, the
            // content line is hidden instead of being shown empty.
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(item.getAbstractText());
            String txt = m.replaceAll("").trim();
            viewHolder.contentView.setText(txt);
            if (!TextUtils.isEmpty(txt)) {
                viewHolder.contentView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.contentView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.contentView.setVisibility(View.GONE);
        }
        viewHolder.galleryLayout.setVisibility(View.GONE);
        // noteTypeView gets a badge only for types "1" to "4". For any other value, the text and
        // background are cleared so a recycled holder does not keep the previous note's badge.
        if( "1".equals(item.getNoteType()) ){
            viewHolder.noteTypeView.setText("通");
            viewHolder.noteTypeView.setBackground(context.getResources().getDrawable(R.drawable.small_yellow_circle));
        }
        else if( "2".equals(item.getNoteType()) ){
            viewHolder.noteTypeView.setText("会");
            viewHolder.noteTypeView.setBackground(context.getResources().getDrawable(R.drawable.shape_light_green_corner));
        }
        else if( "3".equals(item.getNoteType()) ){
            viewHolder.noteTypeView.setText("摘");
            viewHolder.noteTypeView.setBackground(context.getResources().getDrawable(R.drawable.small_red_circle));
        }
        else if( "4".equals(item.getNoteType()) ){
            viewHolder.noteTypeView.setText("评");
            viewHolder.noteTypeView.setBackground(context.getResources().getDrawable(R.drawable.small_blue_circle));
        }
        else {
            viewHolder.noteTypeView.setText("");
            viewHolder.noteTypeView.setBackground(null);
        }
        // Status picks the tip: 0 shows a label with getCombinePercent, 1 shows a label and makes
        // statusLayout tappable, 2 hides the tip, 4 shows the progress bar, 5 shows a label and
        // extends the title, and any other value shows an error label.
        if (item.getStatu() == 0) {
            viewHolder.statusTipView.setVisibility(View.VISIBLE);
            viewHolder.statusTipView.setText( "音频合成中("+item.getCombinePercent()+"%)");
        } else if (item.getStatu() == 1) {
            viewHolder.statusTipView.setVisibility(View.VISIBLE);
            viewHolder.statusTipView.setText("点击上传");
            viewHolder.statusTipView.setClickable(true);
            viewHolder.statusLayout.setTag(position);
            viewHolder.statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Taps for which ClickThrottle.isFastClick returns true are dropped.
                    if( !ClickThrottle.isFastClick() ){
                        // The position is read from the tag set at bind time, and the note is
                        // reloaded from NoteDataManager so the status check uses the stored value
                        // rather than the list entry.
                        int position = (int) view.getTag();
                        NoteInfo info = noteList.get(position);
                        NoteDataManager manager = new NoteDataManager(context);
                        NoteInfo newInfo = manager.findNote(info.getNoteId());
                        // status 4: upload already running
                        if( newInfo.getStatu()==4 ){
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        // Status 4 is written to the list and to the store before the sync starts,
                        // so a later tap finds 4 in the store and returns. notifyItemChanged
                        // rebinds the row, which then shows the progress bar and hides the tip.
                        newInfo.setStatu(4);
                        noteList.set(position, newInfo);
                        manager.updateNoteStatus(newInfo.getNoteId(), 4);
                        notifyItemChanged(position);
                        UploadService.syncNote(context, newInfo.getNoteId());
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if( item.getStatu() == 2 ){
            viewHolder.statusTipView.setVisibility(View.GONE);
        }
        else if( item.getStatu() == 4 ){
            viewHolder.uploadProgress.setVisibility(View.VISIBLE);
            viewHolder.statusTipView.setVisibility(View.GONE);
        }
        else if (item.getStatu() == 5) {
            viewHolder.statusTipView.setVisibility(View.VISIBLE);
            viewHolder.statusTipView.setText("录音中");
            // The suffix is appended to the title text already set above; the note's own title
            // field is unchanged.
            viewHolder.titleView.setText(viewHolder.titleView.getText().toString() + "(自动恢复)");
        }
        else {
            viewHolder.statusTipView.setVisibility(View.VISIBLE);
            viewHolder.statusTipView.setText("转换错误");
        }

        for (int i = 0; i < 3; i++) {
            viewHolder.images[i].setVisibility(View.INVISIBLE);
        }
        // A count of zero or less shows a text label instead of a number; the read and comment
        // counts below follow the same rule.
        if( item.getFavoriteNum()>0 ) {
            viewHolder.favourNumView.setText("" + item.getFavoriteNum());
        }
        else {
            viewHolder.favourNumView.setText("点赞");
        }
        if( item.getReadnum()>0 ) {
            viewHolder.viewCountView.setText("" + item.getReadnum());
        }
        else {
            viewHolder.viewCountView.setText("阅读");
        }
        if( item.getCommentNum()>0 ) {
            viewHolder.commentNumView.setText("" + item.getCommentNum());
        }
        else {
            viewHolder.commentNumView.setText("评论");
        }
        // The avatar URL is built from the user id and loaded with fixed User-Agent and Referer
        // headers, then rounded by RoundCornerTransform(context, 2).
        String headimgurl = "http://photo.notes.example/p/" + item.getUserId() + "_50";
        GlideUrl glideUrl = new GlideUrl(headimgurl, new LazyHeaders.Builder().addHeader("User-Agent", "NotesApp").addHeader("Referer", "notes.example").build());
        Glide.with(context).load(glideUrl).bitmapTransform(new RoundCornerTransform(context, 2)).into(viewHolder.avatarView);

        String keyword = item.getObjectvalue();
        if (!TextUtils.isEmpty(keyword)) {
            // fastjson parses objectvalue as a JSON array of PreviewItem. An empty array leaves
            // the gallery and source row hidden by the resets above.
            List<PreviewItem> list = JSONObject.parseArray(keyword, PreviewItem.class);
            if (list.size() > 0) {
                int imageIndex = 0;
                // Only the first four entries are examined. File type 1 entries fill the image
                // slots in order, at most three; any other type rewrites the single source row, so
                // the last non-image entry wins. Example: [image, doc, image, pdf] fills slots 0
                // and 1 and the source row shows the pdf.
                for (int j = 0; j < list.size() && j<4; j++) {
                    if (list.get(j).getFileType() == 1) {
                        viewHolder.galleryLayout.setVisibility(View.VISIBLE);
                        String localUrl = list.get(j).getLocalUrl();
                        String url = list.get(j).getUrl();
                        if( imageIndex<3 ) {
                            // An existing local file is preferred, and the remote url is loaded
                            // otherwise. When localUrl and url are both null, the slot stays
                            // invisible.
                            if (null != localUrl) {
                                viewHolder.images[imageIndex].setVisibility(View.VISIBLE);
                                File file = new File(localUrl);
                                if (file.exists()) {
                                    Glide.with(context).load(file).into(viewHolder.images[imageIndex]);
                                } else {
                                    if (null != url) {
                                        GlideUrl glideUrl1 = new GlideUrl(url, new LazyHeaders.Builder().addHeader("User-Agent", "NotesApp").build());
                                        Glide.with(context).load(glideUrl1).into(viewHolder.images[imageIndex]);
                                    }
                                }
                            } else {
                                if (null != url) {
                                    viewHolder.images[imageIndex].setVisibility(View.VISIBLE);
                                    GlideUrl glideUrl1 = new GlideUrl(url, new LazyHeaders.Builder().addHeader("User-Agent", "NotesApp").build());
                                    Glide.with(context).load(glideUrl1).into(viewHolder.images[imageIndex]);
                                }
                            }
                            // imageIndex advances for each image entry, even when nothing was
                            // loaded into the slot.
                            imageIndex++;
                        }
                    }
                    else {
                        viewHolder.sourceLayout.setVisibility(View.VISIBLE);
                        viewHolder.fileNameView.setText(list.get(j).getTitle());
                        // A size of zero or less hides the size label.
                        if( list.get(j).getFilesize()>0l ){
                            viewHolder.fileSizeView.setVisibility(View.VISIBLE);
                            viewHolder.fileSizeView.setText(formatFileSize(list.get(j).getFilesize()));
                        }
                        else {
                            viewHolder.fileSizeView.setVisibility(View.GONE);
                        }
                        viewHolder.imageItemView.setImageDrawable(context.getResources().getDrawable(getFileIcon(
                                list.get(j).getTitle(),
                                list.get(j).getFileType(),
                                list.get(j).getNoteTypeValue()
                        )));
                    }
                }
            }
        }
    }

    /**
     * Explicit type codes are checked first and return before the name is read; type 9 is further
     * split on noteType, with 1 giving one icon and any other value another. The icon is chosen by
     * file extension only when no code matches.
     */
    private int getFileIcon(String fileName,int type,int noteType){

        if( type==2){
            return R.drawable.cloud_audio;
        }
        else if (type == 3) {
            return R.drawable.cloud_video;
        }
        else if (type == 6) {
            return R.drawable.course_data_link;
        }
        else if (type == 7) {
            return R.drawable.folder;
        }
        else if (type == 8) {
            return R.drawable.cxbj_icon;
        }
        else if (type == 9) {
            if( noteType==1 ){
                return R.drawable.tybj_icon;
            }
            else {
                return R.drawable.lbbj_icon;
            }
        }
        else if (type == 10) {
            return R.drawable.tklj_icon;
        }
        else if (type == 11) {
            return R.drawable.cx_zt;
        }
        else if (type == 12) {
            return R.drawable.cx_ts;
        }
        // The extension is the text after the last dot, lowercased, so "Report.Final.PDF" gives
        // "pdf". A name with no dot gets the "null" sentinel, which matches no branch and falls
        // through to the default icon.
        String suffix = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase() : "null";
        if ("doc".equals(suffix) || "docx".equals(suffix)) {
            return R.drawable.cloud_word;
        } else if ("txt".equals(suffix)) {
            return R.drawable.cloud_txt;
        } else if ("pdf".equals(suffix)) {
            return R.drawable.cloud_pdf;
        } else if ("xls".equals(suffix) || "xlsx".equals(suffix)) {
            return R.drawable.cloud_excel;
        } else if ("ppt".equals(suffix) || "pptx".equals(suffix)) {
            return R.drawable.cloud_ppt;
        } else if ("jpg".equals(suffix) || "bmp".equals(suffix) || "gif".equals(suffix) || "jpeg".equals(suffix)) {
            return R.drawable.cloud_picture;
        } else if ("mp3".equals(suffix) || "amr".equals(suffix) || type == 2 || "m4a".equals(suffix)) {
            return R.drawable.cloud_audio;
        } else if ("mp4".equals(suffix) || "rmvb".equals(suffix) || "avi".equals(suffix)
                || "mov".equals(suffix) || type == 3) {
            return R.drawable.cloud_video;
        } else if ("zip".equals(suffix) || "rar".equals(suffix) || "7z".equals(suffix)) {
            return R.drawable.cloud_rar;
        } else {
            return R.drawable.cloud_default;
        }
    }

    /**
     * Divides by the largest unit the size strictly exceeds and truncates the result: 1024 prints
     * "1024B", 1536 prints "1KB", and 3221225472 prints "3GB".
     */
    private String formatFileSize(long fileSize)
    {
        String displayString = "";
        if (fileSize > (long)1024 * (long)1024 * (long)1024)
        {
            displayString = (int) (fileSize / ((long)1024 * (long)1024 * (long)1024)) + "GB";
        } else if (fileSize > (long)1024 * (long)1024)
        {
            displayString = (int) (fileSize / ((long)1024 * (long)1024)) + "MB";
        } else if (fileSize > (long)1024)
        {
            displayString = (int) (fileSize / ((long)1024)) + "KB";
        } else
        {
            displayString = (int) fileSize + "B";
        }
        return displayString;
    }


    @Override
    public int getItemCount() {
        return noteList.size();
    }

    /** Empties the list shown (the search screen's reset). */
    public void clear() {
        noteList.clear();
        // The whole list is gone, so every row is redrawn rather than notifying single positions.
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated row; onBindViewHolder reuses these references for
     * whichever note the holder is bound to later.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView userNameView;
        TextView contentView;
        TextView noteTypeView;

        TextView viewCountView;
        TextView favourNumView;
        TextView commentNumView;

        TextView statusTipView;
        ImageView avatarView;
        ProgressBar uploadProgress;


        ImageView imageItemView;
        TextView fileNameView;
        TextView fileSizeView;

        View galleryLayout;
        View statusLayout;
        View rootView;
        View sourceLayout;
        /**
         * Three slots match image_1 to image_3, and the bind loop never fills more than three.
         */
        ImageView[] images = new ImageView[3];

        public NoteViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            galleryLayout = itemView.findViewById(R.id.gallery_layout);
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            images[0] = (ImageView) itemView.findViewById(R.id.image_1);
            images[1] = (ImageView) itemView.findViewById(R.id.image_2);
            images[2] = (ImageView) itemView.findViewById(R.id.image_3);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            contentView = (TextView) itemView.findViewById(R.id.content_tv);
            statusTipView = (TextView) itemView.findViewById(R.id.statu_tip_txt);
            imageItemView = (ImageView) itemView.findViewById(R.id.image_item);
            fileNameView = (TextView) itemView.findViewById(R.id.file_name_tv);
            fileSizeView = (TextView) itemView.findViewById(R.id.file_size_tv);
            sourceLayout = itemView.findViewById(R.id.source_layout);
            viewCountView = (TextView) itemView.findViewById(R.id.view_count_tv);
            favourNumView = (TextView) itemView.findViewById(R.id.favour_num_tv);
            commentNumView = (TextView) itemView.findViewById(R.id.comment_num_tv);
            statusLayout = itemView.findViewById(R.id.statu_layout);
            noteTypeView = (TextView) itemView.findViewById(R.id.note_type_txt);
            uploadProgress = (ProgressBar) itemView.findViewById(R.id.upload_progress);

        }
    }


    /**
     * Receives the tapped row view, whose tag holds the adapter position.
     */
    public interface ItemClickListener{
        public void onItemClick(View view);
    }
}
