/*
 * Shows a compact reply composer for a notice and sends either a new reply or an edit of an
 * existing one. The fragment arguments read in initViews choose the mode: an editReply means
 * editing, and a parentReply means answering another reply, which caps images at 3 instead of 9.
 * Sending starts a worker thread that compresses local images into the app's image cache and
 * builds a multipart body. It then posts back to the main thread to start loader 4 with the
 * request URL, and the callback shows the outcome, sets the activity result and closes. In
 * new-reply mode, the text is restored from and saved to a draft store keyed by the notice id.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.dao.ReplyDao;
import com.elnoren.mobile.group.ui.BaseReplyFragment;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

@NBSInstrumented
@SuppressWarnings({"unchecked", "rawtypes"})
public class ReplyPublishFragment extends BaseReplyFragment {
    private Handler handler;
    private LoaderManager loaderManager;
    private NoticeInfo noticeInfo;
    // Target length in pixels for the shorter side of an uploaded image. compressImage uses it
    // both for the sample factor and for the final scale.
    private static final int MAX_IMAGE_SIZE = 1080;
    private ReplyDao replyDao;
    // Both the new-reply and edit paths use this id. Each send destroys the loader first, so
    // initLoader builds a fresh loader with the new callback and body instead of reusing the
    // previous one.
    private static final int LOADER_ID = 4;
    private TopicReply parentReply;
    private TopicReply editReply;
    private String flagInfo;
    // Sent as maxW. getInt yields 0 when the argument is absent, and the new-reply path then omits
    // the parameter.
    private int imageWidth;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loaderManager = getLoaderManager();
        handler = new Handler();
        // Drafts are scoped to the signed-in user's uid, so an account must exist by the time the
        // fragment attaches.
        replyDao = ReplyDao.getInstance(this.activity, AccountManager.getInstance().getAccount().getUid());
    }

    @Override
    protected void initViews(View contentView) {
        headerView.setVisibility(View.GONE);
        replyEditText.setVisibility(View.VISIBLE);
        // An alpha of zero makes the root fully transparent, so the host screen shows through
        // behind the composer.
        contentView.findViewById(R.id.rlRoot).setBackgroundColor(Color.parseColor("#00000000"));
        sendButton.setText("发送");
        replyEditText.requestFocus();
        // noticeInfo must be supplied for new replies, because initContent and onDestroy read its
        // id.
        if (getArguments() != null) {
            noticeInfo = getArguments().getParcelable("noticeInfo");
            parentReply = getArguments().getParcelable("parentReply");
            editReply = getArguments().getParcelable("editReply");
            flagInfo = getArguments().getString("flagInfo");
            imageWidth = getArguments().getInt("resultImageWidth");
        }
        initContent();
    }

    private void initContent() {
        // This is the same limit that submitNewReply applies when it attaches files.
        maxImageCount = parentReply == null ? 9 : 3;

        // A new reply sets a hint naming its target and restores any saved draft text for this
        // notice. An edit loads the existing images and content instead and never reads a draft.
        if (editReply == null) {
            if (parentReply == null) {
                replyEditText.setHint("回复笔记主帖");
            } else {
                replyEditText.setHint("回复 " + parentReply.getCreater_name());
            }
            Map<String, String> draftsMap = replyDao.getDraft(noticeInfo.getId() + "");
            if (null != draftsMap) {
                String content = draftsMap.get("replyContent");
                if (!StringUtils.isEmpty(content)) {
                    replyEditText.setText(content);
                }
            }
        } else {
            fillEditImages();
            replyEditText.setText(editReply.getContent());
        }
        refreshViews();
    }

    // Turns the edited reply's server images into ImageItems flagged as fromServer.
    // submitEditReply uses the flag to tell kept images from new ones, and it sends each kept
    // image's imgUrl back in files_url.
    private void fillEditImages() {
        if (parentReply == null) {
            replyEditText.setHint("回复话题主帖");
        } else {
            replyEditText.setHint("回复 " + parentReply.getCreater_name());
        }
        replyEditText.setText(editReply.getContent());
        List<TopicImage> images = editReply.getImg_data();
        if (images != null && !images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                ImageItem imageItem = new ImageItem();
                TopicImage topicImage = images.get(i);
                imageItem.setImgUrl(topicImage.getImgUrl());
                imageItem.setImagePath(topicImage.getLitimg());
                imageItem.setFromServer(true);
                imageItems.add(imageItem);
            }
            // The counter shows kept images against the limit; for example, two images on a
            // top-level reply read "2/9".
            imageCount = images.size();
            imageAdapter.refresh();
            imageCountView.setText(imageCount + "/" + maxImageCount);
        } else {
            imageTipView.setVisibility(View.VISIBLE);
        }
    }

    // The button is greyed out and unclickable only when the trimmed text is empty and no image is
    // attached. In both branches, the image tip is visible exactly when imageCount is zero.
    @Override
    protected void updateSendButton() {
        if (replyEditText.getText().toString().trim().length() <= 0 && imageCount <= 0) {
            sendButton.setTextColor(getResources().getColor(R.color.gray_999999));
            sendButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);
            sendButton.setClickable(false);
            imageTipView.setVisibility(View.VISIBLE);
        } else {
            sendButton.setTextColor(getResources().getColor(R.color.white));
            sendButton.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
            sendButton.setClickable(true);
            if (imageCount > 0) {
                imageTipView.setVisibility(View.GONE);
            } else {
                imageTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onSend() {
        //判断是否是新建还是编辑提交reply
        submitReply(null != editReply);
    }

    private void submitReply(boolean isEdit) {
        // Returns early when CommonUtils reports a rapid repeat click, so a double tap does not
        // send twice.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // This check uses imageItems rather than imageCount, so a reply with only images passes
        // it.
        if (StringUtils.isEmpty(replyEditText.getText().toString().trim()) && imageItems.isEmpty()) {
            ToastUtils2.show(activity, "回复内容不能为空");
            return;
        }
        if (!isEdit) {
            submitNewReply();
        } else {
            submitEditReply();
        }
    }

    private void submitNewReply() {
        // Sends loaderManager.destroyLoader(LOADER_ID) first so that the initLoader call after the
        // body is built creates a new loader around this send's entity and callback.
        loaderManager.destroyLoader(LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        // The button stays disabled until either the loader result arrives or the failure post
        // below re-enables it.
        sendButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultipartEntity be = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                List<NameValuePair> nameValuePairs = buildParams();
                try {
                    appendParams(be, nameValuePairs);
                    // For example, a reply to a reply with 5 selected images compresses and
                    // attaches only the first 3. An image whose compressed file does not exist is
                    // skipped without an error.
                    int replyMaxCount = parentReply == null ? 9 : 3;
                    for (int i = 0; i < imageItems.size() & i < replyMaxCount; i++) {
                        String picPath = imageItems.get(i).getImagePath();
                        // Compression decodes full bitmaps, so it runs here on the worker thread
                        // rather than on the main thread.
                        String imagePath = compressImage(picPath);
                        if (!StringUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                            be.addPart("files", new FileBody(new File(imagePath)));
                        }
                    }
                } catch (Exception e) {
                    // Any failure while building the body is reported on the main thread, because
                    // views may only be touched there. The return then ensures that no request is
                    // started.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            sendButton.setEnabled(true);
                            ToastUtils2.show(activity, "抱歉，回复发表失败~~(>_<)~~，请稍后再试");
                        }
                    });
                    return;
                }

                // Identifiers go into the URL built by ApiUrls.replyAdd, while text and images
                // travel in the multipart body built above.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("noticeId", String.valueOf(noticeInfo.getId())));
                        nameValuePairs.add(new BasicNameValuePair("sid", noticeInfo.getIdCode()));
                        nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(AccountManager.getInstance().getAccount().getUid())));
                        // maxW is added only when positive, flagInfo only when non-empty, and
                        // replyId only when answering another reply.
                        if (imageWidth > 0) {
                            nameValuePairs.add(new BasicNameValuePair("maxW", imageWidth + ""));
                        }
                        if (!StringUtils.isEmpty(flagInfo)) {
                            nameValuePairs.add(new BasicNameValuePair("flagInfo", flagInfo));
                        }
                        if (null != parentReply) {
                            nameValuePairs.add(new BasicNameValuePair("replyId", String.valueOf(parentReply.getId())));
                        }
                        nameValuePairs.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
                        String url = ApiUrls.replyAdd(nameValuePairs);
                        Bundle getdata = new Bundle();
                        getdata.putString("url", url);
                        loaderManager.initLoader(LOADER_ID, getdata, new NewReplyCallback(be));
                    }
                });
            }

            // The content comes from getReplyContent rather than the raw editor text. atTo is
            // added only when the editor's mention JSON is not blank.
            private List<NameValuePair> buildParams() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("content", replyEditText.getReplyContent()));
                String atTo = replyEditText.getAtToNameJsonString();
                if (!StringUtils.isBlank(atTo)) {
                    nameValuePairs.add(new BasicNameValuePair("atTo", atTo));
                }
                return nameValuePairs;
            }

            // Each pair becomes a UTF-8 text part, so non-ASCII content keeps its characters. An
            // encoding failure reaches the catch in run.
            private void appendParams(MultipartEntity entity, List<NameValuePair> params) throws UnsupportedEncodingException {
                for (NameValuePair pair : params) {
                    entity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset
                            .forName(HTTP.UTF_8)));
                }
            }
        }).start();
    }

    // Holds the finished multipart body and hands it to a DepDataLoader for loader id 4. Any other
    // id yields no loader.
    private class NewReplyCallback implements LoaderManager.LoaderCallbacks<TData<ReplyResult>> {
        private MultipartEntity entity;

        NewReplyCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<TData<ReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                return new DepDataLoader<ReplyResult>(activity, args, entity, ReplyResult.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyResult>> loader, TData<ReplyResult> result) {
            handleNewResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyResult>> loader) {

        }

        public void handleNewResult(Loader<TData<ReplyResult>> loader, TData<ReplyResult> object) {
            // The loader is destroyed before anything else, so the next send starts fresh. The
            // isClosed check then skips touching views of a fragment that has already closed.
            loaderManager.destroyLoader(LOADER_ID);
            if (isClosed()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            sendButton.setEnabled(true);
            // Counts as success only when the result code is 1, data is present and the server
            // returned a positive reply id. On success, the method builds a local TopicReply for
            // the caller from the editor text and the current account.
            if (object.getResult() == 1 && null != object.getData() && object.getData().getReplyId() > 0) {
                GroupCacheManager.getInstance().invalidate();
                ReplyResult replyResult = object.getData();
                TopicReply reply = new TopicReply();
                reply.setId(replyResult.getReplyId());
                reply.setContent(replyEditText.getReplyContent());
                reply.setCreate_time(System.currentTimeMillis());
                // The uid and puid strings must be numeric, because Integer.parseInt throws on
                // anything else.
                reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
                reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()));
                reply.setCreater_name(AccountManager.getInstance().getAccount().getName());
                reply.setImg_data(replyResult.getImg_data());
                // A top-level reply takes its photo, floor, device and mentions from the account
                // and server result. A reply to a reply takes its mentions from the editor's
                // remind list instead.
                if (parentReply == null) {
                    reply.setPhoto(AccountManager.getInstance().getAccount().getPic());
                    reply.setFloor(replyResult.getFloor());
                    reply.setCreaterFacility(AccountManager.getInstance().getFacility());
                    reply.setAtTo(replyResult.getAtTo());
                } else {
                    List users = new ArrayList();
                    users.addAll(replyEditText.getRemindList());
                    reply.setAtTo(users);
                }
                // Clearing the text before close means onDestroy deletes the draft rather than
                // saving the sent text as a new draft.
                replyEditText.setText("");
                replyDao.deleteDraft(noticeInfo.getId() + "");
                Intent data = new Intent();
                data.putExtra("reply", reply);
                Bundle args = new Bundle();
                // The caller receives status 1 and the raw response JSON alongside the built
                // reply.
                args.putInt("resultStatus", 1);
                args.putString("resultJson", object.getJson());
                data.putExtra("args", args);
                activity.setResult(Activity.RESULT_OK, data);
                close();
            } else {
                // Falls back to a fixed message when the server sends no error text.
                String errorMsg = object.getErrorMsg();
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.show(activity, errorMsg);
            }
        }
    }

    // Shrinks an image so its shorter side is about MAX_IMAGE_SIZE and writes it as JPEG at
    // quality 75 to a cache file named by the current millisecond time. For example, with a
    // 4000x3000 photo the sample size is (int)(3000/1080)=2, giving 2000x1500. Then 1500/1080≈1.39
    // exceeds 1.1, so scale=1080/1500=0.72 gives 1440x1080. An image whose shorter side is at most
    // 1188 pixels is saved without scaling.
    private String compressImage(String picPath) {
        Bitmap bm = null;
        Bitmap result = null;
        // The path is built before decoding and is returned even after an OutOfMemoryError, when
        // no file may have been written. This is why callers check that the file exists.
        String imagePath = new File(AppCacheDir.getInstance().getDir("images"), System.currentTimeMillis() + "").toString();
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(picPath, newOpts);
            // The first decode only reads dimensions. A shorter side below 2160 gives a sample
            // size of 0 or 1, which means the image is not subsampled.
            float orgWidth = Math.min(newOpts.outWidth, newOpts.outHeight);
            // 设置缩放比例
            newOpts.inSampleSize = (int) (orgWidth / MAX_IMAGE_SIZE);
            newOpts.inJustDecodeBounds = false;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            bm = NBSBitmapFactoryInstrumentation.decodeFile(picPath, newOpts);
            // The decoder may apply a different sample size than requested, so the real decoded
            // size is measured before deciding whether to scale.
            orgWidth = Math.min(bm.getWidth(), bm.getHeight());
            // Within 10% of the target, the subsampled bitmap is saved as-is, which avoids a
            // second full-size bitmap.
            if (orgWidth / MAX_IMAGE_SIZE <= 1.1) {
                ActivityUtils.saveBitmap(bm, imagePath, Bitmap.CompressFormat.JPEG, 75);
                return imagePath;
            }
            // 设置缩放比例
            float scale = MAX_IMAGE_SIZE / orgWidth;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            // The same factor is applied on both axes so the aspect ratio is kept, and filtering
            // is enabled in createBitmap.
            matrix.postScale(scale, scale);
            result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                    bm.getHeight(), matrix, true);
            ActivityUtils.saveBitmap(result, imagePath, Bitmap.CompressFormat.JPEG, 75);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            // Both bitmaps are recycled after saving, so their pixel memory is released whether
            // saving succeeded or failed.
            if (result != null) {
                result.recycle();
            }
            if (bm != null) {
                bm.recycle();
            }
        }
        return imagePath;
    }

    // An edit is sent only if something changed: the text differs, a local image was added, or the
    // image count differs from the original. For example, removing one of 3 server images leaves
    // every item fromServer, but 2≠3 still triggers an upload.
    private void submitEditReply() {
        boolean isNeedUpload = false;
        for (int i = 0; i < imageItems.size(); i++) {
            ImageItem imageItem = imageItems.get(i);
            if (!imageItem.isFromServer()) {
                isNeedUpload = true;
                break;
            }
        }
        if (!isNeedUpload) {
            // getImg_data() is null when the reply had no images, which counts as zero images.
            List<TopicImage> originalImages = editReply.getImg_data();
            isNeedUpload = imageItems.size() != (originalImages == null ? 0 : originalImages.size());
        }
        // The raw editor text is compared with the stored content. When nothing changed, the
        // method shows a notice and returns without contacting the server.
        if (StringUtils.isEqual(replyEditText.getText().toString(), editReply.getContent()) && !isNeedUpload) {
            ToastUtils2.show(activity, "亲，回复内容没有变化噢");
            return;
        }
        loaderManager.destroyLoader(LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultipartEntity be = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                List<NameValuePair> nameValuePairs = buildParams();
                try {
                    // Kept server images are listed by URL, each followed by ";", for example
                    // "a.jpg;b.jpg;". New local images are compressed and attached as file parts
                    // instead.
                    String filesUrl = "";                       //已有的图片
                    if (!imageItems.isEmpty()) {
                        for (int i = 0; i < imageItems.size(); i++) {
                            if (imageItems.get(i).isFromServer()) {
                                filesUrl += imageItems.get(i).getImgUrl() + ";";
                            } else {
                                String picPath = imageItems.get(i).getImagePath();
                                String imagePath = compressImage(picPath);
                                if (!StringUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                                    be.addPart("files", new FileBody(new File(imagePath)));
                                }
                            }
                        }
                    }
                    // When no server image remains, a single ";" is sent, so files_url is never
                    // empty.
                    if (StringUtils.isEmpty(filesUrl)) {
                        filesUrl = ";";
                    }
                    nameValuePairs.add(new BasicNameValuePair("files_url", filesUrl));
                    // Unlike the new-reply path, the edit path adds no cap, so every image in
                    // imageItems is sent.
                    appendParams(be, nameValuePairs);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            sendButton.setEnabled(true);
                            ToastUtils2.show(activity, "抱歉，回复编辑失败~~(>_<)~~，请稍后再试");
                        }
                    });
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("replyId", editReply.getId() + ""));
                        nameValuePairs.add(new BasicNameValuePair("uid", String.valueOf(AccountManager.getInstance().getAccount().getUid())));
                        // maxW is always sent for edits, even when it is 0.
                        nameValuePairs.add(new BasicNameValuePair("maxW", imageWidth + ""));
                        nameValuePairs.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
                        String url = ApiUrls.replyUpdate(nameValuePairs);
                        Bundle getdata = new Bundle();
                        getdata.putString("url", url);
                        loaderManager.initLoader(LOADER_ID, getdata, new EditReplyCallback(be));
                    }
                });
            }

            private List<NameValuePair> buildParams() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("content", replyEditText.getReplyContent()));
                String atTo = replyEditText.getAtToNameJsonString();
                if (!StringUtils.isBlank(atTo)) {
                    nameValuePairs.add(new BasicNameValuePair("atTo", atTo));
                }
                return nameValuePairs;
            }

            private void appendParams(MultipartEntity entity, List<NameValuePair> params) throws UnsupportedEncodingException {
                for (NameValuePair pair : params) {
                    entity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset
                            .forName(HTTP.UTF_8)));
                }
            }
        }).start();
    }

    // Mirrors NewReplyCallback and differs only in how the result is handled.
    private class EditReplyCallback implements LoaderManager.LoaderCallbacks<TData<ReplyResult>> {
        private MultipartEntity entity;

        EditReplyCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<TData<ReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                return new DepDataLoader<ReplyResult>(activity, args, entity, ReplyResult.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyResult>> loader, TData<ReplyResult> result) {
            handleEditResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyResult>> loader) {

        }

        /**
         * On success, updates editReply in place with the server's images, update text and
         * mentions, then returns it to the caller and shows the server message. Drafts are left
         * untouched, because onDestroy also ignores drafts in edit mode.
         */
        public void handleEditResult(Loader<TData<ReplyResult>> loader, TData<ReplyResult> object) {
            loaderManager.destroyLoader(LOADER_ID);
            if (isClosed()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            sendButton.setEnabled(true);
            if (object.getResult() == 1 && null != object.getData() && object.getData().getReplyId() > 0) {
                String content = replyEditText.getReplyContent();
                editReply.setContent(content);
                editReply.setImg_data(object.getData().getImg_data());
                editReply.setUpdateText(object.getData().getUpdateText());
                editReply.setAtTo(object.getData().getAtTo());
                ToastUtils2.show(activity, object.getMsg());
                replyEditText.setText("");
                Intent data = new Intent();
                data.putExtra("reply", editReply);
                activity.setResult(Activity.RESULT_OK, data);
                close();
            } else {
                String errorMsg = object.getErrorMsg();
                if (StringUtils.isEmpty(errorMsg)) {
                    // This is the same fallback text that the new-reply failure path shows.
                    errorMsg = "抱歉，回复发表失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.show(activity, errorMsg);
            }
        }
    }

    @Override
    protected void onBack() {
        // Closes without a prompt; onDestroy takes care of keeping or removing the draft.
        close();
    }

    @Override
    public void onDestroy() {
        // Only new replies keep drafts. Any non-empty text, including whitespace alone, is saved
        // with its mention JSON, while empty text removes the draft for this notice.
        if (editReply == null) {
            if (!StringUtils.isEmpty(replyEditText.getText().toString())) {
                replyDao.saveDraft(noticeInfo.getId() + "", replyEditText.getText().toString(), replyEditText.getAtToNameJsonString(), "");
            } else {
                replyDao.deleteDraft(noticeInfo.getId() + "");
            }
        }
        super.onDestroy();
    }
}
