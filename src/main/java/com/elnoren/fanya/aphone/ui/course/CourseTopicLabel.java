/*
 * Compound view that inflates a topic label layout into itself and shows a label, an optional
 * new-topic tip and one line of latest-topic content. The content line is filled by either
 * bindRecentData, from a GroupRecentData summary, or bindTopicList, from the first entry of a
 * TopicList. A click anywhere on the inflated root goes to the TopicLabelListener set through the
 * overloaded setOnClickListener. GroupRecentData and its nested LastTopic are Parcelable so the
 * summary can be written to and rebuilt from a Parcel.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.TopicList;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 班级话题Label控件
 */
public class CourseTopicLabel extends LinearLayout {
    private View container;
    private TextView labelView;
    private TextView newTopicView;
    private TextView contentView;
    private TextView countView;
    private RoundedImageView logoView;
    private TopicLabelListener clickListener;

    public CourseTopicLabel(Context context) {
        this(context, null);
    }

    public CourseTopicLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseTopicLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout and returns this view, so container is
        // the label itself and the listener below is its own View click listener.
        container = inflate(getContext(), R.layout.student_topic_label, this);
        labelView = (TextView) findViewById(R.id.tv_label);
        newTopicView = (TextView) findViewById(R.id.tv_class_new_topic);
        contentView = (TextView) findViewById(R.id.tv_content);
        countView = (TextView) findViewById(R.id.tv_count);
        // clickListener is read at click time, so it may be set after construction; while it is
        // null, clicks are ignored.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (clickListener != null) {
                    clickListener.onLabelClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        logoView = (RoundedImageView) findViewById(R.id.iv_left);
    }

    public void setTvLabel(String labelText) {
        labelView.setText(labelText);
    }

    public void setLogo(int resId) {
        logoView.setImageResource(resId);
    }

    /**
     * An overload taking TopicLabelListener, not an override; calling View's
     * setOnClickListener(View.OnClickListener) on this label would replace the click handler
     * installed in initView.
     */
    public void setOnClickListener(TopicLabelListener listener) {
        this.clickListener = listener;
    }

    /**
     * A newcount above zero shows a tip such as "[3条新话题]" for newcount 3; otherwise the tip is
     * hidden and cleared. countView is emptied in either branch.
     */
    public void bindRecentData(GroupRecentData data) {
        String recentTopicTips = "";
        if (data.newcount > 0) {
            recentTopicTips = "[" + data.newcount + "条新话题]";
        }
        if (!StringUtils.isEmpty(recentTopicTips)) {
            newTopicView.setVisibility(View.VISIBLE);
            newTopicView.setText(recentTopicTips);
        } else {
            newTopicView.setVisibility(View.GONE);
            newTopicView.setText("");
        }
        if (data.count > 0) {
            countView.setText("");
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(View.GONE);
            countView.setText("");
        }
        // A null lastTopic leaves contentView hidden from the step above. With a title, a
        // non-blank creator name is prefixed, e.g. name "A" and title "B" give "A:B"; an empty
        // title hides and clears the line.
        GroupRecentData.LastTopic lastTopic = data.lastTopic;
        if (lastTopic != null) {
            if (!StringUtils.isEmpty(lastTopic.topicTitle)) {
                String createName = lastTopic.createrName;
                if (!StringUtils.isBlank(createName)) {
                    contentView.setText(createName + ":" + lastTopic.topicTitle);
                } else {
                    contentView.setText(lastTopic.topicTitle);
                }
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
                contentView.setText("");
            }
        }
    }

    public void bindTopicList(TopicList list) {
        if (list != null) {
            contentView.setVisibility(View.VISIBLE);
            // A missing or empty list, or a null first entry, returns here after contentView was
            // made visible, so its previous text stays shown.
            if (list.getList() == null || list.getList().isEmpty() || list.getList().get(0) == null) {
                return;
            }
            // The first topic's title is preferred, with its content as fallback; if both are
            // empty the line is hidden.
            String title = list.getList().get(0).getTitle();
            if (StringUtils.isEmpty(title)) {
                title = list.getList().get(0).getContent();
            }
            if (StringUtils.isEmpty(title)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(title);
                contentView.setVisibility(View.VISIBLE);
            }
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    public interface TopicLabelListener {
        void onLabelClick();
    }

    public static class GroupRecentData implements Parcelable {
        public int count;
        public int newcount;
        public LastTopic lastTopic;

        /**
         * Reads in the order writeToParcel writes: count, newcount, then lastTopic; changing one
         * side alone breaks unparceling.
         */
        protected GroupRecentData(Parcel in) {
            count = in.readInt();
            newcount = in.readInt();
            lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(count);
            dest.writeInt(newcount);
            dest.writeParcelable(lastTopic, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<GroupRecentData> CREATOR = new Creator<GroupRecentData>() {
            @Override
            public GroupRecentData createFromParcel(Parcel in) {
                return new GroupRecentData(in);
            }

            @Override
            public GroupRecentData[] newArray(int size) {
                return new GroupRecentData[size];
            }
        };

        public static class LastTopic implements Parcelable {
            public String createrPuid;
            public String topicContent;
            public String topicTitle;
            public String createrName;

            /**
             * Reads the four strings in writeToParcel's order: createrPuid, topicContent,
             * topicTitle, createrName.
             */
            protected LastTopic(Parcel in) {
                createrPuid = in.readString();
                topicContent = in.readString();
                topicTitle = in.readString();
                createrName = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(createrPuid);
                dest.writeString(topicContent);
                dest.writeString(topicTitle);
                dest.writeString(createrName);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<LastTopic> CREATOR = new Creator<LastTopic>() {
                @Override
                public LastTopic createFromParcel(Parcel in) {
                    return new LastTopic(in);
                }

                @Override
                public LastTopic[] newArray(int size) {
                    return new LastTopic[size];
                }
            };
        }
    }
}
