/*
 * Lists RssChannelInfo channels, each with an add button whose state and click action depend on
 * whether the channel converts to a Resource. When ResourceUtils2.toResource returns one, the
 * button shows whether the account's ResourceManager root already holds it. A click then either
 * confirms removal through ResourceCollector2 or lets the user choose a folder to collect it into.
 * Otherwise the channel's add state drives the button, and clicks subscribe or unsubscribe through
 * the SubscriptionDao and an AddChannelTask, reporting to OnChannelChangeListener. Refreshes can
 * be held back with setRefreshPaused.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCollector2;
import com.elnoren.mobile.resource.ResourceFolderChooser;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceSelector;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.ui.ResourceSelectHelper;
import com.elnoren.mobile.rss.AddChannelTask;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.ui.BaseListAdapter;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class RssChannelAdapter extends BaseListAdapter<RssChannelInfo> {
    private OnChannelChangeListener listener;
    private SubscriptionDao subscriber;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * When true, getView inflates a new row every time instead of reusing convertView.
     */
    private boolean multiSelect = false;
    private boolean refreshPaused = false;
    /**
     * Records that a notifyDataSetChanged arrived while refreshes were paused, so that resuming
     * can replay it.
     */
    private boolean pendingNotify = false;
    /**
     * Only view type 3 changes the binding, adding the cover logo and the speaker line; any other
     * value shows just the name and the button.
     */
    private int viewType = 0;
    /**
     * The plain channel row with the two-argument constructor.
     */
    private int layoutResId;

    private class ViewHolder {
        public ImageView logo;
        public TextView name;
        public ImageButton addButton;
        public TextView addedText;
        public TextView ownerText;
    }


    public RssChannelAdapter(Context context, List<RssChannelInfo> list) {
        this(context, list, R.layout.rss_channel_list_item);
    }

    public RssChannelAdapter(Context context, List<RssChannelInfo> list,
                             int layoutResId) {
        // items, context and inflater are not declared here; they come from BaseListAdapter, which
        // receives the context and list.
        super(context, list);
        this.layoutResId = layoutResId;
    }

    public void clearChannels() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the row appears only after a later notifyDataSetChanged.
     */
    public void addChannel(RssChannelInfo channel) {
        items.add(channel);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // In multi-select mode any recycled view is discarded, so every row is inflated again.
        if (convertView == null || isMultiSelect()) {
            holder = new ViewHolder();
            convertView = inflater.inflate(layoutResId, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.ivRssChannelLogo);
            holder.name = (TextView) convertView.findViewById(R.id.tvRssChannelName);
            holder.addButton = (ImageButton) convertView.findViewById(R.id.ibtnRssChannelAdd);
            holder.addedText = (TextView) convertView.findViewById(R.id.tvRssChannelAdded);
            holder.ownerText = (TextView) convertView.findViewById(R.id.tvVideoOwner);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RssChannelInfo channel = items.get(position);
        // This uses the image path from getImgUrl. The bitmap is looked up for every row, but only
        // view type 3 applies it to the logo.
        String imagePath = CachePaths.getImagePath(channel.getImgUrl());
        Bitmap bmpLogo = imageLoader.getBitmap(imagePath);
        holder.name.setText(channel.getChannel());
        // view type 3 shows the cover and the speaker
        if (viewType == 3) {
            holder.logo.setBackgroundResource(R.drawable.default_cover_bg);
            setChannelLogo(holder, bmpLogo);
            holder.ownerText.setVisibility(View.VISIBLE);
            // The owner line is shown as a fixed prefix followed by the owner, and is hidden when
            // the owner is empty.
            if (!CoreStringUtils.isEmpty(channel.getVideoOwner())) {
                holder.ownerText.setText("主讲人:" + channel.getVideoOwner());
            } else {
                holder.ownerText.setVisibility(View.GONE);
            }
        }
        // Decides which path the button follows, both for the icon chosen here and for the click
        // action.
        final Resource resource = ResourceUtils2.toResource(channel);

        if (resource != null) {
            // Looked up in the account's root by cataid and key. If a match is found, the channel
            // counts as added and the unadd icon is shown.
            Resource existing =
                    ResourceManager.getInstanceForAccount(context).findInRoot(
                            resource.getCataid(), resource.getKey());
            if (existing != null) {
                holder.addButton.setImageResource(R.drawable.channel_btn_unadd);
                holder.addedText.setVisibility(View.GONE);
            } else {
                holder.addedText.setVisibility(View.GONE);
                holder.addButton.setImageResource(R.drawable.channel_btn_add);
            }
        } else {
            if (channel.getAddState() == 2) {
                holder.addButton.setImageResource(R.drawable.channel_btn_unadd);
                holder.addedText.setVisibility(View.GONE);
            } else {
                holder.addedText.setVisibility(View.GONE);
                holder.addButton.setImageResource(R.drawable.channel_btn_add);
            }
        }

        // Kept in a final local so the click listener can change this row's icon.
        final ImageButton addButton = holder.addButton;
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // findInRoot is queried again at click time, so the decision uses the current root
                // contents rather than those seen when the row was bound.
                if (resource != null) {
                    Resource parent = ResourceManager.getInstanceForAccount(context).findInRoot(
                            resource.getCataid(), resource.getKey());
                    if (parent != null) {
                        // The state and icon are reset before the confirmation dialog opens. If
                        // the dialog is cancelled, the icon stays as add until the next bind reads
                        // findInRoot again.
                        channel.setAddState(0);
                        addButton.setImageResource(R.drawable.channel_btn_add);
                        showRemoveDialog(resource);
                    } else {
                        requestAction(resource, new ResourceFolderChooser.OnResourceChosenListener() {
                            @Override
                            public void onResourceChosen(Resource folder) {
                                ResourceCollector2.collectResource(context, folder, resource, new ResourceCollector2.ActionCallback() {
                                    @Override
                                    public void onStart() {
                                        // The subscribed state and icon are set in onStart, before
                                        // the collect result is known.
                                        channel.setAddState(2);
                                        addButton.setImageResource(R.drawable.channel_btn_unadd);

                                    }

                                    @Override
                                    public void onResult(Result result) {
                                        // This casts context to Activity, which requestAction also
                                        // requires. Once the activity is finishing, the result
                                        // toast is skipped.
                                        if (((Activity) context).isFinishing()) {
                                            return;
                                        }
                                        ToastUtils2.showMessage(context, result.getMessage());
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // With no Resource, the toggle follows the channel's own add state. The
                    // subscription delete takes fid before uid.
                    if (channel.getAddState() == 2) {
                        channel.setAddState(0);
                        addButton.setImageResource(R.drawable.channel_btn_add);
                        if (subscriber != null) {
                            subscriber.delete(channel.getUuid(), AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager
                                    .getInstance().getCurrentAccount().getUid());
                            if (context != null) {
                                ToastUtils2.showToast(context, R.string.cancel_subscription);
                            }
                        }
                        // The listener is told about the removal even if no subscriber was set.
                        if (listener != null) {
                            listener.onChannelRemoved(channel);
                        }
                    } else {
                        ResourceSelector resourceSelector = new ResourceSelector(context);
                        resourceSelector.setOnResourceSelectListener(new ResourceSelectHelper.ResourceSelectListener() {

                            @Override
                            public void onResourceSelected(long cataId, Resource parentResource) {
                                // The state and icon change as soon as a category is picked. The
                                // toast and onChannelAdded wait for the task's onPostExecute.
                                channel.setAddState(2);
                                addButton.setImageResource(R.drawable.channel_btn_unadd);
                                AddChannelTask task = new AddChannelTask(context, subscriber);
                                task.setCallback(new TaskCallbackAdapter() {
                                    @Override
                                    public void onPostExecute(Object result) {
                                        if (context != null) {
                                            ToastUtils2.showToast(context, R.string.add_subscription_success);
                                        }
                                        if (listener != null) {
                                            listener.onChannelAdded(channel, cataId);
                                        }
                                    }
                                });
                                task.execute(channel);
                            }
                        });
                        resourceSelector.show();
                    }
                    // The update time is saved only on the path without a Resource, and is saved
                    // even when the selector has only been opened.
                    RssPrefs.saveUpdateTime(context, System.currentTimeMillis());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    private void setChannelLogo(ViewHolder holder, Bitmap bmpLogo) {
        if (bmpLogo != null) {
            holder.logo.setImageBitmap(bmpLogo);
        } else {
            holder.logo.setImageBitmap(null);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (!refreshPaused) {
            super.notifyDataSetChanged();
            pendingNotify = false;
        } else {
            pendingNotify = true;
        }
    }

    public void setSubscriber(SubscriptionDao dao) {
        this.subscriber = dao;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public interface OnChannelChangeListener {
        void onChannelAdded(RssChannelInfo channel, long resCataId);

        void onChannelRemoved(RssChannelInfo channel);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public OnChannelChangeListener getListener() {
        return listener;
    }

    public void setListener(OnChannelChangeListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshPaused() {
        return refreshPaused;
    }

    /**
     * Resuming replays at most one refresh, however many were held back. For example, three notify
     * calls while paused lead to a single redraw on resume.
     */
    public void setRefreshPaused(boolean refreshPaused) {
        this.refreshPaused = refreshPaused;
        if (!refreshPaused && pendingNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation before removing a resource. The message is the remove-from-collection
     * text, unless the resource's cataid equals the fixed id compared below and its owner puid
     * matches the current account's puid, in which case the delete text is shown.
     */
    private void showRemoveDialog(final Resource resource) {
        ConfirmDialog dialog = new ConfirmDialog(context);

        String selfCreateTip = context.getString(
                R.string.something_xuexitong_isremoveclloction, "(>\ufe4f<)");

        if (StringUtils.isEqual(
                resource.getCataid(), "100000001")
                && StringUtils.isEqual(ResourceUtils2.getOwnerPuid(resource.getContent()), AccountManager.getInstance().getCurrentAccount().getPuid())) {
            selfCreateTip = context.getString(
                    R.string.something_xuexitong_isdeleteclloction, "(>\ufe4f<)");
        }
        dialog.setMessage(selfCreateTip);
        dialog.setNegativeButton(context
                .getString(R.string.something_xuexitong_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(context
                .getString(R.string.something_xuexitong_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button goes on to removeResource; the negative button
                        // just dismisses the dialog.
                        removeResource(resource);
                    }
                });
        dialog.show();
    }

    private void removeResource(final Resource resource) {
        ResourceCollector2.removeResource(context, resource,
                new ResourceCollector2.ActionCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(Result result) {
                        // No toast is shown unless context is an Activity that is not finishing.
                        if (!(context instanceof Activity)
                                || ((Activity) context).isFinishing()) {
                            return;
                        }

                        // Status 1 is treated as success and shows a fixed message; any other
                        // status shows the result's own message.
                        if (result.getStatus() == 1) {
                            ToastUtils2.showToast(context, "操作成功");
                        } else {
                            ToastUtils2.showToast(context,
                                    result.getMessage());
                        }
                    }
                });
    }

    /**
     * Opens the folder chooser from context, which must be an Activity for this cast, and delivers
     * the chosen folder to the given listener.
     */
    private void requestAction(Resource resource,
                               ResourceFolderChooser.OnResourceChosenListener listener) {
        ResourceFolderChooser.start((Activity) context,
                listener);
    }
}
