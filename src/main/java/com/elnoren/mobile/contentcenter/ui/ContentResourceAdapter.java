/*
 * Backs a list whose rows may be categories, channels or apps, all kept in one list, and picks a
 * binder for each row by the item's runtime type in getView. Every row uses the same inflated
 * layout through a ViewHolder, and each binder sets visibility on the views it uses. Channel and
 * app rows get an AddClickListener that toggles the subscription. Removal deletes through the
 * SubscriptionDao or an AppDao and calls onRemoved straight away. Adding first opens a
 * ResourceSelector, and only after a category is picked does it run a background task, whose
 * completion calls onAdded.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.SaveAppInfoTask;
import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelector;
import com.elnoren.mobile.resource.ui.ResourceSelectHelper;
import com.elnoren.mobile.rss.AddChannelTask;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

public class ContentResourceAdapter extends BaseAdapter {
    /**
     * Null until setSubscriber is called. While it is null, removing a channel skips the delete
     * and its toast, and it is handed unchanged to AddChannelTask when a channel is added.
     */
    protected SubscriptionDao subscriber;

    private Activity activity;
    /**
     * One shared loader, used both for the asynchronous cover load of category rows and for the
     * direct getBitmap lookups of channel and app logos.
     */
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * This is the caller's list itself, since the constructor only stores the reference. clear,
     * addResource and getResources all work on that same list.
     */
    private List<IResourceInfo> resources;
    private OnSubscriptionListener listener;
    /**
     * Passed unchanged as the first argument to both OnSubscriptionListener callbacks, and null
     * until setSourceTag is called.
     */
    private String sourceTag;
    private LayoutInflater inflater;

    public ContentResourceAdapter(Activity context, List<IResourceInfo> list) {
        this.activity = context;
        this.resources = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Empties the caller's list as well, because resources is that same object, and then redraws.
     */
    public void clear() {
        resources.clear();
        notifyDataSetChanged();
    }

    public void addResource(IResourceInfo cata) {
        resources.add(cata);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // The layout is inflated and its views looked up only when no recycled row is given. The
        // holder is stored in the view's tag, so later binds of that row skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.content_center_resource_item, null);
            holder.logo = (CircleImageView) view.findViewById(R.id.ivResourceLogo);
            holder.name = (TextView) view.findViewById(R.id.tvResourceName);
            holder.addButton = (ImageView) view.findViewById(R.id.ibtnAdd);
            holder.description = (TextView) view.findViewById(R.id.tvDescription);
            holder.cover = (CircleImageView) view.findViewById(R.id.iCover);
            holder.layout = (LinearLayout) view.findViewById(R.id.resourceLayout);
            holder.itemSpace = (RelativeLayout) view.findViewById(R.id.item_space);
            holder.appLogo = (CircleImageView) view.findViewById(R.id.ivAppInfoLogo);
            holder.listLine = view.findViewById(R.id.list_line);
            holder.listLineApp = view.findViewById(R.id.list_line_app);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The binder is chosen by runtime type. An item that is none of the three types gets no
        // binding, and the row keeps whatever the recycled view last showed.
        IResourceInfo info = resources.get(position);
        if (info instanceof RssCataInfo) {
            bindCata((RssCataInfo) info, holder);
        } else if (info instanceof RssChannelInfo) {
            bindChannel((RssChannelInfo) info, holder);
        } else if (info instanceof AppInfo) {
            bindApp((AppInfo) info, holder, position);
        }
        return view;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates. For example, 3 dp
     * at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px, and 10 dp at 1.5 gives 15.5, so 15 px.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Holds every view that any of the three row types uses, so one holder serves a row whatever
     * kind of item it is bound to next.
     */
    public class ViewHolder {
        public CircleImageView logo;
        public TextView name;
        public ImageView addButton;
        public TextView description;
        public LinearLayout layout;
        public CircleImageView cover;
        public RelativeLayout itemSpace;
        public CircleImageView appLogo;
        public View listLine;
        public View listLineApp;
    }

    /**
     * A category row shows a round cover loaded asynchronously and a plain arrow in place of the
     * add button, with the description visible.
     */
    private void bindCata(RssCataInfo cata, final ViewHolder holder) {
        //set bg color
        holder.layout.setBackgroundResource(R.color.white);
        //show item_space
        holder.itemSpace.setVisibility(View.VISIBLE);
        //set right_arrow
        holder.addButton.setImageResource(R.drawable.right_arrow);
        // The listener is removed and clicks are disabled, because a recycled row may still carry
        // an AddClickListener from a channel or app item it showed before.
        holder.addButton.setOnClickListener(null);
        holder.addButton.setClickable(false);
        //hide ivResourceLogo
        holder.logo.setVisibility(View.GONE);
        //hide ivAppInfoLogo
        holder.appLogo.setVisibility(View.GONE);
        // hide listLineApp
        holder.listLineApp.setVisibility(View.GONE);
        // show listLine
        holder.listLine.setVisibility(View.VISIBLE);
        holder.logo.setImageResource(android.R.color.transparent);
        //show cover
        holder.cover.setVisibility(View.VISIBLE);
        //加载图片
        final String path = cata.getCover();
        // The cover is tagged with its path so a callback arriving after the row was rebound to
        // another item is ignored.
        holder.cover.setImageResource(android.R.color.transparent);
        holder.cover.setTag(path);
        imageLoader.loadImage(path, new ImageLoadListener() {
            @Override
            public void onFailed(String imageUri, View view, LoadingException error) {
                // A null path matches only a null tag. For example, if the row was rebound to an
                // item with cover "b" while "a" was still loading, the tag "b" differs from "a"
                // and the late result is dropped.
                if (path == null ? holder.cover.getTag() != null : !path.equals(holder.cover.getTag())) {
                    return;
                }
                // A failed load falls back to the default content-center drawable.
                holder.cover.setImageResource(R.drawable.default_content_center);
            }

            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                if (path == null ? holder.cover.getTag() != null : !path.equals(holder.cover.getTag())) {
                    return;
                }
                // A completion that delivers no bitmap is treated the same as a failure.
                if (loadedImage == null) {
                    holder.cover.setImageResource(R.drawable.default_content_center);
                } else {
                    holder.cover.setImageBitmap(loadedImage);
                }
            }
        });

        // Only category rows show the description; the channel and app binders set it to GONE.
        holder.description.setVisibility(View.VISIBLE);
        holder.name.setText(cata.getCataName());
        holder.description.setText(cata.getIntro());
    }

    /**
     * A channel row shows the round logo and an add or unadd button. Its logo comes from whatever
     * getBitmap returns for the cached icon path, with no asynchronous fetch. When no bitmap comes
     * back, the logo is left transparent.
     */
    private void bindChannel(RssChannelInfo channel, ViewHolder holder) {
        //set bg color
        holder.layout.setBackgroundResource(R.color.white);
        //hide item_space
        holder.itemSpace.setVisibility(View.GONE);
        //hide 展示区域（CircleImageView）
        holder.cover.setVisibility(View.GONE);
        holder.addButton.setVisibility(View.VISIBLE);
        holder.addButton.setImageResource(R.drawable.channel_btn_add);
        // display
        holder.logo.setVisibility(View.VISIBLE);
        holder.appLogo.setVisibility(View.GONE);
        // hide listLineApp
        holder.listLineApp.setVisibility(View.GONE);
        // show listLine
        holder.listLine.setVisibility(View.VISIBLE);
        holder.description.setVisibility(View.GONE);

        String imagePath = CachePaths.getIconPath(channel.getLogoUrl());
        Bitmap bmpLogo = imageLoader.getBitmap(imagePath);
        holder.name.setText(channel.getChannel());
        setLogo(holder.logo, bmpLogo, "icon_logo_rss", android.R.color.transparent);
        // add state 2 means the channel is already subscribed
        if (channel.getAddState() == 2) {
            holder.addButton.setImageResource(R.drawable.channel_btn_unadd);
        } else {
            holder.addButton.setImageResource(R.drawable.channel_btn_add);
        }
        // A new listener is attached on every bind, so the button always acts on the channel
        // currently shown, even in a recycled row.
        holder.addButton.setOnClickListener(new AddClickListener(channel));
    }

    /**
     * An app row uses appLogo instead of logo, with home_icon_default as the fallback image. It
     * shows the app separator line on every row except the last.
     */
    public void bindApp(final AppInfo curApp, final ViewHolder holder, final int position) {
        holder.layout.setBackgroundResource(R.color.white);
        holder.cover.setVisibility(View.GONE);
        holder.addButton.setVisibility(View.VISIBLE);
        // display
        holder.logo.setVisibility(View.GONE);
        holder.appLogo.setVisibility(View.VISIBLE);
        // show listLineApp
        holder.listLineApp.setVisibility(View.VISIBLE);
        // hide listLine
        holder.listLine.setVisibility(View.GONE);

        holder.description.setVisibility(View.GONE);

        String imagePath = CachePaths.getIconPath(curApp.getLogoUrl());
        Bitmap bmpLogo = imageLoader.getBitmap(imagePath);
        holder.name.setText(curApp.getName());
        setLogo(holder.appLogo, bmpLogo, "icon_logo_app", R.drawable.home_icon_default);
        holder.addButton.setOnClickListener(new AddClickListener(curApp));

        // The separator is hidden only on the last row. With 5 items, position 4 hides it.
        if (position == getCount() - 1) {
            holder.listLineApp.setVisibility(View.GONE);
        }

        // The two branches differ only in the icon; both hide the item spacing and set a 12 dp
        // right padding.
        if (curApp.isAdded()) {
            holder.itemSpace.setVisibility(View.GONE);
            holder.addButton.setImageResource(R.drawable.channel_btn_unadd);
            holder.addButton.setPadding(0, 0, DensityUtils.dp2px(activity, 12), 0);
        } else {
            holder.itemSpace.setVisibility(View.GONE);
            holder.addButton.setImageResource(R.drawable.channel_btn_add);
            holder.addButton.setPadding(0, 0, DensityUtils.dp2px(activity, 12), 0);
        }
    }

    /**
     * Shows the bitmap when there is one. Otherwise it shows the resource id passed as defaultId,
     * which is transparent for channels and the default app icon for apps.
     */
    private void setLogo(CircleImageView logo, Bitmap bmpLogo, String defId, int defaultId) {
        if (bmpLogo != null) {
            logo.setImageBitmap(bmpLogo);
        } else {
            logo.setImageResource(defaultId);
        }
    }

    /**
     * Each instance is bound to one channel or app item and toggles that item's subscription on
     * click. The button's icon is changed directly through the clicked view.
     */
    @NBSInstrumented
    private class AddClickListener implements View.OnClickListener {
        private IResourceInfo info;

        public AddClickListener(IResourceInfo channel) {
            this.info = channel;
        }

        @Override
        public void onClick(final View v) {
            // The instrumentation enter and exit calls wrap the whole handler; the exit call runs
            // after every branch.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (info instanceof RssChannelInfo) {
                final RssChannelInfo channel = (RssChannelInfo) info;
                // On removal, the item is first reset to state 0 and shows the add icon, then
                // deleted. This DAO takes fid before uid, while the AppDao below takes uid before
                // fid.
                if (channel.getAddState() == 2) {
                    channel.setAddState(0);
                    ((ImageView) v).setImageResource(R.drawable.channel_btn_add);
                    if (subscriber != null) {
                        subscriber.delete(channel.getUuid(), AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager
                                .getInstance()
                                .getCurrentAccount().getUid());
                        if (activity != null) {
                            ToastUtils2.showToast(activity, R.string.cancel_subscription);
                        }
                    }
                    // The listener is told about the removal whether or not a subscriber was set;
                    // only the delete and the toast depend on one.
                    if (listener != null) {
                        listener.onRemoved(sourceTag, channel);
                    }
                } else {
                    // Adding is deferred. The state and the icon change only inside
                    // onResourceSelected, after the user has picked a category in the selector.
                    ResourceSelector resourceSelector = new ResourceSelector(activity);
                    resourceSelector.setOnResourceSelectListener(new ResourceSelectHelper.ResourceSelectListener() {
                        @Override
                        public void onResourceSelected(long cataId, Resource parentResource) {
                            // The state and icon change before the task runs. The success toast
                            // and onAdded wait until onPostExecute.
                            channel.setAddState(2);
                            ((ImageView) v).setImageResource(R.drawable.channel_btn_unadd);
                            AddChannelTask task = new AddChannelTask(v.getContext(), subscriber);
                            task.setCallback(new TaskCallbackAdapter() {
                                @Override
                                public void onPostExecute(Object result) {
                                    if (activity != null) {
                                        ToastUtils2.showToast(activity, R.string.add_subscription_success);
                                    }
                                    if (listener != null) {
                                        // The category id picked in the selector is passed to the
                                        // listener as resCataId.
                                        listener.onAdded(sourceTag, channel, cataId);
                                    }
                                }
                            });
                            task.execute(channel);
                        }
                    });
                    resourceSelector.show();
                }
            } else if (info instanceof AppInfo) {
                final AppInfo app = (AppInfo) info;
                // The DAO is looked up again on each click, keyed by the app's category id. If it
                // is null, removal skips the delete and its toast, but onRemoved still fires.
                final AppDao dao = AppDao.getInstance(activity, app.getCataId());
                if (app.isAdded()) {
                    app.setAdded(false);
                    ((ImageView) v).setImageResource(R.drawable.channel_btn_add);
                    if (dao != null) {
                        dao.delete(app.getAid(), AccountManager.getInstance().getCurrentAccount().getUid(), AccountManager.getInstance().getCurrentAccount().getFid());
                        if (activity != null) {
                            ToastUtils2.showToast(activity, R.string.cancel_subscription);
                        }
                    }
                    if (listener != null) {
                        listener.onRemoved(sourceTag, app);
                    }
                } else {
                    ResourceSelector resourceSelector = new ResourceSelector(activity);
                    resourceSelector.setOnResourceSelectListener(new ResourceSelectHelper.ResourceSelectListener() {
                        @Override
                        public void onResourceSelected(long cataId, Resource parentResource) {
                            app.setAdded(true);
                            ((ImageView) v).setImageResource(R.drawable.channel_btn_unadd);
                            SaveAppInfoTask task = new SaveAppInfoTask(v.getContext(), dao);
                            task.setCallback(new TaskCallbackAdapter() {

                                @Override
                                public void onPostExecute(Object result) {
                                    if (activity != null) {
                                        ToastUtils2.showToast(activity, R.string.add_subscription_success);
                                    }
                                    if (listener != null) {
                                        // info is the same object as app, so the listener receives
                                        // the app that was just added.
                                        listener.onAdded(sourceTag, info, cataId);
                                    }
                                }

                            });
                            task.execute(app);
                        }
                    });
                    resourceSelector.show();
                }
            }
            // The update time is saved on every click, including one that only opens the selector
            // and adds nothing yet.
            RssPrefs.saveUpdateTime(v.getContext(), System.currentTimeMillis());
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public SubscriptionDao getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(SubscriptionDao dao) {
        this.subscriber = dao;
    }

    public OnSubscriptionListener getListener() {
        return listener;
    }

    public void setListener(OnSubscriptionListener listener) {
        this.listener = listener;
    }

    /**
     * onAdded fires after the add task completes, while onRemoved fires right after the local
     * removal. Both receive the adapter's sourceTag as sourceCataId.
     */
    public interface OnSubscriptionListener {
        void onAdded(String sourceCataId, IResourceInfo channel, long resCataId);

        void onRemoved(String sourceCataId, IResourceInfo channel);
    }

    /**
     * Returns the list the adapter is using, not a copy, so changing it changes the rows shown.
     */
    public List<IResourceInfo> getResources() {
        return resources;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }
}
