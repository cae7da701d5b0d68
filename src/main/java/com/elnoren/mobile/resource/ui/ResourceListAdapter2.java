/*
 * Feeds a list view with two kinds of rows: the shelf's own resources first, then the rows of the
 * chosen tab, which tabItems counts and fetches by reading the tab from the PagingStateListener on
 * each call. A tag resource gets a bar of tabs built in getTabBarView. Every other row uses one
 * inflated layout kept in a ViewHolder, bound as a resource, folder or not, or, past the
 * resources, by bindTabRow. The mode setters decide, through canOperate and editMode, which
 * buttons a row shows; the row buttons report to whichever listeners were set before binding, and
 * the check boxes fill the selected list as they are ticked.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.RecommendResource;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.ResourceCata;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.flower.FlowerPetalBinder;
import com.elnoren.mobile.resource.flower.ViewSubPetal;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a resource shelf (one's own folder, another person's subscriptions, the search over
 * them, the folder sort): folders (catalogue 100000017) with their resource count, and resources
 * with logo, title, author, pin tag and flower. Depending on the screen the rows are editable
 * (swipe actions pin, edit, move, delete), read-only with a collect button, selectable with a
 * check box, or draggable. The screens' listeners take the callbacks they offer; the others do
 * nothing.
 * The user's own shelf also lists, after its resources, the rows of the tab its tag row (catalogue
 * CATA_TAG) has chosen: recommended resources (0), friends' shared data (1) or talents (2).
 */
public class ResourceListAdapter2 extends BaseAdapter {

    private final Context context;
    /**
     * The caller's own list, held by reference and never copied, so changes the caller makes to it
     * show once the list view is told the data changed.
     */
    private final List<Resource> resources;
    /**
     * Resources ticked in selectable mode, each at most once; the list lives as long as the
     * adapter, so ticks survive scrolling and rebinding.
     */
    private final List<Resource> selected = new ArrayList<>();

    private ResourceItemListener itemListener;
    private AdapterPermissionChecker permissionChecker;
    private AdapterPositionProvider positionProvider;
    private ResourceAdapterCallback adapterCallback;
    private OnLinkClickListener onLinkClickListener;
    private FlowerPetalBinder petalBinder;
    private List<?> groups;

    private boolean readOnly;
    private boolean editable;
    /**
     * Defaults to true, so an operable shelf shows its swipe actions until a screen turns edit
     * mode off.
     */
    private boolean editMode = true;
    private boolean selectable;
    private boolean dragEnabled;
    /**
     * Another person's subscriptions: like readOnly it makes canOperate false, so resource rows
     * show the collect button instead of the swipe actions.
     */
    private boolean hisSubscribe;
    private boolean showFolderHeader;

    /**
     * The catalogue id that marks a resource row standing for the tab bar rather than for a
     * resource; see getItemViewType.
     */
    private static final String CATA_TAG = "CATA_TAG";
    private List<SharedData> sharedDataItems;
    private List<TalentData> talentItems;
    private List<RecommendResource> recommendItems;
    private ItemOperationListener itemOperationListener;
    private SharedDataListener sharedDataListener;
    private LinkOpenListener linkOpenListener;
    private PagingStateListener pagingStateListener;

