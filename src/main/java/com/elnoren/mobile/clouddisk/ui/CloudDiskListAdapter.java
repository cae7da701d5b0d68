/*
 * Renders a cloud-disk folder listing or search result, choosing each row's type from the item,
 * the current account and the parent folder, and binds folders and files with optional selection
 * and keyword highlighting. getItemViewType returns odd constants for files and even ones for
 * folders. onCreateViewHolder uses only that split to pick a layout, and onBindViewHolder
 * dispatches by holder class, so the finer types serve only to keep separate recycling pools.
 * Setters fill the state that binding reads (select and search mode, keyword, suffix filter,
 * filter type, read-only flag, parent folder, listener) and don't notify, so a change shows only
 * on rows bound afterwards.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils2;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class CloudDiskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_FOLDER and TYPE_FILE share values with TYPE_FOLDER_PLAIN and TYPE_FILE_PLAIN.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;

    /**
     * Folder types are all even and file types all odd; onCreateViewHolder lists the folder values
     * one by one, so a new folder type must be added there or it gets the file layout.
     */
    public static final int TYPE_FOLDER_PLAIN = 0;
    public static final int TYPE_FOLDER_ROOT = 2;
    public static final int TYPE_FOLDER_SHARED = 4;
    public static final int TYPE_FOLDER_OWNED = 6;
    public static final int TYPE_FOLDER_LOCKED = 8;
    public static final int TYPE_FOLDER_EXTERNAL = 10;

    public static final int TYPE_FILE_PLAIN = 1;
    public static final int TYPE_FILE_SHARED = 3;
    public static final int TYPE_FILE_LOCKED = 5;

    private Context context;
    private LayoutInflater inflater;
    private List<CloudDiskFile1> files;
    /**
     * An empty list allows every suffix; see matchesSuffix.
     */
    private List<String> suffixFilter = new ArrayList<>();
    private boolean readOnly = false;
    /**
     * Only 1 turns on select mode; any other value hides the checkboxes.
     */
    private int selectMode;
    /**
     * Compared with CloudFragment.SEARCH_MODE to show parent-folder labels on files and to
     * highlight keywords.
     */
    private int searchMode;
    private ItemActionListener itemActionListener;
    /**
     * Read only in search mode; an empty keyword turns highlighting off.
     */
    private String keyword;
    /**
     * Null means the top level, which getItemViewType treats differently from a set parent.
     */
    private CloudDiskFile1 parentFolder;
    /**
     * 0 lets folders be checked in select mode; setFolderEnable also writes it.
     */
    private int filterType;

    public CloudDiskListAdapter(Context context, List<CloudDiskFile1> files) {
        this.context = context;
        this.files = files;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example for a file when not read-only: inside a shared read-write parent it gets
        // TYPE_FILE_LOCKED (5); elsewhere it gets 1 when its puid equals the current account's,
        // else TYPE_FILE_SHARED (3). Read-only mode gives only the plain types 1 and 0.
        int viewType = TYPE_FILE_PLAIN;
        CloudDiskFile1 file = files.get(position);
        if (file.isIsfile()) {
            if (readOnly) {
                viewType = TYPE_FILE_PLAIN;
            } else {
                // files inside a shared read-write folder
                if (null != parentFolder && CloudDiskFileUtils.isSharedRwFolder(parentFolder)) {
                    viewType = TYPE_FILE_LOCKED;
                } else {
                    // This owner check reads the current account on every non-read-only lookup of
                    // a file outside a shared read-write parent.
                    boolean owner = StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getPuid());
                    if (owner) {
                        viewType = TYPE_FILE_PLAIN;
                    } else {
                        viewType = TYPE_FILE_SHARED;
                    }
                }
            }
        } else {
            if (readOnly) {
                viewType = TYPE_FOLDER_PLAIN;
            } else {
                // shared read-write folders, or folders inside one
                if (CloudDiskFileUtils.isSharedRwFolder(file) || (null != parentFolder && CloudDiskFileUtils.isSharedRwFolder(parentFolder))) {
                    if (null == parentFolder) {
                        viewType = CloudDiskFileUtils.isOwnedSharedRwFolder(file) ? TYPE_FOLDER_SHARED : TYPE_FOLDER_OWNED;
                    } else {
                        viewType = TYPE_FOLDER_EXTERNAL;
                    }
                } else {
                    // Remaining folders: one owned by the current account gives 8 at top level and
                    // 0 deeper; one owned by someone else gives 2 at any depth.
                    boolean root = StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getPuid());
                    if (root) {
                        if (null == parentFolder) {
                            viewType = TYPE_FOLDER_LOCKED;
                        } else {
                            viewType = TYPE_FOLDER_PLAIN;
                        }
                    } else {
                        viewType = TYPE_FOLDER_ROOT;
                    }
                }
            }
        }
        return viewType;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The six even folder types share item_cloud_folder; every other value, including the
        // three file types, gets item_cloud_file.
        if (viewType == TYPE_FOLDER_PLAIN || viewType == TYPE_FOLDER_ROOT || viewType == TYPE_FOLDER_SHARED ||
                viewType == TYPE_FOLDER_OWNED || viewType == TYPE_FOLDER_LOCKED || viewType == TYPE_FOLDER_EXTERNAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_folder, parent, false);
            holder = new ListFolderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
            holder = new ListFileViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ListFolderViewHolder) {
            ListFolderViewHolder folderHolder = (ListFolderViewHolder) holder;
            bindFolderItem(folderHolder, getItem(position));
        } else {
            ListFileViewHolder fileHolder = (ListFileViewHolder) holder;
            bindFileItem(fileHolder, getItem(position));
        }
    }

    public CloudDiskFile1 getItem(int position) {
        return files.get(position);
    }

    private void bindFileItem(final ListFileViewHolder holder, final CloudDiskFile1 file) {
        // Clears a listener from a recycled holder first, so setChecked below can't report a
        // change for the previous item.
        holder.checkBox.setOnCheckedChangeListener(null);

        // Returning true consumes the long press so no ordinary click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemLongClick(file);
                }
                return true;
            }
        });

        // select mode
        if (selectMode == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (null != itemActionListener) {
                boolean checked = itemActionListener.isItemChecked(file);
                // Disallowed files get a disabled, unchecked box with a different drawable and no
                // listener; allowed ones mirror isItemChecked.
                boolean allowed = isSuffixAllowed(file);
                if (allowed) {
                    holder.checkBox.setEnabled(true);
                    // The saved state is applied before the new listener is attached, so restoring
                    // it reports nothing.
                    holder.checkBox.setChecked(checked);
                    holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            itemActionListener.onItemChecked(isChecked, file);
                        }
                    });
                } else {
                    holder.checkBox.setEnabled(false);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
                    holder.checkBox.setOnCheckedChangeListener(null);
                }
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.nameView.setText(file.getName());
        try {
            // size is a string; a non-numeric value throws and the catch hides sizeView.
            String sizeStr = FileSizeFormatter.format(Double.parseDouble(file.getSize()));
            // An empty formatted string also hides the size.
            if (!StringUtils.isEmpty(sizeStr)) {
                holder.sizeView.setText(sizeStr);
                holder.sizeView.setVisibility(View.VISIBLE);
            } else {
                holder.sizeView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.sizeView.setVisibility(View.GONE);
        }

        // Extras run after the plain name is set because search mode may replace it with a
        // highlighted version.
        bindFileExtras(holder, file);
        bindThumbnail(holder, file);
    }

    private void bindFileExtras(ListFileViewHolder holder, final CloudDiskFile1 file) {
        // search results show the parent folder
        if (searchMode == CloudFragment.SEARCH_MODE) {
            holder.folderView.setVisibility(View.VISIBLE);
            if (null != file.getParentFolder()) {
                holder.folderView.setText(file.getParentFolder().getName());
                // A parent with this fixed name is grayed and not clickable; any other parent is
                // blue, and a click passes it to onParentClick.
                if (StringUtils.isEqual("\u6839\u76ee\u5f55", file.getParentFolder().getName())) {
                    holder.folderView.setTextColor(context.getResources().getColor(R.color.gray_999999));
                    holder.folderView.setOnClickListener(null);
                } else {
                    holder.folderView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                    holder.folderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (null != itemActionListener) {
                                itemActionListener.onParentClick(file.getParentFolder());
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
            SpannableString spannableString = new SpannableString(file.getName());
            // contains is case-sensitive, so only a name holding the keyword in the same case is
            // highlighted, though every case-insensitive occurrence in that name is then colored.
            if (!StringUtils.isEmpty(keyword) && file.getName().contains(keyword)) {
                SpannableString ss = highlightKeyword(file.getName(), keyword, spannableString);
                holder.nameView.setText(ss);
            }
        } else {
            holder.folderView.setVisibility(View.GONE);
        }
    }

    private void bindThumbnail(ListFileViewHolder holder, CloudDiskFile1 file) {
        // The type icon serves as both placeholder and error image; only images and videos with a
        // thumbnail get an address, built by fillOriginPlaceholder with 100, 100 and 50, and
        // everything else passes an empty one.
        int iconResId = CloudDiskFileUtils2.getIconResId(context, file);
        String url = file.getThumbnail();
        String httpUrl = "";
        if (CloudDiskFileUtils.isImage(file) || CloudDiskFileUtils.isVideo(file)) {
            if (!StringUtils.isEmpty(url)) {
                httpUrl = CloudDiskFileUtils.fillOriginPlaceholder(url, 100, 100, 50);
            }
        }
        ActivityUtils.loadImage(context, httpUrl, holder.iconView, iconResId, iconResId);
    }

    /**
     * Folders are never allowed. With no suffix, the part after the last dot is used: 'a.tar.gz'
     * gives 'gz', and a name without a dot gives the whole name because lastIndexOf returns -1 and
     * substring then starts at 0.
     */
    public boolean isSuffixAllowed(CloudDiskFile1 item) {
        if (!item.isIsfile()) {
            return false;
        }
        boolean bAllowed = false;
        String suffix = item.getSuffix();
        String fileName = item.getName();
        if (StringUtils.isEmpty(suffix)) {
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }
        bAllowed = matchesSuffix(suffix);
        return bAllowed;
    }

    private boolean matchesSuffix(String suffixName) {
        // Comparison ignores case, so 'PDF' passes a filter of 'pdf'; the loop stops at the first
        // match.
        if (!suffixFilter.isEmpty()) {
            boolean bMatched = false;
            for (String suffix : suffixFilter) {
                if (StringUtils.equalsIgnoreCase(suffixName, suffix)) {
                    bMatched = true;
                    break;
                }
            }
            return bMatched;
        }
        return true;
    }

    /**
     * Colors every match found by findKeywordPositions with one fixed color span as long as the
     * keyword without spaces. Example: 'Report report' with keyword 'report' gives positions 0 and
     * 7, each colored for 6 characters.
     */
    private SpannableString highlightKeyword(String intent, String st, SpannableString ss) {
        if (intent == null) {
            intent = "";
        }
        if (StringUtils.isEmpty(st)) return ss;
        List<Integer> idxList = new ArrayList<>();
        findKeywordPositions(intent, st, 0, idxList);
        for (Integer idx : idxList) {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), idx, idx + st.replaceAll(" ", "").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Searches the upper-cased text from one past the previous hit, so overlapping matches count:
     * 'aaa' with key 'aa' gives 0 and 1. Each hit adds one recursive call, and the search stops
     * when nothing more is found or a hit lands on the last character.
     */
    private static List<Integer> findKeywordPositions(String data, String key, int start, List<Integer> positions) {
        // Spaces are stripped from the key, and the highlight covers the key without them.
        key = key.replaceAll(" ", "").toUpperCase();
        String upperData = data.toUpperCase();
        int index = upperData.indexOf(key, start);
        if (index >= 0) {
            positions.add(index);
        } else {
            return positions;
        }
        if (index != data.length() - 1) {
            return findKeywordPositions(upperData, key, index + 1, positions);
        }

        return positions;
    }

    private void bindFolderItem(ListFolderViewHolder holder, final CloudDiskFile1 file) {
        // Uses the same listener clearing and consuming long press as file rows.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemLongClick(file);
                }
                return true;
            }
        });
        // select mode
        if (selectMode == 1) {
            // A folder gets a live checkbox only when folders are enabled (filterType 0) and
            // neither the parent nor the folder itself is a shared read-write folder.
            if(filterType == 0 && !CloudDiskFileUtils.isSharedRwFolder(parentFolder)
                    && !CloudDiskFileUtils.isSharedRwFolderType(file)) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (null != itemActionListener) {
                    // As for files, the state is set before the listener is attached, so binding
                    // reports no change.
                    boolean checked = itemActionListener.isItemChecked(file);
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(checked);
                    holder.checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            itemActionListener.onItemChecked(isChecked, file);
                        }
                    });
                }
            }else {
                // Non-selectable folders get a visible, disabled, unchecked box with a different drawable.
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setEnabled(false);
                holder.checkBox.setChecked(false);
                holder.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.nameView.setText(file.getName());
        // Folder names are highlighted under the same case rules as file names.
        if (searchMode == CloudFragment.SEARCH_MODE) {
            SpannableString spannableString = new SpannableString(file.getName());
            if (!StringUtils.isEmpty(keyword) && file.getName().contains(keyword)) {
                SpannableString ss = highlightKeyword(file.getName(), keyword, spannableString);
                holder.nameView.setText(ss);
            }
        }
        if (StringUtils.isEqual(CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), file.getRestype())) {
            holder.iconView.setImageResource(R.drawable.ic_cloud_share_folder);
            // The subtitle is hidden first so a recycled row can't keep another folder's code; it
            // reappears only when the share info carries a non-blank invite code, shown after a
            // fixed label.
            holder.subtitleView.setVisibility(View.GONE);
            if (file.getShareInfo() != null && file.getShareInfo().getRw() != null && !StringUtils.isBlank(file.getShareInfo().getRw().getInviteCode())) {
                holder.subtitleView.setText("\u9080\u8bf7\u7801\uff1a" + file.getShareInfo().getRw().getInviteCode());
                holder.subtitleView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.subtitleView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.ic_folder_private);
        }
    }

    /**
     * Stores the caller's list itself; it must not be null, since matchesSuffix calls isEmpty on
     * it.
     */
    public void setSuffixFilter(List<String> suffixFilter) {
        this.suffixFilter = suffixFilter;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /** folderEnable 1 lets folders be picked in select mode (filterType 0); 0 offers files only. */
    public void setFolderEnable(int folderEnable) {
        this.filterType = folderEnable == 1 ? 0 : 1;
    }

    public void setReadOnly(boolean readOnly){
        this.readOnly = readOnly;
    }

    /**
     * A null parent means the top level, which changes the types getItemViewType picks for files
     * and folders.
     */
    public void setParentFolder(CloudDiskFile1 parentFolder) {
        this.parentFolder = parentFolder;
    }

    /**
     * isItemChecked gives checkbox state at bind time, onItemChecked reports user toggles, and
     * onParentClick receives the parent folder from a search-result label.
     */
    public interface ItemActionListener {
        void onItemLongClick(CloudDiskFile1 file);

        void onItemChecked(boolean isChecked, CloudDiskFile1 file);

        void onParentClick(CloudDiskFile1 file);

        boolean isItemChecked(CloudDiskFile1 file);
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The cast requires iv_icon in item_cloud_file to be a RoundedImageView.
     */
    private class ListFileViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RoundedImageView iconView;
        TextView nameView;
        CheckBox checkBox;
        TextView folderView;
        TextView sizeView;

        public ListFileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            folderView = (TextView) itemView.findViewById(R.id.tv_folder);
        }
    }

    private class ListFolderViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView iconView;
        TextView nameView;
        CheckBox checkBox;
        TextView countView;
        TextView subtitleView;

        public ListFolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
            checkBox = itemView.findViewById(R.id.cb_selector);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
