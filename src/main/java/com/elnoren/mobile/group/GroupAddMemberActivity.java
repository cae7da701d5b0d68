package com.elnoren.mobile.group;

import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;

/**
 * Adds members to a group (the group profile's add-member row and menu; "args": "from" 2, "groupInfo"): the member
 * picker AddGroupNewMember2Activity; its OK answer makes the profile reload its members.
 */
public class GroupAddMemberActivity extends AddGroupNewMember2Activity {
}
