/*
 * Bridges a web request to native pickers for contacts or for departments and groups, and sends
 * the picks back to the page. handleProtocol parses the request and routes it either to the
 * department picker or to startContactPicker, which builds extras from the request and can
 * preselect people from a userIds array. Preselected people go to the picker through the shared
 * selection cache, which is first set to an empty list and then overwritten when ids are given.
 * Each picker uses its own request code, which onActivityResult matches to decide which lists to
 * read. The picked people and departments are serialized into personList and deptList and fired as
 * CLIENT_CHOOSE_CONTACT_RESULT.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.ui.AddGroupNewMember2Activity;
import com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(aliases = "CLIENT_CHOOSE_NEWCONTACT")
public class ChooseNewContactJs extends BaseJsProtocol {

    /**
     * 选择联系人请求码
     */
    private final static int requestChoosePerson = 0xff32;

    /**
     * 选择部门、群组
     */
    private final static int requestChooseDept = 0xff33;

    /**
     * Holds the preselected people of the current call; replaced each time the picker starts.
     */
    private ArrayList<ContactPersonInfo> persons = new ArrayList<>();

    public ChooseNewContactJs(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String result) {
        // Null or empty input is ignored with no picker and no event.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            hideKeyboard();
            // The word is looked for in the raw text: {"choosePerson":false} leads to the
            // department picker, while {"choosePerson":true} or no such word leads to the contact
            // picker. If the word appears only inside another value, the missing key reads as
            // false and the department picker opens.
            if (result.contains("choosePerson")) {
                if (!obj.optBoolean("choosePerson", false)) {
                    Intent intent = new Intent(activity, AddLeaveGroupMemberActivity.class);
                    intent.putParcelableArrayListExtra("DeptItemsData", new ArrayList<ContactsDepartmentInfo>());
                    getFragment().startActivityForResult(intent, requestChooseDept);
                } else {
                    startContactPicker(obj);
                }
            } else {
                startContactPicker(obj);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and nothing is opened.
            e.printStackTrace();
        }
    }

    private void startContactPicker(JSONObject obj) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, AddGroupNewMember2Activity.class);
        SelectedAttentionCache.saveSelectedItems(new ArrayList<ContactPersonInfo>()); //清空已选择的人员
        bundle.putParcelableArrayList("selectedDeptItems", new ArrayList<ContactsDepartmentInfo>());
        bundle.putInt("NEWJSP", 1);

        boolean multiple = obj.optBoolean("multiple", true); //是否多选
        boolean chooseDept = obj.optBoolean("chooseDept", false); //是否选择部门
        // A missing or non-numeric deptType reads as 0.
        int deptType = obj.optInt("deptType"); //部门类型
        //拿到人员的puid
        JSONArray userIds = obj.optJSONArray("userIds");
        // A new list is made on every call, so ids from an earlier request never carry over.
        persons = new ArrayList<>();
        if(userIds!=null){
            for (int j = 0; j < userIds.length(); j++) {
                // optInt gives 0 for an entry that is not a number; for example userIds [1001,
                // 1002] yields two entries with puid "1001" and "1002" and no other fields set.
                int userId = userIds.optInt(j);
                ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                contactPersonInfo.setPuid(userId+"");
                persons.add(contactPersonInfo);
            }
        }
        // The preselection replaces the empty list saved above only when ids were given; without
        // userIds the cache stays empty.
        if(persons!=null&&persons.size()>0){
            SelectedAttentionCache.saveSelectedItems(persons);
        }
        // Types 1 and 2 restrict the picker to people and set EXTRA_FROM3 to CODE_20; every other
        // value lets departments be chosen.
        if (deptType == 2 || deptType == 1) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(CommonCodes.EXTRA_FROM3, CommonCodes.CODE_20);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
        }

        // multiple false gives CODE_11 whatever chooseDept says; multiple true with chooseDept
        // true gives CODE_9; otherwise CODE_10.
        int codeFrom = CommonCodes.CODE_10; //多选
        if (!multiple) {
            codeFrom = CommonCodes.CODE_11; //单选
        } else if (chooseDept) {
            codeFrom = CommonCodes.CODE_9; //选择部门
        }

        bundle.putInt(CommonCodes.EXTRA_FROM, codeFrom);
        intent.putExtras(bundle);
        getFragment().startActivityForResult(intent, requestChoosePerson);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, a foreign request code or a null Intent produces no event.
        if (requestCode == requestChoosePerson && resultCode == Activity.RESULT_OK && data != null) {
            //选择人
            ArrayList<ContactPersonInfo> personItems = data.getParcelableArrayListExtra("selectedItems");
            // With no list in the result, the cached selection is used.
            if (personItems == null) {
                personItems = SelectedAttentionCache.loadSelectedItemsCached(true);
            }

            //选择部门
            ArrayList<ContactsDepartmentInfo> depItems = data.getParcelableArrayListExtra("selectedDeptItems");

            try {
                JSONObject jsonObject = new JSONObject();
                Gson gson = GsonProvider.getGson();
                if (!(personItems == null || personItems.isEmpty())) {
                    JSONArray personJson = new JSONArray();
                    for (ContactPersonInfo person : personItems) {
                        // Round-tripping through Gson places each person as a nested JSON object
                        // in the array.
                        JSONObject personObj = new JSONObject(gson.toJson(person));
                        personJson.put(personObj);
                    }
                    jsonObject.put("personList", personJson);
                }

                if (!(depItems == null || depItems.isEmpty())) { //选择部门调用
                    JSONArray deptJson = new JSONArray();
                    for (ContactsDepartmentInfo contactsDepartmentInfo : depItems) {
                        JSONObject object = new JSONObject(gson.toJson(contactsDepartmentInfo));
                        deptJson.put(object);
                    }
                    jsonObject.put("deptList", deptJson);
                }

                // Nothing is fired when both lists are empty or missing; the event name is the
                // same one used by the CLIENT_CHOOSE_CONTACT handler.
                if (jsonObject.length() > 0) {
                    trigger("CLIENT_CHOOSE_CONTACT_RESULT", jsonObject.toString());
                }

            } catch (Exception e) {
                // Any failure while building the reply is logged and no event is sent.
                e.printStackTrace();
            }
        } else if (requestCode == requestChooseDept && resultCode == Activity.RESULT_OK && data != null) {
            // The department picker's result is read only for departments.
            ArrayList<ContactsDepartmentInfo> depItems = data.getParcelableArrayListExtra("selectedDeptItems");
            try {
                JSONObject jsonObject = new JSONObject();
                Gson gson = GsonProvider.getGson();

                if (!(depItems == null || depItems.isEmpty())) { //选择部门调用
                    JSONArray deptJson = new JSONArray();
                    for (ContactsDepartmentInfo contactsDepartmentInfo : depItems) {
                        JSONObject object = new JSONObject(gson.toJson(contactsDepartmentInfo));
                        deptJson.put(object);
                    }
                    jsonObject.put("deptList", deptJson);
                }

                if (jsonObject.length() > 0) {
                    trigger("CLIENT_CHOOSE_CONTACT_RESULT", jsonObject.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
