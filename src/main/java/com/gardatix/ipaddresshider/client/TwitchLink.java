/*
 * Keeps a Twitch login for the mod. connect() runs the OAuth device code flow and polls the token
 * endpoint until the user confirms. It then fetches the account's user id and login, saves them to
 * a JSON file in the config directory, and starts a repeating live check. All network calls run on
 * one daemon worker thread created by start(), which must run before connect() or disconnect()
 * because both use worker. state, live, userCode and login are volatile so the UI can read them,
 * and each change bumps version; background steps recheck state under the class lock so that a
 * disconnect made during a request wins.
 */
package com.gardatix.ipaddresshider.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardatix.ipaddresshider.IpAddressHider;

import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Connects the mod to a Twitch account through the Device Code flow.
 *
 * Used for one thing: telling whether the connected account's channel is live,
 * so streamer mode can turn itself on and off.
 */
public final class TwitchLink {
    /**
     * Success runs DISCONNECTED, REQUESTING, WAITING_FOR_USER, CONNECTED. A request error or a
     * rejected or expired code leads to FAILED, while disconnect() and expired() return to
     * DISCONNECTED.
     */
    public enum State { DISCONNECTED, REQUESTING, WAITING_FOR_USER, CONNECTED, FAILED }

    private static final String CLIENT_ID = "YOUR_TWITCH_CLIENT_ID";
    private static final String SCOPES = "";

    // How often the live check runs.
    private static final long LIVE_CHECK_SECONDS = 60;

    // Base addresses; the system properties point them elsewhere, such as at a local stand-in.
    private static final String ID = System.getProperty("ipaddresshider.twitch.id", "https://id.twitch.tv/oauth2/");
    private static final String HELIX = System.getProperty("ipaddresshider.twitch.helix", "https://api.twitch.tv/helix/");

    /**
     * Used only to read and write the Stored file, which it writes pretty-printed; responses are
     * parsed with JsonParser.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * This sets only the connect timeout; each request also sets its own 10 second timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    // Networking runs on this one background thread.
    private static ScheduledExecutorService worker;

    /**
     * Written on the worker thread and read by the UI without the lock, so they are volatile.
     */
    private static volatile State state = State.DISCONNECTED;
    private static volatile boolean live;
    private static volatile String userCode;
    private static volatile String login;
    // Bumped on every state change; the settings screen rebuilds when it moves.
    private static volatile int version;

    /**
     * The current saved login, or null while disconnected; refresh compares against it to notice a
     * disconnect that happened in the meantime.
     */
    private static Stored stored;
    private static ScheduledFuture<?> liveTask;
    private static ScheduledFuture<?> pollTask;

    private TwitchLink() {}

    public static State state() { return state; }
    public static boolean live() { return live; }
    public static String userCode() { return userCode; }
    public static String login() { return login; }
    public static int version() { return version; }
    private static void changed() { version++; }

