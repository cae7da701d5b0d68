/*
 * Reply list adapter for a notice that changes how the pin marker is bound and builds the
 * long-press popup menu for a reply. showReplyMenu adds copy, pin or unpin, edit and delete
 * buttons depending on the reply's content, the notice's send_sign, whether the current account
 * wrote the notice or the reply, and the inherited operation rights. Pin toggles go to
 * ReplyActionListener, edit goes to the inherited listener and delete goes to the inherited
 * deleteReply. setNotice must be called for the pin option and the author check to apply.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.ReplyListAdapter;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class NoticeReplyAdapter extends ReplyListAdapter {

    /**
     * Receives only pin and unpin requests; when it is null, the pin button just closes the popup.
     */
    protected ReplyActionListener replyListener;
    /**
     * While null, no pin option is offered and the early-return author check is skipped.
     */
    protected NoticeInfo notice;

    public void setNotice(NoticeInfo notice) {
        this.notice = notice;
    }

    public ReplyActionListener getListener() {
        return replyListener;
    }

    public void setListener(ReplyActionListener listener) {
        this.replyListener = listener;
    }

    public interface ReplyActionListener {
        void onTopToggled(TopicReply reply);
    }

    public NoticeReplyAdapter(Context context, List<TopicReply> replys, OperationAuth auth) {
        super(context, replys, auth);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    protected void bindTopState(ReplyListAdapter.ViewHolder aHolder, TopicReply pReply) {
        // Only a top value of 1 shows the pin marker; every other value hides it.
        aHolder.topView.setVisibility(pReply.getTop() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showReplyMenu(final TopicReply item, final TopicReply editReply, View position, TextView tvTitle, final View indicator) {
        // The inflated layout already has a copy button; every other option is added to llItems as
        // a separate item view.
        View view = inflater.inflate(R.layout.pw_toolbar_1, null);
        LinearLayout llItems = (LinearLayout) view.findViewById(R.id.llItems);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable plus outside-touchable lets a tap outside close the popup.
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setOutsideTouchable(true);
        // The indicator is made visible when the popup opens and is hidden on any dismissal.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                indicator.setVisibility(View.GONE);
            }
        });
        // Copy is offered only when the reply has text content.
        boolean hasCopy = !StringUtils.isEmpty(item.getContent());
        if (hasCopy) {
            Button button = (Button) view.findViewById(R.id.btn);
            button.setText(context.getString(R.string.topiclist_code_Copy));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    window.dismiss();
                    if (item == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText(item.getContent());
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        boolean hasTop = false;
        // Pin is offered only when the notice's send_sign is 1 and the reply has a floor value.
        if (notice != null) {
            hasTop = notice.getSend_sign() == 1
                    && !TextUtils.isEmpty(item.getFloor());
        }
        if (hasTop) {
            View val = inflater.inflate(R.layout.pw_toolbar_item, null);
            llItems.addView(val);
            Button button = (Button) val.findViewById(R.id.btn1);
            View bar1 = val.findViewById(R.id.show_divler);
            // Each item's divider separates it from the option before it, so it is hidden when
            // nothing comes before it.
            if (!hasCopy) {
                bar1.setVisibility(View.GONE);
            }
            // A top value other than 0 or 1 leaves the button text from the layout.
            int top = item.getTop();
            if (top == 0) {
                button.setText(context.getString(R.string.topic_Top));

            } else if (top == 1) {
                button.setText(context.getString(R.string.topic_Unpin));
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    window.dismiss();
                    if (replyListener != null) {
                        replyListener.onTopToggled(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Puids are compared as strings. When a notice is set and the current user wrote neither
        // the notice nor the reply, and there is no copy button, the method returns before showing
        // the popup at all, even if a pin button was added.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // 回复
        if (notice != null && (!TextUtils.equals(notice.getCreaterPuid() + "",
                puid) && !TextUtils.equals(item.getCreaterPuid() + "", puid) && !hasCopy)) {
            // 管理者或回复自己显示删除，同时具有回复(回复人puid唯一) 管理者操作回复权限标识
            return;
        }

        // Delete and edit are each allowed for the reply's author or when the operation rights
        // grant them. A notice author who wrote neither the reply nor holds those rights passes
        // the check above but gets neither button.
        boolean hasDelete = TextUtils.equals(item.getCreaterPuid() + "", puid)
                || (operationAuth != null && operationAuth.getDelete() == 1) ? true : false;
        boolean hasUpdate = TextUtils.equals(item.getCreaterPuid() + "", puid)
                || (operationAuth != null && operationAuth.getUpdate() == 1) ? true : false;

        if (hasUpdate) {
            View val = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button button = (Button) val.findViewById(R.id.btn1);
            View bar1 = val.findViewById(R.id.show_divler);
            if (!hasCopy && !hasTop) {
                bar1.setVisibility(View.GONE);
            }
            llItems.addView(val);
            button.setText(context.getString(R.string.topiclist_code_Edit));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    window.dismiss();
                    int rid = -1;
                    // -1 is passed when there is no reply being edited.
                    if (editReply != null) {
                        rid = editReply.getId();
                    }
                    listener.onEditReply(item, rid);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (hasDelete) {
            View val = inflater.inflate(R.layout.pw_toolbar_item, null);
            Button button = (Button) val.findViewById(R.id.btn1);
            View bar1 = val.findViewById(R.id.show_divler);
            if (!hasCopy && !hasTop && !hasUpdate) {
                bar1.setVisibility(View.GONE);
            }
            llItems.addView(val);
            button.setText(context.getString(R.string.topiclist_code_Delete));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    window.dismiss();
                    deleteReply(item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Measured with no size limits so that its natural size is known before placing it.
        view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // The y offset lifts the popup above the anchor. For example, anchor height 100 and popup
        // height 120 give -220. The x offset is half of screen width minus popup width, less 42dp.
        // For example, screen 1080 and popup 400 give 340 minus 42dp in pixels.
        window.showAsDropDown(position, (DensityUtils.getScreenWidth(context) - width) / 2 - DensityUtils.dp2px(context, 42), -position.getHeight() - height);
        DialogManager.getInstance().addPopupWindow(window);
        indicator.setVisibility(View.VISIBLE);
    }
}
