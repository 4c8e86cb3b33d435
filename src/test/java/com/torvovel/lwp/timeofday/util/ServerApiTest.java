/*
 * Checks ServerApi's calls against a local TelemetryServer. Each call's JSON payload must land in
 * the server's store for its kind, and an empty installation id must stop registration and log
 * entries but not feedback. An unknown task name must come back as a 404 text. Each test gets a
 * fresh server whose address goes in the timeofday.server property, and InstallationId's static
 * cache is cleared so the id set in settings is read anew.
 */
package com.torvovel.lwp.timeofday.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.torvovel.lwp.timeofday.App;
import com.torvovel.lwp.timeofday.StubServers;
import com.torvovel.lwp.timeofday.net.ServerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import telemetry.TelemetryServer;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TelemetryServer server;

    @Before
    public void startServer() throws Exception {
        server = new TelemetryServer(0);
        System.setProperty("timeofday.server", server.url());
        Field cachedId = InstallationId.class.getDeclaredField("cachedId");
        cachedId.setAccessible(true);
        cachedId.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void installationId(String id) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void eachCallLeavesItsPayloadInTheServersStore() throws Exception {
        installationId("inst-1");
        ServerApi.registerUser(context, "Light rain");
        ServerApi.addRating(context, 4.5f);
        ServerApi.addFeedback(context, "café ñandú");
        ServerApi.addLogEntry(context, "error", "Oslo", "timeout");
        // Only the log entry, the last call made, is awaited; the other stores are read after it
        // without a wait of their own.
        StubServers.await(() -> server.logEntries.size() == 1);

        JSONObject user = new JSONObject(server.users.get("inst-1"));
        assertEquals("Light rain", user.getString("location"));
        assertEquals(35, user.getInt("apiVersion"));
        assertTrue(user.getString("device").contains(" - "));
        assertEquals(4.5, new JSONObject(server.ratings.get(0)).getDouble("rating"), 0);
        assertEquals("café ñandú", new JSONObject(server.feedback.get(0)).getString("feedback"));
        JSONObject log = new JSONObject(server.logEntries.get(0));
        // All log fields are joined into one string, so a single failure message shows every field
        // at once.
        assertEquals("inst-1 error Oslo timeout 164", log.getString("user") + " " + log.getString("type") + " "
                + log.getString("location") + " " + log.getString("content") + " " + log.getInt("row"));
        // One of the calls above must leave the installation id in preferences under user_id_key.
        assertEquals("inst-1", App.preferences.getString("user_id_key", null));
    }

    @Test
    public void emptyInstallationIdRegistersAndLogsNothing() throws Exception {
        installationId("");
        ServerApi.registerUser(context, "Clear");
        ServerApi.addLogEntry(context, "error", "Oslo", "timeout");
        // Feedback is sent without an id; tasks run one after another, so its arrival ends the wait.
        ServerApi.addFeedback(context, "Nice");
        StubServers.await(() -> server.feedback.size() == 1);

        assertEquals(1, server.feedback.size());
        // Neither the registration nor the log entry sent before the feedback reached the server.
        assertTrue(server.users.isEmpty() && server.logEntries.isEmpty());
    }

    @Test
    public void unknownTaskIsAnsweredWith404() throws Exception {
        // The task's get returns the server's refusal as this text instead of throwing, and waits
        // at most five seconds for it.
        assertEquals("Error: 404 Not Found", new ServerTask("addnothing", new JSONObject()).get(5, TimeUnit.SECONDS));
    }
}
