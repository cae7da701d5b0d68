/*
 * Shows a flower detail dialog chosen by the JSON "type" field. Type 1 builds an Account and
 * flower data from "petalInfo" and opens FlowerDetailDialog, but only when the account is
 * complete; otherwise AccountManager.onLoginCancelled is called. Type 2 reads counts from
 * "petalInfo" and opens SubFlowerDialog. Any other type does nothing. Each dialog closes on an
 * outside touch and is registered with DialogManager.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.resource.flower.FlowerDetailDialog;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.SubFlowerDialog;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

/**
 * 弹出花朵详情
 */
@JsProtocol(protocolName = "CLIENT_SHOW_PETAL")
public class ShowPetalAction extends BaseJsProtocol {

    public ShowPetalAction(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    private static final int TYPE_USER_INFO = 1;
    private static final int TYPE_SUB_FLOWER = 2;

    @Override
    public void handleProtocol(String args) {
        if (StringUtils.isEmpty(args)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(args);
            // A missing "type" reads as 0, which matches neither case.
            int type = jsonObject.optInt("type");
            if (type == TYPE_USER_INFO) {
                if (!AccountManager.getInstance().isAccountIncomplete()) {
                    showUserFlower(jsonObject);
                } else {
                    AccountManager.getInstance().onLoginCancelled();
                }
            } else if (type == TYPE_SUB_FLOWER) {
                JSONObject petalInfo = jsonObject.optJSONObject("petalInfo");
                // The sub-flower dialog's title comes from petalInfo's "title".
                String name = petalInfo.optString("title");
                SubFlowerData subFlowerData = parseSubFlowerData(petalInfo);
                if (subFlowerData == null) {
                    return;
                }
                showSubFlowerDialog(name, subFlowerData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析用户花朵信息并显示
     */
    private void showUserFlower(JSONObject jsonObject) {
        try {
            // Here petalInfo is read as text. optString turns a JSON object into its JSON text,
            // which is then parsed twice: by Gson into UserFlower, and by JSONObject for userInfo
            // and puid.
            String petalInfo = jsonObject.optString("petalInfo");
            if (StringUtils.isEmpty(petalInfo)) {
                return;
            }
            UserFlower userFlower = GsonProvider.getGson().fromJson(petalInfo, UserFlower.class);
            JSONObject userInfo = new JSONObject(petalInfo).optJSONObject("userInfo");
            Account account = new Account();
            // uid and puid are ints turned into strings, and a missing value becomes "0". puid is
            // read from the top level of petalInfo, not from userInfo.
            account.setUid(userInfo.optInt("uid") + "");
            account.setPuid(new JSONObject(petalInfo).optInt("puid") + "");
            account.setName(userInfo.optString("name"));
            account.setRights(userInfo.optInt("right"));
            // A missing sex defaults to -1, and a missing right defaults to 0.
            account.setSex(userInfo.optInt("sex", -1));
            int isFriend;
            // isFriend is -1 when the key is absent or JSON null, and otherwise its int value; for
            // example, {"isFriend":1} gives 1.
            if (!userInfo.isNull("isFriend")) {
                isFriend = userInfo.optInt("isFriend");
            } else {
                isFriend = -1;
            }
            // The dialog gets an empty cue message.
            showUserFlowerDialog("", userFlower.getCount(), account, isFriend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SubFlowerData parseSubFlowerData(JSONObject jsonObject) {
        SubFlowerData subFlowerData = null;
        try {
            subFlowerData = new SubFlowerData();
           // Missing counts inside "count" become 0. If an exception occurs partway, the partly
           // filled object is still returned rather than null.
           JSONObject countObject = jsonObject.optJSONObject("count");
            subFlowerData.setSubCount(countObject.optInt("subCount"));
            subFlowerData.setPraiseCount(countObject.optInt("praiseCount"));
            subFlowerData.setTopicCount(countObject.optInt("topicCount"));
            subFlowerData.setReadCount(countObject.optInt("readCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subFlowerData;
    }

    /**
     * 显示用户花朵详情
     */
    private void showUserFlowerDialog(String cueMessage, UserFlowerData flowerData, Account userAccount, int isFriend) {
        FlowerDetailDialog dialog = new FlowerDetailDialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.showUserFlowerIndexed(cueMessage, flowerData, userAccount, isFriend);
        dialog.show();
        // DialogManager keeps a reference to each dialog shown here, as it does in
        // showSubFlowerDialog.
        DialogManager.getInstance().addDialog(dialog);
    }

    /**
     * 显示子瓣详情
     */
    private void showSubFlowerDialog(String title, SubFlowerData subFlowerData) {
        SubFlowerDialog subFlowerDialog = new SubFlowerDialog(activity);
        subFlowerDialog.setCanceledOnTouchOutside(true);
        subFlowerDialog.bindData(title, subFlowerData);
        subFlowerDialog.show();
        DialogManager.getInstance().addDialog(subFlowerDialog);
    }
}
