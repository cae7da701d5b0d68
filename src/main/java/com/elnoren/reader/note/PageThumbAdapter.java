/*
 * Backs a list of page thumbnails with annotation counts, where each item is a map for one page.
 * getView reuses row views through a holder kept in the tag, colors them for night or day
 * according to nightMode, and builds a label from the page type and page number. It shows the
 * "bitmap" thumbnail or hides the image, then joins the per-type annotation counts into one
 * summary line. The per-page annotation lists are loaded into shared fields on each call, so those
 * fields only ever hold the last row bound.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.util.List;
import java.util.Map;

public class PageThumbAdapter extends BaseAdapter {
    private Context		context;
    private List<Map<String, Object> >    pages;
    /**
     * Scratch fields overwritten in each getView from the current page map; only getView reads
     * them.
     */
    private List<Map<String, Object> >    lines, liberalLines, highlights, notes, links;
    private LayoutInflater inflater;
    /**
     * Row layout resource id chosen by the caller, inflated for each new row.
     */
    private int			itemLayoutRez;

    public final class ThumbHolder {
        public ImageView thumbnail;// 缩略图
        public TextView	pageNumText; // 页码
        public TextView noteTypesText; // 批注类型统计	
    }
    /**
     * 1 selects night colors and any other value selects day colors; getView reads it for every
     * row, so it affects rows bound after setNightMode.
     */
    private int nightMode = 0;

    public PageThumbAdapter(Context context, List<Map<String, Object> > pages,
                            int itemLayoutRez) {
        this.context = context;
        this.pages = pages;
        inflater = LayoutInflater.from(context);
        this.itemLayoutRez = itemLayoutRez;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a reused row whose holder was stored by setTag below.
        ThumbHolder holder = null;
        if (convertView == null) {
            holder = new ThumbHolder();
            convertView = inflater.inflate(itemLayoutRez, null);
            holder.thumbnail = (ImageView) convertView.findViewById(ResourceUtil.getResId(context,"id","note_iv_thumbnail"));
            holder.pageNumText = (TextView) convertView.findViewById(ResourceUtil.getResId(context,"id","note_tv_pageNum"));
            holder.noteTypesText = (TextView) convertView.findViewById(ResourceUtil.getResId(context,"id","note_tv_noteTypes"));
            convertView.setTag(holder);
        } else {
            holder = (ThumbHolder) convertView.getTag();
        }
        // Both branches set all three styles, so a reused row never keeps the other mode's look.
        if(nightMode==1){
            int drawable = context.getResources().getColor(ResourceUtil.getResId(context,"color","night_mode_text_color"));
            holder.pageNumText.setTextColor(drawable);// 设置页码颜色
            holder.noteTypesText.setTextColor(drawable); // 设置标注类型统计颜色
            holder.thumbnail.setBackgroundResource(ResourceUtil.getResId(context,"drawable","book_widget_cover_bg_night"));	
        }else{
            int drawable1 = context.getResources().getColor(ResourceUtil.getResId(context,"color","read_set_text_color"));
            holder.pageNumText.setTextColor(drawable1);// 设置页码颜色
            holder.noteTypesText.setTextColor(drawable1); // 设置标注类型统计颜色
            holder.thumbnail.setBackgroundResource(ResourceUtil.getResId(context,"drawable","book_widget_cover_bg"));
        }
        // 初始化页码
        String pageNumText =  (String)pages.get(position).get("pageNum");
        // 获取页面类型
        int pageType = (Integer)pages.get(position).get("pageType");
        // pageType must be an Integer in the map, because unboxing a missing one throws.
        String pageTypeStr = "";
        // Types 1 to 9 map to fixed Chinese page-type labels, and any other value leaves an empty
        // prefix. For example, type 6 with pageNum "12" gives the body-page label followed by
        // "第12页：".
        switch(pageType) {
            case 1:
                pageTypeStr = "封面页";
                break;
            case 2:
                pageTypeStr = "书名页";
                break;
            case 3:
                pageTypeStr = "版权页";
                break;
            case 4:
                pageTypeStr = "前言页";
                break;
            case 5:
                pageTypeStr = "目录页";
                break;
            case 6:
                pageTypeStr = "正文页";
                break;
            case 7:
                pageTypeStr = "插页";
                break;
            case 8:
                pageTypeStr = "附录页";
                break;
            case 9:
                pageTypeStr = "封底页";
                break;
            default:
                pageTypeStr = "";
                break;
        }
        // Without a page number the label is cleared, so a reused row does not keep its old text.
        if (pageNumText != null) {
            holder.pageNumText.setText(pageTypeStr + "第" + pageNumText + "页：");
        } else {
            holder.pageNumText.setText("");
        }
        // 初始化缩略图、批注类型
        Map<String, Object> evList = pages.get(position);
        // 获取该页的各类批注数据
        lines = (List<Map<String, Object>>) evList.get("lines");
        liberalLines = (List<Map<String, Object>>) evList.get("liberalLs");
        highlights = (List<Map<String, Object>>) evList.get("highLts");
        notes = (List<Map<String, Object>>) evList.get("notes");
        links = (List<Map<String, Object>>) evList.get("links");
        // 初始化缩略图
        Bitmap pageBitMap = (Bitmap) evList.get("bitmap");
        // Visibility is set in both branches, so a reused row does not keep the state from an
        // earlier page.
        if(pageBitMap != null){
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setImageBitmap(pageBitMap);
        }else{
            // 无缩略图是隐藏
            holder.thumbnail.setVisibility(View.GONE);
        }

        // 初始化标注类型
        String noteTypes = "";
        // Counts are appended in a fixed order (lines, free lines, highlights, links, then notes),
        // skipping null or empty lists. For example, 2 lines and 1 note give "直线（2）  批注（1）", and a
        // page with none gives an empty summary.
        if(lines != null && lines.size()>0){
            noteTypes = noteTypes + String.format("直线（%d）  ", lines.size());
        }
        if(liberalLines != null && liberalLines.size()>0){
            noteTypes = noteTypes + String.format("自由线（%d）  ", liberalLines.size());
        }

        if(highlights !=null && highlights.size()>0){
            noteTypes = noteTypes + String.format("高亮线（%d）  ", highlights.size());
        }
        if(links != null && links.size() > 0){
            noteTypes = noteTypes + String.format("超链接（%d）", links.size());
        }
        if(notes != null && notes.size()>0){
            noteTypes = noteTypes + String.format("批注（%d）", notes.size());
        }

        // 显示标注统计信息
        holder.noteTypesText.setText(noteTypes);
        return convertView;
    }
    /**
     * Only stores the mode; rows already on screen change when the list rebinds them.
     */
    public void setNightMode(int i){
        this.nightMode=i;
    }
}
