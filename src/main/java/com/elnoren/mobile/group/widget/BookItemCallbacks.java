package com.elnoren.mobile.group.widget;

import com.gartetor.util.NetworkUtils;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Asks for a URL and gives the address its redirects end at (RecordingRedirectHandler records each
 * one; with followRedirect it also keeps the cookies each hop sets). Nothing in the first commit calls it.
 */
class BookItemCallbacks {

    /** The last address the request was sent on to, the URL itself when none; null when the request failed. */
    String finalUrl(String url, boolean followRedirect) {
        String[] locations = {url};
        DefaultHttpClient client = new DefaultHttpClient();
        client.setRedirectHandler(new RecordingRedirectHandler(this, followRedirect, locations));
        try {
            EntityUtils.consume(client.execute(new HttpGet(url)).getEntity());
            return locations[0];
        } catch (Exception e) {
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Redirect handler that records each redirect target in the shared locations array so the caller
     * can read the final URL afterwards.
     */
    static class RecordingRedirectHandler extends DefaultRedirectHandler {

        final BookItemCallbacks owner;
        final boolean followRedirect;
        /**
         * A one-element array used as an out-parameter; index 0 holds the most recent URL and must
         * exist.
         */
        final String[] locations;

        RecordingRedirectHandler(BookItemCallbacks bookItemCallbacks,
                 boolean followRedirect, String[] locations) {
            this.owner = bookItemCallbacks;
            this.followRedirect = followRedirect;
            this.locations = locations;
        }


        // Stores the latest redirect target in locations[0]
        @Override
        public URI getLocationURI(HttpResponse response, HttpContext context)
                throws ProtocolException {
            // Before resolving, passes the previous location and the response to NetworkUtils when
            // redirects are to be followed.
            if (followRedirect)
                NetworkUtils.processResponse(locations[0], response);

            URI uri = super.getLocationURI(response, context);
            locations[0] = uri.toString();
            return uri;
        }

    }
}
