/*
 * Shows a list of forward targets, where each ForwardHistory keeps its target as raw JSON plus a
 * targetType code. The codes are 1 and 5 for a group, 2 for a notebook, 3 for a conversation and 4
 * for a folder. For each row, getView first decodes that JSON once into the matching object and
 * caches it on the item. It then fills the avatar, title, tag and swipe-action buttons from that
 * object. Pin and delete taps are passed to the listener given through setListener. Rows are
 * recycled through a ViewHolder stored in the view tag, so each bind must reset every view state
 * it may have changed for an earlier item.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ViewSwipeListItem;

import java.util.List;

public class ForwardHistoryAdapter extends ArrayAdapter<ForwardHistory> {
    /**
     * One static layout serves both the ArrayAdapter constructor and the inflation in getView.
     */
    private static int itemLayout = R.layout.item_forward_history;

    private Context context;
    private LayoutInflater inflater;

    public ForwardHistoryAdapter(Context context, List<ForwardHistory> items) {
        super(context, itemLayout, items);

        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its child views once and stores them in a ViewHolder kept as the
        // row's tag. A recycled row reuses that holder and skips findViewById.
        if (convertView == null) {
            // The row is inflated with a null parent, so the inflater does not apply layout params
            // from the list.
            convertView = inflater.inflate(itemLayout, null);
            holder = new ViewHolder();

            holder.container = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.optionIcon = (ImageView) convertView.findViewById(R.id.iv_option);
            holder.avatarFlipper = (ViewFlipper) convertView.findViewById(R.id.vf_avatar);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.circleAvatar = (CircleImageView) convertView.findViewById(R.id.civ_avatar);
            holder.groupAvatar = (GroupAvatar) convertView.findViewById(R.id.ga_avatar);
            holder.historyText = (TextView) convertView.findViewById(R.id.tvHistory);
            holder.tagText = (TextView) convertView.findViewById(R.id.tvTag);
            holder.options = (LinearLayout) convertView.findViewById(R.id.options);
            holder.optionText = (TextView) convertView.findViewById(R.id.tv_option);
            holder.optionText2 = (TextView) convertView.findViewById(R.id.tv_option2);
            holder.selfText = (TextView) convertView.findViewById(R.id.tv_self);
            holder.topText = (TextView) convertView.findViewById(R.id.tvTop);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still show the "self" label from an earlier group row. It is hidden
        // here, and bindAvatar shows it again only for groups the user created.
        holder.selfText.setVisibility(View.GONE);
        ForwardHistory item = getItem(position);
        // loadTargetData must run before the bind methods, because they read getGroup,
        // getNoteBook, getConversationInfo or getFolder for the matching type without checking for
        // null.
        loadTargetData(item);
        bindAvatar(holder, item);
        bindTitle(holder, item);
        bindTag(holder, item);
        bindActions(holder, item);

        return convertView;
    }

    /**
     * Parses the stored JSON only while the cached object is null, so the work happens on the
     * first bind of each item. Later binds reuse the object. Types outside 1 to 5 decode nothing.
     */
    private void loadTargetData(ForwardHistory item) {
        int targetType = item.getTargetType();
        if (targetType == 1 || targetType == 5) {
            if (item.getGroup() == null) {
                item.setGroup(GsonProvider.getGson().fromJson(item.getJson(), Group.class));
            }
        } else if (targetType == 2) {
            if (item.getNoteBook() == null) {
                item.setNoteBook(GsonProvider.getGson().fromJson(item.getJson(), NoteBook.class));
            }
        } else if (targetType == 3) {
            if (item.getConversationInfo() == null) {
                item.setConversationInfo(ConversationInfo.fromJsonStr(item.getJson()));
            }
        } else if (targetType == 4) {
            if (item.getFolder() == null) {
                item.setFolder(GsonProvider.getGson().fromJson(item.getJson(), Resource.class));
            }
        }
    }

    private void bindAvatar(ViewHolder holder, ForwardHistory item) {
        // Shape is reset to 0 on every bind, because only the group-chat branch below sets it to 1
        // and a recycled row would otherwise keep that shape.
        holder.groupAvatar.setShape(0);
        int targetType = item.getTargetType();
        if (targetType == 1 || targetType == 5) {
            Group group = item.getGroup();
            // Uses the logo's thumbnail when the group has a logo. Otherwise it falls back to the
            // group's photo list.
            if (group.getLogo_img() == null) {
                holder.groupAvatar.setImage(group.getPhotoList());
            } else {
                holder.groupAvatar.setImage(group.getLogo_img().getLitimg());
            }
            // Only an isCreater value of 1 shows the self label.
            if (group.getIsCreater() == 1) {
                holder.selfText.setVisibility(View.VISIBLE);
            } else {
                holder.selfText.setVisibility(View.GONE);
            }
            // Each branch fills one view and then shows its flipper child: index 0 is paired with
            // avatarImage, 1 with circleAvatar and 2 with groupAvatar.
            holder.avatarFlipper.setDisplayedChild(2);
        } else if (targetType == 2) {
            // An openedState of 1 or more gets the shared-folder icon; 0 or below gets the private
            // icon.
            if (item.getNoteBook().getOpenedState() >= 1) {
                holder.avatarImage.setImageResource(R.drawable.ic_cloud_share_folder);
            } else {
                holder.avatarImage.setImageResource(R.drawable.ic_folder_private);
            }
            holder.avatarFlipper.setDisplayedChild(0);
        } else if (targetType == 3) {
            ConversationInfo conversationInfo = item.getConversationInfo();
            //讨论组列表头像
            if (conversationInfo.getListPic() != null) {
                holder.groupAvatar.setImage(conversationInfo.getListPic());
                holder.groupAvatar.setShape(1);
                holder.avatarFlipper.setDisplayedChild(2);
            } else if (!TextUtils.isEmpty(conversationInfo.getPic())) { //单人聊天头像
                ActivityUtils.loadImage(context, conversationInfo.getPic(),
                        holder.circleAvatar, R.drawable.icon_user_head_portrait);
                holder.avatarFlipper.setDisplayedChild(1);
            } else if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_COURSE) { //课聊
                holder.avatarImage.setImageResource(R.drawable.resource_course_logo);   //默认头像
                holder.avatarFlipper.setDisplayedChild(0);
            } else {
                holder.avatarImage.setImageResource(R.drawable.icon_user_head_portrait);
                holder.avatarFlipper.setDisplayedChild(0);
            }
        } else if (targetType == 4) {
            // A shareType of 2 gets the private icon and any other value the shared icon.
            if (ResourceUtils2.toFolderInfo(item.getFolder()).getShareType() == 2) {
                holder.avatarImage.setImageResource(R.drawable.ic_folder_private);
            } else {
                holder.avatarImage.setImageResource(R.drawable.ic_cloud_share_folder);
            }
            holder.avatarFlipper.setDisplayedChild(0);
        } else {
            holder.avatarImage.setImageResource(R.drawable.icon_user_head_portrait);
            holder.avatarFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Each known type takes its title from its own decoded object. Folders are first converted to
     * FolderInfo to read the folder name.
     */
    private void bindTitle(ViewHolder holder, ForwardHistory item) {
        int targetType = item.getTargetType();
        if (targetType == 1 || targetType == 5) {
            holder.historyText.setText(item.getGroup().getName());
        } else if (targetType == 2) {
            holder.historyText.setText(item.getNoteBook().getName());
        } else if (targetType == 3) {
            ConversationInfo conversationInfo = item.getConversationInfo();
            String title = conversationInfo.getTitle();
            holder.historyText.setText(title);
        } else if (targetType == 4) {
            FolderInfo folderInfo = ResourceUtils2.toFolderInfo(item.getFolder());
            holder.historyText.setText(folderInfo.getFolderName());
        }
    }

    private void bindTag(ViewHolder holder, ForwardHistory item) {
        int targetType = item.getTargetType();
        // Types 1 and 5 share the avatar and title logic but get different tag strings; 5 is
        // labelled as a course group below.
        if (targetType == 1) {
            holder.tagText.setText(context.getString(R.string.forward_groups));
        } else if (targetType == 2) {
            holder.tagText.setText(context.getString(R.string.forward_note));
        } else if (targetType == 3) {
            // The generic message label is set first and then replaced only for group and course
            // chats, so any other conversation type keeps it.
            holder.tagText.setText(context.getResources().getString(R.string.message_communication));
            ConversationInfo conversationInfo = item.getConversationInfo();
            if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_GOURP) { //群组聊天
                holder.tagText.setText(context.getString(R.string.forward_groupchat));
            } else if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_COURSE) { //课聊
                holder.tagText.setText(context.getString(R.string.forward_coursechat));
            }
        } else if (targetType == 4) {
            holder.tagText.setText(context.getString(R.string.forward_collections));
        } else if (targetType == 5) {
            holder.tagText.setText(context.getString(R.string.forward_coursegroup));
        } else {
            // Unknown types clear the tag, so a recycled row does not show an earlier item's
            // label.
            holder.tagText.setText("");
        }
    }

    private void bindActions(ViewHolder holder, final ForwardHistory item) {
        // Every row gets a fresh listener bound to the current item, which replaces the one left
        // from an earlier use of this recycled row.
        holder.topText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTop(item);
            }
        });

        // A topSign of 1 marks a pinned item. The pin button is hidden, and the first option slot
        // becomes the cancel button. That button also calls onTop, so the listener must read the
        // item's topSign to decide whether to pin or unpin.
        if (item.getTopSign() == 1) {
            holder.topText.setVisibility(View.GONE);
            holder.optionText.setText(R.string.record_cancelUse);
            holder.optionText.setBackgroundResource(R.color.color_commen_stick);
            holder.optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTop(item);
                }
            });
            holder.optionText.setVisibility(View.VISIBLE);
        } else {
            holder.topText.setVisibility(View.VISIBLE);
            holder.optionText.setVisibility(View.GONE);
        }

        // The delete option is set up and shown on every row, whether or not the item is pinned.
        holder.optionText2.setText(R.string.record_del);
        holder.optionText2.setBackgroundResource(R.color.color_commen_del);
        holder.optionText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(item);
                }
            }
        });
        holder.optionText2.setVisibility(View.VISIBLE);


        // Makes the row swipeable when holder.itemView is a ViewSwipeListItem.
        if (holder.itemView instanceof ViewSwipeListItem) {
            ((ViewSwipeListItem) holder.itemView).setSlideable(true);
        }

        // Runs after the option texts and visibilities are set, so the measurement below matches
        // the buttons this row actually shows.
        hideOptions(holder);
    }

    private void hideOptions(ViewHolder holder) {
        // UNSPECIFIED specs let the options strip report its natural width, whatever the parent's
        // size.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.options.measure(w, h);
        int offset = holder.options.getMeasuredWidth();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
        // A negative right margin equal to the options' width pushes the container's right edge
        // past the row by that amount. For example, options measuring 240 px give rightMargin
        // -240, which keeps the buttons off-screen until the row is swiped. The container's layout
        // params must be MarginLayoutParams, or the cast above throws ClassCastException.
        layoutParams.rightMargin = -offset;
        holder.container.setLayoutParams(layoutParams);
    }

    /**
     * Holds the looked-up child views of one row; it is stored in the row's tag and reused when
     * the row is recycled.
     */
    static class ViewHolder {
        View itemView;
        LinearLayout container;
        ImageView optionIcon;
        ViewFlipper avatarFlipper;
        ImageView avatarImage;
        CircleImageView circleAvatar;
        GroupAvatar groupAvatar;
        TextView historyText;
        TextView tagText;
        LinearLayout options;
        TextView optionText;
        TextView optionText2;
        TextView topText;
        TextView selfText;
    }

    /**
     * Receives the pin and delete actions; set through setListener.
     */
    private OnForwardActionListener listener;

    public void setListener(OnForwardActionListener listener) {
        this.listener = listener;
    }

    /**
     * onTop handles both pinning and unpinning, and onDelete handles removal. Both receive the
     * row's item.
     */
    public interface OnForwardActionListener {
        void onTop(ForwardHistory item);

        void onDelete(ForwardHistory item);
    }
}
