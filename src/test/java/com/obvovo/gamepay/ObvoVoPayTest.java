/*
 * Runs payments through ObvoVo.pay and ObvoVoPay.requestPay. A PayDialog shows game, product and
 * price, and its pay button asks the server to prepare an order, then opens WebActivity on the
 * returned URL. Once that page is closed, a status query runs, and its answer reaches the
 * PayListener as success, fail or cancel. setUp registers a listener that writes one string into
 * result, and await pumps the main looper until a condition holds. BillingTestHook.markPaid
 * decides whether the query finds an order paid.
 */
package com.obvovo.gamepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.emagsoftware.gamehall.ui.activity.WebActivity;
import cn.emagsoftware.gamehall.util.ResourceUtil;

import com.obvovo.cpsdk.MiguSdk;
import com.obvovo.cpsdk.ObvoVo;
import com.obvovo.cpsdk.callback.PayListener;
import com.obvovo.http.HttpClient;
import com.obvovo.loading.PayDialog;
import com.obvovo.loading.ProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.Supplier;

import standin.BillingTestHook;
import standin.StandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ObvoVoPayTest {

    private StandInServer server;
    private Activity activity;
    private String result;

    @Before
    public void setUp() {
        server = StandIn.server();
        StandInServer.appSecret = "secret";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiguSdk.init(activity, "key", "secret", "c1");
        ObvoVo.getInstance().disable_Anti_Addiction();
        MiguSdk.setPayListen(new PayListener() {
            public void success(String orderId) { result = "success:" + orderId; }
            public void fail(String orderId, String code, String msg) { result = "fail:" + orderId + ":" + msg; }
            public void cancel(String orderId) { result = "cancel:" + orderId; }
        });
    }

    /**
     * On interrupt the wait stops early, and the final assertTrue then reports "timed out" unless
     * the condition already holds.
     */
    private static void await(Supplier<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
        assertTrue("timed out", done.get());
    }

    private PayDialog payDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PayDialog && d.isShowing());
        return (PayDialog) d;
    }

    /** The dialog, its layout, pinned ids and the price in yuan meet. */
    @Test
    public void requestPayShowsPayDialog() {
        // The amount 1234 is shown as ￥12.34, that is, divided by 100.
        new ObvoVoPay().requestPay(activity, "星际游戏", "c1", "acc", "o1", "金币礼包", 1234, null);
        PayDialog d = payDialog();
        assertEquals("星际游戏", d.gameNameView.getText().toString());
        assertEquals("金币礼包", d.productView.getText().toString());
        assertEquals("￥12.34", d.priceView.getText().toString());
        // Looking the id up by name through ResourceUtil gives the same value as the generated R
        // id.
        assertEquals(R.id.migu_price_tv, ResourceUtil.getId("migu_price_tv"));
        // Selecting Alipay sets payType "AP" and swaps the icons between selected and unselected;
        // WeChat then sets "WX".
        d.alipayView.performClick();
        assertEquals("AP", d.payType);
        assertEquals(R.mipmap.migu_icon_message_pay_selected, shadowOf(d.alipayIconView.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.migu_icon_message_pay_unselected, shadowOf(d.wxIconView.getDrawable()).getCreatedFromResId());
        d.wxPayView.performClick();
        assertEquals("WX", d.payType);
    }

    @Test
    public void closeEndsInCancel() {
        ObvoVo.getInstance().pay(activity, "星际游戏", "c1", "acc", "o2", 100, "金币");
        // Closing before paying ends in cancel with the order id.
        payDialog().closeView.performClick();
        await(() -> result != null);
        assertEquals("cancel:o2", result);
    }

    /** Pays through the dialog, opens the pay page that the server prepared and closes it. */
    private void payAndClosePage(String orderId) {
        ObvoVo.getInstance().pay(activity, "星际游戏", "c1", "acc", orderId, 600, "金币");
        PayDialog d = payDialog();
        d.payButton.performClick();
        // The dialog is dismissed as soon as the pay button is clicked, before the page starts.
        assertFalse(d.isShowing());
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(orderId, intent.getStringExtra(WebActivity.EXTRA_ORDER_ID));
        // The page URL comes from this server's prepare reply, hence the baseUrl prefix.
        assertTrue(intent.getStringExtra(WebActivity.EXTRA_URL).startsWith(server.baseUrl()));
        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, intent).setup();
        assertEquals(intent.getStringExtra(WebActivity.EXTRA_URL), shadowOf(page.get().webView).getLastLoadedUrl());
        page.get().findViewById(R.id.migu_web_close_iv).performClick();
        assertTrue(page.get().isFinishing());
        // After the page is destroyed, a main-looper message shows a loading dialog and starts the
        // status query, as pageResultDismissesLoading relies on.
        page.pause().stop().destroy();
    }

    @Test
    public void unpaidOrderEndsInFailWithLoadingGone() {
        payAndClosePage("o3");
        await(() -> result != null);
        assertEquals("fail:o3:订单未支付", result);
        // An unpaid order fails with the same text that is toasted, and the loading dialog ends up
        // dismissed.
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
    }

    /** A result from the pay page while the status query runs closes its loading dialog. */
    @Test
    public void pageResultDismissesLoading() throws Exception {
        payAndClosePage("o5");
        // The socket accepts connections but never answers, so the status query stays pending and
        // the loading dialog stays up.
        try (ServerSocket silent = new ServerSocket(0)) {   // the status query gets no reply
            // baseUrl is redirected before the idle, so the query posted by the closed page goes
            // to the silent socket.
            HttpClient.getInstance().baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            shadowOf(Looper.getMainLooper()).idle();   // what 0: loading dialog and status query
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog && loading.isShowing());
            // A page result that arrives while the query is pending delivers fail with its own
            // message and dismisses the loading dialog.
            new WebActivity.PayResultBridge().payResult("fail");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("fail:o5:支付失败", result);
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void paidOrderEndsInSuccess() throws Exception {
        // The order is marked paid before paying, so the status query finds it paid.
        BillingTestHook.markPaid("o4");
        payAndClosePage("o4");
        await(() -> result != null);
        assertEquals("success:o4", result);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A paid order is also reported to the antiAddiction payReport endpoint with its order id.
        StandInServer.Request report = server.take("/game/cpsdk/api/antiAddiction/payReport", 5000);
        assertTrue(report.text().contains("\"orderId\":\"o4\""));
    }

    @Test
    public void refusedPrepareEndsInFail() {
        // With an empty order id the server refuses to prepare the order, so fail carries an empty
        // id and no page is started.
        ObvoVo.getInstance().pay(activity, "星际游戏", "c1", "acc", "", 600, "金币");
        payDialog().payButton.performClick();
        await(() -> result != null);
        assertEquals("fail::订单信息不完整", result);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
