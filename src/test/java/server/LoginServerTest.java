/*
 * Runs the app's login request against a local AppServer holding one account, parsing each JSON
 * answer with Gson. Each test gets a fresh server, started in setUp with account reader1 and
 * stopped in tearDown. A correct password answers result 1 and gives a URL for reading the current
 * account; a wrong one answers result 0 and status false.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elnoren.mobile.ApiUrls2;
import com.gartetor.util.NetworkUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server stand-in answers the app's login URL (ApiUrls2.userLoginUrl), sent by the app's own NetworkUtils
 * over real HTTPS through the proxy setting's tunnel; the session cookie it keeps then names the current account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServerTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        server.addAccount("reader1", "pass-1", "Reader One");
    }

    @After
    public void tearDown() {
        // Stopping after every test means each setUp starts a server whose only account is
        // reader1.
        server.stop();
    }

    /**
     * Any non-JSON or non-object answer throws here and fails the test.
     */
    private static JsonObject get(String url) {
        return new JsonParser().parse(NetworkUtils.httpGet(url)).getAsJsonObject();
    }

    @Test
    public void registeredAccountLogsInAndIsTheCurrentAccount() {
        // The two zeros fill the template's first two slots; only the user name and password vary
        // between tests.
        JsonObject login = get(String.format(ApiUrls2.userLoginUrl, 0, 0, "reader1", "pass-1"));
        assertEquals(1, login.get("result").getAsInt());
        assertEquals("Reader One", login.getAsJsonObject("msg").get("name").getAsString());

        // No credentials are sent with this request, so getting reader1 back depends on the cookie
        // kept from the login call.
        JsonObject account = get(login.get("url").getAsString());
        assertEquals(1, account.get("result").getAsInt());
        assertEquals("reader1", account.getAsJsonObject("msg").get("uname").getAsString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        JsonObject login = get(String.format(ApiUrls2.userLoginUrl, 0, 0, "reader1", "wrong"));
        assertEquals(0, login.get("result").getAsInt());
        assertFalse(login.get("status").getAsBoolean());
    }
}
