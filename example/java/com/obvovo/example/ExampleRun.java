/*
 * Runs the example game under Robolectric (the Android host here) against the stand-in server that
 * example/run.sh started, and plays the player's part: it signs in on the login page the way the
 * page's script does, presses pay in the pay dialog and closes the pay page. The game prints each
 * callback; a second run sets the cloud peer so that the game's login goes through the cloud.
 */
package com.obvovo.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.emagsoftware.gamehall.ui.activity.LoginActivity;
import cn.emagsoftware.gamehall.ui.activity.WebActivity;

import com.cloudplay.messagesdk.MessageSDK;
import com.obvovo.gamepay.R;
import com.obvovo.loading.PayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.function.Supplier;

/**
 * Each test clears the shared print list, builds ExampleGame and then waits on its printed lines
 * or on the activities and dialogs it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * This uses the same property and default as ExampleGame, so both sides talk to the same
     * server.
     */
    private static final String SERVER = System.getProperty("example.server", "http://127.0.0.1:8765");

    /**
     * Polls found for up to 15000 ms, idling the main looper before each 20 ms sleep so that
     * posted callbacks can run, and fails with "no " plus what if nothing turns up; at most about
     * 750 polls fit in that time.
     */
    private static <T> T await(String what, Supplier<T> found) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        T t;
        while ((t = found.get()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no " + what, t != null);
        return t;
    }

    /**
     * Returns the first printed line with that prefix, or null so that await keeps polling.
     */
    private static String printedStarting(String prefix) {
        for (String line : ExampleGame.printed) {
            if (line.startsWith(prefix)) return line;
        }
        return null;
    }

    /**
     * Takes the next intent that any activity started through the application.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void localGame() throws Exception {
        // The list is static and outlives a test, so lines from an earlier test must not satisfy
        // this test's waits.
        ExampleGame.printed.clear();
        ActivityController<ExampleGame> game = Robolectric.buildActivity(ExampleGame.class).setup();
        Intent login = await("login page", ExampleRun::started);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The handler is called directly with the JSON that the login page's script would pass, so
        // it stores the ids and requests a token just as a real sign-in does.
        ExampleGame.print("player signs in on " + shadowOf(LoginActivity.getWebView(page)).getLastLoadedUrl());
        ((LoginActivity.LoginResultHandler) shadowOf(LoginActivity.getWebView(page))
                .getJavascriptInterface(LoginActivity.JS_NAME))
                .loginResult("{\"userId\":\"player-1\",\"msisdn\":\"13800000000\"}");
        // The pay dialog comes from the game's login listener, which calls pay on a local login
        // success; the wait only ends once that dialog is showing.
        PayDialog dialog = await("pay dialog", () -> ShadowDialog.getLatestDialog() instanceof PayDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (PayDialog) ShadowDialog.getLatestDialog() : null);
        ExampleGame.print("player sees the pay dialog: " + dialog.gameNameView.getText() + " / " + dialog.productView.getText()
                + " / " + dialog.priceView.getText() + ", player presses pay");
        dialog.payButton.performClick();
        // The pay page is started from the game activity, so its intent is read from that
        // activity's shadow.
        Intent pay = await("pay page", () -> shadowOf(game.get()).getNextStartedActivity());
        ActivityController<WebActivity> payPage = Robolectric.buildActivity(WebActivity.class, pay).setup();
        ExampleGame.print("player sees the pay page " + pay.getStringExtra(WebActivity.EXTRA_URL) + ", player closes it");
        // Closing the page and then destroying it makes WebActivity.onDestroy send message 0,
        // which leads to the order query and the printed pay result.
        payPage.get().findViewById(R.id.migu_web_close_iv).performClick();
        payPage.pause().stop().destroy();
        // Any "pay " line ends the wait, whether success, fail or cancel.
        await("pay result", () -> printedStarting("pay "));
        game.pause().stop().destroy();
    }

    @Test
    public void cloudGame() throws Exception {
        ExampleGame.printed.clear();
        String peer;
        // The regex keeps only the value of the "peer" key, so a body such as {"peer":"abc"}
        // yields abc; a body without that key is kept whole.
        try (InputStream in = new URL(SERVER + "/standin/cloud/peer").openStream()) {
            peer = new String(in.readAllBytes(), "UTF-8").replaceAll(".*\"peer\":\"([^\"]+)\".*", "$1");
        }
        // The peer is set before the game is built and is cleared in the finally block, so the
        // local test is not switched to the cloud whatever the order of the tests.
        System.setProperty(MessageSDK.PEER_PROPERTY, peer);
        try {
            ActivityController<ExampleGame> game = Robolectric.buildActivity(ExampleGame.class).setup();
            // Either a login success or a login fail line ends the wait.
            await("cloud login result", () -> printedStarting("login "));
            game.pause().stop().destroy();
        } finally {
            System.clearProperty(MessageSDK.PEER_PROPERTY);
        }
    }
}
