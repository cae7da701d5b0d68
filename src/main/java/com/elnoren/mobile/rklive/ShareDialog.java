/*
 * Shows a full-screen popup with four share targets, two WeChat and two QQ, plus close and cancel.
 * Each target turns RkShareParams into a WXShareBean, then into a UMWeb page share with the app id
 * added to the URL and a thumbnail picked from the cover. It then passes that share to the
 * ShareHelper method for its platform. When the params carry no target URL, nothing is shared and
 * a failure toast appears instead. Close, cancel and the popup's own dismissal all lead to
 * onDismiss.
 */
package com.elnoren.mobile.rklive;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ShareHelper;
import com.elnoren.mobile.wxapi.WXShareBean;
import com.gartetor.util.AppVersion;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

@NBSInstrumented
class ShareDialog implements View.OnClickListener, PopupWindow.OnDismissListener {
    private Activity activity;
    private RkShareParams shareParams;
    private ShareHelper shareHelper;

    private PopupWindow popupWindow;
    private FrameLayout closeButton;
    private TextView wxZoneView;
    private TextView wxFriendView;
    private TextView qqZoneView;
    private TextView qqFriendView;
    private TextView cancelView;


    public ShareDialog(Activity activity, RkShareParams shareParams) {
        this.activity = activity;
        this.shareParams = shareParams;
        shareHelper = new ShareHelper(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_rk_share, null);

        // -1 for width and height is MATCH_PARENT, so the popup covers the window; true makes it
        // focusable.
        popupWindow = new PopupWindow(contentView, -1, -1, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popup_window);
        popupWindow.setOnDismissListener(this);
        // bindViews must run before bindListeners, which sets this object as listener on the views
        // bindViews found; the reverse order would hit null fields.
        bindViews(contentView);
        bindListeners();

    }

    private void bindViews(View contentView) {
        closeButton = (FrameLayout) contentView.findViewById(R.id.close);
        wxZoneView = (TextView) contentView.findViewById(R.id.wx_zone);
        wxFriendView = (TextView) contentView.findViewById(R.id.wx_friend);
        qqZoneView = (TextView) contentView.findViewById(R.id.qq_zone);
        qqFriendView = (TextView) contentView.findViewById(R.id.qq_friend);
        cancelView = (TextView) contentView.findViewById(R.id.cancel);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        wxZoneView.setOnClickListener(this);
        wxFriendView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        qqFriendView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public void show() {
        // The activity's decor view only serves as a window token anchor; the popup is centred.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Every path through the branches reaches onClickEventExit, so the enter and exit
        // instrumentation calls stay paired.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Ids not listed fall through and do nothing.
        if (id == R.id.close) {
            closeDialog();
        } else if (id == R.id.wx_zone) {
            shareToWxZone();
        } else if (id == R.id.wx_friend) {
            shareToWxFriend();
        } else if (id == R.id.qq_zone) {
            shareToQqZone();
        } else if (id == R.id.qq_friend) {
            shareToQqFriend();
        } else if (id == R.id.cancel) {
            cancelShare();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void closeDialog() {
        onDismiss();
    }

    private void shareToWxZone() {
        // 转为Web标记
        WXShareBean weShare = buildShareBean(shareParams, false);

        UMWeb umWeb = buildWebShare(weShare);
        if (umWeb == null) {
            ToastUtils2.showToast(activity, "分享失败");
            return;
        }
        shareHelper.shareWebToWeChatCircle(activity, umWeb, null);
    }

    private void shareToWxFriend() {
        // 转为Web标记
        WXShareBean weShare = buildShareBean(shareParams, false);

        UMWeb umWeb = buildWebShare(weShare);
        if (umWeb == null) {
            ToastUtils2.showToast(activity, "分享失败");
            return;
        }
        shareHelper.shareWebToWeChat(activity, umWeb, null);
    }

    private void shareToQqZone() {
        // 转为Web标记
        WXShareBean weShare = buildShareBean(shareParams, false);

        UMWeb umWeb = buildWebShare(weShare);
        if (umWeb == null) {
            ToastUtils2.showToast(activity, "分享失败");
            return;
        }
        shareHelper.shareWebToQZone(activity, umWeb, null);
    }

    private void shareToQqFriend() {
        // 转为Web标记
        WXShareBean weShare = buildShareBean(shareParams, false);

        UMWeb umWeb = buildWebShare(weShare);
        if (umWeb == null) {
            ToastUtils2.showToast(activity, "分享失败");
            return;
        }
        shareHelper.shareWebToQQ(activity, umWeb, null);
    }

    /**
     * Copies the title, content, cover and web URL into the bean; isFriend only sets the bean's
     * flag.
     */
    private WXShareBean buildShareBean(RkShareParams params, boolean isFriend) {
        WXShareBean weShare = new WXShareBean();
        weShare.setIsFrients(isFriend);
        weShare.setTitleText(params.getTitle());
        weShare.setWithText(params.getContent());
        weShare.setWithMedia(params.getCover());
        weShare.setWithTargetUrl(params.getWebUrl());
        return weShare;
    }

    private UMWeb buildWebShare(WXShareBean mShareBean) {
        // A missing bean or an empty target URL returns null, which each share method turns into a
        // 分享失败 toast.
        if (mShareBean == null || StringUtils.isEmpty(mShareBean.getWithTargetUrl())) {
            return null;
        }
        String urlShare = mShareBean.getWithTargetUrl();
        // A URL that already contains ? gets &appId= appended, and one without gets ?appId=, so
        // the app id is added as a query parameter either way.
        if (urlShare.contains("?")) {
            urlShare += "&appId=" + AppVersion.APP_ID;
        } else {
            urlShare += "?appId=" + AppVersion.APP_ID;
        }
        UMWeb web = new UMWeb(urlShare);
        // A blank title or description is left unset rather than sent empty.
        if (!StringUtils.isBlank(mShareBean.getTitleText())) {
            web.setTitle(mShareBean.getTitleText());//标题
        }
        if (!StringUtils.isBlank(mShareBean.getWithText())) {
            web.setDescription(mShareBean.getWithText());//描述
        }
        int resId;
        if (mShareBean.getWithMedia() != null) {
            // A cover starting with http, in any letter case, is loaded as a remote image.
            // Anything else is taken as a drawable name, falling back to ic_share_logo when that
            // name is not found. If the fallback is missing too, no thumbnail is set.
            if (mShareBean.getWithMedia().toLowerCase().startsWith("http")) {
                web.setThumb(new UMImage(activity, mShareBean.getWithMedia()));  //缩略图
            } else {
                resId = ResourceUtil.getDrawableId(activity, mShareBean.getWithMedia());
                if (resId == 0) {
                    resId = ResourceUtil.getDrawableId(activity, "ic_share_logo");
                }
                if (resId != 0){
                    web.setThumb(new UMImage(activity, resId));  //缩略图
                }
            }
        } else {//默认分享图标
            // With no cover at all, ic_share_logo is used directly.
            resId = ResourceUtil.getDrawableId(activity, "ic_share_logo");
            if (resId != 0){
                web.setThumb(new UMImage(activity, resId));  //缩略图
            }
        }
        return web;

    }

    private void cancelShare() {
        onDismiss();
    }

    @Override
    public void onDismiss() {
        if (popupWindow != null){
            popupWindow.dismiss();
        }
    }
}
