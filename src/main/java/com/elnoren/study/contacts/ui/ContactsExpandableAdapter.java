/*
 * Feeds an Android ExpandableListView for a contacts screen. The list holds up to two header
 * groups, a department list and a single extra person, followed by person groups. Group positions
 * below headerCount map into headerItems and later positions map into personGroups. getChildView
 * builds a DeptItemView or a PersonItemView depending on the child's runtime type. Mode fields
 * such as listMode, sourceType, roleType, selectMode, listStatus, viewType, readOnly and
 * deleteMode decide which buttons, counts and check boxes each row shows, and row taps go to an
 * ItemActionListener. Selection lives in lists the caller hands in, and rebuildHeaders must run
 * whenever the departments or the extra person change.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ContactsUtil;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.elnoren.util.ClickUtils;
import com.gartetor.AppConfig;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lists passed to the setters are stored as given, not copied, so checks made in rows change
 * the caller's own lists. Only setDepartments and setExtraPerson refresh any bookkeeping, and they
 * only rebuild the headers; the view still needs notifyDataSetChanged to redraw.
 */
public class ContactsExpandableAdapter extends BaseExpandableListAdapter {
    
    /**
     * Compared against CommonCodes values: CODE_7 and CODE_10 turn off department checking, CODE_8
     * hides department counts, CODE_5 cuts down department actions and hides person options, and
     * CODE_11 hides the person friend button.
     */
    protected int listMode;
    /**
     * When true, person rows show a check box instead of their action layout, and department rows
     * hide their chat buttons. For department rows, listStatus 11 has the same effect.
     */
    protected boolean selectMode;
    /**
     * Only turns off the department check box; person rows follow selectMode alone.
     */
    private boolean selectDisabled = false;
    /**
     * The value 5 hides person check boxes and lets positionStates decide whether department
     * counts show.
     */
    private int viewType = 0;
    protected Context context;
    /**
     * When set, friend relations come from this loader, keyed by puid. When null, they come from
     * contactDataManager, keyed by uid.
     */
    protected ContactInfoLoader relationProvider;
    protected ContactManager contactDataManager;
    
    /**
     * Maps a child position to a state. Only the value 1 is read, and only when viewType is 5. The
     * map may be null.
     */
    private Map<Integer, Integer> positionStates;

    /**
     * Number of filled headerItems slots, from 0 to 2; group positions below this number are
     * headers.
     */
    private int headerCount = 0;
    private List<ContactsDepartmentInfo> departments;
    /**
     * Must be non-null before the list asks for counts, because getGroupCount calls size() on it.
     */
    private ArrayList<ContactPersonGroup> personGroups;
    /**
     * Two slots, filled in order by rebuildHeaders. Headers are told apart by an identity
     * comparison with the departments field, so a slot index alone does not say which header it
     * holds.
     */
    private Object[] headerItems = new Object[2];
    private ContactPersonInfo extraPerson;

    /**
     * Persons chosen as full selections. Rows draw their check state by matching puid here, while
     * the check listener, selectAll and deselectAll match on uid.
     */
    protected ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    protected ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    /**
     * Departments drawn with the mr_checked drawable. isAllSelected, selectAll and deselectAll
     * work on this list, not on selectedDepts.
     */
    private ArrayList<ContactsDepartmentInfo> partialDepts = new ArrayList<>();
    protected String currentUid;
    /**
     * Set in rebuildHeaders only while departments is non-empty, from whether person groups
     * existed at that moment. It gates the department header container and the label handling of
     * the first person group.
     */
    private boolean hasSelectableGroups = false;
    protected int sourceType;
    
    private boolean showDeptGroupHeader = true;
    private boolean showPersonGroupHeader = true;

    private boolean deleteMode = false;

    /**
     * Public and shared by every row. bindPersonView recomputes it only when ownerId matches the
     * current uid; otherwise it keeps its last value.
     */
    public boolean canAddFriend = false;
    /**
     * Compared as a decimal string with currentUid and with person uids.
     */
    private int ownerId = 0;
    
