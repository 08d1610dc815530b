/*
 * Drives anti-addiction, pay limits, real-name checks and toasts through ObvoVo against a local
 * test server whose AntiAddictionEndpoints settings each test adjusts. setUp gives the server the
 * same app secret that MiguSdk.init receives, so signed requests pass, and resets the endpoint
 * state; tearDown restores the two allowances a test may change. Results are read from the dialogs
 * Robolectric records: waitFor polls a condition while running the main looper, and dialogText
 * reads one view of the newest dialog by resource name. Timer-driven checks are reached by moving
 * the looper clock on by MiguTaskManager.checkIntervalMillis.
 */
package com.obvovo.cpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovo.cpsdk.callback.QueryCertCallback;
import com.obvovo.cpsdk.event.PayEvent;
import com.obvovo.cpsdk.task.MiguTaskManager;
import com.obvovo.cpsdk.utils.ResourcesUtils;
import com.obvovo.loading.PayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.AntiAddictionEndpoints;
import standin.StandIn;
import standin.StandInServer;

/** Anti-addiction, pay limit, real-name and toasts through ObvoVo against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private Activity activity;
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        StandInServer.appSecret = "h5-secret";
        AntiAddictionEndpoints.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiguSdk.init(activity, "h5-key", "h5-secret", "h5-game");
        ObvoVo.getInstance().onCreate(activity);
    }

    @After
    public void tearDown() {
        ObvoVo.getInstance().onDestroy(activity);
        // 90 * 60 is 5400 seconds of daily play; the monthly allowance is in the same unit as pay
        // prices, as the 4.0元 check below shows for 400.
        AntiAddictionEndpoints.dailyAllowanceSeconds = 90 * 60;
        AntiAddictionEndpoints.monthlyPayAllowance = 20000;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // A step of 0 runs only tasks already due and does not move the clock, so delayed checks
        // do not fire.
        waitFor(0, done);
    }

    /** Polls done, running the main looper and moving its clock on by stepMs each round. */
    private static void waitFor(long stepMs, Callable<Boolean> done) throws Exception {
        // The wait is bounded by real time because server replies do not depend on the looper
        // clock.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (done.call()) return;
            // The pause lets background work post its results before the next round.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    private String dialogText(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as no dialog, so text from a hidden dialog is never
        // matched.
        if (d == null || !d.isShowing()) return null;
        TextView tv = d.findViewById(ResourcesUtils.getId(activity, id));
        return tv == null ? null : tv.getText().toString();
    }

    @Test
    public void loginLimitTimeLimitAndBan() throws Exception {
        ObvoVo.getInstance().checkAntiaddiction();     // nobody logged in
        waitFor(() -> "去登录".equals(dialogText("cp_limit_btn")));
        Dialog loginLimit = ShadowDialog.getLatestDialog();

        ObvoVo.getInstance().gameLoginIn("player1");   // time left: the timer asks again later
        // Logging in closes the login-limit dialog at once, and the first remaining-time check
        // reaches the server.
        assertFalse(loginLimit.isShowing());
        assertNotNull(server.take("/game/cpsdk/api/antiAddiction/remainingTime", 5000));
        AntiAddictionEndpoints.dailyAllowanceSeconds = 0;
        // The zero allowance only shows at the next timed check, so the clock moves one interval
        // per round until the used-up message appears with an exit button.
        waitFor(MiguTaskManager.checkIntervalMillis,
                () -> "今日游戏时间已用完，请注意休息".equals(dialogText("cp_limit_msg")));
        assertEquals("退出游戏", dialogText("cp_limit_btn"));

        // A ban registered before login shows its reason as the dialog message.
        AntiAddictionEndpoints.banned.put("player2", "账号违规");
        ObvoVo.getInstance().gameLoginIn("player2");
        waitFor(() -> "账号违规".equals(dialogText("cp_limit_msg")));
    }

    @Test
    public void disablingStopsTheScheduledCheck() throws Exception {
        String path = "/game/cpsdk/api/antiAddiction/remainingTime";
        ObvoVo.getInstance().gameLoginIn("kid-A");     // time left: the timer asks again later
        // The first check must arrive before disabling, so that the silence afterwards comes from
        // disabling alone.
        assertNotNull(server.take(path, 5000));
        ObvoVo.getInstance().disable_Anti_Addiction();
        AntiAddictionEndpoints.dailyAllowanceSeconds = 0;
        for (int k = 0; k < 20; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MiguTaskManager.checkIntervalMillis));
            Thread.sleep(50);
        }
        // No further check arrives within 500 ms, and no limit dialog shows despite the zero
        // allowance.
        assertNull(server.take(path, 500));
        assertNull(dialogText("cp_limit_msg"));
        ObvoVo.getInstance().gameLoginOut();        // onDestroy keeps the user while anti-addiction is off
    }

    @Test
    public void payLimitAllowedThenRefusedAfterReport() throws Exception {
        // Worked numbers: the first 500 fits in 1000; after a reported 600, 1000 - 600 = 400 is
        // left, the next 500 exceeds it, and 400 shows as 4.0元.
        AntiAddictionEndpoints.monthlyPayAllowance = 1000;
        ObvoVo.getInstance().gameLoginIn("payer");
        ObvoVo.getInstance().pay(activity, "game", "h5-game", "payer", "o1", 500, "gem");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        // Dismissed so that it is no longer the showing latest dialog when the limit dialog is
        // awaited.
        ShadowDialog.getLatestDialog().dismiss();

        // Reports the 600 payment directly through the task manager, which sends it to the
        // pay-report endpoint.
        MiguTaskManager.getInstance().submitPaySubscriber(new PayEvent("game", "h5-game", "payer", "o1", 600, "gem"));
        assertNotNull(server.take("/game/cpsdk/api/antiAddiction/payReport", 5000));
        ObvoVo.getInstance().pay(activity, "game", "h5-game", "payer", "o2", 500, "gem");
        waitFor(() -> "我知道了".equals(dialogText("cp_limit_btn")));
        assertTrue(dialogText("cp_limit_msg").contains("剩余额度4.0元"));
        // Only the first payment opened a PayDialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PayDialog).count());
    }

    @Test
    public void realNameQuerySubmitQuery() throws Exception {
        ObvoVo.getInstance().gameLoginIn("citizen");
        // One slot shared with the callback; null means no answer yet, and fail also writes null,
        // so a failed query ends in a timeout.
        final Boolean[] cert = new Boolean[1];
        QueryCertCallback cb = new QueryCertCallback() {
            @Override public void success(boolean certified) { cert[0] = certified; }
            @Override public void fail(String code, String msg) { cert[0] = null; }
        };
        ObvoVo.getInstance().queryUserCertification(cb);
        waitFor(() -> cert[0] != null);
        // A freshly logged-in user is not certified.
        assertFalse(cert[0]);

        ObvoVo.getInstance().showRealName(activity);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(ResourcesUtils.getId(activity, "cp_realname_name"))).setText("张三");
        EditText id = d.findViewById(ResourcesUtils.getId(activity, "cp_realname_idcard"));
        View submit = d.findViewById(ResourcesUtils.getId(activity, "cp_realname_submit"));
        id.setText("110101199003071234");            // wrong check digit (3 is right)
        submit.performClick();
        // The wrong ID is refused with a tip, and the dialog stays open.
        waitFor(() -> "身份证号码不正确".equals(dialogText("cp_realname_tip")));
        id.setText("11010119900307125X");
        submit.performClick();
        waitFor(() -> !d.isShowing());

        cert[0] = null;
        ObvoVo.getInstance().queryUserCertification(cb);
        waitFor(() -> cert[0] != null);
        // Certification now reads true, so the submitted name and ID reached the server.
        assertTrue(cert[0]);
    }

    @Test
    public void toastsShowText() {
        ObvoVo.getInstance().showToast(activity, "你好");
        // showToast uses a Toast whose custom view holds tvToast.
        TextView tv = ShadowToast.getLatestToast().getView().findViewById(ResourcesUtils.getId(activity, "tvToast"));
        assertEquals("你好", tv.getText().toString());

        ObvoVo.getInstance().showXToast(activity, "浮窗");
        // showXToast posts its view onto the activity, and idling the looper lets it appear.
        shadowOf(Looper.getMainLooper()).idle();
        TextView x = activity.findViewById(ResourcesUtils.getId(activity, "tvToast"));
        assertEquals("浮窗", x.getText().toString());
        // 5001 ms of clock time removes the view, so it stays up for no longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5001));
        assertEquals(null, activity.findViewById(ResourcesUtils.getId(activity, "tvToast")));
    }
}
