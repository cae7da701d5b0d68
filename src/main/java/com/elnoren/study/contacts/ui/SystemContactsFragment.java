/*
 * Shows the phone's local contacts in a lettered list and returns the people the user picks to the
 * calling activity, either as a multi-select list or as a single tap that triggers an action.
 * Arguments read in onAttach decide the selection style and what a single tap does, and initViews
 * depends on them, so they must be read before the view is built. Contacts are loaded by
 * ContactsSearchLoader, and their phone numbers are sent to the server to find registered users.
 * Matching entries are replaced by server records, and then flower counts and attention status are
 * fetched for them. The selection lives in selectedPersons, goes to the search activity and back,
 * and is returned through activity results.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.MsgFetchTask;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.loader.ContactsSearchLoader;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.task.ListLoadTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

@NBSInstrumented
public class SystemContactsFragment extends BaseSearchFragment
        implements View.OnClickListener, ContactsExpandableAdapter.ItemActionListener {

    /**
     * Request codes checked in onActivityResult: REQUEST_SEARCH for the search screen,
     * REQUEST_VALIDATE_FRIEND for the friend screen, and REQUEST_FLOWER for the contact callback
     * started by openFlowerDialog.
     */
    private static final int REQUEST_SEARCH = 0x1;
    public static final int REQUEST_VALIDATE_FRIEND = 0x3;
    public static final int REQUEST_FLOWER = 0x5;
    public static int DEFAULT_FLAGS = 0x7FE;
    public static final String ADD_GROUP_MEMBER_FROM = "addGroupMember";
    public static final int REQUEST_PICK = 0xFF00;
    public static final int REQUEST_EXTERNAL = 0xFF01;
    public static final int REQUEST_SCAN = 0xFF02;

    private View titleBar;
    private TextView titleText;
    private TextView emptyHint;
    private FragmentActivity activity;
    private Button backButton;
    private Button doneButton;
    private View searchBar;
    private ContactsPersonList personList;
    private PersonItemAdapter adapter;
    private View progressBar;
    private ImageView loadImage;

    private ContactsSearchLoader contactsLoader;
    private ContactInfoLoader flowerLoader;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    /**
     * Read from CommonCodes.EXTRA_FROM. CODE_5 forces single-tap mode. CODE_4 and CODE_6 let a
     * successful REQUEST_FLOWER result finish the activity.
     */
    private int mode;
    /**
     * Read from CommonCodes.EXTRA_FROM2. CODE_6 sends a single tap to openFlowerDialog; any other
     * value opens the user callback.
     */
    private int targetType;
    private LinearLayout selectedLayout;
    /**
     * Never null after onAttach. In choice mode it collects checked people. In single-tap mode it
     * is replaced by a one-element list on each tap.
     */
    private ArrayList<ContactPersonInfo> selectedPersons;
    private ArrayList<ForwardPictureInfo> forwardPictures;
    private boolean isAddGroupMember;
    private boolean fromSearch = false;
    private RelativeLayout contentLayout;
    private RelativeLayout rootLayout;
    private TextView hintText;
    private String searchKeyword;
    /**
     * True means multi-select with checkboxes and a Done button. False means a tap acts on one
     * person at once.
     */
    private boolean choiceMode = true;
    /**
     * Set once the empty-contacts hint has been shown, so showContacts does not also show the "no
     * results" toast.
     */
    private boolean permissionWarned = false;

    /**
     * Static, so every instance of this fragment shares it. Both the server status lookup and the
     * flower binding task run on it.
     */
    private static Executor EXECUTOR = ExecutorFactory.newExecutor();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host so later async callbacks can check whether it has finished before they
        // touch views.
        this.activity = getActivity();
        contactsLoader = new ContactsSearchLoader(activity);
        flowerLoader = new ContactInfoLoader(activity);
        Bundle b = getArguments();
        if (b != null) {
            String from = b.getString("from");
            mode = b.getInt(CommonCodes.EXTRA_FROM);
            targetType = b.getInt(CommonCodes.EXTRA_FROM2);
            selectedPersons = b.getParcelableArrayList("selectedItems");
            isAddGroupMember = ADD_GROUP_MEMBER_FROM.equals(from);
            // Multi-select is the default when the argument is missing. Mode CODE_5 overrides it,
            // whatever the argument says.
            choiceMode = b.getBoolean("choiceModel", true);
            if (mode == CommonCodes.CODE_5) {
                choiceMode = false;
            }
            fromSearch = b.getBoolean("isFromSearch");
            // The "isFromSearch" value read just above is overwritten here: fromSearch ends up
            // true exactly when searchCallback is set.
            if (searchCallback == null) {
                fromSearch = false;
            } else {
                fromSearch = true;
            }
            searchKeyword = b.getString("keywords");
        }
        // Guarantees a list even without arguments, so the size() and isEmpty() calls later never
        // see null.
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<ContactPersonInfo>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle b) {
        // The search bar is inflated on its own before initViews, because initViews registers its
        // click listener and may add it as a list header.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        View v = inflater.inflate(R.layout.system_contacts, null);
        initViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle b) {
        super.onActivityCreated(b);
        // Runs after onCreateView, so loadContacts can use the progress bar and list created in
        // initViews.
        loadContacts();
        boolean isFromSearch = getActivity() instanceof SystemContactsSearchActivity;
    }

    private void initViews(View root) {
        titleBar = root.findViewById(R.id.titleBar);
        titleText = (TextView) root.findViewById(R.id.tvTitle);
        emptyHint = (TextView) root.findViewById(R.id.tv_iscontacts_have);
        contentLayout = (RelativeLayout) root.findViewById(R.id.rl_relativelayout);
        contentLayout.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.pcenter_message_SendWeChat_PhoneContacts));
        backButton = (Button) root.findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        doneButton = (Button) root.findViewById(R.id.btnRight);
        // The Done button only appears in multi-select mode. Its text and clickability are set
        // later by updateDoneButton.
        if (choiceMode) {
            doneButton.setVisibility(View.VISIBLE);
        }
        doneButton.setOnClickListener(this);
        View special = root.findViewById(R.id.btnDone);
        special.setVisibility(View.GONE);
        searchBar.setOnClickListener(this);
        personList = (ContactsPersonList) root.findViewById(R.id.listView);

        // Embedded in a search screen, the title bar and search bar are hidden. Otherwise the
        // search bar becomes the list's first header row, added before setAdapter.
        if (fromSearch) {
            titleBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.VISIBLE);
            personList.addHeaderView(searchBar);
        }

        adapter = new PersonItemAdapter(getActivity());
        adapter.setSelectMode(choiceMode);
        // The adapter gets the same list object held here, so checked states and the Done count
        // read one selection.
        adapter.setSelectedPersons(selectedPersons);
        adapter.setListMode(mode);
        adapter.setActionListener(this);
        adapter.setRelationProvider(flowerLoader);
        personList.setAdapter(adapter);
        // The list reports each checkbox change here, so the Done button count follows every
        // toggle.
        personList.setOnSelectedItemUpdateListener(new ContactsPersonList.SelectedItemUpdateListener() {
            @Override
            public void onItemsUpdated(List<ContactPersonInfo> items) {
                updateDoneButton();
            }
        });
        progressBar = root.findViewById(R.id.pbWait);
        loadImage = (ImageView) root.findViewById(R.id.ivLoad);
        loadImage.setOnClickListener(this);
        selectedLayout = (LinearLayout) root.findViewById(R.id.llSelected);
        LetterBar letterBar = (LetterBar) root.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(letterBar);

        personList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Department rows are ignored. Returning true consumes every child click, so the
                // list's default handling never runs.
                if (!(personList.getExpandableListAdapter().getChild(groupPosition, childPosition) instanceof ContactsDepartmentInfo)) {
                    if (v instanceof PersonItemView) {

                        // 如果不是选择模式
                        PersonItemView itemView = (PersonItemView) v;
                        if (!choiceMode) {
                            ContactPersonInfo selectedPerson = itemView.getPersonInfo();

                            // 记录单选的值
                            selectedPersons = new ArrayList<ContactPersonInfo>();
                            selectedPersons.add(selectedPerson);
                            // A person of type 4 opens nothing when targetType is not CODE_6, but
                            // is still recorded as the selection.
                            if (targetType == CommonCodes.CODE_6) {
                                openFlowerDialog(itemView.getPersonInfo());
                            } else {
                                if (selectedPerson.getType() != 4) {
                                    CallbackRegistry.getUserCallback().onUserClick(getContext(), selectedPerson.getUid(), null);
                                }
                            }
                        } else {
                            // In multi-select mode a tap only flips the checkbox. The list's
                            // update listener then refreshes the Done button.
                            itemView.toggleChecked();
                        }
                    }
                }
                return true;
            }
        });
        personList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ContactPersonInfo) {
                    ContactPersonInfo info = (ContactPersonInfo) item;
                    // Only entries still marked with status 2 (set by showContacts on every local
                    // contact) that have a phone number can be invited by long press.
                    if (info.getStatus() == 2 && !TextUtils.isEmpty(info.getPhone())) {
                        onPersonInvite(info);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Every exit from this method calls onClickEventExit, including the early returns below,
        // to pair with this enter call.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(searchBar)) {
            Intent intent = new Intent(getActivity(), SystemContactsSearchActivity.class);
            // When arguments exist, these keys are written into the fragment's own argument
            // bundle, which is then copied into the intent.
            Bundle b = getArguments();
            if (b == null) {
                b = new Bundle();
            }
            b.putBoolean("choiceModel", choiceMode);
            b.putParcelableArrayList("selectedItems", selectedPersons);
            b.putInt("selCount", selectedPersons.size());
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_SEARCH);
        } else if (v.equals(backButton)) {
            getActivity().onBackPressed();
        } else if (v.equals(doneButton)) {
            Intent intent;
            // Both mode branches return the selection the same way. An empty selection leaves the
            // screen open and sends no result.
            if (mode == CommonCodes.CODE_4) {
                if (selectedPersons.isEmpty()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                if (selectedPersons.isEmpty()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onBackPressed() {
        Intent i = new Intent();
        i.putParcelableArrayListExtra("selectedItems", selectedPersons);
        // Result code 11 means "selection carried back, flow not finished". onActivityResult for
        // REQUEST_SEARCH reads it to merge the selection, while RESULT_OK means the pick is final.
        getActivity().setResult(11, i);
        getActivity().finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the count and rows when the screen returns, since the selection can change
        // while another screen is on top.
        updateDoneButton();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateDoneButton() {
        // Does nothing in single-tap mode. Example: three people selected gives the Done label
        // with "(3)" in opaque blue (0xFF0099FF) and clickable; zero gives the plain label in grey
        // and not clickable.
        if (choiceMode && selectedPersons != null) {
            int selCount = selectedPersons.size();
            if (selCount > 0) {
                doneButton.setText(getString(R.string.comment_done) + "(" + selCount + ")");
                doneButton.setTextColor(0xFF0099FF);
                doneButton.setClickable(true);
            } else {
                doneButton.setText(getString(R.string.comment_done));
                doneButton.setTextColor(0xFF999999);
                doneButton.setClickable(false);
            }
        }
    }

    /**
     * 加载联系人列表
     */
    private void loadContacts() {
        // searchKeyword is null on the first load unless the "keywords" argument was given.
        // search() sets it before calling here again.
        contactsLoader.search(searchKeyword, new TaskCallbackAdapter() {

            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                // Results that arrive after the host activity has finished are dropped, before any
                // view is touched.
                if (ActivityUtils.isFinished(activity)) {
                    return;
                }
                // A result that is not a List only hides the progress bar, so the list keeps its
                // previous contents.
                if (result instanceof List) {
                    List<ContactPersonInfo> contacts = new ArrayList<ContactPersonInfo>();
                    if (contacts.size() > 0) {
                        contacts.clear();
                    }
                    List l = (List) result;
                    showContacts(l);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 开始搜索
     */
    @Override
    public void search(String txt) {
        super.search(txt);
        // The keyword is stored before reloading, so loadContacts reruns the same local query and
        // server lookup with the new filter.
        searchKeyword = txt;
        loadContacts();
    }

    @Override
    public void refresh() {
        // Ends the pick at once with RESULT_OK and the current selection.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH) {
            // The search screen returns 11 with its selection. The list is refilled in place, so
            // the same object given to the adapter holds the new selection, then rows and Done are
            // redrawn.
            if (resultCode == 11 && data != null) {
                ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(selectedItems);
                    selectedItems.clear();
                }
                personList.getExpandableListAdapter().notifyDataSetChanged();
                updateDoneButton();
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            personList.getExpandableListAdapter().notifyDataSetChanged();
        } else if (requestCode == REQUEST_FLOWER) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful flower action ends the activity only in modes CODE_4 and CODE_6; in
                // other modes the screen stays open.
                if (mode == CommonCodes.CODE_4 || mode == CommonCodes.CODE_6) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } else if (requestCode == REQUEST_EXTERNAL) {
            if (resultCode == Activity.RESULT_OK) {
                // Only successful external results are forwarded to the registered contact
                // callback.
                CallbackRegistry.getContactCallback().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPersonInvite(final ContactPersonInfo info) {
        // The invite is sent only after the user confirms. Choosing the negative button just
        // dismisses the dialog.
        new ConfirmDialog(activity).setMessage(info.getShowName() + "还没有使用学通客户端\n快邀请你的小伙伴吧")
                .setNegativeButton("取消", null).setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendInvite(info);
            }
        }).show();
    }

    public void sendInvite(final ContactPersonInfo info) {
        // Closes any open row in the list before the request starts.
        personList.closeItem();
        MsgFetchTask task = new MsgFetchTask();
        String url = ApiUrls.sendInviteMsgUrl(info.getUid(), info.getPhone(), info.getEmail());
        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                loadImage.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                // A null message only hides the progress bar with no toast. Result 1 shows the
                // server text or a default success text; any other value shows the error text or a
                // default failure text.
                TMsg tMsg = (TMsg) result;
                if (tMsg != null) {
                    String hintMsg = null;
                    if (tMsg.getResult() == 1) {
                        hintMsg = (String) tMsg.getMsg();
                        hintMsg = TextUtils.isEmpty(hintMsg) ? "发送邀请成功" : hintMsg;
                    } else {
                        hintMsg = tMsg.getErrorMsg();
                        hintMsg = TextUtils.isEmpty(hintMsg) ? "发送邀请失败" : hintMsg;
                    }
                    ToastUtils2.show(activity, hintMsg);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
        task.execute(url);
    }

    @Override
    public void onPersonFriendChanged(ContactPersonInfo info, boolean addFriend) {
        Intent intent = new Intent(getActivity(), ValidateFriendActivity.class);
        String phone = info.getPhone();
        // The account falls back to email when the phone is empty. removeFriend is the inverse of
        // addFriend, and the result arrives as REQUEST_VALIDATE_FRIEND, which redraws the list.
        intent.putExtra("account", TextUtils.isEmpty(phone) ? info.getEmail() : phone);
        intent.putExtra("name", info.getName());
        intent.putExtra("removeFriend", !addFriend);
        intent.putExtra("friendid", info.getUid());
        intent.putExtra("friendPid", info.getPuid());
        intent.putExtra("animType", -1);
        startActivityForResult(intent, REQUEST_VALIDATE_FRIEND);
    }

    /**
     * This and the following ItemActionListener callbacks have no action on this screen.
     */
    @Override
    public void onPersonFriendAction(ContactPersonInfo contactPersonInfo, boolean friendStatus) {
    }

    @Override
    public void onPersonMoreClick(ContactPersonInfo info) {
    }

    @Override
    public void onPersonSettingClick(ContactPersonInfo info) {
    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo info) {
    }

    @Override
    public void onDeptSettingClick(ContactsDepartmentInfo info) {
    }

    @Override
    public void onDeptCheckClick(DeptItemView deptItemView) {
    }

    @Override
    public void onDeptClick(ContactsDepartmentInfo info) {
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo info) {
    }

    @Override
    public void onDeptExtraClick(ContactsDepartmentInfo info) {
    }

    private void openFlowerDialog(ContactPersonInfo info) {
        Bundle b = getArguments();
        // Without arguments nothing opens. Otherwise the contact callback gets the arguments and
        // reports back through REQUEST_FLOWER.
        if (b == null) {
            return;
        }
        CallbackRegistry.getContactCallback().onContactSelected(getActivity(), this, info, b, REQUEST_FLOWER);
    }


    /**
     * 显示联系人
     *
     * @param contacts
     */
    private void showContacts(final List<ContactPersonInfo> contacts) {
        // An empty local result outside search mode shows the permission hint and sets
        // permissionWarned, which suppresses the "no results" toast in the else branch below.
        if (!fromSearch && contacts.isEmpty()) {
            showEmptyHint("请检查是否开启手机通讯录访问权限?");
            permissionWarned = true;
        }
        String url = ApiUrls.getUserStatusUrl(1);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (contacts != null && !contacts.isEmpty()) {
            personList.setVisibility(View.VISIBLE);
            JSONArray phones = new JSONArray();
            for (ContactPersonInfo contact : contacts) {
                // Every local contact starts as status 2. Only entries later replaced by server
                // records carry another status.
                contact.setStatus(2);
                try {
                    if (!TextUtils.isEmpty(contact.getPhone())) {
                        // Numbers are sent as longs. Example: "13800000000" is added, while a
                        // number with spaces or a plus sign throws NumberFormatException and is
                        // left out of the query, but the contact stays in the list.
                        phones.put(Long.parseLong(contact.getPhone()));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // If no contact has a usable number, the local contacts are shown as unregistered and
            // no server query is made.
            if (phones.length() == 0) {
                personList.setListPerson(contacts);
                return;
            }
            // The query body is one JSON array of numbers, e.g. phones=[13800000000,13900000000].
            params.add(new BasicNameValuePair("phones", phones.toString()));
            new ListLoadTask<ContactPersonInfo>(activity, url, params, ContactPersonInfo.class, new TaskCallbackAdapter() {

                @SuppressWarnings("unchecked")
                @Override
                public void onPostExecute(Object result) {
                    TMsgList<ContactPersonInfo> persons = (TMsgList<ContactPersonInfo>) result;
                    List<ContactPersonInfo> psn = persons.getMsg();
                    List<ContactPersonInfo> updatePersons = new ArrayList<ContactPersonInfo>();
                    // A result other than 1 or a null message leaves every local contact
                    // unchanged. updatePersons stays empty, so loadPersonInfo does nothing.
                    if (persons.getResult() == 1 && psn != null) {
                        for (ContactPersonInfo p : psn) {
                            // Each server record replaces the first local contact with the same
                            // phone string, at the same index, keeping that contact's name as its
                            // description. Example: local [A 111, B 222] and server record P 222
                            // give [A, P], with P described by B's name.
                            for (int i = 0; i < contacts.size(); i++) {
                                ContactPersonInfo cpi = contacts.get(i);
                                if (!TextUtils.isEmpty(cpi.getPhone())
                                        && TextUtils.equals(cpi.getPhone(), p.getPhone())) {
                                    p.setShowDesc(cpi.getName());
                                    contacts.remove(i);
                                    contacts.add(i, p);
                                    updatePersons.add(p);
                                    // Only the first matching contact is replaced, so a second
                                    // local entry with the same number stays a local entry.
                                    break;
                                }
                            }
                        }
                    }
                    // The list is shown only after merging, so the rows appear with server records
                    // already in place.
                    personList.setListPerson(contacts);
                    loadPersonInfo(updatePersons);
                }
            }).executeOnExecutor(EXECUTOR);
        } else {
            if (!permissionWarned) {
                ToastUtils2.show(activity, "抱歉，没找到相应的结果");
            }
            personList.setVisibility(View.GONE);
        }
    }

    private void showEmptyHint(String reason) {
        // Hides the list area and search bar and shows the empty text view. The reason argument is
        // not displayed.
        contentLayout.setVisibility(View.GONE);
        emptyHint.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
    }

    /**
     * 加载联系人的花朵数据和信息
     *
     * @param persons
     */
    private void loadPersonInfo(List<ContactPersonInfo> persons) {
        // Starts two independent requests for the same people: flower counts through
        // FriendFlowerLoader, and attention state through flowerLoader, which the adapter also
        // reads as its relation provider.
        if (persons != null && !persons.isEmpty()) {
            final List<FriendFlowerData> flowers = new ArrayList<>();
            FriendFlowerLoader cdl = new FriendFlowerLoader(activity);
            cdl.setUidsFromContacts(persons);
            cdl.loadFlowers(new TaskCallbackAdapter() {

                @Override
                public void onUpdateProgress(Object result) {
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    // Stops silently if the activity has finished or if the result, its data, or
                    // its list is null, so no flower data is bound.
                    if (ActivityUtils.isFinished(getActivity())
                            || null == result) {
                        return;
                    }
                    TDataList<FriendFlowerData> t = (TDataList<FriendFlowerData>) result;
                    if (t.getData() == null) {
                        return;
                    }
                    TList<FriendFlowerData> l = t.getData();
                    if (l.getList() == null) {
                        return;
                    }
                    flowers.addAll(l.getList());
                    attachFlowerData(flowers);
                }
            });
            flowerLoader.checkAttention(persons, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    // Redraws rows so the adapter picks up the attention state that flowerLoader
                    // now holds.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 与花朵信息匹配
     *
     * @param flowers
     */
    private void attachFlowerData(final List<FriendFlowerData> flowers) {
        // Binds against the list currently shown, which after showContacts holds the merged server
        // records, not only the people passed to loadPersonInfo.
        final List<ContactPersonInfo> persons = personList.getList_person();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (persons != null) {
                    try {
                        for (ContactPersonInfo p : persons) {
                            // People who already have flower data are skipped, so a later call
                            // binds only the rest.
                            if (p.getUserFlowerData() != null) {
                                continue;
                            }
                            bindFlowerData(p, flowers);
                        }
                    } catch (ConcurrentModificationException e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after the background loop, so the list redraw happens on
                // the UI thread.
                personList.refreshList();
            }
        };
        task.executeOnExecutor(EXECUTOR);
    }

    /**
     * 绑定花朵数据
     *
     * @param person
     * @param flowers
     * @throws ConcurrentModificationException
     */
    private void bindFlowerData(ContactPersonInfo person, List<FriendFlowerData> flowers) throws ConcurrentModificationException {
        // The first flower whose non-empty uid equals the person's uid sets the count. A person
        // with no match is left unchanged.
        for (FriendFlowerData flower : flowers) {
            if (!TextUtils.isEmpty(flower.getUid()) && flower.getUid().equals(person.getUid())) {
                person.setUserFlowerData(flower.getCount());
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the loader before the base class tears down, since attention checks use it.
        flowerLoader.release();
        super.onDestroy();
    }
}
