/*
 * Tests the gift code flow that action 108 opens, against a local HTTP server that accepts one
 * code. setUp builds AppActivity and settles its start-up requests. serve() answers
 * /app/giftcode/verify and redirects fenvabex.server to it, and tearDown restores the property and
 * stops the server. enter() fills the dialog's field, confirms, and checks that a ProgressDialog
 * appears and is closed once the request ends. It then reports whether a 109 message reached the
 * game.
 */
package com.fenvabex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import com.fenvabex.AppActivity;
import com.fenvabex.api.InitializeApiTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import wj.utils.WJUtils;

/**
 * Message 108: the gift code dialog, its progress dialog and the 109 the game gets for an accepted
 * code.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCodeDialogFragmentTest {
    /** The build points the servers at a closed port of this machine; restored after each test. */
    private final String setting = System.getProperty("fenvabex.server");
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Waiting here keeps start-up requests from finishing, and logging, in the middle of a
        // test.
        InitializeApiTest.settle();
    }

    @After
    public void tearDown() {
        System.setProperty("fenvabex.server", setting);
        if (server != null) {
            server.stop(0);
        }
    }

    /** The server accepts only the code WELCOME. */
    private void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/giftcode/verify", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The boolean is concatenated into the text, for example {"accepted":true} when the
            // body contains "code":"WELCOME". The match is on exact JSON text, so any spacing in
            // the body changes the outcome.
            byte[] answer = ("{\"accepted\":" + body.contains("\"code\":\"WELCOME\"") + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty("fenvabex.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Enters the code and answers whether the game got 109; the progress dialog is closed by then. */
    private static boolean enter(String code) throws Exception {
        // Clearing the log makes the 109 check see only this entry's messages, so enter can run
        // twice in one test.
        ShadowLog.clear();
        WJUtils.cpp_actionvoid(108, "");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after confirming, the latest dialog must be the progress dialog opened for the
        // request.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(ProgressDialog.class, progress.getClass());
        // Waits for the http-post thread, then idles so the response handling closes the progress
        // dialog.
        InitializeApiTest.settle();
        assertFalse(progress.isShowing());
        return ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(l -> l.msg.contains("\"action\":109"));
    }

    @Test
    public void acceptedCodeReachesTheGameAsMessage109AndARefusedOneDoesNot() throws Exception {
        serve();
        // WELCOME produces 109, and NOPE, refused by the server, produces none.
        assertEquals(true, enter("WELCOME"));
        assertEquals(false, enter("NOPE"));
    }

    @Test
    public void unreachableServerSendsNo109() throws Exception {
        // With no server started the request fails on the closed port, and no 109 is sent.
        assertEquals(false, enter("WELCOME"));
    }

    @Test
    public void cancelClosesWithoutVerifying() {
        WJUtils.cpp_actionvoid(108, "");
        shadowOf(Looper.getMainLooper()).idle();
        int shown = ShadowDialog.getShownDialogs().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel opens no further dialog, so the shown count stays the same: no progress dialog
        // and no request.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