    public ResourceListAdapter2(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    /**
     * Also takes the three tab lists; while recommendItems is null, tabItems returns an empty list
     * and the shelf shows only its resources.
     */
    public ResourceListAdapter2(Context context, List<Resource> resources, List<SharedData> sharedDataItems,
                                List<TalentData> talentItems, List<RecommendResource> recommendItems) {
        this(context, resources);
        this.sharedDataItems = sharedDataItems;
        this.talentItems = talentItems;
        this.recommendItems = recommendItems;
    }

    public void setResourceItemListener(ResourceItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItemOperationListener(ItemOperationListener itemOperationListener) {
        this.itemOperationListener = itemOperationListener;
    }

    public void setSharedDataListener(SharedDataListener sharedDataListener) {
        this.sharedDataListener = sharedDataListener;
    }

    public void setLinkOpenListener(LinkOpenListener linkOpenListener) {
        this.linkOpenListener = linkOpenListener;
    }

    public void setPagingStateListener(PagingStateListener pagingStateListener) {
        this.pagingStateListener = pagingStateListener;
    }

    /** The rows of the chosen tab; none without the tab lists or the page that chooses the tab. */
    private List<?> tabItems() {
        if (pagingStateListener == null || recommendItems == null) {
            return new ArrayList<Object>();
        }
        // A tab mode of 1 gives the shared data, 2 the talents, and any other value, 0 included,
        // the recommended resources; because the mode is read on each call, a tab change takes
        // effect at the next count or bind.
        int tabMode = pagingStateListener.getTabMode();
        return tabMode == 1 ? sharedDataItems : tabMode == 2 ? talentItems : recommendItems;
    }

    public void setItemListener(ResourceItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setPermissionChecker(AdapterPermissionChecker permissionChecker) {
        this.permissionChecker = permissionChecker;
    }

    public void setPositionProvider(AdapterPositionProvider positionProvider) {
        this.positionProvider = positionProvider;
    }

    public void setAdapterCallback(ResourceAdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }

    public void setFlowerBinder(FlowerPetalBinder binder) {
        this.petalBinder = binder;
    }

    public void setPetalBinder(FlowerPetalBinder binder) {
        this.petalBinder = binder;
    }

    public void setGroups(List<?> groups) {
        this.groups = groups;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setHisSubscribe(boolean hisSubscribe) {
        this.hisSubscribe = hisSubscribe;
    }

    public void setShowFolderHeader(boolean showFolderHeader) {
        this.showFolderHeader = showFolderHeader;
    }

    /** The resources checked in selectable mode, in the order they were checked. */
    public List<Resource> getSelected() {
        // Returns the adapter's own list, not a copy, so clearing it also clears the check boxes
        // at the next bind.
        return selected;
    }

    @Override
    public int getCount() {
        // Resources come first and tab rows after them: for example, 5 resources with tab 1
        // holding 3 shared items give 8 rows.
        return resources.size() + tabItems().size();
    }

    @Override
    public Object getItem(int position) {
        // In that example position 6 lies past the 5 resources, so it maps to
        // sharedDataItems.get(1).
        return position < resources.size() ? resources.get(position) : tabItems().get(position - resources.size());
    }

    @Override
    public int getViewTypeCount() {
        // Type 1 is the tab bar and type 0 the inflated row; the list view recycles views only
        // within a type, so a bar is never handed to a resource row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a resource row whose catalogue is CATA_TAG becomes a bar; the tab rows past the
        // resources are always type 0.
        return position < resources.size() && CATA_TAG.equals(resources.get(position).getCataid()) ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes whenever rows are added, removed or
        // reordered before it.
        return position;
    }

    /**
     * Read-only mode and another person's subscriptions always deny. With no checker the shelf is
     * operable; with one, being the owner or being allowed is enough, and a checker that overrides
     * neither default denies.
     */
    private boolean canOperate() {
        if (readOnly || hisSubscribe) {
            return false;
        }
        return permissionChecker == null || permissionChecker.isOwner() || permissionChecker.canOperate();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Tag rows are drawn by getTabBarView and skip the holder and the resource binding below.
        if (getItemViewType(position) == 1) {
            return getTabBarView(resources.get(position), convertView);
        }
        ViewHolder holder;
        // A fresh row looks up its views once and keeps them as its tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resource_list2, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.topTag = convertView.findViewById(R.id.tv_top_tag);
            holder.petal = (ViewSubPetal) convertView.findViewById(R.id.view_sub_petal);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.dragHandle = convertView.findViewById(R.id.iv_drag);
            holder.btnCollect = (TextView) convertView.findViewById(R.id.btn_collect);
            holder.btnTop = (TextView) convertView.findViewById(R.id.btn_top);
            holder.btnEdit = convertView.findViewById(R.id.btn_edit);
            holder.btnMove = convertView.findViewById(R.id.btn_move);
            holder.btnDelete = convertView.findViewById(R.id.btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows past the resources belong to the chosen tab and are bound by bindTabRow on the same
        // layout.
        if (position >= resources.size()) {
            bindTabRow(holder, getItem(position));
            return convertView;
        }
        final Resource resource = resources.get(position);
        // Only tab rows give the content text a click listener; clearing it here keeps a recycled
        // tab row's listener off a resource row.
        holder.content.setOnClickListener(null);
        holder.content.setClickable(false);
        // Folders are the catalogue-17 resources; below they differ from other resources in icon,
        // title, count line, edit button, collect button and check box.
        boolean folder = ResourceCata.CATA_17.equals(resource.getCataid());
        Object contents = ResourceUtils2.parseContent(resource);
        // Hidden on every row first; only non-folder rows are passed to the petal binder, and only
        // when one is set.
        holder.petal.setVisibility(View.GONE);
        if (folder) {
            FolderInfo folderInfo = contents instanceof FolderInfo ? (FolderInfo) contents : null;
            holder.icon.setImageResource(R.drawable.ic_folder_private);
            holder.title.setText(folderInfo != null ? folderInfo.getFolderName() : resource.getCataName());
            // The count comes from the position provider by the folder's cfid; it is 0 when the
            // content is not a FolderInfo or no provider is set.
            int count = folderInfo != null && positionProvider != null ? positionProvider.countOf(folderInfo.getCfid()) : 0;
            holder.content.setText(String.valueOf(count));
        } else {
            AppInfo app = contents instanceof AppInfo ? (AppInfo) contents : null;
            if (app != null) {
                ActivityUtils.loadImage(context, app.getLogoUrl(), holder.icon, R.drawable.ic_resource_default);
                holder.title.setText(app.getName());
                holder.content.setText(app.getAuthor());
            } else {
                holder.icon.setImageResource(R.drawable.ic_resource_default);
                holder.title.setText(titleOf(contents, resource));
                holder.content.setText("");
            }
            if (petalBinder != null) {
                petalBinder.bindPetal(holder.petal, resource.getKey(), resource.getKey(), null);
            }
        }
        // A topsign of 1 marks a pinned resource: the tag shows and the pin button turns into
        // cancel-pin.
        holder.topTag.setVisibility(resource.getTopsign() == 1 ? View.VISIBLE : View.GONE);

        // Swipe actions need an operable shelf and edit mode; edit also needs an editable screen
        // or a folder row. Collect shows only when the shelf is not operable and the row is no
        // folder. For example, on another person's subscriptions a resource gets collect and no
        // actions, while an operable shelf with edit mode off shows neither.
        boolean operate = canOperate() && editMode;
        holder.btnTop.setVisibility(operate ? View.VISIBLE : View.GONE);
        holder.btnTop.setText(resource.getTopsign() == 1 ? R.string.cancel_top : R.string.set_top);
        holder.btnEdit.setVisibility(operate && (editable || folder) ? View.VISIBLE : View.GONE);
        holder.btnMove.setVisibility(operate ? View.VISIBLE : View.GONE);
        holder.btnDelete.setVisibility(operate ? View.VISIBLE : View.GONE);
        holder.btnCollect.setVisibility(!canOperate() && !folder ? View.VISIBLE : View.GONE);
        holder.dragHandle.setVisibility(dragEnabled ? View.VISIBLE : View.GONE);

        // The old listener is removed before setChecked, so restoring a recycled box's state
        // cannot fire a listener bound to another row's resource and change the selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(selectable && !folder ? View.VISIBLE : View.GONE);
        // The box is ticked when the selected list contains this resource by equals, so the tick
        // follows the resource, not the row.
        holder.checkBox.setChecked(selected.contains(resource));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A tick adds the resource once and an untick removes it; the item listener then
                // hears of the resource and then of the selection change, in that order.
                if (isChecked) {
                    if (!selected.contains(resource)) {
                        selected.add(resource);
                    }
                } else {
                    selected.remove(resource);
                }
                if (itemListener != null) {
                    itemListener.onItemSelected(resource);
                    itemListener.onSelectionChanged();
                }
            }
        });

        // Each button reports under several callback names in a fixed order, and all of them
        // default to nothing; a listener that implements more than one of them for the same button
        // acts more than once per tap.
        holder.btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onCollectClick(resource);
                    itemListener.onCollect(resource);
                    itemListener.onSubscribeClick(resource);
                }
            }
        });
        holder.btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onTopClick(resource);
                    itemListener.onToggleTop(resource);
                }
            }
        });
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // Position and resource are captured when the row is bound; getView sets these
                    // listeners again on every call, so they match the row as last drawn.
                    itemListener.onEditClick(position, resource);
                    itemListener.onEditFolderClick(position, resource);
                    itemListener.onEdit(position, resource);
                }
            }
        });
        holder.btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onMoveClick(position, resource);
                    itemListener.onMove(position, resource);
                }
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onDeleteClick(position, resource);
                    itemListener.onRemoveClick(position, resource);
                    itemListener.onItemDelete(position, resource);
                    itemListener.onDelete(position, resource);
                }
            }
        });
        return convertView;
    }

    /** A resource's title as its content gives it (as the library's search reads it), else its catalogue's name. */
    public static String titleOf(Object contents, Resource resource) {
        if (contents instanceof AppInfo) {
            return ((AppInfo) contents).getName();
        } else if (contents instanceof ResWeb) {
            return ((ResWeb) contents).getResTitle();
        } else if (contents instanceof RssChannelInfo) {
            return ((RssChannelInfo) contents).getChannel();
        } else if (contents instanceof ResVideo) {
            return ((ResVideo) contents).getTitle();
        } else if (contents instanceof ResTopic) {
            return ((ResTopic) contents).getTitle();
        } else if (contents instanceof ResNote) {
            return ((ResNote) contents).getTitle();
        } else if (contents instanceof ResNotice) {
            return ((ResNotice) contents).getTitle();
        } else if (contents instanceof YunPan) {
            return ((YunPan) contents).getName();
        } else if (contents instanceof Region) {
            return ((Region) contents).getName();
        }
        return resource.getCataName();
    }

    /** The tag row: its label and the three tabs; a tap on a tab tells the page to switch to it. */
    private View getTabBarView(Resource tag, View convertView) {
        // A recycled bar is emptied and rebuilt in full, so its tab selection and listeners always
        // match the current tab mode; a view of any other class is not reused.
        LinearLayout bar = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(context);
        bar.removeAllViews();
        TextView label = new TextView(context);
        label.setText(tag.getCataName());
        // The label and each of the three tabs get zero width and weight 1, so each takes a
        // quarter of the bar.
        bar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The tab index doubles as the tab id: 0, 1 and 2 are the modes that tabItems maps to
        // recommended, shared and talents.
        int[] tabNames = {R.string.bookCollections_recommend_resource, R.string.bookCollections_friends_shared, R.string.bookCollections_talents};
        // With no page listener the first tab shows as selected and the taps below do nothing.
        int tabMode = pagingStateListener != null ? pagingStateListener.getTabMode() : 0;
        for (int i = 0; i < tabNames.length; i++) {
            final int tabId = i;
            TextView tab = new TextView(context);
            tab.setText(tabNames[i]);
            tab.setSelected(tabMode == i);
            tab.setPadding(16, 16, 16, 16);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pagingStateListener != null) {
                        // The adapter neither stores the new tab nor refreshes itself; the rows
                        // change only once getTabMode returns the new value and the list is
                        // redrawn.
                        pagingStateListener.onTabChanged(tabId);
                    }
                }
            });
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return bar;
    }

    /** A row of the chosen tab: a recommended resource (collect or subscribe), a friend's shared item, a talent. */
    private void bindTabRow(ViewHolder holder, final Object item) {
        // The holder may come from a resource row, so every control a resource row can show is
        // hidden and the content click cleared first; each branch below then shows what it needs.
        holder.petal.setVisibility(View.GONE);
        holder.topTag.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.dragHandle.setVisibility(View.GONE);
        holder.btnTop.setVisibility(View.GONE);
        holder.btnEdit.setVisibility(View.GONE);
        holder.btnMove.setVisibility(View.GONE);
        holder.btnDelete.setVisibility(View.GONE);
        holder.btnCollect.setVisibility(View.GONE);
        holder.content.setOnClickListener(null);
        holder.content.setClickable(false);
        holder.icon.setImageResource(R.drawable.ic_resource_default);
        // A recommendation without a resource falls through to the blank row at the end.
        if (item instanceof RecommendResource && ((RecommendResource) item).getResource() != null) {
            final Resource resource = ((RecommendResource) item).getResource();
            final Object contents = ResourceUtils2.parseContent(resource);
            AppInfo app = contents instanceof AppInfo ? (AppInfo) contents : null;
            if (app != null) {
                ActivityUtils.loadImage(context, app.getLogoUrl(), holder.icon, R.drawable.ic_resource_default);
            }
            holder.title.setText(titleOf(contents, resource));
            // Subscription data found for the resource makes it subscribable; the second line then
            // shows its getSubCount value, otherwise the app author, otherwise nothing.
            final RecommendSubscripData subscripData = itemOperationListener != null ? itemOperationListener.findSubscripData(resource) : null;
            holder.content.setText(subscripData != null ? String.valueOf(subscripData.getSubCount()) : app != null ? app.getAuthor() : "");
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linkOpenListener != null) {
                        // The link carries the resource key, its parsed content and its catalogue
                        // id.
                        linkOpenListener.onOpenLink(resource.getKey(), contents, resource.getCataid());
                    }
                }
            });
            holder.btnCollect.setVisibility(View.VISIBLE);
            holder.btnCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemOperationListener == null) {
                        return;
                    }
                    // The choice uses the subscription data looked up at bind time: with data the
                    // tap toggles the subscription, without it the resource is collected.
                    if (subscripData != null) {
                        itemOperationListener.onToggleSubscribe(resource);
                    } else {
                        itemOperationListener.onCollect(resource);
                    }
                }
            });
        } else if (item instanceof SharedData) {
            final SharedData sharedData = (SharedData) item;
            holder.title.setText(sharedData.getTitle());
            // The second line is the sharer's name, and tapping it reports the shared item to the
            // shared-data listener.
            holder.content.setText(sharedData.getUname());
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharedDataListener != null) {
                        sharedDataListener.onUserClick(sharedData);
                    }
                }
            });
        } else if (item instanceof TalentData) {
            holder.title.setText(((TalentData) item).getName());
            holder.content.setText("");
        } else {
            holder.title.setText("");
            holder.content.setText("");
        }
    }

    /**
     * The views of an inflated row, looked up once and stored as the row's tag, so that binding
     * needs no view lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        View topTag;
        ViewSubPetal petal;
        CheckBox checkBox;
        View dragHandle;
        TextView btnCollect;
        TextView btnTop;
        View btnEdit;
        View btnMove;
        View btnDelete;
    }

    /** The row actions; each screen takes those it offers. */
    public interface ResourceItemListener {
        /**
         * Every method defaults to doing nothing, so a screen overrides only those it needs; the
         * row buttons and check box above call the selection, collect, pin, edit, move and delete
         * ones.
         */
        default void onDelete(int position, Resource resource) {
        }

        default void onToggleTop(Resource resource) {
        }

        default void onCollect(Resource resource) {
        }

        default void onMove(int position, Resource resource) {
        }

        default void onEdit(int position, Resource resource) {
        }

        default void onOpenShared() {
        }

        default void onOpenFolder(int position, Resource resource) {
        }

        default void onOpenSubjectMarket() {
        }

        default void onTopClick(Resource resource) {
        }

        default void onEditClick(int position, Resource resource) {
        }

        default void onEditFolderClick(int position, Resource resource) {
        }

        default void onMoveClick(int position, Resource resource) {
        }

        default void onDeleteClick(int position, Resource resource) {
        }

        default void onRemoveClick(int position, Resource resource) {
        }

        default void onItemDelete(int position, Resource resource) {
        }

        default void onCollectClick(Resource resource) {
        }

        default void onSubscribeClick(Resource resource) {
        }

        default void onOptionsClick(int position, Resource resource) {
        }

        default void onItemOpen(int position, Resource resource) {
        }

        default void onItemShare(int position, Resource resource) {
        }

        default void onItemAction(int position, Resource resource) {
        }

        default void onItemLongClick(int position, Resource resource) {
        }

        default void onItemSelected(Resource resource) {
        }

        default void onSelectionChanged() {
        }

        default void onBatchStart() {
        }

        default void onRefresh() {
        }

        default void onRefreshClick() {
        }

        default void onSharedClick() {
        }

        default void onAddClick() {
        }

        default void onMenuClosed(Resource resource) {
        }

        default void onSwipeOpen() {
        }

        default void onSwipeClose() {
        }

        default void onSwipeCancel() {
        }
    }

    /** Whether the user may change the shelf (it is his own). */
    public interface AdapterPermissionChecker {
        /**
         * Both default to false, so a checker that overrides neither makes canOperate deny.
         */
        default boolean isOwner() {
            return false;
        }

        default boolean canOperate() {
            return false;
        }
    }

    /** The number of resources in a folder, by its cfid. */
    public interface AdapterPositionProvider {
        /**
         * Each count method falls back to the one below it, countOf to getCount to
         * getResourceCount, so overriding any one of them supplies the folder counts; overriding
         * none gives 0.
         */
        default int getResourceCount(long folderId) {
            return 0;
        }

        default int getCount(long cfid) {
            return getResourceCount(cfid);
        }

        default int countOf(long folderId) {
            return getCount(folderId);
        }
    }

    /** Lets the search screen resolve a resource's folder and open a resource. */
    public interface ResourceAdapterCallback {
        Resource findFolderResource(Resource resource);

        void openResource(Resource resource);
    }

    /** A recommended resource: collect it, or (a course) toggle its subscription, and its subscription data. */
    public interface ItemOperationListener {
        /**
         * Called by a recommended row's button when no subscription data was found for its
         * resource.
         */
        void onCollect(Resource resource);

        void onToggleSubscribe(Resource resource);

        /**
         * Looked up once each time a recommended row is bound; a non-null result switches the
         * row's button to onToggleSubscribe and its second line to the subscription count.
         */
        RecommendSubscripData findSubscripData(Resource resource);
    }

    /** The sharer of a friend's shared item was tapped. */
    public interface SharedDataListener {
        void onUserClick(SharedData sharedData);
    }

    /** The related page of a recommended resource was asked for. */
    public interface LinkOpenListener {
        void onOpenLink(String objId, Object channel, String location);
    }

    /** The page's chosen tab, and a tap on another one. */
    public interface PagingStateListener {
        /**
         * Read on each count, each item lookup and each tab bar bind; 1 selects the shared data, 2
         * the talents, and anything else the recommendations.
         */
        int getTabMode();

        /**
         * Called with 0, 1 or 2 when a tab is tapped; the adapter does nothing else on a tap.
         */
        void onTabChanged(int tabId);
    }

    /** A link in a row (an author, a related page) was tapped. */
    public interface OnLinkClickListener {
        void onLinkClick(String link, Object baseResource, String cataid);
    }
}
