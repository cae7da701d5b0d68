/*
 * Maps one RecyclerView over up to four caller-owned lists: the folder's own resources come first,
 * and when headerPlaceholders is not empty a tab-bar row follows, then the rows of the selected
 * tab. getItem and getItemViewType turn a position into that layout, and onBindViewHolder fills
 * code-built rows from resources, shared data or talents. Clicks go to one AdapterListener; a tab
 * change is handed to it, which reloads and notifies, or else the adapter notifies itself. from
 * switches the own rows into search behaviour.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.ui.ResourceListAdapter2;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.util.ActivityUtils;

import java.util.List;

/**
 * The rows of a resource folder page (ResourceListFragment), in this order: the folder's own
 * resources, then, when a placeholder is given, a tab bar (recommended / shared data / talents)
 * followed by the rows of the selected tab.
 * <p>
 * View types, which the page's swipe menus and clicks read: a folder 29 (30 when stuck on top),
 * an app entry 416 (448 on top), any other resource 672 (704 on top); in search mode and for
 * recommended resources 2048 (no swipe menu); shared data 4096, a talent 8192 and the tab bar 1.
 */
public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only type that gets a TabBarHolder; every other type uses a RowHolder.
     */
    public static final int TYPE_TAB_BAR = 1;
    public static final int TYPE_FOLDER = 29;
    public static final int TYPE_FOLDER_TOP = 30;
    public static final int TYPE_APP = 416;
    public static final int TYPE_APP_TOP = 448;
    public static final int TYPE_RESOURCE = 672;
    public static final int TYPE_RESOURCE_TOP = 704;
    public static final int TYPE_PLAIN_RESOURCE = 2048;
    public static final int TYPE_SHARED_DATA = 4096;
    public static final int TYPE_TALENT = 8192;

    public static final int TAB_RECOMMEND = 0;
    public static final int TAB_SHARED_DATA = 1;
    public static final int TAB_TALENT = 2;

    /**
     * Catalogue id that makes an own row a folder type and keeps its category tag off.
     */
    private static final String CATA_FOLDER = "100000017";
    /**
     * Catalogue id that makes an own row an app type.
     */
    private static final String CATA_APP = "100000001";
    /**
     * The only value of from that is checked; any other value gives the normal folder-page
     * behaviour.
     */
    private static final int FROM_SEARCH = 1;

    private final Context context;
    private final List<Resource> resources;
    /**
     * Only its emptiness and its first element are used: non-empty turns on the tab bar, and
     * element 0 stands as the tab bar's item.
     */
    private final List<String> headerPlaceholders;
    private final List<Resource> recommendResources;
    private final List<SharedData> sharedDataList;
    private final List<TalentData> talents;

    private int from;
    /**
     * Starts on the recommended tab; changed only by selectTab.
     */
    private int selectedTab = TAB_RECOMMEND;
    private AdapterListener adapterListener;

    /**
     * The lists are the page's own; it clears and refills them in place and then notifies.
     */
    public ResourceAdapter(Context context, List<Resource> resources, List<String> headerPlaceholders,
                           List<Resource> recommendResources, List<SharedData> sharedDataList, List<TalentData> talents) {
        this.context = context;
        this.resources = resources;
        this.headerPlaceholders = headerPlaceholders;
        this.recommendResources = recommendResources;
        this.sharedDataList = sharedDataList;
        this.talents = talents;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    private boolean hasTabs() {
        return !headerPlaceholders.isEmpty();
    }

    /**
     * Example: on the talent tab with 4 talents this gives 4, whatever the other two lists hold.
     */
    private int tabItemCount() {
        if (selectedTab == TAB_SHARED_DATA) {
            return sharedDataList.size();
        } else if (selectedTab == TAB_TALENT) {
            return talents.size();
        }
        return recommendResources.size();
    }

    @Override
    public int getItemCount() {
        // Example: 3 own resources, tabs on and 5 shared data items selected give 3 + 1 + 5 = 9
        // rows.
        int count = resources.size();
        if (hasTabs()) {
            count += 1 + tabItemCount();
        }
        return count;
    }

    /**
     * The resource, SharedData or TalentData of the row; the tab bar's placeholder for the tab bar.
     */
    public Object getItem(int position) {
        // Positions below the own list's size are own resources; the next position is the tab bar,
        // and the rest index the selected tab's list. Continuing the example, position 3 is the
        // placeholder and position 4 is shared data item 0.
        if (position < resources.size()) {
            return resources.get(position);
        }
        int index = position - resources.size();
        if (index == 0) {
            // Without tabs this line is never reached for a valid position, since the count then
            // covers only own rows.
            return headerPlaceholders.get(0);
        }
        index--;
        if (selectedTab == TAB_SHARED_DATA) {
            return sharedDataList.get(index);
        } else if (selectedTab == TAB_TALENT) {
            return talents.get(index);
        }
        return recommendResources.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position gets 0, which matches no type constant, instead of throwing.
        if (position < 0 || position >= getItemCount()) {
            return 0;
        }
        Object item = getItem(position);
        if (position < resources.size()) {
            Resource resource = (Resource) item;
            // In search mode every own row is plain, whatever its catalogue or pin state.
            if (from == FROM_SEARCH) {
                return TYPE_PLAIN_RESOURCE;
            }
            // Only a topsign of 1 picks the stuck-on-top variant.
            boolean top = resource.getTopsign() == 1;
            if (CATA_FOLDER.equals(resource.getCataid())) {
                return top ? TYPE_FOLDER_TOP : TYPE_FOLDER;
            } else if (CATA_APP.equals(resource.getCataid())) {
                return top ? TYPE_APP_TOP : TYPE_APP;
            }
            return top ? TYPE_RESOURCE_TOP : TYPE_RESOURCE;
        }
        if (item instanceof SharedData) {
            return TYPE_SHARED_DATA;
        } else if (item instanceof TalentData) {
            return TYPE_TALENT;
        } else if (item instanceof Resource) {
            return TYPE_PLAIN_RESOURCE;
        }
        // Reached only by the tab bar's placeholder item.
        return TYPE_TAB_BAR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TAB_BAR) {
            return new TabBarHolder(context);
        }
        return new RowHolder(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        // The holder is tested before the item, because the tab bar's item is a placeholder
        // string.
        if (holder instanceof TabBarHolder) {
            ((TabBarHolder) holder).bind();
        } else if (item instanceof Resource) {
            // Rows past the folder's own list are recommended ones, which changes the subtitle,
            // the tag and the action.
            bindResource((RowHolder) holder, (Resource) item, position >= resources.size());
        } else if (item instanceof SharedData) {
            bindSharedData((RowHolder) holder, (SharedData) item);
        } else if (item instanceof TalentData) {
            bindTalent((RowHolder) holder, (TalentData) item);
        }
    }

    private void bindResource(RowHolder holder, final Resource resource, boolean recommended) {
        holder.reset();
        Object contents = resource.getContents();
        // The data name is the default title; content types below may replace it.
        String title = resource.getDataName();
        String subtitle = "";
        if (contents instanceof AppInfo) {
            AppInfo app = (AppInfo) contents;
            title = app.getName();
            subtitle = app.getAuthor();
            // The logo is loaded as a 100 by 100 sized image, with the default icon as
            // placeholder.
            ActivityUtils.loadImage(context, ActivityUtils.getSizedImageUrl(app.getLogoUrl(), 100, 100, 1),
                    holder.icon, R.drawable.ic_resource_default);
        } else if (contents instanceof FolderInfo) {
            title = ((FolderInfo) contents).getFolderName();
            holder.icon.setImageResource(R.drawable.ic_folder_private);
        } else if (contents instanceof RssChannelInfo) {
            title = ((RssChannelInfo) contents).getChannel();
        } else if (contents != null && title == null) { // a web page, video, topic... its content gives the title
            title = ResourceListAdapter2.titleOf(contents, resource);
        }
        holder.title.setText(title);
        if (recommended && adapterListener != null) {
            // Asks the listener on every bind; without a listener the app author or an empty
            // subtitle stays.
            subtitle = adapterListener.getSubscribeCount(resource) + "人订阅";
        }
        holder.subtitle.setText(subtitle == null ? "" : subtitle);
        // Recommended rows never show the stick tag; a pinned recommended row falls through to the
        // category tag instead.
        if (resource.getTopsign() == 1 && !recommended) {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(R.string.common_stick);
        } else if (!CATA_FOLDER.equals(resource.getCataid()) && resource.getCataName() != null) {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(resource.getCataName());
            holder.tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterListener != null) {
                        adapterListener.onTagClick(resource);
                    }
                }
            });
        }
        // Exactly one of three behaviours: recommended rows get a save button, search hits an
        // open-folder button and long-press delete, and normal own rows long-press batch edit.
        if (recommended) {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText("收藏");
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterListener != null) {
                        adapterListener.onSaveToFolder(resource);
                    }
                }
            });
        } else if (from == FROM_SEARCH) {
            // A search hit can be opened in its folder or deleted from its row.
            if (resource.getParent() != null) {
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setText("所在文件夹");
                holder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapterListener != null) {
                            adapterListener.onOpenFolder(resource.getParent());
                        }
                    }
                });
            }
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (adapterListener != null) {
                        adapterListener.onDelete(resource);
                    }
                    // Returning true consumes the long press so no click follows.
                    return true;
                }
            });
        } else {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (adapterListener != null) {
                        adapterListener.onBatchEdit(resource);
                    }
                    return true;
                }
            });
        }
    }

    private void bindSharedData(RowHolder holder, SharedData data) {
        holder.reset();
        holder.title.setText(data.getTitle());
        holder.subtitle.setText(data.getUname());
        ActivityUtils.loadImage(context, data.getCover(), holder.icon, R.drawable.ic_resource_default);
    }

    private void bindTalent(RowHolder holder, TalentData data) {
        holder.reset();
        holder.title.setText(data.getName());
        // Shows 0 followers when no listener is set.
        int followers = adapterListener == null ? 0 : adapterListener.getFollowerCount(data);
        holder.subtitle.setText(followers + "人关注");
    }

    private void selectTab(int tab) {
        // Selecting the current tab again does nothing.
        if (tab == selectedTab) {
            return;
        }
        selectedTab = tab;
        // With a listener the page reloads the tab's rows and notifies; without one the adapter
        // only redraws with the lists as they are.
        if (adapterListener != null) {
            adapterListener.onTabChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    private int dp(int value) {
        // Converts dp to pixels at the screen density and truncates; for example 12 dp at density
        // 2.0 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Icon, title and subtitle, a tag (stuck on top, or the resource's category) and one action.
     */
    private class RowHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final TextView tag;
        final TextView action;

        /**
         * The row is built in code: a 44 dp icon, a text column with weight 1 that takes the free
         * width, and the action text at the end.
         */
        RowHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));
            icon = new ImageView(context);
            row.addView(icon, new LinearLayout.LayoutParams(dp(44), dp(44)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dp(10), 0, dp(10), 0);
            title = new TextView(context);
            title.setTextColor(Color.BLACK);
            title.setSingleLine(true);
            subtitle = new TextView(context);
            subtitle.setTextColor(Color.GRAY);
            subtitle.setSingleLine(true);
            tag = new TextView(context);
            tag.setTextColor(0xFF0099FF);
            texts.addView(title);
            texts.addView(subtitle);
            texts.addView(tag);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            action = new TextView(context);
            action.setTextColor(0xFF0099FF);
            row.addView(action);
        }

        /** Rows are recycled: every optional part starts hidden and without listeners. */
        void reset() {
            icon.setImageResource(R.drawable.ic_resource_default);
            tag.setVisibility(View.GONE);
            tag.setOnClickListener(null);
            action.setVisibility(View.GONE);
            action.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
        }
    }

    /**
     * The three tabs under the folder's resources and the way to the subscription centre.
     */
    private class TabBarHolder extends RecyclerView.ViewHolder {
        /**
         * The index of each tab matches the TAB_ constants: 0 recommended, 1 shared data, 2
         * talents.
         */
        private final TextView[] tabs = new TextView[3];

        TabBarHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout bar = (LinearLayout) itemView;
            bar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bar.setPadding(dp(12), dp(10), dp(12), dp(10));
            String[] names = {"推荐", "共享资料", "达人"};
            for (int i = 0; i < tabs.length; i++) {
                final int tab = i;
                tabs[i] = new TextView(context);
                tabs[i].setText(names[i]);
                tabs[i].setGravity(Gravity.CENTER);
                // The loop variable is copied into a final local so each click listener keeps its
                // own tab index.
                tabs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectTab(tab);
                    }
                });
                bar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            TextView center = new TextView(context);
            center.setText("订阅中心");
            center.setTextColor(0xFF0099FF);
            center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterListener != null) {
                        adapterListener.onOpenSubscriptionCenter();
                    }
                }
            });
            bar.addView(center);
        }

        /**
         * Colours only the selected tab; it runs on rebind, so the colour follows the tab once the
         * list is notified.
         */
        void bind() {
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].setTextColor(i == selectedTab ? 0xFF0099FF : Color.GRAY);
            }
        }
    }

    public interface AdapterListener {
        /** A long press on one of the folder's own rows: edit the folder's rows together. */
        void onBatchEdit(Resource resource);

        /**
         * Called from the category tag of a non-folder row.
         */
        void onTagClick(Resource resource);

        /**
         * Receives the parent of a search hit, not the hit itself.
         */
        void onOpenFolder(Resource resource);

        /** The selected tab changed; the page loads its rows and notifies. */
        void onTabChanged();

        void onOpenSubscriptionCenter();

        /**
         * Called on each bind of a recommended row to build its subtitle.
         */
        int getSubscribeCount(Resource resource);

        /**
         * Called on each bind of a talent row.
         */
        int getFollowerCount(TalentData data);

        /**
         * Called from the action button of a recommended row.
         */
        void onSaveToFolder(Resource resource);

        /**
         * Called only from a long press on a row in search mode.
         */
        void onDelete(Resource resource);
    }
}