    /**
     * Takes the ContactManager singleton, which supplies friend status whenever no
     * relationProvider is set.
     */
    public ContactsExpandableAdapter(Context context) {
        super();
        this.context = context;
        contactDataManager = ContactManager.getInstance(context);
        // If getUid throws NumberFormatException, the exception is swallowed and currentUid keeps
        // its default null.
        try {
            currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
        } catch (NumberFormatException ignore) {
        }
    }
    public int filterType;
    /**
     * roleType 2 selects the role-based department buttons and binds the one-key chat button to
     * onDeptExtraClick.
     */
    public int roleType;
    public int listType;
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }
    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }
    public void setListType(int listType) {
        this.listType = listType;
    }
    public void setExtraPerson(ContactPersonInfo extraPerson) {
        this.extraPerson = extraPerson;
        // Rebuilds headers so that headerCount already includes the new person the next time the
        // list asks; passing null removes that header.
        rebuildHeaders();
    }
    /**
     * When true, person rows lose the delete option, and the role-based department layout drops
     * its second button.
     */
    public boolean readOnly=false;
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
    public void setRelationProvider(ContactInfoLoader relationProvider) {
        this.relationProvider = relationProvider;
    }
    public void setShowDeptGroupHeader(boolean showDeptGroupHeader) {
        this.showDeptGroupHeader = showDeptGroupHeader;
    }
    public void setShowPersonGroupHeader(boolean showPersonGroupHeader) {
        this.showPersonGroupHeader = showPersonGroupHeader;
    }
    
    /**
     * Passing null or an empty list drops the department header. hasSelectableGroups is computed
     * here from the current personGroups, so set the person groups first.
     */
    public void setDepartments(List<ContactsDepartmentInfo> departments) {
        this.departments = departments;
        rebuildHeaders();
    }
    
    public Map<Integer, Integer> getPositionStates() {
		return positionStates;
	}
    /**
     * Kept by reference, so changes the caller makes later show on the next redraw.
     */
    public void setPositionStates(Map<Integer, Integer> positionStates) {
		this.positionStates = positionStates;
	}


	public List<ContactsDepartmentInfo> getDepartments() {
        return departments;
    }

    /**
     * Does not rebuild headers. hasSelectableGroups is refreshed only by the next setDepartments,
     * setExtraPerson or notifyDataSetChanged.
     */
    public void setPersonGroups(ArrayList<ContactPersonGroup> personGroups) {
        this.personGroups = personGroups;
    }
    
    public ArrayList<ContactPersonGroup> getPersonGroups() {
        return personGroups;
    }

    // Header groups: the department list and the extra person come before the person groups
    private void rebuildHeaders() {
        // Both slots are cleared first, so a header that has gone, such as a department list that
        // is now empty, leaves no old reference for getGroup to return.
        headerCount = 0;
        for (int i = 0; i < headerItems.length; i++) {
            headerItems[i] = null;
        }
        // Example: three departments plus an extra person give headerCount 2, with the departments
        // in slot 0 and the person in slot 1. An extra person with no departments lands in slot 0.
        if (departments != null && !departments.isEmpty()) {
            headerItems[headerCount++] = departments;
            // Only written inside this branch; when departments is empty, the previous value
            // stays.
            hasSelectableGroups = personGroups != null && !personGroups.isEmpty();
        }
        if (extraPerson != null) {
            headerItems[headerCount++] = extraPerson;
        }
    }
    public int getHeaderCount() {
        return headerCount;
    }
    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
    /**
     * 11 is the only value read, and department rows treat it like select mode.
     */
    public void setListStatus(int listStatus) {
        this.listStatus = listStatus;
    }
    /**
     * When true, person rows always take the canDel option path in bindPersonView and never the
     * canAddFriend path.
     */
    public void setRestrictAddFriend(boolean restrictAddFriend) {
        this.restrictAddFriend = restrictAddFriend;
    }
    public void setDisplayFlags(int displayFlags) {
        this.displayFlags = displayFlags;
    }
    public void setSelectDisabled(boolean selectDisabled) {
        this.selectDisabled = selectDisabled;
    }
    
    public void setListMode(int listMode) {
        this.listMode = listMode;
    }
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }
    /**
     * Example: 2 headers and 5 person groups give 7 groups. Positions 0 and 1 are headers, and
     * positions 2 to 6 map to person groups 0 to 4.
     */
    @Override
    public int getGroupCount() {
        return personGroups.size() + headerCount;
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition < headerCount) {
            // The departments header has one child per department. Any other header is the extra
            // person, shown as a single child.
            Object headerItem = headerItems[groupPosition];
            if (headerItem == departments) {
                return departments.size();
            } else {
                return 1;
            }
        } else {
            // Subtracting headerCount turns the group position into a personGroups index. For any
            // position below getGroupCount, that index is already under size(), so the modulo
            // leaves it unchanged: position 6 with 2 headers and 5 groups gives 4 % 5 = 4. With no
            // person groups the list never asks for these positions, because getGroupCount then
            // equals headerCount.
            int position = (groupPosition - headerCount) % personGroups.size();
            return personGroups.get(position).getPersonList().size();
        }
    }
    @Override
    public Object getGroup(int groupPosition) {
        // Returns either the departments list, the extra person or a ContactPersonGroup; callers
        // must check the type before casting.
        if (groupPosition < headerCount) {
            return headerItems[groupPosition];
        } else {
            int position = (groupPosition - headerCount) % personGroups.size();
            return personGroups.get(position);
        }
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < headerCount) {
            Object headerItem = headerItems[groupPosition];
            if (headerItem == departments) {
                // The modulo keeps any childPosition inside the list; for example, child 4 of 3
                // departments maps to index 1.
                return departments.get(childPosition % departments.size());
            } else {
                // The extra person header has exactly one child, so childPosition plays no part.
                return extraPerson;
            }
        } else {
            int position = (groupPosition - headerCount) % personGroups.size();
            return personGroups.get(position).getPersonList().get(childPosition);
        }
    }
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: the same item gets a
        // new id when headers are added or removed.
        return groupPosition;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs group and child into one number; group 2, child 5 gives 2005. Ids stay distinct
        // only while every group has fewer than 1000 children.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts clicks.
        return true;
    }

    /**
     * Becomes true when the first department row is bound and is not reset afterwards. Every
     * person row bound later receives it through setPersonInfo.
     */
    private boolean deptInfoBound = false;
    /**
     * Each call inflates a fresh layout; convertView is not reused for group rows.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        if (groupPosition < headerCount) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dept_group, null);
            View container = view.findViewById(R.id.itemContainer);
            // Header containers start hidden and are shown only in the cases tested below.
            container.setVisibility(View.GONE);
            if(sourceType==CommonCodes.CODE_20) {
            	TextView tv_label = (TextView) ViewFinder.findView(view, R.id.tv_label);
            }
            // The department header shows only when its flag is on, departments exist, and person
            // groups also existed at the last header rebuild.
            if (showDeptGroupHeader && hasSelectableGroups && headerItems[groupPosition] == departments) {
                container.setVisibility(View.VISIBLE);
            } else if (showPersonGroupHeader && hasSelectableGroups && headerItems[groupPosition] == personGroups) {
                container.setVisibility(View.VISIBLE);
            }
            return view;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_group, null);
            View container = view.findViewById(R.id.itemContainer);
            container.setVisibility(View.VISIBLE);
            TextView mTvName = (TextView) view.findViewById(R.id.tv_label);
            View lyT = view.findViewById(R.id.v_line);
            ContactPersonGroup contactPersonGroup = (ContactPersonGroup) getGroup(groupPosition);
            // A group whose person list is empty but non-null starts hidden; a null list leaves it
            // visible at this step.
            if (contactPersonGroup.getPersonList() != null && contactPersonGroup.getPersonList().size() == 0) {
                container.setVisibility(View.GONE);
            }else{
                container.setVisibility(View.VISIBLE);
            }
            mTvName.setText(contactPersonGroup.getHeadPinyin());
            View mLyName = view.findViewById(R.id.ll_label0);
            // Applies to the first person group right after the headers, and only when
            // hasSelectableGroups and showPersonGroupHeader both hold. Its ll_label0 is hidden,
            // and an empty pinyin also hides the label text and the divider.
            if (hasSelectableGroups && showPersonGroupHeader && groupPosition == headerCount) {
                mLyName.setVisibility(View.GONE);
                if(StringUtils.isEmpty(contactPersonGroup.getHeadPinyin())){
                    mTvName.setVisibility(View.GONE);
                    lyT.setVisibility(View.GONE);
                }
            }else {
                // Any other group with an empty head pinyin is hidden entirely, even if it has
                // persons. Otherwise only ll_label0 is hidden and the pinyin label stays.
                if (StringUtils.isEmpty(contactPersonGroup.getHeadPinyin())) {
					container.setVisibility(View.GONE);
				} else {
					mLyName.setVisibility(View.GONE);
				}
            }
            return view;
        }
        
    }
    /**
     * The child's runtime type picks the row: a ContactsDepartmentInfo gives a department row, and
     * anything else is cast to ContactPersonInfo.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        Object object = getChild(groupPosition, childPosition);
        if (object instanceof ContactsDepartmentInfo) {
            final ContactsDepartmentInfo deptInfo = (ContactsDepartmentInfo) object;
            DeptItemView deptItemView = null;
            // convertView is reused only when it is already a DeptItemView. Person rows may be
            // recycled into this slot, and the type check keeps the cast from failing.
            if (convertView == null || !(convertView instanceof DeptItemView)) {
                deptItemView = (DeptItemView)LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_dept, null);
            } else {
                deptItemView = (DeptItemView)convertView;
            }
            // Final copy for the left-area listener below, which passes the row view itself to
            // onDeptCheckClick.
            final DeptItemView deptView = deptItemView;
            deptItemView.setDepartmentInfo(deptInfo);
            if(deptInfo!=null){
                deptInfoBound = true;
            }
            if (isLastChild) {
                deptItemView.lastDivider.setVisibility(View.VISIBLE);
            } else {
                deptItemView.lastDivider.setVisibility(View.VISIBLE);
            }
             // Level-1 departments get the chat and unread handling. Visibility set here is only a
             // first pass: the viewType 5, CODE_8 and select-state steps further down may change
             // countText again.
             if (deptInfo.getLevel() == 1) {
                if (roleType == 2 && sourceType==CommonCodes.CODE_20) {
                    // In select mode or listStatus 11, a count with cleared text takes the place
                    // of both one-key buttons.
                    if (selectMode || listStatus == 11) {
                        deptItemView.oneKeyChatButton.setVisibility(View.GONE);
                        deptItemView.oneKeyXButton.setVisibility(View.GONE);
                        deptItemView.countText.setText("");
                        deptItemView.countText.setVisibility(View.VISIBLE);
                    } else {
                        // The chat button follows the app-wide AppConfig.chatEnabled flag.
                        if(AppConfig.chatEnabled) {
                        	deptItemView.oneKeyChatButton.setVisibility(View.VISIBLE);
                        }else {
                        	deptItemView.oneKeyChatButton.setVisibility(View.GONE);
                        }
                        deptItemView.oneKeyXButton.setVisibility(View.GONE);
                        deptItemView.countText.setText("");
                        deptItemView.countText.setVisibility(View.GONE);
                        // The chat unread tag shows only for a positive unread count with chat
                        // enabled; a count of 0 or less hides it.
                        if (deptInfo.getChatUnreadCount() > 0) {
                        	if(AppConfig.chatEnabled) {
                        		deptItemView.unreadQlTag.setVisibility(View.VISIBLE);
                            }else {
                            	deptItemView.unreadQlTag.setVisibility(View.GONE);
                            }
                            
                        } else {
                            deptItemView.unreadQlTag.setVisibility(View.GONE);
                        }
                        if (deptInfo.getGroupUnreadCount() > 0) {
                            deptItemView.unreadXzTag.setVisibility(View.GONE);
                        } else {
                            deptItemView.unreadXzTag.setVisibility(View.GONE);
                        }
                    }
                   

                } else {
                    // Outside the role-2, CODE_20 case, select mode hides both unread tags and the
                    // chat button and shows the count.
                    if (selectMode || listStatus == 11) {
                        deptItemView.unreadQlTag.setVisibility(View.GONE);
                        deptItemView.unreadXzTag.setVisibility(View.GONE);
                        deptItemView.oneKeyChatButton.setVisibility(View.GONE);
                        deptItemView.countText.setVisibility(View.VISIBLE);
                    } else {
                    	if(AppConfig.chatEnabled) {
                        	deptItemView.oneKeyChatButton.setVisibility(View.VISIBLE);
                        }else {
                        	deptItemView.oneKeyChatButton.setVisibility(View.GONE);
                        }
                        deptItemView.oneKeyXButton.setVisibility(View.GONE);
                        deptItemView.countText.setText("");
                        deptItemView.countText.setVisibility(View.GONE);
                    }
                   

                }
            }else{
                // For CODE_20 sources, rows below level 1 always show the count and hide chat,
                // whatever selectMode is.
                if (sourceType == CommonCodes.CODE_20) {
                    deptItemView.unreadQlTag.setVisibility(View.GONE);
                    deptItemView.unreadXzTag.setVisibility(View.GONE);
                    deptItemView.oneKeyChatButton.setVisibility(View.GONE);
                    deptItemView.countText.setVisibility(View.VISIBLE);

                } else {
                    if (selectMode || listStatus == 11) {
                        deptItemView.unreadQlTag.setVisibility(View.GONE);
                        deptItemView.unreadXzTag.setVisibility(View.GONE);
                        deptItemView.oneKeyChatButton.setVisibility(View.GONE);
                        deptItemView.countText.setVisibility(View.VISIBLE);
                    } else {
                    	if(AppConfig.chatEnabled) {
                        	deptItemView.oneKeyChatButton.setVisibility(View.VISIBLE);
                        }else {
                        	deptItemView.oneKeyChatButton.setVisibility(View.GONE);
                        }
                        deptItemView.oneKeyXButton.setVisibility(View.GONE);
                        deptItemView.countText.setText("");
                        deptItemView.countText.setVisibility(View.GONE);
                    }
                    
                }
            }
            if(viewType==5){
                // positionStates is keyed by child position. A child with no entry is treated
                // as not being in state 1.
                if(getPositionStates()!=null&&Integer.valueOf(1).equals(getPositionStates().get(childPosition))){
                    // Both branches clear the count text; only its visibility depends on the
                    // stored state.
                    deptItemView.countText.setText("");
                    deptItemView.countText.setVisibility(View.GONE);
                }else{
                    deptItemView.countText.setText("");
                    deptItemView.countText.setVisibility(View.VISIBLE);
                }
            }
            // Listeners are rebound on every bind, because a recycled view still holds the
            // listeners for the department it showed before.
            bindDeptActions(deptItemView, deptInfo);
            // In select mode, tapping the left area reports the row view to onDeptCheckClick.
            // Outside select mode, any listener already on a recycled view is left in place.
            if (selectMode && listMode != CommonCodes.CODE_7 && listMode != CommonCodes.CODE_10) {
                deptItemView.leftArea.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (actionListener != null) {
                            actionListener.onDeptCheckClick(deptView);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            // CODE_8 hides the count after every earlier branch that may have shown it.
            if (listMode == CommonCodes.CODE_8) {
                deptItemView.countText.setVisibility(View.GONE);
            }
            // The layoutActionButtons calls run in order and the last one wins: first canDel or
            // custom, then CODE_5, then deleteMode. Example: a deletable department outside select
            // mode gets (true, true, true) with the Delete label. With listMode CODE_5 it ends as
            // (false, false, true), and with deleteMode as (true, true, false).
            if (deptInfo.isCanDel()) {
                if (selectMode || listStatus == 11) {
                    deptItemView.layoutActionButtons(false, false, false);
                } else {
                     deptItemView.layoutActionButtons(true, true, true);
                    deptItemView.deleteButton.setText(R.string.common_delete);
                }
            } else {
                // A custom department that cannot be deleted gets the Quit label and the (false,
                // true, true) layout in every mode.
                if (deptInfo.getCustom() == 1) {
                    deptItemView.layoutActionButtons(false, true, true);
                    deptItemView.deleteButton.setText(R.string.grouplist_Quit);
                } else {
                    if (selectMode || listStatus == 11) {
                        deptItemView.layoutActionButtons(false, false, false);
                    }else{
                        deptItemView.layoutActionButtons(false, false, true);
                    }

                }
            }
            if(listMode == CommonCodes.CODE_5){
                deptItemView.layoutActionButtons(false, false, true);
            }
            if (deleteMode) {
                
                deptItemView.layoutActionButtons(true, true, false);
                deptItemView.deleteButton.setText(R.string.common_delete);

            }
            
            // The role-based layout applies only to roleType 2 with sourceType CODE_20, and it
            // sets the group button label when the department config has a circle id.
            if (roleType == 2 && sourceType==CommonCodes.CODE_20) {
                if(deptInfo.getDeptConfig()!=null&&!TextUtils.isEmpty(deptInfo.getDeptConfig().getCircleid())){
                    //存在班级讨论组
                    deptItemView.groupButton.setText("小组");
                }
                // The creator check compares with the row view's currentUserId, not with this
                // adapter's currentUid. The creator gets the first button, readOnly removes the
                // second, and select mode or listStatus 11 removes all three.
                if (deptInfo.getCustom() == 1 && deptInfo.getCreatorid() == deptView.currentUserId) {
                    if (selectMode || listStatus == 11) {
                        deptItemView.layoutActionButtonsByRole(false, false, false,1);
                    } else {
                    	if(readOnly) {
                    		deptItemView.layoutActionButtonsByRole(true, false, false,1);
                    	}else {
                    		deptItemView.layoutActionButtonsByRole(true, true, false,1);
                        }
                    }

                } else {
                	if(readOnly) {
                		deptItemView.layoutActionButtonsByRole(false, false, false,1);
                	}else {
                		deptItemView.layoutActionButtonsByRole(false, true, false,1);
                    }
                }
            } else {
                // For other roles outside CODE_20, all role buttons are hidden. Other roles within
                // CODE_20 keep whatever the view had.
                if (sourceType != CommonCodes.CODE_20) {
                    deptItemView.layoutActionButtonsByRole(false, false, false,1);
                }
            }
            // 多选
            
            if (selectMode && !selectDisabled && listMode != CommonCodes.CODE_7 && listMode != CommonCodes.CODE_10) {
                // Check state has a priority order. A partialDepts match shows the mr_checked
                // drawable without touching the checked flag, a selectedDepts match shows the box
                // checked, and anything else is unchecked. A department in both lists is drawn as
                // the partialDepts case.
                deptItemView.setSelect(true);
                if (isDeptSelected(deptInfo.getId(), 1)) {
                    deptItemView.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
                } else if (isDeptSelected(deptInfo.getId(), 0)) {
                    deptItemView.setChecked(true);
                    deptItemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                } else {
                    deptItemView.setChecked(false);
                    deptItemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                }
                
            }  else {
                // Outside select mode, when selectDisabled is set, or in listMode CODE_7 or
                // CODE_10, setSelect(false) removes checking from the row.
                deptItemView.setSelect(false);
            }
            
            return deptItemView;
        } else {
            ContactPersonInfo personInfo = (ContactPersonInfo) object;
            return bindPersonView(personInfo, convertView);
        }
    }
    
    
    /**
     * Binds one person row; subclasses may override it. convertView is reused only when it is a
     * PersonItemView. The steps run in order: option buttons, action listeners, friend relation,
     * friend button, check listener, then person info and check state, so later steps can override
     * earlier visibility.
     */
    protected View bindPersonView (final ContactPersonInfo personInfo, View convertView)
    { 
        PersonItemView personItemView = null;
        if (convertView == null || !(convertView instanceof PersonItemView)) {
            personItemView = (PersonItemView) LayoutInflater.from(context).inflate(R.layout.item_person, null);
        } else {
            personItemView = (PersonItemView)convertView;
        }
        // Example: ownerId 42 and currentUid "42" make canAddFriend true for every person except
        // the one whose uid is "42".
        if ((ownerId + "").equals(currentUid)) {
            canAddFriend = true;
            if ((ownerId + "").equals(personInfo.getUid())) {
                canAddFriend = false;
            }
        }
        
        // The canAddFriend path runs only when restrictAddFriend is false, readOnly is true and
        // sourceType is CODE_20. In every other case the second option follows canDel, forced to
        // false when readOnly.
        if(restrictAddFriend || !readOnly || sourceType!=CommonCodes.CODE_20) {
            personItemView.setOptionButtons(false, readOnly ? false : personInfo.isCanDel());
        }else {
            personItemView.setOptionButtons(false, canAddFriend);
        }
        
        bindPersonActions(personItemView, personInfo);

        int relation;
        // Relation codes used below: 2 and 3 count as friends, 1 shows the request tag in
        // bindPersonButtons, and any other value means not a friend. Without a loader, only 0, 2
        // or 3 can result: friendStatus 1 maps to 2, 2 maps to 3, and anything else maps to 0.
        if (relationProvider != null) {
            relation = relationProvider.getStateByPuid(personInfo.getPuid());
        } else {
            int friendStatus = contactDataManager.getFriendStatus(personInfo.getUid());
            if (friendStatus == 1) {
            relation = 2;
            } else if (friendStatus == 2) {
                relation = 3;
            } else {
                relation = 0;
            }
        }
        boolean isFriend = relation == 2
                || relation == 3;
        // There is no friend action in listMode CODE_11, in select mode, or on the current user's
        // own row; currentUid must be non-null at this point.
        if (listMode == CommonCodes.CODE_11 || selectMode || currentUid.equals(personInfo.getUid())) {
            personItemView.friendButton.setVisibility(View.GONE);
            personItemView.friendArea.setVisibility(View.GONE);
        }else{
            personItemView.friendButton.setVisibility(View.VISIBLE);
            personItemView.friendArea.setVisibility(View.VISIBLE);
            // Status 2 rows get an invite button instead of friend actions, and only when the
            // person has a phone number or an email.
            if(personInfo.getStatus()==2){
                if (StringUtils.isEmpty(personInfo.getPhone()) && StringUtils.isEmpty(personInfo.getEmail())) {
                    personItemView.friendButton.setVisibility(View.GONE);
                    personItemView.friendArea.setVisibility(View.GONE);
                } else {
                    personItemView.friendButton.setBackgroundResource(R.drawable.blue_btn_border_5);
                    personItemView.friendButton.setTextColor(context.getResources().getColor(R.color.normal_blue));
                    personItemView.friendButton.setText(context.getString(R.string.pcenter_message_addfirend_invite));
                    personItemView.friendButton.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            // A click that ClickUtils.isFastClick(500L) flags is dropped.
                            // onClickEventExit is still called before returning, so every enter
                            // stays paired with an exit.
                            if(ClickUtils.isFastClick(500L)) {
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            if (actionListener != null) {
                                actionListener.onPersonInvite(personInfo);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    // Unlike the button, the area listener has no fast-click guard.
                    personItemView.friendArea.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (actionListener != null) {
                                actionListener.onPersonInvite(personInfo);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }else {
                bindPersonButtons(personItemView, personInfo, relation); 
            }
            // CODE_5 hides the options and the friend controls after all of the steps above.
            if (listMode == CommonCodes.CODE_5) {
                personItemView.setOptionButtons(false,false);
                personItemView.friendButton.setVisibility(View.GONE);
                personItemView.friendArea.setVisibility(View.GONE);

            }
        }
        
        // Set again on every bind. It ignores null persons, persons with empty uids and a null
        // selection list.
        personItemView.setPersonItemListener(new PersonItemView.OnPersonCheckListener() {
            
            @Override
            public void onPersonChecked(ContactPersonInfo contactPersonInfo, boolean isCheck) {
                if (contactPersonInfo == null) return;
                if (StringUtils.isEmpty(contactPersonInfo.getUid())) return;
                if (selectedPersons == null) return;
                // Unchecking removes only the first entry with the same uid and then stops.
                if (!isCheck) {
                    String uid = "";
                    for (int i = 0; i < selectedPersons.size(); i++) {
                        uid = selectedPersons.get(i).getUid();
                        if (contactPersonInfo.getUid().equals(uid)) {
                            selectedPersons.remove(i);
                            break;
                        }
                    }
                } else {
						// Checking inserts at index 0 without looking for an existing entry, so
						// the newest choice comes first.
						selectedPersons.add(0, contactPersonInfo);
                }
                
                // The listener receives the adapter's own list, not a copy.
                if (selectionListener != null) {
                    selectionListener.onSelectedPersonsChanged(selectedPersons);
                }
            }
        });

        // setSelect runs before the viewType 5 step, so hiding the check box wins.
        personItemView.setSelect(selectMode);
        if(viewType==5){
            personItemView.checkBox.setVisibility(View.GONE);
        }
        // isFriend is passed as 1 or 0.
        personItemView.setPersonInfo(personInfo, isFriend ? 1 : 0, ownerId, deptInfoBound);
        personItemView.setHighlighted(false);
        if (selectMode) { 
            personItemView.checkLayout.setVisibility(View.VISIBLE);
            personItemView.actionLayout.setVisibility(View.GONE);
            // Same priority as department rows: a checkedPersons match shows mr_checked without
            // changing the checked flag, a selectedPersons match shows checked, and anything else
            // is unchecked. Both lookups match on puid.
            if (isPersonSelected(personInfo.getPuid(), 1)) {
                personItemView.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else if (isPersonSelected(personInfo.getPuid(), 0)) {
                personItemView.checkBox.setChecked(true);
                
                personItemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
            } else {
                personItemView.checkBox.setChecked(false);
                personItemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
            }
            
        }  else {
            personItemView.checkLayout.setVisibility(View.GONE);
            personItemView.actionLayout.setVisibility(View.VISIBLE);
        }
        return personItemView;
    }
    
    /**
     * Subclasses may override this. For relation 2 or 3 it shows a gray "added" label, and clicks
     * report shouldBeFriend false. For any other value it shows a blue Add Friend label, and
     * clicks report true.
     */
    protected void bindPersonButtons(PersonItemView personItemView, final ContactPersonInfo personInfo, int relation) {
        if (relation == 2
                || relation == 3) {
            // Relations 2 and 3 differ only in their label text.
            if (relation == 2) {
                personItemView.friendButton.setText(context.getString(R.string.pcenter_message_addfirend_Added));
            }else {
                personItemView.friendButton.setText(R.string.persioninfo_added_friend);
            }
            
            personItemView.friendButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Fast clicks are dropped only on this path; the add path below has no guard.
                    if(ClickUtils.isFastClick(500L)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (actionListener != null) {
                            actionListener.onPersonFriendChanged(personInfo, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            personItemView.friendArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if(ClickUtils.isFastClick(500L)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (actionListener != null) {
                            actionListener.onPersonFriendChanged(personInfo, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            personItemView.friendButton.setBackgroundResource(R.drawable.gray_btn_border_5);
            personItemView.friendButton.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            personItemView.friendButton.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            personItemView.friendButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (actionListener != null) {
                            actionListener.onPersonFriendChanged(personInfo, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            personItemView.friendArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (actionListener != null) {
                            actionListener.onPersonFriendChanged(personInfo, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            personItemView.friendButton.setBackgroundResource(R.drawable.blue_btn_border_5);
            personItemView.friendButton.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }
        // The request tag shows only for relation 1, which only a ContactInfoLoader can return.
        if (relation == 1) {
            personItemView.requestTag.setVisibility(View.VISIBLE);
        }else {
            personItemView.requestTag.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebound on each bind so that a recycled row reports its current person.
     */
    private void bindPersonActions(PersonItemView personItemView, final ContactPersonInfo personInfo) {
        personItemView.inviteButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onPersonInvite(personInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        personItemView.moreButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onPersonMoreClick(personInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
    
    /**
     * Each listener captures this deptInfo, so rebinding is what makes a recycled row report the
     * right department. Edit goes to onDeptClick, delete to onDeptDelete, the chat group button to
     * onDeptMoreClick, and both the group and one-key-X buttons to onDeptSettingClick.
     */
    private void bindDeptActions(DeptItemView deptItemView, final ContactsDepartmentInfo deptInfo) {
        
        deptItemView.editButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onDeptClick(deptInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        
        deptItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onDeptDelete(deptInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        
        // The check box hands the row view itself to the listener, after flipping the row's
        // checked state.
        deptItemView.checkBox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                deptItemView.setChecked(!deptItemView.isChecked()); // undo the box's own toggle: the listener flips it
                if (actionListener != null) {
                    actionListener.onDeptCheckClick(deptItemView);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deptItemView.chatGroupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onDeptMoreClick(deptInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deptItemView.groupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onDeptSettingClick(deptInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deptItemView.oneKeyXButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onDeptSettingClick(deptInfo);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // With roleType 2, the one-key chat button goes to onDeptExtraClick. Other roles outside
        // CODE_20 send it to onDeptMoreClick and set oneKeyX again with the same action. Other
        // roles within CODE_20 keep the chat listener from the view's previous bind.
        if (roleType == 2) {
            deptItemView.oneKeyChatButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (actionListener != null) {
                        actionListener.onDeptExtraClick(deptInfo);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            if (sourceType != CommonCodes.CODE_20) {
                deptItemView.oneKeyXButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (actionListener != null) {
                            actionListener.onDeptSettingClick(deptInfo);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                deptItemView.oneKeyChatButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (actionListener != null) {
                            actionListener.onDeptMoreClick(deptInfo);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        }
    }
    /**
     * Matches on puid despite the parameter name. Type 0 searches selectedPersons and any other
     * value searches checkedPersons; an empty id or a null list gives false. Each call is a linear
     * scan, run once per bound row.
     */
    protected boolean isPersonSelected(String uid, int type) {
        if (type == 0) {
            if (!TextUtils.isEmpty(uid) && selectedPersons != null) {
                ArrayList<ContactPersonInfo> hasCheckedPersons = selectedPersons;
                for (ContactPersonInfo person : hasCheckedPersons) {
                    if (uid.equals(person.getPuid())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            if (!TextUtils.isEmpty(uid) && checkedPersons != null) {
                ArrayList<ContactPersonInfo> hasCheckedPersons = checkedPersons;
                for (ContactPersonInfo person : hasCheckedPersons) {
                    if (uid.equals(person.getPuid())) {
                        return true;
                    }
                }
            }
            return false;
        }
        
    }
    
    /**
     * Type 0 searches selectedDepts and any other value searches partialDepts, matching department
     * ids; an empty id or a null list gives false.
     */
    protected boolean isDeptSelected(String uid, int type) {
        if (type == 0) {
            if (!TextUtils.isEmpty(uid) && selectedDepts != null) {
                ArrayList<ContactsDepartmentInfo> hasCheckedPersons = selectedDepts;
                for (ContactsDepartmentInfo person : hasCheckedPersons) {
                    if (uid.equals(person.getId())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            if (!TextUtils.isEmpty(uid) && partialDepts != null) {
                ArrayList<ContactsDepartmentInfo> hasCheckedPersons = partialDepts;
                for (ContactsDepartmentInfo person : hasCheckedPersons) {
                    if (uid.equals(person.getId())) {
                        return true;
                    }
                }
            }
            return false;
        }
        
        
    }
    
    /**
     * Starts as an empty list. A setter may replace it with null, which isPersonSelected treats as
     * no match.
     */
    private ArrayList<ContactPersonInfo> checkedPersons = new ArrayList<>();
    public void setCheckedPersons(ArrayList<ContactPersonInfo> checkedPersons) {
        this.checkedPersons = checkedPersons;
    }
    
    /**
     * True only when every department is in partialDepts and every person, the extra person
     * included, is in selectedPersons by uid. Example: three departments all partial and four
     * persons with three selected give false. No departments and no persons give true.
     */
    public boolean isAllSelected() {
        // check depts
        if (departments != null && !departments.isEmpty()) {
            // Non-empty departments with no partial entries return false at once.
            if (partialDepts == null || partialDepts.isEmpty()) {
                return false;
            }
            for (ContactsDepartmentInfo dept : departments) {
                boolean deptIsSelected = false;
                for (ContactsDepartmentInfo selectedDept : partialDepts) {
                    // Ids are compared in string form.
                    if (("" + selectedDept.getId()).equals(dept.getId())) {
                        deptIsSelected = true;
                        break;
                    }
                }
                if (!deptIsSelected) {
                    return false;
                }
            }
            
        }
        // check person
        List<ContactPersonInfo> allPersons = ContactsUtil.getAllPersons(personGroups);
        if (extraPerson != null) {
            allPersons.add(extraPerson);
        }
        // When the departments all pass or there are none, and there are no persons at all,
        // everything counts as selected.
        if (allPersons.isEmpty()) {
            return true;
        }

        if (selectedPersons == null || selectedPersons.isEmpty()) {
            return false;
        }
        
        for (ContactPersonInfo person : allPersons) {
            boolean personIsSeleted = false;
            for (ContactPersonInfo selectedPerson : selectedPersons) {
                // selectedPerson.getUid() must be non-null here.
                if (selectedPerson.getUid().equals(person.getUid())) {
                    personIsSeleted = true;
                    break;
                }
            }
            if (!personIsSeleted) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Adds missing departments to partialDepts and missing persons to the end of selectedPersons,
     * matching on id and uid, then redraws. selectionListener is not told. Example: with persons
     * A, B and C and B already selected, A and then C are appended. partialDepts and
     * selectedPersons must be non-null, since both are iterated.
     */
    public void selectAll() {
        // check depts
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo dept : departments) {
                boolean deptIsSelected = false;
                for (ContactsDepartmentInfo selectedDept : partialDepts) {
                    if (("" + selectedDept.getId()).equals(dept.getId())) {
                        deptIsSelected = true;
                        break;
                    }
                }
                if (!deptIsSelected) {
                    partialDepts.add(dept);
                }
            }
            
        }
        // check person
        List<ContactPersonInfo> allPersons = ContactsUtil.getAllPersons(personGroups);
        if (extraPerson != null) {
            allPersons.add(extraPerson);
        }
        if (!allPersons.isEmpty()) {
            for (ContactPersonInfo person : allPersons) {
                boolean personIsSeleted = false;
                for (ContactPersonInfo selectedPerson : selectedPersons) {
                    if (selectedPerson.getUid().equals(person.getUid())) {
                        personIsSeleted = true;
                        break;
                    }
                }
                if (!personIsSeleted) {
                    selectedPersons.add(person);
                }
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * For each shown department and person, removes the first matching entry from partialDepts and
     * selectedPersons. Entries for items outside the current list stay, and selectionListener is
     * not told.
     */
    public void deselectAll() {
        // check depts
        if (departments != null && !departments.isEmpty()) {
            for (ContactsDepartmentInfo dept : departments) {
                for (ContactsDepartmentInfo selectedDept : partialDepts) {
                    if (("" + selectedDept.getId()).equals(dept.getId())) {
                        // Breaking right after remove ends the for-each before its iterator sees
                        // the changed list; without the break, the next step would throw
                        // ConcurrentModificationException.
                        partialDepts.remove(selectedDept);
                        break;
                    }
                }
            }
            
        }
        // check person
        List<ContactPersonInfo> allPersons = ContactsUtil.getAllPersons(personGroups);
        if (extraPerson != null) {
            allPersons.add(extraPerson);
        }
        if (!allPersons.isEmpty()) {
            for (ContactPersonInfo person : allPersons) {
                for (ContactPersonInfo selectedPerson : selectedPersons) {
                    if (selectedPerson.getUid().equals(person.getUid())) {
                        // Same reason as above: the break keeps the loop over selectedPersons from
                        // continuing after the removal.
                        selectedPersons.remove(selectedPerson);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Headers are rebuilt before super, so the counts the list reads during the refresh match the
     * current departments, extra person and person groups.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildHeaders();
        super.notifyDataSetChanged();
    }
    /**
     * Declared here but read much earlier by the department and person binding code.
     */
    private int listStatus = 0;
    private boolean restrictAddFriend = false;
    private int displayFlags = 0;

    /**
     * Called only from the person row check listener.
     */
    protected SelectedPersonsListener selectionListener;
    public interface SelectedPersonsListener {
        void onSelectedPersonsChanged(List<ContactPersonInfo> selectedPersons);
    }

    /**
     * May be null; every click handler checks it first and otherwise does nothing.
     */
    protected ItemActionListener actionListener;
    /**
     * onDeptCheckClick receives the row view rather than the department, so the handler can read
     * and change the row's check state directly.
     */
    public interface ItemActionListener {
        void onPersonFriendAction(ContactPersonInfo person, boolean accept);
        void onPersonSettingClick(ContactPersonInfo person);
        void onPersonInvite(ContactPersonInfo person);
        void onPersonFriendChanged(ContactPersonInfo person, boolean shouldBeFriend);
        void onPersonMoreClick(ContactPersonInfo person);
        
        void onDeptClick(ContactsDepartmentInfo department);
        void onDeptDelete(ContactsDepartmentInfo department);
        void onDeptCheckClick(DeptItemView deptItemView);
        void onDeptMoreClick(ContactsDepartmentInfo department);
        void onDeptSettingClick(ContactsDepartmentInfo department);
        void onDeptExtraClick(ContactsDepartmentInfo department);
    }

    
    /**
     * Stored by reference: row checks, selectAll and deselectAll change this list in place, so the
     * caller sees the changes without a callback. A null list makes row checks do nothing.
     */
    public void setSelectedPersons(ArrayList<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }
    
    /**
     * The parameter is named selectedDepts, but it is stored as partialDepts, the list drawn with
     * the mr_checked drawable.
     */
    public void setPartialDepts(ArrayList<ContactsDepartmentInfo> selectedDepts) {
        this.partialDepts = selectedDepts;
    }
    
    public void setSelectedDepts(ArrayList<ContactsDepartmentInfo> selectedDepts) {
        this.selectedDepts = selectedDepts;
    }
    
    public void setSelectedPersonsListener(SelectedPersonsListener selectionListener) {
        this.selectionListener = selectionListener;
    }
    
    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    // The names the friend-list screens (MyFriendsFragment(2), FolderFragment, ContactsListFragment,
    // ContactSelectFragment) give the settings above.
    public void setItemActionListener(ItemActionListener actionListener) {
        // Same as setActionListener; the last listener set replaces any earlier one.
        setActionListener(actionListener);
    }

    public void setOnItemActionListener(ItemActionListener actionListener) {
        setActionListener(actionListener);
    }

    public void setChoiceMode(boolean choiceMode) {
        // setChoiceMode and setChoiceModel both set selectMode.
        setSelectMode(choiceMode);
    }

    public void setChoiceModel(boolean choiceMode) {
        setSelectMode(choiceMode);
    }

    public void setInfoLoader(ContactInfoLoader loader) {
        // setInfoLoader, setPersonDataLoader and setFlowerLoader all set the same
        // relationProvider, so the last call wins.
        setRelationProvider(loader);
    }

    public void setPersonDataLoader(ContactInfoLoader loader) {
        setRelationProvider(loader);
    }

    public void setFlowerLoader(ContactInfoLoader loader) {
        setRelationProvider(loader);
    }

    public void setFrom(int from) {
        // Stores the value as sourceType, which is checked against CommonCodes.CODE_20.
        setSourceType(from);
    }

    public void setMode(int mode) {
        // Stores the value as listMode.
        setListMode(mode);
    }

    /** Persons already chosen or already members: shown checked and fixed. */
    public void setPreselectedPersons(ArrayList<ContactPersonInfo> persons) {
        // setPreselectedPersons, setExistingPersons and setExcludedPersons all replace the same
        // checkedPersons list, so the last call wins.
        setCheckedPersons(persons);
    }

    public void setExistingPersons(ArrayList<ContactPersonInfo> persons) {
        setCheckedPersons(persons);
    }

    public void setExcludedPersons(ArrayList<ContactPersonInfo> persons) {
        setCheckedPersons(persons);
    }

    public void setSelectedDepartments(ArrayList<ContactsDepartmentInfo> departments) {
        setSelectedDepts(departments);
    }

    public void setShowDepartments(boolean show) {
        // Only this setter controls the department header; the four setters below all set the
        // person header flag.
        setShowDeptGroupHeader(show);
    }

    public void setShowHeader(boolean show) {
        setShowPersonGroupHeader(show);
    }

    public void setShowSectionHeader(boolean show) {
        setShowPersonGroupHeader(show);
    }

    public void setShowGroupHeader(boolean show) {
        setShowPersonGroupHeader(show);
    }

    public void setShowLetterHeader(boolean show) {
        setShowPersonGroupHeader(show);
    }

    // Row options the screens set; subclasses that draw these parts read them.
    protected int sortMode;
    protected int contentMode;
    protected boolean showCheckBox = true;
    protected boolean showDeptCheckBox = true;
    protected boolean showDesc;
    protected boolean showFriendAction = true;
    protected boolean showMoreButton;
    protected boolean showAddButton;
    protected boolean showAvatar = true;
    protected boolean showPersons = true;
    protected boolean showFlowers;
    protected boolean swipeEnabled;
    protected boolean showDeptArrow = true;
    protected boolean showCount = true;

    /**
     * Each setter only stores its value and does not refresh the list; call notifyDataSetChanged
     * afterwards for rows already on screen.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setContentMode(int contentMode) {
        this.contentMode = contentMode;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setShowDeptCheckBox(boolean showDeptCheckBox) {
        this.showDeptCheckBox = showDeptCheckBox;
    }

    public void setShowDesc(boolean showDesc) {
        this.showDesc = showDesc;
    }

    public void setShowFriendAction(boolean showFriendAction) {
        this.showFriendAction = showFriendAction;
    }

    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setShowPersons(boolean showPersons) {
        this.showPersons = showPersons;
    }

    public void setShowFlowers(boolean showFlowers) {
        this.showFlowers = showFlowers;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setShowDeptArrow(boolean showDeptArrow) {
        this.showDeptArrow = showDeptArrow;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }
    
}
