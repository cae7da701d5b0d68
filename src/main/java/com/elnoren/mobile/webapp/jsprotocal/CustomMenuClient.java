/*
 * Lets a web page configure two title-bar menu buttons from a JSON MenuItem: index 0 drives the
 * btnOper views and index 1 the btnOperLeft views. A shown item is bound as text when it has a
 * menu label, otherwise as an icon whose URL and size are rewritten before loading. Its click
 * either runs its option through the WebClient or, when it has children, opens a popup list whose
 * rows run the children's options. The views come from the four-argument constructor or from
 * setContentView, so with the two-argument constructor they stay null until setContentView runs.
 * Icon loads are spaced out by disabling the ImageView for 200 ms through a main-looper handler.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.MenuItem;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;

import java.io.File;
import java.util.List;

@JsProtocol(protocolName = "CLIENT_CUSTOM_MENU")
public class CustomMenuClient extends BaseJsProtocol {

    public CustomMenuClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private View menuButton;
    private ImageView menuIcon;
    private TextView menuText;

    private View leftMenuButton;
    private ImageView leftMenuIcon;
    private TextView leftMenuText;

    public CustomMenuClient(Activity activity, View contentView, WebClient webClient, WebAppViewerFragment webAppViewerFragment) {
        super(activity, webClient);
        menuButton = contentView.findViewById(R.id.btnOper);
        menuIcon = (ImageView) contentView.findViewById(R.id.ivOper);
        menuText = (TextView) contentView.findViewById(R.id.tvOper);

        leftMenuButton = contentView.findViewById(R.id.btnOperLeft);
        leftMenuIcon = (ImageView) contentView.findViewById(R.id.ivOperLeft);
        leftMenuText = (TextView) contentView.findViewById(R.id.tvOperLeft);
        this.activity = activity;
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        menuButton = contentView.findViewById(R.id.btnOper);
        menuIcon = (ImageView) contentView.findViewById(R.id.ivOper);
        menuText = (TextView) contentView.findViewById(R.id.tvOper);

        leftMenuButton = contentView.findViewById(R.id.btnOperLeft);
        leftMenuIcon = (ImageView) contentView.findViewById(R.id.ivOperLeft);
        leftMenuText = (TextView) contentView.findViewById(R.id.tvOperLeft);
    }

    @Override
    public void handleProtocol(String data) {
        handleMenu(data);
    };

    public void handleMenu(String data) {
        // A null parse result is ignored, and an index other than 0 or 1 changes nothing.
        MenuItem menuItem = MenuItem.fromJson(data);
        if(menuItem != null) {
            if(menuItem.getIndex() == 0) {
                // show 0 hides the button; any other value binds and shows it.
                if(menuItem.getShow() == 0) {
                    menuButton.setVisibility(View.GONE);
                } else {
                    bindItem(menuItem, menuButton, menuText, menuIcon);
                }
            } else if(menuItem.getIndex() == 1) {
                if(menuItem.getShow() == 0) {
                    leftMenuButton.setVisibility(View.GONE);
                } else {
                    bindItem(menuItem, leftMenuButton, leftMenuText, leftMenuIcon);
                }
            }
        }
    }

    private void bindItem(MenuItem item, View target, TextView textView, ImageView imageView) {
        target.setVisibility(View.VISIBLE);
        // A text label wins over an icon: when both are given, only the text shows.
        if(!CoreStringUtils.isEmpty(item.getMenu())) {
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            textView.setText(item.getMenu());
        } else if(!StringUtils.isBlank(item.getIcon())) {
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            loadMenuIcon(item, imageView);
        } else {
            // With neither text nor icon, the whole button is hidden again.
            target.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.icon_default_webapp);
        }

        // Clears the listener from an earlier bind, so an item without option or children does not
        // keep a previous item's action.
        target.setOnClickListener(null);
        // A listener is attached only when there is an option or a non-empty child list.
        if(!CoreStringUtils.isEmpty(item.getOption()) || (item.getChildren() != null && !item.getChildren().isEmpty())) {
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks flagged by isFastClick within its 500 ms window are dropped, so a
                    // double tap doesn't run an option twice or open two popups.
                    if (CommonUtils.isFastClick(v, 500)) {
                        return;
                    }
                    // The child list is checked again at click time to choose between running the
                    // option and opening the popup.
                    if(item.getChildren() == null || item.getChildren().isEmpty()) {
                        webClient.handleOption(item.getOption());
                    } else {
                        showPopup(item, target);
                    }
                }
            });
        }
    } 
    
    private void showPopup(final MenuItem item, View target) {
        // buildPopup makes a fresh PopupWindow on every click and stores it in menuWindow before
        // it is shown.
        buildPopup(item);
        
        // Shown at the window's top-right corner, 5 dp from the side and 64 dp down, rather than
        // anchored under the button.
        menuWindow.showAtLocation(target,Gravity.TOP | Gravity.RIGHT,
                DensityUtils.dp2px(activity, 5.0f),DensityUtils.dp2px(activity, 64f) );
        DialogManager.getInstance().add(menuWindow);
    }

    /**
     * Holds the most recently built popup; the row click handler dismisses through this field.
     */
    private PopupWindow menuWindow;

    private void buildPopup(final MenuItem item) {
        View pwView = LayoutInflater.from(activity).inflate(R.layout.pw_custom_menu_js_protocal, null);
        // Fixed 108 dp wide; the height wraps the list.
        menuWindow = new PopupWindow(pwView,
                DensityUtils.dp2px(activity, 108),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) pwView.findViewById(R.id.listView);
        listView.setAdapter(new MenuAdapter(item.getChildren()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastClick(view, 500)) {
                    return;
                }
                // The position indexes the same child list the adapter shows, so the lookup
                // matches the tapped row; the popup is dismissed before the option runs.
                MenuItem dataItem = item.getChildren().get(position);
                menuWindow.dismiss();
                webClient.handleOption(dataItem.getOption());
            }
        });

        menuWindow.setBackgroundDrawable(new BitmapDrawable());
        // Index 0 gets bg_pw_menu2 and index 1 gets bg_popup_mid.
        if (item.getIndex()==0) {
            menuWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_pw_menu2));
        } else {
            menuWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_popup_mid));
        }

        // With a background set, outside-touchable and focusable let outside touches and the back
        // key dismiss the popup.
        menuWindow.setOutsideTouchable(true);
        menuWindow.setFocusable(true);
    }
    
    /**
     * Shows each child's menu text in a reused row view; items is non-null here because the popup
     * opens only for a non-empty child list.
     */
    private class MenuAdapter extends BaseAdapter {

        private List<MenuItem> items;

        private MenuAdapter(List<MenuItem> children) {
            this.items = children;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.group_popupwindow_item, null);
            }
            ((TextView) convertView.findViewById(R.id.home_tv)).setText(items.get(position).getMenu());
            return convertView;
        }

    }
    
    private void loadMenuIcon(MenuItem menuItem, final ImageView imageView) {
        try {
            // A disabled view means a load began less than 200 ms ago, so this request is skipped.
            if(!imageView.isEnabled()) {
                return;
            }
            int width = menuItem.getWidth();
            int height = menuItem.getHeight();
            
            // A missing or 0 size defaults to 24 dp.
            if(width == 0) {
                width = 24;
            }
            
            if(height == 0) {
                height = 24;
            }
            
            // 16 dp of padding is added before converting to pixels, and the height is capped at
            // 48 dp: width 0 becomes 40 dp, and height 40 becomes 56 dp, capped to 48 dp.
            width = DensityUtils.dp2px(activity, width + 16);
            height = Math.min(DensityUtils.dp2px(activity, 48), DensityUtils.dp2px(activity, height + 16));

            // From here on the item's width and height hold pixel values, not the dp values from
            // the payload.
            menuItem.setWidth(width);
            menuItem.setHeight(height);
            String icon;
            // The "origin" segment is replaced by the pixel size, e.g. ".../origin/a.png" at 80×96
            // px becomes ".../80_96/a.png"; the rewritten URL is stored back on the item.
            if (menuItem.getIcon().contains("origin")) {
                icon = menuItem.getIcon().replace("origin", width  + "_" + height);
                menuItem.setIcon(icon);
            } else if (!menuItem.getIcon().startsWith("http://") && !menuItem.getIcon().startsWith("https://") && menuItem.getIcon().contains("chapters")) {
                if (!TopicTurnPageProtocol.offlineMode) {
                    String temp = DownloadPaths.basePath + menuItem.getIcon();
                    icon = "file://" + temp;
                    menuItem.setIcon(icon);
                } else {
                    // keep only the part after "chapters" for the offline directory
                    int startIndex = menuItem.getIcon().indexOf(chaptersKey);
                    String subPath = menuItem.getIcon();
                    // The text after the first "chapters" is kept: "12/chapters/34/a.png" gives
                    // "/34/a.png". A path starting with "chapters" has index 0, so it is kept
                    // whole.
                    if (startIndex > 0) {
                        startIndex = startIndex + chaptersKey.length();
                    } else {
                        startIndex = 0;
                    }
                    String temp = subPath.substring(startIndex);
                    icon = "file://" + DownloadPaths.offlinePath + File.separator + temp;
                    menuItem.setIcon(icon);
                }

            }

            // The computed pixel size is applied to the view before the image loads.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
            
            // Nothing is loaded for a destroyed activity; the delayed task checks again, so after
            // destruction the view stays disabled.
            if(!ActivityUtils.isDestroyed(activity)) {
                imageView.setEnabled(false);
                ActivityUtils.loadImage(activity, menuItem.getIcon(), imageView, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!ActivityUtils.isDestroyed(activity)) {
                            imageView.setEnabled(true);
                        }
                    }
                }, 200);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        
    }
    
    private final String originKey = "origin";

    private final String chaptersKey = "chapters";

    /**
     * Bound to the main looper, so the delayed re-enable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
}
