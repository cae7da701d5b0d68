/*
 * Shows a share sheet for the current activity and turns the chosen label into an action. share
 * builds the ordered label-to-icon map, opens a SharePopup anchored at the content root and, on
 * each selection, compares the label with string resources to pick a social target, the browser or
 * the clipboard. Every target path passes the caller's value through buildShareUrl, which
 * URL-encodes it and adds the current account's uid. The social paths also append the app id,
 * title, text and logo through buildWebShare before handing off to ShareHelper. This class
 * dismisses the popup 30 ms after any selection.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ShareHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.AppVersion;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class AppShareHelper {
    private Activity activity;
    /**
     * Replaced on every share call; the delayed dismiss runnable reads this field when it runs,
     * not when it is posted.
     */
    private SharePopup sharePopup;
    private Handler handler;

    private ShareHelper shareManager;

    public AppShareHelper(Activity activity) {
        this.activity = activity;
        shareManager = new ShareHelper(activity);
        // Handler() binds to the calling thread's Looper, so the helper must be built on a thread
        // that has one, normally the main thread; dismissals are posted there.
        handler = new Handler();
    }

    public void share() {
        // An empty value still yields a full link: it encodes to an empty qrcode parameter while
        // uid is filled in.
        share("");
    }

    public void share(final String url) {
        LinkedHashMap<String, Integer> shareOptions = buildShareOptions();
        // Guards against an override of buildShareOptions returning null or nothing; no popup is
        // shown then.
        if (shareOptions == null || shareOptions.isEmpty()) {
            return;
        }
        // Built with autoDismiss false and the full-screen layout of SharePopup.
        sharePopup = new SharePopup(false, true);
        sharePopup.setItemListener(new SharePopup.ItemSelectListener() {
            @Override
            public void onItemSelected(String item) {
                // Labels are matched by text against the same string resources used as keys in
                // buildShareOptions; a label matching none of them falls straight through to the
                // delayed dismiss.
                if (StringUtils.isEqual(item, activity.getString(R.string.share_weixin))) {
                    shareToWeixin(url);
                } else if (StringUtils.isEqual(item, activity.getString(R.string.share_weixin_friedn))) {
                    shareToWeixinFriends(url);
                } else if (StringUtils.isEqual(item, activity.getString(R.string.share_qq))) {
                    shareToQq(url);
                } else if (StringUtils.isEqual(item, activity.getString(R.string.share_browser))) {
                    openInBrowser();
                } else if (StringUtils.isEqual(item, activity.getString(R.string.share_copylink))) {
                    copyLink(buildShareUrl(url));
                }
                // The finishing check skips dismissing a window whose activity is already going
                // away.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        sharePopup.dismiss();
                    }
                }, 30);
            }
        });
        // The content root is used only as the anchor for showing the popup at the bottom of the
        // window.
        View parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        sharePopup.show(activity, parent, shareOptions);
    }

    /**
     * LinkedHashMap keeps insertion order, which is the order the popup lays out the icons. The
     * browser label handled in share is not put here; an override of this protected method can add
     * it.
     */
    protected LinkedHashMap<String, Integer> buildShareOptions() {
        LinkedHashMap<String, Integer> shareOptions = new LinkedHashMap<>();
        shareOptions.put(activity.getString(R.string.share_weixin), R.drawable.ic_forward_weixin);
        shareOptions.put(activity.getString(R.string.share_weixin_friedn), R.drawable.ic_forward_wx_friends);
        shareOptions.put(activity.getString(R.string.share_qq), R.drawable.ic_forward_qq);
        shareOptions.put(activity.getString(R.string.share_copylink), R.drawable.share_copy_link);
        return shareOptions;
    }

    private void shareToWeixin(String url) {
        UMWeb web = buildWebShare(url);
        if (web == null) {
            ToastUtils2.showToast(activity, activity.getString(R.string.share_fail));
            return;
        }
        shareManager.shareWebToWeChat(activity, web, null);
    }

    private void shareToWeixinFriends(String url) {
        UMWeb web = buildWebShare(url);
        if (web == null) {
            ToastUtils2.showToast(activity, activity.getString(R.string.share_fail));
            return;
        }
        shareManager.shareWebToWeChatCircle(activity, web, null);
    }

    private void shareToQq(String url) {
        UMWeb web = buildWebShare(url);
        if (web == null) {
            ToastUtils2.showToast(activity, activity.getString(R.string.share_fail));
            return;
        }
        shareManager.shareWebToQQ(activity, web, null);
    }

    private UMWeb buildWebShare(String url) {
        String shareUrl = buildShareUrl(url);
        if (StringUtils.isEmpty(shareUrl)) {
            return null;
        }
        // Example: a base such as ...?qrcode=x&uid=7 already holds a query, so &appId= plus APP_ID
        // is appended; a value without ? would get ?appId= instead.
        if (shareUrl.contains("?")) {
            shareUrl += "&appId=" + AppVersion.APP_ID;
        } else {
            shareUrl += "?appId=" + AppVersion.APP_ID;
        }

        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(activity.getString(R.string.share_app_title));
        web.setDescription(activity.getString(R.string.share_app_content));
        // The logo is looked up by resource name at runtime rather than through R.
        web.setThumb(new UMImage(activity, ResourceUtil.getDrawableId(activity, "ic_share_logo")));

        return web;
    }

    private String buildShareUrl(String url) {
        try {
            // Example: "a b&c" becomes "a+b%26c", so the caller's value cannot split the qrcode
            // parameter. If encoding fails, the raw value is used unchanged.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Requires a current account, because the uid is read from it on every call.
        return String.format("https://share.example?qrcode=%s&uid=%s", url, AccountManager.getInstance().getCurrentAccount().getUid());
    }

    private void copyLink(String url) {
        if (StringUtils.isBlank(url)) {
            ToastUtils2.showToast(activity, activity.getString(R.string.copy_content_null));
            return;
        }

        // The clip label is null; only the text goes onto the clipboard.
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, url);
        clipboardManager.setPrimaryClip(clip);

        ToastUtils2.showToast(activity, activity.getString(R.string.copy_success));
    }

    private void openInBrowser() {
        Intent load = new Intent();
        load.setAction("android.intent.action.VIEW");
        // Always opens the link built from an empty value, not the value passed to share, and
        // routes it through a chooser titled with choose_browser.
        load.setData(Uri.parse(buildShareUrl("")));
        activity.startActivity(Intent.createChooser(load, activity.getString(R.string.choose_browser)));

    }
}
