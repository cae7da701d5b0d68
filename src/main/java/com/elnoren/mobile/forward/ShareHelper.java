/*
 * Sends web pages or images to WeChat chats, WeChat Moments, QQ and QZone through the share SDK's
 * ShareAction, and relays the outcome through one shared listener. Each share method stores the
 * caller's ShareResultCallback before sharing, so the listener reports to the callback of the
 * latest request. Success is reported as code -1, and errors and cancellations as 0. Toasts use
 * the activity given to the constructor, not the one passed to each share call.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.gartetor.util.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {

    public interface ShareResultCallback {

        void onShareResult(SHARE_MEDIA media, int resultCode);

    }

    /**
     * Context for result toasts; inside the share methods the per-call activity parameters shadow
     * this field.
     */
    private Activity activity;

    private ProgressDialog progressDialog;

    /**
     * Overwritten by every share call; if two shares overlap, the results of both go to the newer
     * callback.
     */
    private ShareResultCallback callback;


    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every share method follows this pattern: create a progress dialog with the jump-to-share
     * message, store the callback, then build a ShareAction for one media object and platform
     * wired to shareListener.
     */
    public void shareWebToWeChat(Activity activity, UMWeb webObj, ShareResultCallback callback) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("跳转分享中...");
        this.callback = callback;
        new ShareAction(activity).withMedia(webObj).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    public void shareWebToWeChatCircle(Activity activity, UMWeb webObj, ShareResultCallback callback) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("跳转分享中...");
        this.callback = callback;
        new ShareAction(activity).withMedia(webObj).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share();
    }

    public void shareImageToWeChat(Activity activity, UMImage image, ShareResultCallback callback) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("跳转分享中...");
        this.callback = callback;
        new ShareAction(activity).withMedia(image).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    public void shareImageToWeChatCircle(Activity activity, UMImage image, ShareResultCallback callback) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("跳转分享中...");
        this.callback = callback;
        new ShareAction(activity).withMedia(image).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share();
    }

    public void shareWebToQZone(Activity activity, UMWeb webObj, ShareResultCallback callback) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("跳转分享中...");
        this.callback = callback;
        new ShareAction(activity).withMedia(webObj).setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener).share();
    }

    public void shareImageToQZone(Activity activity, UMImage image, ShareResultCallback callback) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("跳转分享中...");
        this.callback = callback;
        new ShareAction(activity).withMedia(image).setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener).share();
    }

    public void shareWebToQQ(Activity activity, UMWeb webObj, ShareResultCallback callback) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("跳转分享中...");
        this.callback = callback;
        new ShareAction(activity).withMedia(webObj).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).share();
    }

    public void shareImageToQQ(Activity activity, UMImage image, ShareResultCallback callback) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("跳转分享中...");
        this.callback = callback;
        new ShareAction(activity).withMedia(image).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).share();
    }

    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The success toast appears only for QQ, matched by the platform's string form; other
            // platforms report without a toast.
            if (platform != null && StringUtils.isEqual(platform.toString(), "QQ")) {
                Toast.makeText(activity, " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
            if (callback != null) {
                // -1 marks success. onError and onCancel both pass 0, so the code alone does not
                // separate a failure from a cancellation.
                callback.onShareResult(platform, -1);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Errors always show a toast, unlike cancellations.
            Toast.makeText(activity, " 分享出错了", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onShareResult(platform, 0);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancelling shows no toast and reports the same code as an error.
            if (callback != null) {
                callback.onShareResult(platform, 0);
            }
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }
    };
}
