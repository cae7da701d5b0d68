/*
 * Shows the people a cloud-disk item is shared with, one row per SharePerson with an avatar, a
 * name, an optional school name, a friend button and a flower count. getItemViewType marks the
 * signed-in account's row by puid; both types inflate the same layout and share one holder.
 * Binding fills the text views, then sets the friend button from ContactManager's status, then
 * binds the flower view. Clicks and flower counts are delegated to the PersonActionListener given
 * to setListener.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.SharePerson;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class SharePersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both values inflate the same layout. bindActions repeats the puid check itself instead of
     * reading the type.
     */
    public static final int TYPE_OTHER = 0; // 其他用户
    public static final int TYPE_SELF = 1; // 自己

    private Context context;
    private List<SharePerson> persons;
    private ContactManager contactManager;

    private PersonActionListener listener;

    public SharePersonAdapter(Context context, List<SharePerson> persons) {
        this.context = context;
        this.persons = persons;
        contactManager = ContactManager.getInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a type other than the two constants, and getItemViewType never
        // returns one.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_OTHER || viewType == TYPE_SELF) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_rv_share_person, parent, false);
            holder = new PersonViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        SharePerson person = persons.get(position);
        // Compares puids as strings; the person whose puid matches the current account gets
        // TYPE_SELF.
        if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), person.getPuid())) {
            return TYPE_SELF;
        }
        return TYPE_OTHER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SharePerson person = persons.get(position);
        if (holder instanceof PersonViewHolder) {
            bindPerson((PersonViewHolder) holder, person, position);
        }
    }

    private void bindPerson(PersonViewHolder holder, SharePerson person, int position) {
        // The default head portrait serves both as the placeholder while loading and as the image
        // on failure.
        ActivityUtils.loadImage(context, person.getUserInfo().getPhoto(),
                holder.avatarView,
                R.drawable.icon_user_head_portrait,
                R.drawable.icon_user_head_portrait);
        holder.nameView.setText(person.getUserInfo().getRealname());
        // Visibility is set on both branches, so a recycled row never keeps another person's
        // school name.
        if (!StringUtils.isEmpty(person.getUserInfo().getSchoolname())) {
            holder.schoolView.setVisibility(View.VISIBLE);
            holder.schoolView.setText(person.getUserInfo().getSchoolname());
        } else {
            holder.schoolView.setVisibility(View.GONE);
        }

        //  种花，加朋友
        bindActions(holder, person, position);
        bindFlower(holder, person, position);
    }

    //  布署花
    private void bindFlower(PersonViewHolder holder, SharePerson person, int position) {
        // Without a listener nothing here runs, so flowers appear only after setListener and a
        // rebind.
        if (listener != null) {
            // The flower view gets a fresh Account carrying only this person's puid and real name.
            Account account = new Account();
            account.setPuid(person.getPuid());
            account.setName(person.getUserInfo().getRealname());
            // The listener supplies the count; a null flower hides the view so no old value shows.
            UserFlower flower = listener.getFlower(person);
            if (flower != null) {
                holder.flowerView.setVisibility(View.VISIBLE);
                holder.flowerView.bindData(flower.getCount(), account);
            } else {
                // INVISIBLE rather than GONE keeps the space the flower view takes in the row.
                holder.flowerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindActions(PersonViewHolder holder, SharePerson person, int position) {
        // Your own row hides the friend button entirely; every other row shows it.
        if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), person.getPuid())) {
            holder.attentionView.setVisibility(View.GONE);
        } else {
            holder.attentionView.setVisibility(View.VISIBLE);
            // Status 0 gives the blue add-friend button wired to onAddFriend. Status 1 and any
            // other nonzero value share the gray style and onFriendClicked, and differ only in
            // their text.
            int status = contactManager.getPuidFriendStatus(person.getPuid());
            if (status != 0) {
                if (status == 1) {
                    holder.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_Added));
                } else {//等待处理
                    holder.attentionView.setText(context.getString(R.string.persioninfo_added_friend));
                }
                holder.attentionView.setTextColor(context.getResources().getColor(R.color.account_gray));
                holder.attentionView.setBackgroundResource(R.drawable.gray_btn_border_top5_left7);
                // The listener field is read when the click happens, so a listener set after
                // binding still gets the event. The NBS enter and exit calls bracket the handler
                // for the instrumentation agent.
                holder.attentionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (listener != null) {
                            listener.onFriendClicked(person);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {//加好友
                holder.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
                holder.attentionView.setTextColor(context.getResources().getColor(R.color.user_change_btn));
                holder.attentionView.setBackgroundResource(R.drawable.blue_btn_border_top5_left7);
                holder.attentionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (listener != null) {
                            listener.onAddFriend(person);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // The adapter keeps the list it was given, so any change to that list must be followed by
        // the usual notify calls.
        return persons.size();
    }

    /**
     * Clicks see the new listener at once; flower views change only when rows are rebound.
     */
    public void setListener(PersonActionListener listener) {
        this.listener = listener;
    }

    /**
     * getFlower is called on every bind of a row. The other two methods answer taps on the friend
     * button.
     */
    public interface PersonActionListener {

        void onFriendClicked(SharePerson person);

        void onAddFriend(SharePerson person);

        UserFlower getFlower(SharePerson person);
    }

    class PersonViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView avatarView;
        TextView nameView;
        TextView schoolView;
        TextView attentionView;
        StatisUserDataView flowerView;


        /**
         * Looks up the five row views once per holder, so binding does not search the view tree
         * again.
         */
        public PersonViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.ivLogo);
            nameView = view.findViewById(R.id.tvName);
            schoolView = view.findViewById(R.id.tvContent);
            attentionView = view.findViewById(R.id.tv_attention);
            flowerView = view.findViewById(R.id.flower);
        }
    }
}
