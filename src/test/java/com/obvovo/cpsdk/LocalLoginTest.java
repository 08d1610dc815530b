/*
 * Exercises ObvoVo in local mode. setUp initialises MiguSdk, registers a LoginListener that
 * appends "ok:" or "fail:" strings to results, and calls onCreate. Each test then drives login and
 * reads the outcomes in order through next(), and tearDown logs out and destroys. The login page
 * is a LoginActivity built from the intent ObvoVo starts, and pageReports calls its JavaScript
 * interface directly with the JSON the page would send. A successful page login caches ids so that
 * the next login opens no page, and loginOut clears them again.
 */
package com.obvovo.cpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.emagsoftware.gamehall.ui.activity.LoginActivity;

import com.obvovo.config.AppConfig;
import com.obvovo.config.SessionHolder;
import com.obvovo.cpsdk.bean.LoginReplyBean;
import com.obvovo.cpsdk.callback.LoginListener;
import com.obvovo.cpsdk.utils.AppUtil;
import com.obvovo.cpsdk.utils.ErrorRecord;
import com.obvovo.cpsdk.utils.MiguUtils;
import com.obvovo.cpsdk.utils.SharedPreUtil;
import com.obvovo.gamepay.ObvoVoSdk;
import com.obvovo.gamepay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.LoginEndpoints;
import standin.StandIn;
import standin.StandInServer;

