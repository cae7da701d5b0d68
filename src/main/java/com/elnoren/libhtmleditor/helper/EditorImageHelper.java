/*
 * Prepares editor HTML and its attachments for saving and for display, using NoteImageDao records
 * that link an image's objectid code, remote URL and local file. uploadAttachments queues voice
 * and video uploads on the main thread. updateAttachmentInContent writes an uploaded attachment
 * back into the stored content as JSON on the elements with the matching cid. uploadImagesInHtml
 * replaces local image sources with uploaded URLs before passing the HTML to its callback.
 * processImagesInContent works the other way: it points remote images at cached local files and
 * starts downloads into that cache. findNoteImage is the lookup both directions share.
 */
package com.elnoren.libhtmleditor.helper;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elnoren.libhtmleditor.event.NoteImageEvent;
import com.elnoren.libhtmleditor.store.EditorDataStore;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.upload.AttachmentUploadManager;
import com.elnoren.mobile.util.ImageUploader;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.PathResolver;
import com.gartetor.util.FileUtil;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@NBSInstrumented
public class EditorImageHelper extends ContextHolder {
    private static EditorImageHelper instance;
    /**
     * Upload starts and Glide loads are posted here, so they run on the main looper whatever
     * thread calls in.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared background executor; it is used here only to copy downloaded images into the cache
     * path.
     */
    private static Executor executor = ExecutorFactory.newExecutor();

