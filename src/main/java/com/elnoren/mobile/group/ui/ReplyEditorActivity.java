/*
 * An abstract screen that hosts a ReplyEditorFragment and turns its callbacks into hooks for
 * subclasses. onCreate picks keyboard behaviour from the "inputType" value in the "args" bundle,
 * and the fragment appears only after showEditorFragment is called. Fragment submits call the
 * abstract onReplySubmit, and reply changes call onReplyChanged. On finish the fragment's current
 * text, mention JSON and images go to onDraftChanged. Helpers show a sending overlay, report send
 * errors and results, and convert or compare image lists.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.topic.ReplyEditorFragment;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 回复编辑界面
 */
@NBSInstrumented
public abstract class ReplyEditorActivity extends KeyboardAwareActivity {

    public static final int MAX_LENGTH = 1920;
    protected NoteAttachmentHelper noteHelper;
    private ReplyEditorFragment topicFragment;
    private View loadingView;
    private TextView loadingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the "args" bundle is missing, inputType stays 0 and the keyboard is shown.
        int inputType = 0;
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            inputType = args.getInt("inputType");
        }

        // Input types 1 and 3 open with the keyboard hidden and every other type opens with it
        // visible. Both modes resize the window for the keyboard.
        if (inputType == 1 || inputType == 3) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_editor);
        // The helper is protected so subclasses can use it, and it is created after the content
        // view is set.
        noteHelper = new NoteAttachmentHelper(this);
        initLoadingViews();
    }

    /**
     * 显示输入框以及工具条
     */
    public void showEditorFragment(Bundle args) {
        // topicFragment stays null until this runs. showSendError and showSendResult use it
        // without a check, so they must be called only after this method.
        topicFragment = ReplyEditorFragment.newInstance(args);
        topicFragment.setListener(replyListener);
        // replace swaps out any fragment already in the container, so calling this again installs
        // a new editor.
        getSupportFragmentManager().beginTransaction().replace(R.id.flReplyEditor, topicFragment).commit();
    }

    private void initLoadingViews() {
        loadingView = findViewById(R.id.viewLoading);
        loadingText = findViewById(R.id.tvLoading);
    }

    protected void getContentView() {
        // This shows the overlay with the "sending" text, and hideLoading removes it.
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.note_repley_isending);
    }

    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    protected void showSendError(String errorMsg) {
        // Submitting is enabled again so the user can retry after a failed send.
        topicFragment.enableSubmit();

        if (!StringUtils.isEmpty(errorMsg)) {
            ToastUtils2.showToast(this, errorMsg);
        }
    }

    protected void showSendResult(String resultMsg) {
        // The input is cleared only after a successful send. An empty message skips the toast.
        topicFragment.clearInput();

        if (!StringUtils.isEmpty(resultMsg)) {
            ToastUtils2.showToast(this, resultMsg);
        }
    }

    @Override
    public void finish() {
        hideKeyboard();
        List<ImageItem> images = new ArrayList<>();
        String content = "";
        String targets = "";
        // If the fragment is missing or not attached, empty text, empty targets and an empty image
        // list are reported as the draft.
        if (topicFragment != null && topicFragment.isAdded()) {
            content = topicFragment.getReplyContent();
            targets = topicFragment.getAtNamesJson();
            images = topicFragment.getSelectedImages();
        }
        onDraftChanged(content, targets, images);
        super.finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    /**
     * The editor closes with what was typed; finish reports it as the draft.
     */
    public void finishEditing(String content, List<ImageItem> images) {
        finish();
    }

    protected boolean shouldConfirmExit() {
        return false;
    }

    protected void cancelAndExit() {
        hideKeyboard();
        // RESULT_CANCELED is set before finish, and finish still passes the current draft to
        // onDraftChanged.
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void saveDraft() {
        if (topicFragment != null && topicFragment.isAdded()) {
            topicFragment.showKeyboard();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed by returning true. With a fragment present, it handles closing
            // through returnResult. Without one, the activity finishes directly.
            case KeyEvent.KEYCODE_BACK:
                if (topicFragment != null) {
                    topicFragment.returnResult();
                } else {
                    finish();
                }
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * The comparison depends on order: the same two images in swapped order count as different.
     * Both the url and the local path must match at each position.
     */
    protected boolean isSameImages(List<ImageItem> editingImages,
                                   List<ImageItem> images) {
        // 两个对象都为空
        if (editingImages == null && images == null) {
            return true;
        }
        // 其中之一为空对象
        if (editingImages == null || images == null) {
            return false;
        }
        // 图片数量不同
        if (editingImages.size() != images.size()) {
            return false;
        }
        for (int i = 0; i < editingImages.size(); i++) {
            ImageItem editingImage = editingImages.get(i);
            ImageItem image = images.get(i);
            // 比较网络路径
            if (!StringUtils.isEqual(editingImage.getImgUrl(), image.getImgUrl())) {
                return false;
            }
            // 比较本地路径
            if (!StringUtils.isEqual(editingImage.getImagePath(),
               image.getImagePath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every converted image is marked as coming from the server and carries only its url. A null
     * list gives an empty list.
     */
    protected List<ImageItem> toImageItems(List<TopicImage> netImages) {
        List<ImageItem> result = new ArrayList<>();
        if (netImages == null) {
            return result;
        }
        for (TopicImage topicImage : netImages) {
            ImageItem image = new ImageItem();
            image.setFromServer(true);
            image.setImgUrl(topicImage.getImgUrl());
            result.add(image);
        }
        return result;
    }

    /**
     * The JSON is read as an array of strings. Blank entries are skipped. An entry that
     * StringUtils.isUrl accepts becomes a server image, and any other entry becomes a local path.
     * If parsing fails, the list built so far is returned, which is empty when the JSON itself
     * cannot be parsed.
     */
    protected List<ImageItem> parseImagesJson(String imagesJson) {
        List<ImageItem> result = new ArrayList<>();
        if (StringUtils.isEmpty(imagesJson)) {
            return result;
        }
        try {
            Gson gson = GsonProvider.getGson();
            // The anonymous TypeToken subclass keeps the List<String> generic type, which Gson
            // needs to read the array.
            Type type = new TypeToken<List<String>>(){}.getType();
            List<String> imagePaths = NBSGsonInstrumentation.fromJson(gson, imagesJson, type);
            if (imagePaths != null && !imagePaths.isEmpty()) {
                for (String imagePath : imagePaths) {
                    if (StringUtils.isEmpty(imagePath)) {
                        continue;
                    }
                    ImageItem image = new ImageItem();
                    if (StringUtils.isUrl(imagePath)) {
                        image.setFromServer(true);
                        image.setImgUrl(imagePath);
                    } else {
                        image.setImagePath(imagePath);
                    }
                    result.add(image);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The names cross over here: the fragment's onReplySubmit calls the onReplyChanged hook, while
     * its onInputSubmit calls this activity's abstract onReplySubmit.
     */
    private ReplyEditorFragment.ReplySubmitListener replyListener = new ReplyEditorFragment.ReplySubmitListener() {
        @Override
        public void onReplySubmit(String text, String targets, List<AtToInfo> atToInfoList, List<ImageItem> images, List<Attachment> attachments) {
            onReplyChanged(text, targets, atToInfoList, images, attachments);
        }

        @Override
        public void onInputSubmit(int inputType, String text, String targets, List<AtToInfo> atToInfoList, List<ImageItem> images, List<Attachment> attachments) {
            ReplyEditorActivity.this.onReplySubmit(inputType, text, targets, atToInfoList, images, attachments);
        }

    };

    /**
     * 子类重写此方法进行提交处理
     */
    protected abstract void onReplySubmit(int inputType, String text, String targets, List<AtToInfo> atToInfoList, List<ImageItem> images, List<Attachment> attachments);

    /**
     * The default does nothing, and subclasses override it to keep the draft that finish reports.
     */
    protected void onDraftChanged(String text, String targets, List<ImageItem> images) {

    }

    protected void onReplyChanged(String text, String targets, List<AtToInfo> atToInfoList, List<ImageItem> images, List<Attachment> attachments) {

    }

    public void onImagesChanged(String targets, List<ImageItem> images) {

    }
}
