/*
 * Shows the conversations inside one folder, which is passed as the "folder" argument, and reuses
 * the list screen it extends. The list is filled from sticky FolderCacheRegistry events looked up
 * by this folder's id; the parent's updateConversation is overridden to do nothing. The title-bar
 * right button is active only when the folder has conversations with unread or red-point state.
 * Tapping it, like the menu's clear entry, calls markFolderRead for the system-message folder and
 * deleteFolderInBackground for any other. Move, create and activity-result flows open other
 * screens or post ConversationUpdateEvent so that other subscribers refresh.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.event.FolderCacheRegistry;
import com.elnoren.mobile.chat.event.ConversationUpdateEvent;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.widget.ConversationAddMenu;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class FolderDetailFragment extends ConversationListFragment {
    /**
     * Latest cache for this folder; null until a registry event arrives or when the registry has
     * no entry for the id.
     */
    public ConversationFolderManager.FolderCache folderCache;
    private ConversationFolder folder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Precondition: the arguments carry a "folder" parcelable; the title, menu and click
        // handlers read it without a null check.
        folder = getArguments().getParcelable("folder");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        topBarView.setVisibility(View.VISIBLE);
        titleText.setText(folder.getName());
        leftButton.setVisibility(View.VISIBLE);

        rightButton.setBackgroundColor(Color.TRANSPARENT);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightButton.setText(R.string.clear_red_point);

        noDataArrow.setVisibility(View.GONE);
        noDataTipText.setText(R.string.no_cotent);
        // Greys the right button unless a folder cache has already arrived.
        openTopConversations();

        titleProgressBar.setVisibility(View.GONE);
    }

    /**
     * Left empty because this screen's list is filled by updateMessageInFolder instead.
     */
    @Override
    public void updateConversation(ConversationUpdateEvent event) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sticky, so a registry posted before this subscriber registers is still delivered;
     * main-thread mode lets it update views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateMessageInFolder(FolderCacheRegistry event) {
        loadingView.setVisibility(View.GONE);
        folderCache = event.findFolderCache(folder.getId());
        if (folderCache != null) {
            // A fresh list is copied and sorted, then conversationList is cleared and refilled so
            // the adapter sees the new contents; a missing cache just empties the list.
            allConversations = new ArrayList<ConversationInfo>();
            allConversations.addAll(folderCache.conversionInfoList);
            conversationManager.sortConversations(allConversations);
            conversationList.clear();
            conversationList.addAll(allConversations);
        } else {
            conversationList.clear();
        }
        conversationAdapter.notifyDataSetChanged();

        // An empty result shows the no-data tip; otherwise the list is told no more data exists,
        // and finishLoad runs 10 ms later on the UI handler.
        if (conversationList.isEmpty()) {
            noListTipLayout.setVisibility(View.VISIBLE);
            listView.showNoData();
        } else {
            noListTipLayout.setVisibility(View.GONE);
            listView.setHasMoreData(false);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.finishLoad(true, null);
                }
            }, 10L);
        }
        // Re-evaluated after each update because the cache's unread and red-point values may have
        // changed.
        openTopConversations();
        if (searchListener == null) {
            listView.removeSearchHeader();
        }
    }

    @Override
    public void refreshConversations() {
        EventBus.getDefault().post(new ConversationUpdateEvent());
    }

    @Override
    public void onMoveRequested(ConversationInfo conversation) {
        // Folder rows open the folder editor with the folder held in the cache tag object, if
        // there is one; other rows open the move screen starting from this folder's id.
        if (conversation.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            ConversationFolderManager.FolderCache tagObj = (ConversationFolderManager.FolderCache) conversation.getTagObj();
            if (tagObj != null) {
                Intent intent = new Intent(activity, CreateConversationFolderActivity.class);
                intent.putExtra("conversationFolder", tagObj.folder);
                startActivity(intent);
            }
            listView.closeSwipeMenu();
        } else {
            Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
            intent.putExtra("conversationInfo", conversation);
            intent.putExtra("curFolderId", folder.getId());
            startActivity(intent);
        }
        listView.closeSwipeMenu();
    }

    protected void handleConversation(ConversationInfo conversation) {
    }

    @Override
    protected void initFolderManager() {
        folderManager = ConversationFolderManager.getInstance(activity);
    }

    @Override
    protected boolean isHomeList() {
        return false;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the right button is handled here, and other views go to the parent handler; both
        // paths sit inside the instrumentation enter and exit calls.
        if (v == rightButton) {
            if ("SYSTEM_MSG_FOLDER".equals(folder.getId())) {
                markFolderRead(folderCache);
            } else {
                deleteFolderInBackground(folderCache);
            }
        } else {
            super.onClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void openTopConversations() {
        // Example: a cache with conversations, unReadCount 0 and redPointStatus 1 makes the button
        // active, while a missing or empty cache, or zero unread with status 0, greys it and
        // blocks clicks.
        if (folderCache == null
                || folderCache.conversionInfoList == null
                || folderCache.conversionInfoList.isEmpty()
                || (folderCache.unReadCount <= 0 && folderCache.redPointStatus == 0)) {
            rightButton.setTextColor(0xFFB3B3B3);
            rightButton.setClickable(false);
        } else {
            rightButton.setTextColor(0xFF0099FF);
            rightButton.setClickable(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 4, an OK result carrying a conversationInfo updates the folder manager
        // and posts ConversationUpdateEvent; other codes go to the parent.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ConversationInfo conversation = data.getParcelableExtra("conversationInfo");
                if (conversation != null) {
                    folderManager.updateConversationFolder(conversation);
                    EventBus.getDefault().post(new ConversationUpdateEvent());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void refreshAll(String fid) {
        // folderManager may not exist yet when this runs, so it is created on demand before the
        // badges and list are refreshed.
        if (folderManager == null) {
            folderManager = ConversationFolderManager.getInstance(activity);
        }
        refreshMessageBadge();
        refreshEmailBadge();

        refreshConversations();
    }

    @Override
    protected void showAddMenu(View anchorView) {
        ConversationAddMenu popMenuItem = new ConversationAddMenu();
        popMenuItem.setOnMenuItemClickListener(new ConversationAddMenu.OnMenuItemClickListener() {
            @Override
            public void onCreateFolder() {
                Intent intent = new Intent(activity, CreateConversationFolderActivity.class);
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_17);
                // Passes this folder's id to the create screen as pid.
                intent.putExtra("pid", folder.getId());
                startActivity(intent);
            }

            @Override
            public void onCreateGroup() {
                openGroupNameEdit();
            }

            @Override
            public void onCreateNotice() {
                Intent intent2 = new Intent(activity, CreateNoticeActivity2.class);
                intent2.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_17);
                startActivity(intent2);
            }

            @Override
            public void onClearRedPoint() {
                if ("SYSTEM_MSG_FOLDER".equals(folder.getId())) {
                    markFolderRead(folderCache);
                } else {
                    deleteFolderInBackground(folderCache);
                }
            }

            @Override
            public void onAddFriend() {

            }

            @Override
            public void onScan() {

            }
        });

        // 系统消息文件夹和层级达到 5 的文件夹不能再建子文件夹
        boolean enabled = !"SYSTEM_MSG_FOLDER".equals(folder.getId()) && folder.getLevel() < 5;
        // enabled controls the create-folder entry; the popup is placed 8 dp from the right and 64
        // dp from the top and registered with DialogManager.
        PopupWindow popupWindow = popMenuItem.createPopupWindow(activity, enabled);
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, DensityUtils
                .dip2px(activity, 8.0F), DensityUtils.dip2px(activity, 64.0F));
        DialogManager.getInstance().add(popupWindow);
    }

    @Override
    protected void initHeaderView(View convertView) {

    }
}
