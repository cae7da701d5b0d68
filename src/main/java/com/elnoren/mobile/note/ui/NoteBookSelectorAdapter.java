/*
 * Renders each NoteBook row of a selector list: its name, a sharing icon, a one-line sharing
 * description, a drill-down button, and a name colour. getView picks the icon and description from
 * getOpenedState(). For state 2 without its own introduction, it first calls parseCircleGroups on
 * the notebook's group JSON to refill the shared circleGroups list. It then passes that list, with
 * the split friend-group ids, to ContactManager to build the "share to" names. setCurrentCid
 * decides which row is greyed, and setListener supplies the callback for the drill-down button.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.util.HighlightUtil;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.ui.BaseListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoteBookSelectorAdapter extends BaseListAdapter<NoteBook> {
    /**
     * Compared with each notebook's cid in isSameCid; the matching row is drawn grey. The default
     * is "-1" until setCurrentCid is called.
     */
    private String currentCid = "-1";
    private int selectedIndex;
    private NoteBookClickListener listener;

    protected Context context;
    private ContactManager contactManager;
    /**
     * One list shared by all rows: parseCircleGroups clears and refills it for each state-2 row
     * that has no introduction, so it only ever holds the groups of the last such row bound.
     */
    private List<Group> circleGroups = new ArrayList<>();//圈组的群信息
    public NoteBookSelectorAdapter(Context context, List<NoteBook> items) {
        super(context, items);
        this.context = context;
        this.contactManager = ContactManager.getInstance(context);

    }

    public void setCurrentCid(String cid) {
        currentCid = cid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Views are inflated and looked up only for a fresh row; the holder kept in the tag
            // lets recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.note_book_selector_item_layout, null);
            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(R.id.ivIcon);
            holder.nameView = convertView.findViewById(R.id.tvName);
            holder.nextButton = convertView.findViewById(R.id.btnNext);
            holder.introductionView = convertView.findViewById(R.id.tvIntroduction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the drill-down click listener below captures this row's notebook.
        final NoteBook noteBook = items.get(position);

        HighlightUtil.setText(holder.nameView, noteBook.getName());
        String privateText = context.getString(R.string.note_private);
        // A null introduction hides the description line below; every state starts with the
        // shared-folder icon unless a branch changes it.
        String introduction = null;
        int iconResId = R.drawable.ic_cloud_share_folder;
        // Example for state 2 with an empty introduce and friendsGroupIds "a,b": the ids become
        // ["a","b"], and circleGroups is refilled from getGroupInfos(). If ContactManager returns
        // non-empty names, the text is note_Share_to plus those names; otherwise it stays
        // note_SharewithsomeFriends.
        if (noteBook.getOpenedState() == 1) {
            introduction = context.getString(R.string.note_SharewithFriends);
        } else if (noteBook.getOpenedState() == 2) {
            introduction = context.getString(R.string.note_SharewithsomeFriends);
            String intro = noteBook.getIntroduce();
            if(TextUtils.isEmpty(intro)){
                String groupIdStr=noteBook.getFriendsGroupIds();
                parseCircleGroups(noteBook.getGroupInfos());//解析圈组的群信息
                String[] groupIds=null;
                // A null or empty id string leaves groupIds null, and that null is what
                // ContactManager receives.
                if(groupIdStr!=null && !TextUtils.isEmpty(groupIdStr)){
                    groupIds = groupIdStr.split(",");
                }
                String groupNames=contactManager.getGroupNamesWithGroups(groupIds,circleGroups);
                if(!TextUtils.isEmpty(groupNames)){
                    introduction=context.getString(R.string.note_Share_to)+groupNames;
                }
            }else{
                introduction = context.getString(R.string.note_Share_to) + intro;
            }
        } else if (noteBook.getOpenedState() == 3) {
            introduction = context.getString(R.string.note_SharewithPublic);
        } else if (noteBook.getOpenedState() < 0) {
            iconResId = 0;
        } else {
            introduction = privateText;
            iconResId = R.drawable.ic_folder_private;
        }
        // Hiding the icon also hides the description, since the check below requires isShowIcon()
        // as well.
        if (!noteBook.isShowIcon()) {
            iconResId = 0;
        }
        // The button shows only when the notebook has sub-notebooks and getOperable() is not 0. A
        // new click listener is set on every bind, so a recycled button always reports the
        // notebook of the row it now shows. The listener field is read at click time, so a later
        // setListener still applies.
        if (noteBook.getSubNoteBookCount() > 0 && noteBook.getOperable() != 0) {
            holder.nextButton.setVisibility(View.VISIBLE);
            holder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onSubNoteBookClick(noteBook);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            holder.nextButton.setVisibility(View.GONE);
        }

        // iconResId is 0 for negative states or when isShowIcon() is false, and the icon view is
        // then removed from layout.
        if (iconResId > 0) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(iconResId);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(introduction) && noteBook.isShowIcon()){
            holder.introductionView.setVisibility(View.VISIBLE);
            holder.introductionView.setText(introduction);
        }else{
            holder.introductionView.setVisibility(View.GONE);
        }
        // A row is grey when it is the current notebook or not operable. Both an empty currentCid
        // and an empty notebook cid also count as the same.
        if (isSameCid(currentCid, noteBook.getCid()) || noteBook.getOperable()==0) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_999999));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        return convertView;
    }

    //解析圈组的群对象
    public void parseCircleGroups(String json) {
        // Cleared first, so a null or empty json leaves no groups rather than those of the
        // previously bound row.
        circleGroups.clear();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
                // A missing "circleGroup" key gives null here and no groups are added. A missing
                // groupId or groupName becomes an empty string via optString.
                JSONArray jsonArray = jsonObject.optJSONArray("circleGroup");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            Group group = new Group();
                            String groupId = jsonObject.optString("groupId");
                            String groupName = jsonObject.optString("groupName");
                            group.setId(groupId);
                            group.setName(groupName);
                            circleGroups.add(group);
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON, or an array element that is not an object, stops parsing here;
                // groups added before the failure stay in the list.
                e.printStackTrace();
            }
        }
    }

    /**
     * Two null or empty cids count as equal; otherwise TextUtils.equals compares them, treating
     * null as equal only to null.
     */
    private boolean isSameCid(String cid1, String cid2) {
        if (TextUtils.isEmpty(cid1) && TextUtils.isEmpty(cid2)) {
            return true;
        }
        if (TextUtils.equals(cid1, cid2)) {
            return true;
        }
        return false;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setListener(NoteBookClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to open the sub-notebooks of the notebook whose drill-down button
     * was tapped.
     */
    public interface NoteBookClickListener {
        void onSubNoteBookClick(NoteBook book);
    }

    public class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public Button nextButton;
        public TextView introductionView;
    }
}