/** Init, lifecycle and local login (H5 page, cached ids, loginOut) through ObvoVo, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LocalLoginTest {
    /**
     * Listener outcomes in arrival order; next() removes and returns the oldest.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The last LoginReplyBean given to success, kept so its token and deviceId can be checked.
     */
    private LoginReplyBean reply;
    private Application app;
    private Activity game;
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        StandInServer.appSecret = "h2-secret";
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing it makes init derive the id again, which initAndLifecycle compares with
        // AppUtil.getUniqueID.
        MiguUtils.setDeviceId(""); // a device id left by another test in this JVM
        MiguSdk.init(game, "h2-key", "h2-secret", "h2-game");
        MiguSdk.setmLogincallback(new LoginListener() {
            @Override
            public void success(LoginReplyBean r) {
                reply = r;
                results.add("ok:" + r.userId);
            }

            @Override
            public void fail(String code, String msg) {
                results.add("fail:" + code + ":" + msg);
            }
        });
        // onCreate runs for every test; initAndLifecycle expects the user-behaviour report it
        // sends.
        ObvoVo.getInstance().onCreate(game);
    }

    @After
    public void tearDown() {
        // loginOut first, so no cached ids make the next test's first login skip the page.
        // onDestroy runs only if a handler still exists, because initAndLifecycle has already
        // destroyed it.
        ObvoVo.getInstance().loginOut(game);
        if (ObvoVo.getInstance().getHandler() != null) ObvoVo.getInstance().onDestroy(game);
    }

    /**
     * Idles the main looper for up to 10 s until an outcome arrives. On timeout it returns null,
     * so the caller's assertEquals fails and shows the expected text.
     */
    private String next() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.isEmpty() ? null : results.remove(0);
    }

    /** Local login with no cached ids: the H5 page opens. */
    private LoginActivity loginPage() {
        ObvoVo.getInstance().login(game, "h2-game");
        // The started intent is read from the application's shadow and must name LoginActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The page is built from that intent, and its WebView must have loaded AppConfig.loginUrl.
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(AppConfig.loginUrl, shadowOf(LoginActivity.getWebView(page)).getLastLoadedUrl());
        return page;
    }

    /** What the login page's script does: window.miguLogin.loginResult(json). */
    private static void pageReports(LoginActivity page, String json) {
        ((LoginActivity.LoginResultHandler) shadowOf(LoginActivity.getWebView(page))
                .getJavascriptInterface(LoginActivity.JS_NAME)).loginResult(json);
    }

    @Test
    public void initAndLifecycle() throws Exception {
        assertTrue(MiguSdk.isRunningLocal());
        assertEquals("example0001", com.obvovo.config2.AppConfig.channelName); // assets CHANNEL/channel.xml
        assertFalse(SessionHolder.getInstance().userId.isEmpty());
        assertEquals("h2-game", MiguUtils.contentCode);
        assertEquals("h2-secret", CommHttpEnv.getAppSecret());
        assertEquals(AppUtil.getUniqueID(game), MiguUtils.getDeviceid());
        assertTrue(MiguUtils.isOn_Anti_Addiction());
        assertNotNull(server.take("/report/localReport/reportUserBehavior", 5000));
        assertEquals("1.0.3", ObvoVo.getInstance().getSdkVer());

        // In local mode getloginInfo fails at once with the cloud-only code and message.
        ObvoVo.getInstance().getloginInfo("h2-game");
        assertEquals("fail:" + ErrorRecord.CODE_RUNONLY_CLOUD + ":" + ErrorRecord.MSG_RUNONLY_CLOUD, next());

        // gameLoginIn sets the user id and gameLoginOut resets it to the empty string.
        ObvoVo.getInstance().gameLoginIn("u-1");
        assertEquals("u-1", MiguUtils.getUserid());
        ObvoVo.getInstance().gameLoginOut();
        assertEquals("", MiguUtils.getUserid());

        ObvoVo.getInstance().gameLoginIn("u-2");
        // Destroying while a user is logged in also clears the user id and the login callback and
        // drops the handler.
        ObvoVo.getInstance().onDestroy(game);
        assertNull(ObvoVo.getInstance().getHandler());
        assertEquals("", MiguUtils.getUserid());
        assertNull(MiguSdk.getmLogincallback());

        // The temporary APK has a ZIP comment of "apk0002". Pointing sourceDir at it and calling
        // init again makes the channel name come from that comment instead of from the assets
        // file.
        File apk = File.createTempFile("game", ".apk"); // channel packing: the APK's ZIP comment
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment("apk0002");
        }
        game.getApplicationInfo().sourceDir = apk.getPath();
        MiguSdk.init(game, "h2-key", "h2-secret", "h2-game");
        assertEquals("apk0002", com.obvovo.config2.AppConfig.channelName);
    }

    @Test
    public void h5LoginThenCachedLoginThenLoginOut() throws Exception {
        LoginActivity page = loginPage();
        // The page reports a user. Login succeeds with a 64-character token and a deviceId equal
        // to SessionHolder's userId, and the page finishes.
        pageReports(page, "{\"userId\":\"13800000000\",\"msisdn\":\"13800000000\"}");
        assertEquals("ok:13800000000", next());
        assertTrue(page.isFinishing());
        assertEquals(64, reply.token.length());
        assertEquals(SessionHolder.getInstance().userId, reply.deviceId);
        assertEquals("13800000000", MiguUtils.getUserid());

        // ids cached: the next login trades them for a token without a screen
        ObvoVo.getInstance().login(game, "h2-game");
        assertEquals("ok:13800000000", next());
        // No activity was started, which confirms the cached ids were used without opening a page.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(64, reply.token.length());

        // After loginOut, loginPage() must open the page again, showing the cached ids are gone;
        // finish then closes that page.
        ObvoVo.getInstance().loginOut(game);
        assertEquals("", MiguUtils.getUserid());
        loginPage().finish();
    }

    @Test
    public void closeBackAndEmptyUserIdFail() throws Exception {
        // Both the close and the back button report CODE_LOGIN_REPLAYFAIL with the same cancel
        // message.
        String cancelled = "fail:" + ErrorRecord.CODE_LOGIN_REPLAYFAIL + ":取消登录";
        LoginActivity page = loginPage();
        page.findViewById(R.id.migu_login_close_iv).performClick();
        assertEquals(cancelled, next());
        assertTrue(page.isFinishing());

        page = loginPage();
        page.findViewById(R.id.migu_login_back_iv).performClick(); // first page: no history
        assertEquals(cancelled, next());

        page = loginPage();
        pageReports(page, "{\"userId\":\"\"}"); // the server refuses the token, the page gave no user
        // A page result with an empty user id fails with REPLAYLACK, and nothing is stored under
        // "loginInfo_cp_migu".
        assertEquals("fail:" + ErrorRecord.CODE_LOGIN_REPLAYLACK + ":" + ErrorRecord.MSG_LOGIN_REPLAYLACK, next());
        assertNull(SharedPreUtil.getObject(game, "loginInfo_cp_migu"));

        page = loginPage();
        // After ObvoVoSdk.release, closing still finishes the page. The idle then runs any posted
        // work, and results must stay empty.
        ObvoVoSdk.release();
        page.findViewById(R.id.migu_login_close_iv).performClick();
        assertTrue(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty()); // nobody is told after release
    }
}
