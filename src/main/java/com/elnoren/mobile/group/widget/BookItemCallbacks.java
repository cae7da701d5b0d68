package com.elnoren.mobile.group.widget;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The owner CClosure names: asks for a URL and gives the address its redirects end at (CClosure records each
 * one; with followRedirect it also keeps the cookies each hop sets). Nothing in the first commit calls it.
 */
class BookItemCallbacks {

    /** The last address the request was sent on to, the URL itself when none; null when the request failed. */
    String finalUrl(String url, boolean followRedirect) {
        String[] locations = {url};
        DefaultHttpClient client = new DefaultHttpClient();
        client.setRedirectHandler(new CClosure(this, followRedirect, locations));
        try {
            EntityUtils.consume(client.execute(new HttpGet(url)).getEntity());
            return locations[0];
        } catch (Exception e) {
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
