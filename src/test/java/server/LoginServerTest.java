package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The server stand-in answers the app's login URL (ApiUrls2.userLoginUrl) over real HTTP, reached through the proxy setting. */
public class LoginServerTest {
    private static final String LOGIN = "http://mc.m.portal.example/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s";

    private AppServer server;

    @Before
    public void setUp() throws IOException {
        server = AppServer.start();
        server.addAccount("reader1", "pass-1", "Reader One");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeredAccountLogsInAndIsTheCurrentAccount() throws IOException {
        HttpURLConnection login = open(String.format(LOGIN, 0, 0, "reader1", "pass-1"));
        JsonObject result = read(login);
        assertEquals(1, result.get("result").getAsInt());
        assertEquals("Reader One", result.getAsJsonObject("msg").get("name").getAsString());

        String session = null;
        for (java.util.Map.Entry<String, java.util.List<String>> header : login.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    if (value.startsWith("_session=")) {
                        session = value.split(";")[0];
                    }
                }
            }
        }
        HttpURLConnection current = open(result.get("url").getAsString());
        current.setRequestProperty("Cookie", session);
        JsonObject account = read(current);
        assertEquals(1, account.get("result").getAsInt());
        assertEquals("reader1", account.getAsJsonObject("msg").get("uname").getAsString());
    }

    @Test
    public void wrongPasswordIsRefused() throws IOException {
        JsonObject result = read(open(String.format(LOGIN, 0, 0, "reader1", "wrong")));
        assertEquals(0, result.get("result").getAsInt());
        assertTrue(!result.get("status").getAsBoolean());

        JsonObject noSession = read(open("http://mc.m.portal.example/apis/user/currentUser.jspx"));
        assertEquals(0, noSession.get("result").getAsInt());
    }

    private static HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static JsonObject read(HttpURLConnection connection) throws IOException {
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JsonParser().parse(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
