/*
 * Keeps a cached host account and a server-issued session token in PayPrefs, and decides when the
 * token must be renewed. A caller first stores the account JSON with cacheUserInfo, then calls
 * changeUser or ensureUserSession. These check the cached token against the current account key
 * and its expiry time. If the token is unusable they call the change_user endpoint through
 * exchangeUser and persist the reply with applyUserInfo. ensureUserSession sets the accountInfo
 * and sourceKey fields that exchangeUser and applyUserInfo read, so those two only work after it.
 * Failures surface as PayException carrying a NCPPayResultStatus.
 */
package net.drarara.pay.business;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.drarara.pay.PaySdk;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.lib.R;
import net.drarara.pay.model.AccountInfo;
import net.drarara.pay.model.ChangeUserResult;
import net.drarara.pay.util.HttpUtils2;
import net.drarara.pay.util.MapUtils;
import net.drarara.pay.util.NonceUtils;
import net.drarara.pay.util.PayLogger;
import net.drarara.pay.util.PayPrefs;
import net.drarara.pay.util.SignUtils;

public class PayBusiness {

	private Context context;
	private AccountInfo accountInfo;
	private String sourceKey;
	/**
	 * Parses the stored expiry string, a run of digits from year down to seconds with no
	 * separators; one formatter is shared by every instance.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

	public PayBusiness(Context context) {
		this.context = context;
	}

	/**
	 * 清除用户信息
	 */
	public static void clearUserCache(Context context){
		// Blanks the account JSON, token, token sign, account key and expiry, so the next
		// ensureUserSession finds an empty token and exchanges again; the saved user id and user
		// name are left as they are.
		PayPrefs.saveUserInfo(context,"");
		PayPrefs.saveToken(context,"");
		PayPrefs.saveTokenSign(context,"");
		PayPrefs.saveUserKey(context,"");
		PayPrefs.saveTokenExpireTime(context,"");
	}

	/**
	 * Requires sourceKey from ensureUserSession; storing it as the account key lets a later call
	 * with the same source and host token reuse this token, and the stored token sign is computed
	 * with the returned tokenKey.
	 */
	private void applyUserInfo(ChangeUserResult result) {
		PayPrefs.saveUserKey(context, sourceKey);
		PayPrefs.saveToken(context, result.token);
		PayPrefs.saveTokenSign(context, SignUtils.sign(result.token, result.tokenKey));
		PayPrefs.saveTokenExpireTime(context, result.expireTime);
		PayPrefs.saveUserId(context, result.userId);
		PayPrefs.saveUserName(context, result.userName);
	}

	/**
	 * 缓存用户信息
	 */
	public static boolean cacheUserInfo(Context context, String userInfo) {
		// Writes only when the JSON parses and has both source and host token; invalid input
		// leaves the previously cached value untouched and returns false.
		boolean valid = validateUserInfo(userInfo);
		if (valid) {
			PayPrefs.saveUserInfo(context,userInfo);
		}
		return valid;
	}

	/**
	 * 调服务后台交换token接口
	 */
	private ChangeUserResult exchangeUser(String appId) {
		// Requires accountInfo to have been set by ensureUserSession before this is called.
		try {
			Map<String, String> params = new HashMap<>();
			params.put("ver", "12.0");
			params.put("app_id", appId);
			params.put("source", accountInfo.getSource());
			params.put("host_token", accountInfo.getHost_token());
			params.put("norce_str", NonceUtils.createNonce());
			// The sign covers every parameter put so far; sign itself is added afterwards, so it
			// is not part of its own input.
			String sign = SignUtils.signParams(params, PaySdk.getPayKey());
			params.put("sign", sign);
			PayLogger.debug("PayBusiness", ",交换用户接口入参--->" + MapUtils.toParamString(params));
			Map<String, String> resultMap = HttpUtils2.post(PaySdk.getDomain() + "/change_user", params);
			String respSign = resultMap.get("sign");
			String result = resultMap.get("result");
			PayLogger.debug("PayBusiness", ",交换用户结果sign--->" + respSign);
			PayLogger.debug("PayBusiness", ",交换用户返回结果--->" + result);
			ChangeUserResult changeUserResult = new ChangeUserResult();
			changeUserResult.parse(result);
			//降级管理，有异常降级到老平台接口
			if ("adapter_close".equals(changeUserResult.code)) {
				PaySdk.setDomain(context.getResources().getString(R.string.xq_drarara_pay_domain));
				PayLogger.debugNoTag("新平台服务器出现异常，切换回老平台:" + PaySdk.getDomain());
				throw new PayException(NCPPayResultStatus.PAY_HAS_PROBLEM, changeUserResult.msg);
			}

			// The reply counts as genuine only if the server's sign equals a sign over the raw
			// result string made with the pay key; a missing sign or result leaves valid false.
			boolean valid = false;
			if (respSign != null && result != null) {
				String appSign = SignUtils.sign(result, PaySdk.getPayKey());
				PayLogger.debug("PayBusiness", ",交换用户app sign--->" + appSign);
				valid = respSign.equals(appSign);
			}

			// Only a success code needs a valid sign; a non-success reply is returned as is and
			// ensureUserSession turns it into CHANGEUSER_ERROR_SERVER.
			if ("success".equalsIgnoreCase(changeUserResult.code) && !valid)
				throw new PayException(NCPPayResultStatus.PAY_FORBIDDEN);

			return changeUserResult;
		} catch (PayException e) {
			// A PayException is rethrown unchanged so its status is kept; any other failure, such
			// as a network or parse error, is wrapped as CHANGEUSER_EXCEPTION.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new PayException(NCPPayResultStatus.CHANGEUSER_EXCEPTION, e);
		}
	}

