/*
 * Runs a ping-based route trace to a URL's host on a background task, reports each hop through a
 * callback, and can post the collected hops to a server. The single shared instance is guarded by
 * isTracing and lastTraceTime, so traceUrl starts no trace while one runs or within five minutes
 * of the last one ending. traceRoute pings the host with a TTL equal to the hop number, reads the
 * replying router from the output, pings that router again for a round-trip time, and hands a
 * RounteItem to the callback before moving to the next TTL. At the end it records the finish time,
 * clears isTracing and calls onTraceFinished, which traceAndUpload uses to upload its list.
 */
package com.gartetor.util;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

@NBSInstrumented
public class LDNetTraceRoute {
    public final static String POST_METHOD = "post";
    public final static String GET_METHOD = "get";

    private final String TAG = "LDNetTraceRoute";
    private final static String FROM_IP_PATTERN = "(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}";
    /**
     * Takes everything between "from " and ": icmp_seq=1 ttl=", which is the responder of a normal
     * echo reply and may be a name followed by an address in parentheses.
     */
    private final static String FROM_HOST_PATTERN = "(?<=from ).*(?=: icmp_seq=1 ttl=)";
    /**
     * The lazy match stops at the first "ms", so "time=12.3 ms" yields "12.3 ms".
     */
    private final static String TIME_PATTERN = "(?<=time=).*?ms";

    /**
     * Both fields are volatile because the worker thread writes them after a trace while traceUrl,
     * on the caller's thread, reads them.
     */
    private volatile boolean isTracing = false;
    private volatile long lastTraceTime = 0;

    TraceCallback callback;

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * lazily and once without explicit locking.
     */
    private static class InstanceHolder {
        private final static LDNetTraceRoute INSTANCE = new LDNetTraceRoute();
    }

    private LDNetTraceRoute() {
    }

