/*
 * Binds a list of scan records, each a map holding a SearchResultInfo under the key resultInfo, to
 * rows showing cover, title, author and ISBN. The adapter keeps the list it was given rather than
 * a copy. In edit mode each row shows a checkbox whose state comes from a set of selected
 * positions; toggleSelection changes that set and redraws, and deleteSelected hands each selected
 * position, highest first, to the removal listener, which performs the actual removal.
 */
package com.elnoren.mobile.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.cache.CachePaths;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.ImageLoader2;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

public class SearchResultAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Map<String, Object>> records;// 用于填充列表的数据
    private boolean editMode = false;// 是否处于编辑模式
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private int itemLayoutRes;// 每个列表项的布局的资源ID
    /**
     * Kept sorted so deleteSelected can always take the highest selected position first.
     */
    private TreeSet<Integer> selectedPositions = new TreeSet<>();

    public interface OnItemRemoveListener {
        void onItemRemove(int position);
    }

    private OnItemRemoveListener removeListener;

    public SearchResultAdapter(Context context, ArrayList<Map<String, Object>> records,
                               int itemLayoutRes) {
        inflater = LayoutInflater.from(context);
        this.records = records;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // Only a fresh row is inflated and has its views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(itemLayoutRes, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.ivCover);
            holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.author = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.year = (TextView) convertView.findViewById(R.id.tvYear);
            holder.selector = (CheckBox) convertView.findViewById(R.id.cbSelector);
            convertView.setTag(holder);
            view = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        bindView(holder, position);
        return view;
    }

    private void bindView(ViewHolder holder, int position) {
        // Guards against an empty list; the map must hold a SearchResultInfo under resultInfo or
        // the cast fails.
        if (records.size() > 0) {
            Map<String, Object> map = records.get(position);
            SearchResultInfo info = (SearchResultInfo) map.get("resultInfo");
            holder.title.setText(info.getTitle());
            holder.author.setText("作者：" + info.getAuthor());
            holder.year.setText("ISBN：" + info.getIsbn());
            // The cover is read only from the local cache keyed by dxid; this method starts no
            // download.
            String coverPath = CachePaths.getResourceCoverPath(info.getDxid());
            Bitmap bitmap = imageLoader.getBitmap(coverPath);
            if (bitmap != null) {
                holder.cover.setImageBitmap(bitmap);
                holder.cover.setBackgroundResource(R.drawable.book_cover_bg);
            } else {
                // Clearing the image keeps a recycled row from still showing the previous item's
                // cover.
                holder.cover.setBackgroundResource(R.drawable.book_loading_cover);
                holder.cover.setImageDrawable(null);
            }
            if (isEditMode()) {// 如果处于编辑模式，则显示选中框
                holder.selector.setVisibility(View.VISIBLE);
                // Selection is stored by list position, so it refers to whatever row sits at that
                // index in the current list.
                if (selectedPositions.contains(position)) {
                    holder.selector.setChecked(true);
                } else {
                    holder.selector.setChecked(false);
                }
            } else {
                holder.selector.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 是否处于批量编辑状态
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 设置是否处于批量编辑状态
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {// 退出后清空上次的选择
            // Leaving edit mode empties the selection so the next edit session starts with nothing
            // checked.
            selectedPositions.clear();
        }
    }

    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        // Redraws so the toggled checkbox shows its new state.
        notifyDataSetChanged();
    }

    public void deleteSelected() {
        if (selectedPositions.isEmpty()) {
            return;
        }
        // 按降序排列，从后往前删
        while (!selectedPositions.isEmpty()) {
            // Taking the highest position first keeps lower pending positions valid while the
            // listener removes items: with 1 and 3 selected, removing 3 first leaves 1 in place,
            // whereas removing 1 first would shift the old 3 to 2.
            int i = selectedPositions.last();
            // With no listener set, the loop only empties the selection and removes nothing.
            if(removeListener != null){
                removeListener.onItemRemove(i);
            }
            selectedPositions.remove(i);
        }
    }

    public boolean isSelectionEmpty() {
        return selectedPositions.isEmpty();
    }

    public final class ViewHolder {
        public ImageView cover;
        public TextView title;// 书名
        public TextView author;// 作者
        public TextView year;// ISBN
        public CheckBox selector;
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener){
        this.removeListener = listener;
    }
}
