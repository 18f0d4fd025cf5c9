/*
 * Exercises the support form, device auto-registration and push token refresh over real HTTP.
 * Before each test, an HttpServer on a free local port is started and the app's SendMail and
 * AutoRegister URLs are pointed at it. The server records every request body as JSON tagged with
 * its path and answers with the next queued string. A test must queue one answer per request it
 * expects, and it reads the recorded requests in arrival order to check what was sent.
 */
package com.telnotia.batterystatus.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.telnotia.batterystatus.AppTestBase;
import com.telnotia.batterystatus.FCM.MyFirebaseInstanceIdService;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Utils.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** Support form, auto-registration and the push token, against a server on this machine. */
public class ServerJobsTest extends AppTestBase {
    private HttpServer server;
    private final List<JSONObject> requests = new ArrayList<>();
    /**
     * Answers are used first in, first out. A request arriving with none queued makes remove throw
     * inside the handler, so that exchange gets no answer written.
     */
    private final Deque<String> answers = new ArrayDeque<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The request body must be a JSON object; anything else throws here and is wrapped
                // as unchecked, since the handler may only throw IOException.
                requests.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .put("path", exchange.getRequestURI().getPath()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] body = answers.remove().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The URL constants are plain static fields, so reassigning them here sends the app's
        // requests to this server.
        Constant.SendMail = base + "SendMail";
        Constant.AutoRegister = base + "AutoRegister";
        db.putBoolean("IsFirstTimeAppOpen", true);
        battery(50, false);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Fills the four form fields, taps send, and idles the main looper so the click's main-thread
     * effects are done before asserting.
     */
    private void fill(Supports form, String name, String subject, String email, String desc) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_subject)).setText(subject);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        ((EditText) form.findViewById(R.id.et_desc)).setText(desc);
        form.findViewById(R.id.bt_send).performClick();
        idle();
    }

    @Test
    public void supportFormRefusesIncompleteFormsInOrder() {
        Supports form = launch(Supports.class, new Intent(app, Supports.class)).get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network, after saving it for restoring, makes an otherwise valid
        // form fail on connectivity first.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill(form, "Ann", "Alarm", "ann@example.com", "Hi");
        assertEquals("Internet Not Available", snackbar(form.getWindow().getDecorView()));
        shadowOf(cm).setActiveNetworkInfo(network);
        fill(form, "", "Alarm", "ann@example.com", "Hi");
        assertEquals("Enter Name", snackbar(form.getWindow().getDecorView()));
        fill(form, "Ann", "", "ann@example.com", "Hi");
        assertEquals("Enter subject", snackbar(form.getWindow().getDecorView()));
        fill(form, "Ann", "Alarm", "ann@example", "Hi");
        assertEquals("Enter Valid Email Address", snackbar(form.getWindow().getDecorView()));
        fill(form, "Ann", "Alarm", "ann@example.com", "");
        assertEquals("Enter Description", snackbar(form.getWindow().getDecorView()));
        // Pending tasks run before the check, so any queued send would have happened and the empty
        // list shows that no request was made.
        runTasks();
        assertTrue(requests.isEmpty());
    }

    @Test
    public void supportFormSendsAndClosesOnSuccessAndShowsTheServersMessageOtherwise() throws Exception {
        Supports form = launch(Supports.class, new Intent(app, Supports.class)).get();
        answers.add("{\"Status\":\"Failed\",\"Message\":\"Mail server down\"}");
        // The Failed answer's Message is toasted and the form stays open with its input, so the
        // later tap of send reuses the same fields.
        fill(form, "Ann", "Alarm", "ann@example.com", "It rings \"twice\"");
        runTasks();
        assertEquals("Mail server down", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals("Ann", ((EditText) form.findViewById(R.id.et_name)).getText().toString());

        answers.add("{\"Status\":\"Success\"}");
        form.findViewById(R.id.bt_send).performClick();
        runTasks();
        // Index 1 is the second request, the successful one; the description arrives with its
        // quotes intact and the app's suffix appended.
        JSONObject sent = requests.get(1);
        assertEquals("/SendMail", sent.getString("path"));
        assertEquals("Alarm", sent.getString("Subject"));
        assertEquals("ann@example.com", sent.getString("email"));
        assertTrue(sent.getString("desc").startsWith("It rings \"twice\" from Android ,ApplicationName=Battery Status,"));
        assertEquals("Your Message is Send", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
        assertTrue(form.isFinishing());
    }

    @Test
    public void tokenRefreshStoresTheDeviceToken() {
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        // Starting the token service once stores the current Firebase instance token under
        // device_token, and that token is not empty.
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), db.getString("device_token"));
        assertFalse(db.getString("device_token").isEmpty());
    }

    @Test
    public void homeRegistersTheDeviceUntilTheServerAcceptsItAndThenNoMore() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
        ActivityController<Home> home = launch(Home.class, new Intent(app, Home.class));
        runTasks();
        // With no stored token, Home does not try to register at all.
        assertTrue("no token, no registration", requests.isEmpty());

        db.putString("device_token", "token-1");
        answers.add("{\"status\":\"0\",\"Message\":\"Try later\"}");
        // Each pause and resume makes Home try to register again while it is not yet registered.
        home.pause().resume();
        runTasks();
        assertEquals("Try later", ShadowToast.getTextOfLatestToast());
        // A status of 0 shows the server's Message and leaves IsUserRegister false.
        assertFalse(db.getBoolean("IsUserRegister", false));

        answers.add("{\"status\":\"1\"}");
        home.pause().resume();
        runTasks();
        assertEquals("You are Registered now", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getBoolean("IsUserRegister", false));
        JSONObject sent = requests.get(1);
        assertEquals("/AutoRegister", sent.getString("path"));
        assertEquals("device-1", sent.getString("udid"));
        assertEquals("token-1", sent.getString("token"));

        home.pause().resume();
        runTasks();
        // Once registered, resuming sends nothing more, so only the two earlier requests exist.
        assertEquals(2, requests.size());
    }

    @Test
    public void homeAsksForThePhoneStatePermissionFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        db.putString("device_token", "token-1");
        Home home = launch(Home.class, new Intent(app, Home.class)).get();
        runTasks();
        // Even with a token stored, a denied phone-state permission makes Home ask for it with
        // code 102 and send no registration.
        assertEquals(102, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(requests.isEmpty());
    }
}
