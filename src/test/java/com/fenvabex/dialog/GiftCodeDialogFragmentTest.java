package com.fenvabex.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftCodeDialogFragmentTest {
    /** The build points the servers at a closed port of this machine; restored after each test. */
    private final String setting = System.getProperty("fenvabex.server");
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Accepts only the code WELCOME.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/giftcode/verify", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = ("{\"accepted\":" + body.contains("\"code\":\"WELCOME\"") + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty("fenvabex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.setProperty("fenvabex.server", setting);
        server.stop(0);
    }

    private List<Integer> enter(String code) throws Exception {
        List<Integer> statuses = new ArrayList<>();
        GiftCodeDialogFragment.show(activity.getFragmentManager(), statuses::add);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InitializeApiTest.settle();
        return statuses;
    }

    @Test
    public void acceptedCodeReportsTwoAndRefusedCodeThree() throws Exception {
        assertEquals(Arrays.asList(1, 2), enter("WELCOME"));
        assertEquals(Arrays.asList(1, 3), enter("NOPE"));
    }

    @Test
    public void cancelReportsNothing() {
        List<Integer> statuses = new ArrayList<>();
        GiftCodeDialogFragment.show(activity.getFragmentManager(), statuses::add);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, statuses.size());
    }

    @Test
    public void unreachableServerReportsThree() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("fenvabex.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        assertEquals(Arrays.asList(1, 3), enter("WELCOME"));
    }
}
