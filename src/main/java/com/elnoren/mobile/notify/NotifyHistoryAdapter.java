/*
 * ListView adapter over a mixed list in which String entries are drawn as section headers and
 * NotifyHistory entries as rows with an avatar or icon, a name, a type label and stick and delete
 * buttons. getView chooses the layout from getItemViewType. For rows, ensureDetail first
 * deserializes the entry's stored JSON into its typed detail object, and then bindAvatar,
 * bindActions and bindTag read that object. Header views are inflated fresh each time, while row
 * views are recycled through a ViewHolder kept in the view tag. Stick and delete taps are passed
 * to the HistoryActionListener.
 */
package com.elnoren.mobile.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NotifyHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Raw mixed list, which is neither copied nor checked. Entries other than String or
     * NotifyHistory get view type -1, and getView returns the passed convertView for them without
     * binding anything.
     */
    private List items;


    /**
     * The ordinals serve as the view type ids, 0 for tags and 1 for items, and they must stay in
     * step with getViewTypeCount.
     */
    public enum ItemType {
        TYPE_TAG, TYPE_ITEM
    }

    private HistoryActionListener listener;

    /**
     * Receives the row button taps. With a null listener the taps do nothing.
     */
    public interface HistoryActionListener {
        void onStick(NotifyHistory history);

        void onDelete(NotifyHistory history);
    }

    /**
     * @param items     可以包含各种type的类型
     */
    public NotifyHistoryAdapter(Context context, List items, HistoryActionListener listener) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);

        if (obj instanceof String) {
            return ItemType.TYPE_TAG.ordinal();
        }
        if (obj instanceof NotifyHistory) {
            return ItemType.TYPE_ITEM.ordinal();
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two ItemType values; ListView expects each type id to lie in [0, count).
        return 2;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives count 0, so this is never asked for a position in that case.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable when entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == ItemType.TYPE_TAG.ordinal()) {
            // Header rows ignore convertView and inflate a new view on every call.
            convertView = inflater.inflate(R.layout.item_notice_history_tag, parent, false);
            String tag = (String) getItem(position);
            TextView tvTag = convertView.findViewById(R.id.tv_tag);
            tvTag.setText(tag);
            return convertView;
        } else if (type == ItemType.TYPE_ITEM.ordinal()) {
            ViewHolder holder;
            final NotifyHistory history;
            // ListView only recycles views of the same type here, so a non-null convertView
            // already carries a ViewHolder in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notify_history, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.ivNote);
                holder.iconContainer = convertView.findViewById(R.id.flIcon);
                holder.avatar = convertView.findViewById(R.id.ivGroup);
                holder.contentText = convertView.findViewById(R.id.tvHistory);
                holder.tagText = convertView.findViewById(R.id.tvTag);
                holder.stickText = convertView.findViewById(R.id.tvStick);
                holder.deleteText = convertView.findViewById(R.id.tvDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            history = (NotifyHistory) getItem(position);
            // 反序列化json => obj
            ensureDetail(history);
            // ensureDetail has to run first, because bindAvatar reads the typed detail objects
            // directly; for type 1 it dereferences the group without a null check.
            bindAvatar(holder, history);
            bindActions(holder, history);
            bindTag(holder, history);
        }
        return convertView;
    }

    /**
     * Target type codes: 1 group, 2 department, 3 person, 4 clazz, 5 chat group, 6 list of
     * NotifyHistory. The JSON is parsed only when the typed field is still null, and the result is
     * stored back on the history, so rebinding the same row skips parsing. Other type values are
     * left untouched.
     */
    private void ensureDetail(NotifyHistory history) {
        int type = history.getTargetType();

        if (type == 1) {
            Group group = history.getGroup();
            if (group == null) {
                Gson gson = GsonProvider.getGson();
                String json = history.getJson();
                group = gson.fromJson(json, Group.class);
            }
            history.setGroup(group);
        } else if (type == 2) {
            ContactsDepartmentInfo dept = history.getContactsDepartmentInfo();
            if (dept == null) {
                Gson gson = GsonProvider.getGson();
                String json = history.getJson();
                dept = gson.fromJson(json, ContactsDepartmentInfo.class);
            }
            history.setContactsDepartmentInfo(dept);
        } else if (type == 3) {
            ContactPersonInfo contactPersonInfo = history.getContactPersonInfo();
            if (contactPersonInfo == null) {
                Gson gson = GsonProvider.getGson();
                String json = history.getJson();
                contactPersonInfo = gson.fromJson(json, ContactPersonInfo.class);
            }
            history.setContactPersonInfo(contactPersonInfo);
        } else if (type == 4) {
            Clazz clazz = history.getClazz();
            if (clazz == null) {
                Gson gson = GsonProvider.getGson();
                String json = history.getJson();
                clazz = gson.fromJson(json, Clazz.class);
            }
            history.setClazz(clazz);
        } else if (type == 5) {
            AttChatGroup attChatGroup = history.getAttChatGroup();
            if (attChatGroup == null) {
                Gson gson = GsonProvider.getGson();
                String json = history.getJson();
                attChatGroup = gson.fromJson(json, AttChatGroup.class);
            }
            history.setAttChatGroup(attChatGroup);
        } else if (type == 6) {
            List listReceverGroup = history.getListReceverGroup();
            if (listReceverGroup == null) {
                Gson gson = GsonProvider.getGson();
                String json = history.getJson();
                // The TypeToken keeps the element type, so the list holds NotifyHistory objects
                // rather than generic maps. It is stored only when freshly parsed.
                Type mapType = new TypeToken<ArrayList<NotifyHistory>>() {
                }.getType();
                listReceverGroup = gson.fromJson(json, mapType);
                history.setListReceverGroup(listReceverGroup);
            }
        }

    }

    private void bindAvatar(ViewHolder holder, NotifyHistory history) {
        int targeType = history.getTargetType();
        // Visibilities are reset on every bind because a recycled holder may still carry the state
        // of the row it showed before. By default the avatar is shown and the icon is hidden.
        holder.iconContainer.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.VISIBLE);
        Group group = null;
        if (targeType == 1) {
            group = history.getGroup();
            // With no logo the group's photo list is shown; otherwise the logo's thumbnail is
            // shown.
            if (group.getLogo_img() == null) {
                holder.avatar.setImage(group.getPhotoList());
            } else {
                holder.avatar.setImage(group.getLogo_img().getLitimg());
            }
            holder.avatar.setVisibility(View.VISIBLE);
        } else if (targeType == 2) {
            // Types 2, 4 and 6 show a fixed group icon instead of an avatar.
            holder.iconContainer.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.icon_notice_group);
            holder.avatar.setVisibility(View.GONE);
        } else if (targeType == 3) {
            ContactPersonInfo contactPersonInfo = history.getContactPersonInfo();
            // When the person is missing, the avatar stays visible but no image is set for this
            // row.
            if (contactPersonInfo != null) {
                String logoUrl = contactPersonInfo.getPic();
                holder.avatar.setImage(logoUrl);
            }
        } else if (targeType == 4) {
            holder.iconContainer.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.icon_notice_group);
            holder.avatar.setVisibility(View.GONE);
        } else if (targeType == 5) {
            AttChatGroup attChatGroup = history.getAttChatGroup();
            if (attChatGroup != null) {
                if (attChatGroup.getListPic() != null) {
                    holder.avatar.setImage(attChatGroup.getListPic());
                }
                holder.avatar.setVisibility(View.VISIBLE);
            }
        } else if (targeType == 6) {
            // iconContainer is not set here, so it stays visible from the reset at the top of the
            // method.
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.icon_notice_group);
            holder.avatar.setVisibility(View.GONE);
        }
    }

    private void bindActions(ViewHolder holder, final NotifyHistory history) {
        holder.contentText.setText(history.getName());
        // The stick label depends on whether useType is 1.
        holder.stickText.setText(history.getUseType() == 1 ? "" : "");
        // New listeners are created on each bind so that each click handler refers to the history
        // of the row now shown, not the one a recycled view held before.
        holder.stickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStick(history);
                }
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(history);
                }
            }
        });
    }

    /**
     * Only types 2 and 3 get a label, department and personal; types 1, 4, 5 and 6 are cleared,
     * and unknown types keep whatever text the recycled view had.
     */
    private void bindTag(ViewHolder holder, NotifyHistory history) {
        int targetType = history.getTargetType();
        if (targetType == 1) {
            holder.tagText.setText("");
        } else if (targetType == 2) {
            holder.tagText.setText(context.getString(R.string.pcenter_contents_Department));
        } else if (targetType == 3) {
            holder.tagText.setText(R.string.forward_personal);
        } else if (targetType == 4) {
            holder.tagText.setText("");
        } else if (targetType == 5) {
            holder.tagText.setText("");
        } else if (targetType == 6) {
            holder.tagText.setText("");
        }
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is inflated.
     */
    static class ViewHolder {
        ViewGroup iconContainer;
        ImageView icon;
        GroupAvatar avatar;
        TextView contentText;
        TextView tagText;
        TextView stickText;
        TextView deleteText;
    }

}
