/*
 * Plain JUnit checks of the URL and form builders in ApiUrls and ApiUrls2. Each call's arguments
 * come out as query parameters in argument order. Free text is form-encoded, text that already
 * holds a percent escape is left as given, and null values are sent as empty.
 */
package com.elnoren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * URL builders: arguments become query parameters, free text is encoded once, nulls are sent empty.
 */
public class ApiUrlsTest {

    @Test
    public void freeTextIsEncodedAndNumbersAppendedInOrder() {
        String url = ApiUrls.getSearchPersonsUrl("li na&x=1", 2, 20);
        // Form encoding turns the space into +, & into %26 and = into %3D, so the keyword cannot
        // split into extra parameters.
        assertTrue(url, url.endsWith("?keyword=li+na%26x%3D1&page=2&pageSize=20"));
    }

    @Test
    public void textTheCallerEncodedIsNotEncodedAgain() {
        String url = ApiUrls.getSignInUrl("a%20b", "42");
        // The %20 stays as it is; encoding it a second time would give %2520.
        assertTrue(url, url.endsWith("?content=a%20b&puid=42"));
    }

    @Test
    public void nullArgumentsAreSentEmpty() {
        String url = ApiUrls.getUserUrl("7", null, null);
        assertTrue(url, url.endsWith("?uid=7&puid=&targetPuid="));
    }

    @Test
    public void formPairsKeepOrderAndSendNullAsEmpty() {
        // Names and values pair up by index, and the number 5 comes back as the text "5".
        List<NameValuePair> params = ApiUrls.buildParams(new String[]{"uid", "type"}, new Object[]{5, null});
        assertEquals(2, params.size());
        assertEquals("uid", params.get(0).getName());
        assertEquals("5", params.get(0).getValue());
        assertEquals("", params.get(1).getValue());
    }

    @Test
    public void postedPairsAreEncodedIntoTheQuery() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("content", "hi there"));
        pairs.add(new BasicNameValuePair("noticeId", "3"));
        String url = ApiUrls.replyAdd(pairs);
        assertTrue(url, url.endsWith("?content=hi+there&noticeId=3"));
    }

    @Test
    public void loginNameAndPasswordAreEncodedAndSentOverHttps() {
        String url = ApiUrls2.buildUserLoginUrl(1, 2, "li na", "p+ss&word");
        // The + becomes %2B, so the server does not read it as a space, and & becomes %26, so the
        // password stays one parameter.
        assertEquals("https://mc.m.portal.example/apis/user/userLogin.jspx?areaid=1&schoolid=2&userType=0"
                + "&username=li+na&password=p%2Bss%26word", url);
    }
}