	/**
	 * 校验用户参数
	 */
	private static boolean validateUserInfo(String userInfo ){
		// Null or empty text, JSON that fastjson cannot parse, and an account missing source or
		// host token all yield false.
		if(!TextUtils.isEmpty(userInfo)){
			AccountInfo info;
			try {
				info = JSONObject.parseObject(userInfo, AccountInfo.class);
			} catch (JSONException e) {
				info = null;
			}
			if (info != null) {
				if (!TextUtils.isEmpty(info.getSource())
						&& !TextUtils.isEmpty(info.getHost_token())) {
					return true;
				} else {
					PayLogger.debug("PayBusiness", "校验用户参数出错：source,source_unique不能为空");
				}
			} else {
				PayLogger.debug("PayBusiness", "解析用户参数出错");
			}
		}
		return false;
	}

	/**
	 * 交换用户
	 */
	public boolean changeUser(String appId) throws ParseException {
		// Reads the account JSON saved by cacheUserInfo and parses it again after validation; if
		// nothing is cached or it is invalid, CHANGEUSER_PARAM_EXCEPTION is thrown before any
		// network call.
		String userInfo = PayPrefs.getUserInfo(context);
		boolean valid = validateUserInfo(userInfo);
		if (!valid) {
			throw new PayException(NCPPayResultStatus.CHANGEUSER_PARAM_EXCEPTION);
		}
		AccountInfo account = JSONObject.parseObject(userInfo, AccountInfo.class);
		return ensureUserSession(appId, account);
	}

	/**
	 * 确保session可用
	 * @return 有可用返回true,交换成功返回true
	 */
	public boolean ensureUserSession(String appId, AccountInfo account) throws ParseException {
		// Sets the fields that exchangeUser and applyUserInfo read; the key joins source and host
		// token with an underscore, so source a and host token b give a_b.
		accountInfo = account;
		sourceKey = accountInfo.getSource() + "_" + accountInfo.getHost_token();
		String token = PayPrefs.getToken(context);
		String sourceKey2 = PayPrefs.getUserKey(context);
		String lastUpdateTime = PayPrefs.getTokenExpireTime(context);
		PayLogger.debug("PayBusiness", "缓存的用户信息：" + sourceKey2);
		PayLogger.debug("PayBusiness", "token失效时间：" + lastUpdateTime);

		boolean isValid = false;
		// The cached token is reused only when it is non-empty, was saved for this same key, and
		// has not expired.
		if (!TextUtils.isEmpty(token)) {
			if (sourceKey.equals(sourceKey2)) {
				long tokenTime = 0;
				// An empty expiry leaves tokenTime at 0, which is below the current time, so the
				// token counts as expired; an unparsable expiry throws ParseException out of this
				// method.
				if(!TextUtils.isEmpty(lastUpdateTime)){
					Date test = dateFormat.parse(lastUpdateTime);
					tokenTime = test.getTime();
				}
				long currentTime = System.currentTimeMillis();
				PayLogger.debug("PayBusiness", "tokenTime：" + tokenTime);
				PayLogger.debug("PayBusiness", "currentTime：" + currentTime);
				// An expiry equal to the current millisecond still counts as valid.
				if (tokenTime >= currentTime) {
					PayLogger.debug("PayBusiness", "----缓存token可用----");
					isValid = true;
				} else {
					PayLogger.debug("PayBusiness", "token已过期");
				}
			} else {
				PayLogger.debug("PayBusiness", "用户信息不同");
			}
		} else {
			PayLogger.debug("PayBusiness", "token为空");
		}

		// Any non-success exchange code throws, so this method either returns true or throws.
		if(!isValid){
			PayLogger.debug("PayBusiness", "----开始交换用户-----");
			ChangeUserResult result = exchangeUser(appId);
			if ("success".equalsIgnoreCase(result.code)) {
				applyUserInfo(result);
				isValid = true;
			} else {
				throw new PayException(NCPPayResultStatus.CHANGEUSER_ERROR_SERVER);
			}
		}
		return isValid;
	}


}