    /** Restores a saved login and starts checking whether the channel is live. */
    public static synchronized void start() {
        // A second call does nothing, so the worker and the restore each happen once.
        if (worker != null) return;
        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "IP Address Hider - Twitch");
            t.setDaemon(true);
            return t;
        });
        stored = readStored();
        // A file without an access token counts as no login and leaves the state DISCONNECTED.
        if (stored != null && stored.accessToken != null) {
            // CONNECTED straight away; the live check corrects it if the token
            // turns out to be dead.
            login = stored.login;
            state = State.CONNECTED;
            changed();
            startLiveChecks();
        }
    }

    public static synchronized void connect() {
        // Ignored while a flow is already running; from any other state a new flow starts.
        if (state == State.REQUESTING || state == State.WAITING_FOR_USER) return;
        state = State.REQUESTING;
        userCode = null;
        changed();
        worker.execute(() -> {
            try {
                JsonObject r = post(ID + "device", Map.of("client_id", CLIENT_ID, "scopes", SCOPES));
                // A missing field throws here and ends in fail(), so the state becomes FAILED.
                String deviceCode = r.get("device_code").getAsString();
                synchronized (TwitchLink.class) {
                    if (state != State.REQUESTING) return; // disconnected while the request ran
                    userCode = r.get("user_code").getAsString();
                    // The interval is at least 5 seconds, so a reply of 1 still polls every 5.
                    // expires_in is in seconds, so a value of 1800 puts expiresAt 1,800,000 ms
                    // ahead.
                    int interval = Math.max(5, r.get("interval").getAsInt());
                    long expiresAt = System.currentTimeMillis() + r.get("expires_in").getAsLong() * 1000L;
                    state = State.WAITING_FOR_USER;
                    changed();
                    // Scheduled while the lock is held, so pollTask is set before disconnect() can
                    // look at it.
                    pollForToken(deviceCode, interval, expiresAt);
                }
            } catch (Exception e) {
                fail("Could not request a device code from Twitch.", e);
            }
        });
    }

    public static synchronized void disconnect() {
        // Live checks stop first so that none can run against the login that is being cleared.
        stopLiveChecks();
        // cancel(false) lets a poll that is already running finish; it checks the state before it
        // publishes a token. Scheduled ones check the state first and stop on DISCONNECTED.
        if (pollTask != null) { pollTask.cancel(false); pollTask = null; }
        // Keeps the old token for the revoke call. Local state is cleared first, so the menu shows
        // DISCONNECTED even if the revoke fails.
        Stored old = stored;
        stored = null;
        live = false;
        login = null;
        userCode = null;
        state = State.DISCONNECTED;
        // Passing null deletes the saved file.
        writeStored(null);
        changed();
        // The revoke runs on the worker; a failure is only logged and local state stays
        // disconnected.
        if (old != null && old.accessToken != null) {
            worker.execute(() -> {
                try {
                    post(ID + "revoke", Map.of("client_id", CLIENT_ID, "token", old.accessToken));
                } catch (Exception e) {
                    IpAddressHider.LOGGER.warn("[IP Address Hider] Could not revoke the Twitch token.", e);
                }
            });
        }
    }

    /**
     * Each run schedules the next one when it ends, so the loop stops just by returning. pollTask
     * holds the run that was scheduled most recently.
     */
    private static void pollForToken(String deviceCode, int interval, long expiresAt) {
        pollTask = worker.schedule(() -> {
            if (state != State.WAITING_FOR_USER) return; // cancelled
            // The code's lifetime is checked before each request, so an expired code ends in
            // FAILED without calling Twitch.
            if (System.currentTimeMillis() > expiresAt) {
                fail("The Twitch code expired before it was confirmed.", null);
                return;
            }
            try {
                HttpResponse<String> res = postRaw(ID + "token", Map.of(
                        "client_id", CLIENT_ID,
                        "scopes", SCOPES,
                        "device_code", deviceCode,
                        "grant_type", "urn:ietf:params:oauth:grant-type:device_code"));
                // 200 means the user confirmed. identify is called before the lock is taken, so no
                // network call runs while the lock is held.
                if (res.statusCode() == 200) {
                    JsonObject tok = JsonParser.parseString(res.body()).getAsJsonObject();
                    Stored s = new Stored();
                    s.accessToken = tok.get("access_token").getAsString();
                    // The refresh token is optional; without one a later 401 in checkLive leads to
                    // expired().
                    s.refreshToken = tok.has("refresh_token") ? tok.get("refresh_token").getAsString() : null;
                    identify(s);
                    synchronized (TwitchLink.class) {
                        // Drops the new token if disconnect() or connect() changed the state while
                        // the requests ran.
                        if (state != State.WAITING_FOR_USER) return; // disconnected while the poll ran
                        stored = s;
                        writeStored(s);
                        login = s.login;
                        userCode = null;
                        state = State.CONNECTED;
                        changed();
                        startLiveChecks();
                    }
                    return;
                }
                // Any other body counts as final. An authorization_pending or slow_down body keeps
                // polling at the same interval.
                if (!res.body().contains("authorization_pending") && !res.body().contains("slow_down")) {
                    fail("Twitch rejected the code: " + res.body(), null);
                    return;
                }
                // Still waiting - the user has not confirmed yet. Normal.
            } catch (Exception e) {
                // Network errors, parse errors and a failing identify are retried instead of
                // failing, until the expiry check ends the loop.
                IpAddressHider.LOGGER.warn("[IP Address Hider] Twitch token poll failed, retrying.", e);
            }
            pollForToken(deviceCode, interval, expiresAt);
        }, interval, TimeUnit.SECONDS);
    }

    /**
     * Fills userId and login from the validate endpoint. Any status other than 200 throws, and the
     * poll's catch then logs it and retries.
     */
    private static void identify(Stored s) throws Exception {
        HttpResponse<String> res = HTTP.send(HttpRequest.newBuilder(URI.create(ID + "validate"))
                .header("Authorization", "OAuth " + s.accessToken)
                .timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofString());
        if (res.statusCode() != 200) throw new IllegalStateException("validate returned " + res.statusCode());
        JsonObject v = JsonParser.parseString(res.body()).getAsJsonObject();
        s.userId = v.get("user_id").getAsString();
        s.login = v.get("login").getAsString();
    }

    /**
     * Replaces any earlier task. The first check runs at once, then each one runs 60 seconds after
     * the previous one finishes.
     */
    private static synchronized void startLiveChecks() {
        stopLiveChecks();
        liveTask = worker.scheduleWithFixedDelay(TwitchLink::checkLive,
                0, LIVE_CHECK_SECONDS, TimeUnit.SECONDS);
    }

    private static synchronized void stopLiveChecks() {
        if (liveTask != null) { liveTask.cancel(false); liveTask = null; }
    }

    private static void checkLive() {
        // Works on a local copy of stored, so a disconnect in the middle of a check does not
        // change the object under it.
        Stored s = stored;
        if (s == null || s.accessToken == null) return;
        try {
            HttpResponse<String> res = getStreams(s);
            // At most one refresh per check: after a 401 and a successful refresh, the request is
            // repeated once with the new token.
            if (res.statusCode() == 401 && refresh(s)) {
                res = getStreams(s);
            }
            if (res.statusCode() == 401) { // refresh token gone too - start over.
                expired();
                return;
            }
            if (res.statusCode() != 200) {
                IpAddressHider.LOGGER.warn("[IP Address Hider] Twitch live check returned "
                        + res.statusCode() + ", keeping last state.");
                return; // keep the last known state rather than guess "offline"
            }
            JsonArray data = JsonParser.parseString(res.body()).getAsJsonObject().getAsJsonArray("data");
            // Any non-empty data array counts as live, and a missing or empty array counts as
            // offline.
            boolean now = data != null && !data.isEmpty();
            // version moves only when liveness flips, so the menu is not rebuilt after every
            // check.
            if (now != live) {
                live = now;
                changed();
                IpAddressHider.LOGGER.info("[IP Address Hider] Twitch channel is "
                        + (now ? "live - Streamer Mode on." : "offline."));
            }
        } catch (Exception e) {
            // A flaky connection should not start or stop Streamer Mode.
            IpAddressHider.LOGGER.warn("[IP Address Hider] Twitch live check failed, keeping last state.", e);
        }
    }

    private static HttpResponse<String> getStreams(Stored s) throws Exception {
        // userId is URL-encoded into the query string; it comes from identify or from the saved
        // file.
        return HTTP.send(HttpRequest.newBuilder(
                        URI.create(HELIX + "streams?user_id=" + URLEncoder.encode(s.userId, StandardCharsets.UTF_8)))
                .header("Client-Id", CLIENT_ID)
                .header("Authorization", "Bearer " + s.accessToken)
                .timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Updates s in place; the refresh token is replaced only if the reply includes a new one.
     */
    private static boolean refresh(Stored s) {
        if (s.refreshToken == null) return false;
        try {
            HttpResponse<String> res = postRaw(ID + "token", Map.of(
                    "client_id", CLIENT_ID,
                    "grant_type", "refresh_token",
                    "refresh_token", s.refreshToken));
            if (res.statusCode() != 200) {
                IpAddressHider.LOGGER.warn("[IP Address Hider] Twitch token refresh failed: " + res.body());
                return false;
            }
            JsonObject tok = JsonParser.parseString(res.body()).getAsJsonObject();
            s.accessToken = tok.get("access_token").getAsString();
            if (tok.has("refresh_token")) s.refreshToken = tok.get("refresh_token").getAsString();
            // Saved only while still the current login, so a disconnect meanwhile stays deleted.
            synchronized (TwitchLink.class) {
                if (stored == s) writeStored(s);
            }
            return true;
        } catch (Exception e) {
            IpAddressHider.LOGGER.warn("[IP Address Hider] Twitch token refresh failed.", e);
            return false;
        }
    }

    /**
     * Clears the same fields as disconnect(), but makes no revoke call.
     */
    private static synchronized void expired() {
        IpAddressHider.LOGGER.info("[IP Address Hider] Twitch login expired or was revoked - now disconnected. "
                + "Connect again to use \"Only while live\".");
        stopLiveChecks();
        stored = null;
        live = false;
        login = null;
        userCode = null;
        state = State.DISCONNECTED;
        writeStored(null);
        changed();
    }

    /**
     * Only the flow fields change here; stored, login and any running live checks are left as they
     * are.
     */
    private static void fail(String message, Exception e) {
        if (e == null) IpAddressHider.LOGGER.warn("[IP Address Hider] " + message);
        else IpAddressHider.LOGGER.warn("[IP Address Hider] " + message, e);
        userCode = null;
        state = State.FAILED;
        changed();
    }

    /**
     * A non-200 reply throws with the body in the message. A blank body becomes an empty object,
     * so a revoke with no content does not fail to parse.
     */
    private static JsonObject post(String url, Map<String, String> form) throws Exception {
        HttpResponse<String> res = postRaw(url, form);
        if (res.statusCode() != 200) throw new IllegalStateException(url + " returned " + res.statusCode() + ": " + res.body());
        String body = res.body();
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    /**
     * Builds the form body by URL-encoding each key and value and joining the pairs with "&"; the
     * pair order follows the iteration order of the map.
     */
    private static HttpResponse<String> postRaw(String url, Map<String, String> form) throws Exception {
        StringJoiner j = new StringJoiner("&");
        form.forEach((k, v) -> j.add(URLEncoder.encode(k, StandardCharsets.UTF_8) + "="
                + URLEncoder.encode(v, StandardCharsets.UTF_8)));
        return HTTP.send(HttpRequest.newBuilder(URI.create(url))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .timeout(Duration.ofSeconds(10))
                        .POST(HttpRequest.BodyPublishers.ofString(j.toString())).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    private static Path file() {
        // The login is saved in the Fabric config directory next to other mod settings.
        return FabricLoader.getInstance().getConfigDir().resolve("ipaddresshider-twitch.json");
    }

    private static Stored readStored() {
        Path p = file();
        // A missing file returns null without a warning; a read or parse error logs a warning and
        // also returns null.
        if (!Files.exists(p)) return null;
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, Stored.class);
        } catch (Exception e) {
            IpAddressHider.LOGGER.warn("[IP Address Hider] Could not read the Twitch login, connect again.", e);
            return null;
        }
    }

    private static void writeStored(Stored s) {
        Path p = file();
        try {
            // null means logged out, so no login file is left on disk.
            if (s == null) {
                Files.deleteIfExists(p);
                return;
            }
            // Write errors are logged and swallowed, so the login in memory keeps working for this
            // session.
            Files.createDirectories(p.getParent());
            try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
                GSON.toJson(s, w);
            }
        } catch (Exception e) {
            IpAddressHider.LOGGER.warn("[IP Address Hider] Could not save the Twitch login.", e);
        }
    }

    /**
     * Gson writes these four fields by name into the saved file, and any of them may be null after
     * reading.
     */
    private static final class Stored {
        String accessToken;
        String refreshToken;
        String userId;
        String login;
    }
}