    protected EditorImageHelper(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily and binds it to the application context; later calls ignore
     * their argument.
     */
    public static EditorImageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EditorImageHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns true when at least one upload was queued; the uploads finish later and report to
     * listener. s becomes the id of each UploadAttachment, and attachments of other types are left
     * as they are.
     */
    public boolean uploadAttachments(EditorData editorData, String s, final AttachmentListener listener) {
        if (editorData == null) {
            return false;
        }
        boolean has = false;
        List<Attachment> list = editorData.getAttachmentList();
        if (list != null && !list.isEmpty()) {
            for (Attachment attachment : list) {
                boolean flagUpload = false;//需要上传
                // A voice needs uploading when it has no objectId2 yet but has a local path.
                // Otherwise its local path is cleared, so an uploaded voice keeps only its remote
                // reference.
                if (attachment.getAttachmentType() == Attachment.TYPE_VOICE) {
                    if (TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        flagUpload = true;
                    } else {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                    if (flagUpload) {
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(s);
                        uploadAttachment.setFrom(CommonCodes.VOICE_UPLOAD_FROM);
                        uploadAttachment.setAttachmentType(Attachment.TYPE_VOICE);
                        // The listener is registered before the upload starts, so no callback from
                        // this upload is missed. One registration is made per queued item.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AttachmentUploadManager.getInstance().addVoiceUploadListener(listener);
                                AttachmentUploadManager.getInstance().uploadVoice(uploadAttachment);
                            }
                        });
                        has = true;
                    }
                } else if (attachment.getAttachmentType() == Attachment.TYPE_VIDEO) {
                    // Same rule as for voice, using the video's file path.
                    if (TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        flagUpload = true;
                    } else {
                        attachment.getAtt_video().setFile_path(null);
                    }
                    if (flagUpload) {
                        final UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(s);
                        uploadAttachment.setFrom(CommonCodes.VIDEO_UPLOAD_FROM);
                        uploadAttachment.setAttachmentType(Attachment.TYPE_VIDEO);
                        mainHandler.post(new Runnable() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            public void run() {
                                AttachmentUploadManager.getInstance().addVideoUploadListener(listener);
                                AttachmentUploadManager.getInstance().uploadVideo(uploadAttachment);
                            }
                        });
                        has = true;
                    }
                }
            }
        }
        return has;
    }

    /**
     * Loads the stored EditorData for id. For every element whose cid attribute matches, it sets
     * id to the cid and puts the attachment's JSON in name, then replaces the matching entry in
     * the attachment list. Returns null when nothing is stored, and the data unchanged when the
     * content is blank, the attachment is null or no element matches.
     */
    public EditorData updateAttachmentInContent(String id, Attachment attachment) {
        EditorData editorData = EditorDataStore.getInstance(context).getEditorData(id);
        if (editorData == null) {
            return null;
        }
        String content = editorData.getContent();
        if (StringUtils.isBlank(content) || attachment == null) {
            return editorData;
        }
        String cid = attachment.getCid();
        Document doc = Jsoup.parseBodyFragment(content);
        final Elements originalElements = doc.getElementsByAttributeValue("cid", cid);
        if (originalElements == null || originalElements.isEmpty()) {
            return editorData;
        }

        // Local paths are cleared before serializing, so the JSON in the page holds no device
        // path. Video is checked first, so voice is touched only when there is no video.
        AttVideo attVideo = attachment.getAtt_video();
        if (attVideo != null) {
            attVideo.setFile_path(null);
        } else {
            AttVoice attVoice = attachment.getAtt_voice();
            if (attVoice != null) {
                attVoice.setLocal_Path(null);
            }
        }

        for (Element element : originalElements) {
            // If serialization throws, json stays empty and that element is left as it was.
            String json = "";
            try {
                Gson gson = GsonProvider.getGson();
                json = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, attachment) : gson.toJson(attachment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtils.isBlank(json)) {
                element.attr("id", attachment.getCid());
                element.attr("name", json);
            }
        }
        // Pretty printing is off so the body HTML is written without added indentation and line
        // breaks.
        Document.OutputSettings settings = doc.outputSettings();
        settings.prettyPrint(false);
        String newContent = doc.body().html();
        editorData.setContent(newContent);

        ArrayList<Attachment> arrayList = editorData.getAttachmentList();
        // Only the first entry with the same cid is replaced, and it keeps its list position.
        for (int i = 0; i < arrayList.size(); i++) {
            if (StringUtils.isEqual(cid, arrayList.get(i).getCid())) {
                arrayList.remove(i);
                arrayList.add(i, attachment);
                break;
            }
        }
        editorData.setAttachmentList(arrayList);
        return editorData;
    }

    /**
     * moduleId is parsed as the HTML body. Each img with a source is handled in one of three ways.
     * Remote URLs go straight into urlList. Local files whose stored URL is already on the media
     * host take that URL. The rest are uploaded. The callback then gets the rewritten HTML and all
     * URLs; with no images, or nothing to upload, it succeeds at once.
     */
    public void uploadImagesInHtml(String moduleId, final ImageCallback callback) {
        if (StringUtils.isBlank(moduleId)) {
            return;
        }
        if (callback == null) {
            return;
        }
        final List<String> urlList = new ArrayList<>();
        final Document doc = Jsoup.parseBodyFragment(moduleId);
        final Elements imgElements = doc.select("img");
        if (imgElements == null || imgElements.size() <= 0) {
            doc.outputSettings().prettyPrint(false);
            callback.onSuccess(doc.body().html(), urlList);
            return;
        }

        final Elements images = new Elements();
        final List<NoteImage> theimages = new ArrayList<>();
        for (Element element : imgElements) {
            String src = element.attr("src");
            if (StringUtils.isBlank(src)) {
                continue;
            }

            String objectId = element.attr("objectid");
            // A remote URL outside the media host is swapped for its known local copy, so that
            // image is uploaded again from disk.
            if (src.startsWith("http") && !isAnanasUrl(src)) {
                NoteImage noteImage = findNoteImage(objectId, src, null);
                if (noteImage != null && !StringUtils.isEmpty(noteImage.getLocalPath())) {
                    src = noteImage.getLocalPath();
                }
            }

            if (src.startsWith("file") || src.startsWith("/")) {
                String filePath = Uri.parse(src).getPath();
                if (StringUtils.isEmpty(filePath)) {
                    continue;
                }

                File file = new File(filePath);
                NoteImage noteImage = findNoteImage(objectId, null, filePath);
                if (noteImage != null) {
                    String iamgeUrl = noteImage.getImgUrl();
                    // A local file that was already uploaded reuses its stored URL and code
                    // instead of uploading again.
                    if (!StringUtils.isBlank(iamgeUrl) && isAnanasUrl(iamgeUrl)) {
                        element.attr("src", iamgeUrl);
                        urlList.add(iamgeUrl);
                        if (!StringUtils.isEmpty(noteImage.getCode())) {
                            element.attr("objectid", noteImage.getCode());
                        }
                        continue;
                    }
                }

                // A missing file is skipped; its src stays as it was and nothing is added to
                // urlList.
                if (!file.isFile()) {
                    continue;
                }

                if (noteImage == null) {
                    noteImage = new NoteImage();
                    noteImage.setLocalPath(file.getAbsolutePath());
                }

                if (!StringUtils.isEmpty(objectId)) {
                    noteImage.setCode(objectId);
                }

                // images and theimages grow together, so index i refers to the same image in both
                // inside the upload callback.
                images.add(element);
                theimages.add(noteImage);

            } else {
                urlList.add(src);
            }
        }

        if (theimages.size() > 0) {
            ImageUploader.upload(context, theimages, new ImageUploader.ImageUploadCallback() {
                @Override
                public void onSuccess(List<String> list) {
                    // Success needs every uploaded image to have a URL. One blank URL turns the
                    // whole result into onFailure, even though the other elements' src were
                    // already rewritten in doc.
                    boolean tag = true;
                    for (int i = 0; i < images.size(); i++) {
                        Element element = images.get(i);
                        String url = theimages.get(i).getImgUrl();
                        if (!StringUtils.isBlank(url)) {
                            element.attr("src", url);
                            if (urlList != null) {
                                urlList.add(url);
                            }
                        } else {
                            tag = false;
                        }
                    }

                    if (tag) {
                        Document.OutputSettings settings = doc.outputSettings();
                        settings.prettyPrint(false);
                        String html = doc.body().html();
                        callback.onSuccess(html, urlList);
                    } else {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure();
                }
            });

        } else {
            doc.outputSettings().prettyPrint(false);
            callback.onSuccess(doc.body().html(), urlList);
        }
    }

    /**
     * Returns null for null data or blank content; otherwise processes the data's own content and
     * updates its image list.
     */
    public String processImagesInData(EditorData editorData) {
        if (editorData == null || StringUtils.isBlank(editorData.getContent())) {
            return null;
        }

        return processImagesInContent(editorData, editorData.getContent());
    }

    /**
     * Lists every remote img source and stores the list on editorData when it is given. If a local
     * copy exists, the element points at that file. Otherwise a NoteImage record is saved with a
     * cache path, and the image is downloaded there in the background for later calls. Returns the
     * rewritten body HTML, or null for blank content.
     */
    public String processImagesInContent(EditorData editorData, String content) {
        if (StringUtils.isBlank(content)) {
            return null;
        }

        final Document doc = Jsoup.parseBodyFragment(content);
        final Elements imgElements = doc.select("img");
        ArrayList<String> imgUrlList = new ArrayList<>();
        if (imgElements == null || imgElements.size() <= 0) {
            if (editorData != null) {
                editorData.setImgList(imgUrlList);
            }
            doc.outputSettings().prettyPrint(false);
            return doc.body().html();
        }

        for (Element element : imgElements) {
            String src = element.attr("src");
            // Only sources beginning with http, which includes https, are handled; other sources
            // are neither listed nor changed.
            if (StringUtils.isBlank(src) || !src.startsWith("http")) {
                continue;
            }

            // On this host the first size-like token is replaced, so a URL containing 200_300
            // lists and downloads with origin in its place.
            if (src.contains("cdn.example")) {
                Pattern patternElnoren = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                Matcher matcherElnoren = patternElnoren.matcher(src);
                src = matcherElnoren.replaceFirst("origin");
            }
            imgUrlList.add(src);

            final String url = src;
            String objectId = element.attr("objectid");
            NoteImage noteImage = findNoteImage(objectId, src, null);
            if (noteImage != null) {
                String localPath = noteImage.getLocalPath();
                if (!StringUtils.isEmpty(localPath) && !StringUtils.isEmpty(localPath)) {
                    // When resolving gives a different non-blank path, the record is updated and
                    // saved so later lookups find that path.
                    String targetPath = PathResolver.resolve(localPath);
                    if (!StringUtils.isBlank(targetPath) && !StringUtils.isEqual(targetPath, localPath)) {
                        noteImage.setLocalPath(targetPath);
                        saveNoteImage(noteImage);
                    }
                    File file = new File(targetPath);
                    // The element uses the disk file only when it exists; otherwise control falls
                    // through to a fresh download.
                    if (file.isFile()) {
                        element.attr("src", "file://" + file.getAbsolutePath());
                        // An element without objectid gets the record's code, and a NoteImageEvent
                        // announces it.
                        if (StringUtils.isEmpty(objectId) && !StringUtils.isEmpty(noteImage.getCode())) {
                            element.attr("objectid", noteImage.getCode());
                            EventBus.getDefault().post(new NoteImageEvent(noteImage));
                        }
                        continue;
                    }
                }
            }

            // The cache path comes from the possibly rewritten URL. The record points there before
            // the file exists, and the download fills it later.
            final String imagePath = CachePaths.getImagePath(src);
            if (noteImage == null) {
                noteImage = new NoteImage();
                noteImage.setImgUrl(src);
                noteImage.setCode(objectId);
            }

            // A record without a code gets a random UUID, so it can be written as objectid and
            // looked up by id.
            if (StringUtils.isEmpty(noteImage.getCode())) {
                noteImage.setCode(UUID.randomUUID().toString());
            }

            noteImage.setLocalPath(imagePath);
            NoteImageDao.getInstance(context).save(noteImage);

            // Only elements that had no objectid get the code written into the HTML and an event
            // posted.
            if (StringUtils.isEmpty(objectId)) {
                element.attr("objectid", noteImage.getCode());
                EventBus.getDefault().post(new NoteImageEvent(noteImage));
            }

            // download the image and copy it into the local cache path
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Glide is started on the main thread through the handler. Its downloaded file
                    // is copied to imagePath on the executor, which keeps the disk copy off the
                    // main thread.
                    Glide.with(context)
                            .load(url)
                            .downloadOnly(new SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(final File image, GlideAnimation<? super File> animation) {
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileUtil.copyFile(image, new File(imagePath));
                                        }
                                    });
                                }
                            });
                }
            });
        }

        if (editorData != null) {
            editorData.setImgList(imgUrlList);
        }
        doc.outputSettings().prettyPrint(false);
        return doc.body().html();
    }

    /**
     * Lookup order is objectid, then URL, then local path. A non-empty objectid decides alone, so
     * a miss by id never falls back to the URL.
     */
    private NoteImage findNoteImage(String objectId, String url, String localPath) {
        NoteImageDao noteImageDao = NoteImageDao.getInstance(context);
        if (!StringUtils.isEmpty(objectId)) {
            return noteImageDao.getById(objectId);
        }

        if (!StringUtils.isEmpty(url)) {
            return noteImageDao.getByImgUrl(url);
        }

        if (!StringUtils.isEmpty(localPath)) {
            return noteImageDao.getByLocalPath(localPath);
        }
        return null;
    }

    /**
     * Plain prefix check, so only http URLs on this host count; an https URL to the same host does
     * not.
     */
    private boolean isAnanasUrl(String url) {
        return url.startsWith("http://p.media.cdn.example/");
    }

    /**
     * Gives the record a random UUID code before saving when it has none.
     */
    private void saveNoteImage(NoteImage noteImage) {
        if (StringUtils.isEmpty(noteImage.getCode())) {
            noteImage.setCode(UUID.randomUUID().toString());
        }
        NoteImageDao.getInstance(context).save(noteImage);
    }

    /**
     * onSuccess receives the rewritten body HTML and the collected image URLs; onFailure carries
     * no detail.
     */
    public interface ImageCallback {
        void onSuccess(String content, List<String> imgUrlList);

        void onFailure();
    }
}
