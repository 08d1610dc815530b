/*
 * Drives the app-update path through ObvoVo on a Robolectric activity. setUp starts the server and
 * initialises MiguSdk, onCreate fires the version check, and each test then finds the
 * CpUpdateDialog, clicks its button and waits for the install intent. UpdateEndpoints.versionCode
 * is static state that decides whether the server offers a newer version, so tearDown resets it to
 * 1 after any test that raises it. waitFor keeps idling the main looper so that callbacks posted
 * from background work get to run.
 */
package com.obvovo.cpsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.obvovo.cpsdk.bean.ApkUpdateBean;
import com.obvovo.cpsdk.utils.MiguUtils;
import com.obvovo.cpsdk.utils.ResourcesUtils;
import com.obvovo.cpsdk.view.CpUpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandIn;
import standin.StandInServer;
import standin.UpdateEndpoints;

/** gameUpdateCheck -> forced CpUpdateDialog -> download -> install, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameUpdateTest {
    private Activity activity;

    @Before
    public void setUp() {
        // StandIn.server() is called before init so the server is up; the instance it returns is
        // not kept here.
        StandIn.server();
        // The server's secret must equal the one passed to init, because CommNetTaskTest shows
        // that a mismatch yields a failed reply with returnCode 100001.
        StandInServer.appSecret = "h6-secret";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiguSdk.init(activity, "h6-key", "h6-secret", "h6-game");
    }

    @After
    public void tearDown() {
        // onDestroy clears the singleton's handler, user id and login callback, as LocalLoginTest
        // checks, so the next test's onCreate starts again from scratch.
        ObvoVo.getInstance().onDestroy(activity);
        // Puts the server back to version 1, the manifest's own value, so a later test sees no
        // newer version.
        UpdateEndpoints.versionCode = 1;
    }

    /**
     * Polls for up to 10 s and idles the main looper before each check so that posted callbacks
     * run. The 20 ms sleep lets background threads make progress between checks. On timeout it
     * throws instead of returning false.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    private Button button(Dialog d) {
        // The id is looked up by name at runtime through ResourcesUtils rather than through R.
        return d.findViewById(ResourcesUtils.getId(activity, "cp_update_btn"));
    }

    @Test
    public void oldVersionShowsForcedDialogThenDownloadsAndInstalls() throws Exception {
        // A server version of 2 against the manifest's 1 makes the check report a newer version,
        // so the forced dialog is expected.
        UpdateEndpoints.versionCode = 2;   // the app's manifest says 1
        ObvoVo.getInstance().onCreate(activity);
        // The wait requires both a CpUpdateDialog as the latest dialog and ObvoVo reporting a
        // dialog as showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CpUpdateDialog && ObvoVo.getInstance().isUpdateDialogShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // A forced-update dialog must ignore the back key, so it is still showing afterwards.
        d.onBackPressed();
        assertTrue(d.isShowing());

        button(d).performClick();
        // The flag is already true right after the click, so it is set synchronously before the
        // background transfer finishes.
        assertTrue(MiguUtils.mIsDownloading);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.beldatia.migu.fileProvider", install.getData().getAuthority());
        // The content URI path is "/root" followed by the absolute file path, so removing that
        // prefix gives the downloaded file. For example, "/root/tmp/x.apk" becomes "/tmp/x.apk",
        // whose bytes must equal the server's file.
        File apk = new File(install.getData().getPath().substring("/root".length()));
        assertArrayEquals(UpdateEndpoints.file, Files.readAllBytes(apk.toPath()));
        assertFalse(MiguUtils.mIsDownloading);
        // Because the update is forced, the dialog stays up even after the install intent has been
        // sent.
        assertTrue(d.isShowing());
    }

    @Test
    public void currentVersionShowsNothing() throws Exception {
        StandInServer server = StandIn.server();   // before onCreate: StandIn.server() forgets what was received
        ObvoVo.getInstance().onCreate(activity);
        // take waits up to 5 s for the version-check request to reach the server.
        StandInServer.Request check = server.take("/game/cpsdk/api/update/check", 5000);
        // The request carries the manifest's versionCode 1, and since the server is also at 1 the
        // reply does not force an upgrade.
        assertTrue(check.text().contains("\"versionCode\":1"));
        assertTrue(check.replied.contains("\"forceUpgradeFlag\":false"));
        // The sleep and idle give the reply's handling time to reach and run on the main looper
        // before the absence of a dialog is asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ObvoVo.getInstance().isUpdateDialogShowing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadEndsDownloadingAndOffersRetry() throws Exception {
        ObvoVo.getInstance().onCreate(activity);
        // This test skips the server check: it builds an ApkUpdateBean by hand and passes it
        // straight to showUpdateDialog.
        ApkUpdateBean bean = new ApkUpdateBean();
        bean.forceUpgradeFlag = true;
        bean.versionCode = 2;
        // The URL points at a path the server does not serve, so the download fails.
        bean.url = StandIn.server().baseUrl() + "/update/missing.apk";
        ObvoVo.getInstance().showUpdateDialog(activity, bean);
        Button btn = button(ShadowDialog.getLatestDialog());
        btn.performClick();
        // The button is enabled again only once failure handling has finished. By then its label
        // is the retry text, the downloading flag is cleared and no install activity has been
        // started.
        waitFor(() -> btn.isEnabled());
        assertEquals("重新下载", btn.getText().toString());
        assertFalse(MiguUtils.mIsDownloading);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
