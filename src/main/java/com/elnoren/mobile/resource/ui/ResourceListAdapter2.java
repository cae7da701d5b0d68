package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCata;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.flower.FlowerPetalBinder;
import com.elnoren.mobile.resource.flower.ViewSubPetal;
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
 */
public class ResourceListAdapter2 extends BaseAdapter {

    private final Context context;
    private final List<Resource> resources;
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
    private boolean editMode = true;
    private boolean selectable;
    private boolean dragEnabled;
    private boolean hisSubscribe;
    private boolean showFolderHeader;

    public ResourceListAdapter2(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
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
        return selected;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean canOperate() {
        if (readOnly || hisSubscribe) {
            return false;
        }
        return permissionChecker == null || permissionChecker.isOwner() || permissionChecker.canOperate();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
        final Resource resource = getItem(position);
        boolean folder = ResourceCata.CATA_17.equals(resource.getCataid());
        Object contents = ResourceUtils2.parseContent(resource);
        holder.petal.setVisibility(View.GONE);
        if (folder) {
            FolderInfo folderInfo = contents instanceof FolderInfo ? (FolderInfo) contents : null;
            holder.icon.setImageResource(R.drawable.ic_folder_private);
            holder.title.setText(folderInfo != null ? folderInfo.getFolderName() : resource.getCataName());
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
                holder.title.setText(resource.getCataName());
                holder.content.setText("");
            }
            if (petalBinder != null) {
                petalBinder.bindPetal(holder.petal, resource.getKey(), resource.getKey(), null);
            }
        }
        holder.topTag.setVisibility(resource.getTopsign() == 1 ? View.VISIBLE : View.GONE);

        boolean operate = canOperate() && editMode;
        holder.btnTop.setVisibility(operate ? View.VISIBLE : View.GONE);
        holder.btnTop.setText(resource.getTopsign() == 1 ? R.string.cancel_top : R.string.set_top);
        holder.btnEdit.setVisibility(operate && (editable || folder) ? View.VISIBLE : View.GONE);
        holder.btnMove.setVisibility(operate ? View.VISIBLE : View.GONE);
        holder.btnDelete.setVisibility(operate ? View.VISIBLE : View.GONE);
        holder.btnCollect.setVisibility(!canOperate() && !folder ? View.VISIBLE : View.GONE);
        holder.dragHandle.setVisibility(dragEnabled ? View.VISIBLE : View.GONE);

        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(selectable && !folder ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selected.contains(resource));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        holder.btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onCollectClick(resource);
                    itemListener.onSubscribeClick(resource);
                }
            }
        });
        holder.btnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onTopClick(resource);
                }
            }
        });
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onEditClick(position, resource);
                    itemListener.onEditFolderClick(position, resource);
                }
            }
        });
        holder.btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onMoveClick(position, resource);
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
                }
            }
        });
        return convertView;
    }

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
        default boolean isOwner() {
            return false;
        }

        default boolean canOperate() {
            return false;
        }
    }

    /** The number of resources in a folder, by its cfid. */
    public interface AdapterPositionProvider {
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

    /** A link in a row (an author, a related page) was tapped. */
    public interface OnLinkClickListener {
        void onLinkClick(String link, Object baseResource, String cataid);
    }
}
