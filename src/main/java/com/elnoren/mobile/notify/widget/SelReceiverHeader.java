/*
 * Shows chosen receiver groups as a row of tappable items. setData rebuilds the first container
 * from an array of names, rendering each through bindReceiverName, and reports a tapped item's
 * name to a HeaderClickListener. refreshNames later re-runs bindReceiverName over the items'
 * current texts. The second container comes from the same layout but is only handed out through
 * getLlheader2 for the caller to fill.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class SelReceiverHeader extends LinearLayout {
    private View rootView;
    private LinearLayout headerLayout1;
    private LinearLayout headerLayout2;

    public SelReceiverHeader(Context context) {
        super(context);
        initView(context);
    }

    public SelReceiverHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelReceiverHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Kept for getStringRes, which resolves every resource string through it.
     */
    private Context context;

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, then added with explicit match-parent width and wrap-content
        // height, so the layout root's own parameters are not used.
        rootView = inflater.inflate(R.layout.header_sel_receiver, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);

        // Both containers are looked up in the inflated subtree; setData only clears and fills the
        // first.
        headerLayout1 = (LinearLayout) rootView.findViewById(R.id.llheader1);
        headerLayout2 = (LinearLayout) rootView.findViewById(R.id.llheader2);
    }

    public void setData(String[] receiverNames) {
        // A null array leaves the current items untouched; an empty array clears them and adds
        // none.
        if (receiverNames != null) {
            headerLayout1.removeAllViews();
            for (int i = 0; i < receiverNames.length; i++) {
                // Captured per iteration so each item's listener reports its own name.
                final String receiver = receiverNames[i];
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.sel_receiver_item, null);
                final TextView item = (TextView) itemView.findViewById(R.id.tvName);
                itemView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
                bindReceiverName(receiver, item);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The listener is read on click, so it may be set after setData; with none
                        // set the click does nothing.
                        if (clickListener != null) {
                            clickListener.onHeaderClick(receiver);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                headerLayout1.addView(itemView);
            }

        }
    }

    private String getStringRes(int resId) {
        return context.getString(resId);
    }

    public void bindReceiverName(String receiver, TextView itemTextView) {
        // Compares receiver with twelve string resources in order and, on the first match, sets
        // the TextView to that resource's current value. With no match the TextView is left as it
        // was, so a new item for an unknown name keeps the layout's default text.
        if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroup), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroup));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_OrganizationContacts), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_SendWeChat_OrganizationContacts));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_MyContacts), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_SendWeChat_MyContacts));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_myclass), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_SendWeChat_myclass));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_MyFriends), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_SendWeChat_MyFriends));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_notes_group_addmember_MyGrouChat), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_notes_group_addmember_MyGrouChat));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_my_Persongroup), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_my_Persongroup));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_my_attention), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_my_attention));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_attention_my), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_attention_my));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroup_gl), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroup_gl));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_SendWeChat_myclass_gl), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_SendWeChat_myclass_gl));
        } else if (StringUtils.isEqual(getStringRes(R.string.pcenter_message_root_contacts), receiver)) {
            itemTextView.setText(getStringRes(R.string.pcenter_message_root_contacts));
        }
    }

    public LinearLayout getLlheader2() {
        return headerLayout2;
    }

    public interface HeaderClickListener {
        void onHeaderClick(String text);
    }

    private HeaderClickListener clickListener;

    public HeaderClickListener getOnHeaderClickListener() {
        return clickListener;
    }

    public void setOnHeaderClickListener(HeaderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void refreshNames() {
        // Re-binds each item with non-empty text; a text is rewritten only when it equals one of
        // the resource strings as they resolve now. Each child is cast to ViewGroup, so anything
        // placed in the first container must be one.
        if (headerLayout1 != null) {
            for (int i = 0; i < headerLayout1.getChildCount(); i++) {
                ViewGroup itemlayout = (ViewGroup) headerLayout1.getChildAt(i);
                if (itemlayout != null) {
                    TextView tv = (TextView) itemlayout.findViewById(R.id.tvName);
                    if (tv != null) {
                        String value = tv.getText().toString();
                        if (!StringUtils.isEmpty(value)) {
                            bindReceiverName(value, tv);
                        }
                    }
                }
            }
        }
    }
}
