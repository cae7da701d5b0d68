/*
 * Runs the pay flows end to end under Robolectric. A local AppServer answers the app's requests,
 * and PayRoutes and NotifyRoutes on it hold pay keys, orders, balances and notices. setUp starts
 * the server and the launcher, hands PaySdk a host user and points it at PAY_HOST. Each test then
 * calls a JsProtocolDispatcher handler as a page's bridge would. Results arrive after asynchronous
 * work, so tests poll: sleep 10 ms and idle the main looper, for up to 500 rounds. Activities
 * started for a result do not run on their own. The test builds each from its recorded intent and
 * hands results back with receiveResult, in the order the system would.
 */
package net.drarara.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.brinofen.b2c.api.IRemoteService;
import com.elnoren.mobile.webapp.JsProtocolDispatcher;

import net.drarara.pay.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.NotifyRoutes;
import server.PayRoutes;

/**
 * The pay web view's jobs. A page's wanxiao_ecard_pay.pay tops up a campus card on the new platform. A page's
 * wanxiao_pay.pay pays an order through its channel, confirmed by the pay
 * server's order query. A page's CLIENT_OPEN_PAYURL opens the pay page, which first exchanges the host's user
 * for a pay session on the pay server and hands the page the session token; a pay server that does not share
 * the app's key refuses the exchange, and the page gets no session.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * The domain PaySdk is pointed at. Loaded URLs and the session cookie are checked under it.
     */
    private static final String PAY_HOST = "http://pay.elnoren.example";

    private AppServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // The running server is kept for tearDown and for PayRoutes.of in each test.
        server = AppServer.start();
        main = com.elnoren.mobile.AppStartTest.startLauncher();
        // The host app hands the SDK its user; the pay server is this machine's stand-in.
        assertTrue(PaySdk.payByChannel(main, "{\"source\":\"campus\",\"host_token\":\"ht-7\"}"));
        PaySdk.setDomain(PAY_HOST);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void payUrlOpensWithTheSessionThePayServerIssued() throws Exception {
        // With the server's key equal to the SDK's, the user exchange succeeds. The page loads
        // only after it, so the loop waits for the first loaded URL.
        PayRoutes.of(server).setPayKey(PaySdk.getPayKey());
        WebViewActivity page = openPayUrl(PAY_HOST + "/h5/order?id=31");
        for (int i = 0; i < 500 && shadowOf(webView(page)).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PAY_HOST + "/h5/order?id=31", shadowOf(webView(page)).getLastLoadedUrl());
        // The token in the session cookie maps back to "campus_ht-7", which is the source and
        // host_token from setUp joined by an underscore.
        assertEquals("campus_ht-7", PayRoutes.of(server).userOfToken(cookie(PAY_HOST, "drarara_payment_user_token")));
    }

    @Test
    public void aPayServerWithoutTheAppsKeyGivesNoSession() throws Exception {
        // With a different key the exchange is refused. A dialog appears instead of the page, so
        // the loop waits for that dialog, and afterwards no URL is loaded and no token cookie is
        // set.
        PayRoutes.of(server).setPayKey("another key");
        WebViewActivity page = openPayUrl(PAY_HOST + "/h5/order?id=32");
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(webView(page)).getLastLoadedUrl());
        assertNull(cookie(PAY_HOST, "drarara_payment_user_token"));
    }

    @Test
    public void aPageOrderPaidThroughTheBankIsConfirmedByThePayServer() throws Exception {
        PayRoutes.of(server).setPayKey(PaySdk.getPayKey());
        // Marking the business number paid makes the server's order query report it paid, which
        // the channel's result then carries.
        PayRoutes.of(server).markPaid("B-2001");
        WebViewActivity page = openPayUrl(PAY_HOST + "/h5/cashier");
        // The page's wanxiao_pay.pay(order, callback), with the gateway chosen and its parameters.
        Object payJs = shadowOf(webView(page)).getJavascriptInterface("wanxiao_pay");
        payJs.getClass().getMethod("pay", String.class, String.class).invoke(payJs,
                "{\"app_id\":\"0\",\"acccode\":\"A1\",\"gateway_id\":\"g1\",\"gateway_type\":\"bank\","
                        + "\"pay_params\":{\"bank\":{\"businessno\":\"B-2001\"}}}", "onPaid");
        // The pay chain runs page, then DraraRaPayActivity, then PayNoViewActivity, each started
        // for a result. Each step is built from the intent its caller recorded.
        Intent toPay = awaitStarted(page, DraraRaPayActivity.class);
        final DraraRaPayActivity payment = Robolectric.buildActivity(DraraRaPayActivity.class, toPay).setup().get();
        Intent toChannel = awaitStarted(payment, PayNoViewActivity.class);
        final Activity channel = Robolectric.buildActivity(PayNoViewActivity.class, toChannel).setup().get();
        // The channel finishes once the order query has answered.
        for (int i = 0; i < 500 && !channel.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The channel's result is passed to the payment activity, which then sets its own result.
        // Its "data" holds errCode 0 and a paymentInfo JSON with order_status "1".
        shadowOf(payment).receiveResult(toChannel, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        String data = shadowOf(payment).getResultIntent().getStringExtra("data");
        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(data);
        assertEquals(0, result.getIntValue("errCode"));
        assertEquals("1", com.alibaba.fastjson.JSONObject.parseObject(result.getString("paymentInfo")).getString("order_status"));
        // Handing that result to the page makes it call the callback named in pay, "onPaid",
        // through a javascript: URL.
        shadowOf(page).receiveResult(toPay, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith("javascript:onPaid("));
    }

    @Test
    public void aCampusCardTopUpIsConfirmedByTheNewPlatformsQuery() throws Exception {
        PayRoutes.of(server).setPayKey(PaySdk.getPayKey());
        PayRoutes.of(server).markPaid("N-3001");
        // Type "1" sends the order straight to PayNewActivity, with no DraraRaPayActivity step
        // between. N-3001 was marked paid above.
        WebViewActivity page = openPayUrl(PAY_HOST + "/h5/ecard");
        // The page's wanxiao_ecard_pay.pay(order, callback) on the new platform (type "1").
        Object cardJs = shadowOf(webView(page)).getJavascriptInterface("wanxiao_ecard_pay");
        cardJs.getClass().getMethod("pay", String.class, String.class).invoke(cardJs, "{\"type\":\"1\",\"order_param\":"
                + "{\"app_id\":\"0\",\"acccode\":\"A1\",\"gateway_id\":\"g1\",\"gateway_type\":\"bank\","
                + "\"pay_params\":{\"bank\":{\"businessno\":\"N-3001\"}}}}", "onTopUp");
        Intent toChannel = awaitStarted(page, PayNewActivity.class);
        Activity channel = Robolectric.buildActivity(PayNewActivity.class, toChannel).setup().get();
        for (int i = 0; i < 500 && !channel.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The page turns the channel's result into a call of "onTopUp" whose JSON holds errCode 0,
        // the order number and tradestatus SUCCESS.
        shadowOf(page).receiveResult(toChannel, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onTopUp(") && js.contains("\"errCode\":0")
                && js.contains("\"orderno\":\"N-3001\"") && js.contains("\"tradestatus\":\"SUCCESS\""));
    }

    @Test
    public void aPagesOpenPayShowsTheInAppPayPageWithTheAmountAndOnlyTheAllowedWays() {
        // CLIENT_OPEN_PAY names the fragment; the launcher hosts it in the fragment container. Type "12"
        // leaves the wallet out, so the page asks no balance of the pay host.
        new JsProtocolDispatcher(main, null).findHandler("CLIENT_OPEN_PAY").handleProtocol(
                "{\"money\":123456,\"orderTitle\":\"Gift\",\"category\":1,\"type\":\"12\"}");
        // The handler starts FragmentContainerActivity with the fragment's class name in the
        // "fragment" extra. getNextStartedActivity takes it from the application's queue.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.pay.fragment.PayFragment.class.getName(), opened.getStringExtra("fragment"));
        Activity page = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // money is in cents: 123456 is shown as 1,234.56 with a thousands separator behind the
        // yuan sign. The WeChat row stays visible while the wallet row is gone.
        assertEquals("\u00a51,234.56", ((android.widget.TextView) page.findViewById(com.elnoren.mobile.R.id.tvMoney)).getText().toString());
        assertEquals("Gift", ((android.widget.TextView) page.findViewById(com.elnoren.mobile.R.id.tvTitle)).getText().toString());
        assertEquals(android.view.View.GONE, page.findViewById(com.elnoren.mobile.R.id.vg_wallet_pay).getVisibility());
        assertEquals(android.view.View.VISIBLE, page.findViewById(com.elnoren.mobile.R.id.vg_wx_pay).getVisibility());
    }

    @Test
    public void theInAppPayPagePaysAServerIssuedOrderFromTheWalletItsBalanceCovers() throws Exception {
        // The account is logged in and its session shared with the pay host, so the pay page's
        // balance and order requests are answered for this user.
        String uid = server.addAccount("payer", "pw-1", "Payer");
        com.elnoren.mobile.AppStartTest.login((android.support.v4.app.FragmentActivity) main, "payer", "pw-1");
        com.elnoren.mobile.AppStartTest.shareSession("https://pay.elnoren.example/");
        // A balance of 200000 covers the 123456 order issued below. Type "3" pays that
        // server-issued order.
        PayRoutes.of(server).setBalance(uid, 200000);
        com.google.gson.JsonObject call = new com.google.gson.JsonObject();
        call.addProperty("money", 123456);
        call.addProperty("type", "3");
        call.addProperty("orderInfo", PayRoutes.of(server).issueOrder(uid, 123456, null));
        new JsProtocolDispatcher(main, null).findHandler("CLIENT_OPEN_PAY").handleProtocol(call.toString());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class, opened).setup().get();
        android.view.View ok = page.findViewById(com.elnoren.mobile.R.id.btnOk);
        // The OK button appears only after the page has loaded what it needs, so the loop waits
        // for it before the wallet state is checked.
        for (int i = 0; i < 500 && ok.getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((android.widget.CheckBox) page.findViewById(com.elnoren.mobile.R.id.cb_wallet_selected)).isChecked());
        assertEquals(android.view.View.GONE, page.findViewById(com.elnoren.mobile.R.id.vWalletMask).getVisibility()); // the balance covers it
        // OK opens a ConfirmDialog, and its positive button sends the payment. The page then
        // finishes with RESULT_OK, and the balance drops to 200000 - 123456 = 76544.
        ok.performClick();
        ((com.elnoren.core.widget.ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(200000 - 123456, PayRoutes.of(server).balance(uid));
    }

    /**
     * The fixed 480x800 mdpi screen gives the visibility check at the end a known size.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    public void withoutABalanceTheWalletIsMaskedAndNothingSelected() throws Exception {
        String uid = server.addAccount("poor", "pw-2", "Poor");
        com.elnoren.mobile.AppStartTest.login((android.support.v4.app.FragmentActivity) main, "poor", "pw-2");
        com.elnoren.mobile.AppStartTest.shareSession("https://pay.elnoren.example/");
        com.google.gson.JsonObject call = new com.google.gson.JsonObject();
        call.addProperty("money", 500);
        call.addProperty("type", "3");
        // No balance is set, so the balance is 0 and cannot cover 500. The wallet is masked and
        // left unselected, while the pay button stays visible on screen.
        call.addProperty("orderInfo", PayRoutes.of(server).issueOrder(uid, 500, null));
        new JsProtocolDispatcher(main, null).findHandler("CLIENT_OPEN_PAY").handleProtocol(call.toString());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class, opened).setup().get();
        for (int i = 0; i < 500 && page.findViewById(com.elnoren.mobile.R.id.btnOk).getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(android.view.View.VISIBLE, page.findViewById(com.elnoren.mobile.R.id.vWalletMask).getVisibility());
        com.elnoren.mobile.AppStartTest.layOut(page); // the pay button on a 480x800 screen below the masked wallet
        assertTrue(page.findViewById(com.elnoren.mobile.R.id.btnOk).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(!((android.widget.CheckBox) page.findViewById(com.elnoren.mobile.R.id.cb_wallet_selected)).isChecked());
        // Nothing was paid, so the balance is still 0.
        assertEquals(0, PayRoutes.of(server).balance(uid));
    }

    /**
     * WeChat's answer on a red packet's pay page, handed by the WeChat app through the SDK's channel to the
     * callback activity of either flavour (the page cannot start WeChat here: the SDK's check of WeChat's
     * signature stays). A cancel leaves the page open and unpaid; success closes it paid.
     */
    @Test
    public void weChatsPayAnswerReachesThePayPageThroughTheCallbackActivity() {
        // Type "12" opens the page for 500 without a wallet, leaving WeChat as the way to pay.
        new JsProtocolDispatcher(main, null).findHandler("CLIENT_OPEN_PAY").handleProtocol(
                "{\"money\":500,\"orderTitle\":\"Red packet\",\"type\":\"12\",\"id\":\"rp-1\"}");
        Activity page = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // An errCode of -2 goes to the in-house flavour's callback activity, which closes itself,
        // and the page stays open. Code 0 through the other flavour closes the page with
        // RESULT_OK, so both flavours reach the same open page.
        assertTrue(weChatAnswers(com.elnoren.mobileinhouse.wxapi.WXPayEntryActivity.class, -2).isFinishing());
        assertTrue(!page.isFinishing());
        assertTrue(weChatAnswers(com.elnoren.mobile.wxapi.WXPayEntryActivity.class, 0).isFinishing());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void anOrderGoesToTheInstalledIposAppAndItsUnpaidAnswerBackToTheCaller() throws Exception {
        // Before the IPOS app is installed the user cancels a first order's setup; a later order still goes out.
        com.brinofen.b2c.api.core.IPOSUtils pay = new com.brinofen.b2c.api.core.IPOSUtils(main);
        // Before the package is installed this order shows a dialog. runOneTask lets the first
        // posted task run so the dialog exists before it is cancelled.
        pay.iPay("order-40", 7, null);
        shadowOf(Looper.getMainLooper()).runOneTask();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The IPOS app (a host program) is installed; its pay service answers every order unpaid.
        android.content.pm.PackageInfo ipos = new android.content.pm.PackageInfo();
        // Only the package name and version are set on the installed package.
        ipos.packageName = "com.brinofen.ipos2";
        ipos.versionName = "2.1";
        shadowOf(main.getPackageManager()).installPackage(ipos);
        final java.util.List<String> orders = new java.util.ArrayList<>();
        // Robolectric binds any intent with this action and package to the binder given here. The
        // service records each order, fails on "order-42" and answers "unpaid" to all others.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IRemoteService.class.getName()).setPackage(ipos.packageName),
                new android.content.ComponentName(ipos.packageName, "PayService"), new IRemoteService.Stub() {
                    public void registerCallback(com.brinofen.b2c.api.IRemoteServiceCallback callback) {
                    }

                    public void unregisterCallback(com.brinofen.b2c.api.IRemoteServiceCallback callback) {
                    }

                    public String IPay(String order) {
                        orders.add(order);
                        if (order.equals("order-42")) {
                            throw new IllegalStateException("the pay service failed");
                        }
                        return "unpaid";
                    }
                });
        final String[] answer = new String[1];
        android.os.Handler caller = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // what 7, matching the second argument of iPay, carries the service's answer
                // string. 619068 is treated as the end signal. Any other what leaves the answer as
                // it was.
                answer[0] = msg.what == 7 ? (String) msg.obj : msg.what == 619068 ? "ended" : answer[0];
            }
        };

        pay.iPay("order-41", 7, caller);
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only order-41 reached the service, so the order cancelled before installation was never
        // sent.
        assertEquals(java.util.Collections.singletonList("order-41"), orders);
        assertEquals("unpaid", answer[0]);
        // A pay service that fails on an order still ends the caller's wait.
        answer[0] = null;
        // The service throws on this order, yet the caller still receives the end message, so its
        // wait is not left open.
        pay.iPay("order-42", 7, caller);
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("ended", answer[0]);
    }

    /** The WeChat app's pay answer (errCode) as its SDK delivers it to the app's callback activity, created. */
    private Activity weChatAnswers(Class<? extends Activity> entry, int errCode) {
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = errCode;
        android.os.Bundle bundle = new android.os.Bundle();
        // The response is written into the bundle the way the SDK reads it on the receiving side,
        // beside the token key.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // send must report success. The callback activity it starts is then taken from the started
        // queue and created.
        assertTrue(com.tencent.mm.opensdk.channel.MMessageActV2.send(main, args));
        return Robolectric.buildActivity(entry, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The page's call, as the web viewer's bridge hands it on: the protocol name and its JSON. */
    private WebViewActivity openPayUrl(String url) {
        // The URL is wrapped in quotes so the payload is a JSON string literal.
        new JsProtocolDispatcher(main, null).findHandler("CLIENT_OPEN_PAYURL").handleProtocol("\"" + url + "\"");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
    }

    /** The next activity started for a result that is of cls (the started list is the app's, not the activity's). */
    private static Intent awaitStarted(Activity from, Class<?> cls) throws Exception {
        // Each started-for-result intent is taken off the activity's list. Those for other classes
        // are dropped, and an empty list waits a round. Every round counts toward the 500, after
        // which the test fails.
        for (int i = 0; i < 500; i++) {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next == null) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            } else if (cls.getName().equals(next.intent.getComponent().getClassName())) {
                return next.intent;
            }
        }
        throw new AssertionError("no " + cls.getName() + " started");
    }

    private static android.webkit.WebView webView(Activity page) {
        // The decor view's tree is searched depth first. The first WebView in child order is
        // returned, or null when there is none.
        return findWebView(page.getWindow().getDecorView());
    }

    private static android.webkit.WebView findWebView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String cookie(String url, String name) {
        // The cookie string has the form "a=1; b=2". Parts are trimmed and split at the first "="
        // only, so a value that itself holds "=" stays whole. null is returned when there are no
        // cookies or no part with that name.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            for (String part : cookies.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /**
     * A wallet notice (source type 3007) in the inbox links its "my purse" text; the link opens the wallet page,
     * which shows the user's balance as the pay host holds it.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void aWalletNoticesPurseLinkOpensTheWalletWithTheBalance() throws Exception {
        String uid = server.addAccount("holder", "pw-3", "Holder");
        String wallet = server.addAccount("wallet", "pw-4", "Wallet");
        String purse = main.getString(com.elnoren.mobile.R.string.setting_myPurse);
        // The notice goes from the wallet account to the holder, and its text contains the
        // localized purse string that should become a link.
        int id = NotifyRoutes.addNotice(wallet, "Wallet", java.util.Collections.singletonList(uid), "Refund",
                "The refund is in " + purse + ".");
        // The stored notice JSON is given sourceType 3007 after it was added, which marks it a
        // wallet notice.
        for (com.google.gson.JsonObject notice : NotifyRoutes.notices) {
            if (notice.get("id").getAsInt() == id) {
                notice.addProperty("sourceType", 3007);
            }
        }
        // A balance of 123456 cents should show on the wallet page as 1,234.56.
        PayRoutes.of(server).setBalance(uid, 123456);
        android.support.v4.app.FragmentActivity home = (android.support.v4.app.FragmentActivity) main;
        com.elnoren.mobile.AppStartTest.login(home, "holder", "pw-3");
        // Sessions are shared with both the notice host and the pay host, so the inbox and the
        // wallet page both load for this user.
        com.elnoren.mobile.AppStartTest.shareSession("http://notice.elnoren.example/");
        com.elnoren.mobile.AppStartTest.shareSession("https://pay.elnoren.example/");
        android.widget.RadioGroup tabs = (android.widget.RadioGroup) main.findViewById(com.elnoren.mobile.R.id.main_tab_bar);
        // Checking the tab tagged "message" shows the conversation list fragment with the same
        // tag.
        tabs.check(tabs.findViewWithTag("message").getId());
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView chats = (android.widget.ListView) home.getSupportFragmentManager().findFragmentByTag("message")
                .getView().findViewById(com.elnoren.mobile.R.id.lvMessage);
        int inbox = -1;
        // The loop polls until a notice-type conversation is listed. When there are several, inbox
        // ends on the last one.
        for (int i = 0; i < 500 && inbox < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < chats.getCount(); j++) {
                Object item = chats.getItemAtPosition(j);
                inbox = item instanceof com.elnoren.mobile.chat.ConversationInfo && ((com.elnoren.mobile.chat.ConversationInfo) item)
                        .getType() == com.elnoren.mobile.chat.ConversationInfo.TYPE_NOTICE ? j : inbox;
            }
        }
        // A null view is enough for the list's click listener, which opens the notice list.
        chats.performItemClick(null, inbox, inbox);
        Activity list = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.widget.ListView notices = (android.widget.ListView) list.findViewById(com.elnoren.mobile.R.id.listView);
        // row ends on the last NoticeInfo row once the list has loaded.
        int row = -1;
        for (int i = 0; i < 500 && row < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < notices.getCount(); j++) {
                row = notices.getItemAtPosition(j) instanceof com.elnoren.mobile.notify.NoticeInfo ? j : row;
            }
        }
        notices.performItemClick(null, row, row); // the notice opened
        Activity body = Robolectric.buildActivity(com.elnoren.mobile.notify.ui.NoticeBodyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.widget.TextView content = null;
        // The loop waits until the body text is Spanned, meaning its links have been applied.
        for (int i = 0; i < 500 && (content == null || !(content.getText() instanceof android.text.Spanned)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            content = (android.widget.TextView) body.findViewById(com.elnoren.mobile.R.id.tvContent);
        }
        android.text.Spanned text = (android.text.Spanned) content.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        // The first clickable span covers exactly the purse text.
        assertEquals(purse, text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content); // the user taps "my purse"
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The wallet viewer's class is read from the started intent, so the test does not depend
        // on which activity shows the wallet.
        Activity viewer = Robolectric.buildActivity((Class<Activity>) Class.forName(opened.getComponent().getClassName()), opened)
                .setup().get();
        android.webkit.WebView web = webView(viewer);
        for (int i = 0; i < 500 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String url = shadowOf(web).getLastLoadedUrl();
        // Tapping the link loads the wallet path on the pay host.
        assertEquals("https://pay.elnoren.example/apis/pay/myPurse", url);
        // What the web view fetches there, with the cookies it holds for the page (Robolectric's web view fetches nothing).
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        assertEquals(200, page.getResponseCode());
        // The \A delimiter makes Scanner return the whole stream as one token.
        String html = new java.util.Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("Balance: \u00a51,234.56"));
    }
}
