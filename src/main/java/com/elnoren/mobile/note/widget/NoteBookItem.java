/*
 * Renders one notebook row in a list: a name, a note count, a sharing description with an icon, a
 * selection check box and a set of action buttons (pin, edit, move, delete). initViews caches
 * every child view once. A caller then binds data with one of the setNoteBook overloads and picks
 * which actions exist with setShowEditAndDelete, setShowEditForEpub or hideAllActions. Each of
 * those three methods sizes a negative right margin on the container from the width of the visible
 * actions. Clicks on the actions and the check box go to the listener set through
 * setDeleteItemListener, together with the most recently bound notebook.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.Labeled;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.ui.NoteListAdapter2;
import com.elnoren.mobile.util.HighlightUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记本
 */
@NBSInstrumented
public class NoteBookItem extends LinearLayout {
    /**
     * Resolves share-group names for notebooks shared with selected groups; it is fetched in the
     * constructor before initViews runs.
     */
    private ContactManager contactHelper;
    protected TextView nameView;
    //笔记本图标
    public ImageView iconView;
    public TextView introView;
    public TextView countView;
    public ImageView nextIcon;
    //删除按钮
    public TextView deleteView;
    //编辑按钮
    public TextView editView;
    //移动按钮
    public TextView moveView;
    //置顶按钮
    public TextView stickView;
    //笔记本置顶时的“顶”
    public TextView tagView;
    public View lineView;
    /**
     * Filled by parseShareGroups, which clears and refills it on every parse; setNoteBook reads it
     * when it builds the share text.
     */
    private List<Group> groups = new ArrayList<>();
    //多选框
    public CheckBox selectedBox;
    //多选框区域
    public View checkArea;
    public ImageView sortIcon;
    //前景图
    public View frontView;
    /**
     * Receives all five click actions, not only delete; while it is null, clicks do nothing.
     */
    private NoteListAdapter2.NoteListener listener;
    public View containerView;
    /**
     * Last notebook bound through setNoteBook(NoteBook); the click handlers read this field at
     * click time, not when they are attached.
     */
    private NoteBook noteBook;
    private Context context;

    public NoteBookItem(Context context) {
        this(context, null);
    }

