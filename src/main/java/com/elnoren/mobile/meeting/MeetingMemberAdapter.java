/*
 * List adapter for meeting attendees, in which each row is filled in stages after it is bound.
 * getView sets the role label and options from the attendee's role. It then fetches the user
 * profile on a background thread and posts it to a MemberInfoHandler made for that bind. On the
 * main thread the handler fills name, unit and avatar, then asks FlowerRepository for the flower
 * count, which updateFlowerView shows or hides. Each ViewHolder keeps its latest handler in
 * currentHandler, and each async step checks it, so a recycled row ignores results meant for its
 * earlier attendee.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.FlowerRepository;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingMemberAdapter extends BaseAdapter {
    private static int itemLayoutId = R.layout.item_meeting_member_manger;
    private Context context;
    private MeetingMemberFragment owner;
    private LayoutInflater inflater;

    private List<RKCloudMeetingUserBean> members;
    private FlowerRepository flowerManager;

    public MeetingMemberAdapter(Context context, MeetingMemberFragment owner,
                                List<RKCloudMeetingUserBean> members) {
        this.context = context;
        this.owner = owner;
        this.inflater = LayoutInflater.from(context);
        this.flowerManager = FlowerRepository.getInstance();
    }

    /**
     * Replaces the list and redraws; getCount reports 0 until a list has been set here.
     */
    public void setMembers(List<RKCloudMeetingUserBean> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public RKCloudMeetingUserBean getMember(int position) {
        // A null or empty list yields null; otherwise position must be within the list's range.
        if (CollectionUtils.isEmpty(members)) return null;

        return members.get(position);
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(members) ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }


    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the list supplies the row's layout params.
            convertView = inflater.inflate(itemLayoutId, null);
            holder = new ViewHolder();
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rlMember);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.meeting_ivAvatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.meeting_tvMemberName);
            holder.categoryView = (TextView) convertView.findViewById(R.id.tv_meeting_member_category);
            holder.unitView = (TextView) convertView.findViewById(R.id.meeting_tvUnit);
            holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.user_options);
            holder.flowerDataView = (StatisUserDataView) convertView.findViewById(R.id.meeting_statisDataView);
            holder.dividerView = convertView.findViewById(R.id.divler);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Not null here, because getView is only asked for positions below getCount, which is 0
        // for an empty list.
        final RKCloudMeetingUserBean member = getMember(position);

        // Role 1 shows the category label and hides the options; any other role does the reverse.
        holder.categoryView.setVisibility(member.role == 1 ? View.VISIBLE : View.GONE);
        holder.optionsLayout.setVisibility(member.role == 1 ? View.GONE : View.VISIBLE);

        // A fresh handler per bind. Storing it as currentHandler makes any handler from an earlier
        // bind of this recycled view stale, so that handler's late response is dropped.
        final MemberInfoHandler handler = new MemberInfoHandler();
        handler.setHolder(holder);
        holder.currentHandler = handler;

        // One new thread per bind, never cancelled. A blank response ends it silently, and the row
        // keeps whatever text the recycled view showed before.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The attendee account is passed for both account arguments.
                String userUrl = ApiUrls.getUserUrl(null, member.getAttendeeAccount(), member.getAttendeeAccount());
                String response = NetworkUtils.fetchString(userUrl);
                if (StringUtils.isBlank(response)) {
                    return;
                }

                Message msg = Message.obtain();
                msg.what = MemberInfoHandler.MSG_INFO;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();

        return convertView;
    }

    /**
     * One counter for the whole adapter rather than per row. The first three flower-load errors
     * across all rows each trigger a retry; later errors are not retried.
     */
    int loadFailCount = 0;

    private void loadFlowerCount(final ViewHolder holder, final String attendeeAccount) {
        // Snapshot of the row's handler at request time; callbacks act only if the row has not
        // been rebound since.
        final MemberInfoHandler binding = holder.currentHandler;
        flowerManager.loadUserFlowers(context, owner.getLoaderManager(),
                attendeeAccount, attendeeAccount, "", new FlowerRepository.UserFlowerCallback() {
                    @Override
                    public void onLoaded(List<UserFlower> user) {
                        if (holder.currentHandler == binding && user != null && !user.isEmpty()) {
                            // Only the first entry's count is shown.
                            updateFlowerView(holder, user.get(0).getCount());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        StringUtils.isEmpty(message);
                        if (loadFailCount < 3 && holder.currentHandler == binding) {
                            loadFlowerCount(holder, attendeeAccount);
                        }
                        loadFailCount++;
                    }
                });
    }

    /**
     * Hides the view when the data is null or bindData returns 0; any other return value shows it.
     */
    private void updateFlowerView(ViewHolder holder, UserFlowerData userFlowerData) {
        if (userFlowerData == null) {
            holder.flowerDataView.setVisibility(View.GONE);
        } else {
            int result = holder.flowerDataView.bindData(
                    userFlowerData, AccountManager.getInstance().getCurrentAccount());
            if (result == 0) {
                holder.flowerDataView.setVisibility(View.GONE);
            } else {
                holder.flowerDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Room for name plus flower view is the screen width minus 52 dp, 42 dp and twice 15 dp. At 2
     * px per dp that is 104+84+60 = 248 px, leaving 832 px on a 1080 px screen. If the measured
     * widths exceed that, the flower view moves below the name with a -5 px top margin; otherwise
     * it sits to the right of the name.
     */
    private void adjustNameLayout(ViewHolder holder) {
        int screenWidth = DensityUtils.getScreenWidth(context);
        int nameWidth = measureWidth(holder.nameView);
        int flowerWidth = measureWidth(holder.flowerDataView);
        int paddings = DensityUtils.dip2px(context, 52);
        paddings += DensityUtils.dip2px(context, 42);
        paddings += DensityUtils.dip2px(context, 15) * 2;

        if ((screenWidth - paddings) < (nameWidth + flowerWidth)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.nameView.setLayoutParams(layoutParams);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, holder.nameView.getId());
            layoutParams.topMargin = -5;
            holder.flowerDataView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, holder.nameView.getId());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, holder.nameView.getId());
            layoutParams.topMargin = 0;
            holder.flowerDataView.setLayoutParams(layoutParams);
        }
    }

    private int measureWidth(View view) {
        // UNSPECIFIED specs place no limit, so the view reports its natural width regardless of
        // the current layout.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);

        return view.getMeasuredWidth();
    }


    @NBSInstrumented
    public class MemberInfoHandler extends Handler {
        public static final int MSG_INFO = 0;

        public ViewHolder holder;

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        /**
         * The handler is created in getView, so this runs on that thread's looper, the main
         * thread, where view updates are allowed.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INFO:
                    String response = (String) msg.obj;
                    // Drops the response if the row has been rebound since this fetch started.
                    if (holder.currentHandler != this) {
                        return;
                    }
                    if (response == null || response.length() == 0) {
                        return;
                    }

                    try {
                        // The profile is a JSON string under msg and is parsed again. All four
                        // keys are read before any view is touched, so a missing key throws and
                        // leaves the row unchanged.
                        JSONObject data = NBSJSONObjectInstrumentation.init(response);
                        JSONObject dataObj = NBSJSONObjectInstrumentation.init(data.getString("msg"));
                        String name = dataObj.getString("name");
                        String unit = dataObj.getString("schoolname");
                        String avatar = dataObj.getString("pic");
                        String uid = dataObj.getString("uid");

                        if (!TextUtils.isEmpty(name)) {
                            holder.nameView.setText(name);
                        }
                        // An empty unit falls back to an "unknown unit" label, while an empty name
                        // or avatar leaves the previous value in place.
                        if (!TextUtils.isEmpty(unit)) {
                            holder.unitView.setText(unit);
                        } else {
                            holder.unitView.setText("未知单位");
                        }
                        if (!TextUtils.isEmpty(avatar)) {
                            ActivityUtils.loadImage(context, avatar, holder.avatarView,
                                    R.drawable.icon_user_head_portrait);
                        }

                        // Flower count is requested with the uid from the profile, not the
                        // attendee account used for the fetch.
                        loadFlowerCount(holder, uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    protected static class ViewHolder {
        public RelativeLayout rootLayout;
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView categoryView;
        public TextView unitView;
        public LinearLayout optionsLayout;
        public StatisUserDataView flowerDataView;
        public View dividerView;
        /**
         * Set on every bind; comparing against it is how async results tell whether this row still
         * belongs to them.
         */
        public MemberInfoHandler currentHandler;

    }
}
