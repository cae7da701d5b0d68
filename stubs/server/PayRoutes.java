/*
 * The server stand-in's routes for part "pay": the pay server of net.drarara.pay (PaySdk's domain, which a test
 * sets with PaySdk.setDomain). Every answer is {"sign": MD5(result + "&key=" + payKey), "result": "<json text>"},
 * signed with the key the test supplies (setPayKey); requests whose own sign does not match that key are refused.
 * change_user exchanges the host's user (source, host_token) for a pay session token; the order queries say an
 * order is paid only after a test's own call marks it paid (markPaid): otherwise every order is unpaid.
 * The app's own pay host (ApiUrls PAY_HOST, https) answers the in-app pay page: /apis/pay/purse the user's wallet
 * balance in fen (0 unless a test's own call sets one, setBalance), /apis/pay/signature pays an order the server
 * issued (issueOrder: its params signed with the server's own secret, which the app never holds; a forged or
 * altered order is refused), from the wallet only when the balance covers it (other ways are not served here:
 * refused), /apis/pay/redPacketPayStatus says a red packet is paid only once paid so, and /apis/pay/myPurse is the
 * wallet's page: the balance, as an HTML page.
 */
package server;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PayRoutes {

    private static final Map<AppServer, PayRoutes> byServer = Collections.synchronizedMap(new WeakHashMap<AppServer, PayRoutes>());

    private final Gson gson = new Gson();
    private volatile String payKey;
    /** Issued session tokens: token -> "source_host_token". */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> paidOrders = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static void install(AppServer server) {
        PayRoutes routes = new PayRoutes();
        byServer.put(server, routes);
        server.route("/change_user", routes::changeUser);
        server.route("/query_order_by_businessno", routes::queryByBusinessNo);
        server.route("/query_order_by_newpayment", routes::queryByNewPayment);
        server.route("/apis/pay/purse", routes::purse);
        server.route("/apis/pay/signature", routes::signature);
        server.route("/apis/pay/redPacketPayStatus", routes::redPacketPayStatus);
        server.route("/apis/pay/myPurse", routes::myPurse);
    }

    /** The server's own secret for the orders it issues (made per server; the app never sees it). */
    private final String orderSecret = UUID.randomUUID().toString();
    /** Wallet balances in fen, by uid. */
    private final Map<String, Integer> balances = new ConcurrentHashMap<>();
    private final Set<String> paidRedPackets = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> usedOrders = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /** A test's own call: the user's wallet holds fen. */
    public void setBalance(String uid, int fen) {
        balances.put(uid, fen);
    }

    public int balance(String uid) {
        Integer fen = balances.get(uid);
        return fen == null ? 0 : fen;
    }

    /** The order info the server hands a page for CLIENT_OPEN_PAY: params and their sign under its own secret. */
    public String issueOrder(String uid, int money, String redPacketId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("orderNo", UUID.randomUUID().toString());
        params.put("uid", uid);
        params.put("money", money);
        params.put("redPacketId", redPacketId);
        String text = gson.toJson(params);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("params", text);
        order.put("params_sign", sign(text, orderSecret));
        return gson.toJson(order);
    }

    private void purse(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        if (account == null) {
            r.send(AppServer.result(0, "not logged in"));
            return;
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", String.valueOf(balance(account.uid)));
        r.send(out);
    }

    /** The wallet's page (WalletLauncher, the me tab's purse row), a plain HTML page of the user's balance. */
    private void myPurse(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        String body = account == null ? "<p>Please log in.</p>"
                : String.format(Locale.US, "<h1>Wallet</h1><p id=\"balance\">Balance: \u00a5%,.2f</p>", balance(account.uid) / 100.0);
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Wallet</title></head><body>" + body
                + "</body></html>").getBytes("UTF-8");
        r.exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        r.exchange.sendResponseHeaders(account == null ? 401 : 200, bytes.length);
        r.exchange.getResponseBody().write(bytes);
    }

    /** Pays an issued order (type 3: the wallet); refuses forged, foreign, reused or uncovered orders. */
    private void signature(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        String params = r.params.get("params");
        if (account == null) {
            r.send(AppServer.result(0, "not logged in"));
            return;
        }
        if (isBlank(params) || !sign(params, orderSecret).equals(r.params.get("params_sign"))) {
            r.send(AppServer.result(0, "bad order sign"));
            return;
        }
        com.google.gson.JsonObject order = gson.fromJson(params, com.google.gson.JsonObject.class);
        if (!account.uid.equals(order.get("uid").getAsString())) {
            r.send(AppServer.result(0, "not your order"));
            return;
        }
        if (!"3".equals(r.params.get("type"))) {
            r.send(AppServer.result(0, "this way of paying is not served"));
            return;
        }
        int money = order.get("money").getAsInt();
        synchronized (balances) {
            if (balance(account.uid) < money) {
                r.send(AppServer.result(0, "余额不足"));
                return;
            }
            if (!usedOrders.add(order.get("orderNo").getAsString())) {
                r.send(AppServer.result(0, "order already paid"));
                return;
            }
            balances.put(account.uid, balance(account.uid) - money);
        }
        if (order.has("redPacketId") && !order.get("redPacketId").isJsonNull()) {
            paidRedPackets.add(order.get("redPacketId").getAsString());
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", new LinkedHashMap<String, Object>());
        r.send(out);
    }

    private void redPacketPayStatus(AppServer.Request r) throws IOException {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("payStatus", paidRedPackets.contains(r.params.get("redPacketId")) ? 1 : 0);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", status);
        r.send(out);
    }

    /** The pay routes of a started server. */
    public static PayRoutes of(AppServer server) {
        return byServer.get(server);
    }

    /** The key the pay server shares with the app (a test passes the app's own). */
    public void setPayKey(String payKey) {
        this.payKey = payKey;
    }

    /** A test's own call: the order (business number or order number) is paid. */
    public void markPaid(String orderNo) {
        paidOrders.add(orderNo);
    }

    /** The user ("source_host_token") a session token was issued to, or null. */
    public String userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    private void changeUser(AppServer.Request r) throws IOException {
        if (!signedRequest(r)) {
            return;
        }
        String source = r.params.get("source");
        String hostToken = r.params.get("host_token");
        Map<String, Object> result = new LinkedHashMap<>();
        if (isBlank(source) || isBlank(hostToken)) {
            result.put("code", "param_error");
            result.put("msg", "source and host_token are required");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, source + "_" + hostToken);
            result.put("code", "success");
            result.put("token", token);
            result.put("token_key", UUID.randomUUID().toString().replace("-", ""));
            result.put("expire_time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                    .format(new Date(System.currentTimeMillis() + 2 * 3600 * 1000L)));
            result.put("user_id", hostToken);
            result.put("user_name", source);
        }
        sendSigned(r, result);
    }

    /** Old platform: order_status "1" paid, "0" not paid. */
    private void queryByBusinessNo(AppServer.Request r) throws IOException {
        if (!signedRequest(r)) {
            return;
        }
        String businessNo = r.params.get("business_no");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", "success");
        result.put("business_no", businessNo);
        result.put("order_status", businessNo != null && paidOrders.contains(businessNo) ? "1" : "0");
        sendSigned(r, result);
    }

    /** New platform: returncode SUCCESS for a known query, tradestatus SUCCESS only when paid. */
    private void queryByNewPayment(AppServer.Request r) throws IOException {
        if (!signedRequest(r)) {
            return;
        }
        String orderNo = r.params.get("orderno");
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("returncode", "SUCCESS");
        result.put("orderno", orderNo);
        result.put("tradestatus", orderNo != null && paidOrders.contains(orderNo) ? "SUCCESS" : "NOTPAY");
        sendSigned(r, result);
    }

    /** Refuses (signed "sign_error") a request whose sign is not that of its parameters under the pay key. */
    private boolean signedRequest(AppServer.Request r) throws IOException {
        if (payKey == null) {
            r.send(AppServer.result(0, "the pay server has no key"));
            return false;
        }
        if (!signParams(r.params, payKey).equals(r.params.get("sign"))) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("code", "sign_error");
            result.put("msg", "bad request sign");
            sendSigned(r, result);
            return false;
        }
        return true;
    }

    private void sendSigned(AppServer.Request r, Map<String, Object> result) throws IOException {
        String text = gson.toJson(result);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("sign", sign(text, payKey));
        out.put("result", text);
        r.send(out);
    }

    static String signParams(Map<String, String> params, String key) {
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder content = new StringBuilder();
        for (String name : names) {
            String value = params.get(name);
            if ("sign".equals(name) || isBlank(value)) {
                continue;
            }
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(name).append('=').append(value);
        }
        return sign(content.toString(), key);
    }

    static String sign(String content, String key) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest((content + "&key=" + key).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
