/*
 * Holds the single UserStorageManager and a one-thread executor for uploads. init builds, loads
 * and starts the manager, reads the upload URL from the app's meta-data and registers the activity
 * lifecycle tracker. Calling init again with the same Application returns at once. track and
 * levelUp append to the active user's queue on the caller's thread and send that queue once it
 * reaches the batch size. endSession saves the storages and sends every user's queue. Posts run
 * one at a time on the sender thread, and a queue is trimmed only after a 200 answer, so failed
 * batches wait for the next send.
 */
package com.eltenix.core.logic;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltenix.core.logic.session.ActivityLifecycleTracker;
import com.eltenix.core.logic.session.UserStorageManager;
import com.eltenix.core.utils.log.CoreLog;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Queues the active user's events and sends each queue to the manifest's SERVER_URL. */
public class SDKClient {

    public static final String SERVER_URL = "com.eltenix.ServerUrl";

    private static SDKClient instance;

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private UserStorageManager manager;
    private String serverUrl;

    public static SDKClient getInstance() {
        if (instance == null) instance = new SDKClient();
        return instance;
    }

    public void init(Context context, String appKey, String secretKey) {
        Application application = (Application) context.getApplicationContext();
        // Comparing application contexts lets a call from any activity of the same app skip
        // rebuilding, while a different Application object gets a fresh manager.
        if (manager != null && manager.getContext() == application) return;
        manager = new UserStorageManager.Builder(application).withAppKey(appKey)
                .withSecretKey(secretKey).build();
        manager.loadStorages();
        manager.initialize();
        manager.startTracking();
        try {
            Bundle metaData = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Without meta-data or without that key, serverUrl is null and send returns at once,
            // so events simply accumulate in the queue.
            serverUrl = metaData == null ? null : metaData.getString(SERVER_URL);
        } catch (PackageManager.NameNotFoundException e) {
            serverUrl = null;
        }
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    public UserStorageManager getManager() {
        return manager;
    }

    public void startSession() {
        // The start time is stamped before sessionStart is queued; endSession measures the session
        // length from it.
        manager.getUsersStorage().updateSession();
        track("sessionStart");
    }

    public void endSession() {
        UsersStorage users = manager.getUsersStorage();
        long start = users.getActiveMetrics().getSessionStart();
        // Length is in whole seconds by integer division: a 90,500 ms session gives 90.
        track("sessionEnd", "length", (System.currentTimeMillis() - start) / 1000);
        // The save happens before any send, so the file includes sessionEnd. A later 200 answer
        // trims only memory until the next save.
        manager.saveStorages();
        // Every user's queue is sent, not only the active user's, and each post waits its turn on
        // the single sender thread.
        for (MetricsStorage metrics : users.getAllMetrics()) send(metrics);
    }

    public void levelUp(int level, HashMap<String, Integer> balance) {
        UsersStorage users = manager.getUsersStorage();
        // The tracking switch acts as the levelUp flag: the level always changes, but the event is
        // queued only while tracking is on.
        users.getActiveMetrics().setLevel(level, balance, users.isTrackingEnabled());
        sendIfFull();
    }

    public void track(String name, Object... values) {
        if (!manager.isTrackingEnabled()) return;
        manager.getUsersStorage().getActiveMetrics().addEvent(name, values);
        sendIfFull();
    }

    private void sendIfFull() {
        UsersStorage users = manager.getUsersStorage();
        // The queue is full when its length reaches the batch size, e.g. the tenth event at the
        // default 10. Until a 200 answer trims it, each further event sends the whole queue again.
        if (users.isBatchFull()) send(users.getActiveMetrics());
    }

    private void send(final MetricsStorage metrics) {
        if (serverUrl == null) return;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                post(metrics);
            }
        });
    }

    /** Posts the queue as one batch; a 200 answer takes its events off the queue. */
    private void post(MetricsStorage metrics) {
        // A snapshot taken once: a 200 answer removes only this many events, so events appended
        // during the request stay queued.
        List<String> events = metrics.getEvents();
        if (events.isEmpty()) return;
        // The queued strings are already JSON, so joining them with commas forms the array, e.g.
        // {"userId":"","test":false,"events":[{...},{...}]}; test is the storage flag.
        byte[] body = ("{\"userId\":" + JSONObject.quote(metrics.getUserId()) + ",\"test\":"
                + manager.getUsersStorage().getFlag()
                + ",\"events\":[" + TextUtils.join(",", events) + "]}")
                .getBytes(StandardCharsets.UTF_8);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // HMAC-SHA256 over the exact body bytes, keyed with the secret key's UTF-8 bytes; the
            // body must not change after signing.
            mac.init(new SecretKeySpec(manager.getSecretKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder signature = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so the 32-byte MAC gives a 64-character
            // signature.
            for (byte b : mac.doFinal(body)) signature.append(String.format("%02x", b));
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-App-Key", manager.getAppKey());
            connection.setRequestProperty("X-Signature", signature.toString());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any other status leaves the events queued. So does an exception such as a refused
            // connection, which is logged under the ElteNix tag.
            if (connection.getResponseCode() == 200) metrics.removeEvents(events.size());
            connection.disconnect();
        } catch (Exception e) {
            CoreLog.d("ElteNix", e.toString());
        }
    }
}
