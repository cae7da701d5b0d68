package com.elnoren.mobile.note;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.attachment.AttachmentViewUnsupportedType;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.clouddisk.CloudDiskSaver;
import com.elnoren.mobile.clouddisk.FolderChooser;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.ListAttachmentView;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that attach a long-press popup menu to attachment views. Types 18, 26 and 29 get
 * a save-to-cloud button, and every type gets forward. Type 19 is filtered out before any menu is
 * built.
 */
public class NoteAttachmentHelper2 {

    /**
     * Open and close callbacks for an attachment menu.
     */
    public interface AttachmentMenuListener {
        void onOpen();

        void onClose();
    }

    /**
     * Null view or attachment leaves no listener bound. The attachment captured here, not one
     * supplied at click time, is the one the menu acts on.
     */
    public static void bindContentLongClick(final ViewAttachment viewAttachment, final Attachment attachment) {
        if (viewAttachment == null || attachment == null) {
            return;
        }
        viewAttachment.setOnContentLongClickListener(new ViewAttachment.OnContentLongClickListener() {
            @Override
            public void onLongClick() {
                if(attachment.getAttachmentType() != 19){
                    showMenuBelow(viewAttachment, attachment);
                }
            }
        });
    }

    /**
     * Unlike the content variant, the menu uses the attachment handed to the callback. The bound
     * attachment only serves the null check.
     */
    public static void bindAttachmentLongClick(final ListAttachmentView listView, final Attachment attachment) {
        if (listView == null || attachment == null) {
            return;
        }
        listView.setOnAttachmentLongClickListener(new ListAttachmentView.AttachmentLongClickListener() {
            @Override
            public void onLongClick(Attachment mAttachment) {
                if(mAttachment.getAttachmentType() != 19){
                    showMenuBelow(listView, mAttachment);
                }
            }
        });
    }
    
