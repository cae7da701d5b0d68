package com.elnoren.mobile.projector.classscreenprojector;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The classroom screen the phone projects to. Commands from course pages (open a URL, stop) are
 * the page's JSON, posted to the connected screen's command address.
 */
public class ClassScreenProjectorManager {

    private static final String TAG = "ClassScreenProjector";

    /** A connected classroom screen, reached at host[:port] on the local network. */
    public static class Projector {
        private final String address;

        public Projector(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public String getCommandUrl() {
            return "http://" + address + "/command";
        }
    }

    private static final ClassScreenProjectorManager INSTANCE = new ClassScreenProjectorManager();

    private volatile Projector projector;

    public static ClassScreenProjectorManager getInstance() {
        return INSTANCE;
    }

    /** The connected screen, or null when none is. */
    public Projector getProjector() {
        return projector;
    }

    public void connect(String address) {
        projector = new Projector(address);
    }

    /** Asks the connected screen to open the page's URL; the command is the page's JSON. */
    public void openUrl(String commandJson) {
        send(projector, commandJson);
    }

    /** Asks the connected screen to stop, then forgets it. */
    public void stopProjection(String commandJson) {
        Projector current = projector;
        projector = null;
        send(current, commandJson);
    }

    private void send(final Projector target, final String commandJson) {
        if (target == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(target.getCommandUrl()).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(commandJson.getBytes("UTF-8"));
                    out.close();
                    connection.getResponseCode();
                } catch (Exception e) {
                    Log.w(TAG, "command not delivered to " + target.getAddress(), e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
