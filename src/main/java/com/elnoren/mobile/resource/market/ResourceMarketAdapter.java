/*
 * Binds resources to list rows and lets the user subscribe to or unsubscribe from app entries.
 * getView reuses rows through ViewHolder. Entries with cataid "100000014" are drawn as folders
 * with a plain arrow. For other entries it asks AppDao whether the current account already added
 * the app, and bindAppItem picks the arrow icon. SubscribeToggleListener deletes a subscription at
 * once, but adds one only after a ResourceSelector choice, then reports through the optional
 * SubscriptionListener. loadLogo shows a cached logo file or downloads and caches it.
 */
package com.elnoren.mobile.resource.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.mobile.app.SaveAppInfoTask;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelector;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.ui.ResourceSelection;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.study.account.AccountManager;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadingListener;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.List;

public class ResourceMarketAdapter extends BaseAdapter {
    /**
     * Holds one row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView nameView;
        public CircleImageView logoView;
        public View dividerView;
        public ImageView arrowView;
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference. Whoever changes this list must call notifyDataSetChanged for the rows to
     * follow.
     */
    private List<Resource> resources;
    private ImageLoader2 imageLoader;
    /**
     * Optional. When it is null, toggles still update the DAO and icon but notify no one.
     */
    private SubscriptionListener callback;

    public ResourceMarketAdapter(Context context, List<Resource> resources) {
        this.imageLoader = ImageLoader2.getInstance();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    public SubscriptionListener getCallback() {
        return callback;
    }

    public void setCallback(SubscriptionListener callback) {
        this.callback = callback;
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_market_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.logoView = (CircleImageView) convertView.findViewById(R.id.ivAppInfoLogo);
            holder.dividerView = convertView.findViewById(R.id.list_line_app);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.ivNext);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps its old listeners and images, so both branches below reset the
            // arrow before binding.
            holder = (ViewHolder) convertView.getTag();
        }

        Resource resource = resources.get(position);
        // The arrow's listener and clickability are cleared here because a recycled row may still
        // carry a subscribe listener from an app entry.
        if (StringUtils.isEqual(resource.getCataid(), "100000014")) {
            FolderInfo folderInfo = ResourceUtils2.toFolderInfo(resource);
            holder.logoView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.nameView.setText(folderInfo.getFolderName());
            holder.arrowView.setImageResource(R.drawable.right_arrow);
            holder.arrowView.setOnClickListener(null);
            holder.arrowView.setClickable(false);
            loadLogo(folderInfo.getLogopath(), holder.logoView);
        } else {
            AppInfo appInfo = ResourceUtils2.toAppInfo(resource);
            // The added flag is recomputed from the DAO on every bind. It is keyed by app id plus
            // the current account's uid and fid, so a current account must exist, and changes made
            // elsewhere show up on the next bind.
            appInfo.setAdded(AppDao.getInstance(context, appInfo.getCataId())
                    .existsByIdOwnerUnit(
                            appInfo.getAid(),
                            AccountManager.getInstance().getCurrentAccount().getUid(),
                            AccountManager.getInstance().getCurrentAccount().getFid()));
            bindAppItem(appInfo, holder, position);
        }