    public static void bindItemLongClick(AttachmentViewLayout layout) {
        if (layout == null) {
            return;
        }
        layout.setOnItemLongClickListener(new AttachmentViewLayout.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(boolean listMode, AttachmentView view) {
                // Returns false only for type 19 or an unsupported-type view. Every other path
                // returns true, including the ones below that show no menu.
                if (view.getAttachment().getAttachmentType() == 19
                        || view instanceof AttachmentViewUnsupportedType) {
                    return false;
                }
                // Types 26 and 29 whose voice or video carries both object ids are consumed
                // without a menu. The matching voice or video object must be non-null for these
                // types.
                if (view.getAttachment().getAttachmentType() == 26) {
                    if ((StringUtils.isValid(view.getAttachment().getAtt_voice().getObjectId2()))
                            && StringUtils.isValid(view.getAttachment().getAtt_voice().getObjectId())) {
                        return true;
                    }
                } else if (view.getAttachment().getAttachmentType() == 29) {
                    if ((StringUtils.isValid(view.getAttachment().getAtt_video().getObjectId2()))
                            && StringUtils.isValid(view.getAttachment().getAtt_video().getObjectId())) {
                        return true;
                    }
                }
                showMenuBelow(view, view.getAttachment());
                return true;
            }
        });
    }

    /**
     * 显示附件菜单
     *
     * @param anchor 附件控件
     * @param yOffset 偏移量
     */
    public static void showAttachmentMenu(View anchor, Attachment attachment, int yOffset, final Context context) {
        // Shows nothing for a null attachment, a negative yOffset or type 19. The id checks below
        // do not change which menu is shown.
        if (attachment == null || yOffset < 0 || attachment.getAttachmentType() == 19) {
            return;
        }
        if (attachment.getAttachmentType() == 26) {
            if (StringUtils.isValid(attachment.getAtt_voice().getObjectId2())) {
                StringUtils.isValid(attachment.getAtt_voice().getObjectId());
            }
        } else if (attachment.getAttachmentType() == 29
                && StringUtils.isValid(attachment.getAtt_video().getObjectId2())) {
            StringUtils.isValid(attachment.getAtt_video().getObjectId());
        }
        showMenu(anchor, attachment, yOffset, context);
    }

    /**
     * 为附件创建菜单
     */
    public static PopupWindow createAttachmentMenu(View anchor, Attachment attachment, int yOffset, final Context context) {

        // Returns null in the same cases that showAttachmentMenu skips. Otherwise the returned
        // window is already showing and registered.
        if (attachment == null || yOffset < 0 || attachment.getAttachmentType() == 19) {
            return null;
        }

        if (attachment.getAttachmentType() == 26) {
            if (StringUtils.isValid(attachment.getAtt_voice().getObjectId2())) {
                StringUtils.isValid(attachment.getAtt_voice().getObjectId());
            }
        } else if (attachment.getAttachmentType() == 29
                && StringUtils.isValid(attachment.getAtt_video().getObjectId2())) {
            StringUtils.isValid(attachment.getAtt_video().getObjectId());
        }

        return buildMenuWindow(anchor, attachment, yOffset, context);
    }

    /**
     * Builds, shows and registers the menu, then returns it. Nothing is null-checked here, so
     * callers must pass a non-null attachment and context.
     */
    public static PopupWindow buildMenuWindow(View anchor, Attachment attachment, int yOffset,
                                              final Context context) {
        int attachmentType = attachment.getAttachmentType();
        List<PopupItemButton> items = new ArrayList<PopupItemButton>();

        // Save is added before forward so it takes the layout's built-in button. Item order
        // decides which button each action uses.
        if (attachmentType == 18 || attachmentType == 26 ||
                attachmentType == 29) {
            items.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        items.add(PopupItemButton.BUTTON_FORWARD);

        // The first item reuses the button already inside pw_toolbar_1. Each later item is
        // inflated from pw_toolbar_item and appended to llItems.
        View toolbar = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llToolbar = (LinearLayout) toolbar.findViewById(R.id.llItems);
        // Focusable window. The transparent background lets outside touches and the back key
        // dismiss it on older platform versions.
        final PopupWindow popupWindow = new PopupWindow(toolbar, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        // 设置点击非菜单区域可关闭菜单
        popupWindow.setOutsideTouchable(true);
        for (int i = 0; i < items.size(); i++) {
            PopupItemButton item = items.get(i);
            Button btn;
            if (i == 0) {
                btn = (Button) toolbar.findViewById(R.id.btn);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                btn = (Button) v.findViewById(R.id.btn1);
                llToolbar.addView(v);
            }

            switch (item) {
                case BUTTON_SAVE_TO_CLOUD:
                    btn.setText(R.string.save_to_cloud);
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            // The menu is dismissed before the action starts so it does not stay
                            // over the chooser or forward screen.
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            saveToCloud(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    btn.setText(R.string.forward_shard);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            forwardAttachment(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
            }
        }

        // yOffset is measured down from the top of the window, with the menu centred horizontally.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        DialogManager.getInstance().register(popupWindow);
        return popupWindow;
    }

    /**
     * Same menu and placement as buildMenuWindow, without returning the window.
     */
    public static void showMenu(View anchor, Attachment attachment, int yOffset,
                                final Context context) {
        int attachmentType = attachment.getAttachmentType();
        List<PopupItemButton> items = new ArrayList<PopupItemButton>();

        if (attachmentType == 18 || attachmentType == 26 ||
                attachmentType == 29) {
            items.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        items.add(PopupItemButton.BUTTON_FORWARD);

        View toolbar = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llToolbar = (LinearLayout) toolbar.findViewById(R.id.llItems);
        final PopupWindow popupWindow = new PopupWindow(toolbar, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        // 设置点击非菜单区域可关闭菜单
        popupWindow.setOutsideTouchable(true);
        for (int i = 0; i < items.size(); i++) {
            PopupItemButton item = items.get(i);
            Button btn;
            if (i == 0) {
                btn = (Button) toolbar.findViewById(R.id.btn);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                btn = (Button) v.findViewById(R.id.btn1);
                llToolbar.addView(v);
            }

            switch (item) {
                case BUTTON_SAVE_TO_CLOUD:
                    btn.setText(R.string.save_to_cloud);
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            saveToCloud(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    btn.setText(R.string.forward_shard);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }

                            forwardAttachment(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
            }
        }

        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * Despite the name, the menu is placed above the anchor and centred on it. The context comes
     * from the anchor, so the anchor must be attached to one.
     */
    public static void showMenuBelow(View anchor, Attachment attachment) {
        int attachmentType = attachment.getAttachmentType();
        List<PopupItemButton> items = new ArrayList<PopupItemButton>();

        if (attachmentType == 18 || attachmentType == 26 ||
                attachmentType == 29) {
            items.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        items.add(PopupItemButton.BUTTON_FORWARD);

        final Context context = anchor.getContext();
        View toolbar = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llToolbar = (LinearLayout) toolbar.findViewById(R.id.llItems);
        final PopupWindow popupWindow = new PopupWindow(toolbar, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        // 设置点击非菜单区域可关闭菜单
        popupWindow.setOutsideTouchable(true);
        for (int i = 0; i < items.size(); i++) {
            PopupItemButton item = items.get(i);
            Button btn;
            if (i == 0) {
                btn = (Button) toolbar.findViewById(R.id.btn);
            } else {
                View v = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_item, null);
                btn = (Button) v.findViewById(R.id.btn1);
                llToolbar.addView(v);
            }

            switch (item) {
                case BUTTON_SAVE_TO_CLOUD:
                    btn.setText(R.string.save_to_cloud);
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            saveToCloud(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    btn.setText(R.string.forward_shard);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            forwardAttachment(context, attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
            }
        }
        //先测量自己，然后显示在view的上方
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The x offset centres the menu on the anchor, and the y offset lifts it past the anchor's
        // own height plus its own. Example: anchor 300x80, toolbar 120x40 gives x = 150 - 60 = 90
        // and y = -40 - 80 = -120.
        int popupHeight = toolbar.getMeasuredWidth();
        int popViewHeight =  toolbar.getMeasuredHeight();

        // 设置菜单显示的位置
        popupWindow.showAsDropDown(anchor, anchor.getWidth() / 2 - popupHeight / 2, -popViewHeight - anchor.getHeight());
        DialogManager.getInstance().register(popupWindow);
    }

    /**
     * After a folder is chosen, the attachment is saved there and every saver message is shown as
     * a toast.
     */
    private static void saveToCloud(final Context context, final Attachment attachment) {
        FolderChooser.launchChooser(context, new FolderChooser.FolderChooserCallback() {
            @Override
            public void onFolderChosen(CloudDiskFile1 parent, CloudDiskFile1 diskFile) {
                CloudDiskSaver.getInstance(context).saveAttachment(context, attachment,
                        parent, diskFile, new CloudDiskSaver.MessageCallback() {
                            @Override
                            public void onMessage(String msg) {
                                ToastUtils2.showToast(context, msg);
                            }
                        });
            }
        });
    }

    /**
     * Forwards the attachment wrapped as a chat attachment with source type 9.
     */
    private static void forwardAttachment(Context context, Attachment attachment) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        ForwardHelper2.startForward(context, sourceData);
    }
}
