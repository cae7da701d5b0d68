/*
 * Runs the bottom toolbar of a rich-text editor. It swaps three child fragments inside one footer
 * container: the tool grid under the "operation" tag, the style panel under FONT_SELECT_TAG and
 * the voice recorder under the "voice" tag. It turns toolbar clicks into calls on an
 * OperationListener. The state field records which panel is showing, and the show methods and
 * hidePanels are the only places that change it. Voice recording goes through
 * toggleVoiceRecording, which checks the global RecordManager2, live and call status before it
 * creates a VoiceRecordFragment; that fragment's callbacks then reset isRecording and isPaused and
 * close the panel. Call order matters: views exist after onCreateView, the child fragments and
 * popup after onActivityCreated, and the picture watcher only between onResume and onPause.
 */
package com.elnoren.libhtmleditor.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.event.ContextAndStatus;
import com.elnoren.libhtmleditor.helper.EditingStatusManager;
import com.elnoren.library.ui.KeyboardUtils;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.event.RecordStateEvent;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.ui.DraftTipPopup;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.live.event.PauseRecordVoiceEvent;
import com.elnoren.mobile.util.FileSaver;
import com.elnoren.record.manager.RecordManager2;
import com.elnoren.record.ui.VoiceRecordFragment;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the toolbar buttons and footer panel. It is the click listener for every button, the
 * ToolSelectListener for both panel fragments and the VoiceRecordCallback for the recorder.
 */
