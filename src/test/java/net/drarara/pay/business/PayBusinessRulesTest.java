/*
 * Tests the pay layer's rules against a Robolectric application context, with no pay server behind
 * it. Sessions are cached through PayPrefs, then PayBusiness.ensureUserSession is asked to reuse
 * them. SignUtils is checked for deterministic signatures, and a fastjson round trip carries a
 * PayResult into a PayResponse. Session tests share the same application preferences, so each one
 * overwrites the token, user key and expiry before calling PayBusiness.
 */
package net.drarara.pay.business;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.common.PayResponse;
import net.drarara.pay.common.PayResult;
import net.drarara.pay.model.AccountInfo;
import net.drarara.pay.util.PayPrefs;
import net.drarara.pay.util.SignUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The pay session and the server-answer check: a cached session is reused only for the same user
 * before it expires; a server answer counts only when its sign matches the pay key's; the result
 * handed back to a page reads back with its code.
 */
@RunWith(RobolectricTestRunner.class)
public class PayBusinessRulesTest {

    /**
     * Builds the account that the session check compares with the cached user key; the test pairs
     * source "campus" and host token "user-1" with the key "campus_user-1".
     */
    private static AccountInfo account(String source, String hostToken) {
        AccountInfo info = new AccountInfo();
        info.setSource(source);
        info.setHost_token(hostToken);
        return info;
    }

    /**
     * Overwrites all three cached values together, so each call fully replaces the previous
     * session.
     */
    private static void cacheSession(Context context, String userKey, long expiresAt) {
        PayPrefs.saveToken(context, "session-token");
        PayPrefs.saveUserKey(context, userKey);
        // The expiry is stored as 14 digits of year, month, day, hour, minute and second, so
        // sub-second precision is lost.
        PayPrefs.saveTokenExpireTime(context,
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(expiresAt)));
    }

    @Test
    public void cachedSessionIsReusedOnlyForTheSameUserBeforeItExpires() throws Exception {
        Context context = RuntimeEnvironment.application;
        // The session expires one hour from now, so the same user must get it back without any
        // network exchange.
        cacheSession(context, "campus_user-1", System.currentTimeMillis() + 3600_000L);
        assertTrue(new PayBusiness(context).ensureUserSession("0", account("campus", "user-1")));

        // another user, or the same one after expiry, needs a new exchange, which has no pay server here
        try {
            new PayBusiness(context).ensureUserSession("0", account("campus", "user-2"));
            fail("another user's session was reused");
        } catch (PayException e) {
            // Both a different user and an expired session reach the same failure status, so the
            // test cannot tell which check refused them.
            assertEquals(NCPPayResultStatus.CHANGEUSER_EXCEPTION, e.getStatus());
        }
        // One second in the past is enough to count as expired.
        cacheSession(context, "campus_user-1", System.currentTimeMillis() - 1000L);
        try {
            new PayBusiness(context).ensureUserSession("0", account("campus", "user-1"));
            fail("an expired session was reused");
        } catch (PayException e) {
            assertEquals(NCPPayResultStatus.CHANGEUSER_EXCEPTION, e.getStatus());
        }
    }

    @Test
    public void userInfoWithoutSourceOrHostTokenIsRefused() {
        Context context = RuntimeEnvironment.application;
        // Source alone is refused; both source and host_token are needed for true.
        assertFalse(PayBusiness.cacheUserInfo(context, "{\"source\":\"campus\"}"));
        assertTrue(PayBusiness.cacheUserInfo(context, "{\"source\":\"campus\",\"host_token\":\"t\"}"));
    }

    @Test
    public void userInfoThatIsNotJsonIsRefused() {
        // Plain text that fails JSON parsing gives false rather than an exception.
        assertFalse(PayBusiness.cacheUserInfo(RuntimeEnvironment.application, "campus user 1"));
    }

    @Test
    public void answerCountsOnlyWithTheSignOfItsOwnResultAndKey() {
        String result = "{\"code\":\"success\",\"order_status\":\"1\"}";
        String sign = SignUtils.sign(result, "pay-key");
        // The same result and key give the same sign, so a server answer can be checked by
        // recomputing it.
        assertEquals(sign, SignUtils.sign(result, "pay-key"));
        assertNotEquals(sign, SignUtils.sign(result, "other-key"));
        // Changing only order_status from 1 to 2 changes the sign, so an altered answer fails the
        // check.
        assertNotEquals(sign, SignUtils.sign("{\"code\":\"success\",\"order_status\":\"2\"}", "pay-key"));

        Map<String, String> a = new HashMap<>();
        a.put("business_no", "B1");
        a.put("ver", "12.0");
        Map<String, String> b = new HashMap<>(a);
        b.put("sign", "anything");
        // An existing "sign" entry does not affect signParams, so a signed map re-signs to the
        // same value.
        assertEquals(SignUtils.signParams(a, "pay-key"), SignUtils.signParams(b, "pay-key"));
        // Changing a real parameter value from B1 to B2 must change the signature.
        b.put("business_no", "B2");
        assertNotEquals(SignUtils.signParams(a, "pay-key"), SignUtils.signParams(b, "pay-key"));
    }

    @Test
    public void resultHandedToThePageReadsBackWithItsCode() {
        // PayResult's third argument is read back as sign and its fourth as message, by field name
        // through fastjson.
        String json = JSON.toJSONString(new PayResult(NCPPayResultStatus.SUCCESS.errCode(),
                NCPPayResultStatus.SUCCESS.errMsg(), "s1", "{\"order\":\"B1\"}"));
        PayResponse response = JSON.parseObject(json, PayResponse.class);
        assertEquals(NCPPayResultStatus.SUCCESS.errCode(), response.code);
        assertEquals("s1", response.sign);
        assertEquals("{\"order\":\"B1\"}", response.message);
        // A page tells payment success from a user cancel only by the code, so the two codes must
        // differ.
        assertNotEquals(NCPPayResultStatus.SUCCESS.errCode(), NCPPayResultStatus.PAYERROR_BYCANCEL.errCode());
    }
}
