/*
 * Lets the web page open a native picker for contacts or for departments and groups, then returns
 * what the user picked to the page. handleProtocol parses the request JSON and chooses between the
 * department picker and startContactPicker, which turns request fields into the picker's extras.
 * The two pickers are started for a result under different request codes, so onActivityResult can
 * tell which one returned and which lists to read. The reply is a JSON object holding personList,
 * deptList or both, fired as CLIENT_CHOOSE_CONTACT_RESULT. The shared selection cache is set to an
 * empty list before the contact picker starts, and it is read back if the picker returns no people
 * list.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(aliases = "CLIENT_CHOOSE_CONTACT")
public class ChooseContactJs extends BaseJsProtocol {

    /**
     * 选择联系人请求码
     */
    private final static int requestChoosePerson = 0xff32;

    /**
     * 选择部门、群组
     */
    private final static int requestChooseDept = 0xff33;

    public ChooseContactJs(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String result) {
        // Null or empty input is ignored, so no picker opens and no event is sent.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            hideKeyboard();
            // The raw text is searched, not the parsed keys: {"choosePerson":false} opens the
            // department picker, while {"choosePerson":true} and a request without the word both
            // open the contact picker. If the word appears only inside some other value,
            // optBoolean falls back to false and the department picker opens.
            if (result.contains("choosePerson")) {
                if (!obj.optBoolean("choosePerson", false)) {
                    Intent intent = new Intent(activity, AddLeaveGroupMemberActivity.class);
                    // The department picker is started with an empty preselection list.
                    intent.putParcelableArrayListExtra("DeptItemsData", new ArrayList<ContactsDepartmentInfo>());
                    getFragment().startActivityForResult(intent, requestChooseDept);
                } else {
                    startContactPicker(obj);
                }
            } else {
                startContactPicker(obj);
            }
        } catch (JSONException e) {
            // A request that is not valid JSON is logged and dropped with no picker opened.
            e.printStackTrace();
        }
    }

    private void startContactPicker(JSONObject obj) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        SelectedAttentionCache.saveSelectedItems(new ArrayList<ContactPersonInfo>()); //清空已选择的人员
        bundle.putParcelableArrayList("selectedDeptItems", new ArrayList<ContactsDepartmentInfo>());
        bundle.putInt("NEWJSP", 1);

        boolean multiple = obj.optBoolean("multiple", true); //是否多选
        boolean chooseDept = obj.optBoolean("chooseDept", false); //是否选择部门
        // optInt yields 0 when deptType is absent or not a number, which takes the else branch
        // below.
        int deptType = obj.optInt("deptType"); //部门类型
        String deptId = obj.optString("fid", "");
        String topTitle = obj.optString("unitName", ""); //单位名称

        bundle.putString("fid_mu", deptId);
        bundle.putString("topTitle", topTitle);
        // Department types 1 and 2 limit the picker to people and add the CODE_20 marker; any
        // other value, including a missing one, allows departments and leaves EXTRA_FROM3 unset.
        if (deptType == 2 || deptType == 1) {
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(CommonCodes.EXTRA_FROM3, CommonCodes.CODE_20);
        } else {
            bundle.putBoolean("onlyChoicePerson", false);
        }

        // Single choice wins over department choice: {"multiple":false,"chooseDept":true} gives
        // CODE_11, {"chooseDept":true} alone gives CODE_9, and an empty object gives CODE_10.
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
        // A cancelled picker, another request code or a null result Intent is ignored, so the page
        // gets no event in those cases.
        if (requestCode == requestChoosePerson && resultCode == Activity.RESULT_OK && data != null) {
            //选择人
            ArrayList<ContactPersonInfo> personItems = data.getParcelableArrayListExtra("selectedItems");
            // When the picker returns no people list, the selection kept in the shared cache is
            // used instead.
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
                        // Each item goes through Gson and back into a JSONObject so it sits in the
                        // array as a nested object, not as an escaped string.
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

                // The event fires only if at least one list was non-empty; an empty selection
                // sends nothing.
                if (jsonObject.length() > 0) {
                    trigger("CLIENT_CHOOSE_CONTACT_RESULT", jsonObject.toString());
                }

            } catch (Exception e) {
                // Any failure while building the reply is logged and the event is not sent.
                e.printStackTrace();
            }
        } else if (requestCode == requestChooseDept && resultCode == Activity.RESULT_OK && data != null) {
            // Only deptList can appear in this reply, because only departments are read from this
            // picker's result.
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
