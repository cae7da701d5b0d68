/*
 * Builds a full-screen popup that lists recent forward targets (groups and notebooks) under a
 * header offering note and group choices, and reports taps through ForwardHistoryListener.
 * buildPopup reads the stored histories through ForwardHistoryHelper into a list that the inner
 * adapter shares by reference. When that list is empty, loadNotes fetches default notebooks on a
 * shared executor, records each one as a history, and appends the re-read histories to the same
 * list. The adapter builds notebook sharing text using groupHelper and circleGroups, which
 * parseCircleGroups refills per row, so buildPopup must run before any row is drawn.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.ForwardHistoryService;
import com.elnoren.mobile.note.helper.ForwardHistoryHelper;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardNotePopup {
    private ForwardHistoryListener listener;
    /**
     * Static, so every instance queues its notebook requests on one executor created when the
     * class loads.
     */
    private static Executor executor = ExecutorFactory.newExecutor();
    private ContactManager groupHelper;
    /**
     * Scratch list that parseCircleGroups rebuilds for each selected-friends notebook row, then
     * handed to groupHelper for the name lookup.
     */
    private List<Group> circleGroups = new ArrayList<>();
    private String targetId;
    private int sourceType;
    public ForwardNotePopup() {
        super();
    }
 /**
  * Sets sourceType to 1 and keeps the id exactly as given, including null.
  */
 public void setTargetId(String targetId) {
     sourceType = 1;
     this.targetId = targetId;
 }
 /**
  * Sets sourceType to 2 and stores "-1" in place of a null or empty id, so targetId is never empty
  * after this call.
  */
 public void setDefaultTargetId(String targetId) {
     sourceType = 2;
     if (TextUtils.isEmpty(targetId)) {
         this.targetId = "-1";
     } else {
         this.targetId = targetId;
     }

 }

    public PopupContainer buildPopup(final Context context) {
        // Assigned before the adapter exists, because getView uses groupHelper to resolve group
        // names.
        groupHelper = ContactManager.getInstance(context);

        View v = LayoutInflater.from(context).inflate(R.layout.select_group_note_pop, null);
        final PopupContainer popup = new PopupContainer(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(0x80cccccc));


        View llContainer = v.findViewById(R.id.llcontainer);
        final ListView lvRecent = (ListView) v.findViewById(R.id.lvRecent);
        View recentHeader = LayoutInflater.from(context).inflate(R.layout.select_group_note_recent_header, null);
        View rlNote = recentHeader.findViewById(R.id.rlNote);
        View rlGroup = recentHeader.findViewById(R.id.rlGroup);
        // The header is added before setAdapter, which shifts the rows by one: position 0 is the
        // header and histories start at position 1.
        lvRecent.addHeaderView(recentHeader);

        // The same list instance goes to the adapter, so the asynchronous fill below can add to it
        // and then only needs notifyDataSetChanged.
        final List<ForwardHistory> histories = ForwardHistoryHelper.getForwardHistories(context);
        final ForwardHistoryAdapter adapter = new ForwardHistoryAdapter(histories, context);
        lvRecent.setAdapter(adapter);

        //最近使用为空时获取默认的笔记
        if (histories.isEmpty()) {
            loadNotes(context, new TaskCallback() {
                @Override
                public void onPostExecute(Object o) {
                    // A null result is dropped without any message.
                    if (o == null) {
                        return;
                    }
                    TDataList<NoteBook> mResultNote = (TDataList<NoteBook>) o;
                    // Only a result of 1 counts as success; anything else shows the server's error
                    // text, or the fixed fallback when that text is empty.
                    if (mResultNote.getResult() == 1) {
                        if (mResultNote.getData() != null) {
                            List<NoteBook> noteBooks = mResultNote.getData().getList();
                            if (noteBooks != null && !noteBooks.isEmpty()) {
                                ForwardHistoryService forwardHistoryService = new ForwardHistoryService();
                                ForwardHistoryManager forwardHistoryManager = new ForwardHistoryManager();
                                // Each notebook is written through both ForwardHistoryService and
                                // ForwardHistoryManager before the list is re-read, so the re-read
                                // returns the new entries.
                                for (NoteBook noteBook : noteBooks) {
                                    forwardHistoryService.forwardNoteBook(context, noteBook);
                                    forwardHistoryManager.addNoteBook(context, noteBook);
                                }
                                // Uses addAll instead of replacing the reference, because the
                                // adapter holds this exact list.
                                histories.addAll(ForwardHistoryHelper.getForwardHistories(context));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        String msg = mResultNote.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "获取默认最近使用失败！";
                        }
                        ToastUtils2.showToast(context, msg);
                    }
                }

                @Override
                public void onPreExecute() {

                }

                @Override
                public void onUpdateProgress(Object o) {

                }
            });
        }

        lvRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the header-wrapped adapter, so the header row
                // yields null and the null check keeps header taps away from onHistorySelected.
                ForwardHistory history = (ForwardHistory) lvRecent.getItemAtPosition(position);
                if (listener != null && history != null) {
                    listener.onHistorySelected(history);
                }
            }
        });

        // The outer container fills the popup, so a tap on it closes the popup.
        llContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        rlNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoteSelected();
                }
            }
        });

        rlGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupSelected();
                }
            }
        });


        // Replaces the colour background set at creation; with setOutsideTouchable, a non-null
        // background lets an outside touch close the popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        return popup;
    }

    /**
     * Wraps the caller's callback. onPreExecute is passed straight through, while onPostExecute is
     * dropped when ActivityUtils reports the context as finishing, so callers never touch a
     * closing screen. With a null callback the request still runs, but nothing is told of the
     * result.
     */
    public void loadNotes(Context context, TaskCallback callback) {
        String url = ApiUrls.getDefaultNotebooks(context);
        TaskCallbackAdapter taskCallback = new TaskCallbackAdapter() {
        @Override
        public void onPreExecute() {
            if (callback != null) {
                callback.onPreExecute();
            }
        }

        @Override
        public void onPostExecute(Object o) {
            if (callback != null) {
                if(ActivityUtils.isFinishing(context)){
                    return;
                }
                callback.onPostExecute(o);
            }
        }
            };
        // Parses the response into NoteBook items, and the result reaches the callback as a
        // TDataList.
        ListRequestTask<NoteBook> requestTask = new ListRequestTask<>(context, url, NoteBook.class,taskCallback);
        requestTask.executeOnExecutor(executor);
    }

    public void setListener(ForwardHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Expects a JSON object whose "circleGroup" array holds objects with "groupId" and
     * "groupName". For example, {"circleGroup":[{"groupId":"7","groupName":"A"}]} yields one Group
     * with id "7" and name "A", and missing keys become empty strings. The list is cleared first,
     * so null, empty or array-less input leaves it empty, and a parse error keeps the groups added
     * before the failing element.
     */
    public void parseCircleGroups(String groups) {
        circleGroups.clear();
        if (!TextUtils.isEmpty(groups)) {
            try {
                JSONObject jsonObject = new JSONObject(groups);
                JSONArray jsArray = jsonObject.optJSONArray("circleGroup");
                if (null == jsArray) {
                    return;
                }
                for (int i = 0; i < jsArray.length(); i++) {
                    JSONObject temJobj = jsArray.getJSONObject(i);
                    if (temJobj == null) {
                        continue;
                    }
                    Group group = new Group();
                    String id = temJobj.optString("groupId");
                    String name = temJobj.optString("groupName");

                    group.setId(id);
                    group.setName(name);
                    circleGroups.add(group);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares the caller's history list by reference, and getItemId is always 0, so rows are told
     * apart by position alone.
     */
    class ForwardHistoryAdapter extends BaseAdapter {
        List<ForwardHistory> histories;
        Context context;

        public ForwardHistoryAdapter(List<ForwardHistory> histories, Context context) {
            this.histories = histories;
            this.context = context;
        }

        @Override
        public int getCount() {
            return histories == null ? 0 : histories.size();
        }

        @Override
        public Object getItem(int position) {
            return histories == null ? null : histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.select_group_note_recent_item, null);
            }

            TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);

            ForwardHistory history = histories.get(position);
            // Target type 1 draws a group row with no description or icon, and type 2 draws a
            // notebook row; rows of any other type keep whatever the recycled view last showed.
            if (history.getTargetType() == 1) {
                tvType.setText("[小组]");
                Group group = history.getGroup();
                if (!TextUtils.isEmpty(group.getName())) {
                    tvName.setText(group.getName());
                }
                tvDescription.setVisibility(View.GONE);
                ivIcon.setImageDrawable(null);
            } else if (history.getTargetType() == 2) {
                NoteBook noteBook = history.getNoteBook();
                tvType.setText("[" + parent.getContext().getString(R.string.tab_note) + "]");
                if (!TextUtils.isEmpty(noteBook.getName())) {
                    tvName.setText(noteBook.getName());
                } else {
                    tvName.setText("");
                }
                tvDescription.setVisibility(View.VISIBLE);
                String text = context.getString(R.string.note_private);
                // These defaults hold for open state 0 and any value not matched below: the
                // private text and the private folder icon.
                int iconRes = R.drawable.ic_folder_private;

                // States 1, 2 and 3 (friends, selected friends, public) all use the shared icon; a
                // negative state hides the description but keeps the private icon.
                if (noteBook.getOpenedState() == 1) {
                    text = context.getString(R.string.note_SharewithFriends);
                    iconRes = R.drawable.ic_cloud_share_folder;
                } else if (noteBook.getOpenedState() == 2) {
                    text = context.getString(R.string.note_SharewithsomeFriends);
                    String introduce = noteBook.getIntroduce();
                    // An introduction takes priority over group names. Without one, the
                    // comma-separated ids ("3,5" becomes {"3","5"}) and the groups parsed from
                    // getGroupInfos go to groupHelper, and an empty name result keeps the plain
                    // selected-friends text.
                    if (!TextUtils.isEmpty(introduce)) {
                        text = context.getString(R.string.note_Share_to) + introduce;
                    } else {
                        String friendsGroupIds = noteBook.getFriendsGroupIds();
                        parseCircleGroups(noteBook.getGroupInfos());
                        String[] friendsGroupId = (friendsGroupIds != null && !TextUtils.isEmpty(friendsGroupIds))
                                ? friendsGroupIds.split(",") : null;
                        String groupName = groupHelper.getGroupNamesWithGroups(friendsGroupId, circleGroups);
                        if (!TextUtils.isEmpty(groupName)) {
                            text = context.getString(R.string.note_Share_to) + groupName;
                        }
                    }
                    iconRes = R.drawable.ic_cloud_share_folder;
                } else if (noteBook.getOpenedState() == 3) {
                    text = context.getString(R.string.note_SharewithPublic);
                    iconRes = R.drawable.ic_cloud_share_folder;
                } else if (noteBook.getOpenedState() < 0) {
                    text = null;
                    tvDescription.setVisibility(View.GONE);
                }

                ivIcon.setImageResource(iconRes);
                tvDescription.setText(text);
            }

            return convertView;
        }

    }

    /**
     * Receives the tapped history row and the note and group header taps; the popup does not
     * dismiss itself for any of them.
     */
    public interface ForwardHistoryListener {
        void onHistorySelected(ForwardHistory history);

        void onNoteSelected();

        void onGroupSelected();
    }
}