        return convertView;
    }

    public void bindAppItem(AppInfo entry, ViewHolder viewHolder, int position) {
        // The reset comes first, so only entries that reach the cata-id branch end up with a
        // toggle listener.
        viewHolder.arrowView.setOnClickListener(null);
        viewHolder.arrowView.setClickable(false);
        // The five special site ids always get a plain, non-clickable arrow and can never be
        // subscribed from this list.
        if (entry.getAppId().equals(context.getString(R.string.site_id_my_newspaper))
                || entry.getAppId().equals(context.getString(R.string.site_id_my_video))
                || entry.getAppId().equals(context.getString(R.string.site_id_my_audio))
                || entry.getAppId().equals(context.getString(R.string.site_id_rss))
                || entry.getAppId().equals(context.getString(R.string.site_id_app))) {
            viewHolder.arrowView.setImageResource(R.drawable.right_arrow);
        } else if (!StringUtils.isEmpty(entry.getCataId())) {
            if (!entry.isAdded()) {
                viewHolder.arrowView.setImageResource(R.drawable.channel_btn_add);
            } else {
                viewHolder.arrowView.setImageResource(R.drawable.channel_btn_unadd);
            }
            // The listener captures this AppInfo, built fresh in getView, so its added flag is
            // toggled on that object and not on the Resource.
            viewHolder.arrowView.setOnClickListener(new SubscribeToggleListener(entry));
        }
        viewHolder.logoView.setVisibility(View.VISIBLE);
        viewHolder.dividerView.setVisibility(View.VISIBLE);
        // 应用名字
        viewHolder.nameView.setText(entry.getName());
        // 应用头像
        loadLogo(entry.getLogoUrl(), viewHolder.logoView);
    }

    @NBSInstrumented
    private class SubscribeToggleListener implements View.OnClickListener {

        private AppInfo appInfo;

        public SubscribeToggleListener(AppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public void onClick(final View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // The DAO is looked up per catalog id. If it is null, removal skips the delete and
            // toast but still flips the icon and notifies the callback.
            final AppDao appDao = AppDao.getInstance(context, appInfo.getCataId());
            // On removal, state and icon change immediately, before the DAO delete.
            if (appInfo.isAdded()) {
                appInfo.setAdded(false);
                ((ImageView) view).setImageResource(R.drawable.channel_btn_add);
                if (appDao != null) {
                    appDao.deleteByIdOwnerUnit(
                            appInfo.getAid(),
                            AccountManager.getInstance().getCurrentAccount().getUid(),
                            AccountManager.getInstance().getCurrentAccount().getFid());
                    if (null != context) {
                        ToastUtils2.showToast(context, R.string.cancel_subscription);
                    }
                }
                if (callback != null) {
                    callback.onSubscriptionToggled(appInfo.getCataId(), appInfo);
                }
            } else {
                // On adding, nothing changes until the selector reports a choice. The selected id
                // is passed to onSubscriptionAdded as the folder id.
                ResourceSelector selector = new ResourceSelector(context);
                selector.setOnResourceSelectedListener(new ResourceSelection.ResourceSelectListener() {
                    @Override
                    public void onResourceSelected(final long id, Resource resource) {
                        appInfo.setAdded(true);
                        ((ImageView) view).setImageResource(R.drawable.channel_btn_unadd);
                        SaveAppInfoTask saveTask = new SaveAppInfoTask(view.getContext(), appDao);
                        saveTask.setListener(new TaskCallbackAdapter() {
                            @Override
                            public void onPostExecute(Object result) {
                                if (null != context) {
                                    ToastUtils2.showToast(context, R.string.add_subscription_success);
                                }
                                if (callback != null) {
                                    callback.onSubscriptionAdded(appInfo.getCataId(), appInfo, id);
                                }
                            }
                        });
                        // Saving runs through executeParallel, so the success toast and callback
                        // come later, from onPostExecute.
                        saveTask.executeParallel(appInfo);
                    }
                });
                selector.show();
            }
            // Runs on every click, for both removal and adding, including an add whose selector
            // has not yet returned.
            RssPrefs.saveUpdateTime(view.getContext(), System.currentTimeMillis());
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    private void loadLogo(String logoUrl, final CircleImageView logoView) {
        int w = context.getResources().getDimensionPixelSize(R.dimen.home_image_size_width);
        int h = context.getResources().getDimensionPixelSize(R.dimen.home_image_size_height);
        // Size placeholders become pixel sizes. For example, with width 96 and height 96,
        // "…/{WIDTH}x{HEIGHT}.png" becomes "…/96x96.png". The cache path comes from this final
        // URL, so different sizes are cached separately.
        String url = logoUrl.replace("{WIDTH}", w + "").replace("{HEIGHT}", h + "");
        final String path = CachePaths.getImageCachePath(url);
        // The tag records the image this view now expects. The download callbacks compare against
        // it, so a view recycled to another row is not overwritten by a late result.
        logoView.setTag(path);

        // On a cache hit the local bitmap is shown. If that bitmap is null, showImage falls back
        // to the default icon.
        if (!StringUtils.isEmpty(path) && new File(path).exists()) {
            showImage(logoView, imageLoader.loadLocalBitmap(path), "icon_logo_app", R.drawable.home_icon_default);
        }

        // If the path is empty, neither branch runs and the view keeps whatever image it had.
        if (!StringUtils.isEmpty(path) && !new File(path).exists()) {
            imageLoader.loadImage(url, new ImageLoadingListener() {
                @Override
                public void onStarted(String imageUri, View view) {

                }

                @Override
                public void onFailed(String imageUri, View view, LoadingException e) {
                    if (path.equals(logoView.getTag())) {
                        showImage(logoView, null, "icon_logo_app", R.drawable.home_icon_default);
                    }
                }

                @Override
                public void onComplete(String url, View view, Bitmap bitmap) {
                    if (path.equals(logoView.getTag())) {
                        showImage(logoView, bitmap, "icon_logo_app", R.drawable.home_icon_default);
                    }

                    // The bitmap is cached even if the view has moved on, so the next bind of this
                    // logo reads the local file.
                    if (bitmap != null) {
                        ActivityUtils.saveBitmap(bitmap, path);
                    }
                }

                @Override
                public void onCancelled(String imageUri, View view) {

                }
            });
        }
    }

    private void showImage(CircleImageView imageView,
                           Bitmap bitmap,
                           String tag,
                           int defaultResId) {
        // A null bitmap, from a failed load or unreadable file, shows defaultResId instead.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(defaultResId);
        }
    }

    /**
     * Lets a host hear about subscription changes. In onSubscriptionAdded, folderId is the id
     * chosen in the ResourceSelector.
     */
    public interface SubscriptionListener {
        public void onSubscriptionToggled(String cataId, IResourceInfo appInfo);

        public void onSubscriptionAdded(String cataId, IResourceInfo appInfo, long folderId);
    }
}