@NBSInstrumented
public class BottomOperationFragment extends BaseFragment implements ToolSelectListener,
        View.OnClickListener, VoiceRecordFragment.VoiceRecordCallback {
    /**
     * Removed from both paths in isSameFileRecording so that a draft path and its final path
     * compare equal. For example, "caogao_a.amr" and "a.amr" both become "a.amr".
     */
    public static String DRAFT_PREFIX = "caogao_";
    /**
     * The only request code onActivityResult reacts to; a matching result runs
     * toggleVoiceRecording.
     */
    private final static int PICTURE_REQUEST_CODE = 0xa010;

    protected ImageView operationIcon;
    protected RelativeLayout operationPanelButton;
    protected ImageView voiceIcon;
    protected TextView unreadCountView;
    protected View footerPanel;
    protected ToolGridFragment fontFragment;
    protected FontOperationFragment styleFragment;
    protected DraftTipPopup picturePopup;

    private SharedPreferences preferences;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed show and
     * dismiss of the recent-picture popup.
     */
    protected Handler handler = new Handler();
    /**
     * Created and registered in onResume and unregistered in onPause. It is null until the first
     * onResume, so checkRecentPicture may only run after that.
     */
    private FileSaver recentPictureHelper;

    /**
     * Values of state: hidePanels sets HIDDEN, showOperationPanel sets OPERATION, showStylePanel
     * sets FONT and showVoicePanel sets VOICE.
     */
    public static final int STATE_FONT = 3;
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_OPERATION = 2;
    public static final int STATE_VOICE = 4;

    private static final String FONT_SELECT_TAG = "TAG_FONTSELECT";
    /**
     * Tag of the tool grid fragment, which onActivityCreated adds to the footer container.
     */
    private static String operationTag = "operation";
    /**
     * Tag of the VoiceRecordFragment; lookups by this tag decide whether a recorder already
     * exists.
     */
    private static String voiceTag = "voice";
    /**
     * Together with isRecording, decides whether the panel methods show the unread badge and post
     * a RecordStateEvent.
     */
    public boolean isPaused = false;

    public int state = STATE_HIDDEN;
    private VoiceRecordFragment voiceRecordFragment;
    /**
     * Set to true when toggleVoiceRecording creates the recorder. The recorder callbacks for
     * start, pause, cancel, attachment ready, finished recording and play start set it back to
     * false.
     */
    public boolean isRecording = false;
    /**
     * 文件路径
     */
    private String fileName;
    /**
     * 是否可编辑
     */
    private boolean editable;
    private View operationView;
    private View cameraView;
    private View bottomView;
    private LinearLayout keyboardLayout;
    // 使用字体
    private ImageView fontSelIcon;
    // 编号
    private ImageView styleSelIcon;
    // 父组件视图
    private View fontSelectView;
    // 编号
    private ImageView composeSelIcon;
    private View composeSelectView;

    /**
     * 编号
     */
    private View styleSelectView;

    /**
     * 任务-勾选设置
     */
    private ImageView checkboxIcon; // 勾选
    private View checkboxView;  // 勾选设置
    private boolean enabled = true;
    /**
     * Runs the one-second delayed attachment notice posted when a recorder is created.
     */
    private Handler delayHandler = new Handler();
    /**
     * 撤销操作
     */
    private ImageView undoIcon;
    private View undoView;
    /**
     * 重做操作
     */
    private ImageView redoIcon;
    private View redoView;

    public BottomOperationFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout_* attributes from the XML are not
        // applied here.
        View rootView = inflater.inflate(R.layout.fra_richtext_operation_bottom, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * Caches the toolbar views and makes this fragment the click listener for each button. The
     * unread badge and checkbox button start GONE. operationView gets its listener later, in
     * onActivityCreated.
     */
    private void initViews(View rootView) {
        operationIcon = rootView.findViewById(R.id.iv_operation);
        operationView = rootView.findViewById(R.id.rl_operation);

        footerPanel = rootView.findViewById(R.id.fl_footer_panel);
        bottomView = rootView.findViewById(R.id.vg_bottom);

        cameraView = rootView.findViewById(R.id.rl_camera);
        cameraView.setOnClickListener(this);

        operationPanelButton = rootView.findViewById(R.id.rlBtnOperaPanel);
        operationPanelButton.setOnClickListener(this);
        voiceIcon = rootView.findViewById(R.id.iv_voice);
        unreadCountView = rootView.findViewById(R.id.tv_unread_count);
        unreadCountView.setVisibility(View.GONE);

        keyboardLayout = rootView.findViewById(R.id.llkeyboard);
        keyboardLayout.setOnClickListener(this);

        fontSelIcon = rootView.findViewById(R.id.iv_font_sel);
        fontSelectView = rootView.findViewById(R.id.rl_font_sel);
        fontSelectView.setOnClickListener(this);

        composeSelIcon = rootView.findViewById(R.id.iv_compose_sel);
        composeSelectView = rootView.findViewById(R.id.rl_compose_select);
        composeSelectView.setOnClickListener(this);

        styleSelIcon = rootView.findViewById(R.id.iv_style_sel);
        styleSelectView = rootView.findViewById(R.id.rl_style_select);
        styleSelectView.setOnClickListener(this);

        checkboxIcon = rootView.findViewById(R.id.iv_checkbox_sel);
        checkboxView = rootView.findViewById(R.id.rl_checkbox_sel);
        checkboxView.setVisibility(View.GONE);
        checkboxView.setOnClickListener(this);

        undoIcon = rootView.findViewById(R.id.iv_undo);
        undoView = rootView.findViewById(R.id.rl_undo);
        undoView.setOnClickListener(this);

        redoIcon = rootView.findViewById(R.id.iv_redo);
        redoView = rootView.findViewById(R.id.rl_redo);
        redoView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the two @Subscribe methods below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        // This preferences file holds only the "last_picture_time" value used by
        // checkRecentPicture.
        preferences = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);


        picturePopup = new DraftTipPopup(getActivity());
        fontFragment = new ToolGridFragment();
        // Reads editable at this point, so setEditable must be called before onActivityCreated to
        // have any effect on the tool grid.
        fontFragment.setNotifyOnToggle(editable);
        fontFragment.setArguments(getArguments());
        styleFragment = new FontOperationFragment();
        // Runs after both panel fragments exist, because bindPanels skips any fragment that is
        // still null.
        bindPanels();
        // The tool grid is attached under operationTag, but the footer is hidden just below, so
        // nothing shows until a show method runs.
        getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, fontFragment, operationTag).commitAllowingStateLoss();
        operationView.setOnClickListener(this);

        footerPanel.setVisibility(View.GONE);
        // A tap on the popup's picture is passed to the host as an inserted picture URL.
        picturePopup.setListener(new DraftTipPopup.DraftTipListener() {
            @Override
            public void onPictureClick(String url) {
                if(listener!= null){
                    listener.onPictureInserted(url);
                }
            }
        });
    }

    /**
     * Only read in onActivityCreated; calling it later does not change the tool grid.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 设置文件路径
     *
     * @param filePath
     */
    public void setFileName(String filePath) {
        this.fileName = filePath;
    }

    /**
     * Callbacks to the hosting editor. Every call site checks for null, so the fragment works
     * before setListener is called.
     */
    public interface OperationListener {

        void setMode(int mode);

        void setModeAnimated(int mode, boolean animated);

        void onAttachmentSelected(Attachment attachment);

        /**
         * 插入图片后的链接
         *
         * @param url
         */
        void onPictureInserted(String url);

        void setRecordingState(boolean paused);

        void onAttachTypeChanged(int category_id);

        void onAttachmentRemoved(Attachment attachment);

        void setChecked(boolean checked);

        void setStyleSelected(boolean selected);

        void setComposeSelected(boolean selected);

        void onDismiss();

        void onCloseVoice();

        void onPanelHidden();

        void onKeyboardToggled();

        /**
         * 撤销
         */
        void onUndo();

        /**
         * 重做
         */
        void onRedo();
    }

    private OperationListener listener;

    /**
     * Routes item events from the tool grid and events from the style panel to this fragment's
     * ToolSelectListener methods.
     */
    public void bindPanels() {
        if (fontFragment != null)
            fontFragment.setItemListener(this);
        if (styleFragment != null)
            styleFragment.setListener(this);
    }

    /**
     * Tells the host the panel is changing, makes the footer visible, shows the tool grid and
     * hides the voice and style fragments. Each transaction uses commitAllowingStateLoss, so a
     * call after the state has been saved does not throw, but the change may be lost when the
     * activity is restored.
     */
    public void showOperationPanel() {
        if (listener != null) {
            listener.onPanelHidden();
        }
        footerPanel.setVisibility(View.VISIBLE);
        Fragment target = getChildFragmentManager().findFragmentByTag(operationTag);
        if (target != null) {
            getChildFragmentManager().beginTransaction().show(target)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel,
                            fontFragment, FONT_SELECT_TAG)
                    .commitAllowingStateLoss();
        }

        target = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (target != null) {
            getChildFragmentManager().beginTransaction().hide(target)
                    .commitAllowingStateLoss();
        }

        target = getChildFragmentManager().findFragmentByTag(FONT_SELECT_TAG);
        if (target != null) {
            getChildFragmentManager().beginTransaction().hide(target)
                    .commitAllowingStateLoss();
        }

        operationIcon.setImageResource(R.drawable.icon_note_down);
        state = STATE_OPERATION;

        // A recording that is running and not paused is now off screen, so the badge appears and
        // RecordStateEvent(false) tells subscribers the recorder is not visible.
        if (isRecording && !isPaused) {
            unreadCountView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
    }

    /**
     * Works like showOperationPanel but shows the fragment under FONT_SELECT_TAG, adding
     * styleFragment the first time. Before that, it asks EditingStatusManager to
     * cloneOriginalStatus when it has no current editing status.
     */
    public void showStylePanel() {
        if (listener != null) {
            listener.onPanelHidden();
        }
        footerPanel.setVisibility(View.VISIBLE);

        EditingItemStatus status = EditingStatusManager.getInstance(getContext()).getEditingStatus();
        if (status == null) {
            EditingStatusManager.getInstance(getContext()).cloneOriginalStatus();
        }

        Fragment target = getChildFragmentManager().findFragmentByTag(FONT_SELECT_TAG);
        if (target != null) {
            getChildFragmentManager().beginTransaction().show(target)
                    .commitAllowingStateLoss();

        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel,
                            styleFragment, FONT_SELECT_TAG)
                    .commitAllowingStateLoss();
        }
        target = getChildFragmentManager().findFragmentByTag(operationTag);
        if (target != null) {
            getChildFragmentManager().beginTransaction().hide(target)
                    .commitAllowingStateLoss();
        }

        target = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (target != null) {
            getChildFragmentManager().beginTransaction().hide(target)
                    .commitAllowingStateLoss();
        }
        operationIcon.setImageResource(R.drawable.note_panel_open);
        footerPanel.setVisibility(View.VISIBLE);

        state = STATE_FONT;
        if (isRecording && !isPaused) {
            unreadCountView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
    }

    /**
     * Hides all three child fragments and the footer. It resets the tool grid to page 0, clears
     * the font button selection and dismisses the picture popup. The badge stays visible only
     * while a recording is running and not paused.
     */
    public void hidePanels() {
        footerPanel.setVisibility(View.GONE);

        Fragment target = getChildFragmentManager().findFragmentByTag(FONT_SELECT_TAG);
        if (target != null) {
            getChildFragmentManager().beginTransaction().hide(target)
                    .commitAllowingStateLoss();
        }

        target = getChildFragmentManager().findFragmentByTag(operationTag);
        if (target != null) {
            getChildFragmentManager().beginTransaction().hide(target)
                    .commitAllowingStateLoss();
        }

        target = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (target != null) {
            getChildFragmentManager().beginTransaction().hide(target)
                    .commitAllowingStateLoss();
        }
        // Needs fontFragment, so hidePanels must not run before onActivityCreated.
        fontFragment.setCurrentPage(0);
        operationIcon.setImageResource(R.drawable.note_panel_open);
        clearFontSelected();  // 取消字体选中状态
        state = STATE_HIDDEN;

        if (picturePopup.isShowing()) {
            picturePopup.dismiss();
        }
        if (isRecording && !isPaused) {
            unreadCountView.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new RecordStateEvent(false));
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the clicked view by identity against the cached views. The NBS enter and exit calls
     * bracket the whole dispatch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == operationView) {
            clearFontSelected();
            // Looks for a freshly taken picture each time the operation button is pressed, before
            // the panel is toggled.
            checkRecentPicture();
            // The operation button toggles: it opens the tool grid from any other state and closes
            // everything when the grid is already showing.
            if (state != STATE_OPERATION) {
                showOperationPanel();
            } else if (state == STATE_OPERATION) {
                hidePanels();
            }
        } else if (v == cameraView) {
            if (listener != null) {
                listener.setModeAnimated(R.string.attach_take_pic, true);
            }
        } else if (v == operationPanelButton) {
            clearFontSelected();
            // The voice button does nothing while the voice panel is already the current panel.
            if (state != STATE_VOICE) {
                startVoice();
            }
        } else if (v == keyboardLayout) {
            KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        } else if (v == fontSelectView) {
            // The font button marks itself selected and opens the style panel. Pressing it again
            // while state is FONT changes nothing further.
            fontSelIcon.setSelected(true);

            if (state != STATE_FONT) {
                showStylePanel();
            }
        } else if (v == composeSelectView) {
            // Sends the icon's current selected flag. The list icons change only through
            // updateListStatus, not through this click.
            if (listener != null) listener.setComposeSelected(composeSelIcon.isSelected());
        } else if (v == styleSelectView) {
            if (listener != null) listener.setStyleSelected(styleSelIcon.isSelected());
        } else if (v == checkboxView) {   // 勾选
            // The checkbox flips its own icon first, then reports the new value to the host.
            if (checkboxIcon.isSelected()) {
                checkboxIcon.setSelected(false);
            } else {
                checkboxIcon.setSelected(true);
            }
            if (listener != null) listener.setChecked(checkboxIcon.isSelected());
        } else if (v == redoView) {
            if (listener != null) listener.onRedo();
        } else if (v == undoView) {
            if (listener != null) listener.onUndo();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 设置列表的选中状态
     *
     * @param status
     */
    private void updateListStatus(EditingItemStatus status) {
        // List type 1 selects the style icon and 2 selects the compose icon; any other value, for
        // example 0, clears both.
        styleSelIcon.setSelected(status.getOrderedListType() == 1);
        composeSelIcon.setSelected(status.getOrderedListType() == 2);
    }

    /**
     * 取消字号选中的状态
     */
    private void clearFontSelected() {
        fontSelIcon.setSelected(false);
    }

    /**
     * Overridable entry point for the voice button and the voice attach action.
     */
    protected void startVoice() {
        toggleVoiceRecording();
    }

    /**
     * Runs three checks in order, then acts. First, if RecordManager2 reports state 1 or 4 for a
     * file other than this one, it shows a toast and stops. Second, it checks live status: when
     * not recording, any live session blocks; when recording, a live session blocks only if the
     * manager is in state 4. Third, when already recording, it pauses the manager and shows the
     * voice panel; otherwise it checks for a call, reuses an existing recorder, or creates one.
     */
    private void toggleVoiceRecording() {
        boolean sameFile = isSameFileRecording();

        if (RecordManager2.getInstance() != null) {
            if ((RecordManager2.getInstance().getState() == 1 || RecordManager2.getInstance().getState() == 4) && !sameFile) {
                ToastUtils2.showToast(getActivity(), "有其他录音正在进行......");
                return;
            }
        }

        if (!isRecording) {
            if (CallbackRegistry.getLiveController().isLiving()) {
                ToastUtils2.showToast(getActivity(), "正在直播请稍后再试");
                return;
            }
        } else {
            if (CallbackRegistry.getLiveController().isLiving() && RecordManager2.getInstance() != null) {
                if (RecordManager2.getInstance().getState() == 4) {
                    ToastUtils2.showToast(getActivity(), "正在直播请稍后再试");
                    return;
                }
            }
        }

        if (isRecording) {
            if (RecordManager2.getInstance() != null) {
                RecordManager2.getInstance().pause();
            }
            showVoicePanel();
        } else {
            boolean contactPicking = CallbackRegistry.getContactPicker().isInCall();
            if (contactPicking) {
                ToastUtils2.showToast(getContext(), "正在语音通话，请稍后再试");
                return;
            }

            // An existing recorder fragment is only shown again, so two recorders are never added
            // under the same tag from this path.
            Fragment target = getChildFragmentManager().findFragmentByTag(voiceTag);
            if (target != null) {
                showVoicePanel();
                return;
            }

            Bundle args = new Bundle();
            args.putBoolean("imedite", true);

            voiceRecordFragment = new VoiceRecordFragment();
            voiceRecordFragment.setArguments(args);
            voiceRecordFragment.setCallback(this);
            // The recorder keeps recording and saves to the path given by setFileName, so
            // setFileName must be called before the first recording.
            voiceRecordFragment.setKeepRecord(true);
            voiceRecordFragment.setSavePath(fileName);
            // The recorder is added and then hidden in a separate transaction, so it is attached
            // but not visible. state is not changed here.
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel,
                            voiceRecordFragment, voiceTag)
                    .commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().hide(voiceRecordFragment)
                    .commitAllowingStateLoss();
            // One second after the recorder is created, passes the attachment built by
            // voiceRecordFragment to listener.onAttachmentRemoved.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 通知文件值
                    if (listener != null) {
                        listener.onAttachmentRemoved(voiceRecordFragment.buildAttachment());
                    }
                }
            }, 1000);
            // Marks recording as started and not paused, then reports true to the host.
            isRecording = true;
            isPaused = false;
            if (listener != null)
                listener.setRecordingState(true);
        }
    }

    /**
     * 判断当前正在录音的是否和该界面正在录制的是同一个文件
     *
     * @return
     */
    private boolean isSameFileRecording() {
        // Returns false when RecordManager2 has no instance. Otherwise it compares the manager's
        // attach path with fileName after removing every DRAFT_PREFIX from each. TextUtils.equals
        // treats two nulls as equal, so both being null also gives true.
        boolean sameFile = false;
        if (RecordManager2.getInstance() != null) {
            String record = RecordManager2.getInstance().getAttachPath();
            String note = fileName;
            if (!TextUtils.isEmpty(record) && record.contains(DRAFT_PREFIX)) {
                record = record.replaceAll(DRAFT_PREFIX, "");
            }
            if (!TextUtils.isEmpty(note) && note.contains(DRAFT_PREFIX)) {
                note = note.replaceAll(DRAFT_PREFIX, "");
            }
            if (TextUtils.equals(record, note)) {
                sameFile = true;
            }
        }

        return sameFile;
    }

    /**
     * Shows the voice recorder and hides the other two panels. The badge is hidden because the
     * recorder itself is on screen, and RecordStateEvent(true) is posted only while a recording is
     * running and not paused.
     */
    public void showVoicePanel() {
        if (listener != null) {
            listener.onPanelHidden();
        }
        footerPanel.setVisibility(View.VISIBLE);
        Fragment target = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (target != null) {
            getChildFragmentManager().beginTransaction().show(target)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel,
                            voiceRecordFragment, voiceTag)
                    .commitAllowingStateLoss();
        }

        target = getChildFragmentManager().findFragmentByTag(operationTag);
        if (target != null) {
            getChildFragmentManager().beginTransaction().hide(target)
                    .commitAllowingStateLoss();
        }

        target = getChildFragmentManager().findFragmentByTag(FONT_SELECT_TAG);
        if (target != null) {
            getChildFragmentManager().beginTransaction().hide(target)
                    .commitAllowingStateLoss();
        }
        operationIcon.setImageResource(R.drawable.note_panel_open);
        unreadCountView.setVisibility(View.GONE);
        footerPanel.setVisibility(View.VISIBLE);
        state = STATE_VOICE;


        if (isRecording && !isPaused) {
            EventBus.getDefault().post(new RecordStateEvent(true));
        }
    }

    /**
     * Does nothing for a finishing activity, and writes the window attributes only when the mode
     * actually differs.
     */
    public static void setSoftInputMode(Activity activity, int mode) {
        if (!activity.isFinishing()) {
            WindowManager.LayoutParams attrParams = activity.getWindow().getAttributes();
            if (attrParams.softInputMode != mode) {
                attrParams.softInputMode = mode;
                activity.getWindow().setAttributes(attrParams);
            }
        }
    }

    /**
     * Returns 0 when nothing has been stored, so the first picture found passes the "newer than
     * last" test.
     */
    protected long getLastPictureTime() {
        return preferences.getLong("last_picture_time", 0);
    }

    protected void setLastPictureTime(long time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_picture_time", time);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    /**
     * Shows the popup only for the newest image, and only if it was taken after the stored time
     * and within the last 600000 ms (ten minutes). For example, an image taken 5 minutes ago
     * shows; one taken 11 minutes ago does not. The stored time is updated before the popup shows,
     * so the same image pops up at most once.
     */
    protected void checkRecentPicture() {
        ImageItem image = recentPictureHelper.getLatestImage();
        if (image == null) {
            return;
        }
        long lastPictureTime = getLastPictureTime();
        long pictureTakeTime = image.getTokenTime();
        if (pictureTakeTime <= lastPictureTime) {
            return;
        }
        //10分钟之内有拍的新图片，才有popup
        if (System.currentTimeMillis() - pictureTakeTime > 600000) {
            return;
        }
        setLastPictureTime(pictureTakeTime);

        String filePath = image.getImagePath();
        if (StringUtils.isEmpty(filePath)) {
            filePath = image.getImagePath();
        }
        if (StringUtils.isEmpty(filePath)) {
            return;
        }

        Glide.with(getActivity())
                .load(filePath)
                .into(picturePopup.imageView);
        picturePopup.setImagePath(filePath);

        // The popup appears after 300 ms and is dismissed at 5300 ms, so it stays visible for
        // about five seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnables can fire after the activity has finished, so both return
                // early in that case.
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }
                // Moves the popup up by the bottom bar's height plus 136 dp. For example, a 150 px
                // bar at density 2 gives 150 + 272 = 422 px above the anchor.
                int offset = bottomView.getHeight() + DensityUtil.dp2px(getActivity(), 136.0F);
                picturePopup.showAsDropDown(bottomView, 0, -offset, Gravity.LEFT | Gravity.BOTTOM);
                DialogManager.getInstance().register(picturePopup);

            }
        }, 300);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }
                picturePopup.dismiss();
            }
        }, 5300);
    }

    /**
     * Each resume creates a fresh FileSaver and registers it with the activity; onPause
     * unregisters it.
     */
    @Override
    public void onResume() {
        super.onResume();

        recentPictureHelper = new FileSaver();
        recentPictureHelper.register(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        recentPictureHelper.unregister();
    }

    /**
     * Left empty: expression selection has no effect in this fragment.
     */
    @Override
    public void onExpressionSelected(ExpressionInfo expression) {
    }

    /**
     * Left empty: smiley selection has no effect in this fragment.
     */
    @Override
    public void onSmileSelected(SmileUtils.SmileItem smile) {
    }

    /**
     * Clears isRecording and closes every panel when the recorder reports a start.
     */
    @Override
    public void onRecordStart() {
        isRecording = false;
        hidePanels();
    }

    /**
     * Removes the recorder fragment, clears its callback and tells the host the voice UI closed.
     * It then resets both flags and hides the panels, so the next voice press creates a new
     * recorder.
     */
    @Override
    public void onRecordPause() {
        Fragment target = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (target != null) {
            getChildFragmentManager().beginTransaction().remove(target).commitAllowingStateLoss();
        }
        if (voiceRecordFragment != null) {
            voiceRecordFragment.setCallback(null);
        }
        if (listener != null) {
            listener.onCloseVoice();
        }
        isRecording = false;
        isPaused = false;
        hidePanels();
    }

    @Override
    public void onRecordResume() {
        isPaused = false;
    }

    /**
     * Asks the host for mode 0 when recording stops; the flags and fragments stay as they are.
     */
    @Override
    public void onRecordStop() {
        if (listener != null)
            listener.setMode(0);
    }

    /**
     * Resets only the flags; the recorder fragment and the panel stay where they are.
     */
    @Override
    public void onRecordCancel() {
        isRecording = false;
        isPaused = false;
    }

    /**
     * Removes the recorder and hides the panels before passing the finished attachment to the
     * host.
     */
    @Override
    public void onAttachmentReady(Attachment attachment) {
        Fragment target = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (target != null) {
            getChildFragmentManager().beginTransaction().remove(target).commitAllowingStateLoss();
        }
        isRecording = false;
        isPaused = false;
        hidePanels();
        if (listener != null) {
            listener.onAttachmentSelected(attachment);
        }
    }

    /**
     * Clears isRecording and asks the host for mode 8.
     */
    @Override
    public void onPlayStart() {
        isRecording = false;
        if (listener != null) {
            listener.setMode(8);
        }
    }

    @Override
    public void onPlayPause() {
    }

    /**
     * Runs the same toggle as the voice button, including all of its checks.
     */
    @Override
    public void onPlayStop() {
        toggleVoiceRecording();
    }

    /**
     * When the recording has finished, hides the badge, clears isRecording and removes the
     * recorder. Otherwise the badge shows only when the voice panel is not the current panel.
     */
    @Override
    public void onRecordingChanged(boolean finished) {
        if (finished) {
            unreadCountView.setVisibility(View.GONE);
            isRecording = false;
            Fragment target = getChildFragmentManager().findFragmentByTag(voiceTag);
            if (target != null) {
                getChildFragmentManager().beginTransaction().remove(target).commitAllowingStateLoss();
            }
        } else if (state != STATE_VOICE) {
            unreadCountView.setVisibility(View.VISIBLE);
        } else {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Closes all panels, then tells the host to dismiss.
     */
    @Override
    public void onPlayFinish() {
        hidePanels();
        if (listener != null)
            listener.onDismiss();
    }

    /**
     * Releases the global recorder only when its attach path matches this fragment's file, so a
     * recording for another file is left running.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (isSameFileRecording()) {
            RecordManager2.release();
        }
        super.onDestroy();
    }

    /**
     * No thread mode is given, so this runs on the posting thread. It acts only while recording,
     * where the toggle pauses the manager and shows the voice panel.
     */
    @Subscribe
    public void onPauseRecordVoice(PauseRecordVoiceEvent event) {
        if (isRecording) {
            toggleVoiceRecording();
        }
    }

    /**
     * The value received here is passed on as an action id to handleAttachAction, without
     * animation.
     */
    @Override
    public void onPageSelected(int index) {
        handleAttachAction(index, false);
    }

    /**
     * The voice action is compared against the R.string.attach_voice resource id and starts
     * recording; every other action goes to the host's setModeAnimated.
     */
    public void handleAttachAction(int action, boolean animated) {
        if (action == R.string.attach_voice) {
            startVoice();
        } else {
            if (listener != null) {
                listener.setModeAnimated(action, animated);
            }
        }
    }

    /**
     * Returns false: this fragment never handles sent text.
     */
    @Override
    public boolean onSendText(CharSequence text) {
        return false;
    }

    @Override
    public void onDeleteClicked() {
    }

    /**
     * Any result with PICTURE_REQUEST_CODE toggles voice recording, whatever the result code is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICTURE_REQUEST_CODE) {
            toggleVoiceRecording();
        }
    }

    /**
     * Passes the selected tool page type to the host as a new attach type.
     */
    @Override
    public void onToolSelected(int pageType) {
        if (listener != null) {
            listener.onAttachTypeChanged(pageType);
        }
    }

    /**
     * Replaces any earlier listener; pass null to stop all callbacks.
     */
    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the footer's layout height directly and passes the same value to both panel fragments.
     * It needs the views from onCreateView.
     */
    public void setFooterHeight(int height) {
        footerPanel.getLayoutParams().height = height;

        if (fontFragment != null) {
            fontFragment.relayoutPages(height);
        }
        if (styleFragment != null) {
            styleFragment.setScreenWidth(height);
        }
    }

    /**
     * Runs on the main thread, and only for statuses posted with this fragment's own context, so
     * other editors' status changes do not update these icons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditingItemStatusChanged(ContextAndStatus bundle) {
        if (bundle.getContext() == this.getContext()) {
            updateListStatus(bundle.getStatus());
        }
    }

    /**
     * Passing true makes the font, compose and style buttons INVISIBLE, which keeps their layout
     * space, and unclickable. Passing false makes them visible and clickable again.
     */
    public void setPanelsEnabled(boolean enabled) {
        if (enabled) {
            fontSelectView.setVisibility(View.INVISIBLE);
            composeSelectView.setVisibility(View.INVISIBLE);
            styleSelectView.setVisibility(View.INVISIBLE);

            fontSelectView.setClickable(false);
            composeSelectView.setClickable(false);
            styleSelectView.setClickable(false);
        } else {
            fontSelectView.setVisibility(View.VISIBLE);
            composeSelectView.setVisibility(View.VISIBLE);
            styleSelectView.setVisibility(View.VISIBLE);

            fontSelectView.setClickable(true);
            composeSelectView.setClickable(true);
            styleSelectView.setClickable(true);
        }
    }

    /**
     * Asks the style panel to refresh; does nothing before onActivityCreated has created it.
     */
    public void resetStylePanel() {
        if (styleFragment != null) {
            styleFragment.refresh();
        }
    }
}
