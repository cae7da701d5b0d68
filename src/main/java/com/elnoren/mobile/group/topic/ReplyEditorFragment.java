/*
 * Runs a reply composer: a text field with @-mentions and smileys, a footer panel that switches
 * between an image picker, an options menu and a smiley grid, a voice-record panel, and a
 * suggestion for a recently taken photo. onCreateView reads the Bundle arguments and configures
 * the child fragments, and onActivityCreated then restores the draft and opens the starting input
 * mode. Text, selected images and attachments (recorded voice or uploaded video) all reach
 * submitReply, which hands them to the ReplySubmitListener given to setListener. Closing without
 * submitting passes the draft back to a ReplyEditorActivity host. The recording and
 * recordNotUploaded flags, set by the voice-record callbacks, send submit, close and image-button
 * clicks to a discard confirmation or back to the record panel.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.event.RecordStateEvent;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.elnoren.mobile.chat.ui.SmileGridPagerFragment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.module.EmptyChatListener;
import com.elnoren.mobile.group.ui.ReplyEditorActivity;
import com.elnoren.mobile.group.ui.ReplyOptionsFragment;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.mobile.util.FileSaver;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.record.manager.RecordManager2;
import com.elnoren.record.ui.VoiceRecordFragment;
import com.gartetor.common.ImageItem;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ReplyEditorFragment extends BaseFragment {
    /**
     * The Bundle is only stored here and is read later in onCreateView, where a null Bundle makes
     * the host activity finish.
     */
    public static ReplyEditorFragment newInstance(Bundle bundle) {
        ReplyEditorFragment fragment = new ReplyEditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Created and initialised in onAttach, used off the main thread by loadRecentPicture, and
     * released in onDestroy.
     */
    private FileSaver recentPictureLoader;
    private VoiceRecordFragment voiceRecordFragment;

    /**
     * Passed on to the options fragment; it is not read anywhere else.
     */
    private boolean isManager;
    /**
     * When true and no images are selected, the image button and input mode 1 open the options
     * menu instead of the picker. The picker also allows the camera only when this is true.
     */
    private boolean isFromMain;

    private int inputMode = 0; // 0=keyboard, 1=select image, 2=keyboard without image selection, 3=smiley
    /**
     * The voice fragment goes into the host activity's fragment manager under this tag, not into
     * this fragment's child manager.
     */
    private String voiceFragmentTag = "tag_voice";

    /**
     * Starts from the "attachments" argument and grows with each voice or video attachment.
     * Nothing in this class removes entries, so every submit sends all of them.
     */
    private List<Attachment> attachments = new ArrayList<>();
    /**
     * Posts the 100 ms delayed reveals of the footer panel.
     */
    private Handler handler = new Handler();
    private String from = "";

    /**
     * The options fragment and the smiley fragment share this listener, so option taps and smiley
     * taps both arrive here.
     */
    private ExpressionListener menuListener = new EmptyChatListener() {
        @Override
        public void onSmileSelected(SmileUtils.SmileItem smileItem) {
            insertSmiley(smileItem);
        }

        @Override
        public void onPageSelected(int type) {
            if (isFinishing()) return;
            // While the stored upload flag is true, the video option reopens the upload progress
            // and every other option shows a toast instead of acting.
            boolean isUploadingVideo = (boolean) PreferenceUtils.get(hostActivity, "UPLOADTASKSTATE", false);
            if (type == R.string.attach_video) {
                if (isUploadingVideo)
                    VideoUploadUtils.restoreUploadProgress(hostActivity, submitButton);
                else
                    VideoUploadUtils.openVideoSelector(hostActivity);
            } else {
                if (isUploadingVideo) {
                    ToastUtils2.show(hostActivity, "视频上传中,请稍后...");
                } else if (VoiceCallManager.isInstanceActive() &&
                        (type == R.string.attach_voice || type == R.string.attach_live)) {
                    ToastUtils2.show(hostActivity, "正在语音通话，请稍后再试");
                } else {
                    // The recent-photo suggestion is hidden before a camera, album or voice screen
                    // opens over it.
                    if (picturePanel.getVisibility() == View.VISIBLE) {
                        picturePanel.setVisibility(View.GONE);
                    }
                    if (type == R.string.attach_take_pic) {
                        imagePicker.openCamera(hostActivity, ReplyEditorFragment.this, recording);
                    } else if (type == R.string.attach_picture) {
                        imagePicker.openAlbum(hostActivity, ReplyEditorFragment.this, canChooseOriginalImg);
                    } else if (type == R.string.attach_voice) {
                        startVoiceRecord();
                    } else if (replyListener != null) {
                        replyListener.onInputSubmit(type, getReplyContent(), getAtNamesJson(), replyEditText.getRemindList(),
                                imagePicker.getSelectedImages(), attachments);
                    }
                }
            }
        }
    };

    /**
     * Turns VoiceRecordFragment events into the recording and recordNotUploaded flags and the
     * visibility of the uploading and cover views.
     */
    private VoiceRecordFragment.VoiceRecordCallback voiceRecordListener = new VoiceRecordFragment.VoiceRecordCallback() {
        @Override
        public void onRecordStart() {
            // OK tapped before anything was recorded: the flag is cleared and the current input
            // mode is shown again, so the record panel gets out of the way.
            recording = false;

            switchInputMode(inputMode);

        }

        @Override
        public void onRecordingChanged(boolean can) {
            // A recording that started (can is false) makes submit and close ask for confirmation
            // before it is dropped; true means nothing is recording.
            recording = !can;
        }

        @Override
        public void onRecordPause() {
            // A pause clears both flags and restores the current input mode, so later clicks no
            // longer ask for confirmation.
            recording = false;
            recordNotUploaded = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            switchInputMode(inputMode);
        }

        @Override
        public void onRecordResume() {
            // A resumed recording counts as not uploaded. This stops setRecordPanelVisibility from
            // posting events and picks the "not uploaded" message in showDiscardDialog.
            recordNotUploaded = true;
        }

        @Override
        public void onRecordStop() {
            // The uploading indicator stays up until onAttachmentReady or onRecordPause hides it.
            uploadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRecordCancel() {
            recording = true;
        }

        @Override
        public void onAttachmentReady(Attachment attachment) {
            // A null attachment is skipped, but the reply is still submitted with whatever text,
            // images and attachments are already present.
            if (attachment != null) {
                attachments.add(attachment);
            }
            // submitReply does not check the recording flags, so submitting before they are reset
            // below is fine.
            submitReply();

            recording = false;
            recordNotUploaded = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onPlayPause() {
            // Playback pause clears recording but leaves recordNotUploaded as it is.
            recording = false;
            uploadingView.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }

        @Override
        public void onPlayStop() {
        }

        @Override
        public void onPlayFinish() {
            // When playback finishes, the keyboard is hidden and the record panel is shown again.
            hideKeyboard();
            setRecordPanelVisibility(View.VISIBLE);
        }
    };
    private boolean recording = false;
    private boolean recordNotUploaded = false;
    /**
     * Makes a hide event post only once per show. It is reset by each show in
     * setRecordPanelVisibility.
     */
    private boolean recordingStateSent;

    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch on the text field collapses every panel so the keyboard has room. Returning
            // false lets the EditText still take focus and place the cursor.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                operaPanel.setVisibility(View.GONE);
                setRecordPanelVisibility(View.GONE);
                picturePanel.setVisibility(View.GONE);
            }
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The submit button state is re-checked on every text change.
            updateSubmitState();

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private Activity hostActivity;
    private View clickContainer;

    private ReplySelectImageFragment imagePicker;
    private ImageView selectImageButton;
    private TextView imageCountText;
    private AtToInBlueEditText replyEditText;
    private View operaPanel;
    private View recordPanel;
    private Button smiliesButton;
    private ReplyOptionsFragment optionsFragment;
    private SmileGridPagerFragment smileyFragment;
    private View picturePanel;

    private ImageView recentPictureView;
    private ImageItem recentPicture;

    private View uploadingView;
    private View coverView;
    private Button submitButton;

    /**
     * Never null after readArguments, because a missing list is replaced with an empty one.
     */
    private ArrayList<ImageItem> historyImages;
    private String historyText;
    private int imageMaxCount;
    private String hintText;
    private int canChooseOriginalImg;
    /**
     * The starting input mode, which also decides whether an emptied image selection switches
     * modes again in onCountChanged.
     */
    private int inputType;
    private boolean showExam;

    @Override
    public void onAttach(Activity activity) {
        // The loader is set up here, before any view exists, so loadRecentPicture can use it once
        // the panel starts.
        super.onAttach(activity);
        recentPictureLoader = new FileSaver();
        recentPictureLoader.init(getActivity());
        hostActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Without arguments the host activity is finished and no view is returned.
        if (!readArguments()) {
            hostActivity.finish();
            return null;
        }
        // The order matters: bindViews reads historyImages from readArguments, and bindListeners
        // attaches listeners to the child fragments created in setupChildFragments.
        View view = inflater.inflate(R.layout.fragment_new_reply_editor, parent, false);
        bindViews(view);
        setupChildFragments();
        bindListeners();
        return view;
    }

    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) return false;
        hintText = args.getString("hintText");
        historyText = args.getString("historyText");
        // Integer keys that are missing default to 0. For inputType, 0 means keyboard mode.
        imageMaxCount = args.getInt("imageMaxCount");
        historyImages = args.getParcelableArrayList("historyImages");
        if (historyImages == null) {
            historyImages = new ArrayList<>();
        }
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        inputType = args.getInt("inputType");
        showExam = args.getBoolean("showExam", false);
        isManager = args.getBoolean("isManager", false);
        isFromMain = args.getBoolean("isFromMain", false);
        from = args.getString("from");
        List<Attachment> attachList = args.getParcelableArrayList("attachments");
        if (attachList != null && !attachList.isEmpty()) {
            attachments.addAll(attachList);
        }
        // The mode starts equal to inputType. Later code reverts to this value after panels close.
        inputMode = inputType;
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPanel();
    }

    private void bindViews(View view) {
        clickContainer = view.findViewById(R.id.rlClickContainer);
        selectImageButton = view.findViewById(R.id.btnSelectImage);
        imageCountText = view.findViewById(R.id.tvImageCount);
        replyEditText = view.findViewById(R.id.etReplyText);
        smiliesButton = view.findViewById(R.id.btn_smilies);
        submitButton = view.findViewById(R.id.btnSubmit);
        // Submit stays disabled until updateSubmitState finds text, images or attachments.
        submitButton.setEnabled(false);
        operaPanel = view.findViewById(R.id.rlOperaPanel);

        picturePanel = view.findViewById(R.id.ll_new_picture);
        recentPictureView = view.findViewById(R.id.img_new_picture);
        uploadingView = view.findViewById(R.id.tvUploading);
        uploadingView.setVisibility(View.GONE);

        coverView = view.findViewById(R.id.cover);
        coverView.setVisibility(View.GONE);

        recordPanel = view.findViewById(R.id.rlOperaRecodePanel);
        // The count badge shows the draft image count, for example "3" for three history images.
        if (historyImages.size() > 0) {
            imageCountText.setText("" + historyImages.size());
            imageCountText.setVisibility(View.VISIBLE);
        }
    }

    private void setupChildFragments() {
        // The picker gets the draft images, the original-image setting, the image limit and the
        // "from" value through its own arguments.
        Bundle args = new Bundle();
        args.putParcelableArrayList("historyImages", historyImages);
        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        args.putInt("imageMaxCount", imageMaxCount);
        args.putString("from", from);
        imagePicker = ReplySelectImageFragment.newInstance(args);
        imagePicker.setImages(false, historyImages);
        optionsFragment = new ReplyOptionsFragment();
        optionsFragment.setManager(isManager);
        optionsFragment.setShowExam(showExam);
        smileyFragment = new SmileGridPagerFragment();
    }

    private void bindListeners() {
        clickContainer.setOnClickListener(new ReplyClickListener());
        selectImageButton.setOnClickListener(new ReplyClickListener());
        smiliesButton.setOnClickListener(new ReplyClickListener());
        submitButton.setOnClickListener(new ReplyClickListener());
        picturePanel.setOnClickListener(new ReplyClickListener());
        replyEditText.addTextChangedListener(textWatcher);
        replyEditText.setOnTouchListener(editTouchListener);
        optionsFragment.setListener(menuListener);
        smileyFragment.setListener(menuListener);
        imagePicker.setListener(new ReplySelectImageFragment.SelectImageListener() {
            @Override
            public void onCountChanged(int count) {
                // A non-zero count opens the picker and updates the badge. At zero the badge is
                // hidden, and the input mode is re-applied unless the start mode was keyboard.
                if (count != 0) {
                    showFragment(imagePicker);
                    imageCountText.setText("" + count);
                    imageCountText.setVisibility(View.VISIBLE);
                } else {
                    if (inputType != 0) {
                        switchInputMode(inputMode);
                    }
                    imageCountText.setVisibility(View.GONE);
                }
                updateSubmitState();
            }

            @Override
            public void onVideoSelected(Uri video) {
                if (isFinishing()) return;
                attachFromUri(video);
            }

            @Override
            public boolean isCameraAllowed() {
                // The camera is offered in the picker only when the composer was opened with
                // isFromMain.
                return isFromMain;
            }
        });
    }

    private void insertSmiley(SmileUtils.SmileItem smiley) {
        // Any exception while inserting is swallowed, so a bad smiley leaves the text unchanged.
        try {
            String emo = smiley.text;
            // The "[del]" item is not inserted. It sends a delete key press instead, so the
            // character or span before the cursor is removed.
            if (!"[del]".equals(emo)) {
                int pos = replyEditText.getSelectionStart();
                final Spannable smile = SmileUtils.getSmiledText(hostActivity, smiley);
                Editable editable = replyEditText.getEditableText();
                // A cursor at -1 or at the end appends. For example, with text of length 5 and pos
                // 5, the check 5 < 5 fails and the smiley is appended.
                if (pos >= 0 && pos < editable.length()) {
                    editable.insert(pos, smile);
                } else {
                    editable.append(smile);
                }
            } else {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                replyEditText.onKeyDown(KeyEvent.KEYCODE_DEL, downEvent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the newest gallery image in the background. The suggestion is shown only if the image
     * was taken within 15 minutes and is newer than the last one offered.
     */
    private void loadRecentPicture() {
        new AsyncTask<Void, Void, ImageItem>() {
            @Override
            protected ImageItem doInBackground(Void... params) {
                return recentPictureLoader.loadLatestImage();
            }

            @Override
            protected void onPostExecute(ImageItem item) {
                // The task can finish after the fragment is closing, so views are not touched
                // then.
                if (isFinishing()) return;
                super.onPostExecute(item);
                if (item == null) return;
                recentPicture = item;
                long curTime = System.currentTimeMillis();
                long time = item.getTokenTime();
                // 1000*60*15 = 900000 ms. An image taken 10 minutes ago (600000 ms) passes, and
                // one taken 20 minutes ago hides the panel.
                if ((curTime - time) < 1000 * 60 * 15) {
                    SharedPreferences sp = hostActivity.getSharedPreferences("recent_picture", Activity.MODE_PRIVATE);
                    long lastPictureTime = sp.getLong("last_picture_time", 0);
                    // The token time of the last offered image is stored under "recent_picture",
                    // so the same photo is offered only once.
                    if(time <= lastPictureTime) {
                        picturePanel.setVisibility(View.GONE);
                    } else {
                        picturePanel.setVisibility(View.VISIBLE);
                        String imgPath = null;

                        if(item != null) {
                            imgPath = item.getThumbnailPath();
                            // The thumbnail is preferred, with a fallback to the full image when
                            // the thumbnail path is empty or its file does not exist.
                            if(CoreStringUtils.isEmpty(imgPath)) {
                                imgPath = item.getImagePath();
                            } else if(!new File(imgPath).exists()) {
                                imgPath = item.getImagePath();
                            }
                        } else {
                            imgPath = "camera_default";
                        }

                        String imgUri = "file://" + imgPath;

                        Glide.with(hostActivity)
                                .load(imgUri)
                                .into(recentPictureView);

                        SharedPreferences.Editor ed = sp.edit();
                        // Saving this time means a later open of the composer hides the suggestion
                        // for this image.
                        ed.putLong("last_picture_time", time);
                        ed.commit();
                    }
                } else {
                    picturePanel.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Submit is enabled if any one of these is present: non-blank text, a selected image, or an
     * attachment. Text made only of spaces with nothing else keeps it disabled.
     */
    private void updateSubmitState() {
        if (StringUtils.isBlank(replyEditText.getText().toString()) && imagePicker.getSelectedCount() <= 0 && attachments.isEmpty()) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void initPanel() {
        // The draft is restored first, so the mode switch and its keyboard act on the restored
        // text.
        restoreHistory();
        switchInputMode(inputMode);
        if (inputMode == 1) {
            loadRecentPicture();
        }
    }

    /**
     * The record panel is always hidden first. A mode outside 0 to 3 does nothing more.
     */
    private void switchInputMode(int mode) {
        recordPanel.setVisibility(View.GONE);
        switch (mode) {
            case 0:
                operaPanel.setVisibility(View.GONE);
                showKeyboard();
                break;
            case 1:
                // Mode 1 opens the options menu only for an isFromMain composer with no selected
                // images. Otherwise it opens the picker.
                if (!isFromMain || hasSelectedImages()) {
                    showFragment(imagePicker);
                } else {
                    showFragment(optionsFragment);
                }
                break;
            case 2:
                operaPanel.setVisibility(View.GONE);
                showKeyboard();
                // Mode 2 shows the keyboard and disables the image button. Nothing here turns it
                // back on.
                selectImageButton.setClickable(false);
                break;
            case 3:
                showFragment(smileyFragment);
                break;
        }
    }

    private boolean hasSelectedImages() {
        return !imagePicker.getSelectedImages().isEmpty();
    }

    /**
     * If the fragment is already shown in the footer, the panel is toggled: a visible panel is
     * hidden, and a hidden one reappears 100 ms after the keyboard and record panel are hidden. A
     * different fragment is swapped in through showFragment.
     */
    private void toggleFragment(Fragment fragment) {
        if (fragment.isAdded()) {
            if (operaPanel.getVisibility() == View.VISIBLE) {
                operaPanel.setVisibility(View.GONE);
            } else {
                hideKeyboard();
                setRecordPanelVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        operaPanel.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        } else {
            showFragment(fragment);
        }
    }

    private void showFragment(Fragment fragment) {
        hideKeyboard();
        // commitAllowingStateLoss allows the swap even after the host has saved its state, where a
        // plain commit would throw.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_footer_panel, fragment).commitAllowingStateLoss();
        // The panel appears 100 ms after the keyboard is told to hide, so the two do not overlap.
        handler.postDelayed(new Runnable() {
            public void run() {
                operaPanel.setVisibility(View.VISIBLE);
            }
        }, 100);
        setRecordPanelVisibility(View.GONE);
        picturePanel.setVisibility(View.GONE);
    }

    /**
     * Always sets the panel visibility. It posts RecordStateEvent only while recording and the
     * recording is not marked as not uploaded.
     */
    public void setRecordPanelVisibility(int visible) {
        recordPanel.setVisibility(visible);

        if(!recording || recordNotUploaded) {
            return;
        }

        boolean showMiniPanel = visible == View.VISIBLE;
        // Every show posts true and re-arms the hide event. Only the first hide after that posts
        // false, so show, hide, hide sends true, then a single false.
        if(showMiniPanel) {
            EventBus.getDefault().post(new RecordStateEvent(showMiniPanel));
            recordingStateSent = false;
        } else {
            if(!recordingStateSent) {
                EventBus.getDefault().post(new RecordStateEvent(showMiniPanel));
                recordingStateSent = true;
            }
        }

    }

    private void startVoiceRecord() {
        hideKeyboard();
        picturePanel.setVisibility(View.GONE);
        operaPanel.setVisibility(View.GONE);
        // A new recorder fragment is created on each start and replaces any earlier one in the
        // host's record container.
        voiceRecordFragment = new VoiceRecordFragment();
        voiceRecordFragment.setCallback(voiceRecordListener);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flRooterRecodePanel, voiceRecordFragment, voiceFragmentTag).commitAllowingStateLoss();
        recordPanel.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) hostActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
    }

    public void showKeyboard() {
        replyEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) hostActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even when the focus change alone would not.
        imm.showSoftInput(replyEditText, InputMethodManager.SHOW_FORCED);
    }

    private void restoreHistory() {
        replyEditText.setHint(hintText);
        if (!StringUtils.isBlank(historyText)) {
            // Draft text is converted to smiley spans, and the cursor is placed at its end.
            Spannable span = SmileUtils.getSmiledText(getActivity(), historyText);
            replyEditText.setText(span);
            replyEditText.setSelection(span.length());
        }
        updateSubmitState();
    }

    public String getReplyContent() {
        // Trimmed for submission. returnResult passes the untrimmed content instead.
        return replyEditText.getReplyContent().trim();
    }

    public String getAtNamesJson() {
        return replyEditText.getAtToNameJsonString();
    }

    public List<ImageItem> getSelectedImages() {
        return imagePicker.getSelectedImages();
    }

    public void enableSubmit() {
        // updateSubmitState runs right after, so the button ends up disabled again when there is
        // still nothing to send.
        submitButton.setEnabled(true);
        updateSubmitState();
    }

    public void clearInput() {
        // Text and images are cleared, but attachments are kept.
        imagePicker.clearImages();
        replyEditText.setText("");
        replyEditText.setHint(hintText);
        updateSubmitState();
        hideKeyboard();
    }

    private void onSubmitClicked() {
        // Checks run in order: rapid repeat clicks are dropped, an active video upload reopens its
        // progress, an unfinished recording asks for confirmation, and only then is the reply
        // sent.
        if (CommonUtils.isFastClick())
            return;
        boolean uploadingVideo = (boolean) PreferenceUtils.get(hostActivity, "UPLOADTASKSTATE", false);
        if (uploadingVideo) {
            VideoUploadUtils.restoreUploadProgress(hostActivity, submitButton);
            return;
        }
        if (recording || recordNotUploaded) {
            showDiscardDialog(true);
            return;
        }
        submitReply();
    }

    /**
     * Confirming either sends the reply or closes with the draft, depending on sendAfter. Cancel
     * only dismisses the dialog.
     */
    public void showDiscardDialog(final boolean sendAfter) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        if (recordNotUploaded) dialog.setMessage("录音未上传，是否放弃上传？");
        else dialog.setMessage(R.string.recode_not_finish_message);
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sendAfter) {
                    submitReply();
                } else {
                    returnResult();
                }
            }
        });
        dialog.show();
    }

    private void onRecentPictureClicked() {
        picturePanel.setVisibility(View.GONE);
        // The suggestion is hidden even when no picture was loaded. A loaded picture is added to
        // the picker, which is then shown.
        if (recentPicture == null) return;
        showFragment(imagePicker);
        imagePicker.addImage(recentPicture);
    }

    private void onSelectImageClicked() {
        // While recording, the image button brings back the record panel instead of opening
        // images.
        if (recording || recordNotUploaded) {
            hideKeyboard();
            setRecordPanelVisibility(View.VISIBLE);
        } else if (imagePicker.getSelectedCount() <= 0 && isFromMain) {
            toggleFragment(optionsFragment);
        } else {
            toggleFragment(imagePicker);
        }
    }

    @Override
    public void onResume() {
        // Any footer panel is collapsed when the fragment resumes.
        if (operaPanel.getVisibility() == View.VISIBLE) {
            operaPanel.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // The draft goes back to the host. Returning false leaves the back press to the caller to
        // handle.
        returnResult();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared recorder and the picture loader are released when the fragment is destroyed.
        RecordManager2.release();
        recentPictureLoader.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request code 65331 is attached through its Uri, the same way as
        // a chosen video.
        if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                attachFromUri(uri);
            }
        } else if (requestCode == VideoUploadUtils.REQUEST_CODE_VIDEO_SELECT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The video selector returns the path as a string under "video_uri". An empty path
                // is ignored.
                String filePath = data.getStringExtra("video_uri");
                if (!StringUtils.isEmpty(filePath)) {
                    attachFromUri(Uri.parse(filePath));
                }
            }
        } else if (imagePicker != null) {
            // Any other result is forwarded to the picker, for example camera or album returns.
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void attachFromUri(Uri uri) {
        // Success adds the attachment and submits at once, without waiting for another tap. An
        // error message shows as a toast only if it is non-empty.
        VideoUploadUtils.uploadVideoUri(hostActivity, uri, new VideoUploadUtils.AttachmentCallback() {
            @Override
            public void onAttachment(Attachment attachment) {
                attachments.add(attachment);
                submitReply();
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    ToastUtils2.show(hostActivity, error);
                }
            }
        }, submitButton);
    }

    public void returnResult() {
        // Only a ReplyEditorActivity host gets the untrimmed text and selected images. With any
        // other host this does nothing.
        if (getActivity() instanceof ReplyEditorActivity) {
            ((ReplyEditorActivity) getActivity()).finishEditing(replyEditText.getReplyContent(), imagePicker.getSelectedImages());
        }
    }

    private void submitReply() {
        // Without a listener nothing is sent and the button stays as it is. With one, the button
        // is disabled first so the same reply is not sent twice.
        if (replyListener != null) {
            submitButton.setEnabled(false);
            replyListener.onReplySubmit(getReplyContent(), getAtNamesJson(), replyEditText.getRemindList(), imagePicker.getSelectedImages(), attachments);
        }
    }

    @NBSInstrumented
    private class ReplyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnSubmit) {
                onSubmitClicked();
            } else if (id == R.id.rlClickContainer) {
                // A tap outside the editor closes it, but first asks whether to drop an unfinished
                // or unuploaded recording.
                if (recording || recordNotUploaded) {
                    showDiscardDialog(false);
                } else {
                    returnResult();
                }
            } else if (id == R.id.btnSelectImage) {
                onSelectImageClicked();
            } else if (id == R.id.btn_smilies) {
                toggleFragment(smileyFragment);
            } else if (id == R.id.ll_new_picture) {
                onRecentPictureClicked();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Null until setListener is called. Until then, submits and option taps are ignored.
     */
    private ReplySubmitListener replyListener;

    public void setListener(ReplySubmitListener listener) {
        replyListener = listener;
    }

    /**
     * onReplySubmit carries a normal send. onInputSubmit carries an options-menu choice, with type
     * set to the option's string resource id.
     */
    public interface ReplySubmitListener {
        void onReplySubmit(String html, String atNamesJson, List<AtToInfo> atToInfoList, List<ImageItem> selectedImages, List<Attachment> attachments);

        void onInputSubmit(int type, String html, String atNamesJson, List<AtToInfo> atToInfoList, List<ImageItem> selectedImages, List<Attachment> attachments);
    }
}