    public static LDNetTraceRoute getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setCallback(TraceCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns without a trace when one is running or the last ended under 300 seconds ago; integer
     * division truncates, so a trace that ended 299,999 ms ago gives 299 and is refused.
     */
    public synchronized void traceUrl(String url) {
        try {
            if (isTracing) {
                return;
            }

            long currentTimeMillis = System.currentTimeMillis();
            if ((currentTimeMillis - lastTraceTime) / 1000 < 5 * 60) {
                return;
            }

            // The URL is parsed before isTracing is set, so a malformed url lands in the catch
            // with no trace pending.
            URL aUrl = new URL(url);

            this.isTracing = true;
            // Only the host goes to the task; scheme, port and path are dropped.
            new TraceAsyncTask().execute(aUrl.getHost());
        } catch (Exception e) {
            isTracing = false;
            e.printStackTrace();
        }
    }

    /**
     * Sends one echo to the extracted address and returns the output lines joined with no
     * separators, or an empty string when nothing could be read.
     */
    private String pingHost(HostExtractor hostExtractor) {
        String info_one = "";
        BufferedReader buffer = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ping -c 1 " + hostExtractor.getAddress());
            buffer = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = buffer.readLine()) != null) {
                info_one += line;
            }
            buffer.close();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return info_one;
    }

    private void traceRoute(TraceTask task) {
        // The callback is read once here, so a setCallback call during a trace only affects the
        // next trace.
        TraceCallback callback = this.callback;
        int stopFlag = 0;
        Pattern fromIpPattern = Pattern.compile(FROM_IP_PATTERN);
        Pattern fromHostPattern = Pattern.compile(FROM_HOST_PATTERN);
        Pattern timePattern = Pattern.compile(TIME_PATTERN);
        BufferedReader buffer = null;
        Process process = null;
        try {
            // Hop starts at 1 and must stay below 30, so at most TTLs 1 through 29 are probed.
            while ((stopFlag == 0) && task.getHop() < 30) {
                // -t sets the TTL, so the packet expires at the hop-th router and that router
                // answers instead of the host.
                String cmd = "ping -c 1 -t " + task.getHop() + " " + task.getHost();
                process = Runtime.getRuntime().exec(cmd);
                buffer = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                StringBuilder info = new StringBuilder();
                while ((line = buffer.readLine()) != null) {
                    info.append(line);
                }
                String info_one = info.toString();
                Log.e(TAG, "execTrace: " + info_one);
                // The output is read to the end before waitFor, so the child never blocks on a
                // full pipe.
                buffer.close();
                process.waitFor();

                Matcher ipMatcher = fromIpPattern.matcher(info_one);
                RounteItem item = new RounteItem();
                item.hop = task.getHop();
                // stop after this hop unless the next hop should be probed
                stopFlag = 1;
                // A "From" address means an intermediate router answered; it is pinged directly to
                // obtain a round-trip time for it.
                if (ipMatcher.find()) {
                    String sourceIp = ipMatcher.group();
                    item.ip = sourceIp;

                    String info_two = pingHost(new HostExtractor(sourceIp));
                    // Empty output from the second ping keeps stopFlag at 1, so the trace ends at
                    // this hop without reporting it.
                    if (info_two.length() == 0) {
                        //无法判断站点情况
                        item.time = "unknown host or network error";
                    } else {
                        Matcher matcher2 = timePattern.matcher(info_two);
                        // A reply without time= is still reported, as "timeout", and the trace
                        // still moves to the next TTL.
                        if (matcher2.find()) {
                            item.time = matcher2.group();
                        } else {
                            item.time = "timeout";
                        }

                        if (callback != null) {
                            callback.onHopFound(item);
                        }

                        task.setHop(task.getHop() + 1);

                        stopFlag = 0;
                    }

                    Log.e(TAG, "execTrace: find" + info_one);
                } else {
                    // With no "From" line, either the host itself answered the echo or nothing
                    // usable came back.
                    Matcher hostMatcher = fromHostPattern.matcher(info_one);
                    // The destination answered: the hop is reported only when a time is found, and
                    // stopFlag stays 1, so this is the last hop.
                    if (hostMatcher.find()) {
                        item.ip = hostMatcher.group();
                        Matcher timeMatcher = timePattern.matcher(info_one);
                        if (timeMatcher.find()) {
                            item.time = timeMatcher.group();

                            if (callback != null) {
                                callback.onHopFound(item);
                            }
                        }
                    } else {
                        // Empty output ends the trace with an error item whose ip stays null;
                        // other output without a responder counts as a silent hop and the next TTL
                        // is tried.
                        if (info_one.length() == 0) {
                            //无法判断站点情况
                            item.time = "unknown host or network error";
                        } else {
                            item.time = "timeout";

                            task.setHop(task.getHop() + 1);

                            stopFlag = 0;
                        }

                        if (callback != null) {
                            callback.onHopFound(item);
                        }
                    }
                    Log.e(TAG, "execTrace: not find" + info_one);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
                // The empty catch also absorbs the case where exec failed before any process
                // existed.
                process.destroy();
            } catch (Exception e) {
            }
        }

        // Reached after a normal end and after a caught IOException or InterruptedException, so
        // the five-minute gap counts from the end of this attempt; a traceUrl made from
        // onTraceFinished is refused by that gap.
        lastTraceTime = System.currentTimeMillis();
        isTracing = false;

        if (callback != null) {
            callback.onTraceFinished();
        }
    }

    /**
     * Replaces any existing callback on the shared instance unless a trace is already running.
     * Hops are gathered into a list and
     * posted once the trace ends. If a trace is already running or the five-minute wait applies,
     * this call's list never receives hops.
     */
    public synchronized void traceAndUpload(final String url, final String method,
                               final String ua, final MultipartEntity params, final String content) {
        try {
            if (isTracing) {
                return;
            }
            // The list is filled and read on the trace's worker thread, since traceRoute calls
            // both callback methods there.
            final ArrayList<RounteItem> items = new ArrayList<RounteItem>();
            setCallback(new TraceCallback() {
                @Override
                public void onTraceFinished() {
                    // An empty list, e.g. when the first hop produced no usable output, skips the
                    // upload.
                    if (items.isEmpty()) {
                        return;
                    }
                    // Runs on the worker thread, so the blocking post stays off the main thread.
                    uploadResult(items, url, method, ua, params, content);
                }

                @Override
                public void onHopFound(RounteItem item) {
                    if (item != null) {
                        items.add(item);
                    }
                }
            });
            // traceUrl is also synchronized on this instance; the thread already holds the lock,
            // so the reentrant call proceeds.
            traceUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts url, method, the caller's params flattened to UTF-8 text, the hops as JSON, ua and
     * content as one multipart body; any failure is printed and dropped.
     */
    private void uploadResult(ArrayList<RounteItem> list, String url,
                              String method, String ua, MultipartEntity params, String content) {
        String addUserNetlog = "http://api.example/apis/user/addUserNetlog?";
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("url", new StringBody(url));
            entity.addPart("method", new StringBody(method));

            if (params != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // writeTo serializes the whole original multipart entity, boundaries included, so
                // param carries its raw body text.
                params.writeTo(baos);
                String paramString = baos.toString("UTF-8");
                entity.addPart("param",
                        new StringBody(paramString, Charset.forName("UTF-8")));
            }

            Gson gson = GsonProvider.getGson();
            // The instanceof test is true for any non-null gson, so the first branch is the one
            // taken.
            String tracert = gson instanceof Gson ?
                    NBSGsonInstrumentation.toJson(gson, list) : gson.toJson(list);
            entity.addPart("tracert",
                    new StringBody(tracert));
            entity.addPart("ua", new StringBody(ua));
            entity.addPart("content", new StringBody(content,
                    Charset.forName("UTF-8")));
            NetworkUtils.postEntity(addUserNetlog, entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutable cursor for one trace: a fixed host and the current hop, which traceRoute advances.
     * Parceling writes host then hop and the Parcel constructor reads them in that same order.
     */
    private static class TraceTask implements android.os.Parcelable {
        private final String host;
        private int hop;

        public TraceTask(String host, int hop) {
            this.host = host;
            this.hop = hop;
        }

        protected TraceTask(Parcel in) {
            host = in.readString();
            hop = in.readInt();
        }

        public String getHost() {
            return host;
        }

        public int getHop() {
            return hop;
        }

        public void setHop(int hop) {
            this.hop = hop;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(host);
            dest.writeInt(hop);
        }

        public static final Creator<TraceTask> CREATOR = new Creator<TraceTask>() {
            @Override
            public TraceTask createFromParcel(Parcel in) {
                return new TraceTask(in);
            }

            @Override
            public TraceTask[] newArray(int size) {
                return new TraceTask[size];
            }
        };
    }

    private class HostExtractor {
        private final static String PARENTHESIS_PATTERN = "(?<=\\().*?(?=\\))";
        private String address;

        public String getAddress() {
            return address;
        }

        public HostExtractor(String ip) {
            address = ip;
            Pattern pattern = Pattern.compile(PARENTHESIS_PATTERN);
            Matcher matcher = pattern.matcher(ip);
            if (matcher.find()) {
                address = matcher.group();
            }
        }
    }

    /**
     * traceRoute calls both methods on the trace's worker thread; onHopFound may receive an item
     * whose time is "timeout" or an error message.
     */
    public interface TraceCallback {
        void onTraceFinished();

        void onHopFound(RounteItem item);
    }

    /**
     * Runs traceRoute off the main thread starting at hop 1; with no host argument it only clears
     * isTracing.
     */
    private class TraceAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            if (params == null || params.length <= 0) {
                isTracing = false;
                return null;
            }

            String host = params[0];
            TraceTask task = new TraceTask(host, 1);
            traceRoute(task);
            return null;
        }
    }

    /**
     * One hop result: hop is the TTL, ip the responder text and time a duration such as "12.3 ms",
     * "timeout" or an error message.
     */
    public static class RounteItem implements android.os.Parcelable {
        public int hop;
        public String ip;
        public String time;

        protected RounteItem(Parcel in) {
            hop = in.readInt();
            ip = in.readString();
            time = in.readString();
        }

        public RounteItem() {
        }

        /**
         * Resets to 0 and empty strings, not to null as a new item has.
         */
        public void clear() {
            hop = 0;
            time = "";
            ip = "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes in the order the Parcel constructor reads; changing one order requires
            // changing the other.
            dest.writeInt(hop);
            dest.writeString(ip);
            dest.writeString(time);
        }

        public static final Creator<RounteItem> CREATOR = new Creator<RounteItem>() {
            @Override
            public RounteItem createFromParcel(Parcel in) {
                return new RounteItem(in);
            }

            @Override
            public RounteItem[] newArray(int size) {
                return new RounteItem[size];
            }
        };
    }
}
