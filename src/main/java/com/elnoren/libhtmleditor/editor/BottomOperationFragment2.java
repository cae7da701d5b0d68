/*
 * Hosts an editor's bottom bar: a toggle image and a footer panel that holds a ToolPanelFragment
 * child, hidden at start. showPanel hides the soft keyboard and opens the panel 50 ms later.
 * hidePanel cancels that pending open and closes at once, and either call may post a
 * RecordStateEvent. A click on the toggle does not open or close anything itself: it may show a
 * recent-picture tip popup, then reports the current state to the OnPanelStateListener. The tip
 * relies on the FileSaver registered from onResume to onPause and on the last tipped picture time
 * kept in the "recent_picture" preferences.
 */
package com.elnoren.libhtmleditor.editor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.event.RecordStateEvent;
import com.elnoren.mobile.chat.ui.DraftTipPopup;
import com.elnoren.mobile.chat.ui.ExpressionListener;
import com.elnoren.mobile.util.FileSaver;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class BottomOperationFragment2
        extends BaseFragment
        implements View.OnClickListener {

    // 状态0 关闭面板 2打开面板
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 2;
    // 状态 现在是哪个状态
    public int state = 0;

    private SharedPreferences prefs;
    protected Handler handler = new Handler();
    /**
     * The open step queued by showPanel, kept so hidePanel can remove it before it runs.
     */
    private Runnable pendingShow;
    /**
     * The delayed popup show queued by checkRecentPicture, removed again in onDestroyView.
     */
    private Runnable popupShow;

    private ImageView toggleButton;
    private View footerPanel;

    private ToolPanelFragment panelFragment;

    private FileSaver imagePicker;
    protected DraftTipPopup imagePopup;

    private ExpressionListener itemListener;
    private OnImageChosenListener imageListener;
    private OnPanelStateListener toggleListener;

    private List<String> toolNames = new ArrayList<>();
    /**
     * RecordStateEvent is posted on show and hide only while notifyOnToggle is true and
     * suppressNotify is false.
     */
    public boolean notifyOnToggle = false;
    public boolean suppressNotify = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fra_operation_bottom, null);

        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {
        toggleButton = (ImageView) rootView.findViewById(R.id.iv_operation);
        footerPanel = rootView.findViewById(R.id.fl_footer_panel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prefs = getActivity().getSharedPreferences("recent_picture",
                Activity.MODE_PRIVATE);

        imagePopup = new DraftTipPopup(getActivity());
        panelFragment = new ToolPanelFragment();
        panelFragment.setArguments(getArguments());

        // Re-applies a listener given earlier, when panelFragment was still null and
        // setItemListener could only store it.
        setItemListener(itemListener);

        // commitAllowingStateLoss lets the transaction commit even after the activity saved its
        // state, at the cost of it being lost if that state is restored.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_footer_panel, panelFragment)
                .commitAllowingStateLoss();

        View.OnClickListener l = this;

        toggleButton.setOnClickListener(l);

        footerPanel.setVisibility(View.GONE);

        imagePopup.setDraftTipListener(new DraftTipPopup.DraftTipListener() {
            @Override
            public void onImageClick(String path) {
                if (null != imageListener) {
                    imageListener.onImageChosen(path);
                }
            }
        });

        // getArguments() must be non-null here or this throws; the panel's arguments are then
        // replaced by a new bundle holding only this list.
        toolNames = getArguments().getStringArrayList("list_tools");
        if (null != panelFragment) {
            Bundle args = new Bundle();
            args.putStringArrayList("list_tools", (ArrayList) (toolNames));
            panelFragment.setArguments(args);
        }
    }

    /**
     * Can be called at any time: before onActivityCreated it only stores the listener, afterwards
     * it also hands it to the panel.
     */
    public void setItemListener(ExpressionListener val) {
        itemListener = val;
        if (null != panelFragment) {
            panelFragment.setListener(itemListener);
        }
    }

    /**
     * 显示工具面板
     */
    public void showPanel() {

        ActivityUtils.hideSoftInput(getActivity(), footerPanel);

        pendingShow = () -> {
            panelFragment.setCurrentPage(0);
            toggleButton.setImageResource(R.drawable.note_panel_close);
            footerPanel.setVisibility(View.VISIBLE);
            state = STATE_OPEN;
        };
        // The open waits 50 ms after the keyboard hide request; until it runs, state is unchanged
        // and hidePanel can still cancel it.
        handler.postDelayed(pendingShow, 50);
        // The event goes out at once with true, ahead of the panel actually becoming visible.
        if (notifyOnToggle && !suppressNotify) {
            EventBus.getDefault().post(new RecordStateEvent(true));
        }
    }

    /**
     * 隐藏工具面板
     */
    public void hidePanel() {

        // Unlike showPanel, this works immediately. A pending show posted less than 50ms earlier
        // is cancelled.
        handler.removeCallbacks(pendingShow);
        // Both show and hide reset the panel to its first page.
        panelFragment.setCurrentPage(0);
        toggleButton.setImageResource(R.drawable.note_panel_open);
        footerPanel.setVisibility(View.GONE);
        state = STATE_CLOSED;

        if (notifyOnToggle && !suppressNotify) {
            EventBus.getDefault().post(new RecordStateEvent(false));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == toggleButton) {
            checkRecentPicture();

            if (null != toggleListener) {
                // Passes the state as it stands; nothing in this method changes state or the
                // panel's visibility.
                toggleListener.onStateChanged(state);
            }

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    protected long getLastPictureTime() {
        // Defaults to 0 when nothing has been saved, so any picture with a positive token time
        // counts as new.
        return prefs.getLong("last_picture_time", 0L);
    }

    protected void setLastPictureTime(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_picture_time", time);
        // commit writes synchronously, so the new time is stored before the popup is scheduled.
        editor.commit();
    }

    /**
     * Tips only a picture newer than the last one tipped and taken within 10 minutes. With last
     * time T and a picture at T+1000 taken 3 minutes ago, leapTime is 180000, below 600000, so its
     * time is saved and the popup queued; a second click then finds tick <= last and returns. A
     * picture from 12 minutes ago (720000 ms) returns without saving. imagePicker is set in
     * onResume, so this must run while resumed.
     */
    protected void checkRecentPicture() {
        ImageItem image = imagePicker.getLatestImage();

        if (null == image) {
            return;
        }

        long last = getLastPictureTime();
        long tick = image.getTokenTime();

        if (tick <= last) {
            return;
        }

        long now = System.currentTimeMillis();
        long leapTime = now - tick;
        long minLeapTime = 10 * 60L * 1000; // 10分钟以上不显示提示

        if (leapTime > minLeapTime) {
            return; // 超过10分钟则不显示
        }

        // Saved before the popup is queued, so a picture is tipped at most once even if the popup
        // never shows.
        setLastPictureTime(tick);
        String url = image.getImagePath();

        if (StringUtils.isEmpty(url)) {
            url = image.getImagePath();
        }

        if (StringUtils.isEmpty(url)) {
            return;
        }

        Glide.with(getActivity()).load(url).into(imagePopup.imageView);
        imagePopup.setImagePath(url);

        popupShow = new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinishing(getActivity())) {
                    return;
                }
                // Places the popup 55 dp plus the footer panel's current height up from the
                // bottom, 12 dp in from the left.
                int height = DensityUtil.dp2px(getActivity(), 55);

                height += footerPanel.getHeight();
                imagePopup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.LEFT,
                        DensityUtil.dp2px(getActivity(), 12), height);
                DialogManager.getInstance().add(imagePopup);

            }
        };
        // Shown 300 ms after the click; the runnable is kept so onDestroyView can cancel it.
        handler.postDelayed(popupShow, 300);

        // Dismisses 5 s after the show, 5300 ms from the click, and skips the dismiss once the
        // activity is finishing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isFinishing(getActivity())) {
                    return;
                }

                imagePopup.dismiss();
            }
        }, 1000 * 5 + 300);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new FileSaver is registered on every resume and unregistered in onPause, so
        // getLatestImage is only used between the two.
        imagePicker = new FileSaver();
        imagePicker.register(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        imagePicker.unregister();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(popupShow);
    }

    public void setImageListener(OnImageChosenListener val) {
        this.imageListener = val;
    }

    public void setToggleListener(OnPanelStateListener val) {
        this.toggleListener = val;
    }

    /**
     * Receives the path of the recent picture tapped in the tip popup.
     */
    public interface OnImageChosenListener {
        void onImageChosen(String val);
    }

    /**
     * Receives STATE_CLOSED or STATE_OPEN, whichever held at the toggle click.
     */
    public interface OnPanelStateListener {
        void onStateChanged(int state);
    }
}
