/*
 * Public fields filled by parse, which copies each key of the result JSON, mapping the snake-case
 * keys to camel-case fields.
 */
package net.drarara.pay.model;

import com.alibaba.fastjson.JSONObject;

/**
 * The pay server's change_user result (the signed "result" text):
 * {"code":"success","msg":..,"token":..,"token_key":..,"expire_time":"yyyyMMddHHmmss",
 * "user_id":..,"user_name":..}.
 */
public class ChangeUserResult {

    public String code;
    public String msg;
    public String token;
    public String tokenKey;
    public String expireTime;
    public String userId;
    public String userName;

    public void parse(String result) {
        JSONObject json = JSONObject.parseObject(result);
        // A null or empty result yields no object and the fields keep whatever they held before;
        // text that is not JSON makes parseObject throw.
        if (json == null) {
            return;
        }
        code = json.getString("code");
        msg = json.getString("msg");
        token = json.getString("token");
        tokenKey = json.getString("token_key");
        expireTime = json.getString("expire_time");
        userId = json.getString("user_id");
        userName = json.getString("user_name");
    }
}