    public NoteBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        contactHelper = ContactManager.getInstance(context);
        initViews();
    }


    /**
     * Inflates item_notebook directly into this LinearLayout and caches each child view; every
     * later method relies on these lookups finding views of the cast types.
     */
    protected void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.item_notebook, this);
        containerView = findViewById(R.id.itemContainer);
        frontView = findViewById(R.id.viewFront);
        iconView = (ImageView) findViewById(R.id.ivIcon);
        introView = (TextView) findViewById(R.id.tvIntroduction);
        nameView = (TextView) findViewById(R.id.tvName);
        moveView = (TextView) findViewById(R.id.tvMove);
        stickView = (TextView) findViewById(R.id.tvStick);
        editView = (TextView) findViewById(R.id.tvEdit);
        tagView = (TextView) findViewById(R.id.tvTag);
        countView = (TextView) findViewById(R.id.tv_num_count);
        nextIcon = (ImageView) findViewById(R.id.icon_next);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        lineView = findViewById(R.id.line1);
        selectedBox = (CheckBox) findViewById(R.id.cb_selected);
        checkArea = findViewById(R.id.vCheckArea);
        sortIcon = (ImageView) findViewById(R.id.iv_sort);
    }

    /**
     * Applies skin-dependent backgrounds and text colours. setNoteBook later resets frontView's
     * background to a fixed selector, so a bind after this call replaces that one setting.
     */
    public void applyTheme() {
        containerView.setBackgroundResource(
                NightModeHelper.getSkinResourceId(context, R.drawable.background));
        frontView.setBackgroundResource(
                NightModeHelper.getSkinResourceId(context, R.drawable.selector_list_item));
        countView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
        nameView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
        introView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    /**
     * The right margin becomes minus the total dp width of the visible actions, minus one pixel.
     * The pin button adds 70 dp unless the hosting context is Labeled; edit, delete and move
     * together add 150 dp. Example: a non-Labeled host with showEditAndDelete true gives 70 + 100
     * + 50 = 220 dp, so the margin is -dp2px(220) - 1.
     */
    public void setShowEditAndDelete(boolean showEditAndDelete) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) containerView.getLayoutParams();

        int rightMargin = 0;
        if (getContext() instanceof Labeled) {
            stickView.setVisibility(GONE);
        } else {
            rightMargin += 70;
            stickView.setVisibility(VISIBLE);
        }

        if (showEditAndDelete) {
            rightMargin += 100;
            editView.setVisibility(VISIBLE);
            deleteView.setVisibility(VISIBLE);

            moveView.setVisibility(VISIBLE);
            rightMargin += 50;
        } else {
            editView.setVisibility(GONE);
            deleteView.setVisibility(GONE);
            moveView.setVisibility(GONE);
        }
        layoutParams.rightMargin = -DensityUtils.dp2px(getContext(), rightMargin) - 1;
        containerView.setLayoutParams(layoutParams);
    }

    /**
     * Uses the same pin rule as setShowEditAndDelete, but edit, delete and move are hidden
     * whatever the argument. The margin is therefore -dp2px(70) - 1 on a non-Labeled host and -1
     * px on a Labeled one.
     */
    public void setShowEditForEpub(boolean showEditAndDelete) {
        MarginLayoutParams layoutParams = (MarginLayoutParams) containerView.getLayoutParams();

        int rightMargin = 0;
        if (getContext() instanceof Labeled) {
            stickView.setVisibility(GONE);
        } else {
            rightMargin += 70;
            stickView.setVisibility(VISIBLE);
        }

        editView.setVisibility(GONE);
        deleteView.setVisibility(GONE);
        moveView.setVisibility(GONE);
        layoutParams.rightMargin = -DensityUtils.dp2px(getContext(), rightMargin) - 1;
        containerView.setLayoutParams(layoutParams);
    }

    /**
     * Hides every action, so the margin drops to -dp2px(0) - 1, which is a single pixel.
     */
    public void hideAllActions() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) containerView.getLayoutParams();

        int rightMargin = 0;

        stickView.setVisibility(GONE);
        editView.setVisibility(GONE);
        deleteView.setVisibility(GONE);
        moveView.setVisibility(GONE);

        layoutParams.rightMargin = -DensityUtils.dp2px(getContext(), rightMargin) - 1;
        containerView.setLayoutParams(layoutParams);
    }

    /**
     * Opened state picks the intro text and icon. States 1, 2 and 3 use the cloud-share icon with
     * the friends, selected-friends and public texts. A negative state clears the text. Any other
     * value keeps the private text and icon.
     */
    public void setNoteBook(NoteBook noteBook) {

        this.noteBook = noteBook;

        HighlightUtil.setText(nameView, noteBook.getName());

        countView.setText(noteBook.getNumCount() + "");

        // A pinned notebook (top == 1) shows the tag and switches the pin button to its unpin
        // label.
        tagView.setVisibility(noteBook.getTop() == 1 ? VISIBLE : GONE);
        stickView.setText(noteBook.getTop() == 1 ? context.getString(R.string.grouplist_Unpin)
                : context.getString(R.string.grouplist_Top));

        // The larger right padding leaves room for the visible tag: 34 dp when pinned, 2 dp
        // otherwise.
        if (noteBook.getTop() == 1) {
            nameView.setPadding(0, 0, DensityUtils.dp2px(getContext(), 34), 0);
        } else {
            nameView.setPadding(0, 0, DensityUtils.dp2px(getContext(), 2), 0);
        }

        int drawableId = R.drawable.ic_folder_private;
        // Reset on every bind, which overrides the background chosen by applyTheme.
        frontView.setBackgroundResource(R.drawable.selector_list_note_item);

        String text = context.getString(R.string.note_private);
        if (noteBook.getOpenedState() == 1) {
            text = context.getString(R.string.note_SharewithFriends);
            drawableId = R.drawable.ic_cloud_share_folder;
        } else if (noteBook.getOpenedState() == 2) {
            text = context.getString(R.string.note_SharewithsomeFriends);
            drawableId = R.drawable.ic_cloud_share_folder;
            // For state 2, a non-empty introduce string is used directly as the recipient names;
            // otherwise names are built from the group IDs and the group JSON.
            String names = noteBook.getIntroduce();
            if (TextUtils.isEmpty(names)) {
                String groupIds = noteBook.getFriendsGroupIds();
                String groupInfos = noteBook.getGroupInfos();


                // Refills groups, which getGroupNamesWithGroups reads along with the ID list. For
                // example, "12,34" splits into {"12", "34"}, and ids stays null when the string is
                // empty. If the resolved names are empty, the generic selected-friends text
                // remains.
                parseShareGroups(groupInfos);
                String[] ids = null;
                if (groupIds != null && !TextUtils.isEmpty(groupIds)) {
                    ids = groupIds.split(",");
                }
                names = contactHelper.getGroupNamesWithGroups(ids, groups);
                if (!TextUtils.isEmpty(names)) {
                    text = context.getString(R.string.note_Share_to) + names;
                }
            } else {
                text = context.getString(R.string.note_Share_to) + names;
            }

        } else if (noteBook.getOpenedState() == 3) {
            text = context.getString(R.string.note_SharewithPublic);
            drawableId = R.drawable.ic_cloud_share_folder;
        } else if (noteBook.getOpenedState() < 0) {
            text = null;
        } else {
            drawableId = R.drawable.ic_folder_private;
        }

        // A cid of "-2" gets the draft icon whatever the opened state; the intro check below also
        // hides its text.
        if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
            drawableId = R.drawable.ic_folder_draft;
        }

        // When the notebook asks for no icon, the drawable chosen above is not applied.
        boolean showFlag = noteBook.isShowIcon();

        if (!showFlag) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(drawableId);
        }

        // The intro shows only when three things hold: the text is non-empty, the creator is
        // unknown or is the signed-in account, and the cid is not the draft "-2". A notebook
        // created by another account therefore never shows a share description here.
        if (!TextUtils.isEmpty(text)
                && (TextUtils.isEmpty(noteBook.getCreaterPuid())
                || TextUtils.equals(
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                noteBook.getCreaterPuid()))
                && !TextUtils.equals(noteBook.getCid(), "-2")) {
            introView.setText(text);
            introView.setVisibility(VISIBLE);
        } else {
            introView.setVisibility(GONE);
        }

        // Listeners are reattached on every bind; because they read noteBook and listener when
        // clicked, rebinding the row redirects them to the new notebook.
        setClickListeners();

    }

    /**
     * Wires each action button and the check box to its matching listener callback with the bound
     * notebook; the enter and exit instrumentation calls bracket each handler.
     */
    private void setClickListeners() {
        stickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onNoteBookStick(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onNoteBookEdit(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onNoteBookDelete(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        moveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onNoteBookMove(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        selectedBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onNoteBookCheck(noteBook);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Binds a shared notebook in a reduced form: no count, tag or intro, and a share icon for
     * opened states 1 to 3, else the private icon. It neither stores the notebook nor attaches
     * click listeners, so getNoteBook and the actions keep whatever an earlier
     * setNoteBook(NoteBook) bound.
     */
    public void setNoteBook(ShareNoteBook noteBook) {
        HighlightUtil.setText(nameView, noteBook.getName());

        countView.setVisibility(View.GONE);
        tagView.setVisibility(View.GONE);

        nameView.setPadding(0, 0, DensityUtils.dp2px(getContext(), 2), 0);

        int drawableId = R.drawable.ic_folder_private;
        frontView.setBackgroundResource(R.drawable.selector_list_note_item);
        iconView.setVisibility(View.VISIBLE);

        if (noteBook.getOpenedState() == 1
                || noteBook.getOpenedState() == 2
                || noteBook.getOpenedState() == 3) {
            drawableId = R.drawable.ic_cloud_share_folder;
        } else {
            drawableId = R.drawable.ic_folder_private;
        }

        iconView.setImageResource(drawableId);

        introView.setVisibility(View.GONE);
    }

    /**
     * Parses JSON shaped as {"circleGroup":[{"groupId":...,"groupName":...}]} into groups. The
     * list is cleared first, so empty input leaves it empty. optString turns a missing key into an
     * empty string.
     */
    public void parseShareGroups(String json) {
        groups.clear();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            JSONArray array = jsonObject.optJSONArray("circleGroup");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws on an element that is not an object; the catch then
                    // ends parsing and keeps only the groups added before it.
                    JSONObject json2 = array.getJSONObject(i);
                    if (json2 != null) {
                        Group group = new Group();

                        String groupId = json2.optString("groupId");
                        String groupName = json2.optString("groupName");

                        group.setId(groupId);
                        group.setName(groupName);

                        groups.add(group);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the count and the arrow together.
     */
    public void setCountAndArrowVisible(boolean visible) {
        countView.setVisibility(visible ? VISIBLE : GONE);
        nextIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The stored listener receives pin, edit, delete, move and check-box clicks.
     */
    public void setDeleteItemListener(NoteListAdapter2.NoteListener listener) {
        this.listener = listener;
    }

    public void setSortVisible(boolean visible) {
        sortIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Null until setNoteBook(NoteBook) runs; the ShareNoteBook overload leaves it unchanged.
     */
    public NoteBook getNoteBook() {
        return noteBook;
    }
}
