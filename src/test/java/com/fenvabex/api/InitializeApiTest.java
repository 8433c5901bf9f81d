/*
 * Runs AppActivity against a local HTTP server so MainModule's start-up requests get controlled
 * answers. serve() starts the JDK HttpServer on a loopback port, records every request body and
 * answers each path from the answers map, or {} otherwise. It also points the fenvabex.server
 * property at the server, and tearDown restores that property. startGame builds the activity and
 * moves virtual time past the update check. settle bridges the real request threads and the
 * Robolectric main looper.
 */
package com.fenvabex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.fenvabex.AppActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import wj.utils.WJUtils;

/**
 * MainModule's requests to the game's server at the game's start, and the messages they answer.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializeApiTest {
    /** The build points the servers at a closed port of this machine; restored after each test. */
    private final String setting = System.getProperty("fenvabex.server");
    /**
     * Filled by the test and read on the server's handler thread, hence the concurrent map; bodies
     * is appended there and read by the test thread.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private HttpServer server;

    private void serve() throws Exception {
        // Port 0 lets the system choose a free port; the second 0 requests the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Unlisted paths get {}, so every request is answered with status 200.
            byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "{}").getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which is what sendResponseHeaders expects.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Must be set before startGame, since the requests are sent to the server this property
        // names.
        System.setProperty("fenvabex.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // System.setProperty throws on a null value, so this needs the build to define
        // fenvabex.server.
        System.setProperty("fenvabex.server", setting);
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the game and lets its 5 s to the update check pass, with every answer in. */
    private static Activity startGame() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        // The update check runs 5 s after start, so virtual time is advanced by 5 s and settled
        // again for its answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        return activity;
    }

    /** Waits (at most 5 s) until no request is under way, then runs the answers on the main looper. */
    public static void settle() throws InterruptedException {
        // Requests run on real threads named http-post..., which the looper's virtual clock does
        // not drive. The loop polls every 20 ms, up to 250 times (5 s), until none is alive, then
        // idles so the posted answers run.
        for (int i = 0; i < 250 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("http-post")); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reviewStatusAndPraiseParamsComeFromTheServer() throws Exception {
        serve();
        answers.put("/app/review/status", "{\"reviewStatus\":\"1\"}");
        answers.put("/app/praise/param", "{\"praiseRewardedParam\":\"100|5\"}");
        startGame();
        assertEquals("1", WJUtils.cpp_action_retstring(151, ""));
        assertEquals("100|5", WJUtils.cpp_action_retstring(148, ""));
        // The first request body carries the package name com.fendaria.spaceodyssey.
        assertTrue(bodies.get(0).contains("\"packageName\":\"com.fendaria.spaceodyssey\""));
    }

    @Test
    public void updateDialogOnlyForANewerVersionAndOkOpensTheStore() throws Exception {
        serve();
        // The app is 1.1.6: the same version asks nothing; 1.1.10 is newer (numbers, not text).
        answers.put("/app/version/latest", "{\"version\":\"1.1.6\",\"url\":\"market://details?id=x\"}");
        startGame();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        answers.put("/app/version/latest", "{\"version\":\"1.1.10\",\"url\":\"market://details?id=x\"}");
        // A second activity is built for the newer version. The dialog's message names that
        // version, and OK starts the url from the answer.
        Activity activity = startGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1.10"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=x", store.getDataString());
    }

    @Test
    public void unreachableServerLeavesTheAnswersEmpty() throws Exception {
        // Without serve() the property still names the closed port, so every request fails,
        // queries 151 and 148 answer empty, and no dialog appears.
        startGame();
        assertEquals("", WJUtils.cpp_action_retstring(151, ""));
        assertEquals("", WJUtils.cpp_action_retstring(148, ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
