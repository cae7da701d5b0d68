/*
 * Builds the name text and the join button in code and wires both clicks once in the constructor.
 * The click handlers read the recommend field when tapped, so calling setDynamicRecommendInfo
 * again on a reused card redirects them. setDynamicRecommendInfo hides the button when there is no
 * group or the group is already joined. Of the listener's methods, only onJoinGroup and
 * onOpenGroup are called from this view.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;

/**
 * One card of the feed's recommendation strip, built in code: the recommended group's name and,
 * for a group the user has not joined, a join button that asks the listener to join it; a tap on
 * the name asks the listener to open the group.
 */
public class ShareDynamicRecommendItemView extends LinearLayout {

    public interface JoinGroupListener {
        void onJoinGroup(DynamicGroup dynamicGroup);

        void onAddFriend(DynamicPersonInfo info);

        void onOpenPerson(DynamicPersonInfo info);

        void onOpenGroup(DynamicGroup group);
    }

    private final TextView nameView;
    private final Button joinButton;
    /**
     * Kept so the click handlers see the current card's data; null until set.
     */
    private DynamicRecommend recommend;
    private JoinGroupListener joinGroupListener;

    public ShareDynamicRecommendItemView(Context context) {
        this(context, null);
    }

    public ShareDynamicRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        nameView = new TextView(context);
        nameView.setMaxLines(2);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        joinButton = new Button(context);
        joinButton.setText("加入");
        addView(joinButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when the listener, the recommendation or its group is missing.
                if (joinGroupListener != null && recommend != null && recommend.getDynamicGroup() != null) {
                    joinGroupListener.onOpenGroup(recommend.getDynamicGroup());
                }
            }
        });
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinGroupListener != null && recommend != null && recommend.getDynamicGroup() != null) {
                    joinGroupListener.onJoinGroup(recommend.getDynamicGroup());
                }
            }
        });
    }

    public void setDynamicRecommendInfo(DynamicRecommend recommend) {
        this.recommend = recommend;
        DynamicGroup group = recommend == null ? null : recommend.getDynamicGroup();
        // Clears the name and hides the button, so a reused card shows nothing left over from an
        // earlier recommendation.
        if (group == null) {
            nameView.setText(null);
            joinButton.setVisibility(GONE);
            return;
        }
        nameView.setText(group.getName());
        // isJoin true hides the button; otherwise it is shown again, which undoes a GONE left from
        // an earlier bind.
        joinButton.setVisibility(group.isJoin() ? GONE : VISIBLE);
    }

    public void setJoinGroupListener(JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }
}
